/*
 * Shows another user's public profile: header details, counters, social icons, a follow button and
 * a three-column grid of that user's videos loaded page by page. onCreate reads the intent to pick
 * one of two modes: a tagged profile keyed by unique name, or a normal one keyed by e-mail.
 * getUserProfielAndVideos sends the matching Volley request, and both requests pass their JSON to
 * processUserProfileResponse, which fills the header and appends videos. video_offset_value and
 * isRequestUnderProgress are shared by the scroll listener and the request code to page without
 * overlapping calls. Follow or unfollow flips the button text at once and runs
 * FollowUnFollowAsync, which updates the local followers table when the server reports success.
 */
package com.prirotix.voicy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirotix.R;
import com.prirotix.adapter.PublicUserFeedsAdapter;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFansActivity;
import com.prirotix.voicy.Fragments.ProfileScreenViews.UserFolowingActivity;
import com.prirotix.voicy.LoginActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain Activity rather than AppCompatActivity; the progress dialog is an AppCompatDialog created
 * per request and kept in mProgressDialog so the response and error callbacks can dismiss it.
 */
public class PublicUserProfileActivity extends Activity {
    SimpleDraweeView user_dp_iv;

    DatabaseHelper databaseHelper;
    TextView no_likes_tv;
    LinearLayout fans_layout, likes_layout, following_layout;
    /**
     * user_email identifies the shown user for the follow action, the fans and following screens
     * and the e-mail request. In tagged mode it is only known after the first response.
     */
    String user_device_uniqueID = null, user_name = null, user_email, userProfilePic;
    TextView tv_uniqueName_tv, tv_user_bio, username_tv;
    int color_val = 0;
    AppCompatDialog mProgressDialog;
    /**
     * isRequestUnderProgress is set before each request is queued and cleared in both Volley
     * callbacks; the scroll listener will not start a new page while it is true.
     */
    boolean isFirstServiceCall = true, haveMoreVideos = false, isRequestUnderProgress = false;
    /**
     * video_offset_value is 0 for the first page, which also makes the response handler create the
     * adapter. After that it holds the server's next Offset, and -1 means paging is over, whether
     * from an empty page, a non-1 status or a parse error.
     */
    int followers = 0, following = 0, likes = 0, video_offset_value = 0;
    TextView not_avail_tv;
    /**
     * Single list that grows as pages arrive; it is handed to the adapter on the first page and
     * appended to afterwards.
     */
    ArrayList<VideosModel> videosModelArrayList;
    RecyclerView recyclerView;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    TextView no_videos_tv, fans_tv, following_tv, bottom_no_more_videos_tv;
    PublicUserFeedsAdapter adapter;
    String more_category, more_videoId, more_deviceId;
    Button follow_unfollow_btn;
    SharedPreferences sharedPreferences;
    /**
     * The button label is the only follow state this screen keeps; the click handler compares it
     * case-insensitively against these two constants.
     */
    public static final String STR_FOLLOW = "Follow";
    public static final String STR_UNFOLLOW = "Unfollow";
    AppBarLayout appbar;
    Button btn_verified;
    Tracker mTracker;
    /**
     * Selects the unique-name GET request over the e-mail POST request in getUserProfielAndVideos.
     */
    boolean isTaggedProfile = false;
    String unique_user_id = null;
    /**
     * Handles from the response, appended to the site base URL when the matching icon is tapped.
     */
    String facebookLink;
    String instagramLink;
    ImageView iv_fbIcon, iv_instIcon;
    TextDrawable textDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is inflated into a fullscreen
        // window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_public_user_profile);
        System.out.println("Public USer Profile >>>");
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        databaseHelper = new DatabaseHelper(getApplicationContext());
        user_dp_iv = (SimpleDraweeView) findViewById(R.id.imageView);
        no_likes_tv = (TextView) findViewById(R.id.likes_value_textview);
        username_tv = (TextView) findViewById(R.id.user_name_tv);
        likes_layout = (LinearLayout) findViewById(R.id.likes_view);
        not_avail_tv = (TextView) findViewById(R.id.no_videos_tv);
        recyclerView = (RecyclerView) findViewById(R.id.videoList);
        tv_user_bio = (TextView) findViewById(R.id.user_uniqid_tv);
        fans_tv = (TextView) findViewById(R.id.fans_value_textview);
        following_tv = (TextView) findViewById(R.id.fallowers_value_textview);
        follow_unfollow_btn = (Button) findViewById(R.id.btn_follow);
        btn_verified = (Button) findViewById(R.id.btn_verified);
        fans_layout = (LinearLayout) findViewById(R.id.fans_ll);
        following_layout = (LinearLayout) findViewById(R.id.followers_ll);
        tv_uniqueName_tv = (TextView) findViewById(R.id.user_uniqName_tv);
        iv_fbIcon = (ImageView) findViewById(R.id.iv_fbIcon);
        iv_instIcon = (ImageView) findViewById(R.id.iv_instIcon);
        iv_fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored handle is used as a path, so a value of "abc" opens the base URL
                // followed by abc.
                String facebook_url = "https://www.facebook.com/" + facebookLink;
                try {
                    Intent fb_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebook_url));
                    startActivity(fb_intent);
                } catch (Exception e) {
                    // startActivity throws when no activity can handle the view intent; the catch
                    // then opens a fixed page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/sampleapppage")));
                }

            }
        });

        iv_instIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String instagram_url = "https://www.instagram.com/" + instagramLink;
                try {
                    Intent instIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(instagram_url));
                    startActivity(instIntent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/sampleapppage")));
                }

            }
        });
        // The fans list needs a logged-in user; otherwise the login dialog is shown.
        // IS_FROM_ACCOUNT_ACTIVITY false tells the next screen it was opened from a public
        // profile.
        fans_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
                    Intent intent = new Intent(PublicUserProfileActivity.this, UserFansActivity.class);
                    intent.putExtra("EMAIL", user_email);
                    intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", false);
                    startActivity(intent);
                } else {
                    showLoginDialog();

                }
            }
        });

        following_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
                    Intent intent = new Intent(PublicUserProfileActivity.this, UserFolowingActivity.class);
                    intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", false);
                    intent.putExtra("EMAIL", user_email);
                    startActivity(intent);
                } else {
                    showLoginDialog();

                }
            }
        });

        bottom_no_more_videos_tv = (TextView) findViewById(R.id.noMore_items_tv);
        // Three vertical columns; items of different heights are packed staggered instead of in
        // aligned rows.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // With no item animator, notifyDataSetChanged after each appended page redraws without
        // item change animations.
        recyclerView.setItemAnimator(null);
        videosModelArrayList = new ArrayList<VideosModel>();
        appbar = (AppBarLayout) findViewById(R.id.appbar);
        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();


        Intent intent = getIntent();

        // Tagged mode: the unique name from the extra is shown at once as a placeholder name, and
        // the e-mail stays null until the response supplies it.
        if (intent.getBooleanExtra("IS_TAGGED_PROFILE", false)){
            isTaggedProfile = true;
            unique_user_id = intent.getStringExtra("UNIQUE_USER_ID");
            username_tv.setText(unique_user_id);
            user_name = unique_user_id;
            color_val = 0;
        }else{
            isTaggedProfile = false;
            user_device_uniqueID = intent.getStringExtra("USERID_AS_DEVICEID");
            isFirstServiceCall = intent.getBooleanExtra("IS_FIRST_CALL", true);
            user_name = intent.getStringExtra("USER_NAME_STRING");
            color_val = intent.getIntExtra("COLOR_STRING", 0);
            user_email = intent.getStringExtra("EMAIL_STRING");
            // Compared case-insensitively with the logged-in e-mail to hide the follow button on
            // one's own profile; when nobody is logged in the layout's default visibility is kept.
            String myEmail = sharedPreferences.getString("EMAIL",null);
            if (myEmail!=null){
                if (myEmail.equalsIgnoreCase(user_email)){
                    follow_unfollow_btn.setVisibility(View.GONE);
                }else{
                    follow_unfollow_btn.setVisibility(View.VISIBLE);
                }
            }
        }

        // Seeds the label from the local followers table. In tagged mode the response handler
        // repeats this once the e-mail is known.
        if (databaseHelper.isUserExistInFollowersTable(user_email)) {
            follow_unfollow_btn.setText(STR_UNFOLLOW);
        } else {
            follow_unfollow_btn.setText(STR_FOLLOW);
        }

        // Only the first page is requested here, with offset 0; later pages come from the scroll
        // listener.
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            getUserProfielAndVideos();
        } else {
            Toast.makeText(PublicUserProfileActivity.this, "No network connection.", Toast.LENGTH_SHORT).show();
        }

        // Load the next page when the list reaches its bottom; an offset of -1 means no more videos
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list cannot move further down,
                // that is, the bottom has been reached.
                if (!recyclerView.canScrollVertically(1)) {
                    if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                        if (!isRequestUnderProgress && video_offset_value != -1) {
                            getUserProfielAndVideos();
                        } else {
                            // Reached only when a request is running or paging has ended; the "no
                            // more" label is shown only in the second case.
                            if (video_offset_value == -1) {
                                bottom_no_more_videos_tv.setVisibility(View.VISIBLE);
                            } else {
                                bottom_no_more_videos_tv.setVisibility(View.INVISIBLE);
                            }

                        }
                    } else {
                        Toast.makeText(PublicUserProfileActivity.this, "No network connection.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Scrolling away from the bottom hides the "no more" label again.
                    if (bottom_no_more_videos_tv.getVisibility() == View.VISIBLE) {
                        bottom_no_more_videos_tv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });




        // Requires login. The label flips straight away without waiting for the server; the local
        // followers table changes only later, in FollowUnFollowAsync.onPostExecute.
        follow_unfollow_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
                    String currentButtonText = follow_unfollow_btn.getText().toString();
                    if (currentButtonText.equalsIgnoreCase(STR_FOLLOW)) {
                        String my_userId = sharedPreferences.getString("EMAIL", null);
                        // Argument order is the shown user's e-mail, the own e-mail, then the
                        // action; doInBackground reads them as strings[0], [1] and [2].
                        new FollowUnFollowAsync().execute(user_email, my_userId, STR_FOLLOW);
                        follow_unfollow_btn.setText(STR_UNFOLLOW);
                    } else if (currentButtonText.equalsIgnoreCase(STR_UNFOLLOW)) {
                        String my_userId = sharedPreferences.getString("EMAIL", null);
                        new FollowUnFollowAsync().execute(user_email, my_userId, STR_UNFOLLOW);
                        follow_unfollow_btn.setText(STR_FOLLOW);

                    }
                } else {
                    showLoginDialog();
                }
            }
        });


    }


    /**
     * Builds a round avatar with one upper-cased white bold letter on the given color. The font
     * size is 45 dp converted to pixels, so a density of 2.0 gives 90 px.
     */
    private TextDrawable setTextToImageView(String firstLetter, int colorRandom) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float px = 45 * (displayMetrics.density);
        int fontSize = (int) px;
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(fontSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(firstLetter, colorRandom);
        return drawable;
    }

    /**
     * Counts below 1000 are returned as plain digits. Otherwise exp is floor(log base 1000 of
     * count) and picks the suffix at index exp-1: 1500 gives exp 1 and "1.50k", and 2,500,000
     * gives exp 2 and "2.50M". String.format uses the default locale, so the decimal separator can
     * be a comma.
     */
    public static String getCountwithSuffix(long count) {
        if (count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.2f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("PublicUserProfileActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


    /**
     * Handles every page response, not only the first: each one carries UserDetails, so the header
     * is refreshed, and its Videos are appended. A JSONException from any required field stops
     * processing at that point, leaves the views filled so far, and ends paging by setting the
     * offset to -1.
     */
    public void processUserProfileResponse(String resposne) {
        if (resposne != null) {
            try {
                JSONObject jsonObject = new JSONObject(resposne);
                int status = jsonObject.getInt("Status");
                if (status == 1) {
                    JSONObject userObject = jsonObject.getJSONObject("UserDetails");
                    // A bio of "NA" or a single space, compared case-insensitively, is shown as
                    // the placeholder text. The single | evaluates both comparisons.
                    if (userObject.getString("Bio").equalsIgnoreCase("NA")
                            | userObject.getString("Bio").equalsIgnoreCase(" ")) {
                        tv_user_bio.setText("No Bio Yet");
                    } else {
                        String bio = userObject.getString("Bio");
                        tv_user_bio.setText(bio);
                    }

                    username_tv.setVisibility(View.VISIBLE);

                    if (isTaggedProfile){
                        // a tagged profile is opened by unique name: its e-mail (to follow, list fans) comes with the answer
                        user_email = jsonObject.optString("EmailID", null);
                        // On the first page only, once the tagged user's e-mail is known, the
                        // follow label is set from the local followers table just as onCreate does
                        // for e-mail profiles.
                        if (video_offset_value == 0 && user_email != null) {
                            if (databaseHelper.isUserExistInFollowersTable(user_email)) {
                                follow_unfollow_btn.setText(STR_UNFOLLOW);
                            } else {
                                follow_unfollow_btn.setText(STR_FOLLOW);
                            }
                        }
                        // The follow button is hidden when nobody is logged in, when the response
                        // has no EmailID, or when that EmailID matches the logged-in e-mail.
                        if (sharedPreferences.getString("EMAIL",null)!=null
                                && jsonObject.has("EmailID")){
                            if (jsonObject.getString("EmailID").equalsIgnoreCase(sharedPreferences.getString("EMAIL",null))){
                                follow_unfollow_btn.setVisibility(View.GONE);
                            }else{
                                follow_unfollow_btn.setVisibility(View.VISIBLE);
                            }
                        }else{
                            follow_unfollow_btn.setVisibility(View.GONE);
                        }
                    }

                    username_tv.setText(userObject.getString("UserName"));
                    // Upper-cases the first character and keeps the rest, so "abc" is shown as
                    // "Abc"; this replaces the text set on the line above.
                    String upperString = userObject.getString("UserName").substring(0, 1).toUpperCase() + userObject.getString("UserName").substring(1);
                    username_tv.setText(upperString);
                    System.out.println("Face book >>>" + facebookLink);
                    String unique_name = null;
                    if (userObject.has("UniqueName")) {
                        tv_uniqueName_tv.setText("@" + userObject.getString("UniqueName"));
                        unique_name = userObject.getString("UniqueName");
                    }
                    // PhotoURL, FBURL and InstaURL are read with getString, so a response missing
                    // any of them goes to the catch block before the icons and counters are
                    // updated.
                    userProfilePic = userObject.getString("PhotoURL");
                    facebookLink = userObject.getString("FBURL");
                    instagramLink = userObject.getString("InstaURL");
                    System.out.println("Face book >>>" + facebookLink);
                    System.out.println("InstagramLink >>>" + instagramLink);
                    if (facebookLink != null) {
                        // Besides a real null, the literal text "null" or "NA" in any case hides
                        // the icon.
                        if (facebookLink.equalsIgnoreCase("null") || facebookLink.equalsIgnoreCase("NA")) {
                            iv_fbIcon.setVisibility(View.GONE);
                        } else {
                            System.out.println("Face book >>>" + facebookLink);
                            iv_fbIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv_fbIcon.setVisibility(View.GONE);
                    }

                    if (instagramLink != null) {
                        if (instagramLink.equalsIgnoreCase("null") || instagramLink.equalsIgnoreCase("NA")) {
                            iv_instIcon.setVisibility(View.GONE);
                        } else {
                            System.out.println("InstagramLink >>>" + instagramLink);
                            iv_instIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv_instIcon.setVisibility(View.GONE);
                    }

                    if (userObject.has("UniqueName")) {
                        tv_uniqueName_tv.setText("@" + userObject.getString("UniqueName"));
                    }
                    // A photo value of "na" means there is no picture: a letter avatar is drawn
                    // from the first character of the unique name, or of the capitalized user name
                    // when there is no unique name.
                    if (userProfilePic != null && userProfilePic.equalsIgnoreCase("na")) {
                        TextDrawable TextDrawableBuilder = setTextToImageView(String.valueOf((unique_name != null ? unique_name : upperString).toUpperCase().charAt(0)), getResources().getColor(R.color.category_color1));
                        user_dp_iv.setBackgroundDrawable(TextDrawableBuilder);
                    } else {
                        // Both Glide caches are skipped, so a photo replaced at the same URL is
                        // fetched again on every load; the avatar drawable shows until it arrives.
                        Glide.with(PublicUserProfileActivity.this)
                                .load(userProfilePic)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .circleCrop()
                                .placeholder(R.drawable.avatar)
                                .into(user_dp_iv);
                    }

                    // Likes may come as the text "null", which is shown as 0. Following and
                    // Followers are parsed directly, and the int values widen to long for
                    // getCountwithSuffix.
                    String likes = userObject.getString("Likes");
                    int count_likes = 0;
                    if (likes != null && !likes.equalsIgnoreCase("null")) {
                        count_likes = Integer.parseInt(likes);
                    }
                    no_likes_tv.setText(getCountwithSuffix(count_likes));
                    following_tv.setText(getCountwithSuffix(Integer.parseInt(userObject.getString("Following"))));
                    fans_tv.setText(getCountwithSuffix(Integer.parseInt(userObject.getString("Followers"))));
                    // StarBadge equal to 1 shows the verified button; any other value hides it.
                    if (userObject.getInt("StarBadge") == 1) {
                        btn_verified.setVisibility(View.VISIBLE);
                    } else {
                        btn_verified.setVisibility(View.GONE);
                    }

                    // Each video becomes a VideosModel. UniqueName and Email fall back to the
                    // profile's own values, and PhotoURL, DuetPrivacy, IsWatermarkAdded and
                    // DescriptionNew are left unset when absent. The remaining keys are required,
                    // so one missing key in any item stops the loop and ends paging.
                    JSONArray videosArray = jsonObject.getJSONArray("Videos");
                    if (videosArray.length() > 0) {
                        for (int j = 0; j < videosArray.length(); j++) {
                            VideosModel videosModel = new VideosModel();
                            JSONObject videoObject = videosArray.getJSONObject(j);
                            if (videoObject.has("UniqueName")) {
                                videosModel.setUniqueName(videoObject.getString("UniqueName"));
                            } else {
                                videosModel.setUniqueName(unique_name);
                            }
                            if (videoObject.has("PhotoURL")) {
                                videosModel.setUploadUserPic(videoObject.getString("PhotoURL"));
                                System.out.println("Public Profile >>>" + videoObject.getString("PhotoURL"));
                            }

                            videosModel.setVideoTitle(videoObject.getString("VideoTitle"));
                            videosModel.setVideoUrl(videoObject.getString("VideoURL"));
                            videosModel.setVideoThumb(videoObject.getString("VideoThumbURL"));
                            videosModel.setVideoId(videoObject.getString("VideoID"));
                            videosModel.setCategory(videoObject.getString("Category"));
                            videosModel.setSoundId(videoObject.getString("SoundID"));
                            videosModel.setLikes(String.valueOf(videoObject.getInt("Likes")));
                            videosModel.setHits(Integer.parseInt(videoObject.getString("Hits")));
                            if (videoObject.has("Email")) {
                                videosModel.setEmailID(videoObject.getString("Email"));
                            } else {
                                videosModel.setEmailID(user_email);
                            }
                            if (videoObject.has("DuetPrivacy")) {
                                videosModel.setDuetPrivacy(videoObject.getInt("DuetPrivacy"));
                            }
                            if (videoObject.has("IsWatermarkAdded")) {
                                videosModel.setIsWatermarkAdded(videoObject.getInt("IsWatermarkAdded"));
                            }

                            videosModel.setComment_privacy(videoObject.getInt("CommentPrivacy"));
                            videosModel.setVideo_privacy(videoObject.getInt("VideoPrivacy"));
                            videosModel.setComment_count(videoObject.getLong("CommentCount"));
                            if (videoObject.has("DescriptionNew")) {
                                videosModel.setTagValues(videoObject.getString("DescriptionNew"));
                            }
                            videosModel.setUploadedBy(videoObject.getString("UploadedBy"));
                            videosModelArrayList.add(videosModel);
                        }
                        // Offset 0 marks the first page, so the adapter is created and attached.
                        // Later pages were already added to the list passed to the adapter, so
                        // only a data-changed notification is needed.
                        if (video_offset_value == 0) {
                            adapter = new PublicUserFeedsAdapter(PublicUserProfileActivity.this, getApplicationContext(), videosModelArrayList, recyclerView, "");
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // The server's Offset becomes the next page request; when the key is
                        // absent the value stays as it was.
                        if(jsonObject.has("Offset")){
                            video_offset_value = Integer.parseInt(jsonObject.getString("Offset"));
                        }

                    } else {
                        // An empty page ends paging. The empty-state text replaces the grid only
                        // when no videos were loaded at all, so an empty last page keeps the
                        // earlier ones visible.
                        video_offset_value = -1;
                        if (videosModelArrayList.size() <= 0) {
                            recyclerView.setVisibility(View.GONE);
                            not_avail_tv.setVisibility(View.VISIBLE);
                            not_avail_tv.setText("User videos not available.");
                        }
                    }

                } else {
                    // Any status other than 1 also ends paging and shows the incomplete-profile
                    // text.
                    video_offset_value = -1;
                    not_avail_tv.setVisibility(View.VISIBLE);
                    not_avail_tv.setText("User profile incomplete");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                video_offset_value = -1;
            }

        }
    }

    /**
     * Called for the first page from onCreate and for later pages from the scroll listener; the
     * request type follows isTaggedProfile.
     */
    public void getUserProfielAndVideos() {
        if (isTaggedProfile) {
            getUserDataByUniqueNameUsingVolley();
        } else {
            getUserDataByEmailUsingVolley();
        }
    }

    /**
     * Shows a non-cancelable dialog with an animated loader, then GETs the user data with the
     * unique name and current offset in the query string. Both callbacks clear the busy flag and
     * dismiss the dialog. An error is otherwise silent and leaves the offset unchanged, so the
     * next bottom scroll asks for the same page again.
     */
    public void getUserDataByUniqueNameUsingVolley() {
        mProgressDialog = new AppCompatDialog(PublicUserProfileActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.dialog_background);

        ImageView iv = (ImageView) mProgressDialog.findViewById(R.id.loading_iv);
        Glide.with(PublicUserProfileActivity.this)
                .load(R.raw.loading_anim)
                .into(iv);
        mProgressDialog.show();

        // Set before queuing so a scroll event arriving in the meantime cannot start a second
        // request.
        isRequestUnderProgress = true;
        JSONObject requestData = new JSONObject();
        URL profileUrl = null;
        try {
            profileUrl = new URL("https://api.videoservice.example/dev/getvideos?UniqueName=" + unique_user_id + "&Offset=" + video_offset_value);
            System.out.println("Profile url2 >>>" + profileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, profileUrl.toString(), null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        isRequestUnderProgress = false;
                        mProgressDialog.dismiss();
                        System.out.println("Public user response >>>" + response.toString());
                        // The parsed object is turned back into a string because
                        // processUserProfileResponse parses its own input.
                        processUserProfileResponse(response.toString());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isRequestUnderProgress = false;
                mProgressDialog.dismiss();
            }
        });

        VolleySingleton.getInstance(PublicUserProfileActivity.this).addToRequestQueue(request);
    }

    /**
     * Same flow as the unique-name request, but POSTs a JSON body holding EmailID and Offset to
     * the public-profile endpoint.
     */
    public void getUserDataByEmailUsingVolley() {
        mProgressDialog = new AppCompatDialog(PublicUserProfileActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.dialog_background);

        ImageView iv = (ImageView) mProgressDialog.findViewById(R.id.loading_iv);
        Glide.with(PublicUserProfileActivity.this)
                .load(R.raw.loading_anim)
                .into(iv);
        mProgressDialog.show();

        isRequestUnderProgress = true;
        JSONObject requestData = new JSONObject();
        URL profileUrl = null;
        try {
            profileUrl = new URL("https://api.videoservice.example/dev/getuserpublicprofile");
            requestData = new JSONObject();
            // user_email comes from the EMAIL_STRING extra and the offset from the last response,
            // so each call asks for the page that follows the ones already shown.
            requestData.put("EmailID", user_email);
            requestData.put("Offset", video_offset_value);

        } catch (MalformedURLException e) {
            isRequestUnderProgress = false;
            e.printStackTrace();
        } catch (JSONException e) {
            isRequestUnderProgress = false;
            e.printStackTrace();
        }
        System.out.println("Profile url3 >>>" + profileUrl);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, profileUrl.toString(), requestData,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        isRequestUnderProgress = false;
                        mProgressDialog.dismiss();
                        System.out.println("VOLLEY PUBLIC_USER RESPONSE >>> " + response.toString());
                        processUserProfileResponse(response.toString());

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isRequestUnderProgress = false;
                mProgressDialog.dismiss();
            }
        });

        VolleySingleton.getInstance(PublicUserProfileActivity.this).addToRequestQueue(request);
    }

    /**
     * Sends the follow or unfollow call off the main thread. onPostExecute runs on the main thread
     * and mirrors a successful result into the local followers table that onCreate and the
     * response handler read for the button label.
     */
    class FollowUnFollowAsync extends AsyncTask<String, Void, String> {
        String userID, starID, actionString;

        @Override
        protected String doInBackground(String... strings) {
            // Keeps the three arguments in fields so onPostExecute can use them to update the
            // table.
            starID = strings[0];
            userID = strings[1];
            actionString = strings[2];
            RequestService requestService = new RequestService(getApplicationContext());
            String response = requestService.followUser(starID, userID, actionString);
            return response;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null response, a non-1 status or an unrecognized message leaves the table as it
            // is, even though the button label has already flipped.
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("Status");
                    if (status == 1) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                        // Messages are matched case-insensitively against the two exact success
                        // texts; any other wording is ignored.
                        if (jsonObject.getString("Message").equalsIgnoreCase("Successfully Followed")) {
                            // Records the shown user together with the own e-mail, so
                            // isUserExistInFollowersTable reports the profile as followed.
                            databaseHelper.insertFollower(starID, userID);
                        } else if (jsonObject.getString("Message").equalsIgnoreCase("Unfollow successful")) {
                            // Removes the row by the shown user's e-mail only.
                            databaseHelper.unFollowUser(starID);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Shown by every action that needs an account. The fullscreen dialog can be closed with its
     * close button, a tap on the backdrop view, a touch outside, or back.
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The window animation is set before show() so the dialog opens with DialogAnim.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        dialog.show();
        Button login_btn = (Button) dialog.findViewById(R.id.btn_login);
        Button signUp_btn = (Button) dialog.findViewById(R.id.btn_signup);
        Button close_btn = (Button) dialog.findViewById(R.id.btn_close_dialog);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PublicUserProfileActivity.this, LoginActivity.class);

                // Login is started for a result with request code 12, and the dialog is dismissed
                // right after the activity is launched.
                startActivityForResult(intent, 12);
                dialog.dismiss();
            }
        });

        signUp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sign-up is started as a plain activity, with no result expected.
                Intent intent = new Intent(PublicUserProfileActivity.this, SignUpActivity.class);

                startActivity(intent);
                dialog.dismiss();

            }
        });

    }
}
