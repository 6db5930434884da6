/*
 * Collects a verification code and a new password typed twice, checks them when the reset button
 * is tapped, then posts the email, new password and code as JSON to a password-update endpoint.
 * The email comes from the launching intent's "emailId" extra. The click handler fills the shared
 * fields that resetPassword then reads, so resetPassword must only run after that handler. A
 * Status of 1 opens the password login screen and closes this one; any other status only shows the
 * server's message.
 */
package com.prirotix.voicy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.LoginScreens.LoginWithPasswordActivity;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.google.android.material.textfield.TextInputEditText;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends AppCompatActivity {
    TextInputEditText text_NewPassword;
    TextInputEditText text_ConfirmPassword;
    TextInputEditText text_Code;
    /**
     * The first, second and fourth are overwritten on every tap; eMailId is set once in onCreate
     * and stays null if the launching intent lacks the extra.
     */
    String newPassword, confirmPassword, eMailId,str_Code;
    SharedPreferences sharedPreferences;
   Button btn_Reset;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        text_NewPassword = (TextInputEditText) findViewById(R.id.txtNewPassword);
        text_ConfirmPassword = (TextInputEditText) findViewById(R.id.txtConfirmPassword);
        text_Code=(TextInputEditText) findViewById(R.id.et_Code);
        eMailId=getIntent().getStringExtra("emailId");

        btn_Reset = (Button) findViewById(R.id.btn_Reset);
        btn_Reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Input is trimmed, so a field holding only spaces counts as empty.
                newPassword = text_NewPassword.getText().toString().trim();
                confirmPassword = text_ConfirmPassword.getText().toString().trim();
                str_Code=text_Code.getText().toString().trim();

                // Checks run in order (code, new password, confirmation), so only the first empty
                // field gets an error and nothing is sent.
                if ((str_Code != null)&&str_Code.length() <= 0)
                {
                    text_Code.setError("Enter Code");

                } else if (newPassword != null && newPassword.length() <= 0) {
                    text_NewPassword.setError("Enter new password");

                } else if (confirmPassword != null && confirmPassword.length() <= 0) {
                    text_ConfirmPassword.setError("Re-enter new password");
                } else {
                    // This comparison ignores case, so "Abc1" and "abc1" pass here, fail the exact
                    // equals check below and reach the "Passwords doesn't match" dialog.
                    if (!newPassword.equalsIgnoreCase(confirmPassword)) {
                        show_Dialog("Update password Error", "New password doesn't match confirm password.");
                        return;
                    }

                    if (newPassword.equals(confirmPassword)) {
                        // Connectivity is checked before any request, so when offline a dialog is
                        // shown and nothing is queued.
                        boolean bl = Utils.isNetworkConnectionAvailable(getApplicationContext());
                        if (bl == true) {
                          resetPassword();
                        } else {
                            show_Dialog("Error", "Network not available");
                        }
                    }
                    else{
                        show_Dialog("Reset password Error", "Passwords doesn't match");

                    }

                }
            }
        });
    }

    /**
     * Shows a plain alert whose single Ok button only dismisses it; every validation and network
     * error on this screen goes through here.
     */
    public void show_Dialog(String header, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ResetPasswordActivity.this);
        builder.setTitle(header);
        builder.setMessage(message);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns as soon as the request is queued; the outcome is handled in the Volley callbacks
     * below.
     */
    public void resetPassword() {
        
        final AppCompatDialog pDialog = new AppCompatDialog(this);
        // The loader cannot be cancelled by the user, so it stays up until the success or error
        // callback dismisses it.
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.dialog_background);
        // Glide plays the raw loading animation inside the dialog's image view.
        Glide.with(this).load(R.raw.loading_anim).into((ImageView) pDialog.findViewById(R.id.loading_iv));
        pDialog.show();
        JSONObject obj = new JSONObject();
        URL url = null;
        try {
            url = new URL("https://api.backend.example/dev/update-password");
             obj = new JSONObject();

                // The server reads these exact keys: eMail, newPwd and VeriCode.
                obj.put("eMail", eMailId);
                obj.put("newPwd",newPassword);
                obj.put("VeriCode",str_Code);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            pDialog.dismiss();
        }
        catch (JSONException e) {
            e.printStackTrace();
            pDialog.dismiss();
        }

        final JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url.toString(), obj, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
               pDialog.dismiss();
                System.out.println("ResetPassword Response >>>" + response.toString());

                try
                {

                   // getInt throws if Status is missing, and the catch below only logs it, so the
                   // loader closes and the user stays here with no message.
                   int status= response.getInt("Status");
                   if(status==1)
                   {
                       if(response.has("Message")) {
                           String message = response.getString("Message");
                           Toast.makeText(ResetPasswordActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                       }
                       // finish removes this screen from the back stack, so pressing back from
                       // login does not return to it.
                       Intent i = new Intent(ResetPasswordActivity.this, LoginWithPasswordActivity.class);
                       startActivity(i);
                       finish();

                   }
                   else if(response.has("Message")) {
                       // A non-1 status with no Message key shows nothing, leaving the user on
                       // this screen.
                       String message = response.getString("Message");
                       Toast.makeText(ResetPasswordActivity.this, "" + message, Toast.LENGTH_SHORT).show();

                   }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // A failed request only closes the loader and shows no message; the form keeps its
                // input, so the user can tap reset again.
                pDialog.dismiss();
            }
        });


        // The request goes onto the app-wide queue held by VolleySingleton rather than a queue
        // owned by this activity.
        VolleySingleton.getInstance(ResetPasswordActivity.this).addToRequestQueue(jsObjRequest);
    }
}
