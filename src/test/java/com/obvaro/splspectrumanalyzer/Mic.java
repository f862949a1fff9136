/*
 * Installs a shadow recorder source that writes a sine wave from the static amplitude and
 * frequency, and gives tests a wait that pumps the main looper. The fields are volatile so a test
 * can change them while the recording thread reads; sample is never reset, so phase continues
 * across reads.
 */
package com.obvaro.splspectrumanalyzer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioRecord;

//a steady tone coming into the microphone, and waiting on the recording thread
class Mic {

	static volatile double amplitude = 1000, frequency = 1000;
	static long sample;

	static void tone(double toneAmplitude, double toneFrequency) {
		amplitude = toneAmplitude;
		frequency = toneFrequency;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int count, boolean blocking) {
				// The 44100 here is fixed, whatever rate the recorder was opened with.
				for (int i = 0; i < count; i++)
					data[offset + i] = (short) (amplitude * Math.sin(2 * Math.PI * frequency * sample++ / 44100));
				return count;
			}
		});
	}

	//runs the main looper until the condition holds
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, before failing.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean()) throw new AssertionError("timed out");
	}
}
