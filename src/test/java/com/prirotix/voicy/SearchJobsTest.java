package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.UserDetails;
import com.prirotix.model.UserModel;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Fragments.SearchScreenViews.Adapters.UserViewAdapter;
import com.prirotix.voicy.Fragments.SearchScreenViews.Adapters.VideosViewAdapter;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.prirotix.voicy.WebService.RequestService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MainActivity's search tab: users found at the server by name, and their profile opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private static void signUp(String name) {
        UserModel user = new UserModel();
        user.setUserName(name);
        user.setEmailAddress(name + "@mail.example");
        user.setPassword("secret1");
        user.setLoginWith("Email");
        new RequestService(RuntimeEnvironment.getApplication()).loginOrSignUpServiceCall(user);
    }

    /**
     * Opens MainActivity on its search tab. It waits for the search view because the tab's content
     * may attach after the click returns.
     */
    private static MainActivity searchTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_search).performClick();
        AppTest.waitFor(() -> main.findViewById(R.id.searchViewID) != null);
        return main;
    }

    /**
     * Passing true as the second argument submits the query, as pressing search on the keyboard
     * would, rather than only filling the field.
     */
    private static void search(MainActivity main, String query) {
        ((SearchView) main.findViewById(R.id.searchViewID)).setQuery(query, true);
    }

    @Test
    public void searchFindsSignedUpUserAndOpensTheirProfile() {
        signUp("searchzed");
        MainActivity main = searchTab();
        ListView list = main.findViewById(R.id.users_ListID);
        // A prefix is enough to find the user: "searchze" matches "searchzed".
        search(main, "searchze");
        // The adapter stays null until a search has answered, so both checks are needed. Exactly
        // one match is expected.
        AppTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // The rows are laid out here so that getChildAt(0) has a row to read.
        shadowOf(list).populateItems();
        // The name is shown with a capital first letter: "searchzed" becomes "Searchzed".
        assertEquals("Searchzed", ((TextView) list.getChildAt(0).findViewById(R.id.user_NameID)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("searchzed@mail.example", profile.getStringExtra("EMAIL_STRING"));
        PublicUserProfileActivity screen = Robolectric.buildActivity(PublicUserProfileActivity.class, profile).setup().get();
        TextView name = screen.findViewById(R.id.user_name_tv);
        // The profile fills in the name once its request answers. Matching "earchzed" accepts
        // either case of the first letter.
        AppTest.waitFor(() -> name.getText().toString().contains("earchzed"));
    }

    @Test
    public void emptyQueryIsNotSentAndNoResultSaysSo() {
        MainActivity main = searchTab();
        ListView list = main.findViewById(R.id.users_ListID);
        TextView message = main.findViewById(R.id.users_notAvailID);
        // An empty query sends no request, so the list never gets an adapter.
        search(main, "");
        assertNull(list.getAdapter());

        search(main, "nobodyhasthisname");
        // The message view may turn visible before its text is set, so the wait checks both.
        AppTest.waitFor(() -> message.getVisibility() == View.VISIBLE && message.getText().length() > 0);
        assertEquals("No results found", message.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void discoverListsShowUsersAndVideosAndOpenThem() throws Exception {
        UserDetails user = new UserDetails();
        // The fields are set by reflection. The value in "city" is what the row shows as its
        // follower count: 1500 becomes "1.50 k followers".
        for (String[] field : new String[][]{{"userName", "Asha"}, {"emailID", "asha@mail.example"}, {"city", "1500"}}) {
            Field f = UserDetails.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            f.set(user, field[1]);
        }
        VideosModel video = new VideosModel();
        // Likes are shown shortened to two decimals: "2000000" becomes "2.00M".
        video.setLikes("2000000");
        video.setHits(12);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View userRow = row(host, new UserViewAdapter(host, new ArrayList<>(Arrays.asList(user))));
        View videoRow = row(host, new VideosViewAdapter(host, new ArrayList<>(Arrays.asList(video))));

        assertEquals("1.50 k followers", ((TextView) userRow.findViewById(R.id.tv_followers)).getText().toString());
        userRow.findViewById(R.id.layout_user).performClick();
        assertEquals("asha@mail.example", shadowOf(host).getNextStartedActivity().getStringExtra("EMAIL_STRING"));
        assertEquals("2.00M", ((TextView) videoRow.findViewById(R.id.tv_numberOfLikes)).getText().toString());
        videoRow.findViewById(R.id.layout_videos).performClick();
        Intent player = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the whole list it was opened from, not only the tapped video.
        assertEquals(Arrays.asList(video), player.getSerializableExtra("DiscoverVideos"));
    }

    /**
     * Hosts a one-item adapter as the activity's content and returns its only row once it is laid
     * out. Any other item count makes the wait fail.
     */
    private static View row(AppCompatActivity host, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        AppTest.waitFor(() -> list.getChildCount() == 1);
        return list.getChildAt(0);
    }
}
