package com.prirotix.effectcamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.voicy.Duet.DuetVideoRecordActivity;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.ViewAndShareActivity;

import java.io.File;

/**
 * Shows the video a recorder (or the gallery) made. "Redo" goes back to where it came from (ResetType; the
 * recorders reload their sound from the preferences on DUB_SOURCE "ResetDub"), "Next" hands it to
 * ViewAndShareActivity: a dub with the sound the recorders kept in the preferences, a video of one's own to play.
 */
public class EditorActivity extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences defSharedPref;
    VideoView videoView;
    String resetType;
    String recordedFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);

        defSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        resetType = getIntent().getStringExtra("ResetType");
        recordedFilePath = getIntent().getStringExtra("RecordedFilePath");

        videoView = (VideoView) findViewById(R.id.editor_videoView);
        videoView.setVideoURI(Uri.fromFile(new File(recordedFilePath)));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        Button resetBtn = (Button) findViewById(R.id.editor_reset);
        Button nextBtn = (Button) findViewById(R.id.editor_next);
        resetBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editor_reset:
                Intent resetIntent;
                if ("ReDub".equals(resetType)) {
                    resetIntent = new Intent(EditorActivity.this, NewVideoRecordActivity.class);
                    resetIntent.putExtra("DUB_SOURCE", "ResetDub");
                } else if ("Duet".equals(resetType)) {
                    resetIntent = new Intent(EditorActivity.this, DuetVideoRecordActivity.class);
                    resetIntent.putExtra("DUB_SOURCE", "ResetDub");
                } else if ("Record".equals(resetType)) {
                    resetIntent = new Intent(EditorActivity.this, RecordActivity.class);
                } else {
                    resetIntent = new Intent(EditorActivity.this, GalleryVideoActivity.class);
                }
                startActivity(resetIntent);
                finish();
                break;

            case R.id.editor_next:
                Intent intent = new Intent(EditorActivity.this, ViewAndShareActivity.class);
                if ("ReDub".equals(resetType) || "Duet".equals(resetType)) {
                    intent.putExtra("OUTPUT_VIDEO_PATH", recordedFilePath);
                    intent.putExtra("AUDIO_ID", defSharedPref.getString("AUDIO_ID", null));
                    intent.putExtra("AUDIO_NAME", defSharedPref.getString("AUDIO_NAME", null));
                    intent.putExtra("AUDIO_DURATION", defSharedPref.getFloat("AUDIO_DURATION", 0));
                    intent.putExtra("SONG_CATEGORY", defSharedPref.getString("SONG_CATEGORY", null));
                    intent.putExtra("SBSID", defSharedPref.getString("SBSID", null));
                    intent.putExtra("DUB_SOURCE", defSharedPref.getString("DUB_SOURCE", null));
                    if ("Duet".equals(resetType)) {
                        intent.putExtra("IS_DUET", true);
                        intent.putExtra("DEFAULT_TAG", defSharedPref.getString("DEFAULT_TAG", " "));
                    } else {
                        // only the dub recorder keeps its sound file (the duet one keeps the video it joined)
                        intent.putExtra("AUDIO_PATH", defSharedPref.getString("AUDIO_PATH", null));
                    }
                } else {
                    // a video of one's own (gallery or camera): no sound of the app to make a dub of, only to play and share
                    intent.putExtra("PLAY_PATH", recordedFilePath);
                    intent.putExtra("DUB_SOURCE", resetType);
                }
                startActivity(intent);
                finish();
                break;
        }
    }
}
