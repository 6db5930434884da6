/*
 * Collects a new user's display name, user name, gender and default video language, then registers
 * the account with a remote service. Pressing continue checks the fields on the device and posts
 * the user name to a uniqueness check. A status of 1 from that check leads to register, which on
 * Android M and later asks for location permission and, if it is granted, reverse-geocodes the
 * last known network location into the address field. loginOrSignUpServiceCall then builds the
 * signup JSON from the form, selectGender, selectLang, the location and device details.
 * loginResponse stores the returned user id and a login flag in default shared preferences and
 * opens MainActivity.
 */
package com.prirotix.voicy.LoginScreens;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.MainActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.ServiceHelper;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.google.android.material.textfield.TextInputEditText;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBasicInfoActivity extends AppCompatActivity {

    TextInputEditText et_UserName, et_DisplayName;
    Button btn_Continue;
    SharedPreferences sharedPreferences;
    AppCompatDialog mProgressDialog;

    /**
     * Phone number handed over by the launching screen under the extra "INTENT_MOBILE_NUMBER" and
     * sent as PhoneNo in the signup body.
     */
    String str_PhNo;
    Spinner language_spinner;

    /**
     * These stay 0.0 unless getAddresses finds a last known network location, and they are sent as
     * they are in the signup body.
     */
    double latitude = 0.0;
    double longitude = 0.0;
    /**
     * Set only after location permissions are granted; while it is null, loginOrSignUpServiceCall
     * reads the country from the stored COUNTRY preference instead.
     */
    Address address;
    ImageView iv_female, iv_male, iv_others;

    ArrayAdapter<String> languageCategoryAdapter;
    /**
     * Index 0 is a prompt rather than a language, so the selection listener ignores it and
     * selectLang stays null until a real entry is picked.
     */
    public static String[] languages = {"Select Default Video Language", "English", "Telugu", "Tamil", "Kannada", "Malayalam", "Hindi", "Bengali", "Marathi", "Gujarati", "Urdu", "Odia", "Punjabi"};
    /**
     * Shown when the uniqueness check returns a status other than 1, and hidden again when a later
     * check passes.
     */
    RelativeLayout layout4;

    /**
     * Both stay null until the user picks a value, and the continue handler refuses to go on while
     * either one is null.
     */
    String selectLang = null, selectGender = null;

    /**
     * "NA" defaults are sent when no address is found; with an address, the geocoder's values
     * replace them.
     */
    String city = "NA", state = "NA", pincode = "NA", country = "NA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_basic_info);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        et_UserName = (TextInputEditText)findViewById(R.id.et_UserName);
        et_DisplayName = (TextInputEditText)findViewById(R.id.et_DisplayName);
        btn_Continue = (Button)findViewById(R.id.btn_Continue);

        layout4 = (RelativeLayout)findViewById(R.id.layout4);
        // Starts hidden so it only appears after a failed uniqueness check.
        layout4.setVisibility(View.GONE);

        Intent intent = getIntent();
        str_PhNo = intent.getStringExtra("INTENT_MOBILE_NUMBER");

        iv_female = (ImageView)findViewById(R.id.iv_female);
        iv_male = (ImageView)findViewById(R.id.iv_male);
        iv_others = (ImageView)findViewById(R.id.iv_others);

        // All three icons start in their unselected state, matching selectGender being null.
        iv_female.setImageResource(R.drawable.ic_female);
        iv_male.setImageResource(R.drawable.ic_male);
        iv_others.setImageResource(R.drawable.ic_other);

        // Each gender click resets all three images so that only the tapped one shows its selected
        // drawable, and records the gender string that the signup body sends.
        iv_female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_female.setImageResource(R.drawable.ic_female_select);
                iv_male.setImageResource(R.drawable.ic_male);
                iv_others.setImageResource(R.drawable.ic_other);

                selectGender = "Female";
            }
        });
        iv_male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_female.setImageResource(R.drawable.ic_female);
                iv_male.setImageResource(R.drawable.ic_male_select);
                iv_others.setImageResource(R.drawable.ic_other);

                selectGender = "Male";
            }
        });
        iv_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_female.setImageResource(R.drawable.ic_female);
                iv_male.setImageResource(R.drawable.ic_male);
                iv_others.setImageResource(R.drawable.ic_other_select);

                selectGender = "Others";
            }
        });




        language_spinner = (Spinner) findViewById(R.id.spinner_showLanguages);
        languageCategoryAdapter = new ArrayAdapter<>(this,  R.layout.spinner_item, languages);
        languageCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        language_spinner.setAdapter(languageCategoryAdapter);
        language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
                // The prompt at position 0 is skipped; picking "Tamil" at position 3 sets
                // selectLang to "Tamil" and writes it synchronously to user_selected_language with
                // commit.
                if(position != 0) {
                    selectLang = languages[position];
                    sharedPreferences.edit().putString("user_selected_language",languages[position]).commit();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        btn_Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: display name, user name length, language, gender. Only
                // the first failure shows a toast. A user name of "abcdefgh" passes the length
                // check, while "abcdefg" does not. When every check passes, only the uniqueness
                // check starts, not the signup itself.
                if(et_DisplayName.getText().toString().length() > 0){
                    if(et_UserName.getText().toString().length() >= 8){
                        if(selectLang != null){
                            if(selectGender != null){
                                checkUserUniqueName(et_UserName.getText().toString());
                            }else{
                                Toast.makeText(UserBasicInfoActivity.this,"Please select gender",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(UserBasicInfoActivity.this,"Please select language",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(UserBasicInfoActivity.this,"User name must be 8 characters",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getApplicationContext(),"Please enter display name",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Reached from the uniqueness check once the name is accepted; it decides whether a location
     * lookup happens before the signup call.
     */
    public void register() {
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            // Runtime permissions exist only from M onward, so older devices go straight to signup
            // without a location lookup and address stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Dexter.withActivity(this).withPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION).withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // Signup goes ahead whether or not the permissions are granted; a denial
                        // only means address stays unset.
                        if (report.areAllPermissionsGranted()) address = getAddresses();

                        loginOrSignUpServiceCall();
                        System.out.println("Call method 111111 >>>");
                    }
                }).check();
            } else {
                loginOrSignUpServiceCall();
                System.out.println("Call method 2222 >>>");
            }
        } else {
            // With no connection nothing is sent and no dialog is shown.
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the last known fix from the network provider and writes its coordinates into the
     * latitude and longitude fields as a side effect. It then asks Geocoder for at most one
     * address. It returns null when the provider is off, there is no last fix, the geocoder finds
     * nothing, or it throws IOException.
     */
    private Address getAddresses() {
        Location location = null;
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (isNetworkEnabled && locationManager != null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }

        Criteria criteria = new Criteria();
        locationManager.getBestProvider(criteria, true);
        Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
        List<Address> addresses;

        Address address = null;
        try {
            if(location !=null) {
                // With a maximum of one result, the first entry is the only candidate.
                addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                if (addresses != null && addresses.size() > 0)
                    address = addresses.get(0);
            }

        } catch (IOException e) {

            e.printStackTrace();
        }
        return address;

    }

    /**
     * Returns this package's versionName, or "na" if the package lookup fails, for the Appversion
     * field.
     */
    private String getAppVersion() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return "na";
        }
    }

    /**
     * Shows a non-cancelable dialog with an animated loading image, so the user cannot act while
     * the request runs. It posts {"UniqueName": name}. A Status of 1 hides layout4 and continues
     * to register; any other status shows layout4 and stops there.
     */
    private void checkUserUniqueName(final String uniqueName) {
        final AppCompatDialog progressDialog = new AppCompatDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_background);
        ImageView loadingView = progressDialog.findViewById(R.id.loading_iv);
        Glide.with(this).load(R.raw.loading_anim).into(loadingView);
        progressDialog.show();

        JSONObject params = new JSONObject();
        URL url = null;
        try {
            url = new URL("https://api.example/dev/check-uniquename");
            params.put("UniqueName", uniqueName);
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }

        // Builds a new request queue for this call rather than using the shared VolleySingleton
        // queue that the signup request uses.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url.toString(),
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("Unique name response >>>" + response.toString());
                progressDialog.dismiss();
                try {
                    // getInt throws when Status is missing or not numeric; the catch then only
                    // prints it, so the dialog is gone and nothing else happens.
                    if (response.getInt("Status") == 1) {
                        layout4.setVisibility(View.GONE);
                        register();
                    }else{
                        layout4.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Any network or HTTP failure dismisses the dialog and shows a generic toast;
                // register is not called.
                Toast.makeText(UserBasicInfoActivity.this, "Something wrong with Api", Toast.LENGTH_SHORT).show();
                Log.d("respo", error.toString());
            }
        });
        // Timeout starts at 120000 ms with one retry; because Volley adds timeout times the
        // multiplier on each retry, a multiplier of 1.0 gives the retry 240000 ms.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                1, 1.0f));
        // Clears this queue's response cache before the request is added.
        requestQueue.getCache().clear();
        requestQueue.add(postRequest);
    }


    public void loginOrSignUpServiceCall() {
        System.out.println("Call Api >>>");
        // Kept in a field so the response and error callbacks can dismiss it.
        mProgressDialog = new AppCompatDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.dialog_background);
        ImageView loadingView = mProgressDialog.findViewById(R.id.loading_iv);
        Glide.with(this).load(R.raw.loading_anim).into(loadingView);
        mProgressDialog.show();

        // With an address, the four fields take the geocoder's values, and any part the geocoder
        // lacks comes back null.
        if (address != null) {
            city = address.getLocality();
            state = address.getAdminArea();
            pincode = address.getPostalCode();
            country = address.getCountryName();
        } else {

            // Without an address, only country is refreshed from the COUNTRY preference, and city,
            // state and pincode keep their current values ("NA" at first).
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            country = sharedPreferences.getString("COUNTRY", "NA");
        }
        // A null build field is sent as "NA" instead.
        String device_name = Build.MODEL == null ? "NA" : Build.MODEL;
        String device_maker = Build.MANUFACTURER == null ? "NA" : Build.MANUFACTURER;
        String os_version = Build.VERSION.RELEASE == null ? "NA" : Build.VERSION.RELEASE;

        // The device's ANDROID_ID is sent as objectId.
        @SuppressLint("HardwareIds")
        String uuid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        final JSONObject params = new JSONObject();
        URL url = null;
        try {
            url = new URL(ServiceHelper.getBaseURl()+"users-signup");
            params.put("userName", et_DisplayName.getText().toString());
            params.put("UniqueName", et_UserName.getText().toString());
            params.put("objectId", uuid);
            params.put("DeviceModel", device_name);
            params.put("Manufacturer", device_maker);
            params.put("State", state);
            params.put("OSType", "Android");
            params.put("Longitude", longitude);
            params.put("Latitude", latitude);
            params.put("City", city);
            params.put("Age", 0);
            params.put("FBFriends", "NA");
            params.put("PhoneNo", str_PhNo);
            params.put("ID", "NA");
            params.put("PhotoURL", "NA");
            params.put("Appversion", getAppVersion());
            params.put("Country", country);
            params.put("Pincode", pincode);
            params.put("Loginwith", "mobile");
            params.put("Gender", selectGender);
            params.put("Languages", selectLang);
            // The FCM token comes from the "ah_firebase" preferences under "regId". When it is
            // absent, getString returns null, and org.json's put with a null value leaves the key
            // out.
            params.put("PushFCMToken", getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", null));

        } catch (JSONException ignored) {
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, url.toString(),
                params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                // The parsed response is turned back into a string for loginResponse, which parses
                // it again.
                loginResponse(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed signup only dismisses the dialog, with no message to the user.
                mProgressDialog.dismiss();
            }
        });

        // Sent through the shared VolleySingleton queue with its default retry policy.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }


    /**
     * Parses the signup reply. A Status of "1" stores the account details and opens MainActivity;
     * any other status, or a reply that does not parse, shows an error toast.
     */
    public void loginResponse(String response) {

        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // org.json's getString turns a number into text, so both a numeric 1 and the
                // string "1" count as success.
                if (jsonObject.getString("Status").equals("1")) {
                    String userid = jsonObject.getString("UserID");
                    // The stored email is the returned user id followed by a fixed mail domain, so
                    // user id 42 gives an address that starts with "42@".
                    String email = userid + "@mail.example";

                    // Each key is saved with its own apply, and LOGIN_STATUS is set to true last,
                    // after the identity values.
                    sharedPreferences.edit().putString("EMAIL", email).apply();
                    sharedPreferences.edit().putString("USERID_AS_DEVICEID", userid).apply();
                    sharedPreferences.edit().putString("USER_NAME", et_UserName.getText().toString()).apply();
                    sharedPreferences.edit().putString("DISPLAY_NAME", et_DisplayName.getText().toString()).apply();
                    sharedPreferences.edit().putBoolean("LOGIN_STATUS", true).apply();

                    // This activity is not finished here, so it stays on the back stack beneath
                    // MainActivity.
                    Intent intent = new Intent(UserBasicInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "Error in register", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException je) {
                // Reached when the reply is not valid JSON or lacks Status or UserID.
                Toast.makeText(getApplicationContext(), "Unable to process the request", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Unable to process the request !", Toast.LENGTH_SHORT).show();
        }
    }
}
