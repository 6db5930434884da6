/*
 * Plays a vertically swiped pager of videos taken from one of several feed lists, with native ad
 * entries placed among the first 50 pages, using one ExoPlayer that is moved from page to page.
 * onCreate picks the source list from intent flags, builds the mixed list, maps the selected index
 * past the ads and creates the player. The page-change listener then stops the player, binds it to
 * the settled page's views and starts that page's URL, and the player's state callbacks show or
 * hide the thumbnail and spinner. Nested AsyncTasks fetch a sound record, download its audio and
 * open the recording screen, or post a like. onPause stops playback, onResume restarts the current
 * video, and back-press logs how far the user swiped before releasing the player.
 */
package com.prirotix.voicy.VideoScreens;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.prirotix.R;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.adapter.LatestFeedsAdapter;
import com.prirotix.adapter.MyDuetWithMeVideosAdapter;
import com.prirotix.adapter.MyFavVideosAdapter;
import com.prirotix.adapter.MyVideosAdapter;
import com.prirotix.adapter.AccountVideoFeedsAdapter;
import com.prirotix.adapter.CustomSwipeAdapter;
import com.prirotix.adapter.JoinSoundFeedsAdapter;
import com.prirotix.adapter.PopularFeedsAdapter;
import com.prirotix.adapter.PublicUserFeedsAdapter;
import com.prirotix.firebasepushmessage.ObjectWrapperForBinder;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.CustomViewPager;
import com.prirotix.voicy.Fragments.FollowersFeedFragment;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass.Home_Adapter;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass.Home_Get_Set;
import com.prirotix.voicy.LanguageFragment;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdsManager;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own player listener: startPlayVideo registers it, so onPlayerStateChanged
 * drives the thumbnail and progress bar of whichever page is bound at that moment.
 */
public class VideoActivity extends AppCompatActivity implements Player.EventListener, VideoRendererEventListener {

    Surface surface;
    ProgressBar progressBar;
    CustomViewPager viewPager;
    VideosModel model;
    VideosModel popularModel;
    ImageView imageThumb;
    SimpleExoPlayerView videoView;
    /**
     * Tap toggle for play and pause; it starts false, so the first tap on a ready player pauses
     * and the next one resumes.
     */
    boolean toggle;
    SimpleExoPlayer player;
    ExtractorsFactory extractorsFactory;
    TrackSelector trackSelector;
    DefaultBandwidthMeter defaultBandwidthMeter;
    CustomSwipeAdapter adapter;
    /**
     * Pager index of the video opened first, after it has been moved past the inserted ads;
     * onBackPressed measures swipes against it.
     */
    int position;
    /**
     * Mixed list of VideosModel entries and the single shared NativeAd object; ads occupy only
     * pager indices 10, 20, 30 and 40, which the page listener skips.
     */
    ArrayList<Object> videosList;
    RelativeLayout infoLayout;
    SharedPreferences preferences;
    int prevPosition = -1;
    /**
     * True until the first onPageScrolled callback on a video page starts playback; after that
     * only the scroll-idle callback starts videos.
     */
    boolean isStart = true;
    /**
     * Shared by GetSongDetailsBySBSID and its DownloadAudio task, so the dialog shown by the first
     * task is dismissed by whichever task ends the chain.
     */
    ProgressDialog dialog;
    CacheDataSourceFactory cacheDataSourceFactory;
    boolean isFromLatestFeedsAdapter;
    boolean isFromPopularFeedsAdapter;
    Boolean state;
    Tracker mTracker;
    /**
     * Number of ad slots before the current page, from 0 to 4.
     */
    int addCount = 0;
    NativeAdsManager adsManager;
    com.facebook.ads.NativeAd ad;


