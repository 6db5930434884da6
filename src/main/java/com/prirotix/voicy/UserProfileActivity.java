/*
 * Shows the signed-in user's profile screen: header counts, a profile picture, and three tabs for
 * local dubs, uploaded videos and uploaded sounds. Each onResume runs initializeProfile. That
 * either loads the header through GetUserProfileDetails and the local tab, or resets all state and
 * shows a login dialog. Uploaded videos arrive page by page: GetUserVideosByEmail fetches a page
 * and processUserVideosByEmail appends it to the static videosModelArrayList behind the static
 * adapter. The flags isFirstServiceCall, haveMoreVideos and isRequestUnderProgress decide when the
 * scroll listener may ask for the next page. The picture flows from gallery pick (request 2) to
 * crop (request 6709) to upload, and both the dialog and header read the same private
 * profilepic.jpg.
 */
package com.prirotix.voicy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.ImageUtils;
import com.prirotix.voicy.Fragments.ProfileScreenViews.ProfileSettingsActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFansActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFolowingActivity;
import com.prirotix.adapter.AccountVideoFeedsAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.UploadVideoToS3;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfileActivity extends Activity {
    /**
     * Shared static adapter for uploaded videos. The first page replaces it and later pages only
     * notify it. The logged-out reset also notifies it after clearing the list.
     */
    public static AccountVideoFeedsAdapter adapter;
    /**
     * Selected tab: 0 is local dubs, 1 uploaded videos, 2 uploaded sounds. It is static, so it
     * outlives a single instance. onCreate resets it to 0, and initializeProfile reloads the local
     * tab only while it is 0.
     */
    static int userSelectedField;
    /**
     * Static list holding every uploaded-video page loaded so far. onCreate recreates it,
     * processUserVideosByEmail appends to it, and the logged-out path clears it.
     */
    public static ArrayList<VideosModel> videosModelArrayList;
    AppBarLayout appbar;
    Button btn_edit_user_profile;
    Button btn_local_videos;
    Button btn_uploaded_sounds;
    Button btn_uploaded_videos;
    ImageButton change_dp;
    CustomAdapter customAdapter;
    Dialog dialog;
    TextView fallowing_tv_value;
    LinearLayout fans_linear_layout;
    TextView fans_tv_value;
    int followers;
    LinearLayout followers_linear_layout;
    int following;
    int likes;
    TextView likes_tv;
    /**
     * Absolute paths of local dubs, newest first. getAllVideos fills this same instance and
     * CustomAdapter receives it, so removing an entry here changes what the grid shows after
     * notifyDataSetChanged.
     */
    ArrayList<String> local_dubsList;
    GridView local_videos_gridView;
    String more_category;
    /**
     * Paging cursor copied from the response's ExclusiveKey. It is sent with every request after
     * the first page.
     */
    String more_deviceId;
    String more_videoId;
    TextView noMore_items_tv;
    TextView no_items_tv;
    /**
     * Copy of the PHOTO_URL preference. Null or "NA" means the default avatar is shown instead of
     * the local picture file.
     */
    String photoUrl;
    ProgressDialog progressDialog;
    RelativeLayout relativeLayout;
    ImageButton settings_button;
    SharedPreferences sharedPreferences;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    TextView uniqueUser_tv;
    RecyclerView uploaded_sounds_recyclerView;
    ArrayList<VideosModel> uploaded_videosArrayList;
    RecyclerView uploaded_videos_recyclerView;
    /**
     * Device key taken from the USERID_AS_DEVICEID preference, or the secure ANDROID_ID when that
     * preference is missing.
     */
    String user_device_uniqueID;
    SimpleDraweeView user_dp_iv;
    /**
     * Email used for profile and video requests. It is read from preferences in initializeProfile,
     * and an Email field in a paging cursor can overwrite it.
     */
    String user_email;
    TextView user_name_tv;
    TextView user_unique_name_tv;
    String useremail = null;
    /**
     * True from a video request's onPreExecute until its result has been processed. Both the
     * scroll listener and setUploadedVideos check it to avoid starting a second request.
     */
    boolean isRequestUnderProgress = false;
    /**
     * Selects getVideosByEmail for the first page and getMoreVideosByEmail with the cursor
     * afterwards. The first page also creates the adapter instead of notifying it.
     */
    boolean isFirstServiceCall = true;
    /**
     * Set only when the last page carried a non-empty ExclusiveKey. The scroll listener fetches
     * another page only while it is true.
     */
    boolean haveMoreVideos = false;

    /**
     * Loads the profile header (unique name, name, likes, following and followers) off the main
     * thread and writes it into the header views.
     */
    public class GetUserProfileDetails extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A socket timeout yields null, which onPostExecute ignores, so the header keeps
                // whatever text it already had.
                return new RequestService(UserProfileActivity.this.getApplicationContext()).getUserProfileInfo(UserProfileActivity.this.user_email);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The substring check skips responses that cannot hold the expected object. Only a
            // parsed Status of 1 updates the views.
            if (result != null && result.contains("Status")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("Status") == 1) {
                        JSONObject userDetails = jsonObject.getJSONObject("UserDetails");
                        UserProfileActivity.this.uniqueUser_tv.setText(userDetails.getString("UniqueName"));
                        UserProfileActivity.this.user_name_tv.setText(userDetails.getString("userName"));
                        // Likes arrives as a string and is parsed so it can be shortened; for
                        // example "1500" is shown as "1.50 k". Following and Followers are shown
                        // exactly as sent.
                        int likesCount = Integer.parseInt(userDetails.getString("Likes"));
                        UserProfileActivity.this.likes_tv.setText(UserProfileActivity.getCountwithSuffix(likesCount));
                        UserProfileActivity.this.fallowing_tv_value.setText(userDetails.getString("Following"));
                        UserProfileActivity.this.fans_tv_value.setText(userDetails.getString("Followers"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles the picture flow in two steps. The gallery result (request 2) starts a square crop
     * into a private file, and the crop result (6709) uploads that file and shows it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // Uses the app-private "Prirotix" directory (mode 0, private). showCustomImageDialog
            // and initializeProfile read the same profilepic.jpg.
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("Prirotix", 0);
            File profilePath = new File(directory, "profilepic.jpg");
            // Creates the crop target ahead of time; a failure is only logged, and the crop still
            // starts.
            if (!profilePath.exists()) {
                try {
                    profilePath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The cropped square overwrites profilepic.jpg and comes back with request code 6709.
            // The return keeps the second branch from being checked for this result.
            Crop.of(data.getData(), Uri.fromFile(profilePath)).asSquare().start(this);
            return;
        }
        // 6709 is the crop result request code
        if (requestCode == 6709 && resultCode == RESULT_OK) {
            // Without a network the cropped file stays on disk, but nothing is uploaded and the
            // header is not redrawn here. Only a toast is shown.
            if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                try {
                    ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
                    File dir = contextWrapper.getDir("Prirotix", 0);
                    File mypath = new File(dir, "profilepic.jpg");
                    mypath.getAbsolutePath();
                    Bitmap bitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
                    SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    // The uploaded file name is built from this key, preferring the stored user id
                    // and falling back to ANDROID_ID. The same fallback appears in
                    // initializeProfile.
                    String deviceId = sharedpreferences.getString("USERID_AS_DEVICEID", null);
                    if (deviceId == null) {
                        deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
                    }
                    // The decoded crop is passed with 100, 100 to ImageUtils, and the result is
                    // written to a temp file for upload. Any exception in this block is caught and
                    // silently dropped.
                    Bitmap compressedBitmap = ImageUtils.getCompressedBitmap(bitmap, 100, 100);
                    UploadVideoToS3 uploadVideoToS3 = new UploadVideoToS3(getApplicationContext(), this);
                    File bitmapFile = ImageUtils.bitmapToTempFile(getApplicationContext(), compressedBitmap);
                    // Uploads under the profilepic folder with the name deviceId +
                    // "_profilepic.jpg", matching the address stored just below.
                    uploadVideoToS3.uploadDp("prirotix-user/profilepic", deviceId + "_profilepic.jpg", bitmapFile, 1);
                    // Clears the view before setProfilePic draws the new circle into it.
                    this.user_dp_iv.setImageBitmap(null);
                    String url = "https://media-cdn.example/profilepic/" + deviceId + "_profilepic.jpg";
                    // Stores the public address of the upload under PHOTO_URL. The next
                    // initializeProfile then sees a value other than null or "NA" and draws the
                    // local file. commit writes synchronously.
                    this.sharedPreferences.edit().putString("PHOTO_URL", url).commit();
                    // The header shows the full local crop, not the compressed copy that was
                    // uploaded.
                    setProfilePic(mypath.getAbsolutePath());
                } catch (Exception e2) {
                }
            } else {
                Toast.makeText(this, "no network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches one page of the user's uploaded videos. Paging state lives in the activity fields,
     * so only one instance should run at a time.
     */
    public class GetUserVideosByEmail extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the background work starts, so a second
            // scroll-to-bottom event sees the request as running.
            UserProfileActivity.this.isRequestUnderProgress = true;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The first call asks for the opening page. Later calls send the saved VideoID and
                // Category cursor plus user_email, which the previous page may have changed.
                if (UserProfileActivity.this.isFirstServiceCall) {
                    return new RequestService(UserProfileActivity.this.getApplicationContext()).getVideosByEmail(UserProfileActivity.this.user_email, true);
                }
                return new RequestService(UserProfileActivity.this.getApplicationContext()).getMoreVideosByEmail(UserProfileActivity.this.user_email, false, UserProfileActivity.this.more_videoId, UserProfileActivity.this.more_category);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The flag is cleared only after processing. Any new request therefore sees the
            // updated haveMoreVideos and cursor.
            UserProfileActivity.this.processUserVideosByEmail(result);
            UserProfileActivity.this.isRequestUnderProgress = false;
        }
    }

    /**
     * Parses one page response and updates the list, adapter and paging flags. A null result
     * (timeout) changes nothing here.
     */
    public void processUserVideosByEmail(String data) {
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getInt("Status") == 1) {
                    // The raw text is searched for the marker, so "End of table" anywhere in the
                    // response ends paging without reading any videos.
                    boolean contains = data.contains("End of table");
                    if (contains) {
                        this.haveMoreVideos = false;
                        this.isFirstServiceCall = false;
                        // The empty message appears only when no earlier page loaded anything.
                        if (videosModelArrayList.size() <= 0) {
                            this.no_items_tv.setText("no videos.");
                            this.no_items_tv.setVisibility(0);
                        }
                    } else {
                        // Builds one VideosModel per array entry. Missing required keys such as
                        // VideoURL throw JSONException and abandon the rest of the page.
                        JSONArray jsonArray = jsonObject.getJSONArray("Videos");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject videoDetails = jsonArray.getJSONObject(i);
                            VideosModel videosModel = new VideosModel();
                            videosModel.setVideoUrl(videoDetails.getString("VideoURL"));
                            videosModel.setVideoThumb(videoDetails.getString("VideoThumbURL"));
                            videosModel.setVideoId(videoDetails.getString("VideoID"));
                            videosModel.setCategory(videoDetails.getString("Category"));
                            videosModel.setSoundId(videoDetails.getString("SoundID"));
                            videosModel.setLikes(videoDetails.getString("Likes"));
                            videosModel.setHits(Integer.parseInt(videoDetails.getString("Hits")));
                            videosModel.setDeviceId(videoDetails.getString("DeviceID"));
                            // Optional keys are copied only when present; otherwise the model
                            // keeps its own defaults.
                            if (videoDetails.has("DuetPrivacy")) {
                                videosModel.setDuetPrivacy(videoDetails.getInt("DuetPrivacy"));
                            }
                            if (videoDetails.has("CommentCount")) {
                                videosModel.setComment_count(videoDetails.getLong("CommentCount"));
                            }
                            if (videoDetails.has("CommentPrivacy")) {
                                // Any value other than "0" (ignoring case) counts as 1. For
                                // example, "2" or "yes" both become 1.
                                if (videoDetails.getString("CommentPrivacy").equalsIgnoreCase("0")) {
                                    videosModel.setComment_privacy(0);
                                } else {
                                    videosModel.setComment_privacy(1);
                                }
                            }
                            if (videoDetails.has("VideoPrivacy")) {
                                if (videoDetails.getString("VideoPrivacy").equalsIgnoreCase("0")) {
                                    videosModel.setVideo_privacy(0);
                                } else {
                                    videosModel.setVideo_privacy(1);
                                }
                            }
                            if (videoDetails.has("DescriptionNew")) {
                                videosModel.setTagValues(videoDetails.getString("DescriptionNew"));
                            }
                            if (videoDetails.has("UploadedBy")) {
                                videosModel.setUploadedBy(videoDetails.getString("UploadedBy"));
                            }
                            videosModelArrayList.add(videosModel);
                        }
                        // A page with zero items on an empty list expands the app bar so the
                        // header stays visible.
                        if (videosModelArrayList.size() <= 0) {
                            this.appbar.setExpanded(true);
                        }
                        // The first page attaches a new adapter over the static list. Later pages
                        // share that list, so a notify is enough to show the appended rows.
                        if (this.isFirstServiceCall) {
                            adapter = new AccountVideoFeedsAdapter(this, getApplicationContext(), videosModelArrayList, "");
                            this.uploaded_videos_recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        this.isFirstServiceCall = false;
                        try {
                            // A non-empty ExclusiveKey is the cursor for the next page. Its first
                            // object supplies Category and VideoID, and Email when the text
                            // contains that key.
                            if (jsonObject.getJSONArray("ExclusiveKey").length() > 0) {
                                JSONObject exclusiveObject = (JSONObject) jsonObject.getJSONArray("ExclusiveKey").get(0);
                                this.haveMoreVideos = true;
                                if (exclusiveObject.toString().contains("Email")) {
                                    this.user_email = exclusiveObject.getString("Email");
                                }
                                this.more_category = exclusiveObject.getString("Category");
                                this.more_videoId = exclusiveObject.getString("VideoID");
                            } else {
                                this.haveMoreVideos = false;
                            }
                        } catch (Exception e) {
                            this.haveMoreVideos = false;
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A Status other than 1 ends paging. The empty message and expanded app bar
                    // appear only if nothing is loaded yet.
                    this.haveMoreVideos = false;
                    if (videosModelArrayList.size() <= 0) {
                        this.no_items_tv.setText("no videos.");
                        this.no_items_tv.setVisibility(0);
                        this.appbar.setExpanded(true);
                    }
                }
            } catch (JSONException e2) {
                e2.printStackTrace();
                if (videosModelArrayList.size() <= 0) {
                    this.no_items_tv.setText("no videos.");
                    this.no_items_tv.setVisibility(0);
                }
                // Malformed JSON re-arms the first-page request. With haveMoreVideos false, only
                // setUploadedVideos on an empty list can start it again.
                this.isFirstServiceCall = true;
                this.haveMoreVideos = false;
            } catch (ClassCastException e3) {
                e3.printStackTrace();
                if (videosModelArrayList.size() <= 0) {
                    this.no_items_tv.setVisibility(0);
                    this.no_items_tv.setText("no videos.");
                }
                this.isFirstServiceCall = true;
                this.haveMoreVideos = false;
            }
        }
    }

    /**
     * Shortens a count using a base-1000 suffix. Below 1000 the number is returned unchanged,
     * including 0 and negatives; for example 999 gives "999".
     */
    public static String getCountwithSuffix(long count) {
        if (count < 1000) {
            return "" + count;
        }
        // exp is the whole part of the base-1000 logarithm. For 1500 the ratio ln 1500 / ln 1000
        // is about 1.06, so exp is 1; for 2,500,000 it is 2.
        int exp = (int) (Math.log(count) / Math.log(1000.0d));
        // The value is divided by 1000^exp and the suffix is taken at index exp-1. So 1500 gives
        // "1.50 k" and 2,500,000 gives "2.50 M". Long.MAX_VALUE reaches exp 6, the last character.
        // The default locale picks the decimal separator.
        return String.format("%.2f %c", Double.valueOf(count / Math.pow(1000.0d, exp)), Character.valueOf("kMGTPE".charAt(exp - 1)));
    }

    /**
     * Scans the local dubs folder on a worker thread, then shows either the grid or the "no dubs"
     * state, with the local tab highlighted in both cases.
     */
    class MyTask extends AsyncTask<Void, Void, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            // Creates and configures the progress dialog. onPostExecute and onDestroy dismiss it
            // only if it is showing.
            UserProfileActivity.this.progressDialog = new ProgressDialog(UserProfileActivity.this);
            UserProfileActivity.this.progressDialog.setMessage("Loading...");
            UserProfileActivity.this.progressDialog.setCancelable(false);
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            UserProfileActivity userProfileActivity = UserProfileActivity.this;
            // getAllVideos clears and refills the field itself, so the returned list and
            // local_dubsList are the same object.
            userProfileActivity.local_dubsList = userProfileActivity.getAllVideos();
            return UserProfileActivity.this.local_dubsList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> dubsList) {
            super.onPostExecute(dubsList);
            if (UserProfileActivity.this.progressDialog != null && UserProfileActivity.this.progressDialog.isShowing()) {
                UserProfileActivity.this.progressDialog.dismiss();
            }
            // An empty result hides all three lists and shows "no dubs" instead of an empty grid.
            if (dubsList.size() == 0) {
                UserProfileActivity.this.local_videos_gridView.setVisibility(4);
                UserProfileActivity.this.uploaded_sounds_recyclerView.setVisibility(4);
                UserProfileActivity.this.uploaded_videos_recyclerView.setVisibility(4);
                UserProfileActivity.this.no_items_tv.setText("no dubs");
                UserProfileActivity.this.no_items_tv.setVisibility(0);
                UserProfileActivity.this.btn_uploaded_sounds.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                UserProfileActivity.this.btn_local_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.color_slected_btn));
                UserProfileActivity.this.btn_uploaded_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                return;
            }
            UserProfileActivity.this.btn_uploaded_sounds.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
            UserProfileActivity.this.btn_local_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.color_slected_btn));
            UserProfileActivity.this.btn_uploaded_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
            UserProfileActivity.this.no_items_tv.setVisibility(8);
            UserProfileActivity.this.local_videos_gridView.setVisibility(0);
            UserProfileActivity.this.uploaded_sounds_recyclerView.setVisibility(4);
            UserProfileActivity.this.uploaded_videos_recyclerView.setVisibility(4);
            UserProfileActivity userProfileActivity = UserProfileActivity.this;
            // The adapter gets the shared list instance, which the long-press delete handler
            // relies on.
            userProfileActivity.customAdapter = new CustomAdapter(userProfileActivity.getApplicationContext(), dubsList);
            UserProfileActivity.this.local_videos_gridView.setAdapter(UserProfileActivity.this.customAdapter);
        }
    }

    /**
     * Rebuilds local_dubsList from every entry in the MyDubs folder on external storage, newest
     * first. Entries are not filtered by type.
     */
    private ArrayList<String> getAllVideos() {
        this.local_dubsList.clear();
        String vDirPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_MY_Selfi" + File.separator + "MyDubs";
        File vDDirDirectory = new File(vDirPath);
        if (vDDirDirectory.exists()) {
            try {
                File[] filesInFolder = vDDirDirectory.listFiles();
                // listFiles returns null when the path is not a readable directory. Reading length
                // then throws, and the catch below returns the list, which is empty after clear.
                if (filesInFolder.length != 0) {
                    // newest first
                    Arrays.sort(filesInFolder, new Comparator<File>() {
                        @Override
                        public int compare(File f1, File f2) {
                            // Orders by modification time, descending. A file modified at 2000 ms
                            // sorts before one at 1000 ms, and equal times return 0.
                            if (f1.lastModified() > f2.lastModified()) {
                                return -1;
                            }
                            return f1.lastModified() < f2.lastModified() ? 1 : 0;
                        }
                    });
                }
                for (int i = 0; i < filesInFolder.length; i++) {
                    this.local_dubsList.add(filesInFolder[i].getAbsolutePath());
                }
            } catch (NullPointerException npe) {
                return this.local_dubsList;
            }
        }
        return this.local_dubsList;
    }

    /**
     * Binds views, sets the local tab as the initial state and registers every listener. Data
     * loading waits for onResume, which calls initializeProfile.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        // 1024 is the window's FLAG_FULLSCREEN, applied as both the value and the mask.
        getWindow().setFlags(1024, 1024);
        this.settings_button = (ImageButton) findViewById(R.id.action_settings_ib);
        this.no_items_tv = (TextView) findViewById(R.id.no_items_tv);
        this.user_name_tv = (TextView) findViewById(R.id.user_id_tv);
        this.likes_tv = (TextView) findViewById(R.id.likes_value_textview);
        this.user_unique_name_tv = (TextView) findViewById(R.id.user_uniqid_tv);
        this.change_dp = (ImageButton) findViewById(R.id.change_dp_ib);
        this.uniqueUser_tv = (TextView) findViewById(R.id.tv_unique_userName);
        this.fallowing_tv_value = (TextView) findViewById(R.id.fallowers_value_textview);
        this.fans_tv_value = (TextView) findViewById(R.id.fans_value_textview);
        this.fans_linear_layout = (LinearLayout) findViewById(R.id.fans_ll);
        this.followers_linear_layout = (LinearLayout) findViewById(R.id.followers_ll);
        // Every new instance starts on the local tab, so initializeProfile loads local dubs on
        // first resume.
        userSelectedField = 0;
        this.local_videos_gridView = (GridView) findViewById(R.id.gridView);
        this.btn_local_videos = (Button) findViewById(R.id.btn_local_videos);
        this.btn_uploaded_videos = (Button) findViewById(R.id.btn_uploaded_videos);
        this.btn_uploaded_sounds = (Button) findViewById(R.id.btn_uploaded_sounds);
        this.uploaded_videos_recyclerView = (RecyclerView) findViewById(R.id.uploaded_video_list);
        this.uploaded_sounds_recyclerView = (RecyclerView) findViewById(R.id.uploaded_sounds_list);
        this.btn_uploaded_videos.setBackgroundColor(getResources().getColor(R.color.transparent));
        this.btn_local_videos.setBackgroundColor(getResources().getColor(R.color.color_slected_btn));
        this.btn_uploaded_sounds.setBackgroundColor(getResources().getColor(R.color.transparent));
        this.user_dp_iv = (SimpleDraweeView) findViewById(R.id.imageView);
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.useremail = this.sharedPreferences.getString("EMAIL", null);
        this.uploaded_videos_recyclerView.setVisibility(4);
        this.uploaded_sounds_recyclerView.setVisibility(4);
        this.local_videos_gridView.setVisibility(0);
        // Three columns laid out vertically (orientation 1).
        this.staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, 1);
        this.uploaded_videos_recyclerView.setLayoutManager(this.staggeredGridLayoutManager);
        // No item animator, so the notifyDataSetChanged after each appended page redraws without
        // animating.
        this.uploaded_videos_recyclerView.setItemAnimator(null);
        // Both list screens receive the EMAIL preference as read at click time, not the cached
        // user_email.
        this.fans_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent fansIntent = new Intent(UserProfileActivity.this, UserFansActivity.class);
                fansIntent.putExtra("EMAIL", UserProfileActivity.this.sharedPreferences.getString("EMAIL", null));
                UserProfileActivity.this.startActivity(fansIntent);
            }
        });
        this.followers_linear_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent followingIntent = new Intent(UserProfileActivity.this, UserFolowingActivity.class);
                followingIntent.putExtra("EMAIL", UserProfileActivity.this.sharedPreferences.getString("EMAIL", null));
                UserProfileActivity.this.startActivity(followingIntent);
            }
        });
        this.uploaded_videosArrayList = new ArrayList<>();
        // A fresh static list. isFirstServiceCall starts true, so the first page builds a new
        // adapter over this list.
        videosModelArrayList = new ArrayList<>();
        this.local_dubsList = new ArrayList<>();
        this.appbar = (AppBarLayout) findViewById(R.id.appbar);
        this.relativeLayout = (RelativeLayout) findViewById(R.id.view);
        this.no_items_tv.setVisibility(4);
        this.noMore_items_tv = (TextView) findViewById(R.id.noMore_items_tv);
        this.btn_edit_user_profile = (Button) findViewById(R.id.btn_edit_profile);
        this.settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileSettingsIntent = new Intent(UserProfileActivity.this, ProfileSettingsActivity.class);
                UserProfileActivity.this.startActivity(profileSettingsIntent);
            }
        });
        // Starts the gallery pick, which continues in onActivityResult.
        this.change_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.this.getImageFromGallery();
            }
        });
        // Switches to the uploaded videos tab and shows its recycler. setUploadedVideos then
        // either fetches the first page or shows what is already loaded.
        this.btn_uploaded_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.userSelectedField = 1;
                UserProfileActivity.this.no_items_tv.setVisibility(4);
                UserProfileActivity.this.btn_uploaded_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.color_slected_btn));
                UserProfileActivity.this.btn_local_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                UserProfileActivity.this.btn_uploaded_sounds.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                UserProfileActivity.this.uploaded_videos_recyclerView.setVisibility(0);
                UserProfileActivity.this.uploaded_sounds_recyclerView.setVisibility(4);
                UserProfileActivity.this.local_videos_gridView.setVisibility(4);
                UserProfileActivity.this.setUploadedVideos();
            }
        });
        this.btn_local_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.this.no_items_tv.setVisibility(4);
                UserProfileActivity.this.noMore_items_tv.setVisibility(4);
                UserProfileActivity.this.btn_local_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.color_slected_btn));
                UserProfileActivity.this.btn_uploaded_sounds.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                UserProfileActivity.this.btn_uploaded_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                UserProfileActivity.this.uploaded_videos_recyclerView.setVisibility(4);
                UserProfileActivity.this.uploaded_sounds_recyclerView.setVisibility(4);
                UserProfileActivity.this.local_videos_gridView.setVisibility(0);
                // From API 23 the storage permissions are requested at runtime through Dexter. The
                // folder is scanned only when all of them are granted.
                if (Build.VERSION.SDK_INT >= 23) {
                    Dexter.withActivity(UserProfileActivity.this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                UserProfileActivity.this.setLocalVideos();
                            } else {
                                Toast.makeText(UserProfileActivity.this, R.string.storage_permission_deney_message, 1).show();
                            }
                        }
                    }).check();
                } else {
                    UserProfileActivity.this.setLocalVideos();
                }
            }
        });
        // Switches to the sounds tab; setUploadedSounds only shows the empty message.
        this.btn_uploaded_sounds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserProfileActivity.userSelectedField = 2;
                UserProfileActivity.this.no_items_tv.setVisibility(4);
                UserProfileActivity.this.btn_uploaded_sounds.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.color_slected_btn));
                UserProfileActivity.this.btn_local_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                UserProfileActivity.this.btn_uploaded_videos.setBackgroundColor(UserProfileActivity.this.getResources().getColor(R.color.transparent));
                UserProfileActivity.this.uploaded_videos_recyclerView.setVisibility(4);
                UserProfileActivity.this.uploaded_sounds_recyclerView.setVisibility(0);
                UserProfileActivity.this.local_videos_gridView.setVisibility(4);
                UserProfileActivity.this.setUploadedSounds();
            }
        });
        this.local_videos_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The position indexes local_dubsList, the same list the grid adapter displays, so
                // it names the tapped file.
                String videoPath = UserProfileActivity.this.local_dubsList.get(position);
                Intent videoIntent = new Intent(UserProfileActivity.this, ViewAndShareActivity.class);
                videoIntent.putExtra("PLAY_PATH", videoPath);
                UserProfileActivity.this.startActivity(videoIntent);
            }
        });
        this.local_videos_gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, final int position, long id) {
                // Asks before deleting. The file is deleted only if it still exists, but the entry
                // is removed from the list either way. Once the list is empty the grid is hidden
                // (GONE) and "no dubs" appears.
                new AlertDialog.Builder(UserProfileActivity.this).setTitle("Delete ?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String path_to_delete = UserProfileActivity.this.local_dubsList.get(position);
                        File fdelete = new File(path_to_delete);
                        if (fdelete.exists()) {
                            fdelete.delete();
                        }
                        UserProfileActivity.this.local_dubsList.remove(position);
                        UserProfileActivity.this.customAdapter.notifyDataSetChanged();
                        if (UserProfileActivity.this.local_dubsList.size() == 0) {
                            UserProfileActivity.this.local_videos_gridView.setVisibility(8);
                            UserProfileActivity.this.no_items_tv.setText("no dubs");
                            UserProfileActivity.this.no_items_tv.setVisibility(0);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                // Returning true consumes the long press, so the item click handler does not also
                // open the video.
                return true;
            }
        });
        this.uploaded_videos_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // reached the bottom: load the next page if there is one
                if (!recyclerView.canScrollVertically(1)) {
                    if (Utils.isNetworkConnectionAvailable(UserProfileActivity.this.getApplicationContext())) {
                        // Asks for the next page only with a cursor and no request running. When
                        // idle with no cursor, the "no more" label is shown instead.
                        if (UserProfileActivity.this.haveMoreVideos && !UserProfileActivity.this.isRequestUnderProgress) {
                            // From API 11 the task runs on the thread pool, so it does not queue
                            // behind other tasks on the serial executor.
                            if (Build.VERSION.SDK_INT >= 11) {
                                new GetUserVideosByEmail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                            } else {
                                new GetUserVideosByEmail().execute(new String[0]);
                            }
                        } else if (!UserProfileActivity.this.isRequestUnderProgress) {
                            UserProfileActivity.this.noMore_items_tv.setVisibility(0);
                        }
                    } else {
                        Toast.makeText(UserProfileActivity.this, "No network available", 0).show();
                    }
                } else if (UserProfileActivity.this.noMore_items_tv.getVisibility() == 0) {
                    UserProfileActivity.this.noMore_items_tv.setVisibility(4);
                }
            }
        });
        this.user_dp_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the full-screen preview of the stored profile picture.
                UserProfileActivity.this.showCustomImageDialog();
            }
        });
        this.btn_edit_user_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(UserProfileActivity.this, ActivityEditUserProfile.class);
                // Passes the texts currently shown; USER_BIO is filled from user_unique_name_tv.
                intent.putExtra("USER_NAME", UserProfileActivity.this.user_name_tv.getText().toString());
                intent.putExtra("USER_BIO", UserProfileActivity.this.user_unique_name_tv.getText().toString());
                intent.putExtra("USER_UNIQUE_NAME", UserProfileActivity.this.uniqueUser_tv.getText().toString());
                UserProfileActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Shows the locally stored profile picture in a full-screen dark dialog that closes on any
     * tap. The dialog is a local variable, not the dialog field, so onPause does not dismiss it.
     */
    public void showCustomImageDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_dp_layout);
        dialog.setCancelable(true);
        dialog.show();
        // -1 is MATCH_PARENT for both dimensions. It is set after show, once the window is laid
        // out.
        dialog.getWindow().setLayout(-1, -1);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);
        ((RelativeLayout) dialog.findViewById(R.id.rel_dialog_dp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ImageView dialog_imageView = (ImageView) dialog.findViewById(R.id.imageView);
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Prirotix", 0);
        File mypath = new File(directory, "profilepic.jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(mypath.getAbsolutePath());
        // If profilepic.jpg is missing or cannot be decoded, the image view keeps its layout
        // default.
        if (bitmap != null) {
            dialog_imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Opens a chooser for any image. Request code 2 is the one onActivityResult turns into a crop.
     */
    public void getImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
    }

    /**
     * Shows the uploaded videos tab. It needs user_email and a network connection; otherwise only
     * a toast appears.
     */
    public void setUploadedVideos() {
        this.local_videos_gridView.setVisibility(4);
        this.uploaded_sounds_recyclerView.setVisibility(4);
        this.uploaded_videos_recyclerView.setVisibility(0);
        String str = this.user_email;
        if (str != null) {
            if (Utils.isNetworkConnectionAvailable(this)) {
                // Fetches only when the list is empty, no page has loaded yet and nothing is
                // running. A list that already has items is shown as it is.
                if (videosModelArrayList.size() <= 0 && this.isFirstServiceCall && !this.isRequestUnderProgress) {
                    if (Build.VERSION.SDK_INT >= 11) {
                        new GetUserVideosByEmail().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    } else {
                        new GetUserVideosByEmail().execute(new String[0]);
                    }
                } else if (videosModelArrayList.size() <= 0) {
                    this.no_items_tv.setText("no videos");
                    this.no_items_tv.setVisibility(0);
                    this.appbar.setExpanded(true);
                }
            } else {
                Toast.makeText(this, "no network connection.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "no email", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sounds are not loaded; the tab always shows "no sounds" and expands the app bar.
     */
    public void setUploadedSounds() {
        this.no_items_tv.setText("no sounds");
        this.no_items_tv.setVisibility(0);
        this.noMore_items_tv.setVisibility(4);
        this.appbar.setExpanded(true);
    }

    /**
     * An empty list triggers a background scan through MyTask, which also sets up the views. A
     * non-empty list is shown as it is, without rescanning the folder.
     */
    public void setLocalVideos() {
        if (this.local_dubsList.size() <= 0) {
            new MyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        this.appbar.setExpanded(true);
        this.uploaded_sounds_recyclerView.setVisibility(4);
        this.uploaded_videos_recyclerView.setVisibility(4);
        this.local_videos_gridView.setVisibility(0);
        this.btn_uploaded_sounds.setBackgroundColor(getResources().getColor(R.color.transparent));
        this.btn_local_videos.setBackgroundColor(getResources().getColor(R.color.color_slected_btn));
        this.btn_uploaded_videos.setBackgroundColor(getResources().getColor(R.color.transparent));
        // 8 is GONE, so the empty message takes no space above the grid.
        this.no_items_tv.setVisibility(8);
    }

    /**
     * Grid adapter over local dub file paths. Each cell loads its image from the file URI into a
     * SimpleDraweeView.
     */
    private class CustomAdapter extends BaseAdapter {
        ArrayList<String> dubsList;

        @Override
        public long getItemId(int position) {
            return position;
        }

        public CustomAdapter(Context applicationContext, ArrayList<String> dubsList) {
            this.dubsList = dubsList;
        }

        @Override
        public int getCount() {
            return this.dubsList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the file path, so callers must index the list
            // themselves.
            return Integer.valueOf(position);
        }

        @Override
        public View getView(int position, View arg1, ViewGroup parent) {
            UserProfileActivity.this.getWindow().setFlags(1024, 1024);
            LayoutInflater layoutInflater = (LayoutInflater) UserProfileActivity.this.getApplicationContext().getSystemService("layout_inflater");
            View rowView = layoutInflater.inflate(R.layout.my_dubs_grid_item, (ViewGroup) null);
            // The column width is used for both width and height, so every cell is square.
            int width = ((GridView) parent).getColumnWidth();
            rowView.setLayoutParams(new AbsListView.LayoutParams(width, width));
            String imageUri = this.dubsList.get(position);
            SimpleDraweeView imageView = (SimpleDraweeView) rowView.findViewById(R.id.grid_image);
            imageView.setImageURI(Uri.fromFile(new File(imageUri)));
            return rowView;
        }
    }

    /**
     * Runs initializeProfile on every return, for example after login, after editing the profile
     * or after a crop, so header and picture reflect the latest preferences.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initializeProfile();
    }

    /**
     * Dismisses the login dialog when leaving. If the user is still logged out, the next onResume
     * builds a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Dialog dialog = this.dialog;
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ProgressDialog progressDialog = this.progressDialog;
        if (progressDialog != null && progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }

    /**
     * Branches on LOGIN_STATUS. Logged in, it fills the header, picture and local tab. Logged out,
     * it clears the screen and paging state, then shows a login dialog or opens
     * UpdateEmailActivity.
     */
    public void initializeProfile() {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (this.sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
            this.user_name_tv.setText(this.sharedPreferences.getString("USER_NAME", null));
            this.user_email = this.sharedPreferences.getString("EMAIL", null);
            this.user_device_uniqueID = this.sharedPreferences.getString("USERID_AS_DEVICEID", null);
            this.photoUrl = this.sharedPreferences.getString("PHOTO_URL", null);
            // The header request needs both a stored email and a network connection.
            if (this.user_email != null) {
                if (Utils.isNetworkConnectionAvailable(this)) {
                    new GetUserProfileDetails().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    Toast.makeText(this, "no network connection.", Toast.LENGTH_SHORT).show();
                }
            }
            String deviceId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("USERID_AS_DEVICEID", null);
            this.user_device_uniqueID = deviceId;
            if (deviceId == null) {
                this.user_device_uniqueID = Settings.Secure.getString(getApplicationContext().getContentResolver(), "android_id");
            }
            // A null PHOTO_URL, or "NA" after trimming and ignoring case, shows the bundled
            // avatar. Otherwise the local profilepic.jpg is drawn, and if that file is missing the
            // view keeps its previous image.
            if (this.photoUrl == null || this.photoUrl.trim().equalsIgnoreCase("NA")) {
                this.user_dp_iv.setImageResource(R.drawable.avatar);
            } else {
                ContextWrapper cw = new ContextWrapper(getApplicationContext());
                File directory = cw.getDir("Prirotix", 0);
                File mypath = new File(directory, "profilepic.jpg");
                setProfilePic(mypath.getAbsolutePath());
            }
            // Only the local tab reloads on resume; tabs 1 and 2 keep their current contents.
            if (userSelectedField == 0) {
                if (Build.VERSION.SDK_INT >= 23) {
                    Dexter.withActivity(this).withPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE").withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                UserProfileActivity.this.setLocalVideos();
                            } else {
                                Toast.makeText(UserProfileActivity.this, R.string.storage_permission_deney_message, 1).show();
                            }
                        }
                    }).check();
                    return;
                } else {
                    setLocalVideos();
                    return;
                }
            }
            return;
        }
        // Logged-out reset. Clearing the list and flags makes the next login start again from the
        // first page.
        this.btn_local_videos.setBackgroundColor(getResources().getColor(R.color.color_slected_btn));
        this.local_videos_gridView.setVisibility(4);
        this.uploaded_sounds_recyclerView.setVisibility(4);
        this.uploaded_videos_recyclerView.setVisibility(4);
        this.likes_tv.setText("0");
        this.user_unique_name_tv.setText("");
        this.user_name_tv.setText("");
        videosModelArrayList.clear();
        this.isFirstServiceCall = true;
        this.haveMoreVideos = false;
        this.isRequestUnderProgress = false;
        // The static adapter may still point at the cleared list, so it is notified to drop the
        // old rows.
        AccountVideoFeedsAdapter accountVideoFeedsAdapter = adapter;
        if (accountVideoFeedsAdapter != null) {
            accountVideoFeedsAdapter.notifyDataSetChanged();
        }
        this.user_dp_iv.setImageResource(R.drawable.avatar);
        // The login dialog appears when EMAIL_REQUIRED is false, or when it is true but
        // UpdateEmailActivity.staticUserModel is null. Only when it is true and the model is set
        // does UpdateEmailActivity open instead.
        if (!this.sharedPreferences.getBoolean("EMAIL_REQUIRED", false) || UpdateEmailActivity.staticUserModel == null) {
            // Kept in the field so onPause can dismiss it.
            this.dialog = new Dialog(this, android.R.style.Theme_Light);
            // Feature 1 is FEATURE_NO_TITLE, and it must be requested before setContentView.
            this.dialog.requestWindowFeature(1);
            this.dialog.setContentView(R.layout.login_dialog_layout);
            // A ColorDrawable of 0 is fully transparent, so only the layout's own background
            // shows.
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.show();
            final Button btn_login = (Button) this.dialog.findViewById(R.id.btn_login);
            final Button btn_signup = (Button) this.dialog.findViewById(R.id.btn_signup);
            btn_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UserProfileActivity.this.dialog.dismiss();
                    Intent intent = new Intent(UserProfileActivity.this, LoginActivity.class);
                    UserProfileActivity.this.startActivity(intent);
                }
            });
            btn_signup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    UserProfileActivity.this.dialog.dismiss();
                    Intent intent = new Intent(UserProfileActivity.this, SignUpActivity.class);
                    UserProfileActivity.this.startActivity(intent);
                }
            });
            // back key closes the screen; all other keys are swallowed
            this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
                    if (arg1 != 4) {
                        return true;
                    }
                    UserProfileActivity.this.finish();
                    UserProfileActivity.this.finish();
                    return true;
                }
            });
            return;
        }
        startActivity(new Intent(this, UpdateEmailActivity.class));
    }

    // Draws the image at the given path as a 200x200 circle into the profile picture view.
    private void setProfilePic(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            // Scaled to exactly 200x200 without filtering, so the aspect ratio is not kept; a
            // 400x300 image is squeezed more horizontally than vertically.
            Bitmap b = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            Bitmap circleBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            // The clamped shader fills the paint with the scaled image. A radius-100 circle
            // centred at (100, 100) exactly spans the 200x200 ARGB_8888 bitmap, and the corners
            // stay transparent.
            BitmapShader tImageShader = new BitmapShader(b, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(tImageShader);
            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(circleBitmap);
            canvas.drawCircle(100.0f, 100.0f, 100.0f, paint);
            this.user_dp_iv.setImageBitmap(circleBitmap);
        }
    }
}
