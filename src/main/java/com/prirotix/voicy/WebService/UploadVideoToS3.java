/*
 * Uploads a local video to S3 and then a thumbnail made from its first frame, and once both
 * transfers finish, registers the video with the app's backend through RequestService. A
 * non-cancelable loading dialog covers the whole sequence, and an alert reports the result.
 * uploadVideo saves the request's parameters in fields, reads the video's size, builds a
 * Cognito-backed S3 client and starts the first transfer. Each completed transfer raises a shared
 * counter: the first completion starts the thumbnail upload and the second starts the backend
 * call. Separate entry points upload a profile picture and a log file, and each replaces the
 * shared s3 and transferUtility fields.
 */
package com.prirotix.voicy.WebService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.AppUtils.CompressImage;
import com.prirotix.voicy.MainActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoToS3 {

    /**
     * Shared by every upload path and rebuilt by credentialsProvider or uploadLogFile, so
     * whichever call ran last picks the region used.
     */
    AmazonS3 s3;
    TransferUtility transferUtility;
    /**
     * Replaced by each uploadVideo or uploadDp call; the listeners and AsyncTasks dismiss
     * whichever dialog is current.
     */
    AppCompatDialog progressDialog;

    Context context;
    Activity activity;
    /**
     * Target bucket strings for video, thumbnail and log uploads, passed unchanged to
     * TransferUtility.upload.
     */
    String videoBucketName = "ntik/videos";
    String videoThumbsBucketName = "ntik/videothumburl";
    String logFilesBucketName = "ntik-user/logfiles";
    String category;
    String sbsid;
    String pref_language;
    /**
     * videoPath holds the dest_folder_path argument and serves as the S3 key, while videoFullPath
     * holds the local file path.
     */
    String videoPath, videoTitle;
    File fileToUpload;
    /**
     * Number of completed transfers in the video flow; 1 triggers the thumbnail upload and 2
     * triggers the backend call.
     */
    int count = 0;
    /**
     * Stay at 1 when getWidthHeight cannot read the video's size, so the metadata and compression
     * never receive 0.
     */
    int width = 1;
    int height = 1;
    String video_description;
    /**
     * These and the description are forwarded unchanged to RequestService.uploadVideo.
     */
    int commentPrivacyValue = 0;
    int isWaterMarkAdded = 1;
    int duetPrivacy = 0;
    String dubSource;


    SharedPreferences preferences;
    String videoFullPath;

    Tracker mTracker;

    public UploadVideoToS3(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Requires the application context, because it is cast to the app's Application class to
        // obtain the analytics tracker.
        Application application = (Application) context;
        mTracker = application.getDefaultTracker();
    }

    public void uploadVideo(String videoTitle, String dest_folder_path, String videoPath, String category, String sbSid, String description, int commentPrivacyValue, int isWaterMarkAdded, int duetPrivacy, String dubSource) {
        this.videoPath = dest_folder_path;
        this.videoTitle = videoTitle;
        this.videoFullPath = videoPath;
        this.fileToUpload = new File(videoPath);
        this.video_description = description;
        this.commentPrivacyValue = commentPrivacyValue;
        this.isWaterMarkAdded = isWaterMarkAdded;
        this.duetPrivacy = duetPrivacy;
        this.dubSource = dubSource;

        // With no category given, the user's stored language preference serves as the category, or
        // "NA" if none is stored.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        pref_language = preferences.getString("user_selected_language","NA");

        if (category == null){
            this.category = pref_language;
        }else{
            this.category = category;
        }

        if (sbSid == null) {
            this.sbsid = "NA";
        } else {
            this.sbsid = sbSid;
        }
        // Must run before the transfer starts, because setFileToUpload writes height and width
        // into the object metadata.
        getWidthHeight();
        // credentialsProvider fills s3, which setTransferUtility needs when it builds the
        // TransferUtility.
        credentialsProvider();

        setTransferUtility();

    }

    public void credentialsProvider() {

        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                activity,
                "ap-south-1:IDENTITY_POOL_ID_PLACEHOLDER", // Identity Pool ID
                Regions.AP_SOUTH_1 // Region
        );
        // Builds a client for the AP_SOUTH_1 region; uploadLogFile builds its own US_EAST_1 client
        // instead.
        setAmazonS3Client(credentialsProvider);
    }

    public void setAmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.AP_SOUTH_1));
    }

    public void setTransferUtility() {

        transferUtility = new TransferUtility(s3, activity);

        // Starts the video transfer before the dialog appears; the dialog stays up until a failure
        // or the backend reply.
        setFileToUpload(videoBucketName, videoPath, fileToUpload);

        progressDialog = new AppCompatDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_background);
        ImageView loadingIv = (ImageView) progressDialog.findViewById(R.id.loading_iv);
        Glide.with(activity).load(R.raw.loading_anim).into(loadingIv);
        progressDialog.show();

    }

    public void setFileToUpload(String bucketName, String key, File fileToUpload) {

        ObjectMetadata metadata = new ObjectMetadata();

        // Sizes are stored as decimal strings, so a 1080x1920 video gets height "1080" and width
        // "1920".
        metadata.addUserMetadata("height",height+"");
        metadata.addUserMetadata("width",width+"");

        // Objects are uploaded with public-read access, and every call goes through
        // transferObserverListener, which counts completions.
        TransferObserver observer = transferUtility.upload(bucketName, key, fileToUpload, metadata, CannedAccessControlList.PublicRead);
        transferObserverListener(observer);

    }

    /**
     * When from is 1, a completed upload also records the new picture URL on the backend, and
     * UpdateDpMetaData closes the dialog; any other value closes the dialog as soon as the
     * transfer completes.
     */
    public void uploadDp(String bucketName, final String dp_file_name, File fileToUpload, final int from) {

        progressDialog = new AppCompatDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setContentView(R.layout.dialog_background);
        ImageView loadingIv = (ImageView) progressDialog.findViewById(R.id.loading_iv);
        Glide.with(activity).load(R.raw.loading_anim).into(loadingIv);
        progressDialog.show();

        // Rebuilds the AP_SOUTH_1 client so this path works even if uploadVideo was never called.
        credentialsProvider();

        transferUtility = new TransferUtility(s3, activity);

        ObjectMetadata metadata = new ObjectMetadata();

        // Profile pictures always get a fixed 100x100 metadata size, whatever the file's real
        // dimensions.
        metadata.addUserMetadata("height", "100");
        metadata.addUserMetadata("width", "100");

        TransferObserver observer = transferUtility.upload(bucketName, dp_file_name, fileToUpload, metadata, CannedAccessControlList.PublicRead);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED) {

                    if (from == 1) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        String userEmail = sharedPreferences.getString("EMAIL", null);
                        // The public URL is the fixed profilepic prefix followed by the uploaded
                        // file name, sent with the stored e-mail.
                        String userPath = "http://cdn.example/profilepic/"+dp_file_name;

                        new UpdateDpMetaData().execute(userEmail, userPath);

                    }else{
                        progressDialog.dismiss();
                    }

                }

                // A failed transfer only closes the dialog and shows no message.
                if (state == TransferState.FAILED) {
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Reads frame height and width from the local file, and any failure, such as a missing file or
     * absent metadata, is ignored so the defaults of 1 remain.
     */
    private void getWidthHeight(){

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            if (videoFullPath != null) {
                // API 14 and above load the file through a file Uri with the activity; older
                // versions use the raw path.
                if(Build.VERSION.SDK_INT >= 14){
                    mediaMetadataRetriever.setDataSource(activity, Uri.fromFile(new File(videoFullPath)));
                }else{
                    mediaMetadataRetriever.setDataSource(videoFullPath);
                }

                height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));

            }
        }
        catch (Exception e){
        }finally {
            // Always releases the retriever, even if reading failed.
            try { mediaMetadataRetriever.release(); } catch (Exception e) { }
        }
    }

    public void transferObserverListener(TransferObserver transferObserver) {

        transferObserver.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED) {
                    // The counter is shared by the video and thumbnail transfers because both use
                    // this listener.
                    count++;

                    // First completion is the video, which is followed by its thumbnail
                    if (count < 2) {
                        // The thumbnail key swaps ".mp4" for ".jpg", so "clips/a.mp4" becomes
                        // "clips/a.jpg"; a key without ".mp4" is left unchanged.
                        String thumbName = videoPath.replace(".mp4", ".jpg");
                        setFileToUpload(videoThumbsBucketName, thumbName, getThumbImage());
                    } else {
                        // On the second completion, the video and thumbnail keys are passed to the
                        // backend call, giving the same key pair as above.
                        new UploadVideo().execute(videoPath, videoPath.replace(".mp4", ".jpg"));
                    }
                }

                // On failure the dialog closes and a short toast asks the user to try again, and
                // nothing else is retried.
                if (state == TransferState.FAILED) {
                    progressDialog.dismiss();
                    System.out.println("Upload failed to bucket >>>");
                    Toast.makeText(activity, "Upload failed...try Again", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
                // Errors are only printed; the dialog is closed by the FAILED state callback.
                System.out.println("Upload onError to bucket >>>" + ex.getMessage());
            }
        });

    }

    /**
     * The success alert sends the user back to MainActivity on a fresh task, and it is skipped
     * when the activity is already finishing.
     */
    private void showUploadedAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(activity, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes the current screens, so Back does not
                // return to the upload flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }
        });

        if (!activity.isFinishing()) {
            alertDialog.show();
        }
    }

    private class UploadVideo extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            // Anonymous uploads send "NA" for e-mail and username; logged-in users send their
            // stored values.
            String email = "NA", username = "NA";

            boolean loginStatus = preferences.getBoolean("LOGIN_STATUS", false);

            if (loginStatus) {
                email = preferences.getString("EMAIL", null);
                username = preferences.getString("USER_NAME", null);
            }

            String response = null;
            try {
                // A socket timeout leaves response null, which onPostExecute reports as a failed
                // upload.
                response = new RequestService(activity).uploadVideo(
                        param[0], param[1], videoTitle, username, email, category, sbsid, video_description, commentPrivacyValue, isWaterMarkAdded, duetPrivacy,dubSource);
            } catch (SocketTimeoutException e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println("Response of upload video >>>" + response.toString());
                    String status = jsonObject.getString("Status");
                    // The Status field is read as a string; "0" means failure, and any other value
                    // counts as success and sends an analytics event labelled with the title.
                    if (status.equals("0")) {
                        setAlert("Upload failed. Try again");
                    } else {

                         showUploadedAlert("Successfully uploaded. Go to Video section of the app to view the video.");
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Video upload")
                                .setAction("completed")
                                .setLabel(videoTitle)
                                .build());
                    }
                } catch (JSONException e) {
                }
            } else {
                setAlert("Upload failed. Try again");
            }
            // Runs after every path through the method, including unparseable JSON, which shows no
            // alert.
            progressDialog.dismiss();
        }
    }

    public class UpdateDpMetaData extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... param) {
            // Parameters are the user's e-mail and the new picture URL, in the order given by
            // uploadDp.
            String response = new RequestService(context).update_userDp(param[0], param[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The dialog is closed before parsing so it goes away whatever the reply contains.
            if (progressDialog != null)
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            try {
                JSONObject jsonObject = new JSONObject(response);
                // Here Status is read as an integer, and only 1 counts as success.
                int status = jsonObject.getInt("Status");
                if (status == 1) {
                    setAlert("Uploaded successfully.");
                }else{
                    setAlert("Upload failed.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A plain alert with a single OK button that only closes it, shown without checking whether
     * the activity is finishing.
     */
    private void setAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    public File getThumbImage() {

        // Takes a frame from the local file and compresses it to the video's measured height and
        // width, returning the file to upload as the thumbnail.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFullPath, 2);
        CompressImage compress = new CompressImage(context, height, width);
        return compress.getCompressedImageFile(bitmap);

    }

    /**
     * Uploads a log file with private access to the log bucket through a separate US_EAST_1
     * identity pool and client, shows no dialog, and takes no action on the outcome.
     */
    public void uploadLogFile(String log_filename, File fileToUpload) {


        // Initialize the Amazon Cognito credentials provider
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                activity,
                "us-east-1:IDENTITY_POOL_ID_PLACEHOLDER", // Identity Pool ID
                Regions.US_EAST_1 // Region
        );

        // Create an S3 client
        s3 = new AmazonS3Client(credentialsProvider);

        // Set the region of your S3 bucket
        s3.setRegion(Region.getRegion(Regions.US_EAST_1));

        // Replaces the shared transferUtility, so a later uploadVideo call builds its own again
        // through setTransferUtility.
        transferUtility = new TransferUtility(s3, activity);

        ObjectMetadata metadata = new ObjectMetadata();
        // Log files carry a 0x0 size in their metadata, since they have no frame dimensions.
        metadata.addUserMetadata("height", "0");
        metadata.addUserMetadata("width", "0");

        TransferObserver observer = transferUtility.upload(logFilesBucketName, log_filename, fileToUpload, metadata, CannedAccessControlList.Private);

        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {

                if (state == TransferState.COMPLETED) {
                }

                if (state == TransferState.FAILED) {
                }

            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

            }

            @Override
            public void onError(int id, Exception ex) {

            }
        });

    }

}
