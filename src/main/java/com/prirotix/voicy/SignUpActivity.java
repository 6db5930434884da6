/*
 * Registers a new user by email. onCreate binds the form views and the analytics tracker. A
 * Register tap checks the network and validates the form in checkValidation. On Android M and
 * later it then asks for location permissions before starting MyTask. When both are granted,
 * getAddresses fills latitude and longitude from the last network fix and geocodes it into the
 * address field. MyTask reads that field on its background thread, builds a UserModel and sends it
 * through RequestService. The server's JSON reply decides whether savePreferences stores the login
 * and MainActivity opens, or a message is shown. The name, email and password fields are shared
 * state written by checkValidation and read later by MyTask and savePreferences, so validation has
 * to run first.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotix.R;
import com.prirotix.model.UserModel;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the Register, Terms and Privacy buttons and dispatches by
 * view id in onClick.
 */
public class SignUpActivity extends Activity implements View.OnClickListener {
    /**
     * Plain EditText inputs. checkValidation reads them first, but its later reads of the
     * TextInputEditText fields overwrite the values taken here.
     */
    EditText etFirstName, etLastName, txtPwd, txtEmail;
    TextInputLayout email_input_layout, password_input_layout, firstName_input_layout, lastName_input_layout;
    TextInputEditText email_tiEt, firstName_tiEt, lastName_tiEt, password_tiEt;
    Button btnRegister;
    Button btnTerms;
    Button btnPrivacy;
    /**
     * Trimmed form values set by checkValidation. MyTask and savePreferences read them afterwards,
     * so they are null until a validation pass has run.
     */
    String firstName, lastName, email, pwd;
    /**
     * Per-field validity flags. Each is recomputed on every checkValidation call and combined at
     * its end.
     */
    boolean chkname = false;
    boolean chkLastName = false;
    boolean chkpwd = false;
    boolean chkemail = false;
    /**
     * Set by getAddresses only when a last known network location exists. Otherwise they stay 0.0
     * and are sent as such in the UserModel.
     */
    double latitude = 0.00;
    double longitude = 0.00;
    String userName;
    String valid_email;
    Tracker mTracker;
    TextView tv_terms;
    AdView adViewBanner;
    String[] locDetails;
    /**
     * Reverse-geocoded address set in the permission callback. It stays null when permissions are
     * denied, on pre-M devices, or when no fix or geocoder result is found, and MyTask then falls
     * back to a stored country.
     */
    Address address;


