package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.effectcamera.EditorActivity;
import com.prirotix.effectcamera.GalleryVideoActivity;
import com.prirotix.effectcamera.RecordActivity;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.LatestDubVideos;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.videoMakeup.FiltersActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;

/** What comes after recording (editor, filter, watermark, share) and the upload, from MainActivity's upload button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingHost.Codec.class, RecordingHost.Extractor.class, RecordingHost.Muxer.class, RecordingHost.Retriever.class})
public class UploadJobsTest {

    private Application app;
    private String language;
    private String email;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A new value on every run, so this test's uploads are told apart from any other test's;
        // it is also the language the Category of an upload is checked against.
        language = "Up" + System.nanoTime();
        email = language.toLowerCase() + "@x.example";
        // Logs in under a per-test email, so uploads() returns only what this test sent. commit()
        // writes synchronously, before any activity reads the preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COUNTRY", "IN").putBoolean("LANGUAGE_PREFERENCE", true)
                .putString("user_selected_language", language).putBoolean("LOGIN_STATUS", true).putString("EMAIL", email)
                .putString("USER_NAME", "Uma").commit();
        // Granted before any screen starts, so permission checks pass without a request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers one camera, id 0, so the camera count is not zero.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        RecordingHost.playersLast(1000);
        // Robolectric keeps FileProvider's roots from an earlier test's storage folders
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void aGalleryVideoGoesFromTheUploadButtonToTheLatestFeedAndTheUploads() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_UploadVideos).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_UploadOptions).getVisibility());
        main.findViewById(R.id.from_Gallery).performClick();
        GalleryVideoActivity gallery = start(GalleryVideoActivity.class);
        // Drops the picker from the app's queue, so the next start() waits for the editor and not
        // for the picker.
        ShadowActivity.IntentForResult picker = forResult(gallery);
        // Plays the system picker returning a one-second clip.
        shadowOf(gallery).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video("picked.mp4"))));

        EditorActivity editor = start(EditorActivity.class);
        editor.findViewById(R.id.editor_next).performClick();
        ViewAndShareActivity preview = start(ViewAndShareActivity.class);
        preview.findViewById(R.id.share).performClick();
        VideoShareActivity share = start(VideoShareActivity.class);
        ((EditText) share.findViewById(R.id.et_video_title)).setText("My walk");
        ((EditText) share.findViewById(R.id.et_video_description)).setText("#walk with friends");
        ((Switch) share.findViewById(R.id.switch_allow_comments)).setChecked(false);
        ((Switch) share.findViewById(R.id.switch_allow_duet)).setChecked(true);
        share.findViewById(R.id.btn_upload_video).performClick();
        AlertDialog done = alert("Successfully uploaded. Go to Video section of the app to view the video.");
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The return to MainActivity comes after the dialog closes, so the test waits for it.
        AppTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Index 0 holds this upload, because uploads() asks only for this test's email.
        JSONObject video = uploads().getJSONArray("Videos").getJSONObject(0);
        assertEquals("My walk", video.getString("VideoTitle"));
        assertEquals("#walk with friends", video.getString("VideoDescription"));
        assertEquals(language, video.getString("Category"));
        // A gallery video has no sound, so "NA" is sent.
        assertEquals("NA", video.getString("SoundID"));
        // Duet switched on gives 1 and comments switched off give 0.
        assertEquals(1, video.getInt("DuetPrivacy"));
        assertEquals(0, video.getInt("CommentPrivacy"));
        RecordingHost.send("GET", video.getString("VideoThumbURL"), null);

        // A new MainActivity, so the feed is loaded after the upload.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView latest = find(again, LatestDubVideos.class).getView().findViewById(R.id.recylerview);
        AppTest.waitFor(() -> latest.getAdapter() != null && latest.getAdapter().getItemCount() > 0);
        // Creates and binds item 0 directly instead of reading a laid-out child view.
        RecyclerView.ViewHolder item = latest.getAdapter().createViewHolder(latest, latest.getAdapter().getItemViewType(0));
        latest.getAdapter().bindViewHolder(item, 0);
        assertEquals("#walk with friends", ((TextView) item.itemView.findViewById(R.id.tv_tags)).getText().toString());
    }

    @Test
    public void aCameraRecordingFromTheUploadButtonGoesToTheEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_UploadVideos).performClick();
        main.findViewById(R.id.from_Record).performClick();
        RecordActivity record = start(RecordActivity.class);
        ShadowActivity.IntentForResult camera = forResult(record);
        // Recording from the upload button hands off to the system camera.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());
        shadowOf(record).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video("camera.mp4"))));

        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals("Record", editor.getStringExtra("ResetType"));
        // video() caps clips with -t 1, so the recorded file probes at 1.000000 seconds.
        assertEquals("1.000000", RecordingHost.probe(editor.getStringExtra("RecordedFilePath"), "format=duration"));
    }

    @Test
    public void aDubIsFilteredWatermarkedAndUploadedWithItsSound() throws Exception {
        // A one-second sine tone as the dub's sound.
        File sound = RecordingHost.ffmpeg(new File(app.getCacheDir(), "sound.m4a"), "-f", "lavfi", "-i", "sine=duration=1");
        Intent dub = new Intent(app, NewVideoRecordActivity.class).putExtra("AUDIO_ID", "7").putExtra("AUDIO_PATH", sound.getPath())
                .putExtra("AUDIO_NAME", "Sine song").putExtra("AUDIO_DURATION", 1f).putExtra("SONG_CATEGORY", language)
                .putExtra("SBSID", "SB" + language).putExtra("DUB_SOURCE", "SoundBoards");
        NewVideoRecordActivity recorder = Robolectric.buildActivity(NewVideoRecordActivity.class, dub).setup().get();
        RecordingHost.showSurface((GLSurfaceView) recorder.findViewById(R.id.glSurfaceView));
        recorder.findViewById(R.id.startRecord).performClick();
        // Keeps recording until the next screen starts.
        RecordingHost.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        start(EditorActivity.class).findViewById(R.id.editor_next).performClick();

        ViewAndShareActivity preview = start(ViewAndShareActivity.class);
        AppTest.waitFor(() -> true);
        // A fresh dub shows the filter button. Played from My Dubs, it is GONE.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.filters).getVisibility());
        preview.findViewById(R.id.filters).performClick();
        ShadowActivity.IntentForResult toFilters = forResult(preview);
        FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, toFilters.intent).setup().get();
        RecyclerView list = filters.findViewById(R.id.filters_recyclerView);
        list.getChildAt(1).performClick();
        AppTest.waitFor(filters::isFinishing);
        // Robolectric does not pass results between activities built separately, so the filter
        // screen's result is delivered to the preview by hand.
        shadowOf(preview).receiveResult(toFilters.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        preview.findViewById(R.id.share).performClick();

        VideoShareActivity share = start(VideoShareActivity.class);
        // The dub is filtered first, then watermarked, and ends up in MyDubs.
        assertTrue(share.getIntent().getStringExtra("OUTPUT_PATH").matches(".*/Dub_My_Selfi/MyDubs/filtered_\\d+_marked\\.mp4"));
        // The title comes pre-filled with the sound's name.
        assertEquals("Sine song", ((EditText) share.findViewById(R.id.et_video_title)).getText().toString());
        share.findViewById(R.id.btn_upload_video).performClick();
        alert("Successfully uploaded. Go to Video section of the app to view the video.");
        JSONObject video = uploads().getJSONArray("Videos").getJSONObject(0);
        // SoundID comes from SBSID ("SB" + language), not from AUDIO_ID ("7").
        assertEquals("SB" + language, video.getString("SoundID"));
        assertEquals(1, video.getInt("IsWatermarkAdded"));
        assertEquals("SoundBoards", video.getString("DubSource"));
    }

    @Test
    public void aDubIsSavedToMyDubsAndSharedFromThere() throws Exception {
        ViewAndShareActivity preview = Robolectric.buildActivity(ViewAndShareActivity.class, new Intent(app, ViewAndShareActivity.class)
                .putExtra("OUTPUT_VIDEO_PATH", video("Dub_My_Selfi/mix.mp4").getPath()).putExtra("AUDIO_ID", "7")
                .putExtra("AUDIO_NAME", "Sine song").putExtra("SBSID", "S7").putExtra("DUB_SOURCE", "Redub")).setup().get();
        // Back asks what to do with the dub. The negative button saves it to MyDubs.
        preview.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppTest.waitFor(preview::isFinishing);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/MyDubs").listFiles((dir, name) -> name.endsWith("_marked.mp4"));
        // Exactly one watermarked copy is expected, so a second save in this path fails here.
        assertEquals(1, saved.length);

        // My Dubs plays it again and shares it
        preview = Robolectric.buildActivity(ViewAndShareActivity.class, new Intent(app, ViewAndShareActivity.class)
                .putExtra("PLAY_PATH", saved[0].getPath())).setup().get();
        AppTest.waitFor(() -> true);
        assertEquals(View.GONE, preview.findViewById(R.id.filters).getVisibility());
        preview.findViewById(R.id.share).performClick();
        start(VideoShareActivity.class).findViewById(R.id.btn_share_video).performClick();
        // The share button starts a chooser, and the ACTION_SEND is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        // Reads the shared content URI back, so its name and size must match the saved file. The
        // cursor is closed by try-with-resources.
        try (Cursor shared = app.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            shared.moveToFirst();
            assertEquals(saved[0].getName(), shared.getString(shared.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved[0].length(), shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void uploadsEndAsTheCodeEndsThem() throws Exception {
        // no title: nothing is sent
        VideoShareActivity share = shareScreen(video("Dub_My_Selfi/MyDubs/untitled.mp4"));
        share.findViewById(R.id.btn_upload_video).performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        // Without a title, only a toast appears and no dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());

        // the server refuses a video it cannot keep (an empty file)
        File empty = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/MyDubs/empty.mp4");
        // A zero-byte file, which the server refuses.
        empty.createNewFile();
        share = shareScreen(empty);
        ((EditText) share.findViewById(R.id.et_video_title)).setText("Nothing");
        share.findViewById(R.id.btn_upload_video).performClick();
        alert("Upload failed. Try again");
        // The failed upload leaves this email with no videos at all.
        assertEquals(0, uploads().getJSONArray("Videos").length());

        // not logged in: the upload button and the preview ask to log in first
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_STATUS", false).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.ib_UploadVideos).performClick();
        // Logged out, the options stay hidden and a login dialog opens instead.
        assertEquals(View.GONE, main.findViewById(R.id.layout_UploadOptions).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login) != null);
        ViewAndShareActivity preview = Robolectric.buildActivity(ViewAndShareActivity.class, new Intent(app, ViewAndShareActivity.class)
                .putExtra("PLAY_PATH", video("Dub_My_Selfi/MyDubs/mine.mp4").getPath())).setup().get();
        preview.findViewById(R.id.share).performClick();
        // This dialog is an androidx AlertDialog. ShadowAlertDialog tracks only android.app ones,
        // so it is read through ShadowDialog.
        androidx.appcompat.app.AlertDialog login = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please login to Share your dub videos", ((TextView) login.findViewById(android.R.id.message)).getText().toString());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTest.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The share screen as the preview opens it for a video of one's own. */
    private VideoShareActivity shareScreen(File video) {
        // OUTPUT_PATH and PLAY_PATH name the same file, as for a video already in MyDubs.
        return Robolectric.buildActivity(VideoShareActivity.class, new Intent(app, VideoShareActivity.class)
                .putExtra("OUTPUT_PATH", video.getPath()).putExtra("PLAY_PATH", video.getPath())).setup().get();
    }

    private File video(String path) {
        // One second of 160x120 test pattern at 30 fps, so 30 frames, with a one-second sine; -t 1
        // caps the output at 1 s.
        return RecordingHost.ffmpeg(new File(Environment.getExternalStorageDirectory(), path), "-f", "lavfi", "-i", "testsrc=size=160x120:rate=30",
                "-f", "lavfi", "-i", "sine=duration=1", "-t", "1");
    }

    /** Builds the screen that the last started Intent opens. */
    private <T extends Activity> T start(Class<T> screen) {
        // A one-slot array, because the lambda can only assign to an effectively final variable.
        final Intent[] next = new Intent[1];
        AppTest.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Fails if the next started screen is a different one.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup().get();
    }

    /** What the screen started for a result (it is also the last started activity). */
    private ShadowActivity.IntentForResult forResult(Activity activity) {
        // Removes the same intent from the app's queue, so a later start() does not pick it up.
        shadowOf(app).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static AlertDialog alert(String message) {
        // Waits until the dialog is showing, not merely created.
        AppTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(alert).getMessage().toString());
        return alert;
    }

    private static Fragment find(FragmentActivity activity, Class<?> type) {
        // Breadth-first search through nested child fragments. It throws if none is of the given
        // type.
        java.util.ArrayDeque<Fragment> all = new java.util.ArrayDeque<>(activity.getSupportFragmentManager().getFragments());
        while (!all.isEmpty()) {
            Fragment fragment = all.poll();
            if (type.isInstance(fragment)) {
                return fragment;
            }
            all.addAll(fragment.getChildFragmentManager().getFragments());
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user's uploads, as the profile's uploads tab asks the server for them. */
    private JSONObject uploads() throws Exception {
        // Offset 0 is the first page of this email's uploads.
        return new JSONObject(RecordingHost.send("POST", "https://rest-api.example/development/v3/getvideosbyemail",
                new JSONObject().put("EmailID", email).put("Offset", 0).toString().getBytes()));
    }
}
