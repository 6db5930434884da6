package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.karumi.dexter.DexterActivity;
import com.prirotix.R;
import com.prirotix.effectcamera.EditorActivity;
import com.prirotix.voicy.Duet.DuetVideoRecordActivity;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Dubbing a feed video's sound and recording a duet beside it, from the feed item's buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingHost.Codec.class, RecordingHost.Extractor.class, RecordingHost.Muxer.class, RecordingHost.Retriever.class})
public class RecordingJobsTest {

    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // One camera, id 0, with default CameraInfo, so the recorder has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Storage is granted for every test; the camera only where a test grants it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every media plays for 1 s, matching the 1 s feed video.
        RecordingHost.playersLast(1000);
    }

    @Test
    public void dubsTheSoundOfAFeedVideoAfterTheCountdown() {
        // With the camera granted, no permission screen comes before the recorder.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        feedItem().findViewById(R.id.redub_in_share_layout).performClick();
        Intent start = nextActivity();
        assertEquals("Redub", start.getStringExtra("DUB_SOURCE"));
        NewVideoRecordActivity recorder = Robolectric.buildActivity(NewVideoRecordActivity.class, start).setup().get();
        // Runs the renderer setup that the device's display would.
        RecordingHost.showSurface((GLSurfaceView) recorder.findViewById(R.id.glSurfaceView));

        // The timer is set before start, so recording follows a countdown; the watcher goes on
        // before start to catch every value.
        recorder.findViewById(R.id.timer).performClick();
        List<String> counted = new ArrayList<>();
        ((TextView) recorder.findViewById(R.id.conter_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                counted.add(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        recorder.findViewById(R.id.startRecord).performClick();
        // Recording ends by itself when the 1 s sound does, and the editor opens.
        RecordingHost.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Each countdown value is shown once, down to 0.
        assertEquals("[3, 2, 1, 0]", counted.toString());

        Intent editor = nextActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("ReDub", editor.getStringExtra("ResetType"));
        assertTrue(editor.getBooleanExtra("fromVideoRecord", false));
        String recorded = editor.getStringExtra("RecordedFilePath");
        assertTrue(recorded.endsWith("Dub_My_Selfi/mix.mp4"));
        // The video stream comes first, then the copied AAC audio.
        assertEquals("h264,aac", RecordingHost.probe(recorded, "stream=codec_name").replace('\n', ','));
        // The 1 s sine, within 100 ms.
        assertEquals(1000, editor.getLongExtra("AUDIO_DURATION", 0), 100);
    }

    @Test
    public void recordsADuetBesideAFeedVideoAndJoinsThemSideBySide() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        feedItem().findViewById(R.id.duet_video_in_share_layout).performClick();
        Intent start = nextActivity();
        DuetVideoRecordActivity duet = Robolectric.buildActivity(DuetVideoRecordActivity.class, start).setup().get();
        RecordingHost.showSurface((GLSurfaceView) duet.findViewById(R.id.glSurfaceView));
        VideoView beside = duet.findViewById(R.id.videoViewObj);
        assertEquals(start.getStringExtra("DUET_VIDEOPATH"), shadowOf(beside).getVideoURIString());

        // Prepared before start, as a device player would be.
        RecordingHost.prepare(beside);
        duet.findViewById(R.id.startRecord).performClick();
        // isRecording is read by its field name; waiting for it puts the side video's end inside
        // the recording.
        RecordingHost.runUntil(() -> ReflectionHelpers.<Boolean>getField(duet, "isRecording"));
        // 1000 ms matches playersLast; completion of the side video ends the duet.
        RecordingHost.playToEnd(beside, 1000);
        RecordingHost.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent editor = nextActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("Duet", editor.getStringExtra("ResetType"));
        String joined = editor.getStringExtra("RecordedFilePath");
        assertTrue(joined.endsWith("Dub_My_Selfi/MyDubs/duet_output.mp4"));
        // the two 360x640 pictures side by side, padded to the recorder's 720x1280
        assertEquals("720,1280", RecordingHost.probe(joined, "stream=width,height"));
    }

    @Test
    public void aMissingOrBrokenSoundEndsWithTheBrokenSoundToast() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.m4a");
        // Four bytes that are no media file.
        Files.write(broken.toPath(), new byte[]{1, 2, 3, 4});
        for (String sound : new String[]{new File(app.getCacheDir(), "missing.m4a").getPath(), broken.getPath()}) {
            Intent start = new Intent(app, NewVideoRecordActivity.class).putExtra("AUDIO_ID", "1").putExtra("AUDIO_PATH", sound)
                    .putExtra("AUDIO_NAME", "A sound").putExtra("AUDIO_DURATION", 1f).putExtra("SBSID", "S1").putExtra("DUB_SOURCE", "Redub");
            NewVideoRecordActivity recorder = Robolectric.buildActivity(NewVideoRecordActivity.class, start).setup().get();
            RecordingHost.showSurface((GLSurfaceView) recorder.findViewById(R.id.glSurfaceView));
            // Cleared each round, so the first round's toast can't satisfy the second.
            ShadowToast.reset();
            recorder.findViewById(R.id.startRecord).performClick();
            RecordingHost.runUntil(() -> "sound is broken please try some other sound.".equals(ShadowToast.getTextOfLatestToast()));
            // Neither sound opens a screen.
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void aRefusedCameraEndsWithThePermissionMessage() {
        // The camera is not granted in this test, so Dexter's screen opens first.
        feedItem().findViewById(R.id.duet_video_in_share_layout).performClick();
        Intent request = nextActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // Only the camera is refused; everything else asked for is granted.
            refused[i] = asked[i].equals(Manifest.permission.CAMERA) ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode, asked, refused);
        AppTest.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.permission_deney_message), ShadowToast.getTextOfLatestToast());
        // Drains every started intent; one with a component would be a screen such as the
        // recorder.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals(null, next.getComponent()); // only the system's permission dialog, no recorder
        }
    }

    /** A 1 s video with its sound, uploaded by another user in a language of its own, as the feed of MainActivity shows it. */
    private View feedItem() {
        // Unique per call and used as the video's key, category and the user's chosen language, so
        // no earlier test's video shares it.
        String language = "Rec" + System.nanoTime();
        try {
            File video = RecordingHost.ffmpeg(File.createTempFile(language, ".mp4"), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30",
                    "-f", "lavfi", "-i", "sine=duration=1", "-t", "1");
            // The video is uploaded under its key, then registered as a feed entry.
            RecordingHost.send("PUT", "https://ntik.s3.amazonaws.com/videos/" + language + ".mp4", Files.readAllBytes(video.toPath()));
            RecordingHost.send("POST", "https://rest-api.example/development/v3/addvideofeed", ("{\"VideoKey\":\"" + language + ".mp4\",\"VideoTitle\":\"Song\","
                    + "\"Category\":\"" + language + "\",\"EmailID\":\"" + language + "@x.example\",\"UserName\":\"Ann\"}").getBytes());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // commit, not apply, so the values are written before MainActivity reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COUNTRY", "IN").putBoolean("LANGUAGE_PREFERENCE", true)
                .putString("user_selected_language", language).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView feed = main.get().findViewById(R.id.recylerview);
        AppTest.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = feed.getAdapter();
        // Item 0 is created and bound directly, so its view exists with its click listeners set.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        return holder.itemView;
    }

    private Intent nextActivity() {
        // An array because the lambda can't assign a local. getNextStartedActivity removes the
        // intent it returns, so each call sees the next one.
        final Intent[] next = new Intent[1];
        AppTest.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // main is null until feedItem has run.
        if (main != null && !main.get().isFinishing()) {
            // the screen it opens comes to the front
            main.pause().stop();
        }
        return next[0];
    }
}
