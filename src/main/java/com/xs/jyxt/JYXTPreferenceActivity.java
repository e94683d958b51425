/*
 * Shows the preferences from R.xml.configure and gives the change-password entry its own click
 * action, which opens ChangePasswordDlg instead of storing a value.
 */
package com.xs.jyxt;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings screen. The screens read each value under its pref_key_* key when they next need
 * it. The change-password entry opens ChangePasswordDlg.
 */
public class JYXTPreferenceActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences have to be loaded before findPreference runs. The key must exist in
		// configure, or the lookup returns null and the next call fails.
		addPreferencesFromResource(R.xml.configure);

		findPreference("pref_key_change_password").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				new ChangePasswordDlg(JYXTPreferenceActivity.this).show();
				// Returning true marks the click as handled, so the preference does not also run
				// its default action.
				return true;
			}
		});
	}
}