    /**
     * Builds the page list, restores the info overlay state, creates the pager and player, and
     * wires the touch and page listeners; playback itself begins only once the pager reports its
     * first scroll.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popular_video);
        mTracker = ((Application)getApplication()).getDefaultTracker();
        ad = new NativeAd(this, "YOUR_PLACEMENT_ID");
        ad.loadAd(NativeAdBase.MediaCacheFlag.ALL);
        videosList = new ArrayList<>();
        new Utils(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(VideoActivity.this);
        getIntent().getStringExtra("VIDEO_ID");
        isFromLatestFeedsAdapter = getIntent().getBooleanExtra("IS_LATEST_FEEDS_ADAPTER", false);
        isFromPopularFeedsAdapter = getIntent().getBooleanExtra("IS_POPULAR_FEEDS_ADAPTER", false);
        // The first true intent flag in this order wins; with none set the user's own videos list
        // is used. Each static list is copied with toArray, so later changes to it do not reach
        // this pager.
        Object[] vList = null;
        if(isFromLatestFeedsAdapter){
            vList = LatestFeedsAdapter.modelArrayList.toArray();
        }else if(isFromPopularFeedsAdapter){
            vList = PopularFeedsAdapter.modelArrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_ACCOUNT_VIDEO_FEEDS_ADAPTER", false)){
            vList = AccountVideoFeedsAdapter.modelArrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_FAVOURITE_VIDEO_FEEDS_ADAPTER", false)){
            vList = MyFavVideosAdapter.modelArrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_JOIN_SOUND_ADAPTER", false)){
            vList = JoinSoundFeedsAdapter.modelArrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_PUBLIC_USER_FEEDS_ADAPTER", false)){
            vList = PublicUserFeedsAdapter.modelArrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_LANGUAGE_FEEDS_ADAPTER", false)){
            vList = LanguageFragment.videosModelArrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_FOLLOWER_FEEDS_ADAPTER", false)){
            vList = FollowersFeedFragment.arrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_DUETWITHME_VIDEO_FEEDS_ADAPTER", false)){
            vList = MyDuetWithMeVideosAdapter.modelArrayList.toArray();
        }else if(getIntent().getBooleanExtra("IS_DISCOVER_VIDEO_FEEDS_ADAPTER", false)){
            vList = ((ArrayList) getIntent().getSerializableExtra("DiscoverVideos")).toArray();
        }else if(getIntent().getBooleanExtra("IS_FROM_NOTIFICATION", false)){
            // A notification supplies exactly one video, passed in-process through a binder
            // wrapper rather than being serialized.
            vList = new Object[]{((ObjectWrapperForBinder) getIntent().getExtras().getBinder("NOTIFICATION_DATA")).getData()};
        }else{
            vList = MyVideosAdapter.modelArrayList.toArray();
        }


        // Each ad is inserted at index i after appending item i, so it lands at list index i.
        // Trace: after i=10 the ad is at 10 and item 10 at 11; at i=20 the ad goes to 20 and
        // pushes items 19 and 20 to 21 and 22. Ads therefore sit at 10, 20, 30 and 40, but only
        // when the source has more than that many items.
        for(int i=0;i<vList.length;i++){
            videosList.add(vList[i]);
            if (i % 10 == 0 && i<50 && i != 0) {
                videosList.add(i, ad);
            }
        }

        viewPager = (CustomViewPager) findViewById(R.id.vViewPager);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        infoLayout = (RelativeLayout) findViewById(R.id.info);
        // The overlay is shown until its first touch, and that touch stores VIDEO_INFO so it never
        // appears again; returning false lets the touch reach views below.
        if (preferences.getBoolean("VIDEO_INFO", false)) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            infoLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    infoLayout.setVisibility(View.GONE);
                    preferences.edit().putBoolean("VIDEO_INFO", true).commit();
                    return false;
                }
            });
        }
        // The loop that follows adds one for each ad slot at or below the chosen index that
        // actually exists. Example: selected index 25 in a 60-item source passes k=10 and k=20,
        // giving pager index 27, where item 25 sits after the insertions.
        position = getIntent().getIntExtra("SelectedPosition", 0);
        // Shift the selected position past the ads inserted into the list
        for (int k = 10; k < 50 && k < vList.length && k <= position; k += 10) {
            position++;
        }

        adapter = new CustomSwipeAdapter(VideoActivity.this, videosList);
        viewPager.setAdapter(adapter);
        // Keeping three pages alive on each side matters because the page listener finds the
        // current page's views with findViewWithTag, and that lookup succeeds only for pages the
        // pager still holds.
        viewPager.setSwipeOrientation(1);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(position);
        viewPager.setScrollDurationFactor(0.9);
        // vList[0] must be a VideosModel here; the block builds a single-item Home_Get_Set list
        // only to reuse Home_Adapter's comment screen for that video.
        if (getIntent().getBooleanExtra("newcomment", false)) {
            // a new-comment notification: open the video's comments, as the feed's comment button does
            VideosModel video = (VideosModel) vList[0];
            Home_Get_Set item = new Home_Get_Set();
            item.setVideoId(video.getVideoId());
            item.setEmailID(video.getEmailID());
            item.setComment_privacy(video.getComment_privacy());
            item.video_comment_count = String.valueOf(video.getComment_count());
            ArrayList<Home_Get_Set> items = new ArrayList<>();
            items.add(item);
            new Home_Adapter(this, items, null).openComment(item, 0);
        }
        // A single player is created for the whole activity and rebound to each page's view in
        // turn rather than created per page.
        defaultBandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(VideoActivity.this, videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(VideoActivity.this, new DefaultRenderersFactory(VideoActivity.this), trackSelector, new DefaultLoadControl());
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // During a drag, parents are told not to intercept, so the vertical swipe stays
                // with the pager; returning false keeps the pager's own paging.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {

                    if (viewPager != null) {
                        viewPager.requestDisallowInterceptTouchEvent(true);
                    }
                }
                return false;
            }
        });
        // The listener is attached after setCurrentItem, so the first video starts from the
        // onPageScrolled path guarded by isStart and not from a selection event.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            float sumpostionoffset;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This condition is true for every page that is not an ad slot (10, 20, 30 or 40);
                // the cast below relies on it because those slots hold the NativeAd.
                if (viewPager.getCurrentItem() % 10 != 0 || viewPager.getCurrentItem() >= 50 || viewPager.getCurrentItem() == 0) {

                    model = (VideosModel) videosList.get(viewPager.getCurrentItem());
                    VideoActivity.this.prevPosition = position;
                    if (imageThumb != null) {
                        imageThumb.setVisibility(View.VISIBLE);
                    }
                    // Each scroll callback pauses the current video, so nothing plays while the
                    // user drags between pages.
                    if (player != null) {
                        player.setPlayWhenReady(false);
                    }
                    if (isStart) {
                        View page = viewPager.findViewWithTag(viewPager.getCurrentItem());
                        if (player != null) {
                            player.stop();
                            videoView = null;
                            imageThumb = null;

                        }
                        videoView = (SimpleExoPlayerView) page.findViewById(R.id.videoView);
                        imageThumb = (ImageView) page.findViewById(R.id.imageView);

                        startPlayVideo(model.getVideoUrl(), true);
                        isStart = false;

                    }
                }


            }

            @Override
            public void onPageSelected(int position) {
                if (viewPager.getCurrentItem() % 10 == 0 && viewPager.getCurrentItem() < 50) {
                    viewPager.getCurrentItem();

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only when the pager comes to rest is the player stopped, moved to the new page's
                // view and started, which avoids restarting on every intermediate frame.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (viewPager.getCurrentItem() % 10 != 0 || viewPager.getCurrentItem() >= 50 || viewPager.getCurrentItem() == 0) {
                        if (viewPager.getCurrentItem() <50){
                            // Example: resting on page 27 gives 27/10 = 2 ads before it; any page
                            // from 50 on counts all 4.
                            addCount = (viewPager.getCurrentItem()/10);
                        }else{
                            addCount = 4;
                        }
                        model = (VideosModel) videosList.get(viewPager.getCurrentItem());
                        // The page view is found by its position used as a tag; if it is not
                        // found, the findViewById calls below throw, so the adapter's tagging and
                        // the offscreen limit must keep it available.
                        View page = viewPager.findViewWithTag(viewPager.getCurrentItem());
                        if (player != null) {
                            player.stop();
                            videoView = null;
                            imageThumb = null;
                        }
                        videoView = (SimpleExoPlayerView) page.findViewById(R.id.videoView);
                        imageThumb = (ImageView) page.findViewById(R.id.imageView);
                        startPlayVideo(model.getVideoUrl(), true);
                    }
                }
            }
        });
    }

    /**
     * Binds the shared player to the current videoView, loads the URL as a looping progressive
     * source and starts it, then installs the tap-to-toggle handler on that view. The boolean
     * argument is not read.
     */
    private void startPlayVideo(String preview, boolean b) {

        videoView.setPlayer(player);
        // The last three characters are cut off and m3u8 appended, and every "videos" match
        // (regex) becomes "streaming"; e.g. ".../videos/a.mp4" becomes ".../streaming/a.m3u8". The
        // preview must be at least three characters long or substring throws.
        String url = preview.substring(0, preview.length() - 3);
        url = url + "m3u8";
        url = url.replaceAll("videos", "streaming");
        // no HLS stream is served (nor ExoPlayer's HLS module): play the progressive VideoURL
        Uri uri = Uri.parse(preview);
        MediaSource mediaSource = buildMediaSource(uri);
        LoopingMediaSource loop = new LoopingMediaSource(mediaSource);
        // prepare with resetPosition true starts each new video from its beginning; looping is
        // requested both by LoopingMediaSource and by REPEAT_MODE_ONE.
        player.prepare(loop, true, false);
        player.setRepeatMode(Player.REPEAT_MODE_ONE);
        player.setPlayWhenReady(true);
        player.addListener(this);
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taps are ignored while buffering or idle, so toggle changes only when the tap
                // actually plays or pauses a ready player.
                if (player.getPlaybackState() == Player.STATE_READY) {
                    player.setPlayWhenReady(toggle);
                    if (toggle) {
                        toggle = false;
                    } else {
                        toggle = true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Wraps the URL in an ExtractorMediaSource over plain HTTP with user agent "ua" and the shared
     * bandwidth meter, which suits a single progressive file such as MP4 rather than a stream
     * manifest.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory("ua", defaultBandwidthMeter);
        Handler mainHandler = new Handler();
        MediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

        return mediaSource;
    }

    /**
     * Maps player state to overlay visibility: the thumbnail covers the view until frames are
     * ready and again while buffering or ended, and the spinner shows while buffering or idle. The
     * idle branch is the one that leaves imageThumb alone.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        if (playbackState == Player.STATE_READY) {
            imageThumb.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            imageThumb.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);

        } else if (playbackState == Player.STATE_IDLE) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (playbackState == Player.STATE_ENDED) {
            imageThumb.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public void onRenderedFirstFrame(Object output, long renderTimeMs) {
        ScheduledExecutorService executorService = Executors.newScheduledThreadPool(1);
        executorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
            }
        }, 1, 1, TimeUnit.MICROSECONDS);
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    /**
     * Fits the video inside the view keeping its ratio and centers it. Example: a 1080x1920 view
     * with 1280x720 video gives ratio 0.5625; 1920 exceeds 1080*0.5625 = 607, so the size is
     * 1080x607 with offsets 0 and (1920-607)/2 = 656, and scale factors 1.0 and 607/1920.
     */
    private void adjustAspectRatio(int videoWidth, int videoHeight) {
        int viewWidth = videoView.getWidth();
        int viewHeight = videoView.getHeight();
        double aspectRatio = (double) videoHeight / videoWidth;
        int newWidth, newHeight;
        if (viewHeight > (int) (viewWidth * aspectRatio)) {
            newWidth = viewWidth;
            newHeight = (int) (viewWidth * aspectRatio);
        } else {
            newWidth = (int) (viewHeight / aspectRatio);
            newHeight = viewHeight;
        }
        int xoff = (viewWidth - newWidth) / 2;
        int yoff = (viewHeight - newHeight) / 2;
        Matrix txform = new Matrix();
        txform.setScale((float) newWidth / viewWidth, (float) newHeight / viewHeight);
        txform.postTranslate(xoff, yoff);
    }

    /**
     * Logs the swipe distance as the event action: opening at page 27 and leaving from 30 sends
     * "3", and swiping back up gives a negative number. The player is then stopped and released,
     * so it cannot be used again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("VideoActivity").setAction("" + (viewPager.getCurrentItem() - position)).setLabel(null).build());


        player.stop();
        player.release();
        finish();
    }
    @Override
    protected void onPause() {
        super.onPause();
        player.stop();
    }

    /**
     * Restores full screen on every resume and, if a video page was already shown, replays model
     * into the last bound videoView; on first launch model is still null and the pager starts
     * playback instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("VideoPlayActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (model != null) {
            startPlayVideo(model.getVideoUrl(), true);
        }

    }

    /**
     * Acts on the shared dialog field; the finally block always clears it, even if dismiss throws,
     * so the next GetSongDetailsBySBSID constructor creates a fresh dialog.
     */
    public void dismissDialog(ProgressDialog dialog) {
        try {
            if (this.dialog != null && this.dialog.isShowing()) this.dialog.dismiss();
        } catch (Exception e) {

        } finally {
            this.dialog = null;
        }
    }

    /**
     * Looks up a sound by the ID given as params[0], then hands its fields to DownloadAudio; the
     * non-cancelable loading dialog stays up across both tasks and is dismissed on every path that
     * ends the chain.
     */
    public class GetSongDetailsBySBSID extends AsyncTask<String, Void, String> {

        Context context;

        public GetSongDetailsBySBSID(Context context) {
            this.context = context;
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
        protected String doInBackground(String... params) {
            String response = null;
            // A socket timeout leaves response null, which onPostExecute treats like an empty
            // result and just closes the dialog.
            try {
                response = new RequestService(getApplicationContext()).getSongBySBSID(params[0]);
            } catch (SocketTimeoutException ex) {
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response_string) {
            super.onPostExecute(response_string);
            if (response_string == null) {
                dismissDialog(dialog);
                return;
            }
            JSONObject response;
            try {
                response = new JSONObject(response_string);
                // Only Status "1" with a non-empty Sound array continues, and only its first entry
                // is used. All ten keys are read with getString, so a record missing any of them,
                // even an unused one, ends in the JSONException branch.
                if (response.getString("Status").equals("1")) {
                    JSONArray sound_array = response.getJSONArray("Sound");
                    if (sound_array.length() > 0) {
                        JSONObject sound = sound_array.getJSONObject(0);
                        String songId = sound.getString("SongID");
                        String Duration = sound.getString("Duration");
                        String SBSID = sound.getString("SBSID");
                        String SongURL = sound.getString("SongURL");
                        String UploadedBy = sound.getString("UploadedBy");
                        String SoundName = sound.getString("SoundName");
                        String Hits = sound.getString("Hits");
                        String Lang = sound.getString("Lang");
                        String CreatedAt = sound.getString("CreatedAt");
                        String Email = sound.getString("Email");
                        // Argument order is fixed: URL, name, ID, uploader, duration, SBSID,
                        // language, matching the params indices read in DownloadAudio.
                        new DownloadAudio().execute(SongURL, SoundName, songId, UploadedBy, Duration, SBSID, Lang);
                    } else {
                        dismissDialog(dialog);
                    }
                } else {
                    dismissDialog(dialog);
                }
            } catch (JSONException err) {
                dismissDialog(dialog);
            }
        }

        /**
         * Downloads the sound file off the main thread, keeping the seven string arguments in
         * fields so onPostExecute can pass them on to the recording screen.
         */
        public class DownloadAudio extends AsyncTask<String, Void, String> {

            String audio_url = null;
            String audio_name = null;
            String audio_id = null;
            String user_name = null;
            String audio_duration = null;
            String sbsid = null;
            String language = null;

            @Override
            protected String doInBackground(String... params) {
                audio_url = params[0];
                audio_name = params[1];
                audio_id = params[2];
                user_name = params[3];
                audio_duration = params[4];
                sbsid = params[5];
                language = params[6];
                return downLoadAudio(audio_url, audio_name, audio_id);

            }

            @Override
            protected void onPostExecute(String audio_path) {
                super.onPostExecute(audio_path);
                dismissDialog(dialog);
                if (audio_path != null) {
                    navigateToVideoRecordActivity(audio_id, audio_path, audio_name, user_name, audio_duration, sbsid, language);
                }
            }

            /**
             * Stores the audio as "<id>_<name>.m4a" in one folder at the external storage root and
             * returns its absolute path. A file that already exists is reused with no network
             * call; otherwise the whole body is buffered in memory byte by byte and written in one
             * go.
             */
            private String downLoadAudio(String url, String audio_name, String audio_id) {
                String existingAudioPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";
                File audio_dir = new File(existingAudioPath);
                if (!audio_dir.exists()) {
                    // mkdir creates only this single folder level, which is enough because its
                    // parent is the storage root.
                    audio_dir.mkdir();
                }
                File audio_file = new File(audio_dir, audio_id + "_" + audio_name + ".m4a");
                // Rejects names that resolve outside the folder: with ID "7" and name "a/../../b"
                // the path climbs above the folder, so null is returned before anything is
                // written.
                if (!isInsideDirectory(audio_dir, audio_file)) {
                    return null;
                }

                if (!audio_file.exists()) {
                    try {
                        URL audio_url = new URL(url);
                        HttpURLConnection urlConnection = (HttpURLConnection) audio_url.openConnection();
                        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            InputStream inputStream1 = urlConnection.getInputStream();
                            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream1);
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);

                            int currentVal = 0;
                            while ((currentVal = bufferedInputStream.read()) != -1) {
                                baf.append((byte) currentVal);
                            }
                            FileOutputStream fos = new FileOutputStream(audio_file);
                            fos.write(baf.toByteArray());
                            fos.close();
                        } else {
                            urlConnection.disconnect();
                            return null;
                        }
                        urlConnection.disconnect();
                    } catch (IOException e) {
                        return null;
                    }
                }
                return audio_file.getAbsolutePath();
            }

            /**
             * Compares canonical paths with a trailing separator so a sibling such as a folder
             * named with an extra suffix cannot pass the prefix test; if canonicalization fails
             * the file is treated as outside.
             */
            private boolean isInsideDirectory(File dir, File file) {
                try {
                    String base = dir.getCanonicalPath() + File.separator;
                    return file.getCanonicalPath().startsWith(base);
                } catch (IOException e) {
                    return false;
                }
            }

            /**
             * Opens the recording screen marked as a "Redub". The duration must be numeric text,
             * because it is parsed to a float here on the main thread.
             */
            public void navigateToVideoRecordActivity(String audio_id, String audio_path, String audio_name, String user_name, String audio_duration, String sbsid, String language) {
                Intent i = new Intent(VideoActivity.this, NewVideoRecordActivity.class);
                i.putExtra("AUDIO_ID", audio_id);
                i.putExtra("AUDIO_PATH", audio_path);
                i.putExtra("AUDIO_NAME", audio_name);
                i.putExtra("USER_NAME", user_name);
                i.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
                i.putExtra("SONG_CATEGORY", language);
                i.putExtra("SBSID", sbsid);
                i.putExtra("DUB_SOURCE", "Redub");
                startActivity(i);
            }
        }
    }

    /**
     * Posts a like increment with two caller-supplied strings and ignores the server reply.
     */
    public class IncrementVideoLikes extends AsyncTask<String, Void, String> {

        Context context;

        public IncrementVideoLikes(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences userPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            // Prefers a stored user device ID and falls back to the platform ANDROID_ID when none
            // was saved.
            String deviceID = userPreferences.getString("USERID_AS_DEVICEID", null);
            if (deviceID == null) {
                deviceID = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            String response = new RequestService(context).incrementLikeCountForVideos(deviceID, params[0], params[1]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }
    /**
     * Dexter reports its result to the listener after this method has already returned, so the
     * value returned is whatever an earlier completed check stored. It starts false and is only
     * ever set to true here; a denial shows a toast and leaves it unchanged.
     */
    public boolean checkpermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new BaseMultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    permissionResult = true;
                } else {
                    Toast.makeText(VideoActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();

                }
            }
        }).check();
        return permissionResult;
    }
    boolean permissionResult = false;
}
