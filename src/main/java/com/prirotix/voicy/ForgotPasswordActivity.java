/*
 * Collects an email address, checks network and format, then sends a forgot-password request on a
 * background task and reacts to the server's JSON reply. The click handler stores the text in
 * verify_eMailId before starting the task, because the task reads that field both to build the
 * request and to pass the address on to ResetPasswordActivity. The task shows the loading
 * animation, turns the reply into a status string, and on "1" opens the reset screen and finishes.
 * Any other returned string appears in a dialog, while a null result only hides the animation.
 */
package com.prirotix.voicy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.WebService.RequestService;
import com.google.android.material.textfield.TextInputEditText;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends AppCompatActivity {
    Button btn_verify_eMail;
    String verify_eMailId;
    TextInputEditText emailTit;
    private ImageView loading_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        btn_verify_eMail = findViewById(R.id.btnVerify);
        loading_iv = findViewById(R.id.loading_iv);
        // The animated raw resource stays loaded all along; ExecuteService only toggles the view's
        // visibility around each request.
        Glide.with(this).load(R.raw.loading_anim).into(loading_iv);
        emailTit = findViewById(R.id.input_emai);
        btn_verify_eMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {

                    verify_eMailId = emailTit.getText().toString();
                    if (isValidEmailAddress(verify_eMailId) && verify_eMailId.length() != 0) {
                        new ExecuteService(ForgotPasswordActivity.this).execute();
                    } else {
                        emailTit.setError("Invalid Email");
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    private class ExecuteService extends AsyncTask<Void, Void, String> {
        String userName = null;
        Context context;

        ExecuteService(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_iv.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... voids) {

            // Runs off the UI thread, so the network call does not block the screen.
            RequestService requestService = new RequestService(getApplicationContext());
            String result = requestService.forgot_Password(verify_eMailId);
            JSONObject jsonObject;
            String status;
            boolean success;
            try {
                // A reply that cannot be parsed, or that lacks "Status", makes the task return
                // null, which onPostExecute treats as "do nothing".
                jsonObject = new JSONObject(result);

                status = jsonObject.getString("Status");
                success = status.equals("1");
            } catch (JSONException e) {

                return null;
            }
            // On failure the server's message is shown instead; without one the status itself is returned
            try {
                // For example, {"Status":"0","Message":"No account"} yields "No account", while
                // {"Status":"2"} yields "2", which the dialog then shows as-is.
                if (!success && status.equals("0")) {
                    status = jsonObject.getString("Message");
                }
            } catch (JSONException e) {
            }

            return status;

        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading_iv.setVisibility(View.GONE);

            if (s != null) {
                // Only the exact string "1" counts as success; anything else, whether a message or
                // an unknown status, takes the dialog branch.
                if (s.equals("1")) {
                    Toast.makeText(context, "Mail Sent with verification code", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(ForgotPasswordActivity.this, ResetPasswordActivity.class);
                    i.putExtra("emailId", verify_eMailId);
                    startActivity(i);
                    // Finishing removes this screen from the back stack, so going back from the
                    // reset screen does not return here.
                    finish();

                } else {
                    // Clears the field so the user re-enters the address before retrying.
                    emailTit.setText("");
                    show_Dialog("Invalid Email", s);
                }
            }

        }
    }




    public void show_Dialog(String title, String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ForgotPasswordActivity.this);

        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        // A null listener means "Ok" simply dismisses the dialog.
        alertDialogBuilder.setPositiveButton("Ok", null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
