package com.prirotix.voicy;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.ui.PlayerView;
import com.prirotix.R;
import com.prirotix.adapter.MyDuetWithMeVideosAdapter;
import com.prirotix.model.UserModel;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.AppUtils.Hashtag;
import com.prirotix.voicy.Duet.DuetVideoRecordActivity;
import com.prirotix.voicy.Fragments.FollowersFeedFragment;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFansActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFolowingActivity;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.prirotix.voicy.WebService.RequestService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The single-video player, sharing, "use this sound", videos of a sound, hashtag pages, the uploader's profile
 * and the notification intents, run from the feed against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /** The feed language of these tests only, so that the feed shows their videos. */
    private static final String LANG = "Player" + System.nanoTime();
    private static final String VIDEO_URL = "https://transcoded-cdn.example/transcodedvideos/";
    private static byte[] clip;

    private final Application app = RuntimeEnvironment.getApplication();
    private String ann;
    private String annUniqueName;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device" + System.nanoTime());
        String[] user = signUp("Ann");
        ann = user[0];
        annUniqueName = user[1];
        // Robolectric keeps FileProvider's roots from an earlier test's storage folders
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void playerFromProfileGridPlaysChosenVideoSwipesToNextAndLikes() throws Exception {
        String[] older = upload("older clip", "NA");
        String[] newer = upload("newer clip", "NA");
        PublicUserProfileActivity profile = openProfile(main(), "newer clip");
        VideoActivity player = tapTile(profile, profile.findViewById(R.id.videoList), 0);
        ViewPager pager = player.findViewById(R.id.vViewPager);
        assertEquals(VIDEO_URL + newer[1], playing(pager));

        swipeUp(pager);
        AppTest.waitFor(() -> (VIDEO_URL + older[1]).equals(playing(pager)));

        View like = page(pager).findViewById(R.id.likelayout);
        like.performClick();
        AppTest.waitFor(() -> likes(older[0]) == 1);
        assertEquals("Likes | 1", ((TextView) page(pager).findViewById(R.id.likeText)).getText().toString());
        assertFalse(like.isClickable());
    }

    @Test
    public void shareToWhatsAppHandsTheWatermarkedDownloadToTheShareIntent() throws Exception {
        String[] video = upload("share me", "NA");
        MainActivity main = main();
        String copy = withDuration(video[1]);
        feedItem(main, "share me").findViewById(R.id.whatsapp).performClick();
        Intent chooser = nextIntent(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals(new File(copy).getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertArrayEquals(clip(), Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void saveToGalleryStoresTheWatermarkedCopy() throws Exception {
        String[] video = upload("keep me", "NA");
        MainActivity main = main();
        String copy = withDuration(video[1]);
        feedItem(main, "keep me").findViewById(R.id.download_video_in_share_layout).performClick();
        AppTest.waitFor(() -> "Video saved to gallery".equals(ShadowToast.getTextOfLatestToast()));
        Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DISPLAY_NAME + "=?", new String[]{new File(copy).getName()}, null);
        assertTrue(row.moveToFirst());
        Uri saved = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        assertArrayEquals(clip(), app.getContentResolver().openInputStream(saved).readAllBytes());
        assertFalse(new File(cached(video[1])).exists());
    }

    @Test
    public void useThisSoundFromThePlayerOpensTheRecorderWithTheDownloadedAudio() throws Exception {
        String[] sound = uploadSound("Hum");
        upload("dub me", sound[0]);
        PublicUserProfileActivity profile = openProfile(main(), "dub me");
        VideoActivity player = tapTile(profile, profile.findViewById(R.id.videoList), 0);
        ViewPager pager = player.findViewById(R.id.vViewPager);
        AppTest.waitFor(() -> playing(pager) != null);
        page(pager).findViewById(R.id.btn).performClick();
        Intent recorder = nextIntent(player);
        assertRecorder(recorder, sound, "Redub");
    }

    @Test
    public void feedRedubAndDuetHandTheDownloadedVideoToTheRecorders() throws Exception {
        String[] sound = uploadSound("Beat");
        upload("redub me", sound[0]);
        MainActivity main = main();
        View item = feedItem(main, "redub me");
        item.findViewById(R.id.redub_in_share_layout).performClick();
        Intent redub = nextIntent(main);
        assertEquals(NewVideoRecordActivity.class.getName(), redub.getComponent().getClassName());
        assertEquals(sound[0], redub.getStringExtra("SBSID"));
        assertArrayEquals(clip(), Files.readAllBytes(new File(redub.getStringExtra("AUDIO_PATH")).toPath()));

        item.findViewById(R.id.duet_video_in_share_layout).performClick();
        Intent duet = nextIntent(main);
        assertEquals(DuetVideoRecordActivity.class.getName(), duet.getComponent().getClassName());
        assertEquals(redub.getStringExtra("AUDIO_PATH"), duet.getStringExtra("DUET_VIDEOPATH"));
        assertEquals(sound[0], duet.getStringExtra("SBSID"));
    }

    @Test
    public void joinSoundListsTheVideosOfTheSoundPlaysOneAndDubsIt() throws Exception {
        String[] sound = uploadSound("Tune");
        String[] first = upload("join first", sound[0]);
        upload("join second", sound[0]);
        upload("not joined", "NA");
        MainActivity main = main();
        feedItem(main, "join second").findViewById(R.id.ib_join_sound).performClick();
        ActivityJoinSound join = next(main);
        RecyclerView list = join.findViewById(R.id.videoList);
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals("Tune", ((TextView) join.findViewById(R.id.sound_name_tv)).getText().toString());

        VideoActivity player = tapTile(join, list, 1);
        assertEquals(VIDEO_URL + first[1], playing(player.findViewById(R.id.vViewPager)));

        join.findViewById(R.id.ib_join_sound).performClick();
        assertRecorder(nextIntent(join), sound, "JoinSound");
    }

    @Test
    public void hashtagInACaptionOpensThePageOfItsVideos() throws Exception {
        String tag = "tag" + System.nanoTime();
        upload("look #" + tag + " here", "NA");
        upload("again #" + tag, "NA");
        upload("not #" + tag + "x", "NA");
        MainActivity main = main();
        TextView caption = feedItem(main, "again #" + tag).findViewById(R.id.tv_tags);
        Spanned text = (Spanned) caption.getText();
        text.getSpans(0, text.length(), Hashtag.class)[0].onClick(caption);
        TaggedVideosActivity page = next(main);
        assertEquals("#" + tag, ((TextView) page.findViewById(R.id.tag_name_tv)).getText().toString());
        RecyclerView grid = page.findViewById(R.id.videoList);
        AppTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void uploaderProfileShowsTheUserFollowsUnfollowsAndOpensTheLists() throws Exception {
        String me = signUp("Me")[0];
        login(me);
        upload("profile clip", "NA");
        PublicUserProfileActivity profile = openProfile(main(), "profile clip");
        RecyclerView grid = profile.findViewById(R.id.videoList);
        AppTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.user_name_tv)).getText().toString());

        Button follow = profile.findViewById(R.id.btn_follow);
        follow.performClick();
        AppTest.waitFor(() -> followers(ann).contains(me));
        assertEquals("Unfollow", follow.getText().toString());
        profile.findViewById(R.id.fans_ll).performClick();
        Intent fans = nextIntent(profile);
        assertEquals(UserFansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals(ann, fans.getStringExtra("EMAIL"));
        profile.findViewById(R.id.followers_ll).performClick();
        assertEquals(UserFolowingActivity.class.getName(), nextIntent(profile).getComponent().getClassName());

        follow.performClick();
        AppTest.waitFor(() -> !followers(ann).contains(me));
        assertEquals("Follow", follow.getText().toString());
    }

    @Test
    public void mentionInACaptionOpensThatUsersProfileToFollowThem() throws Exception {
        String me = signUp("Me")[0];
        login(me);
        upload("hello @" + annUniqueName + " there", "NA");
        MainActivity main = main();
        TextView caption = feedItem(main, "hello @" + annUniqueName + " there").findViewById(R.id.tv_tags);
        Spanned text = (Spanned) caption.getText();
        text.getSpans(0, text.length(), CalloutLink.class)[0].onClick(caption);
        PublicUserProfileActivity profile = next(main);
        RecyclerView grid = profile.findViewById(R.id.videoList);
        AppTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        profile.findViewById(R.id.btn_follow).performClick();
        AppTest.waitFor(() -> followers(ann).contains(me));
    }

    @Test
    public void videoAndCommentNotificationsOpenThePlayerAndTheComments() throws Exception {
        String[] video = upload("notified clip", "NA");
        login(ann);
        service().addCommentToVideo(video[0], signUp("Fan")[0], ann, "nice one");
        VideosModel model = model(video);

        VideoActivity player = next(main(notification("videoplay").putExtra("NOTIFICATION_DATA", model)));
        assertEquals(VIDEO_URL + video[1], playing(player.findViewById(R.id.vViewPager)));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown == null || shown.findViewById(R.id.comments_listView) == null);

        VideoActivity withComments = next(main(notification("newcomment").putExtra("NOTIFICATION_DATA", model)));
        assertEquals(VIDEO_URL + video[1], playing(withComments.findViewById(R.id.vViewPager)));
        ListView comments = ShadowDialog.getLatestDialog().findViewById(R.id.comments_listView);
        AppTest.waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() == 1);
    }

    @Test
    public void makeDubAndHashtagNotificationsOpenTheRecorderAndTheTagPage() throws Exception {
        String[] sound = uploadSound("Chant");
        assertRecorder(nextIntent(main(notification("makedub").putExtra("NOTIFICATION_SBSID", sound[0]))), sound, "Notification");

        String tag = "note" + System.nanoTime();
        upload("hear #" + tag, "NA");
        TaggedVideosActivity page = next(main(notification("hashtag").putExtra("tag_val", tag)));
        RecyclerView grid = page.findViewById(R.id.videoList);
        AppTest.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void playerTakesItsListFromTheGridNamedByItsFlag() throws Exception {
        String[] video = upload("flagged", "NA");
        ArrayList<VideosModel> list = new ArrayList<>();
        list.add(model(video));
        LanguageFragment.videosModelArrayList = list;
        FollowersFeedFragment.arrayList = list;
        MyDuetWithMeVideosAdapter.modelArrayList = list;
        for (String flag : new String[]{"IS_LANGUAGE_FEEDS_ADAPTER", "IS_FOLLOWER_FEEDS_ADAPTER", "IS_DUETWITHME_VIDEO_FEEDS_ADAPTER", "IS_DISCOVER_VIDEO_FEEDS_ADAPTER"}) {
            Intent open = new Intent(app, VideoActivity.class).putExtra(flag, true).putExtra("DiscoverVideos", list);
            VideoActivity player = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
            assertEquals(flag, VIDEO_URL + video[1], playing(player.findViewById(R.id.vViewPager)));
        }
        // the player puts an ad after every ten pages: the 20th video of a longer list still opens itself
        for (int i = 1; i < 21; i++) {
            list.add(model(new String[]{video[0] + i, i + video[1]}));
        }
        Intent open = new Intent(app, VideoActivity.class).putExtra("IS_DISCOVER_VIDEO_FEEDS_ADAPTER", true)
                .putExtra("DiscoverVideos", list).putExtra("SelectedPosition", 19);
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, open).setup().get();
        assertEquals(VIDEO_URL + 19 + video[1], playing(player.findViewById(R.id.vViewPager)));
    }

    @Test
    public void useThisSoundOfASoundTheServerLacksOpensNothing() throws Exception {
        upload("lost sound", "SB" + System.nanoTime());
        PublicUserProfileActivity profile = openProfile(main(), "lost sound");
        VideoActivity player = tapTile(profile, profile.findViewById(R.id.videoList), 0);
        ViewPager pager = player.findViewById(R.id.vViewPager);
        AppTest.waitFor(() -> playing(pager) != null);
        page(pager).findViewById(R.id.btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        AppTest.waitFor(() -> !loading.isShowing());
        assertNull(shadowOf(player).getNextStartedActivity());
    }

    @Test
    public void joinOfASoundWhoseFileIsGoneSaysSo() throws Exception {
        String[] sound = uploadSound("Gone");
        delete("https://clonedubshootfiles.s3.ap-south-1.amazonaws.com/" + sound[2]);
        upload("gone sound", sound[0]);
        ActivityJoinSound join = Robolectric.buildActivity(ActivityJoinSound.class,
                new Intent(app, ActivityJoinSound.class).putExtra("JOIN_SOUND_ID", sound[0])).setup().get();
        TextView name = join.findViewById(R.id.sound_name_tv);
        AppTest.waitFor(() -> "Gone".contentEquals(name.getText()));
        join.findViewById(R.id.ib_join_sound).performClick();
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Unable to fetch sound. Try again for another sound.", message.getText().toString());
        assertEquals(View.GONE, join.findViewById(R.id.loading_iv).getVisibility());
    }

    @Test
    public void joinSoundKeepsOnePlayerForTheSoundAsMorePagesLoad() throws Exception {
        String[] sound = uploadSound("Long");
        for (int i = 0; i < 11; i++) {
            upload("page clip " + i, sound[0]);
        }
        ActivityJoinSound join = Robolectric.buildActivity(ActivityJoinSound.class,
                new Intent(app, ActivityJoinSound.class).putExtra("JOIN_SOUND_ID", sound[0])).setup().get();
        RecyclerView list = join.findViewById(R.id.videoList);
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        MediaPlayer player = join.player;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.smoothScrollBy(0, 1);
        AppTest.waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertSame(player, join.player);
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aFeedRowBoundAfterTheNextRowWasMadeShowsItsOwnCommentsAndLike() throws Exception {
        String[] video = upload("row clip", "NA");
        service().addCommentToVideo(video[0], signUp("Fan")[0], ann, "nice one");
        MainActivity main = main();
        feedItem(main, "row clip").findViewById(R.id.like_new).performClick();
        for (RecyclerView feed : all(main.getWindow().getDecorView(), RecyclerView.class)) {
            RecyclerView.Adapter adapter = feed.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder row = adapter.createViewHolder(feed, adapter.getItemViewType(i));
                adapter.createViewHolder(feed, adapter.getItemViewType(i));
                adapter.bindViewHolder(row, i);
                TextView caption = row.itemView.findViewById(R.id.tv_tags);
                if (caption != null && "row clip".contentEquals(caption.getText())) {
                    assertEquals("1", ((TextView) row.itemView.findViewById(R.id.tv_comment_count)).getText().toString());
                    assertEquals(R.drawable.liked_ico, shadowOf(row.itemView.findViewById(R.id.like_new).getBackground()).getCreatedFromResId());
                    return;
                }
            }
        }
        throw new AssertionError("not in the feed");
    }

    @Test
    public void shareOfAVideoGoneFromTheServerFails() throws Exception {
        String[] video = upload("gone clip", "NA");
        delete("https://ntik.s3.ap-south-1.amazonaws.com/videos/" + video[1]);
        MainActivity main = main();
        feedItem(main, "gone clip").findViewById(R.id.whatsapp).performClick();
        AppTest.waitFor(() -> "failed to download please try later. ".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pagesOfAnUnknownSoundOrTagShowThatThereAreNoVideos() {
        ActivityJoinSound join = Robolectric.buildActivity(ActivityJoinSound.class,
                new Intent(app, ActivityJoinSound.class).putExtra("JOIN_SOUND_ID", "SB" + System.nanoTime())).setup().get();
        AppTest.waitFor(() -> join.findViewById(R.id.no_videos_tv).getVisibility() == View.VISIBLE);

        TaggedVideosActivity tag = Robolectric.buildActivity(TaggedVideosActivity.class,
                new Intent(app, TaggedVideosActivity.class).putExtra("TAG_ID", "#none" + System.nanoTime())).setup().get();
        AppTest.waitFor(() -> tag.findViewById(R.id.noVideos_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void followWhileLoggedOutAsksToLogIn() throws Exception {
        upload("stranger clip", "NA");
        PublicUserProfileActivity profile = openProfile(main(), "stranger clip");
        profile.findViewById(R.id.btn_follow).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent(profile).getComponent().getClassName());
        assertTrue(followers(ann).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static RequestService service() {
        return new RequestService(RuntimeEnvironment.getApplication());
    }

    private static byte[] clip() throws Exception {
        if (clip == null) {
            File file = File.createTempFile("clip", ".mp4");
            file.delete();
            new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "1",
                    file.getPath()).inheritIO().start().waitFor();
            clip = Files.readAllBytes(file.toPath());
        }
        return clip;
    }

    private static void put(String url) throws Exception {
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(clip());
        }
        assertEquals(200, put.getResponseCode());
    }

    private static void delete(String url) throws Exception {
        HttpURLConnection delete = (HttpURLConnection) new URL(url).openConnection();
        delete.setRequestMethod("DELETE");
        assertEquals(204, delete.getResponseCode());
    }

    /** {EmailID, UniqueName} */
    private static String[] signUp(String name) throws Exception {
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setEmailAddress(name.toLowerCase() + System.nanoTime() + "@mail.example");
        user.setPassword("secret1");
        JSONObject answer = new JSONObject(service().loginOrSignUpServiceCall(user));
        return new String[]{answer.getString("EmailID"), answer.getString("UniqueName")};
    }

    /** As LoginActivity leaves a signed-in user. */
    private void login(String email) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("LOGIN_STATUS", true)
                .putString("EMAIL", email).putString("USER_NAME", email).commit();
    }

    /** Ann's video, stored as the upload screen stores it: {VideoID, file key}. */
    private String[] upload(String description, String sbsid) throws Exception {
        String key = "clip" + System.nanoTime() + ".mp4";
        put("https://ntik.s3.ap-south-1.amazonaws.com/videos/" + key);
        String id = new JSONObject(service().uploadVideo(key, key.replace(".mp4", ".jpg"), "clip", "Ann", ann, LANG, sbsid,
                description, 1, 0, 1, "Record")).getString("VideoID");
        return new String[]{id, key};
    }

    /** A sound of Ann's: {SBSID, name, file key}. */
    private String[] uploadSound(String name) throws Exception {
        String key = "sound" + System.nanoTime() + ".m4a";
        put("https://clonedubshootfiles.s3.ap-south-1.amazonaws.com/" + key);
        String sbsid = new JSONObject(service().uploadAudioRestService(LANG, "Ann", name, ann, 1.0, "t", null, null, "dev1",
                "https://media.example/" + key)).getString("SBSID");
        return new String[]{sbsid, name, key};
    }

    private long likes(String videoId) {
        try {
            JSONArray videos = new JSONObject(service().getProfileVideosByEmail(ann, 0)).getJSONArray("Videos");
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getString("VideoID").equals(videoId)) {
                    return videos.getJSONObject(i).getLong("Likes");
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no video " + videoId);
    }

    private static String followers(String email) {
        return service().get_User_Followers_List(email, 0).contains("No Followers available") ? ""
                : service().get_User_Followers_List(email, 0);
    }

    private VideosModel model(String[] video) {
        VideosModel model = new VideosModel();
        model.setVideoId(video[0]);
        model.setVideoUrl(VIDEO_URL + video[1]);
        model.setVideoThumb("https://media.example/videothumburl/" + video[1].replace(".mp4", ".jpg"));
        model.setLikes("0");
        model.setSoundId("NA");
        model.setCategory(LANG);
        model.setEmailID(ann);
        model.setComment_privacy(1);
        return model;
    }

    private String cached(String key) {
        return new File(Utils.getCachePath(app), key).getPath();
    }

    /** The host's MediaMetadataRetriever is a shadow: give the download and its watermarked copy their length. */
    private String withDuration(String key) {
        String copy = cached(key).replace(".mp4", "_1.mp4");
        ShadowMediaMetadataRetriever.addMetadata(cached(key), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        ShadowMediaMetadataRetriever.addMetadata(copy, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return copy;
    }

    private static void assertRecorder(Intent recorder, String[] sound, String source) throws Exception {
        assertEquals(NewVideoRecordActivity.class.getName(), recorder.getComponent().getClassName());
        assertEquals(sound[0], recorder.getStringExtra("SBSID"));
        assertEquals(sound[1], recorder.getStringExtra("AUDIO_NAME"));
        assertEquals(source, recorder.getStringExtra("DUB_SOURCE"));
        assertArrayEquals(clip(), Files.readAllBytes(new File(recorder.getStringExtra("AUDIO_PATH")).toPath()));
    }

    private MainActivity main() {
        return main(new Intent(app, MainActivity.class));
    }

    private MainActivity main(Intent intent) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("COUNTRY", "IN")
                .putBoolean("LANGUAGE_PREFERENCE", true).putString("user_selected_language", LANG).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private Intent notification(String command) {
        return new Intent(app, MainActivity.class).putExtra("IS_FROM_NOTIFICATION", true)
                .putExtra("NOTIFICATION_COMMAND_VALUE", command);
    }

    /**
     * The feed item whose caption is the text, bound by the feed's own adapter. The whole caption: the feeds play and count
     * views of their first items, so the popular feed need not list the newest video before others whose captions hold its own.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View feedItem(Activity main, String text) {
        for (RecyclerView feed : all(main.getWindow().getDecorView(), RecyclerView.class)) {
            AppTest.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
            RecyclerView.Adapter adapter = feed.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(feed, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                TextView caption = holder.itemView.findViewById(R.id.tv_tags);
                if (caption != null && caption.getText().toString().equals(text)) {
                    return holder.itemView;
                }
            }
        }
        throw new AssertionError("not in the feed: " + text);
    }

    private static PublicUserProfileActivity openProfile(MainActivity main, String caption) {
        feedItem(main, caption).findViewById(R.id.user_profile_view).performClick();
        return next(main);
    }

    private static VideoActivity tapTile(Activity grid, RecyclerView list, int position) {
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_thumb).performClick();
        return next(grid);
    }

    private static View page(ViewPager pager) {
        return pager.findViewWithTag(pager.getCurrentItem());
    }

    /** The address the player of the shown page plays. */
    private static String playing(ViewPager pager) {
        String[] uri = new String[1];
        AppTest.waitFor(() -> {
            PlayerView view = page(pager).findViewById(R.id.videoView);
            if (view.getPlayer() != null && view.getPlayer().getCurrentMediaItem() != null) {
                uri[0] = view.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
            }
            return uri[0] != null;
        });
        return uri[0];
    }

    /** Drags the pager up by most of its height, then lets the frames run until the page has settled. */
    private static void swipeUp(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() / 2f, from = pager.getHeight() * 0.8f, to = pager.getHeight() * 0.1f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static Intent nextIntent(Activity from) {
        Intent[] next = new Intent[1];
        AppTest.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from) {
        Intent intent = nextIntent(from);
        try {
            Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
