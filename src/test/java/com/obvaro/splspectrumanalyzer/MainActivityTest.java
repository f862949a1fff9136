/*
 * Robolectric tests of the main screen that feed a steady tone into the shadow recorder through
 * Mic and check what the screen shows. Before each test, start sets a 1000 Hz tone at amplitude
 * 1000 and builds a fully set-up MainActivity. measure switches RTA on and polls until the
 * spectrum series no longer holds -1.0, the value the tests read before anything has been
 * measured. Tests that start the recording thread switch RTA off at the end, and several also join
 * the thread with a bounded wait.
 */
package com.obvaro.splspectrumanalyzer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;

import java.util.concurrent.atomic.AtomicReference;

import org.a.b.d;
import org.a.b_2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void start() {
		// Set before the activity is built, so the recorder source is in place before anything
		// reads from it.
		Mic.tone(1000, 1000); //about 61 dB
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	b_2 shownChart() {
		// Reads only the first child; the tests expect exactly one chart there, and compare or a
		// channel switch puts a different chart in that slot.
		return (b_2) activity.chartContainer.getChildAt(0);
	}

	//the shown chart's value of a series (0 peak, 2 spectrum, 4 peak level, 5 level) at a point
	double shown(int series, int point) {
		// Element 1 of a point is its y value; an unmeasured series reads -1.0, as the channel
		// test shows.
		return shownChart().data.series.get(series).points.get(point)[1];
	}

	static int loudestBand(d series) {
		int best = 0;
		// Ties keep the earlier index, since only a strictly larger value moves best.
		for (int i = 0; i < series.points.size(); i++)
			if (series.points.get(i)[1] > series.points.get(best)[1]) best = i;
		return best;
	}

	//switches RTA on and waits for the first measured chart
	Thread measure() throws InterruptedException {
		activity.rtaToggle.setChecked(true);
		// Band 0 of spectrum series 2 leaves -1.0 once the first frame reaches the chart; waitFor
		// runs the main looper so that posted updates are applied.
		Mic.waitFor(() -> shown(2, 0) != -1.0);
		// Returned so the caller can join it after switching RTA off.
		return activity.recordingThread;
	}

	//the options menu the activity makes
	static Menu menuOf(MainActivity activity) {
		Menu menu = new RoboMenu(activity);
		// Called directly on a RoboMenu, so the menu can be inspected without any action bar.
		activity.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void startsWithChartAndControlsUnlicensed() {
		assertEquals(1, activity.chartContainer.getChildCount());
		assertEquals(6, shownChart().data.series.size());
		assertEquals("Compare", activity.compareButton.getText().toString());
		// Expected while nothing is rated; menuItemsAndFeedback checks that the item is gone once
		// "rated" is stored.
		assertNotNull(menuOf(activity).findItem(R.id.menu_feedback));
		assertFalse(App.licensed);
		assertTrue(activity.app.showAds);
	}

	@Test
	public void rtaMeasuresToneAndStops() throws Exception {
		Thread thread = measure();
		// One decimal place, for example "61.3 dB".
		assertTrue(activity.splText.getText().toString().matches("\\d+\\.\\d dB"));
		assertEquals(61, activity.currentSpl, 1);
		// Green at about 61 dB; levelColoursAndNoRecorderToast expects yellow near 87 dB and red
		// above 100 dB.
		assertEquals(Color.GREEN, activity.splText.getCurrentTextColor());
		d spectrum = shownChart().data.series.get(2);
		assertEquals(20, spectrum.points.size());
		assertEquals(10, loudestBand(spectrum)); //1000 Hz is bin 46, in the band centred on bin 44
		assertEquals("990 Hz", spectrum.labels.get(0)); //bin 46
		assertEquals(20, shownChart().data.series.get(3).points.size()); //average level line

		activity.rtaToggle.setChecked(false);
		// A bounded join: a thread that ignores the stop fails the next assertion instead of
		// hanging the run.
		thread.join(2000);
		assertFalse(thread.isAlive());
		// The recorder reference is expected to be cleared once the thread ends.
		assertNull(activity.audioRecord);

		//paused while the thread waits for its next read
		thread = measure();
		AtomicReference<Throwable> crash = new AtomicReference<Throwable>();
		// JUnit does not see an exception on another thread, so this handler captures it for the
		// assertNull below.
		thread.setUncaughtExceptionHandler((t, e) -> crash.set(e));
		// Here pausing, not the toggle, must end the thread, even while it is inside a read.
		controller.pause();
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertNull(crash.get());
	}

	//only a recorder of this rate and format reads a 1000 Hz tone; 8-bit samples are unsigned
	static void onlyRecorder(int rate, int format, double amplitude) {
		// The provider gives every recorder the activity opens its own source. A rate or format
		// mismatch makes the short read fail, so only the wanted configuration yields samples.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			// Per-source sample counter, so each recorder's tone starts at phase 0 and stays
			// continuous across reads.
			long n;
			@Override
			public int readInShortArray(short[] data, int offset, int count, boolean blocking) {
				// Only short reads check the configuration; the byte read below always succeeds.
				if (record.getSampleRate() != rate || record.getAudioFormat() != format)
					return AudioRecord.ERROR_INVALID_OPERATION;
				for (int i = 0; i < count; i++)
					data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * 1000 * n++ / rate));
				return count;
			}
			@Override
			public int readInByteArray(byte[] data, int offset, int count, boolean blocking) {
				// Unsigned 8-bit: 128 is silence, so amplitude 32 swings from 96 to 160. (byte)
				// 160 is stored as -96, which an unsigned reader turns back into 160.
				for (int i = 0; i < count; i++)
					data[offset + i] = (byte) (128 + Math.round(amplitude * Math.sin(2 * Math.PI * 1000 * n++ / rate)));
				return count;
			}
		});
	}

	//a device that records only 8-bit, which Robolectric's recorder does not offer
	public static class EightBitActivity extends MainActivity {
		/**
		 * Sets use8Bit and returns a 44100 Hz 8-bit mono recorder with a 4096-byte buffer in place
		 * of the activity's own lookup, so the 8-bit path runs even though the shadow recorder
		 * does not offer 8-bit.
		 */
		@Override
		public AudioRecord findAudioRecord() {
			use8Bit = true;
			return new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_8BIT, 4096);
		}
	}

	@Test
	public void fallsBackToLowerRateAnd8Bit() throws Exception {
		// Only 22050 Hz 16-bit short reads succeed, so 44100 Hz recorders fail first.
		onlyRecorder(22050, AudioFormat.ENCODING_PCM_16BIT, 1000);
		Thread thread = measure();
		// Both labels fit a bin width of rate / 2048: 46 × 44100 / 2048 ≈ 990, and 93 × 22050 /
		// 2048 ≈ 1001.
		assertEquals("1001 Hz", shownChart().data.series.get(2).labels.get(0)); //bin 93 at 22050 Hz
		activity.rtaToggle.setChecked(false);
		thread.join(2000);

		onlyRecorder(44100, AudioFormat.ENCODING_PCM_8BIT, 32); //a quarter of full scale
		// A second activity on the same App; the first one's RTA was switched off just above.
		activity = Robolectric.buildActivity(EightBitActivity.class).setup().get();
		measure();
		// 20·log10(8192 / 1000) ≈ 18.3 dB above the 61 dB of amplitude 1000, which gives about 80.
		assertEquals(80, activity.currentSpl, 1); //as 8192 in 16 bits
		activity.rtaToggle.setChecked(false);
	}

	@Test
	public void levelColoursAndNoRecorderToast() throws Exception {
		// 20 times the start amplitude: 20·log10(20) ≈ 26 dB over 61.
		Mic.amplitude = 20000; //about 87 dB
		measure();
		assertEquals(Color.YELLOW, activity.splText.getCurrentTextColor());
		// The 20 dB offset is written straight into App while measuring; the level is expected to
		// pass 100 and the text to turn red.
		activity.app.calibration[0] = 20;
		Mic.waitFor(() -> activity.levels[0] > 100);
		Mic.waitFor(() -> activity.splText.getCurrentTextColor() == Color.RED);
		activity.rtaToggle.setChecked(false);

		// Every short read now fails, so the next start has no working recorder and the error
		// toast is expected.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int count, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		activity.rtaToggle.setChecked(true);
		// Polled, since the toast is only seen after the main looper has run.
		Mic.waitFor(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void peakHoldKeepsLoudestFrame() throws Exception {
		activity.peakHoldToggle.setChecked(true);
		// 10 times the start amplitude: 20 dB over 61.
		Mic.amplitude = 10000; //about 81 dB
		Thread thread = measure();
		// A hundredth of 10000: 40 dB lower, about 41 dB.
		Mic.amplitude = 100; //about 41 dB
		// The current level drops below 50 once quiet frames are drawn; the held values must still
		// show the loud frame.
		Mic.waitFor(() -> shown(5, 0) < 50);
		assertEquals(81, activity.peakLevels[0], 1);
		assertEquals(81, shown(4, 0), 1); //held level
		// Band 10 holds the 1000 Hz tone, so the held value there stays more than 30 dB above the
		// current one.
		assertTrue(shown(0, 10) > shown(2, 10) + 30); //held spectrum
		activity.rtaToggle.setChecked(false);
		thread.join(2000);

		activity.peakHoldToggle.setChecked(false);
		activity.peakHoldToggle.setChecked(true);
		// Switching peak hold off and on again is expected to reset the held level to 0.
		assertEquals(0, activity.peakLevels[0], 0);
	}

	@Test
	public void channelsKeepTheirOwnState() throws Exception {
		activity.peakHoldToggle.setChecked(true);
		Thread thread = measure();
		b_2 chart1 = shownChart();
		// Switching to channel 2 is expected to stop channel 1's thread while running[0] stays
		// true, so channel 1 picks up again when selected.
		activity.channel2Button.performClick();
		thread.join(2000);
		assertFalse(thread.isAlive());
		assertEquals("0.0 dB", activity.splText.getText().toString());
		assertFalse(activity.rtaToggle.isChecked());
		assertFalse(activity.peakHoldToggle.isChecked());
		assertEquals(-1.0, shown(2, 10), 0); //channel 2 has not measured
		assertTrue(activity.running[0]);

		activity.channel1Button.performClick();
		assertTrue(activity.rtaToggle.isChecked());
		assertTrue(activity.peakHoldToggle.isChecked());
		assertTrue(activity.peakLevels[0] > 50); //kept through the switch
		assertEquals(splOf(activity.levels[0]), activity.splText.getText().toString());
		// The very same chart view comes back, so channel 1's series survive the switch.
		assertSame(chart1, shownChart());
		activity.rtaToggle.setChecked(false);
	}

	String splOf(double level) {
		// Uses the activity's own formatter, so the expected text follows its rounding.
		return activity.splFormat.format(level) + " dB";
	}

	@Test
	public void compareShowsAllChannelsAndBack() throws Exception {
		b_2 chart1 = shownChart();
		activity.compareButton.performClick();
		// Six series per channel, as in a single chart, gives twelve.
		assertEquals(12, shownChart().data.series.size());
		assertEquals(12, shownChart().types.length);
		assertSame(activity.spectrumSeries[2], shownChart().data.series.get(9));
		assertEquals("Back", activity.compareButton.getText().toString());

		activity.compareButton.performClick();
		assertSame(chart1, shownChart());
		assertEquals("Compare", activity.compareButton.getText().toString());
	}

	@Test
	public void menuItemsAndFeedback() {
		shadowOf(activity).clickMenuItem(R.id.menu_privacy);
		Intent privacy = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.developer.example/privacy", privacy.getDataString());
		shadowOf(activity).clickMenuItem(R.id.menu_pro);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().contains("details?id="));
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		assertEquals(PrefsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		//no, then yes: an e-mail chooser
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		// No, then Yes; answer idles the main looper after each click, so the next dialog exists
		// before it is clicked.
		answer(AlertDialog.BUTTON_NEGATIVE);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		//yes, yes: rated, and the store opens
		shadowOf(activity).clickMenuItem(R.id.menu_feedback);
		answer(AlertDialog.BUTTON_POSITIVE);
		answer(AlertDialog.BUTTON_POSITIVE);
		// Stored in the default preferences, so App's listener sets feedbackEnabled to false and a
		// new activity leaves the feedback item out.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("rated", false));
		assertEquals("market://details?id=com.obvaro.splspectrumanalyzer",
				shadowOf(activity).getNextStartedActivity().getDataString());

		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertNull(menuOf(next).findItem(R.id.menu_feedback));
		assertNotNull(menuOf(next).findItem(R.id.menu_settings));
	}

	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posted, such as showing the next dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void routingOnResumeAndRestoredOnPause() {
		AudioManager audio = activity.app.audioManager;
		// After resume the test expects speakerphone on in communication mode; pause is expected
		// to restore normal mode with the speaker off.
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
		controller.pause();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
	}
}
