package com.prirotix.voicy;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prirotix.R;
import com.prirotix.WaterMarkTerminal.composer.Mp4Composer;
import com.prirotix.database.DatabaseHelper;

class ViewAndShareActivityClosure6 implements Mp4Composer.Listener {
    final String resultantPath;
    final String inputPath;
    final boolean finish;
    final ViewAndShareActivity activity;
    final View downloadView;
    final AlertDialog progressAlertDialog;

    ViewAndShareActivityClosure6(ViewAndShareActivity activity, View downloadView, AlertDialog progressAlertDialog, String resultantPath, String inputPath, boolean finish) {
        this.activity = activity;
        this.downloadView = downloadView;
        this.progressAlertDialog = progressAlertDialog;
        this.resultantPath = resultantPath;
        this.inputPath = inputPath;
        this.finish = finish;
    }

    @Override
    public void onProgress(double progress) {

        Log.d("TAG", "onProgress = " + progress);
        activity.runOnUiThread(() -> {
            activity.changeFilter(progress);
            if (downloadView != null) {
                TextView tv_progress_label = downloadView.findViewById(R.id.tv_percentage);
                int percentage=(int) (progress * 100);
                tv_progress_label.setText(String.valueOf(percentage)+"%");
                ProgressBar timer_progress= downloadView.findViewById(R.id.timer_progress);
                timer_progress.setProgress(percentage);

            }
        });
    }

    @Override
    public void onCompleted() {
        Log.d("TAG", "onCompleted()");
        activity.runOnUiThread(() -> {
            progressAlertDialog.dismiss();
            activity.output_path = resultantPath;
            String[] out_path_arr;
            if (activity.output_path.contains("filtered_")) {
                out_path_arr = activity.output_path.split("filtered_");
            } else {
                out_path_arr = activity.output_path.split("/");
            }
            activity.output_video_name = out_path_arr[out_path_arr.length - 1];

            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity);
            databaseHelper.insertIntoTableDubVideos(resultantPath
                    , activity.audioID, activity.inputAudioPath, activity.audioName
                    , activity.audio_duration, activity.songCategory
                    , activity.sbsid, activity.user_name, inputPath);

            activity.isWatermarkAdded = true;
            activity.effectedPath = null;

            if (finish) {
                activity.finish();
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), VideoShareActivity.class);
                intent.putExtra("AUDIO_NAME", activity.audioName);
                intent.putExtra("OUTPUT_PATH", resultantPath);
                intent.putExtra("AUDIO_DURATION", activity.audio_duration);
                intent.putExtra("PLAY_PATH", activity.playPath);
                intent.putExtra("SONG_CATEGORY", activity.songCategory);
                intent.putExtra("SBSID", activity.sbsid);
                intent.putExtra("DUB_SOURCE", activity.dubSource);
                intent.putExtra("DEFAULT_TAG", activity.defaultTags);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }

    @Override
    public void onCanceled() {
        activity.runOnUiThread(() -> progressAlertDialog.dismiss());
    }

    @Override
    public void onFailed(Exception exception) {
        activity.runOnUiThread(() -> progressAlertDialog.dismiss());

        Log.d("TAG", "onFailed()");
    }
}
