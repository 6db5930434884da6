/*
 * Runs the sign-in screen, which offers email-and-password login against the app's web service as
 * well as Google and Facebook sign-in. For email login, the two fields are validated, then
 * ExecuteService posts the credentials, caches the profile picture and opens MainActivity when the
 * reply status is 1. Social logins may first resolve the device location. They then build a
 * UserModel through setUserData, and DownloadProfilePic saves and uploads the picture before
 * handing the model to UpdateLoginDetails, which registers the user and finishes the activity.
 * State passes mostly through default SharedPreferences keys such as LOGIN_STATUS, GOOGLE_ID,
 * FB_ID and USERID_AS_DEVICEID, and through fields that click handlers fill before background
 * tasks read them.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.ImageUtils;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.model.UserModel;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.UploadVideoToS3;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Google client's connection-failure listener through enableAutoManage in onCreate;
 * its onConnectionFailed body is empty, so a failed connection shows nothing to the user.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {

    TextInputEditText email_tiEt, password_tiEt;
    Button btn_login, btn_signup, btn_privacy, btn_terms;
    ImageButton fbLoginButton;
    SharedPreferences preferences;
    /**
     * Set by checkValidation, which ANDs chkemail and chkpwd to decide whether the email login
     * task may start.
     */
    boolean chkname = false, chkpwd = false, chkemail = false;
    Tracker mTracker;
    CallbackManager callbackManager;

    /**
     * checkValidation fills email and pwd on the main thread, and ExecuteService reads them in the
     * background, so validation has to run before the task is executed.
     */
    String email, pwd, name;
    /* Google sign-in */
    private GoogleSignInOptions gso;
    private ImageButton gmailSignInButton;
    /**
     * Request code passed to startActivityForResult for the Google sign-in intent;
     * onActivityResult tells that result apart from Facebook's by comparing against it.
     */
    private int RC_SIGN_IN = 100;
    TextView terms_tv, and_tv;
    Button forgot_password_btn;
    /**
     * Filled only when both location permissions are granted before a social login; setUserData
     * falls back to "NA" values and the stored COUNTRY when it is still null.
     */
    Address address;
    Application application;
    String fbAppId = "@string/facebook_app_id";
    /**
     * Overwritten by getAddresses when a last known network location exists; otherwise setUserData
     * sends 0.0 for both.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Static and also copied into the Application object, so other screens can reach the same
     * signed-in Google client.
     */
    public static GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Initialises the Facebook SDK before LoginManager or CallbackManager are used further
        // down.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Computes a SHA digest of each signing certificate and Base64-encodes it into a local;
        // any failure is logged under the AppLog tag.
        printHashKey(getApplicationContext());
        setContentView(R.layout.login_activity);
        // Layout-stable and layout-fullscreen flags let the content draw behind the system bars on
        // KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        email_tiEt = (TextInputEditText) findViewById(R.id.input_emai);
        password_tiEt = (TextInputEditText) findViewById(R.id.input_password);
        application = (Application) getApplication();
        mTracker = application.getDefaultTracker();
        terms_tv = (TextView) findViewById(R.id.tv_terms_accept);
        terms_tv.setTypeface(Utils.typeface_karla_regular);
        and_tv = (TextView) findViewById(R.id.and);
        and_tv.setTypeface(Utils.typeface_karla_regular);
        btn_terms = (Button) findViewById(R.id.terms);
        btn_terms.setTypeface(Utils.typeface_karla_regular);
        btn_privacy = (Button) findViewById(R.id.privacy);
        btn_privacy.setTypeface(Utils.typeface_karla_regular);
        forgot_password_btn = (Button) findViewById(R.id.forgotPwd);
        forgot_password_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent1 = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent1);
            }
        });
        // Both legal buttons open PrivacyActivity with the page address in the LOAD extra; without
        // a network connection only a toast appears.
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    Intent privacyIntent = new Intent(getApplicationContext(), PrivacyActivity.class);
                    privacyIntent.putExtra("LOAD", "http://app.example/privacy.html");
                    startActivity(privacyIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    Intent privacyIntent = new Intent(getApplicationContext(), PrivacyActivity.class);
                    privacyIntent.putExtra("LOAD", "http://app.example/terms.html");
                    startActivity(privacyIntent);
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_login = (Button) findViewById(R.id.btnLogin);
        btn_signup = (Button) findViewById(R.id.btnSignUp);
        /*-- Facebook Login controles ----*/
        fbLoginButton = (ImageButton) findViewById(R.id.fb_login_button);
        /* gmail controles*/
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        gmailSignInButton = (ImageButton) findViewById(R.id.sign_in_button);
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes failures to this activity's onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        application.mGoogleApiClient = mGoogleApiClient;
        gmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On API 23 and up, location permissions are asked at runtime first. The sign-in
                // intent is launched whether or not they are granted; only the address lookup
                // depends on the grant.
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Dexter.withActivity(LoginActivity.this)
                                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                .withListener(new BaseMultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {
                                            address = getAddresses();
                                        }
                                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                                        startActivityForResult(signInIntent, RC_SIGN_IN);
                                    }
                                }).check();
                    } else {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
                }
            }
        });
        btn_login.setTypeface(Utils.typeface_karla_regular);
        btn_signup.setTypeface(Utils.typeface_karla_regular);
        // The shared preference store used by the Facebook and Google result paths and by
        // onDestroy.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferences.getBoolean("LOGIN_STATUS", false);
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent signupIntent = new Intent(getApplicationContext(), SignUpActivity.class);
                startActivity(signupIntent);
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validation errors or the progress dialog appear; the
                // focus check avoids calling getWindowToken on a null view.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    // ExecuteService is started only when both fields pass checkValidation;
                    // otherwise the field errors stay visible.
                    if (checkValidation()) new ExecuteService(LoginActivity.this).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Dexter.withActivity(LoginActivity.this)
                                .withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                                .withListener(new BaseMultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {
                                            address = getAddresses();
                                        }
                                        // The Facebook callback has to be registered before
                                        // logInWithReadPermissions starts, because
                                        // onActivityResult forwards the returned result to
                                        // callbackManager.
                                        initialiseFacebookControles();
                                        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile"));
                                    }
                                }).check();
                    } else {
                        initialiseFacebookControles();
                        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile"));
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your network connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Gets the signatures with GET_SIGNATURES and hashes each one with a fresh SHA MessageDigest.
     * The Base64 text stays in a local variable, and exceptions are caught and logged.
     */
    public static void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hashKey = new String(Base64.encode(md.digest(), 0));
            }
        } catch (Exception e) {
            Log.e("AppLog", "error:", e);
        }
    }

    /**
     * When a FB_ID is already stored, the activity is finished instead of registering a callback.
     * In that case callbackManager stays null, so onActivityResult has nothing to forward Facebook
     * results to.
     */
    public void initialiseFacebookControles() {
        String fbId = null;
        try {
            // The catch covers a null preferences field; preferences is assigned in onCreate
            // before any click handler can call this.
            fbId = preferences.getString("FB_ID", null);
        } catch (NullPointerException npe) {
        }
        if (fbId == null) {
            callbackManager = CallbackManager.Factory.create();
            loginWithFb();
        } else finish();
    }

    /**
     * Registers one callback on the shared LoginManager. On success it fetches the user's profile
     * with a Graph me request, and cancel and error both show the same Login Failed toast.
     */
    private void loginWithFb() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Graph callback receives the user object, or null when the request failed; a
                // null object is silently ignored.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                if (object != null) {
                                    try {
                                        String id = object.getString("id");
                                        // Joins the picture endpoint, the user id and a query
                                        // asking for a 300 by 300 image with redirect=0, which
                                        // makes the endpoint answer with JSON instead of image
                                        // bytes. DownloadProfilePic detects that exact query text
                                        // to resolve the real image address.
                                        String profilePicUrl = "http://graph.facebook.com" + File.separator +
                                                id + File.separator + "picture?type=large&&width=300&height=300&redirect=0";
                                        profilePicUrl = (profilePicUrl == null) ? "NA" : profilePicUrl;
                                        // Removes the cache-directory copy only;
                                        // DownloadProfilePic deletes and rewrites its own copy in
                                        // the private app directory.
                                        deleteProfilePic();
                                        // Searches the serialized object text for the substring
                                        // email rather than calling has, so an email key makes
                                        // this branch run.
                                        if (object.toString().contains("email")) {
                                            // FB_ID is stored before the network steps, so a later
                                            // tap on the Facebook button sees it and finishes the
                                            // activity instead of logging in again.
                                            preferences.edit().putString("FB_ID", object.getString("id")).commit();
                                            savePreferences(object.getString("name"), object.getString("email"), profilePicUrl);
                                            UserModel userModel = setUserData(object.getString("id"), object.getString("name"), object.getString("email"),
                                                    object.getString("first_name"), object.getString("last_name"), profilePicUrl, "facebook");
                                            new DownloadProfilePic(getApplicationContext(), userModel).execute(profilePicUrl);
                                        } else {
                                            // No email from Facebook: keep the user data and mark that an email is required
                                            UserModel userModel = setUserData(object.getString("id"), object.getString("name"), object.getString("id") + "@gmail.com",
                                                    object.getString("first_name"), object.getString("last_name"), profilePicUrl, "facebook");
                                            // Hands the incomplete model to UpdateEmailActivity
                                            // through a static field, and sets EMAIL_REQUIRED so
                                            // the next screen knows to ask for an address. Here
                                            // the email is built from the id plus a fixed suffix.
                                            UpdateEmailActivity.staticUserModel = userModel;
                                            SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                                            SharedPreferences.Editor editor = sharedPreferences.edit();
                                            editor.putBoolean("EMAIL_REQUIRED", true);
                                            editor.commit();
                                            finish();
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Requests these fields explicitly; first_name and last_name are read with
                // getString, which throws JSONException when absent, and that exception is
                // swallowed.
                parameters.putString("fields", "id,email,name,gender,first_name,last_name,picture");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(getApplicationContext(), "Login Failed", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns the manifest versionName, or "na" when the package lookup fails; setUserData sends
     * it to the server.
     */
    private String getAppVersion() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "na";
        }
        return versionName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
// Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Any result with RC_SIGN_IN is treated as Google's; a cancelled or failed sign-in
            // gives isSuccess false and a Login Failed toast.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            int statusCode = result.getStatus().getStatusCode();
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                // Skips re-registration for the same account. With GOOGLE_ID "123" and an account
                // id of "123", the activity just finishes. A different id or no stored id goes
                // through signInwithGoogle.
                String googleId = preferences.getString("GOOGLE_ID", null);
                if (googleId == null) {
                    signInwithGoogle(acct);
                } else {
                    if ((googleId.equals(acct.getId().toString()))) finish();
                    else signInwithGoogle(acct);
                }
            } else
                Toast.makeText(this, "Login Failed", Toast.LENGTH_LONG).show();
        } else if (callbackManager != null) {
            // Every other request code is passed to the Facebook callback manager, but only once
            // initialiseFacebookControles has created it.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    //Signing in gmail
    private void signInwithGoogle(final GoogleSignInAccount acct) {
        // Connects the auto-managed client if it is not yet connected; the connect call does not
        // wait for completion.
        if (!mGoogleApiClient.isConnected())
            mGoogleApiClient.connect();
        deleteProfilePic();
        String photoUrl;
        String personName = acct.getDisplayName();
        String emailId = acct.getEmail();
        // A Google account without a photo gets "NA". DownloadProfilePic then fails to build a URL
        // from it, swallows the exception and still proceeds to UpdateLoginDetails.
        if (acct.getPhotoUrl() == null) photoUrl = "NA";
        else photoUrl = acct.getPhotoUrl().toString();
        savePreferences(personName, emailId, photoUrl);
        UserModel userModel = setUserData(acct.getId(), acct.getDisplayName(), acct.getEmail(), acct.getGivenName(), acct.getFamilyName(), photoUrl, "google");
        // Preferences are saved before the download, so LOGIN_STATUS is already true even if the
        // server registration later fails.
        new DownloadProfilePic(getApplicationContext(), userModel).execute(photoUrl);
    }

    /**
     * Works on the app cache directory; a missing file is not an error.
     */
    private void deleteProfilePic() {
        File profilePic = new File(getApplicationContext().getCacheDir(), "profilepic.jpg");
        if (profilePic.exists()) {
            profilePic.delete();
        }

    }

    /**
     * Chains two steps. doInBackground saves a JPEG and schedules its upload, then onPostExecute
     * always starts UpdateLoginDetails with the same model, whether or not the picture step
     * succeeded.
     */
    private class DownloadProfilePic extends AsyncTask<String, Void, String> {
        Context context;
        UserModel userModel;

        public DownloadProfilePic(Context context, UserModel userModel) {
            this.context = context;
            this.userModel = userModel;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {
            File profileFile = null;
            try {
                // getDir creates the private directory if needed; the path is set first, so the
                // final return has a file even when later steps fail.
                profileFile = (new ContextWrapper(getApplicationContext())).getDir("Prirotix", Context.MODE_PRIVATE);
                profileFile = new File(profileFile, "profilepic.jpg");
                URL photoUri = new URL(urls[0]);
                // Facebook picture URLs return JSON holding the real image URL
                if (urls[0].contains("width=300&height=300&redirect=0")) {
                    // For Facebook picture URLs, getDpURL returns JSON whose data.url field holds
                    // the real image address, which then replaces photoUri. A null reply is turned
                    // into an IOException and skips the rest.
                    String response = new RequestService(getApplicationContext()).getDpURL(urls[0]);
                    if (response == null) throw new IOException("Facebook picture URL not reachable");
                    JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
                    String dpURL = jsonObject.getString("url");
                    photoUri = new URL(dpURL);
                }
                Bitmap bm = null;
                try {
                    // A failed fetch leaves bm null; compress then throws inside the next try, and
                    // that catch skips both the save and the upload.
                    bm = BitmapFactory.decodeStream(photoUri.openConnection().getInputStream());
                } catch (IOException e) {
                }
                if (profileFile.exists()) {
                    profileFile.delete();
                }
                try {
                    FileOutputStream out = new FileOutputStream(profileFile);
                    // Writes the full-size image at JPEG quality 80 into the private file,
                    // replacing any earlier copy deleted just above.
                    bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    out.flush();
                    out.close();
                    //--uploading the file to amazon server
                    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    String deviceId = prefs.getString("USERID_AS_DEVICEID", null);
                    // Prefers the server user id saved as USERID_AS_DEVICEID and falls back to
                    // ANDROID_ID. The uploaded name becomes that value plus an underscore and
                    // profilepic.jpg, for example 42_profilepic.jpg for id 42.
                    deviceId = (deviceId == null) ? Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID) : deviceId;
                    // The uploaded copy is shrunk through ImageUtils to 100 by 100 and written to
                    // a temporary file, separate from the saved full-size file.
                    Bitmap resizeBitmap = ImageUtils.getCompressedBitmap(bm, 100, 100);
                    final UploadVideoToS3 uploadVideoToS3 = new UploadVideoToS3(context, LoginActivity.this);
                    final File tempFile = ImageUtils.bitmapToTempFile(context, resizeBitmap);
                    final String dpFileName = deviceId + "_" + "profilepic.jpg";
                    // the upload opens its progress dialog, which needs the main thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs uploadDp on the main thread because the upload opens its own
                            // progress dialog; this background task does not wait for the upload
                            // to finish.
                            uploadVideoToS3.uploadDp("prirotix-user/profilepic", dpFileName, tempFile, 0);
                        }
                    });
                } catch (Exception e) {
                }
            } catch (IOException e) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The returned path is ignored by onPostExecute, which only uses the stored model.
            return profileFile.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String s) {
            // Registration starts only after the picture step, so the server call never overlaps
            // the file write.
            super.onPostExecute(s);
            //sending data to server
            new UpdateLoginDetails().execute(userModel);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends one screen-view hit named LoginActivity each time the screen returns to the
        // foreground.
        mTracker.setScreenName("LoginActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // When a login has stored LOGIN_STATUS true, it sets RESULT_OK with LOGOUT "no" as the
        // result before the activity is torn down.
        boolean filestatus = preferences.getBoolean("LOGIN_STATUS", false);
        if (filestatus) {
            Intent result = new Intent();
            result.putExtra("LOGOUT", "no");
            setResult(RESULT_OK, result);
        }
        super.onDestroy();
    }

    private boolean checkValidation() {
        boolean ret = true;
        email = email_tiEt.getText().toString();
        pwd = password_tiEt.getText().toString();
        if ((email.equals(""))) {
            chkemail = false;
            email_tiEt.setError("Enter Email");
        } else if (!email.equals("")) {
            if (isValidEmailAddress(email)) {
                chkemail = true;
            } else {
                chkemail = false;
                email_tiEt.setError("Invalid Email");
            }
        }
        if (pwd.equals("")) {
            chkpwd = false;
            password_tiEt.setError("Enter Password");
        } else chkpwd = true;
        // Returns true only when both flags are true.
        if (!chkpwd || !chkemail) ret = false;
        return ret;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    //checking email
    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Handles email-and-password login. A modal progress dialog spans the request, and the result
     * is the Status string from the reply, or null when the reply could not be parsed.
     */
    private class ExecuteService extends AsyncTask<Void, Void, String> {
        ProgressDialog progressBar;
        SharedPreferences sp;
        Context context;
        /**
         * photoURL starts as "NA", so a reply without PhotoURL skips the picture download and
         * saves "NA" in preferences.
         */
        String userName = null, photoURL = "NA", userUniqueId = null;

        ExecuteService(Context context) {
            sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // The dialog is built in the constructor, which runs on the main thread, so it can be
            // shown from onPreExecute.
            this.progressBar = new ProgressDialog(LoginActivity.this);
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setMessage("please wait...");
            // Not cancelable, so the user cannot dismiss it while the request runs; onPostExecute
            // always dismisses it.
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            String status = null;
            RequestService requestService = new RequestService(getApplicationContext());
            // Uses the email and pwd fields that checkValidation filled just before execute.
            String response = requestService.userLoginNew(email, pwd);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status "1" means success. Any other value falls through to the
                // incorrect-credentials message in onPostExecute.
                status = jsonObject.getString("Status");

                if (status.equals("1")) {
                    // Marks the session as an email login in default preferences; apply writes in
                    // the background.
                    sp.edit().putBoolean("LOGIN_WITH_EMAIL", true).apply();
                    // If a push token was stored under regId in the ah_firebase preferences, it is
                    // sent with the email so the server links the token to this account.
                    SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
                    String token = sharedPreferences.getString("regId", null);
                    if (token != null) {
                        JSONObject jsonObject1 = new JSONObject();
                        try {
                            jsonObject1.put("EmailID", email);
                            jsonObject1.put("PushFCMToken", sharedPreferences.getString("regId", null));
                            requestService.update_user_details(jsonObject1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the first UserDetails entry is used; a missing userName throws
                    // JSONException, which turns the whole result into null and a Try again toast.
                    JSONObject object = jsonObject.getJSONArray("UserDetails").getJSONObject(0);
                    userName = object.getString("userName");
                    if (object.has("PhotoURL")) photoURL = object.getString("PhotoURL");
                    if (object.has("UserID")) {
                        userUniqueId = object.getString("UserID");
                        // The server user id replaces the device id for later uploads and
                        // registrations that read USERID_AS_DEVICEID.
                        preferences.edit().putString("USERID_AS_DEVICEID", userUniqueId).commit();
                    }
                    File profileFile = null;
                    // Downloads the photo only for a real URL. It writes the same private
                    // profilepic.jpg as DownloadProfilePic, at quality 100, and swallows all
                    // failures.
                    if (photoURL != null && !photoURL.equalsIgnoreCase("NA")) {
                        //storing the profile pic in the app's private directory
                        try {
                            profileFile = (new ContextWrapper(getApplicationContext())).getDir("Prirotix", Context.MODE_PRIVATE);
                            profileFile = new File(profileFile, "profilepic.jpg");
                            URL photoUri = new URL(photoURL);
                            Bitmap bm = null;
                            try {
                                bm = BitmapFactory.decodeStream(photoUri.openConnection().getInputStream());
                            } catch (IOException e) {
                            }
                            if (profileFile.exists()) {
                                profileFile.delete();
                            }
                            profileFile.createNewFile();
                            try {
                                FileOutputStream out = new FileOutputStream(profileFile);
                                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                            } catch (Exception e) {
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure, including one after status was already read, returns null so
                // the user sees Try again.
                status = null;
            }
            return status;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed before any toast or navigation so it never outlives the task's result
            // handling.
            progressBar.dismiss();
            if (s != null) {
                // On success, name, email and photo go to preferences, which sets LOGIN_STATUS,
                // before MainActivity starts.
                if (s.equals("1")) {// login
                    Toast.makeText(context, "Successfully loggedin", Toast.LENGTH_SHORT).show();
                    //storing the user details
                    savePreferences(userName, email.toString(), photoURL);
                    //--- starting the main activity
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // CLEAR_TOP brings an existing MainActivity instance to the top and removes
                    // the activities above it, instead of stacking a second copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else {
                    // Clears both fields after a rejected login, so the user has to type the
                    // credentials again.
                    email_tiEt.setText("");
                    password_tiEt.setText("");
                    Toast.makeText(context, "Email or password are incorrect", Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(context, "Try again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Marks the user as logged in and stores the display fields. commit writes synchronously, so
     * the values are visible right after this returns.
     */
    private void savePreferences(String userName, String emailId, String photoURL) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("LOGIN_STATUS", true);
        editor.putString("USER_NAME", userName);
        editor.putString("EMAIL", emailId);
        editor.putString("PHOTO_URL", photoURL);
        editor.commit();
    }

    /**
     * Reads the last known network-provider location without requesting an update, so it can find
     * nothing. When one exists, it stores latitude and longitude in the fields and
     * reverse-geocodes one address; otherwise it returns null.
     */
    private Address getAddresses() {
        LocationManager locationManager = (LocationManager)
                getApplicationContext().getSystemService(LOCATION_SERVICE);
// getting network status
        Boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Location location = null;
        if (isNetworkEnabled && locationManager != null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, true);
        List<Address> addresses = null;
        Address address = null;
        // Uses the device locale, so the locality and country names come back in the user's
        // language.
        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            if (location != null) {
                // Asks for at most one result; an empty or null list leaves the address null, and
                // an IOException is printed and ignored.
                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) address = addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Builds the registration payload for social logins. Fixed placeholders fill the fields the
     * providers do not supply, such as a password of "NA", age 0 and phone 0.
     */
    private UserModel setUserData(String id, String name, String email, String firstName, String lastName, String photoURL, String loginVia) {
        UserModel userModel = null;
        String deviceId = null;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same device-id rule as DownloadProfilePic: the server user id if known, else ANDROID_ID.
        deviceId = sharedPreferences.getString("USERID_AS_DEVICEID", null);
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }
        String phoneModel = (Build.MODEL == null) ? "NA" : Build.MODEL;
        String phoneManufacturer = (Build.MANUFACTURER == null) ? "NA" : Build.MANUFACTURER;
        String androidVersion = (Build.VERSION.RELEASE == null) ? "NA" : Build.VERSION.RELEASE;
        String city = "NA";
        String state = "NA";
        String country = "NA";
        String pincode = "NA";
        // With a geocoded address, city, state, country and postal code come from it; without one,
        // only country is taken from the stored COUNTRY preference, defaulting to "NA".
        if (address != null) {
            city = address.getLocality();
            state = address.getAdminArea();
            country = address.getCountryName();
            pincode = address.getPostalCode();
        } else {
            country = sharedPreferences.getString("COUNTRY", "NA");
        }
        userModel = new UserModel();
        // Joins the given and family names with a space, so "Ana" and "Lee" give "Ana Lee".
        userModel.setUserName(firstName + " " + lastName);
        userModel.setEmailAddress(email);
        userModel.setPassword("NA");
        userModel.setFirstName(firstName);
        userModel.setLastName(lastName);
        userModel.setAge(0);
        userModel.setPhoneNo(0);
        userModel.setFbFriends("NA");
        // Sent as the string "true".
        userModel.setValidEmail(String.valueOf(true));
        userModel.setCity(city);
        userModel.setState(state);
        userModel.setCountry(country);
        userModel.setDeviceModel(phoneModel);
        userModel.setDeviceManufacturer(phoneManufacturer);
        userModel.setDeviceOStype("Android");
        userModel.setLatitude(latitude);
        userModel.setLongitude(longitude);
        userModel.setDeviceId(deviceId);
        userModel.setAppVersion(getAppVersion());
        userModel.setDeviceOSVersion(androidVersion);
        userModel.setGoogleOrFbId(id);
        userModel.setLoginWith(loginVia);
        userModel.setPhotoUrl(photoURL);
        userModel.setPincode(pincode);
        return userModel;
    }

    /**
     * Posts the model to the login-or-signup service and finishes the activity on a null reply, on
     * "User Already Exists", or on success. Other failure messages are only toasted, and the
     * screen stays open.
     */
    class UpdateLoginDetails extends AsyncTask<UserModel, Void, String> {
        String id = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(UserModel... params) {
            String response = null;
            // Keeps the provider id so onPostExecute can store it after the reply.
            id = params[0].getGoogleOrFbId();
            response = new RequestService(getApplicationContext()).loginOrSignUpServiceCall(params[0]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String status = jsonObject.getString("Status");
                    // Status "0" is a rejection whose Message is shown, except for the
                    // existing-user case, which is treated as done.
                    if (status.equals("0")) {
                        String msg = jsonObject.getString("Message");
                        if (msg.equalsIgnoreCase("User Already Exists"))
                            finish();
                        else
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Stores the provider id under GOOGLE_ID for both Google and Facebook
                        // logins, plus the server UserID, which later calls use as the device id.
                        preferences.edit().putString("GOOGLE_ID", id).commit();
                        preferences.edit().putString("USERID_AS_DEVICEID", jsonObject.getString("UserID")).commit();
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Unable to process the request with gmail", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A null reply, for example when the request failed, shows Try again and still
                // closes the screen.
                Toast.makeText(getApplicationContext(), "Try again", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
