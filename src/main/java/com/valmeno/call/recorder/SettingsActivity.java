package com.valmeno.call.recorder;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen. Its choices are stored in the default shared preferences, where the main
 * screen reads "autocleaning".
 */
public class SettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
