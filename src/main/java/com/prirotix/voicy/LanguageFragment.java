/*
 * Shows a scrollable feed of videos for the category value stored under user_selected_language,
 * paged from a web service, with one native ad row mixed in. On view creation the fragment first
 * fills the shared static list from the cached first page, then, when online, resets the offset to
 * zero and posts a request whose reply replaces that list and the cache. Pull-to-refresh restarts
 * from offset zero, while reaching the bottom asks for the next page only when the server reported
 * more and no request is in flight. LangFeedAdapter reads the same list instance, inserts the ad
 * row at position 3 once ads have loaded, and opens the player screen with the chosen video's list
 * index.
 */
package com.prirotix.voicy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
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
import androidx.annotation.RequiresApi;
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
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.prirotix.voicy.WebService.ServiceHelper;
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
 * Keeps its feed state in public static fields so the adapter and other classes can reach the
 * current list, adapter and view; each onCreateView replaces them with fresh instances.
 */
public class LanguageFragment extends Fragment {

    /**
     * Single list instance shared with LangFeedAdapter; processResponse and setDummyList change it
     * in place, so the adapter sees new rows after notifyDataSetChanged without being rebuilt.
     */
    public static ArrayList<VideosModel> videosModelArrayList;
    public static LangFeedAdapter adapter;
    public static RecyclerView gridView;
    /**
     * Offset sent with the next request. Zero marks a first-page load, which makes processResponse
     * clear the list and rewrite the cache; after a page that returns Offset n it becomes n + 1.
     */
    public static int video_offset_val;
    /**
     * True while the last parsed page had an Offset other than -1; the scroll listener asks for
     * more pages only while it is set.
     */
    public static boolean havemoreFeeds;
    /**
     * Set in onBindViewHolder to the list index of the most recently bound video row, so it
     * follows scrolling and binding rather than taps.
     */
    public static int selectedPosition;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    LinearLayout layout_empty;
    TextView textView;
    ImageView loading_iv;
    Button btn_retry;
    RecyclerRefreshLayout refreshLayout;
    NativeAd ad;
    Context fragmentContext;
    String language;
    Tracker mTracker;
    String createdAt = null;
    private boolean isActivityRestarting = false;
    String videoIdFromBackStack = "";
    SharedPreferences preferences;
    boolean isDataloaded = false;
    boolean isFirstServiceCall = true;
    String videoId;
    Button more_btn;

    /**
     * Set before each request and cleared in both response callbacks and in the setup catch
     * blocks; the scroll listener checks it so repeated bottom hits do not queue overlapping page
     * requests.
     */
    boolean isRequestUnderProgress = false;

    NativeAdsManager nativeAdsManager;


    String userPrefferedLang = null;

    /**
     * View types returned by the adapter; the ad type is returned only for adapter position 3 once
     * ads have loaded.
     */
    int VIEW_TYPE_VIDEO = 0;
    int VIEW_TYPE_ADD = 1;
    final String placement_id = "YOUR_FACEBOOK_PLACEMENT_ID";

    /**
     * Number of native ads requested from the ads manager; one ad fills the single ad slot.
     */
    public final int NATIVE_ADD_REQ_SIZE = 1;
    /**
     * Flipped to true by the ads listener; getItemCount, toVideoIndex and getItemViewType all read
     * it, so the extra row and the position shift appear together.
     */
    boolean isAdsLoaded = false;

