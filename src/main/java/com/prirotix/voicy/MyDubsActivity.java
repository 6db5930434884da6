package com.prirotix.voicy;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.voicy.fragments.MyDubsFragment;

/**
 * "My dubs" of the account screen: the local dubs list of MyDubsFragment (also the profile tab) on a screen of its own.
 */
public class MyDubsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MyDubsFragment())
                    .commit();
        }
    }
}