    /**
     * Binds both the plain and the material text fields, since checkValidation reads from each,
     * and registers this activity for the three button clicks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_activity);
        // Lets the layout draw behind the status bar on KitKat and later while keeping insets
        // stable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // Casts to the app's Application subclass to get the shared analytics tracker; onResume
        // relies on mTracker being set here.
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();

       tv_terms  = (TextView) findViewById(R.id.tv_terms_accept);
        tv_terms.setTypeface(Utils.typeface_karla_regular);

        email_input_layout = (TextInputLayout) findViewById(R.id.input_layout_email);
        password_input_layout = (TextInputLayout) findViewById(R.id.input_layout_password);
        firstName_input_layout = (TextInputLayout) findViewById(R.id.input_layout_first_name);
        lastName_input_layout = (TextInputLayout) findViewById(R.id.input_layout_last_name);

        email_tiEt = (TextInputEditText) findViewById(R.id.input_email);
        firstName_tiEt = (TextInputEditText) findViewById(R.id.input_first_name);
        lastName_tiEt = (TextInputEditText) findViewById(R.id.input_last_name);
        password_tiEt = (TextInputEditText) findViewById(R.id.input_password);


        new Utils(getApplicationContext());
        TextView tvTitle = (TextView)findViewById(R.id.textTitle);

        etFirstName = (EditText) findViewById(R.id.et_firstName);
        etLastName = (EditText) findViewById(R.id.et_lastName);
        txtPwd = (EditText) findViewById(R.id.txtPassword);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnTerms = (Button) findViewById(R.id.terms);
        btnPrivacy = (Button) findViewById(R.id.privacy);
        btnRegister.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);

        tvTitle.setTypeface(Utils.typeface_karla_bold);
        etFirstName.setTypeface(Utils.typeface_karla_regular);
        etLastName.setTypeface(Utils.typeface_karla_regular);
        txtPwd.setTypeface(Utils.typeface_karla_regular);
        txtEmail.setTypeface(Utils.typeface_karla_regular);
        btnRegister.setTypeface(Utils.typeface_karla_regular);
        btnTerms.setTypeface(Utils.typeface_karla_regular);
        btnPrivacy.setTypeface(Utils.typeface_karla_regular);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view each time the activity comes to the foreground, not only on first
        // creation.
        mTracker.setScreenName("SignUpActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Switches to fullscreen on every resume, replacing the whole set of layout flags applied
        // in onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Each button first checks connectivity. Terms and Privacy open PrivacyActivity with the
        // page address passed in the LOAD extra.
        switch (v.getId()) {
            case R.id.btnRegister:
                boolean bl = Utils.isNetworkConnectionAvailable(getApplicationContext());
                if (bl == true) {
                    boolean b = checkValidation();
                    if (b) {
                         // From Android M, location is a runtime permission, so Dexter asks for
                         // both coarse and fine before the sign-up request. Older versions go
                         // straight to MyTask without reading an address.
                         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                             Dexter.withActivity(SignUpActivity.this)
                                     .withPermissions(
                                             Manifest.permission.ACCESS_COARSE_LOCATION,
                                             Manifest.permission.ACCESS_FINE_LOCATION)
                                     .withListener(new BaseMultiplePermissionsListener() {
                                         @Override
                                         public void onPermissionsChecked(MultiplePermissionsReport report) {
                                             // The address is looked up only when both permissions
                                             // are granted. A partial or full denial still
                                             // proceeds to MyTask with the address field
                                             // unchanged.
                                             if (report.areAllPermissionsGranted()) {
                                                 address = getAddresses();

                                             }
                                             // Runs inside the Dexter callback, so the request
                                             // starts only after getAddresses has returned.
                                             new MyTask().execute();
                                         }

                                     }).check();
                        }else {
                             new MyTask().execute();
                         }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.terms:
                bl = Utils.isNetworkConnectionAvailable(getApplicationContext());
                if (bl == true) {
                    Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);
                    intent.putExtra("LOAD", "http://www.app-site.example/terms.html");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.privacy:
                bl = Utils.isNetworkConnectionAvailable(getApplicationContext());
                if (bl == true) {

                    Intent intent = new Intent(getApplicationContext(), PrivacyActivity.class);
                    intent.putExtra("LOAD", "http://www.app-site.example/privacy.html");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Reads the four inputs, marks each invalid one with an error or a dialog, and returns true
     * only when all four flags end up true. For example, first name 'Ann', last name 'Lee', a
     * valid email and password 'abc' pass, while password 'ab' fails the length check.
     */
    private boolean checkValidation() {

        firstName = etFirstName.getText().toString().trim();
        lastName = etLastName.getText().toString().trim();
        userName = firstName +" "+ lastName;
        email = txtEmail.getText().toString().trim();
        pwd = txtPwd.getText().toString().trim();


        // These reads from the material text fields replace the values taken just above, so only
        // these inputs reach validation and the request.
        firstName = firstName_tiEt.getText().toString().trim();
        lastName = lastName_tiEt.getText().toString().trim();
        // Built from the trimmed names, e.g. 'Ann' and 'Lee' give 'Ann Lee'; savePreferences later
        // stores it lower-cased.
        userName = firstName +" "+ lastName;
        email = email_tiEt.getText().toString().trim();
        pwd = password_tiEt.getText().toString().trim();

        if (firstName.equals("")) {
            chkname = false;
            firstName_tiEt.setError("Enter First name");
        } else if (isValidEmailAddress(firstName)) {
            chkname = false;
            showAlert("UserName should not be an email id");
        } else {
            chkname = true;
            firstName_input_layout.setHelperText("");
        }
        if (lastName.equals("")) {
            chkLastName = false;
            lastName_tiEt.setError("Enter Last name");

        } else if (isValidEmailAddress(lastName)) {
            chkLastName = false;
            showAlert("UserName should not be an email id");

        } else {
            chkLastName = true;
        }
        if (email.equals("")) {
            chkemail = false;
            email_tiEt.setError("Enter Email");


        } else {
            if (!email.equals("")) {
                // The email flag comes straight from the full-string pattern match in
                // isValidEmailAddress.
                chkemail = isValidEmailAddress(email);
                if (chkemail == true) {
                    chkemail = true;
                } else {
                    chkemail = false;
                    email_tiEt.setError("Invalid Email");
                }
            }
        }
        if (pwd.equals("")) {
            chkpwd = false;
            password_tiEt.setError("Enter Password");
        } else {
            // Passwords of one or two characters are refused; three or more are accepted.
            if (pwd.length() < 3) {
                chkpwd = false;
                password_tiEt.setError("Password must be greater than 3 characters");
            } else {
                chkpwd = true;
            }
        }

        // Every check runs before this point, so all bad fields show their errors at once instead
        // of only the first.
        if (!chkname || !chkpwd || !chkemail || !chkLastName) {
            return false;
        }
        return true;
    }

