/*
 * Shows, in a three-column grid, the videos tagged with the hashtag passed as the TAG_ID intent
 * extra. onCreate reads the tag and, when a network is available, calls getVideosByTag. That
 * method strips the '#', sends a Volley GET with the tag as a query parameter and shows a loading
 * dialog until the reply or the error arrives. process_videos_by_soundId_Response turns the JSON
 * reply into VideosModel items, fills the tag description from an optional Hashtag object, then
 * sets a new adapter over the list. GetTaggedVideosAsync reaches the same parser by another path,
 * fetching through RequestService on a background thread.
 */
package com.prirotix.voicy;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.adapter.PublicUserFeedsAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.VolleySingleton;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaggedVideosActivity extends AppCompatActivity {

    /**
     * tag_ID holds the extra exactly as passed. tag_category and tagDescription are filled from
     * the reply's Hashtag object.
     */
    String tag_ID = null,tag_category,tagDescription;
    TextView tv_heading,tv_noVideos,tv_noMoreVideos,tv_tagDesc;
    RecyclerView listView;
    ArrayList<VideosModel> videosModelArrayList;
    PublicUserFeedsAdapter adapter;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    AppCompatDialog mProgressDialog;
    /**
     * Copied from the Hashtag object of the reply; the shown code only stores them.
     */
    int tagCount,tagID;
    RelativeLayout tagDesc_rl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_tagged_videos);

        tv_heading = (TextView)findViewById(R.id.tag_name_tv);
        tv_noVideos = (TextView)findViewById(R.id.noVideos_tv);
        tv_tagDesc = (TextView)findViewById(R.id.tv_tag_desc);
        listView = (RecyclerView)findViewById(R.id.videoList);
        tagDesc_rl = (RelativeLayout)findViewById(R.id.tag_desc_rl);

        videosModelArrayList = new ArrayList<>();
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                3, 1);
        listView.setLayoutManager(staggeredGridLayoutManager);
        listView.setItemAnimator(null);

        Intent intent = getIntent();
        if(intent!=null){
            tag_ID = intent.getStringExtra("TAG_ID");

            // The heading shows the tag as given, before trimming or removing the '#'.
            tv_heading.setText(tag_ID);

            if(Utils.isNetworkConnectionAvailable(getApplicationContext())) {

                // After trimming, the tag must be non-empty, since getVideosByTag reads its first
                // character.
                getVideosByTag(tag_ID.trim());
            }
            else{
                Toast.makeText(this, "no network connection available", Toast.LENGTH_SHORT).show();
            }

        }

    }

    public void getVideosByTag(String tagValue) {

        System.out.println("Tag Value >>>"+tagValue);
        System.out.println("character Tag Value >>>"+tagValue.charAt(0));

        // Only the first character is checked, but replace removes every '#': "#a#b" becomes "ab".
        char get_character = tagValue.charAt(0);
        if(get_character == '#'){
            tagValue = tagValue.replace("#","");
        }

        System.out.println("After Tag Value >>>"+tagValue);

        URL url = null;

        JSONObject jsonObject = new JSONObject();

        try {
            url = new URL("https://0z81zvqdlb.execute-api.ap-south-1.amazonaws.com/dev/getvideos?DescriptionNew=" + tagValue);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A new dialog is made on each call and kept in the field so onDestroy can dismiss it. Its
        // transparent window background leaves only the animated loading image visible.
        mProgressDialog = new AppCompatDialog(TaggedVideosActivity.this);
        mProgressDialog.setCancelable(false);

        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.dialog_background);

        ImageView loadingIcon = (ImageView)mProgressDialog.findViewById(R.id.loading_iv);

        // Glide plays the animated raw resource in the dialog's image view.
        Glide.with(TaggedVideosActivity.this).load(R.raw.loading_anim).into(loadingIcon);

        mProgressDialog.show();

        // The GET carries an empty JSON body. Volley delivers both listeners on the main thread,
        // so they may touch views directly.
        JsonObjectRequest videos_by_tagValue_Req = new JsonObjectRequest( Request.Method.GET, url.toString(),jsonObject
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String res = response.toString();

                // The reply is turned back into a string so that this path and
                // GetTaggedVideosAsync share one string-based parser.
                process_videos_by_soundId_Response(res);

                mProgressDialog.dismiss();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On error only the dialog is dismissed; the empty-state label and the grid are
                // left as they were.
                mProgressDialog.dismiss();
            }
        }
        );

        // The request goes through the shared queue from VolleySingleton, which is built from this
        // activity's context.
        VolleySingleton.getInstance(TaggedVideosActivity.this).addToRequestQueue(videos_by_tagValue_Req);

    }


    /**
     * Fetches videos for a tag through RequestService on a background thread and hands the raw
     * reply to the same parser as the Volley path.
     */
    public class GetTaggedVideosAsync extends AsyncTask<String,Void,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new AppCompatDialog(TaggedVideosActivity.this);
            mProgressDialog.setCancelable(false);

            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mProgressDialog.setContentView(R.layout.dialog_background);

            ImageView loadingIcon = (ImageView)mProgressDialog.findViewById(R.id.loading_iv);

            Glide.with(TaggedVideosActivity.this).load(R.raw.loading_anim).into(loadingIcon);

            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            RequestService requestService = new RequestService(getApplicationContext());
            String videosByTagResponse = null;

            try {
                // A timeout leaves the result null, and the parser then does nothing, so no
                // adapter is set.
                videosByTagResponse = requestService.getVideosByTag(strings[0]);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            }
            return videosByTagResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed before parsing, so a parse failure cannot leave it on
            // screen.
            mProgressDialog.dismiss();
            process_videos_by_soundId_Response(s);
        }
    }

    /**
     * Appends each parsed video to videosModelArrayList and updates the tag description and the
     * empty state. It then always sets a new adapter over the whole list, unless the response is
     * null.
     */
    public void process_videos_by_soundId_Response(String response){

        if(response!=null){

            int status = 0;

            try {
                JSONObject jsonResponse = new JSONObject(response);
                status = jsonResponse.getInt("Status");
                if(status == 1){

                    JSONArray jsonArray = jsonResponse.getJSONArray("Videos");

                    if(jsonArray.length()>0) {

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            VideosModel videosModel = new VideosModel();
                            // Hits arrives as a string. A non-numeric value throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            videosModel.setHits(Integer.parseInt(jsonObject.getString("Hits")));
                            videosModel.setDescription(jsonObject.getString("VideoDescription"));
                            videosModel.setVideoTitle(jsonObject.getString("VideoTitle"));
                            videosModel.setVideoThumb(jsonObject.getString("VideoThumbURL"));
                            videosModel.setVideoUrl(jsonObject.getString("VideoURL"));
                            videosModel.setAppVersion(jsonObject.getString("Appversion"));
                            videosModel.setCategory(jsonObject.getString("Category"));
                            videosModel.setLikes(jsonObject.getString("Likes"));

                            if (jsonObject.has("PhotoURL"))
                                videosModel.setUploadUserPic(jsonObject.getString("PhotoURL"));

                            if (jsonObject.has("DuetPrivacy"))
                                videosModel.setDuetPrivacy(jsonObject.getInt("DuetPrivacy"));

                            if (jsonObject.has("IsWatermarkAdded"))
                                videosModel.setIsWatermarkAdded(jsonObject.getInt("IsWatermarkAdded"));

                            // Email, CommentPrivacy, VideoPrivacy, DeviceID and the other keys
                            // read without has() must be present. A missing one throws, ends the
                            // loop and keeps only the items added before it.
                            videosModel.setEmailID(jsonObject.getString("Email"));

                            // This reply uses the lowercase key "soundID".
                            if (jsonObject.has("soundID")) {
                                videosModel.setSoundId(jsonObject.getString("soundID"));
                            }

                            if (jsonObject.has("CommentCount"))
                                videosModel.setComment_count(jsonObject.getLong("CommentCount"));

                            // Only "0" maps to 0; any other value counts as 1.
                            if (jsonObject.getString("CommentPrivacy").equalsIgnoreCase("0")) {
                                videosModel.setComment_privacy(0);
                            } else {
                                videosModel.setComment_privacy(1);
                            }

                            if (jsonObject.getString("VideoPrivacy").equalsIgnoreCase("0")) {
                                videosModel.setVideo_privacy(0);
                            } else {
                                videosModel.setVideo_privacy(1);
                            }

                            videosModel.setCreatedAt(jsonObject.getString("CreatedAt"));
                            if (jsonObject.has("DescriptionNew"))
                                videosModel.setTagValues(jsonObject.getString("DescriptionNew"));
                            videosModel.setUploadedBy(jsonObject.getString("UploadedBy"));
                            videosModel.setDeviceId(jsonObject.getString("DeviceID"));
                            videosModel.setVideoId(jsonObject.getString("VideoID"));

                            videosModelArrayList.add(videosModel);
                        }


                        // The Hashtag object is read only when at least one video came back.
                        // Without it the description view is hidden.
                        if(jsonResponse.has("Hashtag")){

                            JSONObject hashTagObject = jsonResponse.getJSONObject("Hashtag");

                            tag_category = hashTagObject.getString("Category");
                            tagDescription = hashTagObject.getString("TagDescription");
                            tagCount = hashTagObject.getInt("Count");
                            tagID = hashTagObject.getInt("TagID");

                            // A description of "na", in any case, counts as none, and the view
                            // keeps its layout text. Other values are rendered as HTML.
                            if(tagDescription!=null && !tagDescription.equalsIgnoreCase("na")){

                                tv_tagDesc.setText(Html.fromHtml(tagDescription));

                            }
                        }
                        else{
                            tv_tagDesc.setVisibility(View.GONE);
                        }

                    }

                    // With no videos, the label is shown and the grid removed from layout.
                    if(videosModelArrayList.size()<=0){
                        tv_noVideos.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }

                }
                else {

                    if(videosModelArrayList.size()<=0){
                        tv_noVideos.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is set after the try block, so items parsed before a JSON error are
            // still shown. Each call replaces the adapter instead of notifying the old one.
            adapter = new PublicUserFeedsAdapter(TaggedVideosActivity.this,getApplicationContext(),videosModelArrayList,listView,"");
            listView.setAdapter(adapter);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A showing dialog is dismissed so its window is not leaked when the activity is destroyed
        // during a load.
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }
}
