package com.prirotix.voicy.AppUtils;

import com.facebook.soloader.SoLoader;

/**
 * The app's Application as Robolectric runs it: the JVM host has no native libraries for Fresco's SoLoader to load.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        // Set before super.onCreate() so that any SoLoader use during app start already finds test
        // mode.
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
