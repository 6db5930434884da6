/*
 * Displays a paged, pull-to-refresh list of the latest videos fetched by POST from a feed service,
 * with one native ad row placed at adapter position 3 once ads have loaded. onCreateView wires the
 * views, the ad manager, the refresh and retry handlers and an end-of-list scroll listener, then
 * replays the cached first page from SharedPreferences. Visibility changes, refresh, retry and
 * scrolling all go through callVollyService, whose success handler passes the JSON to
 * processResponse, which fills the shared static list and notifies the adapter. Paging state lives
 * in the static video_offset_val together with haveMoreVideos and isRequestUnderProgress, which
 * decide when another page may be requested. The inner adapter maps adapter positions to list
 * indexes around the ad slot and opens the video or profile screens on taps.
 */
package com.prirotix.voicy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.prirotix.R;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the feed of latest videos
 */
public class LatestVideosFragment extends Fragment {
    /**
     * Offset of the next page to request; while it is 0 the next response counts as a first page,
     * which clears the list and replaces the cached feed. Being static, its value outlives this
     * fragment instance.
     */
    public static int video_offset_val;
    public static RecyclerView gridView;
    public static LatestFeedsAdapter1 adapter;
    /**
     * Backing list handed to the adapter by reference; processResponse changes it in place and
     * then notifies the adapter, so the adapter only sees the items if both share this same
     * object.
     */
    public static ArrayList<VideosModel> videosModelArrayList;
    /**
     * List index of the most recently bound video row, overwritten on every bind, so it follows
     * the last row laid out rather than the last row tapped.
     */
    public static int selectedPosition;
    NativeAd ad;
    SharedPreferences preferences;
    TextView textView;
    Button btn_retry;
    String videoId, createdAt,language;
    Button more_btn;
    ImageView loading_iv;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    RecyclerRefreshLayout swipeRefreshLayout;
    Tracker mTracker;
    private boolean isActivityRestarting = false;
    /**
     * Refreshed from preferences in onResume; the adapter receives only the empty initial value
     * when it is created.
     */
    String videoIdFromBackStack = "";
    boolean isDataloaded = false;
    boolean isFirstServiceCall = true;
    LinearLayout layout_empty;
    /**
     * Adapter view types; position 3 becomes the ad type only after ads have loaded, and every
     * other row is a video.
     */
    int VIEW_TYPE_VIDEO = 0;
    int VIEW_TYPE_ADD = 1;
    final String placement_id = "YOUR_FACEBOOK_PLACEMENT_ID";
    /**
     * Number of native ads requested from the manager in one load.
     */
    public final int NATIVE_ADD_REQ_SIZE = 1;
    NativeAdsManager nativeAdsManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle bundle) {

        View v = inflater.inflate(R.layout.fragment_latest_videos, container, false);
        // Get tracker.
        mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();
        nativeAdsManager = new NativeAdsManager(getActivity(), placement_id, NATIVE_ADD_REQ_SIZE);
        //register ad test devices
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH_2");
        // When ads arrive, the flag makes getItemCount add one row and getItemViewType turn
        // position 3 into the ad, so a full notify is needed because every row after position 3
        // moves down by one. On an ad error the flag stays false and only videos are shown.
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                isAdsLoaded = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAdError(AdError adError) {
            }
        });
        nativeAdsManager.loadAds();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        gridView = (RecyclerView) v.findViewById(R.id.videoList);
        layout_empty = (LinearLayout) v.findViewById(R.id.layout_empty);
        textView = (TextView) v.findViewById(R.id.text_empty);
        btn_retry = (Button) v.findViewById(R.id.retry);
        swipeRefreshLayout = (RecyclerRefreshLayout) v.findViewById(R.id.swipe_refresh_layout);
        Utils utils = new Utils(getActivity());
        btn_retry.setTypeface(Utils.typeface_karla_regular);
        textView.setTypeface(Utils.typeface_karla_regular);
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        loading_iv = (ImageView) v.findViewById(R.id.loading_iv);
        Glide.with(getActivity())
                .load(R.raw.loading_theme_anim)
                .into(loading_iv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        //Setup layout manager for items
        gridView.setHasFixedSize(true);

        //Setup layout manager for items with orientation
        //Currently set to vertical orientation
        gridView.setLayoutManager(linearLayoutManager);
        videosModelArrayList = new ArrayList<>();


        // Retries from the current offset, so a failed later page is requested again instead of
        // restarting from the first page.
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gridView.setVisibility(View.VISIBLE);
                String language = preferences.getString("user_selected_language", null);
                callVollyService(language,video_offset_val);

            }
        });

        //swipe to refresh
        swipeRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the pull spinner at once; callVollyService switches it back on while its
                // request runs.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkConnectionAvailable(getActivity())) {
                    // Resetting the offset makes processResponse treat the reply as a first page,
                    // clearing the list and overwriting the cached feed instead of appending.
                    video_offset_val = 0;
                    gridView.setVisibility(View.VISIBLE);
                    String language = preferences.getString("user_selected_language", null);
                    callVollyService(language, video_offset_val);
                    layout_empty.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
                    // With nothing loaded, the retry view replaces the empty list; with items
                    // already shown, they stay visible despite the missing network.
                    if (videosModelArrayList != null && videosModelArrayList.size() <= 0) {
                        gridView.setVisibility(View.GONE);
                        textView.setText("No Network available. Retry");
                        layout_empty.setVisibility(View.VISIBLE);
                    } else {
                        layout_empty.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        // Sets the starting state of the empty view from the network state; the list itself is
        // filled later by the cached feed or a request.
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            layout_empty.setVisibility(View.GONE);

        } else {
            layout_empty.setVisibility(View.VISIBLE);
            textView.setText("No Network available. Retry");

        }

        adapter = new LatestFeedsAdapter1(LatestVideosFragment.this, getActivity(), videosModelArrayList, gridView, videoIdFromBackStack);
        gridView.setAdapter(adapter);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // the last row has been reached.
                if (!recyclerView.canScrollVertically(1)) {

                    if (Utils.isNetworkConnectionAvailable(getActivity())) {
                        // haveMoreVideos is false after the server answers with Offset -1, and
                        // isRequestUnderProgress stays true until the current request succeeds or
                        // fails, so repeated scroll events at the bottom send only one request at
                        // a time.
                        if (haveMoreVideos && !isRequestUnderProgress) {
                            String language = preferences.getString("user_selected_language", null);
                            callVollyService(language, video_offset_val);
                        }
                    } else {
                        gridView.setVisibility(View.GONE);
                        layout_empty.setVisibility(View.VISIBLE);
                        textView.setText("No Network available. Retry");

                    }
                }

            }
        });

        //Load local data first even before internet data
        if (preferences != null && preferences.getString("LATEST_DUMMY_FEED", null) != null) {
            // Shows the last cached first page straight away so the list is not blank while the
            // network request runs.
            processResponse(preferences.getString("LATEST_DUMMY_FEED", null));
            // Parsing the cached page may have moved the offset forward from its stored Offset
            // value; resetting it to 0 makes the next fetch ask for the first page again, so fresh
            // data replaces the cached items instead of being appended after them.
            video_offset_val = 0;
        }


        return v;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && gridView != null) {
        }

        // Fetches the first page whenever the fragment becomes visible with the offset at 0, such
        // as on first display or after getData reset it; once a page with more videos has loaded
        // the offset is nonzero and becoming visible again does not refetch. If the first page
        // came back with Offset -1, the offset stays 0 and each later visibility change requests
        // the first page again.
        if (isVisibleToUser && video_offset_val == 0) {
            if (Utils.isNetworkConnectionAvailable(getActivity())) {
                gridView.setVisibility(View.VISIBLE);
                String language = preferences.getString("user_selected_language", null);
                callVollyService(language, video_offset_val);


            } else {
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
                if (videosModelArrayList != null && videosModelArrayList.size() <= 0) {
                    gridView.setVisibility(View.GONE);
                    textView.setText("No Network available. Retry");
                    layout_empty.setVisibility(View.VISIBLE);
                } else {
                    layout_empty.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    //Reset paging and show the list if network is available else show empty view
    public void getData() {
        // Only resets paging and visibility; no request is sent here, so the next visibility
        // change, retry or scroll asks for the first page.
        video_offset_val = 0;
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            textView.setText("No Network available. Retry");

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Show Google Analytics screennames
        mTracker.setScreenName("FeedsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Hides the status bar each time the fragment resumes.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // refresh items when coming back from a watched video
        videoIdFromBackStack = preferences.getString("VIDEO_ID_PREF", "");

        if (videoIdFromBackStack != null && !videoIdFromBackStack.equals("")) {
            if (adapter != null) {
                // Rebinds the video rows so their views pick up any change made while the user was
                // away from this screen.
                adapter.notifyItemRangeChanged(0, videosModelArrayList.size());

            }

        }

    }

    @Override
    public void onStop() {
        super.onStop();
        //remove selected video
        preferences.edit().remove("VIDEO_ID_PREF").commit();
    }

    /**
     * Set only by the ad listener and never cleared here; item count, view type and index mapping
     * all read it, so those three stay consistent with each other.
     */
    boolean isAdsLoaded = false;

    /**
     * Adapter that shows one row per video plus an optional native ad row, translating adapter
     * positions into list indexes so the ad row never shifts which video a tap opens.
     */
    public class LatestFeedsAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Random mRandom = new Random();

        private int VIDEO_TYPE = 1;
        private int AD_TYPE = 2;
        String videoId;
        public ArrayList<VideosModel> modelArrayList;
        ArrayList<String> videoIdList;

        android.content.Context context;
        GridView lvObj;
        LayoutInflater mInflater;
        LatestVideosFragment latestVideosFragment;
        SharedPreferences preferences;
        SharedPreferences.Editor editor;

        /**
         * The RecyclerView argument is not kept; the fragment's static gridView is used for click
         * positions instead.
         */
        public LatestFeedsAdapter1(LatestVideosFragment latestVideosFragment, Context context, ArrayList<VideosModel> modelArrayList, RecyclerView lv, String videoId) {
            this.modelArrayList = modelArrayList;
            this.context = context;
            this.latestVideosFragment = latestVideosFragment;
            this.videoId = videoId;
            mediaPlayer = new MediaPlayer();
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }


        @Override
        public int getItemViewType(int position) {
            // Position 0 and every position other than 3 are videos; position 3 is the ad only
            // once ads have loaded, otherwise it is the fourth video.
            if (position == 0) {
                return VIEW_TYPE_VIDEO;
            } else if (position == 3) {
                if (isAdsLoaded) {
                    return VIEW_TYPE_ADD;
                } else {
                    return VIEW_TYPE_VIDEO;
                }
            } else {
                return VIEW_TYPE_VIDEO;
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder.getItemViewType() == VIEW_TYPE_VIDEO) {
                // Rows after the ad slot are shifted back by one before the list is indexed, so no
                // video is skipped or shown twice.
                final VideosModel videosModel = modelArrayList.get(toVideoIndex(position));
                ((VideoViewHolder) viewHolder).bindView(videosModel, toVideoIndex(position));
                selectedPosition = toVideoIndex(position);
            } else {
                ((AddViewHolder) viewHolder).bindView(nativeAdsManager.nextNativeAd());

            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View itemView;
            // Context and inflater are refreshed from the parent, replacing the context passed to
            // the constructor.
            context = parent.getContext();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewType == VIEW_TYPE_VIDEO) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.follwing_feed_list_item, parent, false);
                final VideoViewHolder videoViewHolder = new VideoViewHolder(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        // The layout position is read at click time and turned into a list index,
                        // which skips the ad row: with ads loaded, tapping row 5 opens video 4.
                        intent.putExtra("SelectedPosition", toVideoIndex(gridView.getChildLayoutPosition(view)));
                        intent.putExtra("IS_LATEST_FEEDS_ADAPTER", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
                return videoViewHolder;
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unit_video_feed, parent, false);
                AddViewHolder add =  new AddViewHolder(itemView);
                return add;
            }

        }


        @Override
        public int getItemCount() {
            // The ad row is counted only with more than three videos, so position 3 always exists
            // when it holds the ad; for example 10 videos with ads loaded give 11 rows, while 3
            // videos give 3 rows and no ad.
            return modelArrayList.size() + (isAdsLoaded && modelArrayList.size() > 3 ? 1 : 0);
        }

        private int toVideoIndex(int position) {
            // With ads loaded, positions 0 to 2 map unchanged, 3 is the ad, 4 maps to index 3 and
            // 5 to index 4; without ads every position maps to itself.
            return (isAdsLoaded && position > 3) ? position - 1 : position;
        }

        /**
         * Holds the views of one video row; all click handling is set up in bindView and
         * onCreateViewHolder, not in its own onClick.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SimpleDraweeView imageView, dp_iv;
            private TextView userName_tv, desc1_tv, desc2_tv;
            private ImageButton play_btn;
            private TextView tv_likes, tv_comments, tv_hits;
            private RelativeLayout account_rl;

            public VideoViewHolder(View itemView) {
                super(itemView);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.video_thumb_iv);
                dp_iv = (SimpleDraweeView) itemView.findViewById(R.id.profilePic);
                userName_tv = (TextView) itemView.findViewById(R.id.userName_tv);
                desc1_tv = (TextView) itemView.findViewById(R.id.desc1);
                desc2_tv = (TextView) itemView.findViewById(R.id.desc2);
                play_btn = (ImageButton) itemView.findViewById(R.id.ib_play);
                tv_likes = (TextView) itemView.findViewById(R.id.tv_likes_count);
                tv_comments = (TextView) itemView.findViewById(R.id.tv_comment_count);
                tv_hits = (TextView) itemView.findViewById(R.id.tv_view_count);
                account_rl = (RelativeLayout) itemView.findViewById(R.id.dp_ll);
            }

            /**
             * position is the list index from toVideoIndex, not the adapter position, and is what
             * the tap listeners pass as SelectedPosition.
             */
            public void bindView(final VideosModel videosModel, final int position) {
                // Profile picture address built from the uploader's device ID.
                String urlString = "https://cdn.media-host.example/profilepic/" + videosModel.getDeviceId() + "_profilepic.jpg";
                int color_value = 0;
                //set letter avatar unless username is NA or anonymous
                if (videosModel.getUploadedBy() != null && !videosModel.getUploadedBy().equalsIgnoreCase("na") && !videosModel.getUploadedBy().equalsIgnoreCase("anonymous")) {
                    Character character = videosModel.getUploadedBy().toUpperCase().charAt(0);
                    // The avatar color cycles with the list index: index 7 gives 7 % 3 = 1, so
                    // category_color2, and the same number 1 is later sent to the profile screen
                    // as COLOR_STRING. Uploaders named NA or anonymous get no letter avatar and
                    // keep color_value 0.
                    int position_val = position % 3;
                    switch (position_val) {
                        case 0:
                            color_value = 0;
                            TextDrawable textDrawable1 = setTextToImageView(String.valueOf(character), context.getResources().getColor(R.color.category_color1));
                            dp_iv.setBackgroundDrawable(textDrawable1);
                            break;
                        case 1:
                            color_value = 1;
                            TextDrawable textDrawable2 = setTextToImageView(String.valueOf(character), context.getResources().getColor(R.color.category_color2));
                            dp_iv.setBackgroundDrawable(textDrawable2);
                            break;
                        case 2:
                            color_value = 2;
                            TextDrawable textDrawable3 = setTextToImageView(String.valueOf(character), context.getResources().getColor(R.color.category_color3));
                            dp_iv.setBackgroundDrawable(textDrawable3);
                            break;

                    }
                }

                // The letter avatar is the background and the remote picture is the image, so the
                // letter stays visible wherever no picture is drawn over it.
                dp_iv.setImageURI(Uri.parse(urlString));
                // Capitalizes only the first character of the uploader name for display.
                final String uploadedBy = videosModel.getUploadedBy().substring(0, 1).toUpperCase() + videosModel.getUploadedBy().substring(1);
                userName_tv.setText(uploadedBy);
                imageView.setImageURI(videosModel.getVideoThumb());

                //tag description properties
                if (videosModel.getTagValues() != null && !videosModel.getTagValues().equalsIgnoreCase("NA")) {
                    desc1_tv.setVisibility(View.VISIBLE);
                    desc1_tv.setText(videosModel.getTagValues());
                } else {
                    desc1_tv.setVisibility(View.GONE);
                }
                // Likes arrive as a string and are parsed to a long before being formatted.
                tv_likes.setText(Utils.getCountwithSuffix(Long.parseLong(videosModel.getLikes())) + " Likes");

                // These listeners capture the list index at bind time, while the row listener from
                // onCreateViewHolder reads the position at click time.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("SelectedPosition", position);
                        intent.putExtra("IS_LATEST_FEEDS_ADAPTER", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                play_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("SelectedPosition", position);
                        intent.putExtra("IS_LATEST_FEEDS_ADAPTER", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                tv_comments.setText("" + Utils.getCountwithSuffix(videosModel.getComment_count()));
                tv_hits.setText("" + Utils.getCountwithSuffix(videosModel.getHits()));

                //open user profile onclick of user profile image
                final int finalColor_val = color_value;
                account_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PublicUserProfileActivity.class);
                        intent.putExtra("IS_TAGGED_PROFILE", false);
                        intent.putExtra("USER_NAME_STRING", videosModel.getUploadedBy());
                        intent.putExtra("USERID_AS_DEVICEID", videosModel.getDeviceId());
                        intent.putExtra("IS_FIRST_CALL", true);
                        intent.putExtra("COLOR_STRING", finalColor_val);
                        intent.putExtra("EMAIL_STRING", videosModel.getEmailID());
                        context.startActivity(intent);
                    }
                });
            }

            @Override
            public void onClick(View v) {

            }
        }

        void updateViewSize(@Nullable ImageInfo imageInfo) {
        }
        MediaPlayer mediaPlayer;

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a round drawable showing the given text in bold white at font size 60 on the
         * given color, uppercasing it again.
         */
        private TextDrawable setTextToImageView(String alphabet, int colour) {
            TextDrawable drawable1 = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(60)
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(alphabet, colour);
            return drawable1;
        }

        /**
         * Holds the views of the single native ad row; its TextViews get the same typeface as the
         * video rows.
         */
        public class AddViewHolder extends RecyclerView.ViewHolder {
            public View adView;
            TextView nativeAdTitle;
            TextView nativeAdBody;
            AdIconView nativeAdIcon;
            TextView sponsoredLabel;
            MediaView nativeAdMedia;
            TextView nativeAdSocialContext;
            Button nativeAdCallToAction;

            public AddViewHolder(View adView) {
                super(adView);
                this.adView = adView;
                nativeAdIcon = (AdIconView) adView.findViewById(R.id.native_ad_icon);
                nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                sponsoredLabel = (TextView) adView.findViewById(R.id.native_ad_sponsored_label);
                nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setTypeface(Utils.typeface_karla_regular);
                nativeAdBody.setTypeface(Utils.typeface_karla_regular);
                nativeAdSocialContext.setTypeface(Utils.typeface_karla_regular);
            }

            public void bindView(com.facebook.ads.NativeAd nativeAd) {
                // Without an ad the row is hidden; the placeholder text is set but not visible.
                if (nativeAd == null) {
                    nativeAdTitle.setText("Ad View");
                    nativeAdBody.setText("Ad is loading....");
                    adView.setVisibility(View.GONE);

                } else {
                    // Set the Text.
                    mTracker.setScreenName("FollowersFeeds Showing Ad");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    // Clears any earlier view registration of this ad before it is registered with
                    // this holder's views.
                    nativeAd.unregisterView();
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                    // Register the Title and CTA button to listen for clicks.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);
                    nativeAd.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);
                }
            }
        }
    }



    /**
     * Sends one page request whose JSON body holds Category set to lan and Offset set to offset;
     * lan may be null when no language is stored. The in-progress flag is set before queuing and
     * cleared in both listeners, which keeps the scroll listener from sending duplicate requests.
     */
    public void callVollyService(String lan, int offset) {

        isRequestUnderProgress = true;
        loading_iv.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(true);
        JSONObject jsonObject = new JSONObject();
        URL finalStringUrl = null;


        try {
            finalStringUrl = new URL("https://api.feed-service.example/Prod/getlatestvideos-nodejs");
            jsonObject.put("Category", lan);
            jsonObject.put("Offset", offset);
        } catch (MalformedURLException e) {
            isRequestUnderProgress = false;

            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            isRequestUnderProgress = false;

            e.printStackTrace();
            swipeRefreshLayout.setRefreshing(false);
        }


        // Volley delivers both listeners on the main thread, so they can update views directly.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, finalStringUrl.toString(), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonDataObj) {
                        isRequestUnderProgress = false;

                        processResponse(jsonDataObj.toString());
                        loading_iv.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request leaves the list and the offset unchanged, so retry or
                        // the next scroll asks for the same page again.
                        isRequestUnderProgress = false;

                        loading_iv.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                    }
                });

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);

    }

    /**
     * Starts false, so scrolling cannot request a page until a response reports more videos with
     * an Offset other than -1.
     */
    boolean haveMoreVideos = false;
    boolean isRequestUnderProgress = false;

    /**
     * Process the API response and display it in UI
     */
    public void processResponse(String videoDataResponse) {
        JSONArray videosJsonArray;
        if (videoDataResponse != null) {

            try {
                JSONObject response = new JSONObject(videoDataResponse);

                // A Status other than "1" leaves the current list and paging untouched and only
                // shows a toast.
                if (response.getString("Status").equals("1")) {
                    // A first-page response is cached as raw JSON for the next start and replaces
                    // the list; later pages are appended to it.
                    if (video_offset_val == 0) {
                        //store first page response
                        preferences.edit().putString("LATEST_DUMMY_FEED", videoDataResponse).commit();
                        videosModelArrayList.clear();
                    }
                    // check for more videos or not on server side
                    if (response.getInt("Offset") != -1) {
                        haveMoreVideos = true;
                        video_offset_val = response.getInt("Offset") + 1;
                    } else {
                        haveMoreVideos = false;
                    }
                    videosJsonArray = response.getJSONArray("Videos");
                    for (int i = 0; i < videosJsonArray.length(); i++) {
                        JSONObject object = videosJsonArray.getJSONObject(i);
                        VideosModel videosModel = new VideosModel();
                        // Keys read only after has() are optional; every key read without that
                        // check is required, and a missing one throws JSONException, which stops
                        // parsing at that video and jumps to the catch below.
                        if (object.has("DuetPrivacy")) {
                            videosModel.setDuetPrivacy(object.getInt("DuetPrivacy"));
                        }
                        videosModel.setVideoUrl(object.getString("VideoURL"));
                        videosModel.setVideoThumb(object.getString("VideoThumbURL"));
                        videosModel.setUploadedBy(object.getString("UploadedBy"));
                        videosModel.setCategory(object.getString("Category"));
                        videosModel.setSoundId(object.getString("SoundID"));
                        videosModel.setLikes(object.getString("Likes"));
                        videosModel.setHits(object.getInt("Hits"));
                        videosModel.setDeviceId(object.getString("DeviceID"));
                        videosModel.setEmailID(object.getString("Email"));
                        if (object.has("IsWatermarkAdded")) {
                            videosModel.setIsWatermarkAdded(object.getInt("IsWatermarkAdded"));
                        }
                        if (object.has("CommentCount")) {
                            videosModel.setComment_count(object.getLong("CommentCount"));
                        }
                        if (object.getString("CommentPrivacy").equalsIgnoreCase("0")) {
                            videosModel.setComment_privacy(0);
                        } else {
                            videosModel.setComment_privacy(1);
                        }
                        if (object.getString("VideoPrivacy").equalsIgnoreCase("0")) {
                            videosModel.setVideo_privacy(0);
                        } else {
                            videosModel.setVideo_privacy(1);
                        }

                        if (object.has("DescriptionNew")) {
                            videosModel.setTagValues(object.getString("DescriptionNew"));
                        }
                        videosModel.setVideoTitle(object.getString("VideoTitle"));
                        videosModel.setVideoPrivacy(object.getInt("VideoPrivacy"));
                        videosModel.setComment_privacy(object.getInt("CommentPrivacy"));
                        videosModel.setVideoId(object.getString("VideoID"));
                        videosModelArrayList.add(videosModel);

                    }
                    // A full notify is used because a first page replaces every item and later
                    // pages add many at once.
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "No dub videos available for selected language", Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                // On a parse failure an empty list switches to the empty view and resets paging to
                // the first page; with items already loaded they stay visible and paging state is
                // kept.
                if (videosModelArrayList.size() <= 0) {
                    haveMoreVideos = false;
                    video_offset_val = 0;
                    gridView.setVisibility(View.GONE);
                    layout_empty.setVisibility(View.VISIBLE);
                    textView.setText("No Videos available. Try again...");
                } else {
                    gridView.setVisibility(View.VISIBLE);
                    layout_empty.setVisibility(View.GONE);

                }

                e.printStackTrace();
            }
        } else {
            // A null response is handled the same way as a parse failure.
            if (videosModelArrayList.size() <= 0) {
                haveMoreVideos = false;
                video_offset_val = 0;
                gridView.setVisibility(View.GONE);
                layout_empty.setVisibility(View.VISIBLE);
                textView.setText("No Videos available. Try again...");
            } else {
                gridView.setVisibility(View.VISIBLE);
                layout_empty.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
