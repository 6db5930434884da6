package com.prirotix.voicy.Fragments.MusicScreenViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.prirotix.voicy.SongUpload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an audio file to upload as a sound, then hands it to SongUpload
 * (title and category are entered there).
 */
public class ChooseToUploadActivity extends Activity {

    private static final int PICKFILE_RESULT_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
            fileIntent.setType("audio/*");
            fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(Intent.createChooser(fileIntent, "Select sound"), PICKFILE_RESULT_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICKFILE_RESULT_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri audioUri = data.getData();
            byte[] audioData = readAudio(this, audioUri);
            if (audioData != null && audioData.length > 0) {
                Intent intent = new Intent(getApplicationContext(), SongUpload.class);
                intent.setData(audioUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("AUDIO_DURATION", getDuration(audioUri));
                intent.putExtra("UPLOAD_TYPE", "AUDIO");
                startActivity(intent);
            } else {
                Toast.makeText(getApplicationContext(), "Unable to read the selected file", Toast.LENGTH_SHORT).show();
            }
        }
        finish();
    }

    public static byte[] readAudio(Context context, Uri uri) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
            }
            inputStream.close();
            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** duration of the sound in seconds */
    private double getDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(getApplicationContext(), uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration) / 1000.0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
