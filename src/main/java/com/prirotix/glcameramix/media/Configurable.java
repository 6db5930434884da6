/*
 * Lets a component take a MediaFormat for its setup; setup may fail with IOException.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaFormat;

import java.io.IOException;

public interface Configurable {
    void configure(MediaFormat format) throws IOException;
}
