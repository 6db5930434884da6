/*
 * Lets the user toggle comment notifications and syncs the choice when the screen is destroyed.
 * The switch starts from the stored comment_notification_flag, and the listener records the new
 * value and marks it changed. onDestroy saves it locally and sends it with the user's EMAIL
 * through RequestService on a background task, but only when a network is available.
 */
package com.prirotix.voicy;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.voicy.WebService.RequestService;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends AppCompatActivity {
    Switch comment_notifications;
    boolean comment_notifications_status;
    boolean is_status_changed = false;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        comment_notifications = (Switch) findViewById(R.id.switch_comment_notifications);

        //initialize switch status
        Boolean comment_noti_status = sharedPreferences.getBoolean("comment_notification_flag", false);
        // The switch is set before the listener is attached, so restoring the stored state does
        // not count as a change.
        if (comment_noti_status) {
            comment_notifications.setChecked(true);
        } else {
            comment_notifications.setChecked(false);
        }

        comment_notifications.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                comment_notifications_status = b;
                // Stays true even if the user toggles back to the original value, so a round trip
                // still triggers a save and an update.
                is_status_changed = true;

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Offline, the change is neither saved to preferences nor sent; only a toast is shown.
        if (Utils.isNetworkConnectionAvailable(this)) {
            // update comment notification settings
            if (is_status_changed) {
                sharedPreferences.edit().putBoolean("comment_notification_flag", comment_notifications_status).commit();
                updateCommentStatus();
            }

        } else {
            Toast.makeText(this, "no network connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Does nothing when no EMAIL is stored. Otherwise it sends EmailID with CommentNotification
     * encoded as 1 for on and 0 for off.
     */
    private void updateCommentStatus() {
        String emai_id = sharedPreferences.getString("EMAIL", null);
        if (emai_id != null) {

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("EmailID", sharedPreferences.getString("EMAIL", null));
                jsonObject.put("CommentNotification", comment_notifications_status ? 1 : 0);

                new UpdateNotificationSettings(jsonObject).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs update_user_details off the main thread; the response string reaches onPostExecute but
     * is not acted on.
     */
    public class UpdateNotificationSettings extends AsyncTask<String, Void, String> {
        JSONObject input_jsObj;

        UpdateNotificationSettings(JSONObject jsonObject) {
            input_jsObj = jsonObject;
        }

        @Override
        protected String doInBackground(String... strings) {
            RequestService requestService = new RequestService(getApplicationContext());
            String response = requestService.update_user_details(input_jsObj);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


        }
    }
}
