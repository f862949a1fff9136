/*
 * Checks that values set on the settings screen reach the running main screen through App, and
 * that text settings that cannot be parsed fall back to their defaults. The first test pauses the
 * main activity, edits preferences through PrefsActivity and resumes, expecting the chart's y
 * maximum, bluetooth routing, level offset and peak labels to follow.
 */
package com.obvaro.splspectrumanalyzer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import org.a.b_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void settingsReachChartLevelLabelsAndRouting() throws Exception {
		Mic.tone(1000, 1000);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		activity.rtaToggle.setChecked(true);
		// Waits for a real reading, so the calibration change can be measured against it.
		Mic.waitFor(() -> activity.levels[0] > 50);
		double level = activity.levels[0];

		activity.settingsButton.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Paused as when the settings screen covers it; resume is then expected to apply the new
		// values.
		main.pause();
		PrefsActivity prefs = Robolectric.buildActivity(PrefsActivity.class, intent).setup().get();
		((EditTextPreference) prefs.findPreference("maxLevel")).setText("100");
		((EditTextPreference) prefs.findPreference("calibration")).setText("10");
		((CheckBoxPreference) prefs.findPreference("showPeakLabels")).setChecked(false);
		((CheckBoxPreference) prefs.findPreference("bluetoothMic")).setChecked(true);
		// Each setText or setChecked above has already written the preferences, and through them
		// triggered App.readSettings.
		main.resume();

		assertEquals(100, ((b_2) activity.chartContainer.getChildAt(0)).style.yMax, 0);
		assertTrue(activity.app.audioManager.isBluetoothScoOn());
		// A rise of more than 5 dB shows the offset has arrived; the next check wants it within
		// 0.1 of level + 10.
		Mic.waitFor(() -> ((b_2) activity.chartContainer.getChildAt(0)).data.series.get(5).points.get(0)[1] > level + 5);
		assertEquals(level + 10, activity.levels[0], 0.1);
		// With showPeakLabels off, the spectrum series is expected to carry no labels.
		assertTrue(((b_2) activity.chartContainer.getChildAt(0)).data.series.get(2).labels.isEmpty());
		activity.rtaToggle.setChecked(false);
	}

	@Test
	public void badNumberLeavesDefault() {
		App app = (App) RuntimeEnvironment.getApplication();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Valid values first, so the check proves that bad text resets to the defaults instead of
		// keeping 100 and 5.
		prefs.edit().putString("maxLevel", "100").putString("calibration", "5").commit();
		prefs.edit().putString("maxLevel", "abc").putString("calibration", "").commit();
		// "abc" and "" both throw in parseDouble, giving number's defaults 120 and 0.
		assertEquals(120, app.maxLevel);
		assertEquals(0, app.calibration[0], 0);
	}
}
