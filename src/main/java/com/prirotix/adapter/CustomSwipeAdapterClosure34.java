package com.prirotix.adapter;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirotix.R;
import com.prirotix.WaterMarkTerminal.composer.Mp4Composer;
import com.prirotix.mobile.util.ThreadUtils;

import java.io.File;

class CustomSwipeAdapterClosure34 implements Mp4Composer.Listener {
    private final CustomSwipeAdapter adapter;
    private final int mediaDuration;

    private final View downloadView;
    private final AlertDialog progressAlertDialog;
    private final int shareMedium;
    private final String inputPath;
    private final String resultantPath;

    CustomSwipeAdapterClosure34(CustomSwipeAdapter adapter, int mediaDuration, View downloadView, AlertDialog progressAlertDialog,
                                int shareMedium, String inputPath, String resultantPath) {
        this.adapter = adapter;
        this.mediaDuration = mediaDuration;
        this.downloadView = downloadView;
        this.progressAlertDialog = progressAlertDialog;
        this.shareMedium = shareMedium;
        this.inputPath = inputPath;
        this.resultantPath = resultantPath;
    }

    @Override
    public void onProgress(double progress) {
        Log.d("TAG", "onProgress = " + progress);
        ThreadUtils.runOnUiThread(() -> {
            adapter.changeFilter(progress, mediaDuration);
            if (null != downloadView) {
                TextView tvPercentage = downloadView
                        .findViewById(R.id.tv_percentage);
                int percentage = (int) (progress * 100);
                tvPercentage.setText(String.valueOf(percentage) + "%");

                ProgressBar timer_pb = downloadView
                        .findViewById(R.id.timer_progress);
                timer_pb.setProgress(percentage);
            }
        });
    }

    @Override
    public void onCompleted() {
        Log.d("TAG", "onCompleted()");
        ThreadUtils.runOnUiThread(() -> {
            progressAlertDialog.dismiss();
            if (shareMedium == 3) {
                File fdelete = new File(inputPath);
                if (fdelete.exists()) {
                    fdelete.delete();
                }
                adapter.saveToGallery(resultantPath, 15.0f);
            } else {
                adapter.shareDownloadedVideo(resultantPath, shareMedium);
            }
        });
    }

    @Override
    public void onCanceled() {
        ThreadUtils.runOnUiThread(() -> progressAlertDialog.dismiss());
    }

    @Override
    public void onFailed(Exception exception) {
        ThreadUtils.runOnUiThread(() -> progressAlertDialog.dismiss());
        Log.d("TAG", "onFailed()");
    }
}
