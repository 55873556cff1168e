/*
 * Stand-in for the analytics service's GoogleAnalytics (Play Services analytics is not served
 * here). It hands out trackers and reports nothing.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    public Tracker newTracker(int config_res_id) {
        return new Tracker();
    }

    public Tracker newTracker(String tracking_id) {
        return new Tracker();
    }

    public void reportActivityStart(Activity activity) {
    }

    public void reportActivityStop(Activity activity) {
    }
}
