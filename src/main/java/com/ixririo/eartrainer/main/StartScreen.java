/*
 * Main menu activity. On creation it shows its layout, registers a preference-change listener and
 * sets up the ad banner. Its click handlers open the trainer, settings, statistics or help
 * screens. On destroy it frees the ad view and has the application release every instrument's
 * sound pool.
 */
package com.ixririo.eartrainer.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdView;

public class StartScreen extends Activity {
    AdView adView;
    SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_screen);

        // Registers the listener before the ad setup; the listener reacts to no key yet.
        setPreferences();

        adView = Utilities.setAds(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adView comes from Utilities.setAds in onCreate. Clearing the instruments afterwards
        // closes each SoundPool and sets the app's list to null, so getInstrument rebuilds them on
        // the next request.
        adView.destroy();
        // Make sure our instruments clear
        ((PerfectEatTrainerApp) this.getApplication()).clearInstruments();
    }

    @SuppressWarnings("deprecation")
    private void setPreferences() {
        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.OnSharedPreferenceChangeListener prefListener =
                new SharedPreferences.OnSharedPreferenceChangeListener() {
                    @Override
                    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                                          String key) {
                        // Nothing to do here yet
                    }
                };
        // The listener currently ignores every change.
        sharedPrefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Each handler takes a View so it matches the click-handler signature; the view itself is not
     * used.
     */
    public void onClickStart(View v) {
        Intent i = new Intent(this, EarTrainer.class);
        startActivity(i);
    }

    public void onClickSettings(View v) {
        Intent i = new Intent(this, UserSettings.class);
        // The settings screen uses the RESULT_SETTINGS request code, while statistics and help
        // both use 1.
        startActivityForResult(i, Constants.RESULT_SETTINGS);
    }

    public void onClickStatistics( View v ) {
        Intent i = new Intent(this, StatisticsActivity.class);
        startActivityForResult(i, 1);
    }

    public void onClickHelp( View v ) {
        Intent i = new Intent(this, HelpScreen.class);
        startActivityForResult(i, 1);
    }
}
