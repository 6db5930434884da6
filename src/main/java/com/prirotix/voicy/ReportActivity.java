/*
 * Collects a user's issue description and sends it to the server along with a captured logcat
 * dump. When the screen opens it asks for storage permissions on Android M and later, then starts
 * GenerateLogFile in the background. That task writes logcat output to a file on external storage
 * and, when done, stores the file's path in generatedFilePath. Tapping the report button checks
 * permissions again and calls reportIssue. That method validates the input, shows a thank-you
 * dialog, sends the device details through ReportAsync, and uploads the log file only if the
 * background task has already finished.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.UploadVideoToS3;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public class ReportActivity extends AppCompatActivity {

    EditText et_desc;
    Button btn_report;
    SharedPreferences preferences;
    /**
     * Stays null until GenerateLogFile's onPostExecute runs. If a report is sent before logging
     * ends, which takes up to 10 seconds, no file is uploaded.
     */
    String generatedFilePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        et_desc = (EditText) findViewById(R.id.et_desc);
        btn_report = (Button) findViewById(R.id.btn_report);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());


        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Below M, storage permissions are granted at install time, so the report is sent
                // without a runtime check.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    Dexter.withActivity(ReportActivity.this)
                            .withPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ).withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                reportIssue();
                            } else {
                                Toast.makeText(ReportActivity.this, R.string.storage_permission_deney_message, Toast.LENGTH_LONG).show();
                            }
                        }

                    }).check();
                } else {
                    reportIssue();
                }
            }
        });

        final String USER_EMAIL = preferences.getString("EMAIL", null);

        String tempUserEmail = "";

        if (USER_EMAIL != null) {
            String[] userEmaiPart = USER_EMAIL.split("@");
            tempUserEmail = userEmaiPart[0] + ".log";
        } else {
            // With no stored email, the name is the current millisecond count, for example
            // "1712345678901.log".
            tempUserEmail = String.valueOf(System.currentTimeMillis());
            tempUserEmail = tempUserEmail + ".log";
        }

        final String finalUserEmail = tempUserEmail;

        // Logging starts as soon as the screen opens, so the file is usually ready before the user
        // taps report.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new BaseMultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        new GenerateLogFile(finalUserEmail).execute();
                    } else {
                        Toast.makeText(ReportActivity.this, R.string.storage_permission_deney_message, Toast.LENGTH_LONG).show();
                    }
                }

            }).check();
        } else {
            new GenerateLogFile(finalUserEmail).execute();
        }

    }

    public void reportIssue() {
        Utils.hideKeyboard(this);
        String desc = et_desc.getText().toString().trim();

        // An empty or whitespace-only description sends nothing and only flags the field.
        if (desc != null && desc.length() > 0) {
            if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                String androidVersion = android.os.Build.VERSION.RELEASE;

                String app_version = "";
                try {
                    // If the package lookup fails, the version stays an empty string and is still
                    // sent.
                    app_version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String deviceName = android.os.Build.MODEL;


                // This rebuilds the same name used in onCreate and passes it as the upload name.
                // In the no-email fallback the timestamp is read again, so it differs from the
                // local file's name.
                String tempUserId = "";

                final String USER_EMAIL = preferences.getString("EMAIL", null);
                if (USER_EMAIL != null) {
                    String[] userEmaiPart = USER_EMAIL.split("@");
                    tempUserId = userEmaiPart[0] + ".log";

                } else {
                    tempUserId = String.valueOf(System.currentTimeMillis());
                    tempUserId = tempUserId + ".log";
                }

                // The dialog appears before the request has run, and its OK button closes the
                // activity whatever the server answers.
                showSimpleAlert("Thank You", "Report Success", ReportActivity.this);

                // The arguments are positional: email (may be null), model, OS release, app
                // version, description. ReportAsync forwards them by index in this order.
                new ReportAsync().execute(preferences.getString("EMAIL", null), deviceName, androidVersion, app_version, desc);

                // The upload happens only when the log task has finished and the file is still on
                // disk.
                if (generatedFilePath != null) {
                    File file = new File(generatedFilePath);
                    if (file.exists()) {
                        UploadVideoToS3 uploadVideoToS3 = new UploadVideoToS3(getApplicationContext(), this);
                        uploadVideoToS3.uploadLogFile(tempUserId, file);

                    }
                }


            } else {
                Toast.makeText(this, "no network connection please try later", Toast.LENGTH_SHORT).show();
            }
        } else {
            et_desc.setError("Please enter description.");
        }


    }


    @TargetApi(Build.VERSION_CODES.O)
    public File generateReport(String file_name) {
        // The file sits at the root of external storage under the given name.
        File outputFile = new File(Environment.getExternalStorageDirectory() + "/" + file_name);
        if (!outputFile.exists()) {
            try {
                boolean success = outputFile.createNewFile();
                System.out.println("ReportFileName >>> " + outputFile.getAbsolutePath() + "//" + success);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            // An existing file is deleted and recreated so each run starts empty. A failed
            // createNewFile is only printed, and logcat is still pointed at the path.
            outputFile.delete();
            try {
                boolean success = outputFile.createNewFile();
                System.out.println("ReportFileName >>> else" + outputFile.getAbsolutePath() + "//" + success);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            String[] commandLine = {"logcat", "-f", outputFile.getAbsolutePath(), "-v", "time", "ActivityManager:W", "myapp:D"};
            // Without a dump flag, logcat -f keeps streaming into the file until it is stopped, so
            // the process is given a 10 second window and then killed.
            Process process = Runtime.getRuntime().exec("logcat -f " + outputFile.getAbsolutePath());
            // Process.waitFor with a timeout exists only from API 26. Older versions always sleep
            // the full 10 seconds before killing the process. Either way this blocks the calling
            // thread, which is the GenerateLogFile background thread.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (!process.waitFor(10, TimeUnit.SECONDS)) {
                    // process did not complete in 10 seconds, terminate it
                    process.destroy();
                }
            } else {
                TimeUnit.SECONDS.sleep(10);
                process.destroy();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The length is read only for the debug print.
        int file_size = Integer.parseInt(String.valueOf(outputFile.length()));
        System.out.println("REPORT CACHE FILE SIZE >>> " + file_size);
        return outputFile;
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK. OK dismisses it and finishes
     * this activity, not the activity passed in.
     */
    public void showSimpleAlert(String title, String message,
                                Activity activity) {
        AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .create();
        alertDialog.setTitle(title);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.show();
    }

    /**
     * Sends the report off the main thread. It expects exactly five strings, and the server
     * response is not used afterwards.
     */
    public class ReportAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            RequestService requestService = new RequestService(getApplicationContext());
            String response = null;
            try {
                response = requestService.reportIssue(strings[0], strings[1], strings[2], strings[3], strings[4]);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);


        }
    }

    /**
     * The output file name comes through the constructor. Any arguments given to execute are
     * ignored.
     */
    public class GenerateLogFile extends AsyncTask<String, Void, String> {
        String fileName;

        GenerateLogFile(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Takes about 10 seconds because generateReport waits on logcat.
            return generateReport(fileName).getAbsolutePath();
        }

        @Override
        protected void onPostExecute(final String generatedFile) {
            super.onPostExecute(generatedFile);
            if (generatedFile == null) return;
            // onPostExecute runs on the main thread, the same thread as reportIssue, so the path
            // is seen there once it is set.
            generatedFilePath = generatedFile;
        }
    }

}
