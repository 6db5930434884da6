/*
 * Shows one user's profile and a three-column grid of that user's videos. The user is named by the
 * id in the launching intent, and the videos come from a web service one page at a time. onCreate
 * reads the id, starts the first GetVideosByUniqueUserId request and adds a scroll listener that
 * asks for the next page once the grid can no longer scroll down. Each request runs on a
 * background thread, and its JSON reply is parsed on the main thread by
 * processUserProfileResponse. That method fills the header on the first reply only, appends the
 * videos to the list the adapter shows, and stores the paging key for the next call. The shared
 * flags haveMoreVideos, requestUndreProgress and isFirstServiceCall decide which request is sent
 * and whether a new one may start.
 */
package com.prirotix.voicy;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.prirotix.R;
import com.prirotix.adapter.CustomSwipeAdapter;
import com.prirotix.adapter.PublicUserFeedsAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggedUserProfileActivity extends AppCompatActivity {

    TextView tv_userName,tv_noVideos,tv_noLikes,tv_noMoreVideos;
    RecyclerView taggedUser_recyclerView;
    String unique_user_id = null;
    ArrayList<VideosModel> videosModelArrayList;
    PublicUserFeedsAdapter adapter;
    /**
     * Stays true until the first reply has been handled, so the header views are filled only once.
     */
    boolean isFirstServiceCall = true;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Paging key taken from the first ExclusiveKey entry of the last reply and sent back, in the
     * order videoId, category, email, to fetch the next page.
     */
    String getMore_email = null,getMore_category = null,getMore_videoId = null;
    /**
     * Letter drawn in the round avatar; always the first character of unique_user_id.
     */
    char dp_char;
    /**
     * Set from whether the last reply held an ExclusiveKey. It also chooses which service call
     * doInBackground makes, so it must stay false until the first reply arrives.
     */
    boolean haveMoreVideos = false;
    /**
     * True from onPreExecute until onPostExecute, so the scroll listener cannot start a second
     * page request while one is running.
     */
    boolean requestUndreProgress = false;
    SimpleDraweeView user_dp_iv;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is laid out full screen from
        // the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tagged_user_profile);

        taggedUser_recyclerView = (RecyclerView)findViewById(R.id.videoList);
        tv_userName = (TextView)findViewById(R.id.user_name_tv);
        tv_noVideos = (TextView)findViewById(R.id.no_videos_tv);
        tv_noMoreVideos = (TextView)findViewById(R.id.noMore_items_tv);
        tv_noLikes = (TextView)findViewById(R.id.likes_value_textview);
        user_dp_iv = (SimpleDraweeView)findViewById(R.id.imageView);

        videosModelArrayList = new ArrayList<>();

        // Three spans with orientation 1, which is vertical, so videos fill three columns and
        // scroll down.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                3, 1);
        taggedUser_recyclerView.setLayoutManager(staggeredGridLayoutManager);
        taggedUser_recyclerView.setItemAnimator(null);

        Intent intent = getIntent();
        if(intent!=null){
            unique_user_id = intent.getStringExtra("UNIQUE_USER_ID");
            tv_userName.setText(unique_user_id);
            // The extra must be a non-empty string, because charAt(0) reads its first character
            // for the avatar.
            dp_char = unique_user_id.charAt(0);
            if(Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                // The first call passes only the id. haveMoreVideos is still false, so
                // doInBackground takes the single-argument branch.
                new GetVideosByUniqueUserId().execute(unique_user_id);
            }
            else{
                Toast.makeText(this, "no network connection", Toast.LENGTH_SHORT).show();
            }
        }

        // The adapter can be created after the task starts because onPostExecute is delivered on
        // the main thread, which is only free once onCreate returns.
        adapter = new PublicUserFeedsAdapter(TaggedUserProfileActivity.this,getApplicationContext(),videosModelArrayList,taggedUser_recyclerView,"");
        taggedUser_recyclerView.setAdapter(adapter);

        taggedUser_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {

                super.onScrollStateChanged(rv, newState);

                // canScrollVertically(1) is false once the grid is at its bottom. The check runs
                // on every scroll state change, so one flick at the end can fire it more than
                // once; requestUndreProgress guards against that.
                if (!rv.canScrollVertically(1)) {

                        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {

                            // A page is requested only when a key exists and no request is
                            // pending. Otherwise the "no more" label shows, and this also happens
                            // while a page is still loading.
                            if (haveMoreVideos && requestUndreProgress == false) {

                                tv_noMoreVideos.setVisibility(View.INVISIBLE);
                                // The argument order must match params[0..2] in doInBackground and
                                // the key fields saved from ExclusiveKey.
                                new GetVideosByUniqueUserId().execute(getMore_videoId, getMore_category, getMore_email);

                            } else {
                                tv_noMoreVideos.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(TaggedUserProfileActivity.this, "no network connection", Toast.LENGTH_SHORT).show();
                        }
                } else {

                    // Away from the bottom, the "no more" label is hidden again.
                    tv_noMoreVideos.setVisibility(View.INVISIBLE);
                }

            }

        });

    }

    private class GetVideosByUniqueUserId extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in a field so that onDestroy can dismiss it if the activity
            // closes mid-load. Making it non-cancelable blocks input until the reply arrives.
            progressDialog = new ProgressDialog(TaggedUserProfileActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
            requestUndreProgress = true;
        }

        @Override
        protected String doInBackground(String... params) {

            RequestService requestService = new RequestService(getApplicationContext());

            String http_response = "";

            // This runs on the background thread but reads haveMoreVideos, which the main thread
            // writes only in onPostExecute, so the value from the previous reply decides the call.
            if(haveMoreVideos) {
                http_response = requestService.getUserDetailsAndMoreVideosByUniqueName(params[0], params[1], params[2], false);
            }
            else {
                http_response = requestService.getUserDetailsAndVideosByUniqueName(params[0], true);
            }

            return http_response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if(progressDialog != null) {
                progressDialog.dismiss();
            }

            // The reply is parsed before isFirstServiceCall is cleared, because the parser reads
            // that flag to decide whether to fill the header.
            processUserProfileResponse(s);

            requestUndreProgress = false;
            isFirstServiceCall = false;
        }
    }

    /**
     * Parses one reply from the user service. On the first call it fills the header, and it
     * appends each video to videosModelArrayList and updates the paging state. A null reply only
     * shows a toast.
     */
    public void processUserProfileResponse(String response){

        if(response != null){

            Integer status;
            JSONObject jsonResponseObject = null;
            int i;

            try {
                jsonResponseObject = new JSONObject(response);
                status = jsonResponseObject.getInt("Status");

                // Status 1 is the success path. The two error phrases are searched in the whole
                // raw reply text, not in one field.
                if (status == 1) {

                    if(response.contains("User doesn't exist")) {
                        Toast.makeText(this, "User doesn't exist", Toast.LENGTH_SHORT).show();
                    }
                    else if(response.contains("User blocked")) {
                        Toast.makeText(this, "User blocked", Toast.LENGTH_SHORT).show();

                    }
                    else {

                        // Later pages repeat the user details, but only the first reply writes
                        // them to the header.
                        if(isFirstServiceCall) {

                            JSONObject userDetailsobject = (JSONObject) jsonResponseObject.get("UserDetails");
                            int userLikes = userDetailsobject.getInt("Likes");
                            int userFollowers = userDetailsobject.getInt("Followers");
                            int userFollowing = userDetailsobject.getInt("Following");
                            String deviceId = userDetailsobject.getString("DeviceId");
                            String displayName = userDetailsobject.getString("UserName");

                            // For example, 1532 likes is shown as "1.53 k".
                            tv_noLikes.setText(getCountwithSuffix(userLikes));

                            if(displayName!=null){
                                tv_userName.setText(displayName);
                                // The display name replaces the id in the heading, but the avatar
                                // letter stays the first character of the id.
                                dp_char = unique_user_id.charAt(0);
                            }

                            // The colour comes from a static value held by CustomSwipeAdapter. Any
                            // value other than 0, 1 or 2 leaves no letter background.
                            switch (CustomSwipeAdapter.color_val) {
                                case 0:
                                    TextDrawable drawable1 = setTextToImageView(String.valueOf(dp_char), getResources().getColor(R.color.category_color1));
                                    user_dp_iv.setBackgroundDrawable(drawable1);
                                    break;
                                case 1:
                                    TextDrawable drawable2 = setTextToImageView(String.valueOf(dp_char), getResources().getColor(R.color.category_color2));
                                    user_dp_iv.setBackgroundDrawable(drawable2);
                                    break;
                                case 2:
                                    TextDrawable drawable3 = setTextToImageView(String.valueOf(dp_char), getResources().getColor(R.color.category_color3));
                                    user_dp_iv.setBackgroundDrawable(drawable3);
                                    break;
                            }

                            // The letter drawable is the view's background, and the picture built
                            // from the device id is loaded into the same view as its image.
                            if(deviceId!=null){
                                String dp_url = "http://d3l42ycn3m0tuj.cloudfront.net/profilepic/"+deviceId+"_profilepic.jpg";
                                user_dp_iv.setImageURI(dp_url);
                            }
                        }

                        // A reply without Videos throws here and jumps to the catch. That skips
                        // the paging update, so haveMoreVideos keeps its old value.
                        JSONArray jsonVideosArray = jsonResponseObject.getJSONArray("Videos");

                        if(jsonVideosArray.length() > 0) {

                            for (i = 0; i < jsonVideosArray.length(); i++) {

                                JSONObject jsonTaggedVideosObject = jsonVideosArray.getJSONObject(i);
                                VideosModel videosModel = new VideosModel();
                                // Hits arrives as a string and is parsed to int. A non-numeric
                                // value throws NumberFormatException, which the JSONException
                                // handler below does not catch.
                                videosModel.setHits(Integer.parseInt(jsonTaggedVideosObject.getString("Hits")));
                                videosModel.setDescription(jsonTaggedVideosObject.getString("VideoDescription"));
                                videosModel.setVideoId(jsonTaggedVideosObject.getString("VideoID"));
                                videosModel.setVideoTitle(jsonTaggedVideosObject.getString("VideoTitle"));
                                videosModel.setVideoThumb(jsonTaggedVideosObject.getString("VideoThumbURL"));
                                videosModel.setVideoUrl(jsonTaggedVideosObject.getString("VideoURL"));
                                videosModel.setAppVersion(jsonTaggedVideosObject.getString("Appversion"));
                                videosModel.setSoundId(jsonTaggedVideosObject.getString("SoundID"));
                                videosModel.setCategory(jsonTaggedVideosObject.getString("Category"));
                                videosModel.setLikes(jsonTaggedVideosObject.getString("Likes"));

                                // Optional keys are read only when present, so the model keeps its
                                // defaults for them. Every key read without a has() check must be
                                // present, or the rest of the page is skipped.
                                if (jsonTaggedVideosObject.has("PhotoURL")) videosModel.setUploadUserPic(jsonTaggedVideosObject.getString("PhotoURL"));

                                if (jsonTaggedVideosObject.has("DuetPrivacy")) videosModel.setDuetPrivacy(jsonTaggedVideosObject.getInt("DuetPrivacy"));

                                if (jsonTaggedVideosObject.has("IsWatermarkAdded")) videosModel.setIsWatermarkAdded(jsonTaggedVideosObject.getInt("IsWatermarkAdded"));

                                if (jsonTaggedVideosObject.has("CommentCount")) videosModel.setComment_count(jsonTaggedVideosObject.getLong("CommentCount"));

                                // Only the string "0" maps to 0; any other value, such as "2",
                                // maps to 1.
                                if (jsonTaggedVideosObject.has("CommentPrivacy")) {

                                    if (jsonTaggedVideosObject.getString("CommentPrivacy").equalsIgnoreCase("0")) videosModel.setComment_privacy(0);

                                    else videosModel.setComment_privacy(1);

                                }

                                if (jsonTaggedVideosObject.getString("VideoPrivacy").equalsIgnoreCase("0")) videosModel.setVideo_privacy(0);
                                else videosModel.setVideo_privacy(1);

                                videosModel.setCreatedAt(jsonTaggedVideosObject.getString("CreatedAt"));
                                videosModel.setUploadedBy(jsonTaggedVideosObject.getString("UploadedBy"));

                                if (jsonTaggedVideosObject.has("DescriptionNew")) videosModel.setTagValues(jsonTaggedVideosObject.getString("DescriptionNew"));

                                // Pages are appended, never replaced, so the grid grows with each
                                // scroll to the bottom.
                                videosModelArrayList.add(videosModel);
                            }

                            // Called once after the whole page is added, not once per item.
                            adapter.notifyDataSetChanged();

                        } else {

                            // An empty page shows "No videos" only when nothing has been loaded
                            // yet. An empty later page leaves the loaded grid visible.
                            if (videosModelArrayList.size() <= 0) {
                                tv_noVideos.setText("No videos");
                                tv_noVideos.setVisibility(View.VISIBLE);

                            } else {
                                tv_noVideos.setVisibility(View.INVISIBLE);
                            }

                        }

                        // A reply with the key gets another page from the first entry's three
                        // fields. Without it, paging stops and the scroll listener shows the "no
                        // more" label.
                        if (response.contains("ExclusiveKey")) {

                            JSONArray jsonObject = jsonResponseObject.getJSONArray("ExclusiveKey");
                            JSONObject jsonObject1 = jsonObject.getJSONObject(0);

                            getMore_category = jsonObject1.getString("Category");
                            getMore_email = jsonObject1.getString("Email");
                            getMore_videoId = jsonObject1.getString("VideoID");

                            haveMoreVideos = true;
                        } else {
                            haveMoreVideos = false;
                        }
                    }

                    int totalCount = videosModelArrayList.size();

                } else {

                    // Any status other than 1 stops paging and marks the first call as done, so a
                    // later reply would not fill the header.
                    int totalCount = videosModelArrayList.size();

                    haveMoreVideos = false;

                    isFirstServiceCall = false;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                int totalCount = videosModelArrayList.size();

            }

        }
        else{

            // A null reply leaves the flags to be reset by onPostExecute, so a scroll can still
            // retry if haveMoreVideos was already true.
            Toast.makeText(this, "no videos found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns counts below 1000, including zero and negatives, unchanged. Larger counts get a
     * scaled value and a suffix. String.format uses the default locale, so the decimal mark can
     * differ.
     */
    public static String getCountwithSuffix(long count) {
        if (count < 1000) return "" + count;
        // exp is the whole number of thousands powers: 2500000 gives exp 2, so 2500000 / 1000^2 is
        // 2.5 and the result is "2.50 M".
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.2f %c",
                count / Math.pow(1000, exp),
                "kMGTPE".charAt(exp - 1));
    }

    /**
     * Builds a round drawable with the given text in bold white capitals at font size 150 on the
     * given colour, used as the letter avatar.
     */
    private TextDrawable setTextToImageView(String text, int color_imagview){

        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(150)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(text, color_imagview);

        return drawable;
    }
}
