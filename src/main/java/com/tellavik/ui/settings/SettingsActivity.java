/*
 * Loads the settings screen and makes the boxes in each of three preference groups act like radio
 * buttons.
 */
package com.tellavik.ui.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.tellavik.R;

/**
 * The settings from res/xml/settings.xml. In each numbered group (details view, odds format,
 * default sort) checking one box unchecks the others.
 */
public class SettingsActivity extends PreferenceActivity {

	private static final String[]	GROUPS	= { "com.tellavik.MatchDetailsView", "com.tellavik.OddsFormat", "com.tellavik.SortOrderHourCountry" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);

		for (String key : GROUPS) {
			final PreferenceGroup group = (PreferenceGroup) findPreference(key);
			// Every child of these groups must be a CheckBoxPreference, because the listener casts
			// them.
			for (int i = 0; i < group.getPreferenceCount(); i++) {
				group.getPreference(i).setOnPreferenceChangeListener((preference, checked) -> {
					// Only checking a box clears the others; unchecking one just saves, so a group
					// can end up with no box checked.
					for (int j = 0; j < group.getPreferenceCount() && (Boolean) checked; j++) {
						if (group.getPreference(j) != preference) {
							((CheckBoxPreference) group.getPreference(j)).setChecked(false);
						}
					}
					// Returning true lets the change itself be saved.
					return true;
				});
			}
		}
	}
}