    public LanguageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_language,container,false);
        // The analytics tracker comes from the application object; onResume and the ad holder send
        // screen views through it.
        mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        gridView = (RecyclerView) rootView.findViewById(R.id.videoList);
        layout_empty = (LinearLayout) rootView.findViewById(R.id.layout_empty);
        textView = (TextView) rootView.findViewById(R.id.text_empty);
        btn_retry = (Button) rootView.findViewById(R.id.retry);
        refreshLayout = (RecyclerRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        refreshLayout.setBackgroundColor(getResources().getColor(R.color.halfwhite));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        Utils utils = new Utils(getActivity());
        btn_retry.setTypeface(Utils.typeface_karla_regular);
        textView.setTypeface(Utils.typeface_karla_regular);

        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, 1);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        // Tells RecyclerView that adapter changes do not alter the size of the RecyclerView
        // itself, so it can skip resizing the container on updates.
        gridView.setHasFixedSize(true);
        gridView.setLayoutManager(linearLayoutManager);

        // The ads manager is created per view and loads asynchronously; its listener only flags
        // success and redraws, so a load error leaves isAdsLoaded false and the feed without an ad
        // row.
        nativeAdsManager = new NativeAdsManager(getActivity(), placement_id, NATIVE_ADD_REQ_SIZE);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_1");
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_2");
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                // Setting the flag before notifying lets getItemCount return one extra row and
                // getItemViewType mark position 3 as the ad.
                isAdsLoaded = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAdError(AdError adError) {

            }
        });


        nativeAdsManager.loadAds();

        // A fresh list is made here and handed to the adapter below; every later load must change
        // this same instance for the adapter to see it.
        videosModelArrayList = new ArrayList<>();

        loading_iv = (ImageView) rootView.findViewById(R.id.loading_iv);

        // Glide plays the raw loading animation in loading_iv until the first service call hides
        // it.
        Glide.with(getActivity()).load(R.raw.loading_anim).into(loading_iv);
        refreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging: offset 0 makes processResponse replace the list rather
                // than append to it.
                if (Utils.isNetworkConnectionAvailable(getActivity())) {
                    video_offset_val = 0;
                    callVollyServiceForLangFeeds();
                    gridView.setVisibility(View.VISIBLE);
                    layout_empty.setVisibility(View.INVISIBLE);
                } else {
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
                    // Offline with nothing listed, the empty layout with its retry button takes
                    // the list's place; offline with items already present, those items stay
                    // visible.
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

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry sends whatever offset is current without resetting it to 0, so it repeats
                // the page that was last being asked for.
                gridView.setVisibility(View.VISIBLE);
                callVollyServiceForLangFeeds();

            }
        });

        // The adapter gets the fragment, the activity and the shared list, plus
        // videoIdFromBackStack as it stands now: the value onResume last read, or the field's
        // initial value on the first creation.
        adapter = new LangFeedAdapter(LanguageFragment.this, getActivity(), videosModelArrayList, videoIdFromBackStack);
        gridView.setAdapter(adapter);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list cannot move further down, meaning
                // the last row is reached; this runs on every scroll-state change, which is why
                // the in-progress flag is also tested.
                if (!recyclerView.canScrollVertically(1)){
                    if (havemoreFeeds && !isRequestUnderProgress){
                        if (Utils.isNetworkConnectionAvailable(getActivity())) {
                            callVollyServiceForLangFeeds();
                            gridView.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                        } else {
                            gridView.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                            textView.setText("No Network available. Retry");
                            // Offline at the bottom, the whole list is hidden behind the empty
                            // layout and the retry button gets a listener that, like the first
                            // one, reloads from the current offset.
                            btn_retry.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    gridView.setVisibility(View.VISIBLE);
                                    callVollyServiceForLangFeeds();

                                }
                            });
                        }

                    }
                }
            }
        });
        // The cached first page is shown before any network call, so the feed has content even
        // offline; setDummyList also sets the offset and havemoreFeeds from it.
        String dummylist = preferences.getString("LANGUAGE_DUMMY_FEED",null);
        setDummyList(dummylist);
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            isFirstServiceCall = true;
            // Resetting to 0 after setDummyList makes the network reply replace the cached rows
            // instead of being appended after them; offline, the cached offset is kept so a later
            // bottom hit asks for the following page.
            video_offset_val = 0;
            callVollyServiceForLangFeeds();
            gridView.setVisibility(View.VISIBLE);
            layout_empty.setVisibility(View.GONE);
        } else {
            Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
            // Offline at creation, the cached rows from setDummyList decide what shows: none means
            // the empty layout with retry, some means the list stays visible.
            if (videosModelArrayList != null && videosModelArrayList.size() <= 0) {
                gridView.setVisibility(View.GONE);
                textView.setText("No Network available. Retry");
                layout_empty.setVisibility(View.VISIBLE);
            } else {
                layout_empty.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.fragmentContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume logs a screen view and hides the status bar with the full-screen flag.
        mTracker.setScreenName("Language FeedsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        /**
         * Read the stored video id
         */
        videoIdFromBackStack = preferences.getString("VIDEO_ID_PREF", "");
    }

    /**
     * Adapter over the fragment's shared list; as an inner class it reads isAdsLoaded,
     * nativeAdsManager, gridView and the view-type constants of the fragment directly.
     */
    public class LangFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


        public ArrayList<VideosModel> modelArrayList;
        Context context;
        LanguageFragment languageFragment;
        MediaPlayer mediaPlayer;
        String videoId;
        private Random mRandom = new Random();
        LayoutInflater mInflater;
        private int VIDEO_TYPE = 1;
        private int AD_TYPE = 2;
        GridView lvObj;
        SharedPreferences.Editor editor;
        ArrayList<String> videoIdList;
        SharedPreferences preferences;

        /**
         * Stores the list reference as given, so the fragment's clear and add calls show up here
         * after notifyDataSetChanged.
         */
        public LangFeedAdapter(LanguageFragment languageFragment, Context context, ArrayList<VideosModel> list, String vIdPref) {
            this.modelArrayList = list;
            this.context = context;
            this.languageFragment = languageFragment;
            this.videoId = vIdPref;
            mediaPlayer = new MediaPlayer();
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }

        @Override
        public int getItemCount() {
            // Adds one row for the ad only when ads are loaded and more than three videos exist,
            // so three real videos sit before the ad. With 5 videos and an ad the count is 6; with
            // 3 videos it stays 3 and no ad row appears.
            return (isAdsLoaded && modelArrayList.size() > 3) ? modelArrayList.size() + 1 : modelArrayList.size();
        }

        private int toVideoIndex(int position) {
            // Maps an adapter position to a list index by skipping the ad at position 3: with ads
            // loaded, positions 0 to 2 map to themselves, 3 is the ad and position 5 maps to index
            // 4; without ads every position maps to itself.
            return (isAdsLoaded && position > 3) ? position - 1 : position;
        }


        @Override
        public int getItemViewType(int position) {

            // Only position 3 can be an ad; the position 0 branch returns the same type as the
            // default case.
            if (position == 0){
                return VIEW_TYPE_VIDEO;
            }else if (position == 3){
                if (isAdsLoaded){
                    return VIEW_TYPE_ADD;
                }else {
                    return VIEW_TYPE_VIDEO;
                }
            }

            else {
                return VIEW_TYPE_VIDEO;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position1) {
            // Dispatches on the holder's own view type, which matches getItemViewType for this
            // position; video rows convert the position to a list index first, so with the ad
            // present position 4 shows video 3.
            if (holder.getItemViewType() == VIEW_TYPE_VIDEO){
                int index = toVideoIndex(position1);
                VideosModel model = modelArrayList.get(index);
                ((VideoViewHolder)holder).bindView(model,index);
                selectedPosition = index;
            } else {
                ((AddViewHolder)holder).bindView(nativeAdsManager.nextNativeAd());
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Context and inflater are refreshed from the parent on every call, so the listeners
            // below start activities from the RecyclerView's context.
            context = parent.getContext();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewType == VIEW_TYPE_VIDEO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follwing_feed_list_item, parent, false);
                VideoViewHolder videoItemHolder = new VideoViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The index is computed at click time from the row's current layout
                        // position, so it stays correct if rows moved after binding; the boolean
                        // extra marks the launch as coming from this language feed.
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("SelectedPosition", toVideoIndex(gridView.getChildLayoutPosition(view)));
                        intent.putExtra("IS_LANGUAGE_FEEDS_ADAPTER", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });

                return videoItemHolder;

            } else {
                // Ad rows use their own layout; their content is filled later in
                // AddViewHolder.bindView.
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unit_video_feed, parent, false);
                AddViewHolder viewHolder = new AddViewHolder(view);
                return viewHolder;
            }

        }

        /**
         * Ids are plain adapter positions, so a row's id changes whenever rows are inserted before
         * it.
         */
        public long getItemId(int position) {
            return position;
        }


        void updateViewSize(@Nullable ImageInfo imageInfo) {

        }


        /**
         * Holds the views of one native ad row; typefaces are applied once at creation because a
         * recycled holder keeps them.
         */
        public class AddViewHolder extends RecyclerView.ViewHolder {

            public View adView;
            TextView nativeAdTitle;
            AdIconView nativeAdIcon;
            TextView sponsoredLabel;
            MediaView nativeAdMedia;
            TextView nativeAdSocialContext;
            TextView nativeAdBody;
            Button nativeAdCallToAction;


            public AddViewHolder(View itemView) {
                super(itemView);
                adView = itemView;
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


            /**
             * Binds one ad from the ads manager. A null ad hides the whole row; otherwise a screen
             * view is logged, the ad's text fields are copied in and the row is registered for ad
             * interaction.
             */
            public void bindView(com.facebook.ads.NativeAd ad_temp) {

                if (ad_temp == null) {
                    nativeAdTitle.setText("Ad View");
                    nativeAdBody.setText("Ad is loading....");
                    adView.setVisibility(View.GONE);
                } else {
                    // Each bound ad logs a screen view under a separate name, so shown ad rows are
                    // counted apart from the feed screen's own views.
                    languageFragment.mTracker.setScreenName("LanguageFragment" + " Showing Ad");
                    languageFragment.mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                    // Unregister last ad
                    ad_temp.unregisterView();
                    nativeAdTitle.setText(ad_temp.getAdvertiserName());
                    nativeAdBody.setText(ad_temp.getAdBodyText());
                    nativeAdSocialContext.setText(ad_temp.getAdSocialContext());
                    // The button stays in the layout as INVISIBLE when the ad has no call to
                    // action, so the row keeps its height.
                    nativeAdCallToAction.setVisibility(ad_temp.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(ad_temp.getAdCallToAction());
                    sponsoredLabel.setText(ad_temp.getSponsoredTranslation());

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(nativeAdCallToAction);

                    // Registers the whole row with its media and icon views and limits tap
                    // handling to the title and the call-to-action button, after all text has been
                    // set.
                    ad_temp.registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

                }

            }

        }


        /**
         * Holds one video row; bindView rebuilds its contents and click listeners each time the
         * holder is reused.
         */
        public class VideoViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView imageView;
            public SimpleDraweeView dp_iv;
            private TextView userName_tv;
            private TextView desc1_tv;
            private TextView desc2_tv;
            private ImageButton play_btn;
            private TextView tv_likes;
            private TextView tv_comments;
            private TextView tv_hits;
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
             * position is the list index, not the adapter position, so the colour choice and the
             * SelectedPosition extra match the video in the list.
             */
            public void bindView(VideosModel videosModel, int position) {

                String profalePicUrl = "https://media.example/profilepic/" + videosModel.getDeviceId() + "_profilepic.jpg";
                int color = 0;
                // A letter avatar is drawn only for named uploaders; for a null, "na" or
                // "anonymous" uploader the background is left as it was and color stays 0.
                if (videosModel.getUploadedBy() != null && !videosModel.getUploadedBy().equalsIgnoreCase("na") && !videosModel.getUploadedBy().equalsIgnoreCase("anonymous")) {
                    Character firstLetter = videosModel.getUploadedBy().toUpperCase().charAt(0);
                    // The avatar colour cycles by list index: index 4 gives 4 % 3 = 1, so the
                    // second category colour and color = 1, which is later passed to the profile
                    // screen.
                    switch (position%3){
                        case 0:
                            TextDrawable drawableCircle = setTextToImageView(String.valueOf(firstLetter),context.getResources().getColor(R.color.category_color1));
                            dp_iv.setBackgroundDrawable(drawableCircle);
                            color = 0;
                            break;
                        case 1:
                            TextDrawable drawableCircle2 = setTextToImageView(String.valueOf(firstLetter),context.getResources().getColor(R.color.category_color2));
                            dp_iv.setBackgroundDrawable(drawableCircle2);
                            color = 1;
                            break;
                        case 2:
                            TextDrawable drawableCircle3 = setTextToImageView(String.valueOf(firstLetter),context.getResources().getColor(R.color.category_color3));
                            dp_iv.setBackgroundDrawable(drawableCircle3);
                            color = 2;
                            break;
                    }
                }

                // The profile picture URL is built from the uploader's device id and loaded as the
                // image, on top of the letter background set above.
                dp_iv.setImageURI(Uri.parse(profalePicUrl));
                // Capitalises only the first character, so "user" becomes "User"; an empty name
                // makes substring(0, 1) throw.
                String capName = videosModel.getUploadedBy().substring(0, 1).toUpperCase() + videosModel.getUploadedBy().substring(1);
                userName_tv.setText(capName);

                imageView.setImageURI(videosModel.getVideoThumb());


                // Tag text is shown only when present and not "NA" in any case; otherwise the line
                // is removed from layout with GONE.
                if (videosModel.getTagValues() != null && !videosModel.getTagValues().equalsIgnoreCase("NA")) {
                    desc1_tv.setVisibility(View.VISIBLE);
                    desc1_tv.setText(videosModel.getTagValues());
                } else {
                    desc1_tv.setVisibility(View.GONE);
                }

                String likes_str = videosModel.getLikes();
                // Likes arrive as a string and must parse as a long; Utils.getCountwithSuffix
                // formats the number before the " Likes" label is appended.
                tv_likes.setText(Utils.getCountwithSuffix(Long.parseLong(likes_str)) + " Likes");

                // Thumbnail and play button both open the player with the bound list index
                // captured by the listener.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("SelectedPosition", position);
                        intent.putExtra("IS_LANGUAGE_FEEDS_ADAPTER", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                });

                play_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("SelectedPosition", position);
                        intent.putExtra("IS_LANGUAGE_FEEDS_ADAPTER", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                });
                tv_comments.setText("" + Utils.getCountwithSuffix(videosModel.getComment_count()));
                tv_hits.setText("" + Utils.getCountwithSuffix(videosModel.getHits()));

                // A final copy is needed because the anonymous listener can only capture
                // effectively final locals.
                int finalColor = color;
                account_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the uploader's profile with name, device id, email and the avatar
                        // colour index chosen above.
                        Intent intent = new Intent(context, PublicUserProfileActivity.class);
                        intent.putExtra("IS_TAGGED_PROFILE", false);
                        intent.putExtra("USER_NAME_STRING", videosModel.getUploadedBy());
                        intent.putExtra("USERID_AS_DEVICEID", videosModel.getDeviceId());
                        intent.putExtra("IS_FIRST_CALL", true);
                        intent.putExtra("COLOR_STRING", finalColor);
                        intent.putExtra("EMAIL_STRING", videosModel.getEmailID());
                        context.startActivity(intent);
                    }
                });


            }
        }

        /**
         * Builds a round drawable with the given text in white, bold and uppercase at 60 px over
         * the given colour; callers pass the uploader's first letter.
         */
        private TextDrawable setTextToImageView(String videoTitle, int color) {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(60) /* size in px */
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(videoTitle, color);
            return drawable;
        }
    }


    /**
     * Posts one page request. It reads the selected category each time, marks a request in flight
     * and shows the refresh spinner, then sends Category and the current Offset as a JSON body to
     * the base URL plus the endpoint path; both callbacks clear the flag and stop the spinner, and
     * only a success reaches processResponse.
     */
    public void callVollyServiceForLangFeeds() {
        userPrefferedLang = preferences.getString("user_selected_language", null);
        // Set before the request is queued so the scroll listener ignores further bottom hits
        // until a callback runs.
        isRequestUnderProgress = true;
        loading_iv.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        URL url = null;
        JSONObject jsonRequest = new JSONObject();
        try {
            url = new URL(ServiceHelper.getBaseURl() + "zgetpopularvideos-nodejs");
            // With a null category, put removes the key under the platform's org.json rules, so
            // the body then carries only Offset.
            jsonRequest.put("Category", userPrefferedLang);
            jsonRequest.put("Offset", video_offset_val);
        } catch (MalformedURLException e) {
            isRequestUnderProgress = false;
            e.printStackTrace();
            loading_iv.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        } catch (JSONException e) {
            isRequestUnderProgress = false;
            e.printStackTrace();
            loading_iv.setVisibility(View.GONE);
            refreshLayout.setRefreshing(false);
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url.toString(), jsonRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                isRequestUnderProgress = false;
                processResponse(response.toString());
                loading_iv.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error leaves the list, offset and havemoreFeeds unchanged,
                // so retry, refresh or scrolling can ask for the same page again.
                isRequestUnderProgress = false;
                loading_iv.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });
        // Requests run on the shared Volley queue, which delivers callbacks on the main thread;
        // that is why the callbacks touch views directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Parses one page into the shared list. Status "1" means success: page zero first caches the
     * raw reply and clears the list, then the next offset and havemoreFeeds are derived, each
     * video object becomes a VideosModel appended to the list, and the adapter is notified. Other
     * statuses show a toast; a parse error or null input shows the empty layout only when no
     * videos are listed.
     */
    public void processResponse(String responseStr){
        if (responseStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                String status = jsonObject.getString("Status");
                if (status.equals("1")) {
                    // This check must run before the offset is advanced below, since it relies on
                    // 0 meaning the first page.
                    if (video_offset_val == 0) {
                        // commit writes synchronously; the string stored here is what setDummyList
                        // reads on the next view creation.
                        preferences.edit().putString("LANGUAGE_DUMMY_FEED", responseStr).commit();
                        videosModelArrayList.clear();
                    }
                    // Offset -1 ends paging. Otherwise the next request starts one past the
                    // returned value: a reply with Offset 19 makes the next call send 20.
                    if (jsonObject.getInt("Offset")!= -1){
                        havemoreFeeds = true;
                        video_offset_val = jsonObject.getInt("Offset") + 1;
                    } else {
                        havemoreFeeds = false;
                    }

                    // Keys read with get methods are required, and a missing one throws
                    // JSONException, which ends the loop at that entry and goes to the catch
                    // block; keys guarded by has are optional and keep the model's defaults.
                    JSONArray videos_jArray = jsonObject.getJSONArray("Videos");
                    for(int i=0;i<videos_jArray.length();i++){
                        JSONObject vObject = videos_jArray.getJSONObject(i);
                        VideosModel videosModel = new VideosModel();
                        if (vObject.has("DuetPrivacy")){
                            videosModel.setDuetPrivacy(vObject.getInt("DuetPrivacy"));
                        }
                        if (vObject.has("DuetPrivacy")) {
                            videosModel.setDuetPrivacy(vObject.getInt("DuetPrivacy"));
                        }
                        if (vObject.has("PhotoURL")){
                            videosModel.setUploadUserPic(vObject.getString("PhotoURL"));
                        }
                        videosModel.setVideoUrl(vObject.getString("VideoURL"));
                        videosModel.setVideoThumb(vObject.getString("VideoThumbURL"));
                        // UploadedBy is required here because bindView later calls substring on
                        // it.
                        videosModel.setUploadedBy(vObject.getString("UploadedBy"));
                        videosModel.setCategory(vObject.getString("Category"));
                        videosModel.setSoundId(vObject.getString("SoundID"));
                        // Likes is kept as a string; bindView parses it with Long.parseLong.
                        videosModel.setLikes(vObject.getString("Likes"));
                        videosModel.setHits(vObject.getInt("Hits"));
                        videosModel.setDeviceId(vObject.getString("DeviceID"));
                        videosModel.setEmailID(vObject.getString("Email"));
                        if (vObject.has("IsWatermarkAdded")){
                            videosModel.setIsWatermarkAdded(vObject.getInt("IsWatermarkAdded"));
                        }
                        if (vObject.has("CommentCount")){
                            videosModel.setComment_count(vObject.getLong("CommentCount"));
                        }
                        if(vObject.getString("CommentPrivacy").equalsIgnoreCase("0")){
                            videosModel.setComment_privacy(0);
                        }else{
                            videosModel.setComment_privacy(1);
                        }
                        if(vObject.getString("VideoPrivacy").equalsIgnoreCase("0")){
                            videosModel.setVideo_privacy(0);
                        }else{
                            videosModel.setVideo_privacy(1);
                        }
                        if (vObject.has("DescriptionNew")){
                            videosModel.setTagValues(vObject.getString("DescriptionNew"));
                        }
                        videosModel.setVideoTitle(vObject.getString("VideoTitle"));
                        videosModel.setVideoPrivacy(vObject.getInt("VideoPrivacy"));
                        videosModel.setComment_privacy(vObject.getInt("CommentPrivacy"));
                        // VideoID is read last, so an entry lacking it stops parsing after its
                        // other fields were set, and that entry is not added.
                        videosModel.setVideoId(vObject.getString("VideoID"));
                        videosModelArrayList.add(videosModel);
                    }
                    // One redraw after the loop covers both a replaced first page and appended
                    // later pages.
                    adapter.notifyDataSetChanged();
                } else {
                    // Any status other than "1" leaves the list and paging state untouched.
                    Toast.makeText(getActivity(), "No dub videos available for selected language", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // After a parse error with nothing listed, paging is reset so the next load starts
                // from offset 0 and the empty layout with retry is shown.
                if (videosModelArrayList.size() <= 0) {
                    havemoreFeeds = false;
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
            // A null response string is handled like a parse failure.
            if (videosModelArrayList.size() <= 0) {
                havemoreFeeds = false;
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


    /**
     * Fills the shared list from the cached first-page reply so rows show before the network
     * answers. It parses like processResponse but never clears the list or rewrites the cache, and
     * it also sets the offset and havemoreFeeds from the cached page; a null cache does nothing
     * and any JSON error is ignored.
     */
    public void setDummyList(String responseStr){
        if (responseStr != null) {
            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                String status = jsonObject.getString("Status");
                if (status.equals("1")) {

                    // Offset rules match processResponse: -1 stops paging, otherwise the next
                    // offset is the cached value plus one.
                    if (jsonObject.getInt("Offset")!= -1){
                        havemoreFeeds = true;
                        video_offset_val = jsonObject.getInt("Offset") + 1;
                    } else {
                        havemoreFeeds = false;
                    }

                    JSONArray videos_jArray = jsonObject.getJSONArray("Videos");
                    for(int i=0;i<videos_jArray.length();i++){
                        JSONObject vObject = videos_jArray.getJSONObject(i);
                        VideosModel videosModel = new VideosModel();
                        if (vObject.has("DuetPrivacy")){
                            videosModel.setDuetPrivacy(vObject.getInt("DuetPrivacy"));
                        }
                        if (vObject.has("DuetPrivacy")) {
                            videosModel.setDuetPrivacy(vObject.getInt("DuetPrivacy"));
                        }
                        if (vObject.has("PhotoURL")){
                            videosModel.setUploadUserPic(vObject.getString("PhotoURL"));
                        }
                        videosModel.setVideoUrl(vObject.getString("VideoURL"));
                        videosModel.setVideoThumb(vObject.getString("VideoThumbURL"));
                        videosModel.setUploadedBy(vObject.getString("UploadedBy"));
                        videosModel.setCategory(vObject.getString("Category"));
                        videosModel.setSoundId(vObject.getString("SoundID"));
                        videosModel.setLikes(vObject.getString("Likes"));
                        videosModel.setHits(vObject.getInt("Hits"));
                        videosModel.setDeviceId(vObject.getString("DeviceID"));
                        videosModel.setEmailID(vObject.getString("Email"));
                        if (vObject.has("IsWatermarkAdded")){
                            videosModel.setIsWatermarkAdded(vObject.getInt("IsWatermarkAdded"));
                        }
                        if (vObject.has("CommentCount")){
                            videosModel.setComment_count(vObject.getLong("CommentCount"));
                        }
                        if(vObject.getString("CommentPrivacy").equalsIgnoreCase("0")){
                            videosModel.setComment_privacy(0);
                        }else{
                            videosModel.setComment_privacy(1);
                        }
                        if(vObject.getString("VideoPrivacy").equalsIgnoreCase("0")){
                            videosModel.setVideo_privacy(0);
                        }else{
                            videosModel.setVideo_privacy(1);
                        }
                        if (vObject.has("DescriptionNew")){
                            videosModel.setTagValues(vObject.getString("DescriptionNew"));
                        }
                        videosModel.setVideoTitle(vObject.getString("VideoTitle"));
                        videosModel.setVideoPrivacy(vObject.getInt("VideoPrivacy"));
                        videosModel.setComment_privacy(vObject.getInt("CommentPrivacy"));
                        videosModel.setVideoId(vObject.getString("VideoID"));
                        // Cached entries are appended after whatever the list already holds; on
                        // creation the list is new and empty, so they make up the whole list.
                        videosModelArrayList.add(videosModel);
                    }
                    // The adapter already exists when onCreateView calls this, so notifying makes
                    // the cached rows appear at once.
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {

            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
