/*
 * Holds one media data chunk as a ByteBuffer together with a MediaCodec.BufferInfo describing it
 * and the codec buffer index it came from. fill copies a byte array into the current buffer, or
 * wraps the array when no buffer is set, then stores a fresh MediaCodec.BufferInfo copied from the
 * given audio BufferInfo. allocate points the buffer at one static 1 MiB buffer, so every wrapper
 * that calls it shares that storage.
 */
package com.prirotix.glcameramix.media;

import android.media.MediaCodec;

import com.prirotix.glcameramix.media.audio.BufferInfo;

import java.nio.ByteBuffer;

public class ByteBufferWrapper {

    private static final String TAG = ByteBufferWrapper.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * 1048576 bytes is 1 MiB, shared by all instances through allocate.
     */
    public static ByteBuffer staticBuffer = ByteBuffer.allocate(1048576);
    public volatile ByteBuffer buffer;

    public MediaCodec.BufferInfo info;

    /**
     * A negative value means no codec buffer is held.
     */
    public int dequeuedBufferIndex;

    public ByteBufferWrapper(){
        info = new MediaCodec.BufferInfo();
    }


    public ByteBufferWrapper(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        this.buffer = buffer;
        this.info = info;
    }

    public void allocate() {
        this.buffer = staticBuffer;
    }


    /**
     * Rewinding before copying copies the whole buffer from index 0, and rewinding again leaves
     * the original's position at zero afterwards.
     */
    private ByteBuffer clone(ByteBuffer original) {
        ByteBuffer clone = ByteBuffer.allocate(original.capacity());
        original.rewind();//copy from the beginning
        clone.put(original);
        original.rewind();
        clone.flip();
        return clone;
    }

    private MediaCodec.BufferInfo clone(MediaCodec.BufferInfo original) {
        MediaCodec.BufferInfo cloneInfo = new MediaCodec.BufferInfo();
        cloneInfo.set(original.offset, original.size, original.presentationTimeUs, original.flags);
        return cloneInfo;
    }

    private MediaCodec.BufferInfo clone(BufferInfo original) {
        MediaCodec.BufferInfo cloneInfo = new MediaCodec.BufferInfo();
        cloneInfo.set(original.offset, original.size, original.presentationTimeUs, original.flags);
        return cloneInfo;
    }

    public void fill(byte[] buffer, com.prirotix.glcameramix.media.audio.BufferInfo info) {
        if (this.buffer != null) {
            this.buffer.clear();
            // Copies info.size bytes from index 0; a size larger than the array or the buffer's
            // capacity throws.
            this.buffer.put(buffer, 0, info.size);
            this.buffer.limit(info.size);
            this.buffer.position(0);
        } else {
            // The wrapped buffer's limit is the array length, not info.size.
            this.buffer = ByteBuffer.wrap(buffer);
        }
        this.info = clone(info);
    }

    public boolean isBufferAvailable() {
        return dequeuedBufferIndex>=0;
    }

    @Override
    public String toString() {
        return
                "offset = " + info.offset +
                ", presentationTimeUs = " + info.presentationTimeUs +
                ", size = " + info.size +
                ", flags  = " + info.flags;

    }
}
