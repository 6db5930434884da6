/*
 * Keeps one process-wide client that owns the push manager; initializeMobileClientIfNecessary must
 * run first, otherwise defaultMobileClient returns null.
 */
package com.prirotix.mobile;

import android.content.Context;

import com.prirotix.mobile.push.PushManager;

/**
 * The AWS Mobile client: holds the app's AWS features, here push notifications.
 */
public class AWSMobileClient {

    private static AWSMobileClient instance;
    private final PushManager pushManager;

    private AWSMobileClient(Context context) {
        pushManager = new PushManager(context);
    }

    public static synchronized void initializeMobileClientIfNecessary(Context context) {
        if (instance == null) {
            // Only the application context is passed on, so the single instance does not keep an
            // activity alive.
            instance = new AWSMobileClient(context.getApplicationContext());
        }
    }

    public static AWSMobileClient defaultMobileClient() {
        return instance;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
