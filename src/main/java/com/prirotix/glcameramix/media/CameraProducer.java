/*
 * Stamps each camera frame with a presentation time and hands it to a consumer. The time comes
 * from the time retriever and passes through the timestamp strategy. The stamp goes on track 0's
 * source buffer, and then consume() is called.
 */
package com.prirotix.glcameramix.media;

public class CameraProducer implements Producer {


    private Consumer consumer;
    private final ITimeRetriever timeRetriever;
    private final TimestampStrategy timestampStrategy;
    /**
     * Set only by start(); nothing here sets it back to false.
     */
    private boolean running;

    CameraProducer(Consumer consumer, TimestampStrategy timestampStrategy, ITimeRetriever timeRetriever) {
        this.consumer = consumer;
        this.timestampStrategy = timestampStrategy;
        this.timeRetriever = timeRetriever;
        running = false;
    }

    @Override
    public boolean produce() {
        // The strategy turns the absolute time into a stream time, for example relative to the
        // first frame, before the consumer processes the frame.
        consumer.getSourceBuffer(0)
                .info
                .presentationTimeUs = timestampStrategy.modifyTimestamp(timeRetriever.getCurrentUsTime());
        consumer.consume();
        // Always false, so a caller looping on produce() runs it once per call.
        return false;
    }

    @Override
    public void release() {
    }

    public void start() {
        running = true;
    }

    public boolean isRunning() {
        return running;
    }

}
