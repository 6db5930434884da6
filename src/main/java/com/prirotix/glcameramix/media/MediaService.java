/*
 * Source of media samples: configured from a config that returns the track format, then started
 * and polled one sample at a time.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaFormat;

import com.prirotix.glcameramix.media.config.MediaServiceConfig;

public interface MediaService<S> extends Releasable {

    MediaFormat configure(MediaServiceConfig extrConf);

    void start();

    S poll();
}
