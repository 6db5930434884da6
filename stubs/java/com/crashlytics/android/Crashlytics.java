/* Stand-in for Crashlytics (a Fabric artifact no registry serves): there is no crash service here, so log() writes to the device log. */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
