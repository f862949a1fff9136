/*
 * Drives the signal screen with a real SignalService under Robolectric and checks the bytes the
 * service hands to AudioTrack, which a shadow listener captures into written. openSignalScreen
 * reaches SignalActivity through the main screen's signal button. play sets the type, frequency
 * and volume, starts the service from the intent the toggle fired, waits for the first buffer,
 * destroys the service and turns the toggle off. The samples are then decoded as little-endian
 * 16-bit PCM.
 */
package com.obvaro.splspectrumanalyzer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioTrack;

import com.obvaro.soundspectrumanalyzer.SignalService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
public class SignalTest {

	ActivityController<MainActivity> main;
	SignalActivity signal;
	/**
	 * Filled by the audio listener, which may run off the test thread; the copy-on-write list and
	 * the volatile track let the test's polling see new values.
	 */
	List<byte[]> written = new CopyOnWriteArrayList<byte[]>();
	volatile AudioTrack track;

	@Before
	public void openSignalScreen() {
		// Keeps the track as well as the data, so tests can check its play and release states.
		ShadowAudioTrack.addAudioDataListener((t, data, format) -> { track = t; written.add(data); });
		main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().signalButton.performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		signal = Robolectric.buildActivity(SignalActivity.class, intent).setup().get();
	}

	//plays one signal at 50 % through the service and returns the samples written
	short[] play(int type, String frequency) throws Exception {
		signal.typeGroup.check(type);
		signal.frequencyText.setText(frequency);
		signal.volumeBar.setProgress(50);
		signal.playToggle.performClick();
		// Under Robolectric the toggle only records the start request; the service is built and
		// started by hand from that intent.
		Intent intent = shadowOf(signal).getNextStartedService();
		ServiceController<SignalService> service = Robolectric.buildService(SignalService.class, intent).create().startCommand(0, 1);
		// Waits for both data and PLAYSTATE_PLAYING, so the service is fully playing before it is
		// destroyed.
		Mic.waitFor(() -> !written.isEmpty() && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		byte[] data = written.remove(0);
		service.destroy();
		// Destroy is expected to release the track and clear serviceActive.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState()); //released
		assertFalse(signal.app.serviceActive);
		// This second click unchecks the toggle, which calls stopService.
		signal.playToggle.performClick();
		assertNotNull(shadowOf(signal).getNextStoppedService());

		short[] samples = new short[data.length / 2];
		// The low byte is masked to 0..255 and the high byte keeps its sign; for example, 0xFF and
		// 0x3F give 0x3FFF = 16383.
		for (int i = 0; i < samples.length; i++)
			samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
		return samples;
	}

	@Test
	public void playsSineSquareAndNoise() throws Exception {
		short[] sine = play(R.id.radioSine, "441");
		// 441 Hz at 44100 samples per second gives a period of exactly 100 samples; one buffer is
		// one second.
		assertEquals(44100, sine.length);
		short max = 0;
		for (int i = 0; i < sine.length; i++) {
			max = (short) Math.max(max, sine[i]);
			if (i >= 100) assertEquals(sine[i - 100], sine[i], 1); //period of 100 samples
		}
		// Volume 50 gives about half of full scale 32767, that is 16383.
		assertEquals(16383, max);

		// The square wave takes only +16383 and -16383.
		for (short s : play(R.id.radioSquare, "441")) assertEquals(16383, Math.abs(s));

		short[] noise = play(R.id.radioNoise, "441");
		short min = 0;
		max = 0;
		for (short s : noise) { min = (short) Math.min(min, s); max = (short) Math.max(max, s); }
		// Noise is random, so only its spread is checked.
		assertTrue(min < -8000 && max > 8000);
	}

	@Test
	public void stoppedBeforePlayingLeavesNothingPlaying() throws Exception {
		signal.playToggle.performClick();
		Intent intent = shadowOf(signal).getNextStartedService();
		// Destroyed right after the start command, before playback may have begun.
		Robolectric.buildService(SignalService.class, intent).create().startCommand(0, 1).destroy();
		Mic.waitFor(() -> !written.isEmpty());
		// Waits for either outcome, so the assertion below catches a track that was left playing.
		Mic.waitFor(() -> track.getState() == AudioTrack.STATE_UNINITIALIZED
				|| track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState()); //released, not playing
	}

	@Test
	public void emptyFrequencyKeepsPrevious() {
		signal.frequencyText.setText("441");
		signal.playToggle.performClick();
		// Start then stop, which stores 441 in App.
		signal.playToggle.performClick();
		signal.frequencyText.setText("");
		// Empty text makes parseInt throw, so 441 stays.
		signal.playToggle.performClick();
		assertEquals(441, signal.app.frequency);
	}

	@Test
	public void mainScreenStopsAndRestartsService() {
		// Set by hand, since no service is running in this test.
		signal.app.serviceActive = true; //as the playing service sets it
		// Pause is expected to stop an active service, and resume to start it again.
		main.pause();
		assertEquals(SignalService.class.getName(),
				shadowOf(main.get()).getNextStoppedService().getComponent().getClassName());
		main.resume();
		assertEquals(SignalService.class.getName(),
				shadowOf(main.get()).getNextStartedService().getComponent().getClassName());
	}
}
