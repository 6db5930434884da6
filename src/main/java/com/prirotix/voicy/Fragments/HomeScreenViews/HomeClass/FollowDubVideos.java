/*
 * Shows a vertically paged feed of videos from accounts the signed-in user follows and plays the
 * current page with ExoPlayer. When the user is logged in, onCreateView fetches pages through
 * Volley, and processResponse turns each JSON page into Home_Get_Set items in data_list, then
 * either rebinds Home_Adapter or refreshes it. Scrolling works out the current page, releases the
 * static privious_player and builds a new player for that page in Set_Player, whose tap gestures
 * toggle playback or like the video. Lifecycle and visibility callbacks pause or resume that one
 * shared player. A comments dialog, a word filter, like and hit counters, and a song lookup that
 * downloads audio before opening the recording screen all run through AsyncTasks.
 */
package com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.adapter.VideoCommentsAdapter;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.VideoComments;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass.Home_Adapter;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass.Home_Get_Set;
import com.prirotix.voicy.LoginActivity;
import com.prirotix.voicy.SignUpActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.ServiceHelper;
import com.facebook.FacebookSdk;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Player.EventListener to receive state changes from each player it creates, and
 * Animator.AnimatorListener so the like animation can hide its image when it ends.
 */
public class FollowDubVideos extends Fragment implements Player.EventListener,Animator.AnimatorListener
{
    View view;
    Context context;
    final String placement_id = "YOUR_PLACEMENT_ID";
    SharedPreferences preferences;
    TextView textView;
    Button btn_retry;
    SwipeRefreshLayout swiperefresh;
    RecyclerView recyclerView;
    DatabaseHelper databaseHelper;
    LinearLayoutManager layoutManager;
    RelativeLayout layout_empty,rec_Layout;
    Home_Adapter adapter;
    TextView no_items_tv;
    ProgressBar p_bar;

    /**
     * Holds the most recent comment-page task so that dismissing the comments dialog can cancel
     * it.
     */
    GetCommentsAsyncTask getCommentsAsyncTask;
    ListView listView;
    TextView no_comments_tv;
    ImageView loading_image;
    /**
     * Backing list for the comments adapter: comments fetched from the server are appended, and
     * comments the user sends are inserted at index 0.
     */
    ArrayList<VideoComments> commentsArrayList;
    VideoCommentsAdapter videoCommentsAdapter;
    /**
     * Backing list shared with Home_Adapter; processResponse clears or appends to it, and the page
     * indexes used by Set_Player and the hit counter point into it.
     */
    ArrayList<Home_Get_Set> data_list;
    /**
     * currentPage is -1 while no page has a player, which makes the next onScrolled build one;
     * commentsOffset is the next comment page to request, or -1 when none remain.
     */
    int currentPage=-1,commentsOffset = 0;
    /**
     * getCommetsRequestUnderProgress stops the comment list scroll from starting a second fetch;
     * playerPlay starts false, so the first player prepared after creation starts paused and later
     * ones start playing.
     */
    boolean getCommetsRequestUnderProgress=false,playerPlay = false;


    /**
     * Progress dialog built by GetSongDetailsBySBSID; dismissDialog hides it and sets it back to
     * null.
     */
    ProgressDialog dialog;
    /**
     * True from the moment a video page request is sent until its response or error arrives; the
     * bottom-of-list check skips paging while it is set.
     */
    boolean isRequestUnderProgress = false;
    /**
     * Offset sent with the next feed request: 0 asks for the first page and makes processResponse
     * clear the list, and -1 means there are no further pages.
     */
    public int video_offset_val = 0;
    String videoBase = "https://cdn.example/";
    /**
     * Static, so a player created by one instance of this fragment can be released by the next;
     * Release_Privious_Player releases it but keeps the reference.
     */
    public static SimpleExoPlayer privious_player;
    /**
     * Most recently created player; the tap gestures read its play state.
     */
    public SimpleExoPlayer player;

