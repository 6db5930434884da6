/*
 * Signs a user in with an email and a password. A tap on the sign-in button hides the keyboard,
 * checks the network, validates both fields, then posts the credentials as JSON through the shared
 * Volley queue. When the reply's "Status" is "1", the first UserDetails entry supplies the name,
 * an optional photo URL and a user ID, which go into default shared preferences. A stored push
 * token is sent to a second endpoint, and the photo is saved to app-private storage on a
 * background thread before MainActivity opens. The email and pwd fields, filled during validation,
 * carry the credentials through every later step.
 */
package com.prirotix.voicy.LoginScreens;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.MainActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.ServiceHelper;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithPasswordActivity extends AppCompatActivity {
    TextInputEditText email_tiEt, password_tiEt;
    Button btn_login;
    /**
     * Hold the result of the latest validation and are recomputed on each call to checkValidation.
     */
    boolean chkpwd = false;
    boolean chkemail = false;
    /**
     * "NA" is the no-photo marker that the download step skips and savePreferences stores as is; a
     * response without PhotoURL leaves the previous value.
     */
    String userName = null, photoURL = "NA";
    /**
     * Set by checkValidation and read later by userLogin and parsingDetails, so validation must
     * run first.
     */
    String email, pwd;
    private ImageView loading_iv;
    String userUniqueId = null;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_with_password);

        // With permitAll, StrictMode flags nothing done on this thread, such as disk or network
        // access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        email_tiEt = findViewById(R.id.input_emai);
        password_tiEt = findViewById(R.id.input_password);
        preferences= PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        loading_iv= findViewById(R.id.loading_iv);
        // The view shows the animation only while a login request is in flight.
        Glide.with(this).load(R.raw.loading_anim).into(loading_iv);

        btn_login = (Button) findViewById(R.id.btn_signIn);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) LoginWithPasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE); //for hiding keyboard
                // The window token comes from the focused view, so the keyboard is hidden only
                // when something has focus.
                if (getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(LoginWithPasswordActivity.this.getCurrentFocus().
                            getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                // Connectivity is checked before validation, so field errors appear only when a
                // network is available.
                if(Utils.isNetworkConnectionAvailable(getApplicationContext())){
                    if (checkValidation()) {
                        userLogin();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"Network not available",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Both fields are always checked so both errors can show at once; for example, an empty email
     * with password "x" sets "Enter Email", sets chkpwd true and returns false.
     */
    private boolean checkValidation() {

        email = email_tiEt.getText().toString();
        pwd = password_tiEt.getText().toString();

        if (email.equals("")) {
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
        } else {
            chkpwd = true;
        }
        // Both the email and the password must be valid
        if (!chkpwd ||  !chkemail)
            return false;
        else
            return true;
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }


    private void savePreferences(String name, String email,String photoUrl) {
        System.out.println(" SAVE PREFS USER NAME >>>"+name+" >> EMAIL "+email+" >>photo Url "+photoUrl);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Each key is written with its own apply; LOGIN_STATUS true marks the user as signed in.
        sharedPreferences.edit().putString("EMAIL",email).apply();
        sharedPreferences.edit().putString("PHOTO_URL",photoUrl).apply();
        sharedPreferences.edit().putString("USER_NAME",name).apply();
        sharedPreferences.edit().putBoolean("LOGIN_STATUS",true).apply();
    }

    public void userLogin(){
        // Stays visible until one of the two listeners hides it.
        loading_iv.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
        URL url = null;
        try {
            // The endpoint path is appended to the base URL from ServiceHelper.
            url = new URL(ServiceHelper.getBaseURl()+"checkuserauthentication");
            params.put("eMail",email);
            params.put("password",pwd);
        } catch (JSONException e) {
                e.printStackTrace();
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }

        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST,url.toString(), params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                loading_iv.setVisibility(View.GONE);
                parsingDetails(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_iv.setVisibility(View.GONE);
                Toast.makeText(LoginWithPasswordActivity.this,"Server error try again",Toast.LENGTH_SHORT).show();
            }

        });
        // The request runs asynchronously; Volley calls the listeners back on the main thread.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jr);
    }
    public void parsingDetails(JSONObject response){
        try {
            // Status is compared as a string, so any value other than "1" counts as wrong
            // credentials; a missing key throws and is swallowed below with no message.
            String results=response.getString("Status");
            if(results.equals("1")){
                preferences.edit().putBoolean("LOGIN_WITH_EMAIL",true).apply();
                // The push token is read from the "ah_firebase" file under "regId" and sent only
                // when present.
                SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", 0);

                if(pref.getString("regId", null)!=null){
                    JSONObject traddrsObj = new JSONObject();
                    try {
                        traddrsObj.put("EmailID", email);
                        traddrsObj.put("PushFCMToken",pref.getString("regId", null));
                        update_user_details(traddrsObj);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONArray jArray=response.getJSONArray("UserDetails");
                // Only the first UserDetails entry is used; a missing userName throws here after
                // LOGIN_WITH_EMAIL is set and the token update is queued, but before preferences
                // are saved or navigation happens.
                JSONObject jObject=jArray.getJSONObject(0);
                userName =jObject.getString("userName");


                if(jObject.has("PhotoURL"))
                {
                    photoURL = jObject.getString("PhotoURL");
                }

                if(jObject.has("UserID"))
                {
                    userUniqueId = jObject.getString("UserID");
                    // commit writes to disk synchronously, unlike the apply calls elsewhere.
                    preferences.edit().putString("USERID_AS_DEVICEID",userUniqueId).commit();
                }

                // Any value other than "NA", in any letter case, triggers a download.
                if(photoURL!=null && !photoURL.equalsIgnoreCase("NA")){
                    // The download runs off the main thread, and navigation below does not wait
                    // for it.
                    new Thread(() -> {
                    Bitmap bm = null;
                    try {
                        ContextWrapper cw = new ContextWrapper(getApplicationContext());
                        // getDir returns a private directory, creating it if needed; the same file
                        // name is used on every login.
                        File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);
                        File mypath=new File(directory,"profilepic.jpg");
                        URL url = new URL(photoURL);
                        try {
                            bm = BitmapFactory.decodeStream(url.openConnection()
                                    .getInputStream());
                        } catch (IOException e) {

                        }
                        // The old picture is removed and an empty file created, so each login
                        // replaces it.
                        if (mypath.exists()) mypath.delete();
                        mypath.createNewFile();
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(mypath);
                            // Writes at full JPEG quality; errors here are caught and ignored.
                            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {

                        }


                    } catch (IOException e) {

                    }
                    }).start();
                }

                Toast.makeText(LoginWithPasswordActivity.this,"Successfully loggedin",Toast.LENGTH_SHORT).show();
                savePreferences(userName,email.toString(),photoURL);


                // Nothing finishes this activity, so it stays on the back stack under
                // MainActivity.
                Intent i = new Intent(LoginWithPasswordActivity.this, MainActivity.class);
                startActivity(i);
            }else {
                // Both inputs are cleared after a rejected login.
                email_tiEt.setText("");
                password_tiEt.setText("");
                Toast.makeText(LoginWithPasswordActivity.this,"Email or password are incorrect",Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Posts the given object as the body; both listeners are empty, so success and failure are
     * ignored.
     */
    public void update_user_details(JSONObject content) {
        JSONObject params = new JSONObject();

        URL url = null;
        try {
            // A fixed absolute endpoint, not built from ServiceHelper's base URL.
            url = new URL("https://gateway.example/dev/update-userdetails");
            params = content;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url.toString(), params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


            }

        });
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jr);
    }
}
