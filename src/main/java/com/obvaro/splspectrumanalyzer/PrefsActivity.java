/*
 * Builds its screen from the preferences XML resource; the entries save to the default shared
 * preferences, where App's change listener picks them up.
 */
package com.obvaro.splspectrumanalyzer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

//settings screen; App reads the values when they change
public class PrefsActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
