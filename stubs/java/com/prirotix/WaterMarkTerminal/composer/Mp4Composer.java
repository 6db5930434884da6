/*
 * Stand-in for the WaterMarkTerminal GL video renderer (MasayukiSuda's Mp4Composer-android API), which is not rebuilt
 * here. start() does not re-encode: it copies the input file to the output path on a background thread, reporting
 * onProgress(fraction 0..1) as it goes and then onCompleted(), or onFailed(exception) if the copy fails. Size, fill mode,
 * filter, mute and flips are kept but not applied.
 */
package com.prirotix.WaterMarkTerminal.composer;

import com.prirotix.WaterMarkTerminal.FillMode;
import com.prirotix.WaterMarkTerminal.Filters.GlFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class Mp4Composer {

    private final String srcPath;
    private final String destPath;
    private int width;
    private int height;
    private FillMode fillMode;
    private GlFilter filter;
    private boolean mute;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private Listener listener;

    public Mp4Composer(String srcPath, String destPath) {
        this.srcPath = srcPath;
        this.destPath = destPath;
    }

    public Mp4Composer size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public Mp4Composer fillMode(FillMode fillMode) {
        this.fillMode = fillMode;
        return this;
    }

    public Mp4Composer filter(GlFilter filter) {
        this.filter = filter;
        return this;
    }

    public Mp4Composer mute(boolean mute) {
        this.mute = mute;
        return this;
    }

    public Mp4Composer flipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        return this;
    }

    public Mp4Composer flipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
        return this;
    }

    public Mp4Composer listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File src = new File(srcPath);
                    long total = src.length();
                    long done = 0;
                    InputStream input = new FileInputStream(src);
                    OutputStream output = new FileOutputStream(destPath);
                    try {
                        byte[] buffer = new byte[64 * 1024];
                        int count;
                        while ((count = input.read(buffer)) != -1) {
                            output.write(buffer, 0, count);
                            done += count;
                            if (listener != null) {
                                listener.onProgress(total > 0 ? (double) done / total : 1.0);
                            }
                        }
                        if (done == 0 && listener != null) {
                            listener.onProgress(1.0);
                        }
                        output.flush();
                    } finally {
                        input.close();
                        output.close();
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFailed(e);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onCompleted();
                }
            }
        }, "Mp4Composer").start();
    }

    public interface Listener {
        void onProgress(double progress);

        void onCompleted();

        /**
         * This stub never calls it, since it has no cancel(); the library calls it once its
         * cancel() stops a running compose.
         */
        void onCanceled();

        void onFailed(Exception exception);
    }
}
