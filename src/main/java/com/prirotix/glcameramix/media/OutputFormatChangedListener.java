/*
 * Callback that receives a new output MediaFormat when an encoder reports one.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaFormat;

public interface OutputFormatChangedListener {

    void outputFormatChanged(MediaFormat outputFormat);

}