    /**
     * Minimum milliseconds of media the load control keeps buffered during playback.
     */
    private int MIN_BUFFER_DURATION = 2000;
    //Max Video you want to buffer during PlayBack
    private int MAX_BUFFER_DURATION = 5000;
    //Min Video you want to buffer before start Playing it
    private int MIN_PLAYBACK_START_BUFFER = 1500;
    //Min video You want to buffer when user resumes video
    private int MIN_PLAYBACK_RESUME_BUFFER = 2000;
    ImageView anim_imageView;
    int swipe_count=0;
 boolean is_add_show=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_latest_dub_videos, container, false);
        context = getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        layout_empty = view.findViewById(R.id.layout_empty);
        textView = view.findViewById(R.id.text_empty);
        btn_retry = view.findViewById(R.id.retry_btn1);
        rec_Layout=view.findViewById(R.id.rec_Layout);
         no_items_tv =view.findViewById(R.id.no_items_tv);
        swiperefresh = view.findViewById(R.id.swiperefresh);
        recyclerView = view.findViewById(R.id.recylerview);
        p_bar=view.findViewById(R.id.p_bar);
        data_list = new ArrayList<>();
        // Logged-out users get only the login message: no request is made, and no layout manager,
        // scroll listener or adapter is attached.
        if (!preferences.getBoolean("LOGIN_STATUS",false)){
            System.out.println("onCreateView FF not loggedIn >>> ");
            no_items_tv.setText("Please login to continue");
            no_items_tv.setTextColor(getResources().getColor(R.color.white));
            no_items_tv.setVisibility(View.VISIBLE);
            swiperefresh.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            p_bar.setVisibility(View.GONE);
            layout_empty.setVisibility(View.GONE);
        }else {
            // Releases any player left by an earlier instance before new pages arrive.
            Release_Privious_Player();
            // The request is asynchronous and Volley delivers on the main thread, so the layout
            // manager set up below is always in place before processResponse runs.
            apiCall();
            swiperefresh.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            p_bar.setVisibility(View.VISIBLE);
            no_items_tv.setVisibility(View.GONE);
            layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(false);
            // Snaps each fling to a single item, so scroll offsets settle on whole pages.
            new PagerSnapHelper().attachToRecyclerView(recyclerView);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // canScrollVertically(1) is false only at the bottom of the list; that is the
                    // point where the next page is requested, unless a request is already running.
                    if (!recyclerView.canScrollVertically(1) && !isRequestUnderProgress) {
                        if (video_offset_val != -1) {
                            apiCall();
                        } else {
                            Toast.makeText(getActivity(), "No more items found", Toast.LENGTH_SHORT).show();

                        }
                    }

                }
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Integer division maps the scroll offset to a page index: a 1920 px tall list
                    // scrolled 3900 px gives page 2. onScrolled also runs with dx and dy of 0
                    // after a layout pass, and that is how page 0 gets its player once data
                    // arrives.
                    int position = recyclerView.computeVerticalScrollOffset()/ recyclerView.getHeight();
                    if (position != currentPage) {
                        currentPage = position;
                        // The old player must be released first because Set_Player overwrites
                        // privious_player with the new one.
                        Release_Privious_Player();
                        Set_Player(currentPage);
                    }

                }
            });
            swiperefresh.setProgressViewOffset(false, 0, 200);
            swiperefresh.setColorSchemeResources(R.color.black);
            swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Resetting both values makes the next response count as a first page (list
                    // cleared, adapter rebuilt), and makes the next onScrolled build a player even
                    // when it reports page 0 again.
                    currentPage = -1;
                    video_offset_val = 0;
                    apiCall();
                }
            });
            btn_retry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    apiCall();
                }
            });
            // Binds an adapter over the still-empty list so the RecyclerView has one before any
            // data arrives.
            if (recyclerView != null) Set_Adapter();
        }


        return view;
    }
    /**
     * Requests the page at video_offset_val when a network is available; otherwise it shows the
     * retry layout, whose button calls this method again.
     */
    public void apiCall() {
        if (Utils.isNetworkConnectionAvailable(context)) {
            layout_empty.setVisibility(View.GONE);
            rec_Layout.setVisibility(View.VISIBLE);
                Call_Api_For_get_Allvideos(video_offset_val);
        } else {
            rec_Layout.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            textView.setText("No Network available. Retry");
            Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Creates a fresh adapter over data_list each time it is called, which is how a first-page
     * response rebinds the list.
     */
    public void Set_Adapter() {
        adapter = new Home_Adapter(context, data_list, new Home_Adapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Home_Get_Set item, View view) {

                switch (view.getId()) {
                    case R.id.like_new:

                        break;
                    default:
                        break;
                }
            }


        });
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);


    }
    /**
     * Sends a POST with the user's email and the current offset; i is the offset at send time and
     * tells processResponse whether this was a first page.
     */
    private void Call_Api_For_get_Allvideos(final int i) {
        isRequestUnderProgress = true;
        JSONObject params = new JSONObject();
        String emailId = preferences.getString("EMAIL", null);
        URL url = null;
        try {
            url = new URL(ServiceHelper.getBaseURl()+"getfollowersvideos");
            params = new JSONObject();
            params.put("UserEmailID", emailId);
            params.put("Offset", video_offset_val);
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }
        RequestQueue queue = Volley.newRequestQueue(context);
        // Volley calls both listeners on the main thread, so they may touch views directly; each
        // one clears the refresh spinner and the in-progress flag before anything else.
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, url.toString(), params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        swiperefresh.setRefreshing(false);
                        isRequestUnderProgress = false;
                        processResponse(response.toString(), i);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swiperefresh.setRefreshing(false);
                        isRequestUnderProgress = false;
                        Toast.makeText(context, "Something wrong with Api", Toast.LENGTH_SHORT).show();
                        Log.d("respo", error.toString());
                    }
                });
        // 120 s timeout, one retry and a backoff multiplier of 1.0, so a retry waits just as long
        // as the first attempt.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000, 1, 1.0f
        ));
        // Cached responses are dropped so a refresh or a page request always reaches the server.
        queue.getCache().clear();
        queue.add(jsonRequest);
    }
    /**
     * Parses one feed page: when Status is "1" each video becomes a Home_Get_Set appended to
     * data_list, and the adapter is either rebuilt or notified; other outcomes stop the spinner
     * and leave the list as it is.
     */
    public void processResponse(final String response, int i) {
        if (response != null) {
            try {

                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("Status");
                if (status.equals("1")) {
                    // A request sent with offset 0 replaces the list rather than extending it.
                    if (i == 0)
                        data_list.clear();
                    if (jsonObject.getInt("Offset") != -1) {
                        video_offset_val = jsonObject.getInt("Offset") + 1;
                    }
                    JSONArray jsonArray = jsonObject.getJSONArray("Videos");
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject_data;
                        for (int j = 0; j < jsonArray.length(); j++) {
                            jsonObject_data = jsonArray.getJSONObject(j);
                            Home_Get_Set home_get_set = new Home_Get_Set();
                            // DuetPrivacy, IsWatermarkAdded, CommentCount and DescriptionNew are
                            // optional; any other key read here must be present or a JSONException
                            // ends parsing, with the items already added from this page kept in
                            // the list.
                            if (jsonObject_data.has("DuetPrivacy")) {
                                home_get_set.setDuetPrivacy(jsonObject_data.getInt("DuetPrivacy"));
                            }
                            home_get_set.setLikes(jsonObject_data.getString("Likes"));
                            home_get_set.setVideoUrl(jsonObject_data.getString("VideoURL"));
                            home_get_set.setVideoId(jsonObject_data.getString("VideoID"));
                            // Every item in this feed is marked with follow status 1.
                            home_get_set.setFollowStatus(1);
                            home_get_set.setUploadUserPic(jsonObject_data.getString("PhotoURL"));
                            home_get_set.setVideoTitle(jsonObject_data.getString("VideoTitle"));
                            home_get_set.setVideoThumb(jsonObject_data.getString("VideoThumbURL"));
                            home_get_set.setUploadedBy(jsonObject_data.getString("UploadedBy"));
                            home_get_set.setCategory(jsonObject_data.getString("Category"));
                            home_get_set.setUniqueName(jsonObject_data.getString("UniqueName"));
                            home_get_set.setSoundId(jsonObject_data.getString("SoundID"));
                            home_get_set.setHits(jsonObject_data.getInt("Hits"));
                            home_get_set.setDeviceId(jsonObject_data.getString("DeviceID"));
                            home_get_set.setEmailID(jsonObject_data.getString("Email"));
                            if (jsonObject_data.has("IsWatermarkAdded"))
                                home_get_set.setIsWatermarkAdded(jsonObject_data.getInt("IsWatermarkAdded"));
                            if (jsonObject_data.has("CommentCount")) {
                                home_get_set.video_comment_count = String.valueOf(jsonObject_data.getLong("CommentCount"));
                            }
                            // Any value other than "0" counts as 1 for both privacy flags.
                            if (jsonObject_data.getString("CommentPrivacy").equalsIgnoreCase("0"))
                                home_get_set.setComment_privacy(0);
                            else
                                home_get_set.setComment_privacy(1);

                            if (jsonObject_data.getString("VideoPrivacy").equalsIgnoreCase("0"))
                                home_get_set.setVideo_privacy(0);
                            else
                                home_get_set.setVideo_privacy(1);
                            if (jsonObject_data.has("DescriptionNew")) {
                                home_get_set.setTagValues(jsonObject_data.getString("DescriptionNew"));
                            }
                            home_get_set.setComment_privacy(jsonObject_data.getInt("CommentPrivacy"));
                            data_list.add(home_get_set);
                        }
                        // A first page gets a new adapter; later pages only notify the existing
                        // one, whose list is the same data_list.
                        if (data_list != null && data_list.size() != 0) {
                            if (i == 0) {
                                Set_Adapter();
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // The progress bar stays visible until the player for the current page
                        // reports STATE_READY.
                        p_bar.setVisibility(View.VISIBLE);
                        no_items_tv.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }else if (data_list.isEmpty()) {
                        recyclerView.setVisibility(View.GONE);
                        p_bar.setVisibility(View.GONE);
                        no_items_tv.setText("No Followers");
                        no_items_tv.setVisibility(View.VISIBLE);
                    }
                    if (jsonObject.has("Offset")) {
                        video_offset_val = jsonObject.getInt("Offset");
                    }
                }else{
                    swiperefresh.setRefreshing(false);
                    isRequestUnderProgress = false;
                    Toast.makeText(getActivity(), "No dub videos available", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                swiperefresh.setRefreshing(false);
                isRequestUnderProgress = false;
                if (data_list.size() <= 0) {
                    video_offset_val = 0;
                }
                e.printStackTrace();
            }

        } else {
            swiperefresh.setRefreshing(false);
            isRequestUnderProgress = false;
            if (data_list.size() <= 0) {
                video_offset_val = 0;
            }
        }
    }
    /**
     * Builds a new player for the item at page, attaches it to that row's PlayerView, registers it
     * as privious_player and wires tap gestures on the row; the row must already be laid out, or
     * findViewByPosition returns null.
     */
    public void Set_Player(int page) {
        final Home_Get_Set item = data_list.get(page);

        // Uses the buffer limits from the fields (2000, 5000, 1500 and 2000 ms), with a target
        // byte size of -1 and time limits taking precedence over size limits.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setAllocator(new DefaultAllocator(true, 16))
                .setBufferDurationsMs(MIN_BUFFER_DURATION,
                        MAX_BUFFER_DURATION,
                        MIN_PLAYBACK_START_BUFFER,
                        MIN_PLAYBACK_RESUME_BUFFER)
                .setTargetBufferBytes(-1)
                .setPrioritizeTimeOverSizeThresholds(true).createDefaultLoadControl();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector, loadControl);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "PriroTix"));
        // The item's video URL is played progressively through an extractor source, using a data
        // source built with the app's user agent.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(item.getVideoUrl()));
        player.prepare(mediaSource);

        // REPEAT_MODE_ALL loops the single clip for as long as the page is shown.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        // Registers this fragment so onPlayerStateChanged can drive the progress bar and the hit
        // counter.
        player.addListener(this);

        final View list_element = layoutManager.findViewByPosition(page);
        PlayerView playerView = list_element.findViewById(R.id.playerview);
        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        // Only the first player after creation starts paused; this flips playerPlay, so every
        // later page starts playing on its own.
        if (playerPlay) {
            player.setPlayWhenReady(true);
        } else {
            player.setPlayWhenReady(false);
            playerPlay = true;
        }
        privious_player = player;
        final RelativeLayout main = list_element.findViewById(R.id.mainlayout);
        // Feeds every touch to the gesture detector and returns true, so the PlayerView's own
        // touch handling never sees these events.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                            super.onFling(e1, e2, velocityX, velocityY);
                            float deltaX = e1.getX() - e2.getX();
                            if (Math.abs(deltaX) > 100) {

                                if (Math.abs(deltaX) < 1000) {

                                } else if (Math.abs(deltaX) == 1000) {
                                } else {

                                }
                            }
                            return true;
                        }

                        // A single tap toggles the player between playing and paused.
                        public boolean onSingleTapUp(MotionEvent e) {
                            super.onSingleTapUp(e);
                            if (!player.getPlayWhenReady()) {
                                privious_player.setPlayWhenReady(true);
                            } else {
                                privious_player.setPlayWhenReady(false);
                            }
                            return true;
                        }

                        public void onLongPress(MotionEvent e) {
                            super.onLongPress(e);
                        }

                        // A double tap resumes playback if paused and, when a network is
                        // available, likes the video through Like_Video using this row's view.
                        public boolean onDoubleTap(MotionEvent e) {
                            if (!player.getPlayWhenReady()) {
                                privious_player.setPlayWhenReady(true);
                            }
                            if (page != -1) {
                                if (Utils.isNetworkConnectionAvailable(getContext()))
                                    Like_Video(page,item,list_element);
                                else {
                                    Toast.makeText(getContext(), "No network connection", Toast.LENGTH_SHORT).show();
                                }

                            }
                            return super.onDoubleTap(e);
                        }

                    });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

    }
    boolean is_visible_to_user;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        is_visible_to_user=isVisibleToUser;
        if(privious_player !=null && isVisibleToUser) {
            privious_player.setPlayWhenReady(true);
        }else if(privious_player!=null && !isVisibleToUser){
            privious_player.setPlayWhenReady(false);
        }

    }
    /**
     * Removes this fragment as listener and releases the player; the static reference stays, and
     * onDestroy releases it again.
     */
    public void Release_Privious_Player() {
        if (privious_player != null) {
            privious_player.removeListener(this);
            privious_player.release();
        }
    }
    /**
     * True when the activity's back stack has any entry; onResume resumes playback only when it is
     * empty.
     */
    public boolean is_fragment_exits(){
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() != 0){
            return true;
        }else{
            return false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (preferences.getBoolean("LOGIN_STATUS",false)){
            if (privious_player != null && is_visible_to_user) {
                if (!is_fragment_exits()) {
                    privious_player.setPlayWhenReady(true);
                    System.out.println("Login Ok >>>");
                }
            }
        }else{
            // After a logout the list is emptied, the player is paused and released, and the
            // adapter is told the data is gone.
            data_list.clear();
            if (privious_player != null && is_visible_to_user) {
                if (!is_fragment_exits()) {
                    privious_player.setPlayWhenReady(false);
                }
            }
            System.out.println("Login False >>>"+data_list.size());
            Release_Privious_Player();
            if(adapter!=null)
                adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onPause() {
        // Pauses without releasing so that onResume or setUserVisibleHint can continue the same
        // player.
        super.onPause();
        if (privious_player != null) {
            privious_player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (privious_player != null) {
            privious_player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (privious_player != null)
            privious_player.release();
    }
    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }
    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onPlayerError(ExoPlaybackException error) {}

    @Override
    public void onPositionDiscontinuity(int reason) {}

    @Override
    public void onRepeatModeChanged(int repeatMode) {}

    @Override
    public void onSeekProcessed() {}

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    @Override
    public void onAnimationStart(Animator animation) { }

    @Override
    public void onAnimationRepeat(Animator animation) { }
    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}

    /**
     * Shows the progress bar while buffering; on READY it hides the bar and reports a hit for the
     * current page's video, keyed by category and video ID.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == Player.STATE_BUFFERING) {
            p_bar.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_READY) {
        p_bar.setVisibility(View.GONE);
            if(currentPage!=-1) {
                // Uses the Facebook SDK's application context, so the task does not depend on the
                // fragment staying attached.
                new IncrementVideoHits(FacebookSdk.getApplicationContext()).execute(data_list.get(currentPage).getCategory(), data_list.get(currentPage).getVideoId());
            }

        }
    }
    /**
     * Likes a video once per device: when the local database already records a like, the button is
     * only shown as liked and made unclickable; otherwise the count goes up locally and on the
     * server.
     */
    public void Like_Video(int mselectedpos, Home_Get_Set item, View view) {
        System.out.println("Like Clicked >>>>"+view);

        item.getSoundId();
        String videoID = item.getVideoId();
        String tableName = item.getCategory();
        String likeCount = item.getLikes();
        // Likes are recorded under the truncated video ID, both for the lookup and for the insert
        // below.
        String truncVideoID = Utils.getTruncatedVideoId(videoID);
        result = DatabaseHelper.getInstance(context).isLikedByVideoId(truncVideoID);

        if (result[0] == 1) {
            ImageButton imgBtnLike = view.findViewById(R.id.like_new);
            imgBtnLike.setBackgroundResource(R.drawable.liked_ico);
            imgBtnLike.setClickable(false);
        } else {
            // likeCount must parse as an int; for "41", like_val is 42, the animation shows 42 and
            // the item stores "42".
            int like_val=Integer.parseInt(likeCount)+1;
            showAnimation(view, like_val);
            String c=String.valueOf(Integer.parseInt(likeCount)+1);
            item.setLikes(c);
            // commit() writes the preference synchronously before the database insert.
            preferences.edit().putString("VIDEO_ID_PREF", truncVideoID).commit();
            // A truncated ID that is not numeric raises NumberFormatException, which is ignored,
            // so the server call below still runs.
            try {
                DatabaseHelper.getInstance(context).insertIntoTableVideoLikes(Integer.parseInt(truncVideoID), like_val, 1);
            }catch (NumberFormatException e){

            }



            new IncrementVideoLikes(context).execute(tableName, item.getVideoId());

        }
    }
    int result[];
    @Override
    public void onAnimationEnd(Animator animation) {
        if(anim_imageView!=null)
            anim_imageView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    /**
     * Formats counts with a metric suffix: values under 1000 are returned as-is, for example 999
     * gives "999".
     */
    public static String getCountwithSuffix(long count) {
        if (count < 1000) return "" + count;
        // The exponent is floor(log1000(count)): 1500 gives exponent 1 and "1.50 k", and 2500000
        // gives exponent 2 and "2.50 M". String.format uses the default locale, so the decimal
        // separator can vary.
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.2f %c",
                count / Math.pow(1000, exp),
                "kMGTPE".charAt(exp-1));
    }
    /**
     * Shows the heart image, writes the new count into the row, marks the like button, and pulses
     * the heart to half size and back; the row must contain like_new.
     */
    public void showAnimation(View view, int likeCount) {

        anim_imageView=view.findViewById(R.id.likeAnimation_Image);
        if(anim_imageView!=null) {
            anim_imageView.setVisibility(View.VISIBLE);
        }
        TextView tvLikeCount = view.findViewById(R.id.tv_likes_count);
        if (tvLikeCount != null) {
            tvLikeCount.setText(getCountwithSuffix(likeCount));

        }
        ImageButton imgBtnLike = view.findViewById(R.id.like_new);
        imgBtnLike.setBackgroundResource(R.drawable.liked_ico);
        // With REVERSE mode and one repeat, each axis shrinks to 0.5 over 500 ms and grows back
        // over another 500 ms, so the whole animation takes 1000 ms.
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(anim_imageView, "scaleX", 0.5f);
        scaleDown.setRepeatMode(ValueAnimator.REVERSE);
        scaleDown.setRepeatCount(1);
        scaleDown.setDuration(500);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(anim_imageView, "scaleY", 0.5f);
        scaleDownY.setRepeatMode(ValueAnimator.REVERSE);
        scaleDownY.setRepeatCount(1);
        scaleDownY.setDuration(500);

        AnimatorSet scaleDown1 = new AnimatorSet();
        scaleDown1.playTogether(scaleDownY, scaleDown);
        scaleDown1.start();
        // The listener is added right after start() but before the animation can end, so
        // onAnimationEnd still fires.
        scaleDown1.addListener(this);
        adapter.notifyDataSetChanged();

    }
    /**
     * Reports one like to the server; the arguments are the video's category followed by the video
     * ID.
     */
    public class IncrementVideoLikes extends AsyncTask<String, Void, String> {
        Context context;

        public IncrementVideoLikes(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
            String deviceId = pref.getString("USERID_AS_DEVICEID", null);
            // Falls back to the platform ANDROID_ID when no user ID is stored as the device ID.
            if (deviceId == null)
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            return new RequestService(context).incrementLikeCountForVideos(deviceId, strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Opens the comments dialog for a logged-in user and, when comment_privacy is 1, loads the
     * first page of comments; other users get the login dialog.
     */
    public void openComment(Home_Get_Set item) {

        // Clears the state left by any previous dialog so the first fetch creates a new adapter.
        commentsArrayList = new ArrayList<>();
        videoCommentsAdapter = null;
        loading_image = null;
        if (preferences.getBoolean("LOGIN_STATUS", false)) {
            if (item.getComment_privacy() == 1) {
                // The dialog must be shown first, because it sets loading_image, which the task's
                // onPreExecute uses.
                showCommentsDialog(item.getVideoId(), item.getEmailID(), preferences.getString("EMAIL", null), true);
                commentsArrayList.clear();
                this.commentsOffset = 0;
                String uploadedByEmail = item.getEmailID();
                getCommentsAsyncTask = new GetCommentsAsyncTask(uploadedByEmail);
                getCommentsAsyncTask.execute(item.getVideoId(), String.valueOf(commentsOffset));
            } else {
                showCommentsDialog(item.getVideoId(), item.getEmailID(), preferences.getString("EMAIL", null), false);
            }
        } else {

            showLoginDialog();
        }
    }

    public void showCommentsDialog(final String vID, final String uploadEmail, final String commentedUserEmail, boolean flag) {
        // The context is cast to Activity, so this fragment must be attached to an Activity.
        final Dialog dialog = new Dialog((Activity) context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.comments_dialog_layout);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnim;

        dialog.show();

        // Dismissing the dialog cancels any comment fetch still in flight.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (getCommentsAsyncTask != null) {
                    if (!getCommentsAsyncTask.isCancelled())
                        getCommentsAsyncTask.cancel(true);
                }
            }
        });

        View viewEmpty = dialog.findViewById(R.id.comments_view_empty);
        final EditText edtTxtAddComment = dialog.findViewById(R.id.et_addComments);
        ImageButton imgBtnSendComment = dialog.findViewById(R.id.send_comment_ib);
        listView = dialog.findViewById(R.id.comments_listView);


        no_comments_tv = dialog.findViewById(R.id.no_comments_tv);
        // With comments disabled, the input cannot gain focus, the send button cannot be clicked,
        // and the loading image is never set.
        if (!flag) {
            no_comments_tv.setText("User disabled comments for this video.");
            no_comments_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            edtTxtAddComment.setFocusable(false);
            imgBtnSendComment.setClickable(false);
        } else {
            loading_image = dialog.findViewById(R.id.loading_iv);
            Glide.with(context).load(R.raw.loading_anim).into(loading_image);
        }
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // A state of 0 is the idle state; a new page is requested only when the last
                // visible row, minus headers and footers, is the adapter's last item.
                if (i == 0) {
                    if ((listView.getLastVisiblePosition() - listView.getHeaderViewsCount() -
                            listView.getFooterViewsCount()) >= (videoCommentsAdapter.getCount() - 1)) {
                        // 0 => SCROLL_STATE_IDLE
                        // reach last item
                        if (commentsOffset != -1) {

                            if (!getCommetsRequestUnderProgress) {
                                getCommentsAsyncTask = new GetCommentsAsyncTask(uploadEmail);
                                getCommentsAsyncTask.execute(vID, String.valueOf(commentsOffset));
                            }

                        }
                    }
                }

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        edtTxtAddComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });
        // Shows the comment at the top of the list at once, with the user's stored name, email and
        // a millisecond timestamp as a local ID, and then posts it when a network is available.
        imgBtnSendComment.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                String comment = edtTxtAddComment.getText().toString().trim();
                // Masks listed words before the empty check, so a comment made only of spaces
                // stays empty and is dropped.
                String content=badwordfilter(comment);

                if (content.length() <= 0) {
                    return;
                }

                VideoComments videoComments = new VideoComments();
                videoComments.setDeviceID(preferences.getString("USERID_AS_DEVICEID", null));
                videoComments.setComment(content);
                videoComments.setDateCommented(Utils.getCurentDateinUTC());
                videoComments.setUserName(preferences.getString("USER_NAME", null));
                videoComments.setCommentedUserEmail(preferences.getString("EMAIL", null));
                videoComments.setCommentID(System.currentTimeMillis());

                commentsArrayList.add(0, videoComments);
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                    no_comments_tv.setVisibility(View.GONE);
                }
                if (videoCommentsAdapter != null)
                    videoCommentsAdapter.notifyDataSetChanged();
                else {
                    videoCommentsAdapter = new VideoCommentsAdapter(context, commentsArrayList, uploadEmail, vID);

                    listView.setAdapter(videoCommentsAdapter);
                }
                // Without a network the comment stays in the local list and its text stays in the
                // input, but nothing is sent.
                if (Utils.isNetworkConnectionAvailable(context)) {
                    edtTxtAddComment.setText("");
                    new AddCommentAsync().execute(vID, commentedUserEmail, uploadEmail, content);
                }else {
                    Toast.makeText(context, "no network connection", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
/**
 * Masks whole listed words regardless of case, keeping their first and last letters: "Butt"
 * becomes "b**t" and "blow job" becomes "b** j*b".
 */
public String badwordfilter(String str) {
        String content = str;
        String [] badwords={"ass","asshole","anus", "bastard","bitch", "blow job","boob","boobs","booty","busty","butt","butt hole","cock", "dick","doggy style","fuck","porn", "penis","piss", "playboy","pussy", "rape","raping", "sex","sexy", "shit","slut", "smut","suck","tits","titties", "vagina"};
        for(int j=0;j<badwords.length;j++){
            String s1=badwords[j];
            // The \b anchors match whole words only, so a listed word inside a longer word is left
            // unchanged.
            String regexPattern = "(?i)\\b" + s1 + "\\b";
                // \B\w\B matches only letters with a word character on both sides, which masks
                // every letter but the first and last of each word.
                String to = s1.replaceAll("\\B\\w\\B", "*");
                String replacement = to;
            // The replacement is built from the lowercase list entry, so a match in capitals comes
            // out in lowercase.
            content = content.replaceAll(regexPattern, replacement);
        }
        return content;

}
    /**
     * Shows a full-screen login prompt; the close button or the empty area dismisses it, and the
     * login and sign-up buttons open their activities and then dismiss it.
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.DialogAnim;
        dialog.show();
        Button btnLogin = dialog.findViewById(R.id.btn_login);
        Button btnSignUp = dialog.findViewById(R.id.btn_signup);
        Button btnClose = dialog.findViewById(R.id.btn_close_dialog);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        View viewEmpty = dialog.findViewById(R.id.view);
        viewEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, LoginActivity.class);
                context.startActivity(i);
                dialog.dismiss();
            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, SignUpActivity.class);
                context.startActivity(i);
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads one page of comments for a video and appends it to commentsArrayList, creating the
     * adapter on the first non-empty page; it also updates commentsOffset for paging.
     */
    class GetCommentsAsyncTask extends AsyncTask<String, Void, String> {
        String videoID, offset, uploadedBy;
        GetCommentsAsyncTask(String uploadedByEmail) {
            this.uploadedBy = uploadedByEmail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // loading_image must already be set by showCommentsDialog, and the flag blocks a
            // second fetch from scrolling.
            loading_image.setVisibility(View.VISIBLE);
            getCommetsRequestUnderProgress = true;

        }

        @Override
        protected String doInBackground(String... strings) {
            videoID = strings[0];
            offset = strings[1];
            // Uses the Facebook SDK's application context, so the fetch does not depend on the
            // fragment's context.
            return new RequestService(FacebookSdk.getApplicationContext()).getCommentsToVideo(videoID, offset);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            getCommetsRequestUnderProgress = false;
            if (loading_image != null)
                loading_image.setVisibility(View.GONE);
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getInt("Status") == 1) {
                        // An empty result is detected by this message text; it stops paging by
                        // setting the offset to -1.
                        if (s.contains("No Comments for the current video")) {
                            commentsOffset = -1;
                            listView.setVisibility(View.GONE);
                            no_comments_tv.setVisibility(View.VISIBLE);
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONArray("Comments");
                            if (jsonArray.length() > 0) {
                                JSONObject jsonObject_data;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    jsonObject_data = jsonArray.getJSONObject(i);
                                    VideoComments videoComments = new VideoComments();
                                    videoComments.setCommentID(jsonObject_data.getLong("CommentID"));
                                    videoComments.setComment(jsonObject_data.getString("CommentValue"));
                                    videoComments.setCommentedUserEmail(jsonObject_data.getString("EmailID"));
                                    videoComments.setDateCommented(jsonObject_data.getString("CommentDate"));
                                    videoComments.setUserName(jsonObject_data.getString("UserName"));
                                    videoComments.setDeviceID(jsonObject_data.getString("DeviceID"));
                                    commentsArrayList.add(videoComments);
                                }
                                // The adapter is created once over commentsArrayList; later pages
                                // only notify it.
                                if (videoCommentsAdapter == null) {
                                    videoCommentsAdapter = new VideoCommentsAdapter(context, commentsArrayList, uploadedBy, videoID);
                                    listView.setAdapter(videoCommentsAdapter);
                                } else {
                                    videoCommentsAdapter.notifyDataSetChanged();
                                }
                                if (commentsArrayList.size() <= 0) {
                                    listView.setVisibility(View.INVISIBLE);
                                    no_comments_tv.setVisibility(View.VISIBLE);
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    no_comments_tv.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if (commentsArrayList.size() <= 0) {
                                    listView.setVisibility(View.GONE);
                                    no_comments_tv.setVisibility(View.VISIBLE);
                                } else {
                                    listView.setVisibility(View.VISIBLE);
                                    no_comments_tv.setVisibility(View.GONE);
                                }
                            }
                            // The server's Offset becomes the next page to request; without it
                            // paging stops at -1.
                            if (jsonObject.has("Offset")) {
                                commentsOffset = Integer.parseInt(jsonObject.getString("Offset"));
                            } else {
                                commentsOffset = -1;
                            }
                            System.out.println("getComments offset " + commentsOffset);
                        }
                    } else {
                        listView.setVisibility(View.GONE);
                        no_comments_tv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // Add comments Async Task
    class AddCommentAsync extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            // The arguments are the video ID, the commenter's email, the uploader's email and the
            // filtered text, in that order; the result is ignored.
            return new RequestService(FacebookSdk.getApplicationContext()).addCommentToVideo(strings[0], strings[1], strings[2], strings[3]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Dismisses the shared progress dialog if it is showing, ignores any exception from that, and
     * always sets the field to null in finally.
     */
    public void dismissDialog(ProgressDialog dialog) {
        try {
            if (this.dialog != null && this.dialog.isShowing())
                this.dialog.dismiss();
        } catch (Exception e) {

        } finally {
            this.dialog = null;
        }
    }

    /**
     * Reports one view of a video to the server; the arguments are the category followed by the
     * video ID, and the result is only printed.
     */
    public class IncrementVideoHits extends AsyncTask<String, Void, String> {
        Context context;

        public IncrementVideoHits(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The device ID comes from preferences, with the platform ANDROID_ID as a fallback,
            // read through the application context.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
            String deviceId = pref.getString("USERID_AS_DEVICEID", null);
            if (deviceId == null)
                deviceId = Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            return new RequestService(context).incrementHitCountForVideos(deviceId, strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("video hit count result >> " + s);

        }
    }
    /**
     * Looks up a song by its ID, then hands the first result to DownloadAudio, which opens the
     * recording screen; the progress dialog created here stays up until a failure or the download
     * ends.
     */
    public class GetSongDetailsBySBSID extends AsyncTask<String, Void, String> {
        Context context;

        public GetSongDetailsBySBSID(Context context) {
            this.context = context;
            // Stores the dialog in the fragment's field, so dismissDialog can close it from any
            // step in the chain.
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage("Loading ...");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            String response = null;
            // A socket timeout gives a null result, which onPostExecute treats as a failure and
            // answers by closing the dialog.
            try {
                response = new RequestService(FacebookSdk.getApplicationContext()).getSongBySBSID(strings[0]);
            } catch (java.net.SocketTimeoutException e) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result == null) {
                dismissDialog(dialog);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("Status");
                if (status.equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Sound");
                    if (jsonArray.length() > 0) {

                        // Only the first entry of Sound is used.
                        JSONObject jsonObject_data = jsonArray.getJSONObject(0);
                        String songID = jsonObject_data.getString("SongID");
                        String songTime = jsonObject_data.getString("Duration");
                        String sbsID = jsonObject_data.getString("SBSID");
                        String songURL = jsonObject_data.getString("SongURL");
                        String author = jsonObject_data.getString("UploadedBy");
                        String songName = jsonObject_data.getString("SoundName");
                        // The discarded reads still require Hits, CreatedAt and Email to be
                        // present; a missing key lands in the catch and closes the dialog.
                        jsonObject_data.getString("Hits");
                        String category = jsonObject_data.getString("Lang");
                        jsonObject_data.getString("CreatedAt");
                        jsonObject_data.getString("Email");
                        // The arguments are passed in the order URL, name, song ID, author,
                        // duration, SBSID, category, which doInBackground reads by index.
                        new DownloadAudio().execute(songURL, songName, songID, author, songTime, sbsID, category);


                    } else {
                        dismissDialog(dialog);
                    }
                } else {
                    dismissDialog(dialog);
                }
            } catch (JSONException e) {
                dismissDialog(dialog);
            }

        }

        /**
         * Downloads the song file, or reuses an existing copy, and then opens the recording screen
         * with its local path.
         */
        public class DownloadAudio extends AsyncTask<String, Void, String> {
            String audio_url = null;
            String audio_name = null;
            String audio_id = null;
            String user_name = null;
            String audio_duration = null;
            String sbsid = null;
            String sond_category = null;

            public DownloadAudio() {

            }

            @Override
            protected String doInBackground(String... strings) {
                audio_url = strings[0];
                audio_name = strings[1];
                audio_id = strings[2];
                user_name = strings[3];
                audio_duration = strings[4];
                sbsid = strings[5];
                sond_category = strings[6];
                String audioPath = downLoadAudio(audio_url, audio_name, audio_id);

                return audioPath;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // The dialog is closed before navigating; a null path means the download failed,
                // and the user stays on this screen.
                dismissDialog(dialog);
                if (s != null) {
                    navigateToVideoRecordActivity(audio_id, s, audio_name, user_name, audio_duration, sbsid, sond_category);

                }

            }
            /**
             * Stores the audio as songID_audioName.m4a in a folder at the top of external storage
             * and returns its absolute path, or null when the path escapes the folder, the server
             * does not answer 200, or an IOException occurs.
             */
            private String downLoadAudio(String _url, String audioName, String songID) {

                String folderPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";
                File folderFile = new File(folderPath);
                // mkdir creates only this one folder level.
                if (!folderFile.exists()){
                    folderFile.mkdir();
                }
                File folderFileName = new File(folderFile, songID + "_" + audioName + ".m4a");
                // Rejects names that resolve outside the folder; for example, an audioName of
                // "/../../a" resolves to the folder's parent and gives null.
                if (!isInsideFolder(folderFile, folderFileName)) {
                    return null;
                }
                // An existing file is returned without downloading again.
                if (!folderFileName.exists()) {
                    try {
                        URL url = new URL(_url);
                        HttpURLConnection connection = (HttpURLConnection)
                                url.openConnection();
                        if (connection.getResponseCode() == 200) {
                            InputStream input = connection.getInputStream();
                            BufferedInputStream bufferedInputStream = new BufferedInputStream(input);
                            // The buffer starts at 50 bytes and grows as bytes are read one at a
                            // time, so the whole file is held in memory before it is written.
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);
                            int current = 0;
                            while ((current = bufferedInputStream.read()) != -1) {
                                baf.append((byte) current);
                            }


                            FileOutputStream fos = new FileOutputStream(folderFileName);
                            fos.write(baf.toByteArray());
                            fos.close();
                        } else {
                            connection.disconnect();
                            return null;
                        }
                        connection.disconnect();
                    } catch (IOException e) {
                        folderFileName.delete();
                        dismissDialog(dialog);
                        return null;
                    }
                }
                return folderFileName.getAbsolutePath();
            }
            /**
             * Compares canonical paths, so ".." segments and symbolic links are resolved before
             * the check.
             */
            private boolean isInsideFolder(File folder, File file) {
                try {
                    // Appending the separator stops a sibling folder whose name starts with the
                    // same text from passing the prefix test.
                    String base = folder.getCanonicalPath() + File.separator;
                    return file.getCanonicalPath().startsWith(base);
                } catch (IOException e) {
                    return false;
                }
            }
            /**
             * Starts NewVideoRecordActivity with the downloaded audio and its details, marking the
             * source as a redub.
             */
            public void navigateToVideoRecordActivity(String audioID, String path, String name, String user_name, String audio_duration, String sbsid, String sond_category) {
                Intent iVideoRecordActivity = new Intent(getContext(), NewVideoRecordActivity.class);
                iVideoRecordActivity.putExtra("AUDIO_ID", audioID);
                iVideoRecordActivity.putExtra("AUDIO_PATH", path);
                iVideoRecordActivity.putExtra("AUDIO_NAME", name);
                iVideoRecordActivity.putExtra("USER_NAME", user_name);
                // The song's Duration must parse as a float, because the extra is sent as a float
                // rather than a string.
                iVideoRecordActivity.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
                iVideoRecordActivity.putExtra("SONG_CATEGORY", sond_category);
                iVideoRecordActivity.putExtra("SBSID", sbsid);
                iVideoRecordActivity.putExtra("DUB_SOURCE", "Redub");
                startActivity(iVideoRecordActivity);

            }
        }

    }

}
