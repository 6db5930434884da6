/*
 * Routes all five buttons through one onClick. Notification settings and the report screen open
 * directly. Privacy and terms open PrivacyActivity with the page address in the extra "LOAD", but
 * only when the network is available. Log out removes the stored login keys and the cached profile
 * picture, starts Google and Facebook sign-out, and finishes with a result that reports the
 * logout. Back press returns the opposite result.
 */
package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.NotificationSettingsActivity;
import com.prirotix.voicy.PrivacyActivity;
import com.prirotix.voicy.ReportActivity;
import com.prirotix.voicy.Utils;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.File;

/**
 * Settings of the logged-in user's profile: notifications, report a problem, privacy policy, terms, log out.
 * Returns the extra LOGOUT = "yes" (logged out) or "no" to the caller (MainActivity selects the tab from it).
 */
public class ProfileSettingsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The default shared preferences, which hold the login keys that logout removes.
     */
    SharedPreferences preferences;
    Application application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        application = (Application) getApplication();

        Button btn_notifications = (Button) findViewById(R.id.btn_notification_settings);
        Button btn_report = (Button) findViewById(R.id.btn_report_problem);
        Button btn_privacy = (Button) findViewById(R.id.btn_privacy);
        Button btn_terms = (Button) findViewById(R.id.btn_terms);
        Button btn_logout = (Button) findViewById(R.id.btn_logout);

        btn_notifications.setTypeface(Utils.typeface_karla_regular);
        btn_report.setTypeface(Utils.typeface_karla_regular);
        btn_privacy.setTypeface(Utils.typeface_karla_regular);
        btn_terms.setTypeface(Utils.typeface_karla_regular);
        btn_logout.setTypeface(Utils.typeface_karla_regular);

        btn_notifications.setOnClickListener(this);
        btn_report.setOnClickListener(this);
        btn_privacy.setOnClickListener(this);
        btn_terms.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_notification_settings:
                startActivity(new Intent(ProfileSettingsActivity.this, NotificationSettingsActivity.class));
                break;

            case R.id.btn_report_problem:
                startActivity(new Intent(ProfileSettingsActivity.this, ReportActivity.class));
                break;

            case R.id.btn_privacy:
                // Both legal pages go through openPage, so both share the same network check.
                openPage("http://app.example/privacy.html");
                break;

            case R.id.btn_terms:
                openPage("http://app.example/terms.html");
                break;

            case R.id.btn_logout:
                logout();
                break;
        }
    }

    private void openPage(String url) {
        // When offline, only a toast is shown and no page opens.
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            Intent privacyIntent = new Intent(ProfileSettingsActivity.this, PrivacyActivity.class);
            privacyIntent.putExtra("LOAD", url);
            startActivity(privacyIntent);
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void logout() {
        //clear the login data from preferences
        preferences.edit().remove("LOGIN_STATUS").commit();
        // Each key is removed in its own commit, and each commit writes synchronously on the main
        // thread.
        preferences.edit().remove("USER_NAME").commit();
        preferences.edit().remove("PASSWORD").commit();
        preferences.edit().remove("EMAIL").commit();
        preferences.edit().remove("PHOTO_URL").commit();

        // Deletes the cached profile picture.
        deleteProfilePic();

        // Google sign-out completes asynchronously, after this activity has already finished;
        // Facebook logout runs immediately.
        logOutWithGmail();
        logOutWithFacebook();

        Intent result = new Intent();
        result.putExtra("LOGOUT", "yes");
        // The result is set before finish so the caller receives LOGOUT = "yes".
        setResult(RESULT_OK, result);
        finish();
    }

    public void logOutWithGmail() {
        // A new client is stored on the Application object rather than in this activity, so it
        // outlives the activity, which finishes before the connection completes.
        application.mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // Sign-out is only requested once the client connects; if the connection
                        // fails, the listener below does nothing and GOOGLE_ID stays stored.
                        Auth.GoogleSignInApi.signOut(application.mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
                                // GOOGLE_ID is removed only when the sign-out result arrives.
                                preferences.edit().remove("GOOGLE_ID").commit();
                            }
                        });
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API)
                .build();

        // connect returns at once; onConnected above runs later.
        application.mGoogleApiClient.connect();
    }

    private void logOutWithFacebook() {
        // The Facebook SDK is initialised before LoginManager is used, since this screen may run
        // without it having been set up.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        // FB_ID is removed straight away, unlike GOOGLE_ID, which waits for the Google callback.
        preferences.edit().remove("FB_ID").commit();
    }

    private void deleteProfilePic() {
        // Only the file "profilepic.jpg" in the cache folder is removed; if it is absent, nothing
        // happens.
        File f = new File(getApplicationContext().getCacheDir(), "profilepic.jpg");
        if (f.exists())
            f.delete();
    }

    @Override
    public void onBackPressed() {
        Intent result = new Intent();
        // Back press reports that no logout happened; the result is set before super.onBackPressed
        // finishes the activity.
        result.putExtra("LOGOUT", "no");
        setResult(RESULT_OK, result);
        super.onBackPressed();
    }
}
