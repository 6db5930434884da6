package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prirotix.R;
import com.prirotix.adapter.PopularFeedsAdapter;
import com.prirotix.model.UserModel;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Fragments.FollowersFeedFragment;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.fragments.FeedsFragment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The older feed generation: each grid, shown as its pager would show it (added, then made the visible tab),
 * lists the videos the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OldFeedsJobsTest {

    /**
     * The application's default preferences, which the fragments read; each test writes the
     * language its fragment should show.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private final RequestService service = new RequestService(RuntimeEnvironment.getApplication());

    /** Signs up {@code name} and uploads one video of {@code category} (file to S3, then its metadata); returns its title. */
    private String upload(String name, String category) throws Exception {
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setEmailAddress(name + "@mail.example");
        user.setPassword("secret1");
        // Sign-up comes before the upload, so the email given to uploadVideo names a user the
        // server already holds.
        service.loginOrSignUpServiceCall(user);
        // Only the key matters to these tests: the metadata below names the same "<name>.mp4". The
        // three bytes are never played.
        HttpURLConnection put = (HttpURLConnection) new URL("https://ntik.s3.amazonaws.com/videos/" + name + ".mp4").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write(new byte[]{1, 2, 3});
        }
        assertEquals(200, put.getResponseCode());
        // The category is the language each test then selects, so that the fragment's feed is the
        // one holding this video. Every test uses its own user name, so keys and titles differ
        // between tests.
        service.uploadVideo(name + ".mp4", name + ".jpg", name + " dub", name, name + "@mail.example", category,
                "NA", "NA", 1, 0, 1, "NA");
        return name + " dub";
    }

    private static AppCompatActivity show(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow creates the fragment's view before the visibility hint is set, the order a
        // pager follows when it shows a tab.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        return host;
    }

    /** The fragment's list has drawn rows. */
    private static boolean drawn(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        // Child views exist only once the adapter has bound rows, so this proves more than a
        // filled list.
        return list.getChildCount() > 0;
    }

    private static boolean lists(List<VideosModel> videos, String title) {
        // A static list still null before the fragment's first load counts as not yet listed, so
        // the caller keeps polling.
        if (videos == null) return false;
        for (VideosModel v : videos) {
            if (title.equals(v.getVideoTitle())) return true;
        }
        return false;
    }

    @Test
    public void languageFeedListsTheChosenLanguagesVideos() throws Exception {
        String title = upload("langfeeder", "Odia");
        prefs.edit().putString("user_selected_language", "Odia").commit();
        LanguageFragment language = new LanguageFragment();
        show(language);
        // Waits on both, since the static list can be filled before any row is drawn.
        AppTest.waitFor(() -> lists(LanguageFragment.videosModelArrayList, title) && drawn(language, R.id.videoList));
    }

    @Test
    public void popularFeedListsTheServersVideos() throws Exception {
        String title = upload("popfeeder", "Urdu");
        prefs.edit().putString("user_selected_language", "Urdu").commit();
        PopularVideosFragment popular = new PopularVideosFragment();
        show(popular);
        // This feed's list is a static field of its adapter, not of the fragment.
        AppTest.waitFor(() -> lists(PopularFeedsAdapter.modelArrayList, title) && drawn(popular, R.id.videoList));
    }

    @Test
    public void latestFeedListsTheServersVideos() throws Exception {
        String title = upload("latestfeeder", "Punjabi");
        prefs.edit().putString("user_selected_language", "Punjabi").commit();
        LatestVideosFragment latest = new LatestVideosFragment();
        show(latest);
        AppTest.waitFor(() -> lists(LatestVideosFragment.videosModelArrayList, title) && drawn(latest, R.id.videoList));
    }

    @Test
    public void followingFeedListsVideosOfFollowedUsers() throws Exception {
        String title = upload("followedfeeder", "Gujarati");
        // The second user is the follower; its own upload must stay out of its following feed.
        upload("followerfeeder", "Gujarati");
        service.followUser("followedfeeder@mail.example", "followerfeeder@mail.example", "Follow");
        // Signs in as the follower, under the keys the fragment reads.
        prefs.edit().putBoolean("LOGIN_STATUS", true).putString("EMAIL", "followerfeeder@mail.example").commit();
        FollowersFeedFragment following = new FollowersFeedFragment();
        show(following);
        AppTest.waitFor(() -> lists(FollowersFeedFragment.arrayList, title) && drawn(following, R.id.followers_feed_recyclerView));
        // Exactly one: the follower's own video is not listed.
        assertEquals(1, FollowersFeedFragment.arrayList.size());
    }

    @Test
    public void followingFeedAsksALoggedOutUserToLogIn() {
        // No login keys are written, and Robolectric starts each test with empty preferences, so
        // the user is logged out.
        FollowersFeedFragment following = new FollowersFeedFragment();
        show(following);
        TextView message = following.getView().findViewById(R.id.tv_videos_not_available);
        assertEquals("Please login to continue", message.getText().toString());
        assertEquals(View.VISIBLE, message.getVisibility());
    }

    @Test
    public void feedsTabsTakeTheLanguageChosenInTheLanguageScreen() {
        prefs.edit().putString("user_selected_language", "Hindi").commit();
        FeedsFragment feeds = new FeedsFragment();
        AppCompatActivity host = show(feeds);
        // The first tab is titled with the chosen language, the other two are fixed.
        assertEquals(Arrays.asList("Hindi", "Latest", "Following"), titles(FeedsFragment.pager));

        feeds.getView().findViewById(R.id.ply_btn_sliding).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
        ActivityContentLanguageSelection languages =
                Robolectric.buildActivity(ActivityContentLanguageSelection.class, chooser.intent).setup().get();
        GridView grid = languages.findViewById(R.id.custom_lang_gridView);
        shadowOf(grid).populateItems();
        // Position 5 is the language asserted below.
        shadowOf(grid).performItemClick(5);
        assertTrue(languages.isFinishing());
        // Robolectric does not hand a finished activity's result back by itself; this delivers it
        // to the host as the platform would.
        shadowOf(host).receiveResult(chooser.intent, shadowOf(languages).getResultCode(), shadowOf(languages).getResultIntent());
        assertEquals(Arrays.asList("Tamil", "Latest", "Following"), titles(FeedsFragment.pager));
        // The preview label follows the newly chosen language.
        assertEquals("\u0b85", ((TextView) feeds.getView().findViewById(R.id.tv_selected_lang_prev)).getText().toString());
    }

    private static List<String> titles(ViewPager pager) {
        List<String> titles = new ArrayList<>();
        // Every page must have a non-null title, or toString throws.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }
}
