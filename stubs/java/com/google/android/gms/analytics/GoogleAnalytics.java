/*
 * Stand-in for Google Analytics v4 (play-services-analytics). The only served build that holds these classes, 8.4.0,
 * cannot load beside the Play services 17 libraries the app signs in with, and analytics is an outside service with
 * no server here: trackers keep the hits they are given.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
