/*
 * Lets the user pick a video with the system chooser, copies it to mix.mp4 in the Dub_My_Selfi
 * folder of external storage, and opens EditorActivity with that path and a reset type. onCreate
 * launches the picker, and onActivityResult copies the result through saveVideo and then finishes
 * this activity on every path. Subclasses change where the video comes from by overriding
 * openVideoPicker and getResetType, and both share REQUEST_VIDEO.
 */
package com.prirotix.effectcamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Upload from the gallery: picks a video, copies it to Dub_My_Selfi/mix.mp4 (where the recorders leave theirs)
 * and hands it to EditorActivity as the recorders hand theirs.
 */
public class GalleryVideoActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks; RecordActivity sends its capture intent under the
     * same code.
     */
    static final int REQUEST_VIDEO = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after recreation, the picker launched earlier still delivers its
        // result to onActivityResult.
        if (savedInstanceState == null) {
            openVideoPicker();
        }
    }

    protected void openVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_VIDEO);
    }

    /**
     * EditorActivity treats any ResetType other than ReDub, Duet or Record as this screen, so its
     * Redo button comes back here.
     */
    protected String getResetType() {
        return "Gallery";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel, another request code or an empty result skips the copy, and the activity just
        // closes.
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String videoPath = saveVideo(data.getData());
            if (videoPath != null) {
                Intent intent = new Intent(this, EditorActivity.class);
                intent.putExtra("ResetType", getResetType());
                intent.putExtra("RecordedFilePath", videoPath);
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Unable to read the video", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached on success, on failure and on cancel, so this screen never stays open behind the
        // editor.
        finish();
    }

    private String saveVideo(Uri videoUri) {
        File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Every pick writes to the same file, replacing the previous contents.
        File videoFile = new File(dirFile, "mix.mp4");
        try {
            InputStream in = getContentResolver().openInputStream(videoUri);
            OutputStream out = new FileOutputStream(videoFile);
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes go as
            // 1024, 1024 and 452.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return videoFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
