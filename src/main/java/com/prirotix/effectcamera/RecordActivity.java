/*
 * Records a new video with the camera app instead of picking one, after asking for the CAMERA
 * permission through Dexter. Everything after capture (copying to mix.mp4 and opening
 * EditorActivity) is inherited from GalleryVideoActivity.
 */
package com.prirotix.effectcamera;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.Toast;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.prirotix.R;

/**
 * Upload a recording: records a video with the camera app; the rest is GalleryVideoActivity's
 * (copy to Dub_My_Selfi/mix.mp4, then EditorActivity).
 */
public class RecordActivity extends GalleryVideoActivity {

    @Override
    protected void openVideoPicker() {
        // The listener runs once the permission request is answered, so onCreate returns before
        // capture starts.
        Dexter.withActivity(RecordActivity.this)
                .withPermissions(Manifest.permission.CAMERA)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            try {
                                // The camera app's result comes back under REQUEST_VIDEO, and the
                                // parent reads the video's Uri from the result data.
                                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(getApplicationContext(), "No camera app found", Toast.LENGTH_SHORT).show();
                                // Without a camera app there is nothing to wait for, so the screen
                                // closes.
                                finish();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                            // A refused permission closes the screen without opening the editor.
                            finish();
                        }
                    }
                }).check();
    }

    @Override
    protected String getResetType() {
        // Makes EditorActivity's Redo open this recorder again; it is also passed on as
        // DUB_SOURCE.
        return "Record";
    }
}
