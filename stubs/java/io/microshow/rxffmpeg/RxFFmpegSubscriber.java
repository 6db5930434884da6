/* Stand-in for RxFFmpeg (not served): the callbacks of a running command, in the older API the app follows. */
package io.microshow.rxffmpeg;

public abstract class RxFFmpegSubscriber {

    public abstract void onFinish();

    public abstract void onProgress(int progress);

    public abstract void onCancel();

    public abstract void onError(String message);
}
