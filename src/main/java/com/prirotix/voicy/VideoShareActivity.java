/*
 * Collects the title, description and the comment and duet switches for a finished dub video. It
 * then either hands them, with the file path, to UploadVideoToS3 or offers the file to other apps
 * through a share chooser. onCreate reads the dub's details from the intent. It fills any missing
 * sound name, category and board id, plus the watermark marker, from the local database row for
 * the same output path. The click handler then works from these fields and the current input.
 */
package com.prirotix.voicy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.voicy.WebService.UploadVideoToS3;

import java.io.File;
import java.util.UUID;

/**
 * Last step of a dub: title, description and privacy of the video, then upload (UploadVideoToS3),
 * or share the saved file with other apps.
 */
public class VideoShareActivity extends AppCompatActivity implements View.OnClickListener {

    EditText et_title, et_description;
    Switch switch_comments, switch_duet;
    Button btn_upload, btn_share;

    String audioName;
    String outputPath;
    String playPath;
    String songCategory;
    String sbsid;
    String dubSource;
    String defaultTag;
    float audio_duration;
    /**
     * Sent to the upload as 0 or 1; it is set to 1 only when the database row for this path has a
     * non-null fourth value.
     */
    int isWatermarkAdded = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);

        Intent intent = getIntent();
        audioName = intent.getStringExtra("AUDIO_NAME");
        // Path of the dub file; the database lookup, the upload and the share all use it.
        outputPath = intent.getStringExtra("OUTPUT_PATH");
        audio_duration = intent.getFloatExtra("AUDIO_DURATION", 0);
        playPath = intent.getStringExtra("PLAY_PATH");
        songCategory = intent.getStringExtra("SONG_CATEGORY");
        sbsid = intent.getStringExtra("SBSID");
        dubSource = intent.getStringExtra("DUB_SOURCE");
        defaultTag = intent.getStringExtra("DEFAULT_TAG");

        // A dub played again from My Dubs comes without its sound: the table of watermarked dubs has it
        String[] video = DatabaseHelper.getInstance(this).isVideoPath(outputPath);
        // Each value the intent left null is taken from the row: index 0 as the sound name, 1 as
        // the category and 2 as the board id.
        if (audioName == null)
            audioName = video[0];
        if (songCategory == null)
            songCategory = video[1];
        if (sbsid == null)
            sbsid = video[2];
        if (video[3] != null)
            isWatermarkAdded = 1;

        et_title = (EditText) findViewById(R.id.et_video_title);
        et_description = (EditText) findViewById(R.id.et_video_description);
        switch_comments = (Switch) findViewById(R.id.switch_allow_comments);
        switch_duet = (Switch) findViewById(R.id.switch_allow_duet);
        btn_upload = (Button) findViewById(R.id.btn_upload_video);
        btn_share = (Button) findViewById(R.id.btn_share_video);

        // The sound name becomes the suggested title, so a dub made from a sound can be uploaded
        // without typing one.
        if (audioName != null)
            et_title.setText(audioName);
        if (defaultTag != null)
            et_description.setText(defaultTag.trim());

        btn_upload.setOnClickListener(this);
        btn_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upload_video:
                String title = et_title.getText().toString().trim();
                // An empty or blank title stops the upload; break leaves the switch with nothing
                // sent.
                if (title.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Please enter title", Toast.LENGTH_SHORT).show();
                    break;
                }
                Utils.hideKeyboard(this);

                // A random UUID plus ".mp4" gives each upload its own file name.
                String videoKey = UUID.randomUUID().toString() + ".mp4";
                // Each switch is sent as 1 when on and 0 when off; the description is trimmed like
                // the title.
                new UploadVideoToS3(getApplicationContext(), VideoShareActivity.this).uploadVideo(title, videoKey, outputPath,
                        songCategory, sbsid, et_description.getText().toString().trim(),
                        switch_comments.isChecked() ? 1 : 0, isWatermarkAdded, switch_duet.isChecked() ? 1 : 0, dubSource);
                break;

            case R.id.btn_share_video:
                // FileProvider builds a content URI for the file under this authority; the file
                // must lie inside a path the provider is set up to share, or the call throws.
                Uri videoUri = FileProvider.getUriForFile(this, "com.prirotix.provider", new File(outputPath));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                // Grants the receiving app read access to the content URI, which it could not open
                // otherwise.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share using"));
                break;
        }
    }
}
