/*
 * Stand-in for the analytics service's Tracker (Play Services analytics is not served here).
 * Hits are dropped: there is no analytics server.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void send(Map<String, String> hit) {
    }
}
