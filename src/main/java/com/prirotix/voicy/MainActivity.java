/*
 * Runs the app's main screen: a bottom navigation bar swaps four fragments into one container, and
 * a button opens upload choices that need a stored login flag. Notification extras, read in both
 * onCreate and onNewIntent, lead to video playback, a hashtag list or a dub flow. That flow runs
 * permission check, song lookup, audio download, then the recorder, and its stages share one
 * progress dialog field. On create it fetches remote config to offer an update prompt, and each
 * resume fetches the user's followings once into the local database. The tab handler and the
 * resume and pause callbacks share the snackbar flags and the last selected tab id.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.util.IOUtils;
import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.effectcamera.GalleryVideoActivity;
import com.prirotix.effectcamera.RecordActivity;
import com.prirotix.firebasepushmessage.NotificationUtils;
import com.prirotix.firebasepushmessage.ObjectWrapperForBinder;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.FollowDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.LatestDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.PopularDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeFragment;
import com.prirotix.voicy.Fragments.MyInBoxFragment;
import com.prirotix.voicy.Fragments.ProfileScreenViews.ProfileFragment;
import com.prirotix.voicy.Fragments.SearchScreenViews.SearchFragment;
import com.prirotix.voicy.Interfaces.LogOutIistener;
import com.prirotix.voicy.LoginActivity;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Some fields are public static so other classes can reach the bottom bar, the toolbar views and
 * the progress dialog without holding this activity.
 */
public class MainActivity extends AppCompatActivity implements LogOutIistener {

    /**
     * Static, so it keeps pointing at this activity's bar after a new instance replaces it, until
     * that instance's onCreate assigns it again.
     */
    public static BottomNavigationView mBottomNav;
    FrameLayout main_container;
    Fragment fragment = null;
    FragmentManager manager;
    FragmentTransaction transaction;
    public static AppCompatDialog mProgressDialog;
    public static RelativeLayout toolbar, action_settings_ib;
    public static TextView toolBarText;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    public static boolean isAccountRefreshNeeded = false;
    Fragment musicFragment, searchFragment;
    /**
     * Window in milliseconds within which a second back press sends the app to the background.
     */
    private static final int TIME_INTERVAL = 3000;

    public final String FEEDS_FRAGMENT_TAG = "FEEDS_TAG";
    public final String SOUNDS_FRAGMENT_TAG = "SOUNDS_TAG";
    public final String ACCOUNT_FRAGMENT_TAG = "ACCOUNT_TAG";
    public final String SEARCH_FRAGMENT_TAG = "SEARCH_TAG";

    DatabaseHelper databaseHelper;
    boolean backtofeed = false;
    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    boolean STORAGE_PERMISSION = false, CAMERA_PERMISSION = false;

    RelativeLayout anim_rel_layout, login_alert_layout;
    Button btn_hideSnackbar, btn_hideLogin_alert;

    /**
     * show_snackbar arms the inbox panel after the sounds tab is reselected once, and
     * isShow_snackbar records whether the panel is currently slid into view.
     */
    boolean show_snackbar=false,isShow_snackbar=false;
    /**
     * Holds a menu item id such as R.id.action_feed, not an index, so it can be passed straight
     * back to setSelectedItemId.
     */
    int lastSelectedPosition;
    CoordinatorLayout coordinatorLayout;
    LinearLayout layout_UploadOptions;
    LinearLayout from_Gallery,from_Record;
    /**
     * Shared progress dialog: created in GetSongDetailsBySBSID.onPreExecute and dismissed by
     * whichever later stage of the dub flow ends it.
     */
    ProgressDialog dialog;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    NotificationUtils notificationUtils;
    boolean isFromNotification;

    ImageButton ib_UploadVideos,ib_upload_audio;

