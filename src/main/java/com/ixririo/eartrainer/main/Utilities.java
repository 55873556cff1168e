package com.ixririo.eartrainer.main;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A class containing many useful static methods.
 */
public class Utilities {

	/**
	 * Convert instrument value to String.
	 */
	public static String getInstrument(int val) {
		// Unknown codes give "piano". These strings are stored in the database and matched in
		// queries, so changing them separates existing rows from new ones.
		String ret = "piano";
		switch (val) {
		case Constants.PIANO:
			ret = "piano";
			break;
		case Constants.KEYBOARD:
			ret = "keyboard";
			break;
		case Constants.GUITAR:
			ret = "guitar";
			break;
		}
		return ret;
	}

	/**
	 * Convert the play type value to String.
	 */
	public static String getPlayType(int val) {
		// Unknown codes give "Melodic". This string is stored and queried as play_type in the same
		// way.
		String ret = "Melodic";
		switch (val) {
		case Constants.MELODIC:
			ret = "Melodic";
			break;
		case Constants.HARMONIC:
			ret = "Harmonic";
			break;
		}
		return ret;
	}

	/**
	 * Convert the melodic direction value to String.
	 */
	public static String getMelDir(int val) {
		// Unknown values give "Ascending".
		String ret = "Ascending";
		switch (val) {
		case Constants.MELODIC_UP:
			ret = "Ascending";
			break;
		case Constants.MELODIC_DOWN:
			ret = "Descending";
			break;
		case Constants.MELODIC_BOTH:
			ret = "Both";
		}
		return ret;
	}

	/**
	 * Debugging logger; logging is disabled.
	 */
	public static void Log(String message) {
	}

	/**
	 * Convert the interval value into a String.
	 */
	public static String intervalToString(int interval) {
		// The interval must be a valid index into INTERVAL_STRINGS, otherwise the lookup throws.
		return Constants.INTERVAL_STRINGS[interval];
	}

	/**
	 * Load an ad into the activity's ad view.
	 */
	public static AdView setAds(Activity activity) {
		AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice("BB0F5C3A4285F5C75DBD162C21634FB2")
			.build();
		// The activity's layout must contain R.id.adView.
		AdView adView = activity.findViewById(R.id.adView);
		adView.loadAd(adRequest);
		adRequest.isTestDevice(activity);
		return adView;
	}
	
	/**
	 * Track event using Tracker class, with category, action, and label fields.
	 */
	public static void trackEvent(Tracker tracker, String category, String action, String label) {
		// tracker must be non-null.
		tracker.send(new HitBuilders.EventBuilder()
		.setCategory(category)
		.setAction(action)
		.setLabel(label)
		.build());
	}
}
