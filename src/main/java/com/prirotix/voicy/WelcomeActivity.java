package com.prirotix.voicy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

/**
 * First-run screen: the user chooses the feed language, which also starts the list of the user's languages
 * ("LANGUAGE", as "[Hindi]"), then the app opens MainActivity.
 */
public class WelcomeActivity extends ActivityContentLanguageSelection {

    @Override
    public void onBackPressed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String language = preferences.getString("user_selected_language", null);
        if (language != null) {
            preferences.edit().putString("LANGUAGE", Arrays.asList(language).toString())
                    .putBoolean("LANGUAGE_PREFERENCE", true).commit();
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }
}
