package com.prirotix.voicy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * First-run screen: the user chooses the feed language, then the app opens MainActivity.
 */
public class WelcomeActivity extends ActivityContentLanguageSelection {

    @Override
    public void onBackPressed() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (preferences.getString("user_selected_language", null) != null) {
            preferences.edit().putBoolean("LANGUAGE_PREFERENCE", true).commit();
            Intent i = new Intent(getApplicationContext(), MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
        finish();
    }
}
