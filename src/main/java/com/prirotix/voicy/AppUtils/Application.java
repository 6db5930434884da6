/*
 * Process-wide setup: onCreate prepares Utils, the Facebook SDK, Fresco and the AWS mobile client
 * before any screen runs, and getDefaultTracker hands out one lazily built analytics tracker.
 */
package com.prirotix.voicy.AppUtils;

import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;
import com.prirotix.R;
import com.prirotix.mobile.AWSMobileClient;
import com.prirotix.voicy.Utils;

public class Application extends android.app.Application {

    public GoogleApiClient mGoogleApiClient;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Constructed for its side effects; the instance is not kept here.
        new Utils(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        Fresco.initialize(this);
        AWSMobileClient.initializeMobileClientIfNecessary(getApplicationContext());
    }

    /**
     * Synchronized so two threads asking at once cannot each build a tracker; later calls return
     * the first one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }
}
