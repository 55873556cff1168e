/*
 * Stand-in for the ad service's AdRequest (Play Services ads is not served here). A plain request
 * with no targeting; the stand-in knows no test device.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {

        public Builder addTestDevice(String device_id) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