    public boolean isValidEmailAddress(String email) {
        String expression = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Shows a one-button dialog that is dismissed on Ok, used for the name errors that are not set
     * as a field error.
     */
    private void showAlert(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();

    }

    /**
     * Marks the user as logged in and stores the lower-cased name and email with the server's user
     * id in the default shared preferences. commit writes synchronously, so the values are stored
     * before MainActivity starts.
     */
    private void savePreferences(String userId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
        editor.putBoolean("LOGIN_STATUS", true);
        editor.putString("USER_NAME", userName.toString().toLowerCase());
        editor.putString("EMAIL", email.toString().toLowerCase());
        editor.putString("USERID_AS_DEVICEID", userId);
        editor.commit();
    }

    /**
     * Uses only the network provider's last known location and requests no fresh update. When a
     * fix exists, the latitude and longitude fields are set and the Geocoder is asked for at most
     * one address. Returns null when the provider is off, no fix is cached, nothing is found or
     * the lookup throws IOException.
     */
    private Address getAddresses() {
        Address address = null;
        android.location.LocationManager locationManager = (android.location.LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Location location = null;

        if (isNetworkEnabled) {

            if (locationManager != null) {
                location = locationManager
                        .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        }
        locationManager.getBestProvider(new Criteria(), true);
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());

        if (location != null) {
            try {
                List<Address> addresses = gcd.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return address;
    }

    /**
     * Appends the coordinates to a base address held in the Google_Url string resource and reads
     * the whole response with a ten-second read timeout. It returns the formatted_address of the
     * third-from-last entry in the results array. A failed read returns an empty string, and a
     * JSON failure returns the raw response text.
     */
    public String getJosnFromUrl(double lat, double lng) {
        String jsonResult = null;
        String LATLNG_URLS = getApplicationContext().getResources().getString(R.string.Google_Url);
        final String url = LATLNG_URLS + lat + "," + lng + "&sensor=true";
        try {
            HttpURLConnection conn;
            URL url1 = new URL(url);
            conn = (HttpURLConnection) url1.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(10000);
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
            jsonResult = buffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (jsonResult != null) {
            try {
                JSONObject object = new JSONObject(jsonResult);
                JSONArray results = object.getJSONArray("results");
                // With five results the entry at index 2 is used. With fewer than three the index
                // is negative, so JSONException is thrown and the raw text is returned below.
                JSONObject o = results.getJSONObject(results.length() - 3);
                return o.getString("formatted_address");
            } catch (JSONException e) {
                e.printStackTrace();

            }
        } else {
            return "";
        }

        // On a parse failure the raw response is handed back
        return jsonResult;
    }

    /**
     * Sends the sign-up request off the main thread. onPreExecute shows a progress dialog,
     * doInBackground builds and posts the UserModel, and onPostExecute reads the reply on the main
     * thread. onClick creates a new instance for each tap.
     */
    class MyTask extends AsyncTask<Void, Void, String> {
        ProgressDialog userSave;
        /**
         * Defaults used when no geocoded address is available.
         */
        String city = "NA";
        String state = "NA";
        String pincode = "NA";
        String country = "NA";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userSave = new ProgressDialog(SignUpActivity.this);
            userSave.setMessage("Please wait...");
            userSave.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            // Address getters can return null, which then replaces the 'NA' default.
            if(address!=null) {
                city = address.getLocality();
                state = address.getAdminArea();
                pincode = address.getPostalCode();
                country = address.getCountryName();
            }
            else{

                // Without an address only the country is filled, from the COUNTRY preference or
                // 'NA' if it is absent; city, state and pincode stay 'NA'.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
               country = sharedPreferences.getString("COUNTRY", "NA");
            }
            final String pwd1 = pwd.toString();
            final String email1 = email.toString().toLowerCase();

            // Build fields can be null, so each one falls back to 'NA'.
            String deviceModel = (Build.MODEL == null) ? "NA" : Build.MODEL;
            String deviceManufacture = (Build.MANUFACTURER == null) ? "NA" : Build.MANUFACTURER;
            String deviceOSVersion = (Build.VERSION.RELEASE == null) ? "NA" : Build.VERSION.RELEASE;
            // ANDROID_ID is sent as the device id for the account.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            UserModel userModel = new UserModel();
            userModel.setUserName(userName);
            userModel.setEmailAddress(email1);
            userModel.setPassword(pwd1);
            userModel.setFirstName(firstName);
            userModel.setLastName(lastName);
            // Email sign-ups are sent as not yet validated, with age 0 and the social id, friends
            // and photo fields set to 'NA'.
            userModel.setValidEmail(String.valueOf(false));
            userModel.setAge(0);
            userModel.setFbFriends("NA");
            userModel.setCity(city);
            userModel.setState(state);
            userModel.setCountry(country);
            userModel.setDeviceModel(deviceModel);
            userModel.setDeviceManufacturer(deviceManufacture);
            userModel.setDeviceOStype("Android");
            userModel.setLatitude(latitude);
            userModel.setLongitude(longitude);
            userModel.setDeviceId(deviceId);
            userModel.setAppVersion(getAppVersion());
            userModel.setDeviceOSVersion(deviceOSVersion);
            userModel.setGoogleOrFbId("NA");
            userModel.setLoginWith("Email");
            userModel.setPhotoUrl("NA");
            userModel.setPincode(pincode);

            RequestService req = new RequestService(getApplicationContext());
            // Blocking network call; its returned string is handed to onPostExecute.
            String userSaveResp = req.loginOrSignUpServiceCall(userModel);
            return userSaveResp;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A Status of '0' is a refusal whose Message is shown. Any other status requires a
            // UserID, which is saved before MainActivity opens. A reply that lacks these keys or
            // is not JSON ends in the generic error toast. Every branch dismisses the progress
            // dialog.
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("Status");
                    if (status.equals("0")) {
                        String msg = jsonObject.getString("Message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        if (userSave != null)
                            userSave.dismiss();
                    } else {
                        String userId = jsonObject.getString("UserID");
                        savePreferences(userId);
                        Toast.makeText(getApplicationContext(), "Successfully registered.", Toast.LENGTH_SHORT).show();
                        if (userSave != null)
                            userSave.dismiss();
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP removes activities above an existing MainActivity in the task
                        // instead of stacking another copy.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);

                    }
                } catch (JSONException e) {
                    if (userSave != null)
                        userSave.dismiss();
                    Toast.makeText(getApplicationContext(), "Unable to process the request", Toast.LENGTH_SHORT).show();
                }
            } else {
                if (userSave != null)
                    userSave.dismiss();
                Toast.makeText(getApplicationContext(), "Unable to process the request !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the installed versionName, or 'na' when the package lookup throws
     * NameNotFoundException.
     */
    private String getAppVersion() {
        String version = "na";

        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            //do nothing
        }
        return version;
    }


    /**
     * Sends a GET to the given link on a new thread and ignores both the response and any
     * exception, so the caller learns nothing about the outcome.
     */
    public void verifyEmail(final String linkVerifyEmail) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    HttpClient httpclient = new DefaultHttpClient();


                    HttpGet httpGet = new HttpGet(linkVerifyEmail);


                    httpclient.execute(httpGet);

                } catch (ClientProtocolException e) {

                } catch (IOException e) {

                }


            }
        });

        thread.start();

    }

    /**
     * Joins every line of the stream without line separators and then closes it. If reading
     * throws, the stream is not closed.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
}