    /**
     * The fragment last given to loadfragment; loadfragment compares against it to skip replacing
     * a fragment with itself, so callers must update it after each load.
     */
    Fragment activeFrag;
    Fragment homeFragment = new HomeFragment();
    final FragmentManager fm = getSupportFragmentManager();
    Fragment active = homeFragment;
    boolean isLogin_alert_showing = false;
    SharedPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolBar);
        action_settings_ib = findViewById(R.id.action_settings_ib);
        toolBarText = findViewById(R.id.tv_displayName);
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Developer mode makes fetchAppVersion use a cache expiration of 0, so each launch asks
        // the service for fresh values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();

        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchAppVersion();

        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);
        String regId = pref.getString("regId", null);
        manager = getSupportFragmentManager();
        coordinatorLayout = findViewById(R.id.coordinateLayout);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        databaseHelper = new DatabaseHelper(getApplicationContext());

        // Registered in onResume and unregistered in onPause, so it only hears local
        // "pushNotification" broadcasts while this screen is in the foreground.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("pushNotification")) {
                    String message = intent.getStringExtra("message");
                    String title = intent.getStringExtra("title");
                }
            }
        };

        layout_UploadOptions = findViewById(R.id.layout_UploadOptions);
        layout_UploadOptions.setVisibility(View.GONE);
        from_Record = findViewById(R.id.from_Record);
        from_Gallery = findViewById(R.id.from_Gallery);

        ib_UploadVideos = findViewById(R.id.ib_UploadVideos);
        ib_UploadVideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Upload choices appear only when the default preferences hold LOGIN_STATUS true;
                // otherwise the login dialog is shown instead.
                if (preferences.getBoolean("LOGIN_STATUS",false)){
                    // Toggles the panel, and the icon swaps between upload and close so it shows
                    // what the next tap will do.
                    if(layout_UploadOptions.getVisibility()==View.VISIBLE){
                        layout_UploadOptions.setVisibility(View.GONE);
                        ib_UploadVideos.setImageResource(R.drawable.ic_upload_black_icon);
                    }else {
                        layout_UploadOptions.setVisibility(View.VISIBLE);
                        ib_UploadVideos.setImageResource(R.drawable.ic_close_black_icon);
                    }
                }else {
                    showLoginDialog();
                }
            }
        });

        from_Gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permission prompts exist from API 23; on older versions the manifest
                // grant is enough and the gallery opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    Dexter.withActivity(MainActivity.this)
                            .withPermissions(
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ).withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Both storage permissions must be granted; a partial grant only shows
                            // the denial toast.
                            if (report.areAllPermissionsGranted()) {
                                openGallery();
                            } else {
                                Toast.makeText(MainActivity.this, R.string.storage_permission_deney_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).check();
                }else {
                    openGallery();
                }
            }
        });

        from_Record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, RecordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_bottom, R.anim.out_to_top);
            }
        });

        mBottomNav = findViewById(R.id.bottom_navigation);
        mBottomNav.setBackgroundResource(R.drawable.bottom_navigation_bg);
        mBottomNav.setItemIconTintList(null);
        main_container = findViewById(R.id.main_container);
        musicFragment = new MyInBoxFragment();
        // Replaces the HomeFragment built by the field initializer, so the first feed shown is
        // this new instance.
        homeFragment = new HomeFragment();
        profileFragment = new ProfileFragment();
        searchFragment = new SearchFragment();

        // The first child of the bottom bar is its menu view; each item's icon view is resized to
        // 32 dp square. applyDimension converts dp to pixels, so on a density of 3.0 each side
        // becomes 96 px.
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) mBottomNav.getChildAt(0);
        for (int i = 0; i < menuView.getChildCount(); i++) {
            final View iconView = menuView.getChildAt(i).findViewById(R.id.icon);
            final ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, displayMetrics);
            iconView.setLayoutParams(layoutParams);
        }
        //Snackbar
        anim_rel_layout = findViewById(R.id.anim_relative_layout);

        btn_hideSnackbar = findViewById(R.id.caution_btn);
        btn_hideSnackbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSnackbar();
            }
        });

        //Login Alert
        login_alert_layout = findViewById(R.id.login_alert_rl);
        btn_hideLogin_alert = findViewById(R.id.close_login_alert_btn);
        btn_hideLogin_alert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        if (homeFragment == null) {
            homeFragment = new HomeFragment();
        }

        // Loads the feed and records it as active before the selection listener exists, so the
        // selection calls below cannot trigger a second load.
        loadfragment(homeFragment, FEEDS_FRAGMENT_TAG);
        activeFrag =  homeFragment;

        lastSelectedPosition = R.id.action_feed;
        // Called before setOnNavigationItemSelectedListener, so this preset selection runs no tab
        // logic.
        mBottomNav.setSelectedItemId(R.id.action_feed);
        mBottomNav.findViewById(R.id.action_feed).performClick();

        // Every branch hides the upload panel first. Reselecting the current tab does not reload
        // its fragment, except that the feed gets a new HomeFragment each time the user comes back
        // to it. Returning true marks the item selected even when only a dialog opens, which is
        // why the login dialog's close handlers select lastSelectedPosition again.
        mBottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_feed:
                        layout_UploadOptions.setVisibility(View.GONE);
                        ib_UploadVideos.setImageResource(R.drawable.ic_upload_black_icon);
                        if (isShow_snackbar){
                            hideSnackbar();
                        }
                        if (lastSelectedPosition != R.id.action_feed) {
                            // The feed is rebuilt rather than reused, so coming back to it starts
                            // from a fresh fragment.
                            homeFragment = new HomeFragment();
                            loadfragment(homeFragment, FEEDS_FRAGMENT_TAG);
                            activeFrag = homeFragment;
                        }
                        lastSelectedPosition = R.id.action_feed;
                        break;
                    case R.id.action_search:
                        layout_UploadOptions.setVisibility(View.GONE);
                        ib_UploadVideos.setImageResource(R.drawable.ic_upload_black_icon);
                        if (isShow_snackbar){
                            hideSnackbar();
                        }
                        if (lastSelectedPosition != R.id.action_search) {
                            if (searchFragment == null) {
                                searchFragment = new SearchFragment();
                            }
                            loadfragment(searchFragment, SEARCH_FRAGMENT_TAG);
                            activeFrag = searchFragment;
                        }
                        lastSelectedPosition = R.id.action_search;
                        break;
                    case R.id.action_sounds:
                        layout_UploadOptions.setVisibility(View.GONE);
                        ib_UploadVideos.setImageResource(R.drawable.ic_upload_black_icon);

                        // The first tap on this tab loads the fragment. The first reselect only
                        // arms show_snackbar, and the second reselect slides the inbox panel in if
                        // it is not already showing.
                        if (lastSelectedPosition != R.id.action_sounds) {
                            if (musicFragment == null) {
                                musicFragment = new MyInBoxFragment();
                            }
                            loadfragment(musicFragment, SOUNDS_FRAGMENT_TAG);
                            activeFrag = musicFragment;
                            lastSelectedPosition = R.id.action_sounds;
                        } else {
                            //Show Inbox Snackbar
                            if (show_snackbar){
                                if (!isShow_snackbar){
                                    showSnackbar();
                                }
                            }else {
                                show_snackbar = true;
                            }
                        }
                        break;
                    case R.id.action_account:
                        layout_UploadOptions.setVisibility(View.GONE);
                        ib_UploadVideos.setImageResource(R.drawable.ic_upload_black_icon);

                        if (isShow_snackbar){
                            hideSnackbar();
                        }
                        // Disarms the inbox panel so it needs two reselects of the sounds tab
                        // again.
                        show_snackbar = false;

                        // lastSelectedPosition moves to the account tab only after a successful
                        // login check, so an abandoned login dialog can return the bar to the
                        // previous tab.
                        if (preferences.getBoolean("LOGIN_STATUS", false)) {
                            if (profileFragment == null) {
                                profileFragment = new ProfileFragment();
                            }
                            lastSelectedPosition = R.id.action_account;
                            loadfragment(profileFragment, ACCOUNT_FRAGMENT_TAG);
                            activeFrag = profileFragment;
                        } else if (preferences.getBoolean("EMAIL_REQUIRED", false) && UpdateEmailActivity.staticUserModel != null) {
                            startActivity(new Intent(MainActivity.this, UpdateEmailActivity.class));
                        } else {
                            showLoginDialog();
                        }

                        break;
                }
                return true;
            }
        });

        // Notification launches carry IS_FROM_NOTIFICATION plus a command string; the command is
        // compared ignoring case and picks one of four destinations.
        Intent intent = getIntent();
        if (intent != null) {
            isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
            System.out.println("isfrom notif >>>"+isFromNotification);
            if (isFromNotification) {
                String command = intent.getStringExtra("NOTIFICATION_COMMAND_VALUE");
                System.out.println("Command Value >>> " + command);
                Serializable obj = intent.getSerializableExtra("NOTIFICATION_DATA");
                if (command.equalsIgnoreCase("videoplay")) {
                    // The serialized model is passed on through a Bundle binder wrapper instead of
                    // as an extra; the videoplay and newcomment branches differ only in the
                    // newcomment flag.
                    VideosModel model = (VideosModel) obj;
                        Intent intent2 = new Intent(getApplicationContext(),VideoActivity.class);
                    System.out.println("VIDEOS MODEL OBJECT re >>> "+obj);
                    Bundle bundle = new Bundle();
                    bundle.putBinder("NOTIFICATION_DATA", new ObjectWrapperForBinder(model));
                    intent2.putExtras(bundle);
                    intent2.putExtra("IS_FROM_NOTIFICATION",true);
                    intent2.putExtra("newcomment",false);
                    startActivity(intent2);
                } else if (command.equalsIgnoreCase("newcomment")) {
                    VideosModel model = (VideosModel) obj;
                    Intent intent2 = new Intent(getApplicationContext(), VideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBinder("NOTIFICATION_DATA", new ObjectWrapperForBinder(model));
                    intent2.putExtras(bundle);
                    intent2.putExtra("IS_FROM_NOTIFICATION",true);
                    intent2.putExtra("newcomment",true);
                    startActivity(intent2);
                }else if (command.equalsIgnoreCase("makedub")) {
                    // The makedub command starts the permission check, song lookup and audio
                    // download chain using the notification's SBSID.
                    processNotificationIntent(intent.getStringExtra("NOTIFICATION_SBSID"));
                } else if (command.equalsIgnoreCase("hashtag")) {
                    String tag_id = intent.getStringExtra("tag_val");
                    navigateToHashTagActivity(tag_id);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Intent null", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Pauses the shared static players of the popular, latest and followed feeds by clearing their
     * play-when-ready flag. Any of them that is null is skipped.
     */
    public void playerStatus() {
        if (PopularDubVideos.privious_player != null) {
            PopularDubVideos.privious_player.setPlayWhenReady(false);
        }
        if (LatestDubVideos.privious_player!=null){
            LatestDubVideos.privious_player.setPlayWhenReady(false);
        }
        if (FollowDubVideos.privious_player!=null){
            FollowDubVideos.privious_player.setPlayWhenReady(false);
        }
    }

    public void loadfragment(Fragment fragment, String tag) {
        // Reference comparison with activeFrag, so passing the fragment already shown does
        // nothing. The caller sets activeFrag itself afterwards.
        if (activeFrag != fragment) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.replace(R.id.main_container, fragment, tag);
            // Each switch is pushed on the back stack, while onBackPressed handles back itself and
            // does not pop it.
            ft.addToBackStack(null);
            // commitAllowingStateLoss does not throw if the activity state was already saved, but
            // that transaction may then be lost on restore.
            ft.commitAllowingStateLoss();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 12 is the request code used for LoginActivity in showLoginDialog. Selecting the account
        // tab reruns the tab handler, which checks LOGIN_STATUS again.
        if (requestCode==12){
            mBottomNav.setSelectedItemId(R.id.action_account);
        }else if (resultCode==RESULT_OK){
            // Other results must be RESULT_OK with a LOGOUT extra: "yes" returns to the feed and
            // "no" keeps the account tab. A missing extra changes nothing.
            String status = data.getStringExtra("LOGOUT");
            if (status!=null) {
                if (status.equalsIgnoreCase("yes")) {
                    mBottomNav.setSelectedItemId(R.id.action_feed);
                } else if (status.equalsIgnoreCase("no")) {
                    mBottomNav.setSelectedItemId(R.id.action_account);
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Every press stores its time below, so only two presses less than 3000 ms apart exit. For
        // example, presses at 10,000 and 12,000 ms pass because 13,000 > 12,000, while presses at
        // 10,000 and 13,500 ms only show the toast again. The initial value 0 makes the first
        // press always show the toast.
        if ((lastExitAttempt + TIME_INTERVAL) > System.currentTimeMillis()) {
            //Exit from Application
            moveTaskToBack(true);
        } else {
            Toast toast=Toast.makeText(this, "Tap again to exit the app",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
            v.setTextColor(getResources().getColor(R.color.white));
            ColorDrawable toastColor = new ColorDrawable(0x95000000);
            toast.getView().setBackground(toastColor);
            toast.show();
        }
        lastExitAttempt = System.currentTimeMillis();
    }

    /**
     * Time in milliseconds of the last back press; 0 until the first one.
     */
    long lastExitAttempt = 0;
    Fragment profileFragment;

    /**
     * Sets the flag right away, before the 500 ms animation ends. The single target value moves
     * the panel from its current offset to -45 dp.
     */
    public void showSnackbar(){
        isShow_snackbar = true;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(anim_rel_layout,
                "translationY", -Utils.convertDpToPx(MainActivity.this,45));
        objectAnimator.setRepeatCount(0);
        objectAnimator.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }
    /**
     * Animates to +45 dp rather than 0, so the hidden and shown positions are fixed offsets 90 dp
     * apart, not a return to the layout position.
     */
    public void hideSnackbar(){
        isShow_snackbar = false;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(anim_rel_layout,
                "translationY", Utils.convertDpToPx(MainActivity.this,45));
        objectAnimator.setRepeatCount(0);
        objectAnimator.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(objectAnimator);
        animatorSet.start();
    }

    /**
     * Shows a full-screen, cancelable login prompt. The close button and the background view both
     * dismiss it and reselect lastSelectedPosition, so the bar does not stay on the tab that
     * opened it.
     */
    public void showLoginDialog(){
        final  Dialog dialog = new Dialog(this,android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnim;
        dialog.show();

        Button btn_login = dialog.findViewById(R.id.btn_login);
        Button btn_signUp = dialog.findViewById(R.id.btn_signup);
        Button btn_close = dialog.findViewById(R.id.btn_close_dialog);

        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mBottomNav.setSelectedItemId(lastSelectedPosition);
            }
        });

        dialog.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                mBottomNav.setSelectedItemId(lastSelectedPosition);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this,LoginActivity.class);
                // Request code 12 is what onActivityResult matches to select the account tab after
                // login returns.
                startActivityForResult(intent,12);
                dialog.dismiss();
            }
        });
        btn_signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up is started without a result, so returning from it does not select any
                // tab.
                Intent intent = new Intent(MainActivity.this,SignUpActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Copies the content behind the URI to the root of external storage under the URI's last path
     * segment and returns that copy's absolute path. It returns null when no name can be taken
     * from the URI.
     */
    public static String getFilePathFromURI(Context context, Uri uri) {
        //copy file and send new file path
        String fileName = getFileName(uri);
        if (!TextUtils.isEmpty(fileName)) {
            File dir= new File(Environment.getExternalStorageDirectory()+File.separator+fileName);
            copy(context, uri, dir);
            return dir.getAbsolutePath();
        }
        return null;
    }

    /**
     * Takes the text after the last '/' of the URI path. For example, "/external/video/media/42"
     * gives "42", and a path with no slash gives null.
     */
    public static String getFileName(Uri uri) {
        if (uri == null) return null;

        String fileName = null;
        String path = uri.getPath();

        int cut = path.lastIndexOf('/');

        if (cut != -1) {
            fileName = path.substring(cut + 1);
        }

        return fileName;
    }

    /**
     * Streams the content resolver's input into the destination file with IOUtils.copy. A null
     * stream from the resolver returns without creating the file, and an IOException is only
     * printed.
     */
    public static void copy(Context context, Uri srcUri, File dstFile) {
        try {
            InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
            if (inputStream == null) return;
            OutputStream outputStream = new FileOutputStream(dstFile);
            IOUtils.copy(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen closes the keyboard and the upload panel, and resets its icon,
        // whatever state they were left in.
        Utils.hideKeyboard(this);
        layout_UploadOptions.setVisibility(View.GONE);
        ib_UploadVideos.setImageResource(R.drawable.ic_upload_black_icon);
        if (preferences.getBoolean("LOGIN_STATUS",false)){
            // GET_FOLLOWERS is set true once a followings list has been stored, so this fetch runs
            // on resumes until one succeeds.
            if (!preferences.getBoolean("GET_FOLLOWERS",false)){
                Get_Followers_Service service = new Get_Followers_Service(getApplicationContext());
                service.execute();
            }
        }
        // Disarms the inbox panel, so after any pause the sounds tab must be reselected twice
        // again to show it.
        show_snackbar = false;
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));
    }

    @Override
    public void OnLogoutListener() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing progress dialog here keeps it from outliving its window.
        if (dialog!=null){
            if (dialog.isShowing()){
                dialog.dismiss();
            }
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            isFromNotification = intent.getBooleanExtra("IS_FROM_NOTIFICATION", false);
            if (isFromNotification) {
                String command = intent.getStringExtra("NOTIFICATION_COMMAND_VALUE");
                Serializable obj = intent.getSerializableExtra("NOTIFICATION_DATA");
                if (command.equalsIgnoreCase("videoplay")) {
                    VideosModel model = (VideosModel) obj;

                    Intent intent2 = new Intent(getApplicationContext(),VideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBinder("NOTIFICATION_DATA", new ObjectWrapperForBinder(model));
                    intent2.putExtras(bundle);

                    intent2.putExtra("IS_FROM_NOTIFICATION",true);
                    intent2.putExtra("newcomment",false);
                    startActivity(intent2);
                } else if (command.equalsIgnoreCase("newcomment")) {
                    VideosModel model = (VideosModel) obj;

                    Intent intent2 = new Intent(getApplicationContext(),VideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBinder("NOTIFICATION_DATA", new ObjectWrapperForBinder(model));
                    intent2.putExtras(bundle);

                    intent2.putExtra("IS_FROM_NOTIFICATION",true);
                    intent2.putExtra("newcomment",true);
                    startActivity(intent2);
                } else if (command.equalsIgnoreCase("makedub")) {
                    processNotificationIntent(intent.getStringExtra("NOTIFICATION_SBSID"));
                } else if (command.equalsIgnoreCase("hashtag")) {
                    String tag_id = intent.getStringExtra("tag_val");
                    navigateToHashTagActivity(tag_id);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The snackbar is slid out before pausing so the screen does not resume with it showing
        // while isShow_snackbar stays stale.
        if (isShow_snackbar){
            hideSnackbar();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Fetches, in the background, the list of accounts the logged-in user follows, then stores
     * each followed email in the local database for the user's stored EMAIL.
     */
    private class Get_Followers_Service extends AsyncTask<Void, Void, String> {
        Context context;
        SharedPreferences preferences;
        Get_Followers_Service(Context context) {
            this.context = context;
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            RequestService service = new RequestService(getApplicationContext());
            // Asks for the first page, index 0, of followings for the email saved at login.
            String response = service.get_User_Followings_List(preferences.getString("EMAIL",null), 0);
            JSONObject object = null;
            String result = null;
            try {
                object = new JSONObject(response);
                String status = object.getString("Status");
                // Status "1" returns the whole response for onPostExecute to parse again; "0"
                // returns the server message, and any other status or a JSON error returns null.
                if (status.equals("1")) {
                    result = response;
                } else if (status.equals("0")) {
                    result = object.getString("Message");
                }
            } catch (JSONException e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                process_followers_List_Response(s);
            }
        }

        /**
         * Acts only when Status reads as integer 1; org.json's getInt also accepts the string "1".
         * The flag is written before the loop, so a JSON error partway through still stops later
         * refetches.
         */
        public void process_followers_List_Response(String json_data) {
            if (json_data != null) {
                try {
                    JSONObject object = new JSONObject(json_data);
                    int status = object.getInt("Status");
                    if (status == 1) {
                        preferences.edit().putBoolean("GET_FOLLOWERS", true).commit();
                        JSONArray array = object.getJSONArray("Following");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject following_object = array.getJSONObject(i);
                                // A missing EmailID throws JSONException, which is caught and ends
                                // the loop, so entries after it are not stored.
                                String email_id = following_object.getString("EmailID");
                                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                                databaseHelper.insertFollower(email_id,preferences.getString("EMAIL",null));
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    ///dubWithSimilarSound
    private String downLoadAudio(String audioURL,String audioName,String audio_id) {
        File root = Environment.getExternalStorageDirectory();
        File wallpaperDirectory = new File(root + File.separator + "Dub_My_Selfi");
        if (!wallpaperDirectory.exists()) {
            wallpaperDirectory.mkdir();
        }
        final File myFile = new File(wallpaperDirectory, audio_id+"_"+audioName+".m4a");
        // Rejects names that resolve outside the folder, such as an audioName containing "../",
        // before any network work.
        if (!isInsideDirectory(wallpaperDirectory, myFile)) {
            return null;
        }
        if (!myFile.exists()) {
            try {
                URL url = new URL(audioURL);
                HttpURLConnection urlConnection = (HttpURLConnection)
                        url.openConnection();
                int responseCode = urlConnection.getResponseCode();
                if (responseCode==HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = urlConnection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    // Reads the response one byte at a time into a buffer that grows from an
                    // initial 50 bytes, then writes it to the file in one call. The whole sound is
                    // held in memory first.
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bufferedInputStream.read()) != -1) {
                        byteArrayBuffer.append((byte) current);
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(myFile);
                    fileOutputStream.write(byteArrayBuffer.toByteArray());
                    fileOutputStream.close();
                } else {
                    urlConnection.disconnect();
                    return null;
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                // Removes a partly written file so a later call does not treat it as a finished
                // download and skip the fetch.
                myFile.delete();
                dialog.dismiss();
                return null;
            }
        }
        return myFile.getAbsolutePath();
    }

    /**
     * Compares canonical paths, which resolve ".." and links. The separator appended to the base
     * keeps a sibling such as "/sd/Dub2/a" from matching "/sd/Dub". A failure to resolve counts as
     * outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    ///dubWithSimilarSound
    private class DownloadAudio extends AsyncTask<String, Void, String> {
        String audio_url = null;
        String audio_name = null;
        String audio_id = null;
        String user_name = null;
        String audio_duration=null, sbsid=null, language=null;

        @Override
        protected String doInBackground(String... strings) {
            audio_url = strings[0];
            audio_name = strings[1];
            audio_id = strings[2];
            user_name = strings[3];
            audio_duration = strings[4];
            sbsid = strings[5];
            language = strings[6];
            String server_path = downLoadAudio(audio_url,audio_name,audio_id);
            return server_path;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Ends the progress dialog that GetSongDetailsBySBSID left open, then opens the
            // recorder only when a local path came back.
            dialog.dismiss();
            if (s!=null){
                navigateToVideoRecordActivity(audio_id,s,audio_name,user_name,audio_duration,sbsid,language);
            }
        }
    }

    /**
     * Passes the downloaded sound and its details to the recorder, tagging the source as a
     * notification.
     */
    private void navigateToVideoRecordActivity(String audioID,String audioPath,String audioName,String userName,String audioDuration,String sbsid,String language){
        Intent intent2 = new Intent(getApplicationContext(), NewVideoRecordActivity.class);
        intent2.putExtra("AUDIO_ID", audioID);
        intent2.putExtra("AUDIO_PATH", audioPath);
        intent2.putExtra("AUDIO_NAME", audioName);
        intent2.putExtra("USER_NAME", userName);
        // The duration string is parsed to a float, so "15.5" becomes 15.5f, and a non-numeric
        // value throws NumberFormatException here.
        intent2.putExtra("AUDIO_DURATION",Float.parseFloat(audioDuration));
        intent2.putExtra("SONG_CATEGORY",language);
        intent2.putExtra("DUB_SOURCE","Notification");
        intent2.putExtra("SBSID",sbsid);
        startActivity(intent2);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // After the storage request is granted, it asks for the camera only if the camera is
            // not yet granted.
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                }
            }

            case MY_PERMISSIONS_REQUEST_CAMERA:
                // CAMERA_PERMISSION only becomes true here; this method never sets
                // STORAGE_PERMISSION.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CAMERA_PERMISSION = true;
                }
                break;
        }
    }

    /**
     * Before the song lookup starts on API 23 and above, the camera and both storage permissions
     * must all be granted. On older versions the lookup starts directly.
     */
    private void processNotificationIntent(String sbsid){
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Dexter.withActivity(this)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ).withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            GetSongDetailsBySBSID getSongDetails = new GetSongDetailsBySBSID();
                            getSongDetails.execute(sbsid);
                        } else {
                            Toast.makeText(MainActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                        }
                    }
                }).check();

            }else{
                GetSongDetailsBySBSID getSongDetails = new GetSongDetailsBySBSID();
                getSongDetails.execute(sbsid);
            }
        }catch (NullPointerException e){

        }
    }

    private void fetchAppVersion(){
        // The expiration is in seconds, so 3600 lets values cached for up to an hour be reused.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
        // will use fetch data from the Remote Config service, rather than cached parameter values,
        // if cached parameter values are more than cacheExpiration seconds old.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
            .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.isSuccessful()) {
                        // After config data is successfully fetched, it must be activated before newly fetched
                        // values are returned.
                        mFirebaseRemoteConfig.activateFetched();
                    }
                    // Called whether or not the fetch succeeded, so on failure it compares against
                    // the defaults or values activated earlier.
                    displayUpdate();
                }
                });
    }

    /**
     * Prompts when the installed versionName differs, ignoring case, from the remote
     * current_app_version_android and Utils.compareVersionNames returns -1. Any other result means
     * no prompt.
     */
    public void displayUpdate(){
        String current_version = mFirebaseRemoteConfig.getString("current_app_version_android");
        String update_message = mFirebaseRemoteConfig.getString("android_app_update_message");
        // get the version number of the current installed app
        String installed_version = "";
        try {
            PackageInfo packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            installed_version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        }

        if(!current_version.equalsIgnoreCase(installed_version)){
            int version_backend_vs_device = Utils.compareVersionNames(installed_version,current_version);
            if (version_backend_vs_device == -1){
                // remind_commit_time is 0 until "Later" is tapped, and "Update" resets it to 0. A
                // nonzero time holds the prompt back for 24 × 60 × 60 × 1000 = 86,400,000 ms. For
                // example, "Later" at T shows it again only once the clock passes T + 86,400,000.
                long device_time_in_millis = preferences.getLong("remind_commit_time",0);
                if(device_time_in_millis > 0) {
                    if ((device_time_in_millis+(24 * 60 * 60 * 1000)) < System.currentTimeMillis()){
                        showUpdateDialog(update_message);
                    }
                }else{
                    showUpdateDialog(update_message);
                }

            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps, so one of the three buttons must end
     * it. Update opens the store page for this package and clears the reminder time, Later stores
     * now as the reminder time, and Cancel leaves it unchanged.
     */
    private void showUpdateDialog(String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(message);
        alertDialogBuilder.setPositiveButton("Update",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int id) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageInfo.packageName)));
                preferences.edit().putLong("remind_commit_time",0).commit();
                dialog.dismiss();

            }
        });
        alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setNeutralButton("Later",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,int id) {
                preferences.edit().putLong("remind_commit_time", System.currentTimeMillis()).commit();
                dialog.dismiss();
            }
        });

        alertDialogBuilder.setCancelable(false);

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    ///makeSimilarDub
    private class GetSongDetailsBySBSID extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MainActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Loading ...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String sbsid = strings[0];
            String json_data = null;
            try {
                RequestService requestService = new RequestService(getApplicationContext());
                 json_data = requestService.getSongBySBSID(sbsid);
            }catch (SocketTimeoutException e){
            }
            return json_data;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                dialog.dismiss();
                return;
            }
            try {
                // All ten keys must be present in the first Sound entry, since a missing one
                // throws JSONException and only dismisses the dialog. Only seven of the values are
                // passed to DownloadAudio.
                JSONObject object = new JSONObject(s);
                String Status = object.getString("Status");
                if(Status.equals("1")){
                    JSONArray array = object.getJSONArray("Sound");
                    if (array.length()>0){
                        JSONObject jsonObject = array.getJSONObject(0);
                        String songID = jsonObject.getString("SongID");
                        String Duration = jsonObject.getString("Duration");
                        String SBSID = jsonObject.getString("SBSID");
                        String SongURL = jsonObject.getString("SongURL");
                        String UploadedBy = jsonObject.getString("UploadedBy");
                        String SoundName = jsonObject.getString("SoundName");
                        String Hits = jsonObject.getString("Hits");
                        String language = jsonObject.getString("Lang");
                        String CreatedAt = jsonObject.getString("CreatedAt");
                        String Email = jsonObject.getString("Email");
                        DownloadAudio downloadAudio = new DownloadAudio();
                        // The argument order must match the indexes DownloadAudio reads in
                        // doInBackground.
                        downloadAudio.execute(SongURL,SoundName,songID,UploadedBy,Duration,SBSID,language);
                    }else{
                        dialog.dismiss();
                    }
                }else{
                    dialog.dismiss();
                }
            } catch (JSONException e) {
                dialog.dismiss();
            }
        }
    }

    public void navigateToHashTagActivity(String tag){
        // Adds a leading '#' when missing, so "dance" and "#dance" both open the list for
        // "#dance".
        if (!tag.startsWith("#")){
            tag = "#"+tag;
        }
        Intent intent = new Intent(MainActivity.this, TaggedVideosActivity.class);
        intent.putExtra("TAG_ID",tag);
        // FLAG_ACTIVITY_NEW_TASK starts the tagged-video screen as a new task rather than on top
        // of this activity's back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reached from the gallery option after both storage permissions are granted, or directly
     * below API 23.
     */
    public void openGallery() {
        Intent intent6 = new Intent(MainActivity.this, GalleryVideoActivity.class);
        startActivity(intent6);
    }


}
