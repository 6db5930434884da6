package com.prirotix.voicy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.prirotix.R;
import com.prirotix.voicy.Fragments.MusicScreenViews.CategoriesFragment;
import com.prirotix.voicy.Fragments.MusicScreenViews.ChooseToUploadActivity;
import com.prirotix.voicy.Fragments.MusicScreenViews.PlayListActivity;
import com.prirotix.voicy.Fragments.MusicScreenViews.UniversalSearchActivity;
import com.prirotix.voicy.Fragments.MyInBoxFragment;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.waveformnew.WaveformViewNew;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

/** The sounds jobs: sound boards and their play lists, sound search, sound upload, audio extraction, saved sounds. */
@RunWith(RobolectricTestRunner.class)
public class SoundsJobsTest {

    /**
     * Every sound put on the server holds these bytes. Downloaded, shared and uploaded files are
     * compared against them.
     */
    private static final byte[] AUDIO = "a sound's bytes".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Granting permissions up front keeps the camera and storage requests from stopping the
        // screens.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new device id for each test means a like from an earlier run never counts as already
        // given.
        prefs.edit().putString("USERID_AS_DEVICEID", "device-" + System.nanoTime()).commit();
        // Robolectric keeps FileProvider's roots from an earlier test's storage folders
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void soundsTabShowsTheBoardsOfTheChosenLanguageAndABoardOpensItsPlayList() {
        // Unique names keep sounds from earlier runs out of the rows and searches this test reads.
        String name = unique("board song");
        soundOnServer("Hindi", name);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // Without a language stored yet, the launcher goes to the language chooser.
        Intent welcome = started(WelcomeActivity.class);
        WelcomeActivity chooser = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        GridView languages = chooser.findViewById(R.id.custom_lang_gridView);
        shadowOf(languages).populateItems();
        shadowOf(languages).performItemClick(0); // Hindi

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        ListView boards = soundsTab(main);
        // The "no items" text stays empty once the boards have come.
        assertEquals("", ((TextView) main.findViewById(R.id.tv_noItems)).getText().toString());
        // Row 0 is the language's own row, and the sound boards follow it.
        assertEquals("Hindi", rowText(boards, 0));
        assertEquals("Funny sounds", rowText(boards, 1));
        PlayListActivity playList = openBoard(boards, "Hindi");
        assertEquals("Hindi", ((TextView) playList.findViewById(R.id.text)).getText().toString());
        assertTrue(row(playList, name) >= 0);

        // a second visit the same day reads the stored boards: the loading picture goes away there too
        assertEquals("Hindi", rowText(soundsTab(Robolectric.buildActivity(MainActivity.class).setup().get()), 0));
    }

