/*
 * Drives the app by simulated finger touches from the launcher on a 360 by 740 dp screen. The walk
 * goes through the welcome language grid, the logged-out login prompts, the search and sounds
 * tabs, and then the logged-in feed, upload choices and account tab. Every touch goes through tap,
 * which first runs onScreen on the target. A control that is hidden, zero-sized, off the window,
 * clipped by a parent or cut short in its text therefore fails the walk before it is touched.
 * Activities started by a touch are taken from the screen that started them and built with
 * ProfileJobsTest helpers.
 */
package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Layout;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prirotix.R;
import com.prirotix.effectcamera.RecordActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.ProfileSettingsActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Walks from the start by touch on a phone of 360 by 740 dp: each control the walk touches or reads has a size, lies on
 * the screen, and a touch at its middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensWalkTest {

    @Test
    public void screensNearTheStartAreReachedByTouch() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        WelcomeActivity welcome = ProfileJobsTest.start(WelcomeActivity.class, ProfileJobsTest.nextStarted(launcher));
        // Touching the first language cell moves the app on to the main screen; getChildAt(0) is
        // null if the grid has no laid-out cells, and tap then fails.
        tap(((GridView) welcome.findViewById(R.id.custom_lang_gridView)).getChildAt(0));
        MainActivity main = ProfileJobsTest.start(MainActivity.class, ProfileJobsTest.nextStarted(welcome));

        // logged out, the account tab and the upload button ask the user to log in
        tap(main.findViewById(R.id.action_account));
        // The account tab, touched while logged out, shows the login prompt dialog, and its close
        // button must dismiss it.
        Dialog ask = ShadowDialog.getLatestDialog();
        tap(ask.findViewById(R.id.btn_close_dialog));
        assertFalse(ask.isShowing());
        // The upload button, touched while logged out, shows the same kind of prompt; its sign-up
        // button leads to a form whose fields and register button must all fit on screen.
        tap(main.findViewById(R.id.ib_UploadVideos));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_signup));
        onScreen(ProfileJobsTest.start(SignUpActivity.class, ProfileJobsTest.nextStarted(main)),
                R.id.input_first_name, R.id.input_last_name, R.id.input_email, R.id.input_password, R.id.btnRegister);
        tap(main.findViewById(R.id.action_account));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_login));
        LoginActivity login = ProfileJobsTest.start(LoginActivity.class, ProfileJobsTest.nextStarted(main));
        onScreen(login, R.id.input_emai, R.id.input_password, R.id.btnLogin, R.id.btnSignUp, R.id.fb_login_button, R.id.sign_in_button);
        tap(login.findViewById(R.id.forgotPwd));
        ProfileJobsTest.start(ForgotPasswordActivity.class, ProfileJobsTest.nextStarted(login));

        // the search and sounds tabs
        tap(main.findViewById(R.id.action_search));
        onScreen(main, R.id.searchViewID, R.id.users_ListID);
        tap(main.findViewById(R.id.action_sounds));
        onScreen(main, R.id.btn_search, R.id.upload_audio_ib);
        ListView boards = main.findViewById(R.id.listview);
        View loading = ((View) boards.getParent()).findViewById(R.id.loading_iv);
        // The sounds list fills in asynchronously, so the walk waits until the loading image is
        // hidden and at least one row exists; before that, getChildAt(0) would be null.
        AppTest.waitFor(() -> loading.getVisibility() != View.VISIBLE && boards.getChildCount() > 0);
        tap(boards.getChildAt(0));
        // A touch on the first sound row must start an activity with an explicit component.
        assertTrue(ProfileJobsTest.nextStarted(main).getComponent() != null);

        // logged in: the upload choices and the account tab
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the login, a second signed-up account uploads a video, so the feed has an author
        // whose follow button can flip to "Unfollow".
        ProfileJobsTest.logIn("Asha Walk");
        ProfileJobsTest.uploadVideo(ProfileJobsTest.signUp("Ravi Walker Dubs")[0], "Ravi Walker Dubs");
        // A fresh MainActivity is built so it sets itself up in the logged-in state; the walk
        // waits until the feed's profile view exists.
        MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.waitFor(() -> back.findViewById(R.id.user_profile_view) != null);
        tap(back.findViewById(R.id.click_to_close_rl));
        Button follow = back.findViewById(R.id.btn_follow);
        tap(follow);
        assertEquals("Unfollow", follow.getText().toString());
        tap(back.findViewById(R.id.user_profile_view));
        onScreen(ProfileJobsTest.start(PublicUserProfileActivity.class, ProfileJobsTest.nextStarted(back)),
                R.id.imageView, R.id.user_name_tv, R.id.fans_ll, R.id.followers_ll, R.id.videoList);
        tap(back.findViewById(R.id.ib_UploadVideos));
        tap(back.findViewById(R.id.from_Record));
        assertEquals(RecordActivity.class.getName(), ProfileJobsTest.nextStarted(back).getComponent().getClassName());
        tap(back.findViewById(R.id.action_account));
        AppTest.waitFor(() -> back.findViewById(R.id.viewPager_Item) != null);
        onScreen(back, R.id.imageView, R.id.tv_displayName, R.id.btn_edit_profile, R.id.tv_numberOfFans, R.id.viewPager_Item);
        // The TabLayout's first child holds the tab views, so child 1 is the second tab, and
        // touching it must move the pager to page 1.
        tap(((ViewGroup) ((TabLayout) back.findViewById(R.id.profile_tabs)).getChildAt(0)).getChildAt(1));
        assertEquals(1, ((ViewPager) back.findViewById(R.id.viewPager_Item)).getCurrentItem());
        tap(back.findViewById(R.id.layout_fans));
        ProfileJobsTest.start(UserFansActivity.class, ProfileJobsTest.nextStarted(back));
        // The settings button is reached through a static field on MainActivity rather than by
        // findViewById.
        tap(MainActivity.action_settings_ib);
        ProfileJobsTest.start(ProfileSettingsActivity.class, ProfileJobsTest.nextStarted(back));
    }

    /** Each view is shown, has a size, lies wholly on the screen uncut by its parents, and shows its whole word. */
    static void onScreen(Activity screen, int... ids) {
        // Idling the main looper lets pending layout passes and posted work finish before any view
        // is measured.
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : ids) {
            onScreen(screen.findViewById(id), screen.getResources().getResourceEntryName(id));
        }
    }

    /**
     * Returns the view's position in the window so that tap can aim at it without measuring again.
     */
    static int[] onScreen(View view, String name) {
        assertTrue(name + " is shown", view.isShown());
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        // The root view stands for the screen; a view at x 300 with width 80 inside a root 360
        // wide fails, because 380 is more than 360.
        assertTrue(name + " lies on the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        Rect shown = new Rect();
        // getGlobalVisibleRect returns false when the view is wholly clipped, and matching width
        // and height mean no parent trims any part of it.
        assertTrue(name + " is not cut by its parents", view.getGlobalVisibleRect(shown)
                && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        if (view instanceof TextView && ((TextView) view).getLayout() != null) {
            TextView label = (TextView) view;
            Layout text = label.getLayout();
            // Only the last line is checked for an ellipsis. Multi-line text must also fit between
            // the paddings: a layout 120 tall in a view 100 tall with 10 of padding top and bottom
            // has 80 to use, so it fails.
            assertTrue(name + " shows its whole word", text.getEllipsisCount(text.getLineCount() - 1) == 0 && (text.getLineCount() == 1
                    || text.getHeight() <= label.getHeight() - label.getTotalPaddingTop() - label.getTotalPaddingBottom()));
        }
        return at;
    }

    /** Touches the middle of the view, as a finger does, once it is laid out on the screen. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // The view's toString serves as its name in failure messages.
        int[] at = onScreen(view, String.valueOf(view));
        // The touch aims at the centre: a view at (20, 100) of size 100 by 40 is touched at (70,
        // 120).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View root = view.getRootView();
        // The coordinates are window coordinates, so the events go to the root view, which routes
        // them down to the target; the up event comes 50 ms after the down, well short of a long
        // press.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the looper clock by 500 ms runs delayed callbacks, such as posted click
        // handling and started activities, before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
