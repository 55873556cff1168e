/*
 * Builds the settings screen from the preferences XML resource and gives two preferences click
 * handlers. One opens the reset-statistics confirmation dialog; the other opens the app's store
 * listing, or shows a short toast when no installed app can handle that link.
 */
package com.ixririo.eartrainer.main;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

public class UserSettings extends PreferenceActivity {
	private final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findPreference lookups below rely on the keys this resource loads, so this call must
		// come first.
		addPreferencesFromResource(R.xml.preferences);

		// Clear statistics button.
		Preference clear_stats = findPreference("clear_statistics");
		clear_stats
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						DialogFragment reset_stats = new ResetStatsDialogFragment();
						reset_stats.show(getFragmentManager(), "reset_stats");
						// Returning true marks the click as handled.
						return true;
					}
				});

		Preference rate_app = findPreference("option_rate");
		rate_app.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The package name is read at run time, so the link points at whichever package id
				// is installed.
				Uri uri = Uri.parse("market://details?id="
						+ getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

				// Test whether there an activity that can install the app, i.e.
				// a market.
				if (getPackageManager().queryIntentActivities(goToMarket, 0)
						.size() > 0) {
					startActivity(goToMarket);
				} else {
					Toast.makeText(UserSettings.this,
							"I'm not sure what app store you're using..",
							Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
	}
}
