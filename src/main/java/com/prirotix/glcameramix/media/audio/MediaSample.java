package com.prirotix.glcameramix.media.audio;

import java.nio.ByteBuffer;

/** One media sample: its data (a heap buffer, so {@code buffer().array()} works) and its {@link BufferInfo}. */
public class MediaSample {

    private final ByteBuffer buffer;
    private final BufferInfo info = new BufferInfo();

    public MediaSample(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }

    public ByteBuffer buffer() {
        return buffer;
    }

    public BufferInfo info() {
        return info;
    }
}
