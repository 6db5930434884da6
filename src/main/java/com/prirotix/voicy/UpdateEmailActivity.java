/*
 * Collects a missing e-mail for a pending sign-up and sends it to the backend. onCreate closes at
 * once when no pending user model is set. Otherwise the button checks the typed address, writes it
 * into the static model and starts UpdateLoginDetails, which posts the whole model on a background
 * thread through RequestService. On a status other than "0" the login details are saved in the
 * default shared preferences, the pending model and the EMAIL_REQUIRED flag are cleared and
 * MainActivity opens. Any other answer only shows a toast and leaves the user here to try again.
 */
package com.prirotix.voicy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.model.UserModel;
import com.prirotix.voicy.WebService.RequestService;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook login that gave no e-mail: LoginActivity keeps the user in staticUserModel and sets EMAIL_REQUIRED.
 * Here the user types an e-mail and the sign-up goes on with it (loginOrSignUpServiceCall, as LoginActivity does).
 */
public class UpdateEmailActivity extends AppCompatActivity {

    public static UserModel staticUserModel;

    EditText et_email;
    Button btn_update_email;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_email);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Default preferences, the same store onPostExecute later writes the login details to.
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // Without a pending user there is nothing to complete, so the screen closes; the return
        // keeps the view setup below from running on a finishing activity.
        if (staticUserModel == null) {
            finish();
            return;
        }

        et_email = (EditText) findViewById(R.id.et_email);
        btn_update_email = (Button) findViewById(R.id.btn_update_email);
        et_email.setTypeface(Utils.typeface_karla_regular);
        btn_update_email.setTypeface(Utils.typeface_karla_regular);

        btn_update_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden only when a view has focus, because that view's window
                // token is needed to close it.
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null)
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                String email = et_email.getText().toString().trim();
                // The input is trimmed, so "   " counts as empty and gets "Enter Email" rather
                // than "Invalid Email".
                if (email.equals("")) {
                    et_email.setError("Enter Email");
                } else if (!isValidEmailAddress(email)) {
                    et_email.setError("Invalid Email");
                } else if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    // The address goes into the shared model before the request starts, so a
                    // failed attempt leaves it there and the next tap overwrites it.
                    staticUserModel.setEmailAddress(email);
                    new UpdateLoginDetails().execute(staticUserModel);
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //checking email
    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    class UpdateLoginDetails extends AsyncTask<UserModel, Void, String> {
        /**
         * Not cancelable, so the back key cannot hide it while the request runs.
         */
        ProgressDialog progressBar;
        UserModel userModel;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(UpdateEmailActivity.this);
            progressBar.setMessage("please wait...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(UserModel... params) {
            // Kept so onPostExecute can store this same model's fields.
            userModel = params[0];
            return new RequestService(getApplicationContext()).loginOrSignUpServiceCall(userModel);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressBar.dismiss();
            // Null is what RequestService returns for any failed call, including a timeout, a
            // non-2xx answer or no connection.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // A missing Status or Message makes getString throw, which lands in the
                    // JSONException toast below.
                    String status = jsonObject.getString("Status");
                    // "0" is the only failure status; any other value is taken as success.
                    if (status.equals("0")) {
                        Toast.makeText(getApplicationContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    } else {
                        //storing the user details
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("LOGIN_STATUS", true);
                        editor.putString("USER_NAME", userModel.getUserName());
                        editor.putString("EMAIL", userModel.getEmailAddress());
                        editor.putString("PHOTO_URL", userModel.getPhotoUrl());
                        editor.putString("FB_ID", userModel.getGoogleOrFbId());
                        // The user id from the response is saved under this key.
                        editor.putString("USERID_AS_DEVICEID", jsonObject.getString("UserID"));
                        // The pending-e-mail flag set by LoginActivity is cleared now that the
                        // address is known.
                        editor.remove("EMAIL_REQUIRED");
                        // commit writes synchronously, so the values are stored before
                        // MainActivity starts.
                        editor.commit();
                        // Cleared so that a later start of this screen finds no pending user and
                        // closes.
                        staticUserModel = null;

                        Toast.makeText(getApplicationContext(), "Successfully registered.", Toast.LENGTH_SHORT).show();
                        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP removes any activities above an existing MainActivity in the
                        // task.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(mainIntent);
                        finish();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Unable to process the request", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Unable to process the request !", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
