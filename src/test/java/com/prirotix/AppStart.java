package com.prirotix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.prirotix.voicy.AppTest;
import com.prirotix.voicy.LauncherActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

/**
 * The README's start command (mvn test -Dtest=AppStart): launches the app as Android's launcher does, lets the splash
 * run, and prints each screen it arrives at and what it shows. On the first-run screen it picks the language given by
 * -Dvoicy.language (default Hindi), as a user would, and goes on to MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * The fixed ANDROID_ID is also the ObjectID queried after the loop, so both uses must keep the
     * same value.
     */
    @Test
    public void start() throws Exception {
        String deviceId = "appstart-device";
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, deviceId);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        print(screen);
        // Each pass waits for the current screen to start its successor and then builds that one.
        // The loop ends only at MainActivity.
        while (!(screen instanceof com.prirotix.voicy.MainActivity)) {
            final Activity current = screen;
            // A one-element array lets the lambda below store the intent it found, since a lambda
            // cannot assign a local.
            final Intent[] next = new Intent[1];
            if (current.getClass().getSimpleName().equals("WelcomeActivity")) {
                // Only the first-run screen waits for a choice before it moves on; the others
                // start their successor by themselves.
                pickLanguage(current, System.getProperty("voicy.language", "Hindi"));
            }
            // getNextStartedActivity removes the intent it returns, so the intent is kept as soon
            // as it is seen.
            AppTest.waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            screen = (Activity) Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
            print(screen);
        }
        // the launcher goes on only once the server has answered its install request
        String installs = new Scanner(new URL("https://api.installs.example/stub/installs?ObjectID=" + deviceId).openStream()).useDelimiter("\\A").next();
        System.out.println("   (install records at the server for device " + deviceId + ": "
                + new JSONObject(installs).getJSONArray("Installs").length() + ")");
        System.out.println("== arrived at " + screen.getClass().getSimpleName());
        screen.findViewById(R.id.action_account).performClick();
        AppTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        System.out.println("== the user taps the account tab, logged out: the login dialog");
        printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "   ");
    }

    private static void pickLanguage(Activity welcome, String language) {
        String[] names = com.prirotix.voicy.ActivityContentLanguageSelection.languagesNames;
        GridView grid = welcome.findViewById(R.id.custom_lang_gridView);
        // The grid's item views exist only after populateItems, so performItemClick needs it
        // first.
        shadowOf(grid).populateItems();
        // Every name equal to the wanted one, ignoring case, is clicked. A language not in the
        // list clicks nothing, and the loop in start() then waits on the welcome screen.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(language)) {
                System.out.println("   (the user picks " + names[i] + ")");
                shadowOf(grid).performItemClick(i);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // getComponent() is null for an implicit intent, which would throw here; every screen
            // started on this path is expected to name its class.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        AppTest.waitFor(() -> true);
        System.out.println("== screen " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "   ");
    }

    private static void printTexts(View view, String indent) {
        // A hidden view hides its whole subtree, so its children are skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextViews too, so they print under their own class name. Views
        // with empty text are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
