/*
 * Reads the measurement and display settings from the default shared preferences and keeps them,
 * along with the signal generator's type, frequency and volume, in fields that the screens and the
 * signal service read and write directly. onCreate has to run before any of these fields are used:
 * it gets the audio manager, builds the service intent, registers for changes and does the first
 * read. Text settings go through number, so a blank or non-numeric entry gives its default instead
 * of throwing.
 */
package com.obvaro.splspectrumanalyzer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.obvaro.soundspectrumanalyzer.SignalService;

/**
 * Holds the settings and the state shared by the screens and the signal service. The settings are
 * read from the default preferences at start and again whenever one changes.
 */
public class App extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	static boolean licensed = false; //set by the licence check
	boolean showAds = true; //free version
	
	AudioManager audioManager;
	
	//settings
	int maxLevel = 120; //top of the level range in dB
	/**
	 * Only index 0 is filled from the preferences in this class; indexes 1 to 20 stay 0 unless
	 * other code writes them.
	 */
	double[] calibration = new double[21]; //0: offset added to every bin, 1-20: per band
	boolean showPeakLabels = true, showAverageLevel = true;
	public boolean bluetoothMic = false; //also plays the signal on the voice call stream
	boolean wiredHeadsetMic = false;
	boolean feedbackEnabled = true; //until rated
	
	//signal generator
	public boolean serviceActive = false; //tone playing
	boolean restartService = false; //start again when the main screen resumes
	Intent serviceIntent;
	public int signalType = 2; //0 white noise, 2 sine, 3 square
	public int frequency = 1000; //Hz
	public int volume = 50; //percent
	
	@Override
	public void onCreate() {
		super.onCreate();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		serviceIntent = new Intent(this, SignalService.class);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Registered before the first read, so any change made after this point reaches
		// readSettings.
		prefs.registerOnSharedPreferenceChangeListener(this);
		readSettings(prefs);
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Rereads every setting and ignores key, so a change to any preference, even an unrelated
		// one, refreshes all fields at once.
		readSettings(prefs);
	}
	
	void readSettings(SharedPreferences prefs) {
		// The cast truncates toward zero: a stored "99.9" gives 99, and a blank or bad entry gives
		// 120.
		maxLevel = (int) number(prefs, "maxLevel", 120);
		calibration[0] = number(prefs, "calibration", 0);
		showPeakLabels = prefs.getBoolean("showPeakLabels", true);
		showAverageLevel = prefs.getBoolean("showAverageLevel", true);
		bluetoothMic = prefs.getBoolean("bluetoothMic", false);
		wiredHeadsetMic = prefs.getBoolean("wiredHeadsetMic", false);
		// Inverted: once "rated" is stored as true, feedbackEnabled is false and stays false until
		// that preference is cleared.
		feedbackEnabled = !prefs.getBoolean("rated", false);
	}
	
	//number from a text field; empty or not a number gives the default
	static double number(SharedPreferences prefs, String key, double defaultValue) {
		try {
			// The settings screen stores these as text, so they are parsed here. A missing key
			// gives "", which throws NumberFormatException and so falls back. Text such as "1e3"
			// or "NaN" parses and is kept.
			return Double.parseDouble(prefs.getString(key, ""));
		} catch (NumberFormatException ex) {
			return defaultValue;
		}
	}
}