    @Test
    public void playListPlaysLikesAndReportsASound() throws Exception {
        String name = unique("played song");
        // The server's SBSID is what the report and the second like are checked against.
        String sbsid = soundOnServer("Telugu", name);
        PlayListActivity playList = openBoard(soundsTab(mainWithLanguages("Telugu")), "Telugu");
        ListView list = playList.findViewById(R.id.listView);
        int position = row(playList, name);
        // This must match the media URL given in soundOnServer: the name without spaces plus
        // ".m4a".
        String url = "https://media.example/" + name.replace(" ", "") + ".m4a";
        // The player is given a 1500 ms length, the same 1.5 s duration the sound was uploaded
        // with.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1500, 10));
        final MediaPlayer[] player = new MediaPlayer[1];
        // Keeps the player the row creates so that its source can be checked.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);

        rowView(list, position).findViewById(R.id.play).performClick();
        AppTest.waitFor(() -> player[0] != null && player[0].isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(player[0]).getDataSource());
        // While playing, the row shows its bottom controls and the pause icon.
        assertEquals(View.VISIBLE, rowView(list, position).findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(R.drawable.pause_ico, shadowOf(rowView(list, position).findViewById(R.id.play).getBackground()).getCreatedFromResId());

        rowView(list, position).findViewById(R.id.btn_like).performClick();
        rowView(list, position).findViewById(R.id.btn_report).performClick();
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        report.getListView().performItemClick(null, 4, 4); // "Copyright infringement"
        report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the report reached the server. A sound's report has content type 0.
        AppTest.waitFor(() -> get("https://api.example/stub/reports").contains("sound SBSID=" + sbsid + " (content type 0): Copyright infringement"));
        // the like went before the report (AsyncTasks run one after another): the server has it
        String deviceId = prefs.getString("USERID_AS_DEVICEID", null);
        assertTrue(new RequestService(app).like_sound(sbsid, null, deviceId).contains("Sound already in favourites"));

        rowView(list, position).findViewById(R.id.btn_share_whatsapp).performClick();
        Intent[] chooser = new Intent[1];
        // The share goes through a chooser; the send intent itself sits in its EXTRA_INTENT.
        AppTest.waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is a content URI. Its size column equals the sound's length, so the
        // whole file was downloaded before it was shared.
        try (Cursor shared = app.getContentResolver().query(send.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
            shared.moveToFirst();
            assertEquals(AUDIO.length, shared.getLong(shared.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void dubItDownloadsTheSoundAndOpensTheRecorderWithIt() throws Exception {
        String name = unique("dub song");
        String sbsid = soundOnServer("Tamil", name);
        PlayListActivity playList = openBoard(soundsTab(mainWithLanguages("Tamil")), "Tamil");
        ListView list = playList.findViewById(R.id.listView);

        rowView(list, row(playList, name)).findViewById(R.id.btn_makeDub).performClick();
        Intent record = started(NewVideoRecordActivity.class);
        // The recorder receives the sound's id, name and source along with the downloaded file.
        assertEquals(sbsid, record.getStringExtra("SBSID"));
        assertEquals(name, record.getStringExtra("AUDIO_NAME"));
        assertEquals("SoundBoards", record.getStringExtra("DUB_SOURCE"));
        // 1.5 is the duration in seconds given at upload.
        assertEquals(1.5f, record.getFloatExtra("AUDIO_DURATION", 0), 0);
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(record.getStringExtra("AUDIO_PATH")).toPath()));
    }

    @Test
    public void languageSoundsAreFoundByNameAndATappedSoundIsDubbed() throws Exception {
        String word = unique("kite");
        String sbsid = soundOnServer("Kannada", word + " song");
        // A sound with the same word in another language must not show up in the Kannada search.
        soundOnServer("Malayalam", word + " other");
        ListView boards = soundsTab(mainWithLanguages("Kannada"));
        // Tapping position 0, the language's own row, opens the search screen for that language.
        boards.performItemClick(boards.getAdapter().getView(0, null, boards), 0, 0);
        TollywoodActivity language = Robolectric.buildActivity(TollywoodActivity.class, started(TollywoodActivity.class)).setup().get();
        ListView list = language.findViewById(R.id.search_listview);

        EditText search = language.findViewById(R.id.inputSearch);
        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only one of the two sounds belongs to Kannada; the footer row is not counted.
        AppTest.waitFor(() -> sounds(list) == 1);
        // "tester" is the uploader name soundOnServer gives.
        assertEquals("by: tester", ((TextView) rowView(list, 0).findViewById(R.id.subtext)).getText().toString());

        list.performItemClick(rowView(list, 0), 0, 0);
        Intent record = started(NewVideoRecordActivity.class);
        assertEquals(sbsid, record.getStringExtra("SBSID"));
        assertEquals("Kannada", record.getStringExtra("SONG_CATEGORY"));
        assertEquals("LanguageSearch", record.getStringExtra("DUB_SOURCE"));

        // the "Funny sounds" row holds none of them: its search finds nothing
        boards.performItemClick(boards.getAdapter().getView(1, null, boards), 1, 1);
        Intent funnyBoard = started(TollywoodActivity.class);
        TollywoodActivity fresh = Robolectric.buildActivity(TollywoodActivity.class, funnyBoard).setup().get();
        fresh.findViewById(R.id.close).performClick(); // a fresh search screen closes on one tap
        assertTrue(fresh.isFinishing());
        // A second screen is built because the first one is already finishing.
        TollywoodActivity funny = Robolectric.buildActivity(TollywoodActivity.class, funnyBoard).setup().get();
        EditText funnySearch = funny.findViewById(R.id.inputSearch);
        funnySearch.setText(word);
        funnySearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.waitFor(() -> "No sounds found for search item".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, sounds(funny.findViewById(R.id.search_listview)));
        TextView close = funny.findViewById(R.id.close); // after typing, Close reads "Cancel" and clears the search
        assertEquals("Cancel", close.getText().toString());
        close.performClick();
        assertEquals("", funnySearch.getText().toString());
        // After typing, Cancel only clears the search; the screen stays open.
        assertFalse(funny.isFinishing());
    }

    @Test
    public void universalSearchFindsTheSoundsOfEveryLanguageAndSaysWhenNoneMatch() {
        String word = unique("drum");
        soundOnServer("English", word + " beat");
        soundOnServer("Bengali", "big " + word);
        ListView boards = soundsTab(mainWithLanguages("English"));
        ((View) boards.getParent()).findViewById(R.id.btn_search).performClick();
        UniversalSearchActivity search = Robolectric.buildActivity(UniversalSearchActivity.class, started(UniversalSearchActivity.class)).setup().get();
        ListView list = search.findViewById(R.id.search_listview);
        EditText input = search.findViewById(R.id.inputSearch);

        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The universal search spans both languages, so both sounds are found.
        AppTest.waitFor(() -> sounds(list) == 2);
        assertEquals("big " + word, ((TextView) rowView(list, 0).findViewById(R.id.text)).getText().toString());
        assertEquals(word + " beat", ((TextView) rowView(list, 1).findViewById(R.id.text)).getText().toString());

        // A new unique word matches no sound. The list is emptied and a toast says so.
        input.setText(unique("nothing"));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppTest.waitFor(() -> "No sounds found for search item".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, sounds(list));
    }

    @Test
    public void anUploadedSoundGoesToS3AndAppearsInItsBoardAndInSearch() throws Exception {
        String title = unique("Upload Song");
        // Upload needs a logged-in user; without one, a login dialog opens instead.
        prefs.edit().putBoolean("LOGIN_STATUS", true).putString("USER_NAME", "uploader").putString("EMAIL", "uploader@x.example").commit();
        ListView boards = soundsTab(mainWithLanguages("Urdu"));
        ((View) boards.getParent()).findViewById(R.id.upload_audio_ib).performClick();
        ChooseToUploadActivity choose = Robolectric.buildActivity(ChooseToUploadActivity.class, started(ChooseToUploadActivity.class)).setup().get();
        // The picker is started for a result and asks for audio files.
        Intent chooser = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File picked = new File(app.getFilesDir(), "picked.m4a");
        Files.write(picked.toPath(), AUDIO);
        Uri uri = Uri.fromFile(picked);
        // The picked file's length is 2500 ms, which the server later stores as "2.5".
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        shadowOf(choose).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));

        SongUpload upload = Robolectric.buildActivity(SongUpload.class, started(SongUpload.class)).setup().get();
        Spinner category = upload.findViewById(R.id.spinnerItems);
        // The categories are a placeholder, the chosen languages, then fixed boards. With country
        // India, "General" and "Indian Ads" are added; with Nepal only "Funny sounds" is.
        assertEquals(5, category.getCount()); // Select Category, Urdu, Funny sounds, General, Indian Ads
        category.setSelection(1);
        ((EditText) upload.findViewById(R.id.txtTitle)).setText(title);
        upload.findViewById(R.id.btnUpload).performClick();
        // After a successful upload the app returns to MainActivity and closes the upload screen.
        started(MainActivity.class);
        assertTrue(upload.isFinishing());

        // Titles are stored lowercased, so the search uses the lowercase title.
        String search = new RequestService(app).retriveSearchAudio(title.toLowerCase(), null, "1");
        JSONObject sound = new JSONObject(search).getJSONArray("Sounds").getJSONObject(0);
        assertEquals("Urdu", sound.getString("Lang"));
        assertEquals("2.5", sound.getString("Duration"));
        // SongURL serves the very bytes that were picked.
        assertArrayEquals(AUDIO, getBytes(sound.getString("SongURL")));

        prefs.edit().putString("CURRENT_DATE", "01011970").commit(); // the boards are fetched once a day
        PlayListActivity playList = openBoard(soundsTab(Robolectric.buildActivity(MainActivity.class).setup().get()), "Urdu");
        assertTrue(row(playList, title.toLowerCase()) >= 0);
    }

    @Test
    public void extractingAudioFromAVideoWritesItsSoundAndShowsItsWaveform() throws Exception {
        // Needs ffmpeg and ffprobe on the PATH. They make a 1 s video with a 440 Hz tone and a
        // test picture.
        File dir = Files.createTempDirectory("video").toFile();
        File video = new File(dir, "x.mp4");
        run(dir, "ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=1", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-t", "1", "-shortest", video.getPath());
        // ffprobe prints "rate,channels" on one line and the duration in seconds on the next.
        String[] stream = run(dir, "ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=sample_rate,channels:format=duration", "-of", "csv=p=0", video.getPath()).trim().split("\\s+");
        int rate = Integer.parseInt(stream[0].split(",")[0]);
        int channels = Integer.parseInt(stream[0].split(",")[1]);
        long durationMs = Math.round(Double.parseDouble(stream[1]) * 1000);
        // Raw signed 16-bit PCM is 2 bytes per sample per channel, the 2 in the expected length
        // below.
        run(dir, "ffmpeg", "-v", "error", "-i", video.getPath(), "-f", "s16le", "pcm.raw");
        byte[] pcm = Files.readAllBytes(new File(dir, "pcm.raw").toPath());
        // Robolectric has no media codecs: its MediaExtractor/MediaCodec hand on what is registered, here the PCM
        // that ffmpeg decodes from the video, for the video and for the file the app writes
        File out = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/extracted_new.m4a");
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, pcm);
        // The output file is registered both by path and by file URI, so the extractor finds the
        // PCM whichever way the file is opened.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(out.getPath()), format, pcm);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, Uri.fromFile(out)), format, pcm);
        // The duration is given in milliseconds, as text.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + durationMs);

        Intent intent = new Intent(app, ActivityExtractAudioFromVideo.class).putExtra("PATH", video.getPath());
        ActivityExtractAudioFromVideo extract = Robolectric.buildActivity(ActivityExtractAudioFromVideo.class, intent).setup().get();
        final boolean[] waveform = new boolean[1];
        ((WaveformViewNew) extract.findViewById(R.id.waveform)).setWaveformListener(duration -> waveform[0] = true);
        extract.findViewById(R.id.extractAudio_btn).performClick();
        // The waveform listener fires only once the written file has been read back and drawn.
        AppTest.waitFor(() -> waveform[0]);
        assertEquals("file created", ShadowToast.getTextOfLatestToast());
        // the whole video's sound from frame 0 (frames of 1024 samples); Robolectric's AAC encoder passes the PCM on
        int frames = (int) (durationMs * rate / 1000 / 1024);
        // Only whole frames are written. For example, 1000 ms at 44100 Hz mono gives 43 frames,
        // which is 88064 bytes. min keeps the expected length within the decoded PCM.
        byte[] written = Arrays.copyOf(pcm, Math.min(frames * 1024 * 2 * channels, pcm.length));
        assertArrayEquals(written, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void mySoundsListsTheSoundsSavedOnTheDeviceAndDubsOne() throws Exception {
        // Only the part between the first underscore and the extension is shown: "42_mysong.m4a"
        // is listed as "mysong".
        File saved = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/LocalSounds/42_mysong.m4a");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), AUDIO);
        MySoundsActivity mySounds = Robolectric.buildActivity(MySoundsActivity.class).setup().get();
        ListView list = mySounds.findViewById(R.id.latest_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("mysong", ((TextView) rowView(list, 0).findViewById(R.id.text)).getText().toString());

        list.performItemClick(rowView(list, 0), 0, 0);
        Intent record = started(NewVideoRecordActivity.class);
        assertEquals(saved.getPath(), record.getStringExtra("AUDIO_PATH"));
        assertEquals("mysong", record.getStringExtra("AUDIO_NAME"));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void uploadAsksForATitleOfThreeLettersAndACategory() {
        prefs.edit().putString("COUNTRY", "Nepal").putString("LANGUAGE", "[Odia]").commit();
        // The recorded data and its duration come in the intent, so the picker step is skipped.
        Intent intent = new Intent(app, SongUpload.class).putExtra("AUDIO_DATA", AUDIO).putExtra("AUDIO_DURATION", 1.0);
        SongUpload upload = Robolectric.buildActivity(SongUpload.class, intent).setup().get();
        Spinner category = upload.findViewById(R.id.spinnerItems);
        assertEquals(3, category.getCount()); // Select Category, Odia, Funny sounds
        EditText title = upload.findViewById(R.id.txtTitle);
        View button = upload.findViewById(R.id.btnUpload);

        // The checks run in this order: empty title, then fewer than 3 characters, then category.
        // A failing check starts no screen.
        button.performClick();
        assertEquals("Please enter title", ShadowToast.getTextOfLatestToast());
        title.setText("ab");
        button.performClick();
        assertEquals("Title should contain minimum 3 characters", ShadowToast.getTextOfLatestToast());
        title.setText("abc");
        button.performClick();
        assertEquals("Please select category", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upload).getNextStartedActivity());
    }

    @Test
    public void uploadingASoundNeedsALogin() {
        ListView boards = soundsTab(mainWithLanguages("Punjabi"));
        ((View) boards.getParent()).findViewById(R.id.upload_audio_ib).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login));
    }

    @Test
    public void dubItOfASoundWhoseFileIsGoneSaysItCannotFetchIt() throws Exception {
        String name = unique("gone song");
        soundOnServer("Gujarati", name);
        // The server keeps the sound's record, but its file is gone, so the download fails.
        request("DELETE", "https://clonedubshootfiles.s3.amazonaws.com/" + name.replace(" ", "") + ".m4a", null);
        PlayListActivity playList = openBoard(soundsTab(mainWithLanguages("Gujarati")), "Gujarati");
        ListView list = playList.findViewById(R.id.listView);

        rowView(list, row(playList, name)).findViewById(R.id.btn_makeDub).performClick();
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Unable to fetch sound. Try again for another sound.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void languageSearchAsksForANameBeforeSearching() {
        Intent intent = new Intent(app, TollywoodActivity.class).putExtra("SONG_CATEGORY", "Urdu");
        TollywoodActivity language = Robolectric.buildActivity(TollywoodActivity.class, intent).setup().get();
        EditText search = language.findViewById(R.id.inputSearch);
        // Blanks alone count as no name.
        search.setText("   ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Enter Name", search.getError().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static String unique(String name) {
        // A base-36 nanoTime suffix keeps names distinct across tests and runs.
        return name + " " + Long.toString(System.nanoTime(), 36);
    }

    /** A sound stored as SongUpload stores one: its file put on S3, then the app's uploadAudioRestService. */
    private String soundOnServer(String language, String name) {
        try {
            // The file key is the name without spaces plus ".m4a". Tests rebuild URLs with the
            // same rule.
            String key = name.replace(" ", "") + ".m4a";
            request("PUT", "https://clonedubshootfiles.s3.amazonaws.com/" + key, AUDIO);
            String answer = new RequestService(app).uploadAudioRestService(language, "tester", name, "tester@x.example",
                    1.5, "tag1", "tag2", "tag3", "device", "https://media.example/" + key);
            return new JSONObject(answer).getString("SBSID");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private MainActivity mainWithLanguages(String languages) {
        // LANGUAGE holds a bracketed list, and the first language in it becomes the selected one.
        prefs.edit().putString("COUNTRY", "India").putString("LANGUAGE", "[" + languages + "]")
                .putString("user_selected_language", languages.split(",")[0]).putBoolean("LANGUAGE_PREFERENCE", true).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the sounds tab; answers its list of languages and sound boards once the boards have come. */
    private static ListView soundsTab(MainActivity main) {
        // mBottomNav is static, so it belongs to the MainActivity created last.
        MainActivity.mBottomNav.setSelectedItemId(R.id.action_sounds);
        AppTest.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(main.SOUNDS_FRAGMENT_TAG) != null);
        Fragment inbox = main.getSupportFragmentManager().findFragmentByTag(main.SOUNDS_FRAGMENT_TAG);
        assertTrue(inbox instanceof MyInBoxFragment);
        CategoriesFragment categories = (CategoriesFragment) inbox.getChildFragmentManager().findFragmentById(R.id.sound_boards_fragment);
        ListView boards = categories.getView().findViewById(R.id.listview);
        View loading = categories.getView().findViewById(R.id.loading_iv);
        // The loading picture goes away only once the boards have come, from the server or from
        // storage.
        AppTest.waitFor(() -> loading.getVisibility() == View.GONE);
        return boards;
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) rowView(list, position).findViewById(R.id.item)).getText().toString();
    }

    /** Taps the last row of that name: the sound board (the language's own row comes first). */
    private PlayListActivity openBoard(ListView boards, String name) {
        // The search runs from the end so that a board, not the language row of the same name, is
        // tapped.
        for (int i = boards.getAdapter().getCount() - 1; i >= 0; i--) {
            if (rowText(boards, i).equals(name)) {
                boards.performItemClick(rowView(boards, i), i, i);
                return Robolectric.buildActivity(PlayListActivity.class, started(PlayListActivity.class)).setup().get();
            }
        }
        throw new AssertionError("no board " + name);
    }

    private static int row(PlayListActivity playList, String name) {
        ListView list = playList.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles may come back in lower case, so the match ignores case.
            if (((TextView) rowView(list, i).findViewById(R.id.text)).getText().toString().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    private static View rowView(ListView list, int position) {
        // A null convert view makes the adapter build a new row each time. A row read after a
        // click therefore shows the adapter's current state.
        return list.getAdapter().getView(position, null, list);
    }

    /** The rows of a sound list, without its footer. */
    private static int sounds(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private Intent started(Class<? extends Activity> screen) {
        final Intent[] found = new Intent[1];
        AppTest.waitFor(() -> {
            Intent next;
            // Started intents for other screens are taken off the queue and dropped until one for
            // this screen turns up.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String run(File dir, String... command) throws Exception {
        // Error output is merged in, so a failing command's output becomes the assertion message.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private static String get(String url) {
        return new String(getBytes(url));
    }

    private static byte[] getBytes(String url) {
        try {
            return request("GET", url, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] request(String method, String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        // Any status of 300 or more fails the test before the body is read.
        assertTrue(method + " " + url, connection.getResponseCode() < 300);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // A 204 answer has no body to read.
        if (connection.getResponseCode() != 204) {
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(answer);
            }
        }
        return answer.toByteArray();
    }
}
