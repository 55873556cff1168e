package com.ixririo.eartrainer.main;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stores the context, resources and package name in statics so Note can look up raw resources
 * without being handed a Context.
 */
public class PerfectEatTrainerApp extends Application {
    private static final String PROPERTY_ID = "UA-00000000-0";
    public static int GENERAL_TRACKER = 0;
    private static final String TAG = "Perfect Ear Trainer";

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    private ArrayList<Instrument> instruments;
    private StatisticsDataSource datasource;
    private static String package_name;
    private static Context context;
    private static Resources resources;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // These statics must be set before initInstruments, since the Note constructor reads them.
        context = getApplicationContext();
        resources = this.getResources();
        package_name = getPackageName();

        // Initializes the instruments. Best to call it after the context is obtained
        initInstruments();

        // Initialize our stats
        initStats();
    }

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /*
     * Lazily initializes and returns a Tracker per unique key.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        // One tracker is created per key and cached. The method is synchronized so concurrent
        // callers can't create two trackers for the same key.
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker tracker;
            if (trackerId == TrackerName.APP_TRACKER) {
                tracker = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(PROPERTY_ID);
            } else {
                tracker = analytics.newTracker(PROPERTY_ID);
                // Ecommerce Tracker
            }

            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }

    public static Context getContext() {
        return context;
    }

    public static Resources getAppResources() { return resources; }

    public static String getAppPackageName() { return package_name; }

    /**
     * After clearInstruments, the next call rebuilds all three instruments and starts loading them
     * again.
     */
    public Instrument getInstrument(int id) {
        if (instruments == null)
            initInstruments();

        return instruments.get(id);
    }

    // We want to make sure the instruments are freed when we exit
    public void clearInstruments() {
        if (instruments != null) {
            for (Instrument i : instruments)
                i.close();
        }
        // Null marks the instruments as released, so getInstrument knows to rebuild.
        instruments = null;
    }

    // For our statistics, we need this to initialize them
    // Opens the stats database, initializes the intervals and closes it again
    protected void initStats() {
        Utilities.Log("Initializing stats database");
        // Open up the stats database
        datasource = new StatisticsDataSource(this);
        // Opened, filled and closed again in this order, so no connection stays open after
        // startup.
        datasource.open();
        datasource.initIntervals();
        datasource.close();
    }

    protected void initInstruments() {
        // We'll initialize all three instruments, but we'll start with our current_instrument_id
        // so that it can play immediately, and then load the rest

        int current_instrument_id = Integer.parseInt(PreferenceManager.
                getDefaultSharedPreferences(this).getString("instrument", "0"));

        // Start building an array of our instruments
        instruments = new ArrayList<>();

        // All three Instrument objects must exist before any loader thread starts, because the
        // threads index into this list.
        for (int i = 0; i < Constants.NUM_INSTRUMENTS; i++) {
            instruments.add( new Instrument( i ));
        }
        // The "instrument" preference defaults to "0" and must parse to 0, 1 or 2. That
        // instrument's thread starts first; the loop below starts a thread for every id, including
        // this one again.
        initInstrument( current_instrument_id );

        // Next, initialize all the instruments
        for (int i = 0; i < Constants.NUM_INSTRUMENTS; i++)
            initInstrument(i);
    }

    public Instrument initInstrument( int id ) {
        Utilities.Log("Initializing  " + Utilities.getInstrument(id));
        // Load the notes on a background thread
        Thread sound_loader = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so callers check isLoaded before playing.
                instruments.get(id).initNotes();
            }
        });

        sound_loader.start();
        // Returns at once, before the notes have loaded.
        return instruments.get(id);
    }
}
