package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.UserModel;
import com.prirotix.voicy.Fragments.ProfileScreenViews.NewProfileUpdate;
import com.prirotix.voicy.Fragments.ProfileScreenViews.ProfileFragment;
import com.prirotix.voicy.Fragments.ProfileScreenViews.ProfileSettingsActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFansActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFolowingActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The jobs of the account tab: my profile and its tabs, edit profile, fans and following, settings, report. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    static final RequestService server = new RequestService(null);
    MainActivity main;

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    // ------------------------------------------------------------------ users and data on the server

    /** Signs a user up through the server and returns {e-mail, UserID}. */
    static String[] signUp(String name) throws Exception {
        String email = name.toLowerCase().replace(" ", "") + System.nanoTime() + "@mail.example";
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setEmailAddress(email);
        user.setPassword("secret12");
        user.setLoginWith("Email");
        return new String[]{email, new JSONObject(server.loginOrSignUpServiceCall(user)).getString("UserID")};
    }

    /** Signs up and logs in through the server, then keeps what LoginActivity keeps. */
    static String[] logIn(String name) throws Exception {
        String[] user = signUp(name);
        JSONObject details = new JSONObject(server.userLoginNew(user[0], "secret12")).getJSONArray("UserDetails").getJSONObject(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("LOGIN_WITH_EMAIL", true)
                .putString("USERID_AS_DEVICEID", details.getString("UserID"))
                .putBoolean("LOGIN_STATUS", true).putString("USER_NAME", details.getString("userName"))
                .putString("EMAIL", user[0]).putString("PHOTO_URL", details.getString("PhotoURL")).commit();
        return user;
    }

    /** Puts a video file on S3 and registers it for the user, as the upload does; returns its VideoID. */
    static String uploadVideo(String email, String name) throws Exception {
        String key = "v" + System.nanoTime() + ".mp4";
        http("PUT", "https://ntik.s3.amazonaws.com/videos/" + key, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        return new JSONObject(server.uploadVideo(key, key.replace(".mp4", ".jpg"), "My dub", name, email, "Hindi", "NA", "#dub",
                1, 1, 1, "Redub")).getString("VideoID");
    }

    static int http(String method, String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int code = c.getResponseCode();
        if (code < 400) {
            try (InputStream in = c.getInputStream()) {
                while (in.read() != -1) ;
            }
        }
        return code;
    }

    static JSONObject profileOf(String email) throws Exception {
        return new JSONObject(server.getUserProfileDetails(email));
    }

    // ------------------------------------------------------------------ screens

    /** Starts the app's main screen and taps the account tab. */
    View openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.action_account);
        AppTest.waitFor(() -> profileFragment() != null && profileFragment().getView() != null);
        return profileFragment().getView();
    }

    ProfileFragment profileFragment() {
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return f instanceof ProfileFragment ? (ProfileFragment) f : null;
    }

    /** Shows tab n of the profile and returns the tab's view once its list has come. */
    View showTab(View profile, int n, int listId) {
        ((ViewPager) profile.findViewById(R.id.viewPager_Item)).setCurrentItem(n);
        Fragment tab = profileFragment().getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getClass() == profileFragment().adapter.getItem(n).getClass()).findFirst().get();
        AppTest.waitFor(() -> tab.getView() != null && tab.getView().findViewById(listId).getVisibility() == View.VISIBLE
                && count(tab.getView().findViewById(listId)) > 0);
        return tab.getView();
    }

    static int count(View list) {
        if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            return r.getAdapter() == null ? 0 : r.getAdapter().getItemCount();
        }
        GridView g = (GridView) list;
        return g.getAdapter() == null ? 0 : g.getAdapter().getCount();
    }

    static View firstItem(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1600);
        return list.getChildAt(0);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        AppTest.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    static void clickDialogButton(int which) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------ my profile

    @Test
    public void myProfileShowsWhatTheServerHolds() throws Exception {
        String[] me = logIn("Asha Profile");
        String[] fan = signUp("Ravi Fan");
        server.followUser(me[0], fan[0], "Follow");
        server.update_user_details(new JSONObject().put("EmailID", me[0]).put("Bio", "Dubs daily").put("FBURL", "asha.fb"));
        String video = uploadVideo(me[0], "Asha Profile");
        server.incrementLikeCountForVideos(fan[1], "Hindi", video);
        server.incrementHitCountForVideos(fan[1], "Hindi", video);
        server.incrementHitCountForVideos(me[1], "Hindi", video);

        View profile = openProfile();
        TextView bio = profile.findViewById(R.id.tv_userBio);
        AppTest.waitFor(() -> bio.getText().toString().equals("Dubs daily"));
        assertEquals("Asha Profile", ((TextView) profile.findViewById(R.id.tv_displayName)).getText().toString());
        assertEquals("@" + profileOf(me[0]).getJSONObject("UserDetails").getString("UniqueName"),
                ((TextView) profile.findViewById(R.id.tv_unique_userName)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_numberOfFans)).getText().toString());
        assertEquals("0", ((TextView) profile.findViewById(R.id.tv_numberOfFollowing)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.tv_numberOfLikes)).getText().toString());
        assertEquals("2", ((TextView) profile.findViewById(R.id.tv_numberOfViews)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_fbIcon).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.iv_instIcon).getVisibility());

        profile.findViewById(R.id.iv_fbIcon).performClick();
        assertEquals("https://www.facebook.com/asha.fb", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void largeCountsGetASuffix() {
        assertEquals("999", ProfileFragment.getCountwithSuffix(999));
        assertEquals("1.50k", ProfileFragment.getCountwithSuffix(1500));
        assertEquals("2.00M", ProfileFragment.getCountwithSuffix(2000000));
    }

    // ------------------------------------------------------------------ its tabs

    @Test
    public void uploadsTabListsMyVideosOpensThePlayerAndHidesAVideo() throws Exception {
        String[] me = logIn("Asha Uploads");
        String video = uploadVideo(me[0], "Asha Uploads");

        View tab = showTab(openProfile(), 0, R.id.uploaded_video_list);
        RecyclerView list = tab.findViewById(R.id.uploaded_video_list);
        assertEquals(1, count(list));
        View thumb = firstItem(list).findViewById(R.id.iv_thumb);
        thumb.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("IS_ACCOUNT_VIDEO_FEEDS_ADAPTER", false));
        assertEquals(0, play.getIntExtra("SelectedPosition", -1));

        thumb.performLongClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        AppTest.waitFor(() -> count(list) == 0);
        assertEquals(0, new JSONObject(server.getProfileVideosByEmail(me[0], 0)).getJSONArray("Videos").length());
        assertTrue(new JSONObject(server.getVideosByEmail(me[0], true)).toString().contains("\"VideoID\":\"" + video + "\""));
    }

    @Test
    public void favouritesTabsListTheVideosILikedAndOpenThePlayer() throws Exception {
        String[] me = logIn("Asha Likes");
        String[] other = signUp("Mira Uploader");
        String video = uploadVideo(other[0], "Mira Uploader");
        server.incrementLikeCountForVideos(me[1], "Hindi", video);

        View profile = openProfile();
        for (int n : new int[]{1, 3}) {
            RecyclerView list = showTab(profile, n, R.id.uploaded_video_list).findViewById(R.id.uploaded_video_list);
            assertEquals(1, count(list));
            firstItem(list).findViewById(R.id.iv_thumb).performClick();
            Intent play = shadowOf(main).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
            assertTrue(play.getBooleanExtra("IS_FAVOURITE_VIDEO_FEEDS_ADAPTER", false));
        }
    }

    @Test
    public void dubsTabListsMyLocalDubsOpensAndDeletesThem() throws Exception {
        logIn("Asha Dubs");
        File dubs = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/MyDubs");
        dubs.mkdirs();
        File dub = new File(dubs, "dub_" + System.nanoTime() + ".mp4");
        new FileOutputStream(dub).close();

        GridView grid = showTab(openProfile(), 2, R.id.gridView).findViewById(R.id.gridView);
        shadowOf(grid).populateItems();
        shadowOf(grid).performItemClick(0);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewAndShareActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(dub.getAbsolutePath(), play.getStringExtra("PLAY_PATH"));

        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(dub.exists());
    }

    // ------------------------------------------------------------------ edit profile

    Intent editRequest;

    NewProfileUpdate openEditProfile(View profile) {
        AppTest.waitFor(() -> ((TextView) profile.findViewById(R.id.tv_userBio)).getText().length() > 0);
        profile.findViewById(R.id.btn_edit_profile).performClick();
        editRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        return start(NewProfileUpdate.class, editRequest);
    }

    static void addSocialName(NewProfileUpdate edit, int field, String name) {
        edit.findViewById(field).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_socialFeedUrl)).setText(name);
        dialog.findViewById(R.id.btn_SaveFeed).performClick();
    }

    @Test
    public void editProfileChangesNamesBioAndSocialLinksAndTheProfileShowsThem() throws Exception {
        String[] me = logIn("Asha Edit");
        View profile = openProfile();
        NewProfileUpdate edit = openEditProfile(profile);
        String unique = "asha" + System.nanoTime();
        ((EditText) edit.findViewById(R.id.et_displayName)).setText("Asha Dubs");
        ((EditText) edit.findViewById(R.id.et_userName)).setText(unique);
        ((EditText) edit.findViewById(R.id.et_bio)).setText("New bio");
        addSocialName(edit, R.id.tv_addFacebook, "asha.fb");
        addSocialName(edit, R.id.tv_addInstagram, "asha.insta");
        edit.findViewById(R.id.btn_Save).performClick();
        AppTest.waitFor(edit::isFinishing);

        JSONObject details = profileOf(me[0]).getJSONObject("UserDetails");
        assertEquals("Asha Dubs", details.getString("UserName"));
        assertEquals(unique, details.getString("UniqueName"));
        assertEquals("New bio", details.getString("Bio"));
        assertEquals("asha.fb", details.getString("FBURL"));
        assertEquals("asha.insta", details.getString("InstaURL"));

        shadowOf(main).receiveResult(editRequest, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TextView bio = profile.findViewById(R.id.tv_userBio);
        AppTest.waitFor(() -> bio.getText().toString().equals("New bio"));
        assertEquals("Asha Dubs", ((TextView) profile.findViewById(R.id.tv_displayName)).getText().toString());
        assertEquals("@" + unique, ((TextView) profile.findViewById(R.id.tv_unique_userName)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.iv_instIcon).getVisibility());
    }

    @Test
    public void aTakenUniqueNameIsRefused() throws Exception {
        String[] me = logIn("Asha Taken");
        String[] other = signUp("Other Taken");
        String taken = profileOf(other[0]).getJSONObject("UserDetails").getString("UniqueName");
        NewProfileUpdate edit = openEditProfile(openProfile());
        ((EditText) edit.findViewById(R.id.et_userName)).setText("short");
        edit.findViewById(R.id.btn_Save).performClick();
        assertEquals("User name must be 8 characters", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.et_userName)).setText(taken);
        edit.findViewById(R.id.btn_Save).performClick();
        AppTest.waitFor(() -> edit.findViewById(R.id.layout4).getVisibility() == View.VISIBLE);
        assertFalse(edit.isFinishing());
        assertNotEquals(taken, profileOf(me[0]).getJSONObject("UserDetails").getString("UniqueName"));
    }

    /** A small real PNG file, as a gallery holds. */
    static File picture(File dir) throws Exception {
        dir.mkdirs();
        File f = new File(dir, "pic" + System.nanoTime() + ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    @Test
    public void editProfileChangesThePictureAndTheProfileHasIt() throws Exception {
        String[] me = logIn("Asha Picture");
        NewProfileUpdate edit = openEditProfile(openProfile());
        android.net.Uri picked = android.net.Uri.parse("content://gallery.example/images/7");
        String path = picture(edit.getCacheDir()).getAbsolutePath();
        shadowOf(edit.getContentResolver()).setCursor(picked, new org.robolectric.fakes.BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return path; }
            @Override public void close() { }
        });
        edit.findViewById(R.id.layout_ImageChange).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        AppTest.waitFor(() -> !"NA".equals(photoOf(me[0])));
        assertEquals(200, http("GET", photoOf(me[0]), null));

        NewProfileUpdate again = openEditProfile(openProfile());
        assertEquals(photoOf(me[0]), again.getIntent().getStringExtra("PROFILE_PIC"));
    }

    static String photoOf(String email) {
        try {
            return profileOf(email).getJSONObject("UserDetails").getString("PhotoURL");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ fans and following

    @Test
    public void fansListShowsMyFansAndFollowsOneBack() throws Exception {
        String[] me = logIn("Asha Fans");
        String[] fan = signUp("Ravi Fan");
        server.followUser(me[0], fan[0], "Follow");
        View profile = openProfile();
        profile.findViewById(R.id.layout_fans).performClick();
        UserFansActivity fans = start(UserFansActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = fans.findViewById(R.id.followers_ListID);
        AppTest.waitFor(() -> count(list) == 1);
        View row = firstItem(list);
        assertEquals("Ravi Fan", ((TextView) row.findViewById(R.id.follower_NameID)).getText().toString());
        assertTrue(row.findViewById(R.id.follower_dpID).getBackground() instanceof TextDrawable);
        Button follow = row.findViewById(R.id.follower_BtnID);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        AppTest.waitFor(() -> server.get_User_Followings_List(me[0], 0).contains(fan[0]));
        assertEquals("Unfollow", follow.getText().toString());
    }

    @Test
    public void followingListShowsWhoIFollowAndUnfollows() throws Exception {
        String[] me = logIn("Asha Following");
        String[] star = signUp("Dev Star");
        server.followUser(star[0], me[0], "Follow");
        View profile = openProfile();
        profile.findViewById(R.id.layout_followings).performClick();
        UserFolowingActivity following = start(UserFolowingActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView list = following.findViewById(R.id.followings_ListID);
        AppTest.waitFor(() -> count(list) == 1);
        View row = firstItem(list);
        assertEquals("Dev Star", ((TextView) row.findViewById(R.id.following_NameID)).getText().toString());
        Button unfollow = row.findViewById(R.id.following_BtnID);
        assertEquals("Unfollow", unfollow.getText().toString());
        unfollow.performClick();
        AppTest.waitFor(() -> !server.get_User_Followings_List(me[0], 0).contains(star[0]));

        // the followings of a user I follow: a user I don't follow gets Follow
        String[] followed = signUp("Mira Followed"), fan = signUp("Ravi Unfollowed");
        server.followUser(fan[0], followed[0], "Follow");
        DatabaseHelper.getInstance(main).insertFollower(followed[0], me[0]);
        UserFolowingActivity theirs = Robolectric.buildActivity(UserFolowingActivity.class,
                new Intent(main, UserFolowingActivity.class).putExtra("EMAIL", followed[0])).setup().get();
        RecyclerView theirList = theirs.findViewById(R.id.followings_ListID);
        AppTest.waitFor(() -> count(theirList) == 1);
        assertEquals("Follow", ((Button) firstItem(theirList).findViewById(R.id.following_BtnID)).getText().toString());
    }

    // ------------------------------------------------------------------ settings, notification settings, report

    ProfileSettingsActivity openSettings() {
        View profile = openProfile();
        profile.findViewById(R.id.action_settings_ib).performClick();
        return start(ProfileSettingsActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
    }

    @Test
    public void settingsOpenNotificationsReportPrivacyAndTerms() throws Exception {
        logIn("Asha Settings");
        ProfileSettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_notification_settings).performClick();
        assertEquals(NotificationSettingsActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.findViewById(R.id.btn_report_problem).performClick();
        assertEquals(ReportActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        settings.findViewById(R.id.btn_privacy).performClick();
        assertEquals("http://app.example/privacy.html", nextStarted(settings).getStringExtra("LOAD"));
        settings.findViewById(R.id.btn_terms).performClick();
        Intent terms = nextStarted(settings);
        assertEquals(PrivacyActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://app.example/terms.html", terms.getStringExtra("LOAD"));
    }

    @Test
    public void commentNotificationsAreTurnedOffAtTheServer() throws Exception {
        String[] me = logIn("Asha Notify");
        ProfileSettingsActivity settings = openSettings();
        AppTest.waitFor(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("comment_notification_flag", false));
        settings.findViewById(R.id.btn_notification_settings).performClick();
        ActivityController<NotificationSettingsActivity> screen =
                Robolectric.buildActivity(NotificationSettingsActivity.class, nextStarted(settings)).setup();
        Switch comments = screen.get().findViewById(R.id.switch_comment_notifications);
        assertTrue(comments.isChecked());
        comments.performClick();
        screen.pause().stop().destroy();
        AppTest.waitFor(() -> {
            try {
                return profileOf(me[0]).getInt("CommentNotification") == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aReportAndItsLogFileAreStoredAtTheServer() throws Exception {
        String[] me = logIn("Asha Report");
        ProfileSettingsActivity settings = openSettings();
        settings.findViewById(R.id.btn_report_problem).performClick();
        ReportActivity report = start(ReportActivity.class, nextStarted(settings));
        AppTest.waitFor(() -> report.generatedFilePath != null);
        String text = "Video stops " + System.nanoTime();
        ((EditText) report.findViewById(R.id.et_desc)).setText(text);
        report.findViewById(R.id.btn_report).performClick();
        AppTest.waitFor(() -> reports().contains(text));
        String log = "https://ntik-user.s3.amazonaws.com/logfiles/" + me[0].split("@")[0] + ".log";
        AppTest.waitFor(() -> {
            try {
                return http("GET", log, null) == 200;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aReportNeedsADescription() throws Exception {
        logIn("Asha Empty Report");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        report.findViewById(R.id.btn_report).performClick();
        AppTest.waitFor(() -> ((EditText) report.findViewById(R.id.et_desc)).getError() != null);
        assertFalse(report.isFinishing());
    }

    static String reports() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.backend.example/stub/reports").openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), "UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------------ the older profile screens

    @Test
    public void accountHubOpensMySoundsMyDubsAndMyVideos() throws Exception {
        ActivityController<AccountActivity> opened = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity hub = opened.get();
        assertEquals("LOGIN", ((Button) hub.findViewById(R.id.login)).getText().toString());
        logIn("Asha Hub"); // on the login screen the hub opened; then back to the hub
        opened.pause().resume();
        assertEquals("Asha Hub", ((Button) hub.findViewById(R.id.login)).getText().toString());
        hub.findViewById(R.id.mysounds).performClick();
        assertEquals(MySoundsActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        hub.findViewById(R.id.myvideos).performClick();
        assertEquals(MyVideosActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        hub.findViewById(R.id.mydubs).performClick();
        File dubs = new File(Environment.getExternalStorageDirectory(), "Dub_My_Selfi/MyDubs");
        dubs.mkdirs();
        new FileOutputStream(new File(dubs, "dub_" + System.nanoTime() + ".mp4")).close();
        MyDubsActivity myDubs = start(MyDubsActivity.class, nextStarted(hub));
        AppTest.waitFor(() -> myDubs.findViewById(R.id.gridView) != null && count(myDubs.findViewById(R.id.gridView)) > 0);
    }

    @Test
    public void myVideosListsMyUploadsWithTheirTotalsAndHidesOne() throws Exception {
        String[] me = logIn("Asha Videos");
        String[] fan = signUp("Ravi Viewer");
        String video = uploadVideo(me[0], "Asha Videos");
        server.incrementLikeCountForVideos(fan[1], "Hindi", video);
        MyVideosActivity screen = Robolectric.buildActivity(MyVideosActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.videoList);
        AppTest.waitFor(() -> count(list) == 1);
        assertEquals("1", ((TextView) screen.findViewById(R.id.likesTV)).getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.videosTV)).getText().toString());
        View item = firstItem(list);
        item.findViewById(R.id.iv_thumb).performClick();
        Intent play = nextStarted(screen);
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("VIDEO_ID"));

        item.findViewById(R.id.butn).performClick();
        AppTest.waitFor(() -> count(list) == 0);
        assertEquals("0", ((TextView) screen.findViewById(R.id.videosTV)).getText().toString());
        assertEquals(0, new JSONObject(server.getProfileVideosByEmail(me[0], 0)).getJSONArray("Videos").length());
    }

    @Test
    public void oldProfileScreenShowsMyProfileUploadsFansFollowingAndEdit() throws Exception {
        String[] me = logIn("Asha Old");
        String[] fan = signUp("Ravi Old");
        server.followUser(me[0], fan[0], "Follow");
        uploadVideo(me[0], "Asha Old");
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        TextView fans = screen.findViewById(R.id.fans_value_textview);
        AppTest.waitFor(() -> fans.getText().toString().equals("1"));
        String unique = profileOf(me[0]).getJSONObject("UserDetails").getString("UniqueName");
        assertEquals(unique, ((TextView) screen.findViewById(R.id.tv_unique_userName)).getText().toString());
        assertEquals("Asha Old", ((TextView) screen.findViewById(R.id.user_id_tv)).getText().toString());

        screen.findViewById(R.id.btn_uploaded_videos).performClick();
        RecyclerView uploads = screen.findViewById(R.id.uploaded_video_list);
        AppTest.waitFor(() -> count(uploads) == 1);

        screen.findViewById(R.id.fans_ll).performClick();
        Intent fansList = nextStarted(screen);
        assertEquals(UserFansActivity.class.getName(), fansList.getComponent().getClassName());
        assertEquals(me[0], fansList.getStringExtra("EMAIL"));
        screen.findViewById(R.id.followers_ll).performClick();
        assertEquals(UserFolowingActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        screen.findViewById(R.id.btn_edit_profile).performClick();
        ActivityEditUserProfile edit = start(ActivityEditUserProfile.class, nextStarted(screen));
        assertEquals(unique, ((EditText) edit.findViewById(R.id.et_userName)).getText().toString());
    }

    @Test
    public void oldEditProfileSavesNameAndBioAndUploadsThePictureToS3() throws Exception {
        String[] me = logIn("Asha Old Edit");
        Intent start = new Intent().putExtra("USER_NAME", "Asha Old Edit").putExtra("USER_BIO", "No Bio yet").putExtra("USER_UNIQUE_NAME", "ashaold");
        ActivityEditUserProfile edit = Robolectric.buildActivity(ActivityEditUserProfile.class, start).setup().get();
        assertEquals("", ((EditText) edit.findViewById(R.id.et_bio)).getText().toString());

        File cropped = new File(edit.getDir("Prirotix", 0), "profilepic.jpg");
        picture(edit.getCacheDir()).renameTo(cropped);
        edit.findViewById(R.id.btn_edit_profile).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(cropped)));
        Intent crop = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent());
        String id = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("USERID_AS_DEVICEID", null);
        AppTest.waitFor(() -> ("http://cdn.example/profilepic/" + id + "_profilepic.jpg").equals(photoOf(me[0])));
        assertEquals(200, http("GET", photoOf(me[0]), null));

        ((EditText) edit.findViewById(R.id.et_displayName)).setText("Asha Renamed");
        ((EditText) edit.findViewById(R.id.et_bio)).setText("Old screen bio");
        edit.findViewById(R.id.btn_saveChanges).performClick();
        AppTest.waitFor(edit::isFinishing);
        JSONObject details = profileOf(me[0]).getJSONObject("UserDetails");
        assertEquals("Asha Renamed", details.getString("UserName"));
        assertEquals("Old screen bio", details.getString("Bio"));
    }
}
