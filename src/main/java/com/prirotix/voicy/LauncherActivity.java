/*
 * Runs the launch screen: it shows a remote-config welcome message, registers for push when push
 * is off, and routes to MainActivity or WelcomeActivity after a fixed delay. On first run, with no
 * stored COUNTRY, it posts an installation record when online before starting the delay. The
 * delayed step then stores a country looked up from the network's mobile country code in a bundled
 * mcc.json asset. The stored country and a language flag in the default shared preferences decide
 * the next screen.
 */
package com.prirotix.voicy;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.amazonaws.AmazonClientException;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prirotix.R;
import com.prirotix.mobile.AWSMobileClient;
import com.prirotix.mobile.push.PushManager;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LauncherActivity extends Activity {

    /**
     * Delay in milliseconds that showSplashScreen passes to postDelayed before routing.
     */
    private static int SPLASH_TIME_OUT = 1500;
    TextView textView;
    /**
     * Set once in onCreate from the stored COUNTRY and never updated afterwards, so
     * showSplashScreen branches on whether a country existed at startup.
     */
    String country_pref;
    SharedPreferences preferences;
    /**
     * Stays a single space on first run, so installationRequest sends and saves " " as the
     * country; it is replaced only when a stored country exists.
     */
    private String country = " ";

    BroadcastReceiver mRegistrationBroadcastReceiver;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    String currentDate;
    PushManager pushManager;

    Tracker mTracker;
    /**
     * Holds the ANDROID_ID read in onCreate, which must happen before installationRequest puts it
     * in the request body and saves it.
     */
    String device_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.launcher_activity);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // textView must be assigned before fetchWelcome runs, because fetchWelcome writes to it
        // straight away.
        textView = findViewById(R.id.title);
        textView.setTypeface(Utils.typeface_karla_bold);


        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Developer mode makes fetchWelcome use a cache expiry of 0, so every launch fetches from
        // the service.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Defaults are set before fetchWelcome so its first setText shows the default
        // welcome_message until a fetch is activated.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        fetchWelcome();





        mTracker = ((Application) getApplication()).getDefaultTracker();


        final Date date = new Date();
        // Formats local time with no zone suffix, for example 2-digit fields like
        // yyyy-MM-ddT14:05:09; it is sent as CreatedAt.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        currentDate = sdf.format(date).toString();
        device_id = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);



        pushManager = AWSMobileClient.defaultMobileClient().getPushManager();
        // Registration is attempted only while push is disabled; a successful registerforPush
        // enables it, so later launches skip this step.
        if (!pushManager.isPushEnabled()) {
            registerforPush();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // read the stored country, if any
        country_pref = preferences.getString("COUNTRY", null);

        // First run: with a network the installation request is sent, and both of its callbacks
        // call showSplashScreen; without a network the splash starts at once and no installation
        // record is sent.
        if (country_pref == null) {
            if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                installationRequest();
            } else {

                showSplashScreen();
            }

        } else {
            country = country_pref;

            showSplashScreen();
        }
        // This check runs after the delayed routing is already scheduled; it only shows toasts or
        // a notification and does not stop navigation.
        int runOnceChecker = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (runOnceChecker != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(runOnceChecker)) {
                Toast.makeText(getApplicationContext(), "Google Play Service is not install/enabled in this device!", Toast.LENGTH_LONG).show();
                GooglePlayServicesUtil.showErrorNotification(runOnceChecker, getApplicationContext());
            } else {
                Toast.makeText(getApplicationContext(), "This device does not support for Google Play Service!", Toast.LENGTH_LONG).show();
            }
        }


    }

    /**
     * Posts a JSON installation record holding the device id, app version, time zone, device make
     * and model, OS release and creation time, with several fields sent as a single space. Either
     * callback then saves COUNTRY and USERID_AS_DEVICEID and starts the splash delay, so launch
     * continues whatever the server returns.
     */
    public void installationRequest() {

        JSONObject jsonObject = new JSONObject();
        URL obj = null;
        try {
            obj = new URL("https://api.installs.example/dev/newuser-installation");
            jsonObject.put("ObjectID",device_id);
            jsonObject.put("UserSelectedCountry",country);
            jsonObject.put("acmSenderID"," ");
            jsonObject.put("Appversion", getAppVersion());
            jsonObject.put("Channels"," ");
            jsonObject.put("DeviceToken", " ");
            jsonObject.put("InstallationID", " ");
            jsonObject.put("Timezone", TimeZone.getDefault().getID());
            jsonObject.put("DeviceManufacturer", Build.MANUFACTURER);
            jsonObject.put("DeviceModel", Build.MODEL);
            jsonObject.put("OSVersion",android.os.Build.VERSION.RELEASE);
            jsonObject.put("CreatedAt", currentDate);
            jsonObject.put("OSType", "android");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The request goes on the shared Volley queue, and Volley delivers these callbacks on the
        // main thread, where the layout and Handler calls need to run.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, obj.toString(), jsonObject,
                                                                    new Response.Listener<JSONObject>() {
                                                                        @Override
                                                                        public void onResponse(
                                                                                JSONObject response) {

                                                                            setContentView(R.layout.launcher_activity);

                                                                            SharedPreferences.Editor editor = preferences.edit();
                                                                            // On first run this saves " ", which
                                                                            // showSplashScreen later overwrites because
                                                                            // country_pref is still null.
                                                                            editor.putString("COUNTRY", country);
                                                                            editor.putString("USERID_AS_DEVICEID", device_id);
                                                                            editor.commit();
                                                                            showSplashScreen();
                                                                        }
                                                                    }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The error path repeats the success path exactly, so a failed request still saves
                // the device id and moves on.
                setContentView(R.layout.launcher_activity);

                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("COUNTRY", country);
                editor.putString("USERID_AS_DEVICEID", device_id);
                editor.commit();
                showSplashScreen();
            }
        });

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);


    }

    /**
     * Returns the manifest versionName, or "na" if the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersion() {
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            String version = pInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return "na";
        }
    }

    private void showSplashScreen() {
        // The Handler is created on the main thread in onCreate or in a Volley callback, so the
        // routing Runnable runs on the UI thread after SPLASH_TIME_OUT.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start the next activity


                Boolean language = preferences.getBoolean("LANGUAGE_PREFERENCE", false);


                // The asset is parsed and the MCC read on every run, even when the stored-country
                // branch never uses them.
                Map map = getMCCCountryFromAsset();
                String mcc_country = getMCCCode();

                // Any unusable code falls back to the key "9999" before the map lookup.
                if (mcc_country.equals("nul") || mcc_country == null) {
                    mcc_country = "9999";
                }


                // A country stored before this launch means a returning user: the language flag
                // alone chooses MainActivity or WelcomeActivity.
                if (country_pref != null) {

                    if (language) {
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                } else {

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    // First run: COUNTRY is replaced by the country mapped from the MCC, for
                    // example mcc "310" gives whatever mcc.json lists for "310". This overwrites
                    // the value the installation callbacks saved.
                    editor.putString("COUNTRY", map.get(mcc_country).toString());
                    editor.commit();

                    Intent i = new Intent(getApplicationContext(), WelcomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                }
                // close this activity
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    /**
     * Returns true for every SIM state except SIM_STATE_ABSENT, so states such as locked or
     * unknown also count as supported.
     */
    public static boolean isSimSupport(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return TelephonyManager.SIM_STATE_ABSENT != telephonyManager.getSimState();
    }

    /**
     * Takes the first three characters of the network operator string (MCC followed by MNC); for
     * example "310260" gives "310". Strings of three characters or fewer keep "9999".
     */
    private String getMCCCode() {
        String mcc = "9999";
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = telephonyManager.getNetworkOperator();
        if (simOperator != null) {
            if (simOperator.length() > 3) {
                mcc = simOperator.substring(0, 3);

                if (mcc == null) {
                    mcc = "9999";
                }
            }
        }

        if (mcc.equals("nul")) {
            mcc = "9999";
        }

        return mcc;

    }

    /**
     * Reads the whole mcc.json asset into one buffer sized by available() and decodes it as UTF-8;
     * returns null if opening or reading throws IOException.
     */
    private String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getApplicationContext().getAssets().open("mcc.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Builds a map from each entry's "mcc" string to its "country" string; it expects a JSON array
     * of objects with both keys.
     */
    private Map getMCCCountryFromAsset() {

        Map mccMap = new HashMap();

        try {
            JSONArray array = new JSONArray(loadJSONFromAsset());

            // A repeated mcc keeps the last entry's country. If a JSONException occurs mid-loop,
            // the entries read so far are returned.
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                mccMap.put(jsonObject.getString("mcc"), jsonObject.getString("country"));

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mccMap;
    }

    private void registerforPush() {
        // Registration runs on a background thread because the push manager calls may block. It
        // enables push and subscribes to the default topic only if registerDevice left the device
        // registered.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String exceptionString = null;
                // Register device if not already registered
                pushManager.registerDevice();
                if (pushManager.isRegistered()) {  // Check if device is registered
                    try {
                        pushManager.setPushEnabled(true);
                        pushManager.subscribeToTopic(pushManager.getDefaultTopic());
                    } catch (final AmazonClientException ace) {
                        // An AmazonClientException from enabling or subscribing becomes an error
                        // string; a device that is still unregistered yields the same string.
                        exceptionString = "Failed to register for push notifications.";
                    }
                } else {
                    exceptionString = "Failed to register for push notifications.";
                }
                return exceptionString;
            }


            @Override
            protected void onPostExecute(final String exception) {
                if (pushManager.isRegistered()) {
                    pushManager.getEndpointArn().length();
                }
            }
        }.execute();
    }


    /**
     * Sends a screen-view hit for each resume. setSystemUiVisibility replaces the whole flag set,
     * so FULLSCREEN here overrides the layout flags set in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("LauncherActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the current welcome_message (the default or the last activated value) immediately,
     * then fetches a new value and shows that once the fetch completes.
     */
    private void fetchWelcome() {
        textView.setText(mFirebaseRemoteConfig.getString("welcome_message"));

        long cacheExpiration = 3600; // 1 hour in seconds.
        // In developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // The listener is bound to this activity, so it is not called after the activity stops.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        // Called on failure as well; the text then stays at the previously active
                        // value.
                        displayWelcomeMessage();
                    }
                });
    }

    private void displayWelcomeMessage() {
        String welcomeMessage = mFirebaseRemoteConfig.getString("welcome_message");
        textView.setText(welcomeMessage);
    }

}
