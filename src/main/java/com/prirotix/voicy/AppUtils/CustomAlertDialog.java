/*
 * Shows a single-choice dialog of report reasons for a video or a sound and, when the user taps
 * Report, sends a report for that content to the backend. The Report handler checks the network
 * first. It then collects the stored email, the device model, the OS release and the app version,
 * and passes them with a description naming the content to RequestService.reportIssue on a
 * background AsyncTask. selectedReason is shared between the choice listener and the Report
 * button. The thank-you toast is shown as soon as the task starts, and the server's reply is only
 * printed.
 */
package com.prirotix.voicy.AppUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;

import java.net.SocketTimeoutException;

/**
 * The "report this content" dialog of the feed (videos) and the sound lists (sounds):
 * the user picks a reason and the report goes to the backend as an issue naming the content.
 */
public class CustomAlertDialog {

    /**
     * Type codes passed by callers to showDialog; any value other than TYPE_VIDEO is treated as a
     * sound in both the title and the description.
     */
    private static final int TYPE_SOUND = 0;
    private static final int TYPE_VIDEO = 1;

    /**
     * The index reported by setSingleChoiceItems indexes straight into this array, and index 0 is
     * the item preselected when the dialog opens.
     */
    private static final String[] REASONS = {
            "Spam or misleading",
            "Nudity or sexual content",
            "Hateful or abusive content",
            "Violent or dangerous content",
            "Copyright infringement",
            "Other"
    };

    /**
     * Held on the instance because the choice listener and the Report button are separate
     * callbacks that must share it.
     */
    private int selectedReason = 0;

    /**
     * @param contentId the VideoID (type 1) or the sound's SBSID (type 0)
     * @param type      1 = video, 0 = sound
     */
    public void showDialog(final Activity activity, final String contentId, final int type) {
        // No dialog is shown for a missing or finishing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Reset so a reused instance does not carry over the previous dialog's choice; this
        // matches the preselected item 0 passed below.
        selectedReason = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(type == TYPE_VIDEO ? "Report this video" : "Report this sound");
        builder.setSingleChoiceItems(REASONS, selectedReason, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedReason = which;
            }
        });
        builder.setPositiveButton("Report", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // selectedReason holds the last tapped item, or 0 if the user tapped Report
                // without choosing.
                sendReport(activity, contentId, type, REASONS[selectedReason]);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void sendReport(Activity activity, String contentId, int type, String reason) {
        // The application context is used for the check, the preferences and the task, so the
        // background work does not hold on to the activity.
        Context context = activity.getApplicationContext();
        if (!Utils.isNetworkConnectionAvailable(context)) {
            Toast.makeText(activity, "No network connection", Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Null when no EMAIL is stored; it is passed on as is.
        String email = preferences.getString("EMAIL", null);

        String appVersion = "";
        try {
            // If the package lookup fails, appVersion stays the empty string.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String contentName = type == TYPE_VIDEO ? "video VideoID=" : "sound SBSID=";
        // Example: type 1, contentId "42" and the first reason give "Reported video VideoID=42
        // (content type 1): Spam or misleading".
        String description = "Reported " + contentName + contentId + " (content type " + type + "): " + reason;

        // The argument order must match strings[0] to strings[4] as read in doInBackground.
        new ReportContentAsync(context).execute(email, Build.MODEL, Build.VERSION.RELEASE, appVersion, description);

        Toast.makeText(activity, "Thank you, your report has been sent.", Toast.LENGTH_SHORT).show();
    }

    /**
     * A static nested class, so the running task keeps no reference to the dialog object.
     */
    private static class ReportContentAsync extends AsyncTask<String, Void, String> {

        private final Context context;

        ReportContentAsync(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            RequestService requestService = new RequestService(context);
            String response = null;
            try {
                // On a socket timeout the exception is printed and null is returned.
                response = requestService.reportIssue(strings[0], strings[1], strings[2], strings[3], strings[4]);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The response is only logged; nothing in the UI depends on it.
            System.out.println("Report content response >>> " + s);
        }
    }
}
