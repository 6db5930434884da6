/*
 * Receiver of media buffers: it hands out a per-track source buffer to fill, then consumes it.
 */
package com.prirotix.glcameramix.media;

public interface Consumer extends Releasable {

    public void consume(int trackIndex);
    public void consume();

    public ByteBufferWrapper getSourceBuffer(int trackIndex);
}
