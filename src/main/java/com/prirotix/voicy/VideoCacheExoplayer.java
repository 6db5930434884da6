/*
 * Lazily builds a shared ExoPlayer SimpleCache in an exoCache folder under the app cache
 * directory, which is found through the Facebook SDK's application context.
 */
package com.prirotix.voicy;

import android.content.ContextWrapper;

import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class VideoCacheExoplayer {

    private static SimpleCache sDownloadCache;

    public static SimpleCache getInstance() {
        if (sDownloadCache == null) {
            // Created on the first call; the no-op evictor keeps every cached entry.
            sDownloadCache = new SimpleCache(new File(getCacheDir(), "exoCache"), new NoOpCacheEvictor());
        }
        return sDownloadCache;
    }

    public static String getCacheDir() {
        ContextWrapper contextWrapper = new ContextWrapper(FacebookSdk.getApplicationContext());
        File directory = contextWrapper.getCacheDir();
        return directory.getAbsolutePath();
    }
}
