package com.prirotix.voicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.GridView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Starts the launcher as the home screen would and polls, because the launcher does not
     * necessarily start its next screen during setup. Returns the intent, not the activity, so the
     * caller decides whether to build it.
     */
    private static Intent launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
        final Intent[] next = new Intent[1];
        AppTest.waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunRegistersTheInstallGoesToWelcomeThenChosenLanguageOpensMain() throws Exception {
        // A fixed device ID, so the install record can be fetched below under the same ObjectID.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "launcher-test-device");
        Intent next = launch();
        // The "\\A" delimiter makes the whole response body a single token.
        String installs = new Scanner(new URL("https://api.installs.example/stub/installs?ObjectID=launcher-test-device").openStream()).useDelimiter("\\A").next();
        assertTrue(installs, new JSONObject(installs).getJSONArray("Installs").getJSONObject(0).has("Timezone"));
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertNotNull(prefs.getString("COUNTRY", null));

        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        GridView grid = welcome.get().findViewById(com.prirotix.R.id.custom_lang_gridView);
        // Item clicks only reach the adapter's rows once the grid has been populated.
        shadowOf(grid).populateItems();
        // Position 1 is the language asserted below; a change in the grid's order moves it.
        shadowOf(grid).performItemClick(1);
        Intent main = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Telugu", prefs.getString("user_selected_language", null));

        // With a language now stored, the second launch goes straight to the main screen, not the
        // welcome screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }
}
