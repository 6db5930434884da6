package com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.material.tabs.TabLayout;
import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.UserModel;
import com.prirotix.voicy.ActivityContentLanguageSelection;
import com.prirotix.voicy.AppTest;
import com.prirotix.voicy.AppUtils.Hashtag;
import com.prirotix.voicy.CalloutLink;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass.Home_Get_Set;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeFragment;
import com.prirotix.voicy.LauncherActivity;
import com.prirotix.voicy.LoginActivity;
import com.prirotix.voicy.MainActivity;
import com.prirotix.voicy.PublicUserProfileActivity;
import com.prirotix.voicy.TaggedVideosActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WelcomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The home feed from the launcher, against the stand-in server: the Popular/Latest/Following tabs, the
 * feed language, playing and counting a view, likes, comments and follows.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * Base of the REST service that video() asks directly, without going through the app.
     */
    private static final String API = "https://rest-api.example/development/v3/";
    /**
     * Filled once by mp4() and reused by every upload in the class.
     */
    private static byte[] mp4;
    private Application app;

    @Before
    public void setUp() {
        // Cleared so that getInstance builds against this test's application, not the one left by
        // the previous test.
        DatabaseHelper.sInstance = null;
        app = RuntimeEnvironment.getApplication();
    }

    // ------------------------------------------------------------------ browse the three tabs

    @Test
    public void popularTabListsTheLanguagesVideosMostLikedFirst() throws Exception {
        String owner = signUp("pop");
        String older = upload(owner, "Gujarati", "older #pop", 1);
        String newer = upload(owner, "Gujarati", "newer", 1);
        upload(owner, "Tamil", "other language", 1);
        // One like must lift the older video above the newer one, which plain newest-first order
        // would show first.
        new RequestService(app).incrementLikeCountForVideos("device" + System.nanoTime(), "Gujarati", older);

        PopularDubVideos popular = tab(start("Gujarati", null), PopularDubVideos.class);
        AppTest.waitFor(() -> popular.data_list.size() > 0);
        List<String> ids = ids(popular.data_list);
        // The older video's index is checked for >= 0 first: a missing video gives -1, which would
        // pass the order check on its own.
        assertTrue(ids.indexOf(older) >= 0 && ids.indexOf(older) < ids.indexOf(newer));
        for (Home_Get_Set item : popular.data_list) {
            assertTrue(item.getCategory().equals("Gujarati") || item.getCategory().equals("NA"));
        }
        View liked = item(popular.recyclerView, ids.indexOf(older));
        assertEquals("older #pop", text(liked, R.id.tv_tags));
        assertEquals("1", text(liked, R.id.tv_likes_count));
    }

    @Test
    public void latestTabPagesByOffsetToTheLastPageAndRefreshesOnPullDown() throws Exception {
        String owner = signUp("latest");
        List<String> mine = new ArrayList<>();
        // add(0, ...) keeps mine newest first, as the Latest tab orders. 11 uploads are one more
        // than the first page of 10.
        for (int i = 0; i < 11; i++) mine.add(0, upload(owner, "Marathi", "latest " + i, 1));
        MainActivity main = start("Marathi", null);
        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        showTab(main, 1);
        AppTest.waitFor(() -> latest.data_list.size() > 0);
        // The first page holds 10 items, and the offset points at the next one.
        assertEquals(mine.subList(0, 10), ids(latest.data_list));
        assertEquals(10, latest.video_offset_val);

        // An offset of -1 marks the last page. Each scroll to the end must load more rows, or the
        // wait times out.
        while (latest.video_offset_val != -1) {
            int shown = latest.data_list.size();
            scrollToEnd(latest.recyclerView);
            AppTest.waitFor(() -> latest.data_list.size() > shown);
        }
        // Only the first 11 are compared: older Marathi uploads from other tests follow them.
        assertEquals(mine, ids(latest.data_list).subList(0, 11));
        scrollToEnd(latest.recyclerView);
        // Past the last page, scrolling to the end loads nothing and only shows a toast.
        assertEquals("No more items found", ShadowToast.getTextOfLatestToast());

        String added = upload(owner, "Marathi", "after refresh", 1);
        // Scroll back to the top so the drag starts where pull-to-refresh accepts it.
        item(latest.recyclerView, 0);
        pullDown(latest.swiperefresh);
        // A refresh replaces the list with a fresh first page of 10, with the newest upload first.
        AppTest.waitFor(() -> latest.data_list.size() == 10);
        assertEquals(added, latest.data_list.get(0).getVideoId());
    }

    @Test
    public void followingTabListsOnlyTheFollowedUsersVideos() throws Exception {
        String viewer = signUp("fan"), star = signUp("star"), stranger = signUp("stranger");
        String starVideo = upload(star, "Punjabi", "star video", 1);
        upload(stranger, "Punjabi", "stranger video", 1);
        // The follow is stored on the server before the app starts, so the app can only learn of
        // it from there.
        new RequestService(app).followUser(star, viewer, "Follow");

        MainActivity main = start("Punjabi", viewer);
        FollowDubVideos following = tab(main, FollowDubVideos.class);
        showTab(main, 2);
        AppTest.waitFor(() -> following.data_list.size() > 0);
        assertEquals(Arrays.asList(starVideo), ids(following.data_list));
        // A single result fits on one page, so the offset is already -1.
        assertEquals(-1, following.video_offset_val);
        // MainActivity filled the local follower table from the server: the feed shows the star as followed
        AppTest.waitFor(() -> DatabaseHelper.getInstance(app).isUserExistInFollowersTable(star));
        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        pullDown(latest.swiperefresh);
        AppTest.waitFor(() -> latest.data_list.size() > 0 && !latest.swiperefresh.isRefreshing());
        // Position 1: the stranger's video was uploaded later and stands first in latest order.
        assertEquals(starVideo, latest.data_list.get(1).getVideoId());
        assertEquals("Unfollow", text(item(latest.recyclerView, 1), R.id.btn_follow));
    }

    @Test
    public void loggedOutUserIsAskedToLogInForFollowingCommentsAndFollows() throws Exception {
        upload(signUp("nologin"), "Urdu", "logged out", 1);
        MainActivity main = start("Urdu", null);
        FollowDubVideos following = tab(main, FollowDubVideos.class);
        assertEquals("Please login to continue", following.no_items_tv.getText().toString());
        assertEquals(View.GONE, following.recyclerView.getVisibility());

        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        AppTest.waitFor(() -> latest.data_list.size() > 0);
        View item = item(latest.recyclerView, 0);
        item.findViewById(R.id.comments_btn).performClick();
        assertLoginAsked(main);
        item.findViewById(R.id.btn_follow).performClick();
        assertLoginAsked(main);
    }

    // ------------------------------------------------------------------ feed language

    @Test
    public void languageChooserSwitchesThePopularTab() throws Exception {
        String owner = signUp("lang");
        String bengali = upload(owner, "Bengali", "bengali", 1);
        String kannada = upload(owner, "Kannada", "kannada", 1);
        MainActivity main = start("Bengali", null);
        AppTest.waitFor(() -> ids(tab(main, PopularDubVideos.class).data_list).contains(bengali));

        main.findViewById(R.id.ply_btn_sliding).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_language).getVisibility());
        GridView grid = main.findViewById(R.id.custom_lang_gridView);
        shadowOf(grid).populateItems();
        // The grid position is the language's index in HomeFragment.languagesNames.
        shadowOf(grid).performItemClick(Arrays.asList(HomeFragment.languagesNames).indexOf("Kannada"));
        assertEquals(View.GONE, main.findViewById(R.id.layout_language).getVisibility());
        assertEquals("ಕ", ((TextView) main.findViewById(R.id.tv_selected_lang_prev)).getText().toString());
        // The first tab takes the chosen language as its title.
        assertEquals("Kannada", ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).getText().toString());

        // The Popular tab reloads for the new language, and the Bengali upload must drop out.
        AppTest.waitFor(() -> tab(main, PopularDubVideos.class).data_list.size() > 0);
        List<String> ids = ids(tab(main, PopularDubVideos.class).data_list);
        assertTrue(ids.contains(kannada));
        assertFalse(ids.contains(bengali));
    }

    // ------------------------------------------------------------------ play, view counted

    @Test
    public void visibleVideoPlaysThroughExoPlayerAndItsViewIsCounted() throws Exception {
        String owner = signUp("play");
        String second = upload(owner, "Malayalam", "second", 1);
        String first = upload(owner, "Malayalam", "first", 1);
        MainActivity main = start("Malayalam", null);
        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        showTab(main, 1);
        AppTest.waitFor(() -> latest.data_list.size() > 1);

        assertPlays(latest.data_list.get(0), first);
        // Bringing the second item into view must move playback to it.
        item(latest.recyclerView, 1);
        assertPlays(latest.data_list.get(1), second);
    }

    /**
     * Three waits, each with its own 20 s limit: the player loads this item's URL, reaches READY,
     * and the server counts a hit.
     */
    private static void assertPlays(Home_Get_Set item, String id) {
        assertEquals(id, item.getVideoId());
        // The static LatestDubVideos.privious_player must carry this item's URL before its state
        // is checked.
        AppTest.waitFor(() -> LatestDubVideos.privious_player != null && LatestDubVideos.privious_player.getCurrentMediaItem() != null
                && LatestDubVideos.privious_player.getCurrentMediaItem().playbackProperties.uri.toString().equals(item.getVideoUrl()));
        AppTest.waitFor(() -> LatestDubVideos.privious_player.getPlaybackState() == Player.STATE_READY);
        // Hits is read from the server, so this proves the view was counted there and not only
        // shown.
        AppTest.waitFor(() -> video("Malayalam", id).optLong("Hits") >= 1);
    }

    // ------------------------------------------------------------------ likes

    @Test
    public void likeButtonAndDoubleTapStoreTheLikeOnceAndItShowsInFavourites() throws Exception {
        String owner = signUp("liked"), viewer = signUp("liker");
        String second = upload(owner, "Tamil", "second", 1);
        String first = upload(owner, "Tamil", "first", 1);
        MainActivity main = start("Tamil", viewer);
        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        showTab(main, 1);
        AppTest.waitFor(() -> latest.data_list.size() > 1);

        View item = item(latest.recyclerView, 0);
        item.findViewById(R.id.like_new).performClick();
        // The server's count must reach exactly 1.
        AppTest.waitFor(() -> video("Tamil", first).optLong("Likes") == 1);
        assertEquals("1", text(item(latest.recyclerView, 0), R.id.tv_likes_count));
        // The local table is keyed by the truncated id. Element 0 of the result is 1 for a liked
        // video.
        assertEquals(1, DatabaseHelper.getInstance(app).isLikedByVideoId(Utils.getTruncatedVideoId(first))[0]);
        // A second click on a liked video must neither unlike it nor count it again, so the shown
        // count stays 1.
        item(latest.recyclerView, 0).findViewById(R.id.like_new).performClick();
        AppTest.waitFor(() -> true);
        assertEquals("1", text(item(latest.recyclerView, 0), R.id.tv_likes_count));

        // Two 50 ms taps, the second starting 150 ms after the first, make a double tap that likes
        // the second video.
        doubleTap(item(latest.recyclerView, 1).findViewById(R.id.playerview));
        AppTest.waitFor(() -> video("Tamil", second).optLong("Likes") == 1);
        assertEquals("1", text(item(latest.recyclerView, 1), R.id.tv_likes_count));

        // Favourites come back with the latest like first: second, then first.
        JSONArray favourites = new JSONObject(new RequestService(app).getFavouriteVideosByEmail(viewer, 0)).getJSONArray("Videos");
        assertEquals(second, favourites.getJSONObject(0).getString("VideoID"));
        assertEquals(first, favourites.getJSONObject(1).getString("VideoID"));
    }

    // ------------------------------------------------------------------ comments

    @Test
    public void commentsAreReadAndAddedAndTheirTagsAndMentionsAreLinks() throws Exception {
        String owner = signUp("commented"), viewer = signUp("commenter");
        String video = upload(owner, "Kannada", "comment me", 1);
        // The owner's own comment gives the list one entry with a hashtag and a mention.
        new RequestService(app).addCommentToVideo(video, owner, owner, "thanks #kannada @someone");
        MainActivity main = start("Kannada", viewer);
        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        showTab(main, 1);
        AppTest.waitFor(() -> latest.data_list.size() > 0);
        assertEquals(video, latest.data_list.get(0).getVideoId());

        item(latest.recyclerView, 0).findViewById(R.id.comments_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.comments_listView);
        // The comment list fills asynchronously, so wait for the one seeded comment.
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        TextView comment = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_comment);
        Spanned spanned = (Spanned) comment.getText();
        // The hashtag span opens TaggedVideosActivity with the tag, keeping its leading #.
        spanned.getSpans(0, spanned.length(), Hashtag.class)[0].onClick(comment);
        Intent tag = shadowOf(main).getNextStartedActivity();
        assertEquals(TaggedVideosActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("#kannada", tag.getStringExtra("TAG_ID"));
        // The mention span opens the profile with the name, without its @.
        spanned.getSpans(0, spanned.length(), CalloutLink.class)[0].onClick(comment);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("someone", profile.getStringExtra("UNIQUE_USER_ID"));

        EditText input = dialog.findViewById(R.id.et_addComments);
        // Input that is only spaces is not sent, so the count stays 1.
        input.setText("   ");
        dialog.findViewById(R.id.send_comment_ib).performClick();
        assertEquals(1, list.getAdapter().getCount());
        input.setText("lovely dub");
        dialog.findViewById(R.id.send_comment_ib).performClick();
        // A sent comment shows in the list at once, before the server confirms it.
        assertEquals(2, list.getAdapter().getCount());
        AppTest.waitFor(() -> video("Kannada", video).optLong("CommentCount") == 2);
        JSONArray stored = new JSONObject(new RequestService(app).getCommentsToVideo(video, "0")).getJSONArray("Comments");
        // Stored comments come newest first, along with the commenter's e-mail.
        assertEquals("lovely dub", stored.getJSONObject(0).getString("CommentValue"));
        assertEquals(viewer, stored.getJSONObject(0).getString("EmailID"));
        AppTest.waitFor(() -> "2".equals(text(item(latest.recyclerView, 0), R.id.tv_comment_count)));
        // only whole bad words are starred, in any case
        input.setText("a classic dub, SEXY");
        dialog.findViewById(R.id.send_comment_ib).performClick();
        AppTest.waitFor(() -> video("Kannada", video).optLong("CommentCount") == 3);
        // The starred word keeps its first and last letters in lower case: SEXY becomes s**y,
        // while "classic" is left alone.
        assertEquals("a classic dub, s**y", new JSONObject(new RequestService(app).getCommentsToVideo(video, "0"))
                .getJSONArray("Comments").getJSONObject(0).getString("CommentValue"));
    }

    @Test
    public void ownerTurnsCommentsOffAndTheDialogSaysSo() throws Exception {
        String owner = signUp("quiet");
        String video = upload(owner, "Odia", "no comments please", 1);
        MainActivity main = start("Odia", owner);
        PopularDubVideos popular = tab(main, PopularDubVideos.class);
        // nothing in the feed's views starts this task (see the report): the owner's toggle, run as the app would
        popular.new EnableDisableCommentsAsync(video, "Odia", 0, 1).execute();
        // optInt defaults to 1, so the wait keeps going while the field is missing.
        AppTest.waitFor(() -> video("Odia", video).optInt("CommentPrivacy", 1) == 0);

        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        showTab(main, 1);
        // The refresh fetches the list again, so the item carries the changed privacy value.
        pullDown(latest.swiperefresh);
        AppTest.waitFor(() -> latest.data_list.size() > 0 && latest.data_list.get(0).getComment_privacy() == 0);
        item(latest.recyclerView, 0).findViewById(R.id.comments_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("User disabled comments for this video.", ((TextView) dialog.findViewById(R.id.no_comments_tv)).getText().toString());
        // The input is made unfocusable, so no comment can be typed.
        assertFalse(dialog.findViewById(R.id.et_addComments).isFocusable());
    }

    // ------------------------------------------------------------------ follow / unfollow

    @Test
    public void followAndUnfollowFromTheFeedAgreeWithTheServer() throws Exception {
        String star = signUp("followed"), viewer = signUp("follower");
        upload(star, "Telugu", "follow me", 1);
        MainActivity main = start("Telugu", viewer);
        LatestDubVideos latest = tab(main, LatestDubVideos.class);
        showTab(main, 1);
        AppTest.waitFor(() -> latest.data_list.size() > 0);

        TextView follow = item(latest.recyclerView, 0).findViewById(R.id.btn_follow);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // The button flips at once. The local table and the server are then waited for separately.
        assertEquals("Unfollow", follow.getText().toString());
        AppTest.waitFor(() -> DatabaseHelper.getInstance(app).isUserExistInFollowersTable(star));
        assertTrue(following(viewer).contains(star));

        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        AppTest.waitFor(() -> !DatabaseHelper.getInstance(app).isUserExistInFollowersTable(star));
        assertFalse(following(viewer).contains(star));
    }

    // ------------------------------------------------------------------ helpers

    private List<String> following(String email) throws Exception {
        // Only the first page (offset 0) is read. A missing Following array gives an empty list.
        List<String> emails = new ArrayList<>();
        JSONObject answer = new JSONObject(new RequestService(app).get_User_Followings_List(email, 0));
        JSONArray list = answer.optJSONArray("Following");
        for (int i = 0; list != null && i < list.length(); i++) emails.add(list.getJSONObject(i).getString("EmailID"));
        return emails;
    }

    private static void assertLoginAsked(MainActivity main) {
        // Takes the latest dialog, so call this right after the click that should open the login
        // prompt.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    private static List<String> ids(List<Home_Get_Set> items) {
        List<String> ids = new ArrayList<>();
        for (Home_Get_Set item : items) ids.add(item.getVideoId());
        return ids;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** The item at a position of a feed tab, scrolled to as a user swipes to it. */
    private static View item(RecyclerView list, int position) {
        // Finish any pending layout first, so the smooth scroll can find its target among laid-out
        // children.
        AppTest.waitFor(() -> !list.isLayoutRequested());
        list.smoothScrollToPosition(position);
        // findViewByPosition returns null until the item is attached, so wait for that as well as
        // for an idle scroll.
        AppTest.waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !list.isLayoutRequested()
                && list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static void scrollToEnd(RecyclerView list) {
        // The last position is taken at call time. Items added by the load this triggers are not
        // waited for here.
        int last = list.getAdapter().getItemCount() - 1;
        list.smoothScrollToPosition(last);
        AppTest.waitFor(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() >= last);
    }

    private static void showTab(MainActivity main, int index) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(index).select();
        AppTest.waitFor(() -> true);
    }

    /** A finger dragged down the list from its top, as pull-to-refresh wants. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // The drag goes from y=5 to y=805 in 20 moves of 40 px, far past the default refresh
        // trigger distance.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        for (int i = 1; i <= 20; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 5 + i * 40, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 805, 0));
        assertTrue(layout.isRefreshing());
        // the layout calls its listener when the spinner's view animation ends in a drawn frame, which Robolectric
        // does not draw: call it as that frame would
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        // The taps land in the view's centre and stay within the platform's default double-tap
        // window.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainActivity main, Class<T> type) {
        // The feed tabs are children of HomeFragment in main_container, not fragments of the
        // activity's manager.
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        // Only the first fragment of the type is ever returned.
        throw new AssertionError(type.getSimpleName() + " is not in the feed");
    }

    /** The app from its launcher: the first run picks the language; with an e-mail the user then logs in. */
    private static MainActivity start(String language, String email) {
        // Built with a MAIN/LAUNCHER intent, as the system would start it.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Intent[] next = new Intent[1];
        // A one-element array, so the lambda can store the intent the launcher starts once it
        // moves on.
        AppTest.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next[0]).setup().get();
        GridView grid = welcome.findViewById(R.id.custom_lang_gridView);
        shadowOf(grid).populateItems();
        // The grid position is the language's index in
        // ActivityContentLanguageSelection.languagesNames.
        shadowOf(grid).performItemClick(Arrays.asList(ActivityContentLanguageSelection.languagesNames).indexOf(language));
        // Without an e-mail, this intent is what MainActivity is built from.
        next[0] = shadowOf(welcome).getNextStartedActivity();
        if (email != null) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.input_emai)).setText(email);
            ((EditText) login.findViewById(R.id.input_password)).setText("secret1");
            login.findViewById(R.id.btnLogin).performClick();
            // Login goes over the network. The intent it then starts becomes MainActivity's
            // intent.
            AppTest.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
        AppTest.waitFor(() -> true);
        return main;
    }

    /** A user registered through the app's sign-up call; the e-mail is returned, the password is "secret1". */
    private String signUp(String name) {
        // nanoTime in the address keeps users unique across tests and runs that share the server.
        String email = name + System.nanoTime() + "@mail.example";
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setEmailAddress(email);
        user.setPassword("secret1");
        user.setLoginWith("Email");
        new RequestService(app).loginOrSignUpServiceCall(user);
        return email;
    }

    /** A video of the user: a real small mp4 PUT to the stand-in S3 at ntik/videos/key, then registered (addvideofeed). */
    private String upload(String email, String category, String description, int commentPrivacy) throws Exception {
        // A unique key per upload. The thumbnail key is the same name ending in .jpg.
        String key = "feed" + System.nanoTime() + ".mp4";
        // A real, playable file is PUT, so the playback test can reach READY.
        HttpURLConnection put = (HttpURLConnection) new URL("https://ntik.s3.ap-south-1.amazonaws.com/videos/" + key).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(mp4());
        }
        // Only a 200 counts as stored.
        assertEquals(200, put.getResponseCode());
        // email.substring(0, 6) needs at least 6 characters, which a name plus nanoTime plus the
        // domain always gives.
        String answer = new RequestService(app).uploadVideo(key, key.replace(".mp4", ".jpg"), "title", email.substring(0, 6),
                email, category, "NA", description, commentPrivacy, 1, 1, "Gallery");
        return new JSONObject(answer).getString("VideoID");
    }

    private static byte[] mp4() throws Exception {
        if (mp4 == null) {
            File f = File.createTempFile("feed", ".mp4");
            // Needs ffmpeg with libx264 on the PATH: a 1 s, 64x64 test pattern at 10 fps.
            Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "1",
                    "-pix_fmt", "yuv420p", "-c:v", "libx264", f.getPath()).inheritIO().start();
            // A non-zero exit fails the test here, before an empty or broken file can be uploaded.
            assertEquals(0, p.waitFor());
            mp4 = Files.readAllBytes(f.toPath());
        }
        return mp4;
    }

    /** The server's record of a video, found in its language's latest feed. */
    private static JSONObject video(String category, String id) {
        // Pages run from offset 0 until the server answers -1. Not found gives an empty object,
        // whose optLong is 0, so waits keep polling.
        try {
            for (int offset = 0; offset != -1; ) {
                HttpURLConnection c = (HttpURLConnection) new URL(API + "getlatestvideos-nodejs").openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(new JSONObject().put("Category", category).put("Offset", offset).toString().getBytes("UTF-8"));
                }
                JSONObject page = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
                JSONArray videos = page.getJSONArray("Videos");
                for (int i = 0; i < videos.length(); i++) {
                    if (videos.getJSONObject(i).getString("VideoID").equals(id)) return videos.getJSONObject(i);
                }
                // The next offset comes from the page itself, and -1 ends the loop.
                offset = page.getInt("Offset");
            }
            return new JSONObject();
        } catch (Exception e) {
            // Rethrown unchecked because the lambdas passed to waitFor cannot throw checked
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
