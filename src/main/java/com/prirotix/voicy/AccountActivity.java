/*
 * Runs the account screen, which shows whether a user is logged in, shows a cached profile picture
 * cropped to a circle, and sends button taps on to other screens. onCreate reads LOGIN_STATUS from
 * the default shared preferences, wires every button and draws either the logged-in or the
 * logged-out state. onResume reads the same flag again, so the screen changes after a login
 * elsewhere. The login_status field, the preferences and the Google API client on the application
 * object are shared between the click handler and the logout helpers. Logout removes the account
 * keys, deletes the cached picture and signs out of Google and Facebook.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.Fragments.MusicScreenViews.ChooseToUploadActivity;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;

/**
 * Implements OnClickListener so that one onClick switch handles the eight account buttons. The
 * privacy and terms buttons get their own anonymous listeners instead.
 */
public class AccountActivity extends  Activity implements View.OnClickListener {

    Button btn_login,btn_logout;
    SharedPreferences preferences;
    MediaPlayer player;
    Uri uri;
    /**
     * Cached copy of the LOGIN_STATUS preference. It is set in onCreate and onResume and cleared
     * on logout. The uploadmusic and login cases read this field, while myvideos reads the
     * preference directly.
     */
    boolean login_status;
    Tracker mTracker;
    Application application;
    ImageView imageView;
    /**
     * Holds the last 200x200 circular bitmap built by setProfilePic. It stays null until a picture
     * file decodes successfully.
     */
    Bitmap circleBitmap =null;
    /**
     * Filled in onCreate with the cache-directory path that checkForProfilePic reads.
     * deleteProfilePic removes the same file.
     */
    String localProfilePicPath = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_account);

        // Hides the status bar for this screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

        // The cache directory, the platform separator and "profilepic.jpg" are joined here.
        // deleteProfilePic builds the same location with File(parent, child), so both point at one
        // file.
        localProfilePicPath = getApplicationContext().getCacheDir() + File.separator + "profilepic.jpg";


        imageView = (ImageView) findViewById(R.id.imageView);

        btn_login = (Button) findViewById(R.id.login);
        btn_logout = (Button) findViewById(R.id.logout);
        Button upload_music_btn = (Button) findViewById(R.id.uploadmusic);
        Button select_lang_btn = (Button) findViewById(R.id.changelanguage);
        Button my_sound_btn = (Button) findViewById(R.id.mysounds);
        Button my_dubs_btn = (Button) findViewById(R.id.mydubs);
        Button my_videos_btn = (Button) findViewById(R.id.myvideos);
        Button rate_btn = (Button) findViewById(R.id.rateapp);

        Button btn_privacy = (Button)findViewById(R.id.btn_privacy);
        Button btn_terms = (Button) findViewById(R.id.btn_terms);

        btn_privacy.setTypeface(Utils.typeface_karla_regular);
        btn_terms.setTypeface(Utils.typeface_karla_regular);

        // Opens PrivacyActivity with the page address in the "LOAD" extra, but only when the
        // network check passes. Otherwise it shows a short toast and starts nothing. The terms
        // listener below works the same way.
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    Intent privacyIntent = new Intent(getApplicationContext(), PrivacyActivity.class);
                    privacyIntent.putExtra("LOAD", "http://app-legal.example/privacy.html");
                    startActivity(privacyIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    Intent privacyIntent = new Intent(getApplicationContext(), PrivacyActivity.class);
                    privacyIntent.putExtra("LOAD", "http://app-legal.example/terms.html");
                    startActivity(privacyIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag defaults to false, so a missing key is treated as logged out.
        login_status = preferences.getBoolean("LOGIN_STATUS",false);

        Utils typeface = new Utils(getApplicationContext());

        btn_login.setTypeface(typeface.typeface_karla_regular);
        upload_music_btn.setTypeface(typeface.typeface_karla_regular);
        select_lang_btn.setTypeface(typeface.typeface_karla_regular);
        my_sound_btn.setTypeface(typeface.typeface_karla_regular);
        my_dubs_btn.setTypeface(typeface.typeface_karla_regular);
        my_videos_btn.setTypeface(typeface.typeface_karla_regular);
        rate_btn.setTypeface(typeface.typeface_karla_regular);
        btn_logout.setTypeface(typeface.typeface_karla_regular);



        upload_music_btn.setOnClickListener(this);
        select_lang_btn.setOnClickListener(this);
        my_sound_btn.setOnClickListener(this);
        my_dubs_btn.setOnClickListener(this);
        my_videos_btn.setOnClickListener(this);
        rate_btn.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        btn_login.setOnClickListener(this);

        // When logged in, the login button becomes a disabled label showing USER_NAME, which is
        // null if the key is missing, and the logout button appears. When logged out, the avatar
        // drawable is shown as the image background.
        if (login_status ) {
            btn_login.setBackgroundColor(Color.TRANSPARENT);
            btn_login.setTextColor(getResources().getColor(R.color.color_primary_text));
            btn_login.setText(preferences.getString("USER_NAME", null));
            btn_login.setEnabled(false);
            btn_logout.setVisibility(View.VISIBLE);

            checkForProfilePic();

        } else {
            btn_login.setBackgroundResource(R.drawable.button_bg);
            btn_login.setTextColor(Color.WHITE);
            btn_login.setText("LOGIN");
            btn_login.setTypeface(typeface.typeface_karla_regular);
            btn_login.setEnabled(true);
            btn_logout.setVisibility(View.GONE);
            imageView.setBackgroundResource(R.drawable.avatar);
        }

    }


    /** This method will set the pic to the imageview in circle crop on profile activity  **/
    private void setProfilePic( String imagePath ){
        // decodeFile returns null for a missing or undecodable file, and the image view is then
        // left unchanged. The bitmap is scaled to exactly 200x200, ignoring its aspect ratio. A
        // CLAMP shader then paints it only inside a circle centred at (100,100) with radius 100,
        // so the ARGB_8888 corners stay transparent.
        Bitmap bitmap = BitmapFactory.decodeFile( imagePath );
        if(bitmap != null){
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200,false);
            circleBitmap = Bitmap.createBitmap(200,200, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(resizeBitmap,  Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            Canvas c = new Canvas(circleBitmap);

            c.drawCircle(200/2, 200/2, 200/2, paint);
            imageView.setImageBitmap( circleBitmap );
        }
    }


    /** This method shows the profile pic of the logged user if it exists in the local cache **/
    private void checkForProfilePic(){
        // A null PHOTO_URL, or the value "NA", means no picture. The URL itself is never fetched
        // here; only an existing cached file is shown. If that file is absent, the image view
        // keeps what it already had.
        String picUrl = preferences.getString("PHOTO_URL",null);
        if(picUrl != null){
            if(!picUrl.equals("NA")){
                File f = new File(localProfilePicPath);
                if( f.exists() ){
                    setProfilePic(localProfilePicPath);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each case matches a button id registered in onCreate.
        switch (view.getId()){

            case R.id.uploadmusic:
                // Uploading needs a login. Without one, the login screen opens instead.
                if(login_status){
                    startActivity(new Intent(getApplicationContext(),ChooseToUploadActivity.class));
                }else {
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                }
                break;

            case R.id.changelanguage:
                startActivity(new Intent(getApplicationContext(), ActivityContentLanguageSelection.class));
                break;

            case R.id.mysounds:
                startActivity(new Intent(getApplicationContext(), MySoundsActivity.class));
                break;

            case R.id.mydubs:

                // Dexter asks for READ_EXTERNAL_STORAGE at runtime when check() runs. The listener
                // opens MyDubsActivity only if every requested permission is granted and shows a
                // long toast otherwise.
                Dexter.withActivity(AccountActivity.this)
                        .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    startActivity(new Intent(getApplicationContext(), MyDubsActivity.class));
                                } else {
                                    Toast.makeText(AccountActivity.this, R.string.storage_permission_deney_message, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .check();


                break;

            case R.id.myvideos:
                // Reads the preference instead of the field. Both agree because onResume and
                // logout keep them in step.
                if(preferences.getBoolean("LOGIN_STATUS", false)) {
                    startActivity(new Intent(getApplicationContext(), MyVideosActivity.class));
                }
                else{
                    showAlert("Please Login to manage your uploaded dub videos");
                }
                break;

            case R.id.rateapp:
                // The market: scheme opens the store app's page for this package. With NO_HISTORY,
                // MULTIPLE_TASK and NEW_DOCUMENT, the store runs in its own task, so pressing back
                // returns here.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // If no app handles market: links, the same page opens through the web store
                    // address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
                break;

            case R.id.logout:
                //clear all the data from preferences and change button text and back ground color
                preferences.edit().remove("LOGIN_STATUS").commit();
                preferences.edit().remove("USER_NAME").commit();
                preferences.edit().remove("PASSWORD").commit();
                preferences.edit().remove("EMAIL").commit();
                preferences.edit().remove("PHOTO_URL").commit();
                login_status = false;
                btn_login.setEnabled(true);
                btn_login.setClickable(true);
                btn_login.setBackgroundResource(R.drawable.button_bg);
                btn_login.setTextColor(Color.WHITE);
                btn_login.setText("LOGIN");
                // The bitmap is cleared first, otherwise it would cover the avatar background set
                // on the next line.
                imageView.setImageBitmap(null);
                imageView.setBackgroundResource(R.drawable.avatar);

                deleteProfilePic();

                // Google sign-out finishes asynchronously, after this handler returns. The
                // Facebook logout is immediate.
                logOutWithGmail();
                logOutWithFacebook();
                FacebookSdk.sdkInitialize(getApplicationContext());
                LoginManager.getInstance().logOut();

                btn_logout.setVisibility(View.GONE);
                break;

            case R.id.login:
                if ( !login_status )
                    startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                break;
        }
    }

    public  void logOutWithGmail(){
        // Builds a new client and stores it in application.mGoogleApiClient, replacing any earlier
        // one. signOut needs a connected client, so it runs from onConnected. GOOGLE_ID is removed
        // only once the sign-out result arrives. On suspension or connection failure nothing
        // happens and GOOGLE_ID stays.
        application.mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        Auth.GoogleSignInApi.signOut(application.mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(@NonNull Status status) {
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

        // Starts the connection. The method returns before onConnected and the sign-out run.
        application.mGoogleApiClient.connect();
    }

    private void logOutWithFacebook(){
        // The SDK is initialised before LoginManager is used. FB_ID is removed right away, without
        // waiting for any result.
        FacebookSdk.sdkInitialize(getApplicationContext());
        LoginManager.getInstance().logOut();
        preferences.edit().remove("FB_ID").commit();
    }
    private void deleteProfilePic(){
        // Same file as localProfilePicPath. The boolean result of delete is ignored.
        File f = new File(getApplicationContext().getCacheDir(),"profilepic.jpg");
        if( f.exists() )
            f.delete();
    }

    private void showAlert(String alertText){
        // Because the dialog is not cancelable, only the OK button closes it.
        AlertDialog.Builder popup = new AlertDialog.Builder(this);
        popup.setCancelable(false);
        popup.setTitle("Manage Videos");
        popup.setMessage(alertText);
        popup.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        popup.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the flag after screens such as LoginActivity return. Only the logged-in branch
        // touches the views, so a logged-out screen keeps the state set by onCreate or by logout.
        login_status = preferences.getBoolean("LOGIN_STATUS",false);
        if (login_status) {
            btn_login.setBackgroundColor(Color.TRANSPARENT);
            btn_login.setTextColor(getResources().getColor(R.color.color_primary_text));
            btn_login.setText(preferences.getString("USER_NAME", null));
            btn_login.setEnabled(false);
            btn_logout.setVisibility(View.VISIBLE);
            checkForProfilePic();
        }
        // Sends one screen-view hit on every resume, including the first one after onCreate.
        mTracker.setScreenName("AccountActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // Ends this activity when back is pressed.
        super.onBackPressed();
        finish();
    }

}
