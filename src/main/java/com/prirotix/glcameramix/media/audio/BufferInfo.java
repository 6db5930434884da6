package com.prirotix.glcameramix.media.audio;

import android.media.MediaCodec;

/** Metadata of one media sample, as in {@link MediaCodec.BufferInfo}. */
public class BufferInfo {

    public int offset;
    public int size;
    public long presentationTimeUs;
    public int flags;

    public boolean isEndOfStream() {
        return (flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
    }
}
