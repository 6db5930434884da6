/*
 * Listens to an Mp4Composer job and turns its callbacks into UI updates, posting each callback's
 * UI work through ThreadUtils.runOnUiThread. Progress reaches downloadAndShareVideo.changeFilter
 * and, when a download view exists, its percentage label and circular progress bar. On completion
 * the progress dialog is dismissed and the output at resultantPath is either saved to the gallery
 * or shared, depending on shareMedium. Cancel and failure only dismiss the dialog, leaving both
 * files in place.
 */
package com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass;

import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirotix.R;
import com.prirotix.WaterMarkTerminal.composer.Mp4Composer;
import com.prirotix.mobile.util.ThreadUtils;

import java.io.File;

class HomeAdapterDownloadAndShareVideoClosure implements Mp4Composer.Listener {

    final Home_Adapter.DownloadAndShareVideo downloadAndShareVideo;
    /**
     * Passed unchanged to changeFilter with every progress update.
     */
    final int mediaDuration;
    /**
     * May be null, in which case progress only reaches changeFilter and no widgets are touched.
     */
    final View downloadView;
    final AlertDialog progressAlertDialog;
    final int shareMedium;
    final String inputPath;
    final String resultantPath;

    HomeAdapterDownloadAndShareVideoClosure(Home_Adapter.DownloadAndShareVideo downloadAndShareVideo, int mediaDuration, View downloadView, AlertDialog progressAlertDialog, int shareMedium, String inputPath, String resultantPath) {
        this.downloadAndShareVideo = downloadAndShareVideo;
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
        // Copied into a final local so the posted lambda captures the value for this call.
        final double current_percentage = progress;
        ThreadUtils.runOnUiThread(()->{
            downloadAndShareVideo.changeFilter(current_percentage, mediaDuration);
            if (downloadView!=null){
                TextView progressPercentage = downloadView.findViewById(R.id.tv_percentage);
                // Progress is scaled as a fraction, and the cast truncates: 0.427 becomes 42,
                // shown as "42%".
                int progressValue = (int) (current_percentage * 100);
                progressPercentage.setText(String.valueOf(progressValue) + "%");
                ProgressBar progressBarCircle = (ProgressBar) downloadView.findViewById(R.id.timer_progress);
                progressBarCircle.setProgress((int) (current_percentage * 100));
            }
        });
    }

    @Override
    public void onCompleted() {
        Log.d("TAG", "onCompleted()");
        ThreadUtils.runOnUiThread(()->{
            progressAlertDialog.dismiss();
            // Only the value 3 takes this branch; every other value goes to shareDownloadedVideo.
            if(shareMedium==3){
                // Save to gallery: the downloaded source file is no longer needed
                File localFile = new File(inputPath);
                if(localFile.exists())
                {
                    // The result of delete is ignored, so a failed deletion still proceeds to the
                    // gallery save.
                    localFile.delete();
                }
                downloadAndShareVideo.saveToGallery(resultantPath, 15.00f);
            }
            else {
                // Here the downloaded input file is kept; only the composed output path is handed
                // on with the medium.
                downloadAndShareVideo.shareDownloadedVideo(resultantPath, shareMedium);
            }
        });
    }

    @Override
    public void onCanceled() {
        ThreadUtils.runOnUiThread(()->{
            progressAlertDialog.dismiss();
        });
    }

    @Override
    public void onFailed(Exception exception) {
        ThreadUtils.runOnUiThread(()->{
            progressAlertDialog.dismiss();
        });
        // Logged on the calling thread, so it can appear before the posted dismiss runs.
        Log.d("TAG", "onFailed()");
    }
}
