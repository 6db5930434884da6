/*
 * Shows popular videos in a two-column staggered grid fed by a web service, first from the cached
 * last first-page response and then from live requests. Each RetrievePopularFeeds task shows a
 * blocking dialog, calls RequestService on a background thread and parses the JSON into the list
 * the adapter shares. It also records the paging key for the next page. The flags
 * isFirstTimeServiceCall, isRequestUnderProgress and haveMoreVideos decide whether a response
 * replaces or extends the list and when scrolling may fetch more. onCreateView must run first,
 * because it builds the list, adapter and preferences that every later method uses.
 */
package com.prirotix.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.adapter.PopularFeedsAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularVideosFragment extends Fragment implements AdListener {

    public static int selectedPosition;
    /**
     * Static, so each onCreateView replaces the one reference that all instances and any outside
     * reader share.
     */
    public static RecyclerView gridView;
    PopularFeedsAdapter adapter;
    LinearLayout layout_empty;
    Button more_btn, btn_retry;
    /**
     * The adapter holds this same list, so it is cleared and appended in place and never
     * reassigned after onCreateView.
     */
    ArrayList<VideosModel> videosModelArrayList;
    TextView textView;
    ProgressDialog dialog;
    /**
     * videoId, language and createdAt form the paging key taken from the last response's
     * ExclusiveKey; they are sent only for next-page requests.
     */
    String videoId;
    String language;
    String createdAt;
    Tracker mTracker;
    SharedPreferences preferences;
    SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    boolean isDataloaded = false;
    /**
     * Stays true until a response actually adds videos; while true, a non-empty response clears
     * the list and rewrites the cached feed instead of appending.
     */
    boolean isFirstTimeServiceCall = true;
    /**
     * Set in onPreExecute and cleared in onPostExecute so repeated bottom-of-list scroll events do
     * not start overlapping page requests.
     */
    boolean isRequestUnderProgress = false;
    /**
     * True only when the last parsed response carried an ExclusiveKey, meaning the server has
     * another page.
     */
    boolean haveMoreVideos = false;
    private boolean isActivityRestarting = false;
    private StaggeredGridLayoutManager staggeredGridLayoutManager;

    public PopularVideosFragment() {

    }

    /**
     * Filled from the VIDEO_ID_PREF preference in onResume.
     */
    String videoIdFromBackStack = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popular_videos, container, false);
        context = getActivity();
        mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();
        layout_empty = (LinearLayout) view.findViewById(R.id.layout_empty);
        textView = (TextView) view.findViewById(R.id.text_empty);
        btn_retry = (Button) view.findViewById(R.id.retry_btn1);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        btn_retry.setTypeface(Utils.typeface_karla_regular);
        textView.setTypeface(Utils.typeface_karla_regular);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        gridView = (RecyclerView) view.findViewById(R.id.videoList);
        // Two columns laid out vertically, so items of different heights stack independently per
        // column.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        gridView.setLayoutManager(staggeredGridLayoutManager);
        // Without an item animator, the notifyItemRangeChanged call in onResume rebinds items in
        // place without a change animation.
        gridView.setItemAnimator(null);
        videosModelArrayList = new ArrayList<VideosModel>();
        more_btn = new Button(getActivity());
        more_btn.setText("MORE DUBS");
        more_btn.setTextColor(Color.parseColor("#CD508C"));
        more_btn.setBackgroundColor(Color.parseColor("#00ffffff"));
        more_btn.setTextSize(20);
        gridView.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the modal progress dialog of the task shows
                // loading instead.
                swipeRefreshLayout.setRefreshing(false);
                if (Utils.isNetworkConnectionAvailable(getActivity())) {
                    // Resetting the flag makes the response replace the current list and refresh
                    // the cached feed rather than append to it.
                    isFirstTimeServiceCall = true;
                    new RetrievePopularFeeds(isFirstTimeServiceCall).execute();
                } else {
                    gridView.setVisibility(View.GONE);
                    layout_empty.setVisibility(View.VISIBLE);
                    textView.setText("No Network available. Retry");
                }
            }
        });
        more_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utils.isNetworkConnectionAvailable(getActivity())) {
                    new RetrievePopularFeeds(false).execute();
                } else {
                    Toast.makeText(getActivity(), "Network not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the current flag: before any page has loaded it asks for the first page,
                // after that it asks for the next page with the stored key.
                new RetrievePopularFeeds(isFirstTimeServiceCall).execute();
            }
        });
        if (!Utils.isNetworkConnectionAvailable(getActivity())) {
            gridView.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            textView.setText("No Network available. Retry");
        }

        more_btn.setGravity(Gravity.BOTTOM);

        // The adapter receives this fragment as well as the shared list.
        adapter = new PopularFeedsAdapter(this, getActivity(), videosModelArrayList);

        gridView.setAdapter(adapter);
        gridView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Load the next page once the list is scrolled to the bottom
                if (!recyclerView.canScrollVertically(1)) {
                    // All three must hold; a request already in flight or a missing ExclusiveKey
                    // in the last response leaves the list as it is.
                    if (Utils.isNetworkConnectionAvailable(getContext()) && !isRequestUnderProgress && haveMoreVideos) {
                        layout_empty.setVisibility(View.GONE);
                        new RetrievePopularFeeds(false).execute();
                    } else {
                        // Only a missing connection switches to the empty view; the other failed
                        // conditions show nothing.
                        if (!Utils.isNetworkConnectionAvailable(getContext())) {
                            gridView.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                            textView.setText("No Network available. Retry");
                        }
                    }
                }

            }
        });

        // Show the cached feed until fresh data arrives
        if (preferences.getString("POPULAR_DUMMY_FEED", null) != null) {
            // isFirstTimeServiceCall is still true here, so the cached items fill the grid and are
            // then replaced when the live first page below returns videos.
            setDummyFeedsData(preferences.getString("POPULAR_DUMMY_FEED", null));
        }

        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            new RetrievePopularFeeds(true).execute();
        } else {
            gridView.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            textView.setText("No Network available. Retry");
        }

        return view;
    }

    /**
     * Passes true, so the request omits the paging key; whether the list is cleared still depends
     * on isFirstTimeServiceCall.
     */
    public void getData() {
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            new RetrievePopularFeeds(true).execute();
        } else {
            gridView.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
            textView.setText("No Network available. Retry");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
        // Reports a screen view to Analytics on each resume, and the system flag below hides the
        // status bar.
        mTracker.setScreenName("FeedsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        videoIdFromBackStack = preferences.getString("VIDEO_ID_PREF", "");

        // A stored video id triggers a rebind of every current item, and onStop removes the key so
        // this happens only on the resume after it is set.
        if (videoIdFromBackStack != null && !videoIdFromBackStack.equals("")) {
            if (adapter != null)
                adapter.notifyItemRangeChanged(0, videosModelArrayList.size());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // commit writes synchronously, so the key is gone before the fragment can resume again.
        preferences.edit().remove("VIDEO_ID_PREF").commit();
    }

    /**
     * Parses the same response shape as the live request but only fills the list; it leaves the
     * cache, the empty view, the paging key and the first-call flag alone. A missing required
     * field throws JSONException, and then the items already added stay in the list without an
     * adapter notification.
     */
    public void setDummyFeedsData(String result) {
        JSONObject jsonObject;
        if (result != null) {
            try {
                jsonObject = new JSONObject(result);
                if (jsonObject.getString("Status").equals("1")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Videos");
                    // An empty Videos array keeps the current items instead of clearing them.
                    if (jsonArray.length() > 0 && isFirstTimeServiceCall) {
                        videosModelArrayList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        VideosModel videosModel = new VideosModel();
                        videosModel.setVideoUrl(obj.getString("VideoURL"));
                        videosModel.setVideoThumb(obj.getString("VideoThumbURL"));
                        videosModel.setUploadedBy(obj.getString("UploadedBy"));
                        videosModel.setVideoId(obj.getString("VideoID"));
                        videosModel.setCategory(obj.getString("Category"));
                        videosModel.setSoundId(obj.getString("SoundID"));
                        videosModel.setLikes(obj.getString("Likes"));
                        videosModel.setDeviceId(obj.getString("DeviceID"));
                        if (obj.has("DuetPrivacy")) {
                            videosModel.setDuetPrivacy(obj.getInt("DuetPrivacy"));
                        }
                        if (obj.has("IsWatermarkAdded")) {
                            videosModel.setIsWatermarkAdded(obj.getInt("IsWatermarkAdded"));
                        }
                        if (obj.has("CommentCount")) {

                            videosModel.setComment_count(obj.getLong("CommentCount"));
                        }
                        // Any value other than "0", for example "2", maps to 1; the same rule
                        // applies to VideoPrivacy.
                        if (obj.getString("CommentPrivacy").equalsIgnoreCase("0")) {
                            videosModel.setComment_privacy(0);
                        } else {
                            videosModel.setComment_privacy(1);
                        }
                        if (obj.getString("VideoPrivacy").equalsIgnoreCase("0")) {
                            videosModel.setVideo_privacy(0);
                        } else {
                            videosModel.setVideo_privacy(1);
                        }
                        videosModel.setEmailID(obj.getString("Email"));
                        // Searches the object's serialized text for the key name rather than
                        // calling has().
                        if (obj.toString().contains("DescriptionNew")) {
                            videosModel.setTagValues(obj.getString("DescriptionNew"));
                        }
                        videosModel.setVideoTitle(obj.getString("VideoTitle"));
                        videosModelArrayList.add(videosModel);
                    }
                    // The grid is made visible and notified only when the list holds at least one
                    // item.
                    if (videosModelArrayList.size() > 0) {
                        gridView.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Rebinds the whole grid when an ad finishes loading; the fragment is the listener for
        // those ad events.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onError(Ad ad, AdError adError) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a dialog from outliving its window when the fragment is destroyed
        // while a task is still running.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Fetches one feed page. A true state asks for the first page without a key; false sends the
     * stored videoId, language and createdAt.
     */
    public class RetrievePopularFeeds extends AsyncTask<String, Void, String> {
        Activity context;
        boolean status = true;

        RetrievePopularFeeds(boolean state) {
            status = state;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The activity is captured on the UI thread before the work starts, and the background
            // request uses it.
            context = getActivity();
            dialog = new ProgressDialog(context);
            // The dialog cannot be cancelled, so the user waits for onPostExecute, which is the
            // only place it is dismissed.
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
            isRequestUnderProgress = true;

        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;
            try {
                RequestService service = new RequestService(context);
                // The first-page call passes nulls in place of the paging key.
                if (status == true)
                    result = service.getPopularVideos(status, null, null, null);
                else
                    result = service.getPopularVideos(status, videoId, language, createdAt);
            } catch (SocketTimeoutException ex) {
                result = null;
            }
            return result;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            // Cleared before parsing, so a malformed response still lets scrolling request again.
            isRequestUnderProgress = false;
            JSONObject jsonObject;
            if (result != null) {
                try {
                    jsonObject = new JSONObject(result);
                    if (jsonObject.getString("Status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Videos");
                        // Only a first-page response with videos is cached, stored as the raw
                        // response string that onCreateView later passes to setDummyFeedsData.
                        if (jsonArray.length() > 0 && isFirstTimeServiceCall) {
                            preferences.edit().putString("POPULAR_DUMMY_FEED", result).commit();
                            videosModelArrayList.clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            VideosModel videosModel = new VideosModel();
                            videosModel.setVideoUrl(obj.getString("VideoURL"));
                            videosModel.setVideoThumb(obj.getString("VideoThumbURL"));
                            videosModel.setUploadedBy(obj.getString("UploadedBy"));
                            videosModel.setVideoId(obj.getString("VideoID"));
                            videosModel.setCategory(obj.getString("Category"));
                            videosModel.setSoundId(obj.getString("SoundID"));
                            videosModel.setLikes(obj.getString("Likes"));
                            videosModel.setDeviceId(obj.getString("DeviceID"));
                            if (obj.has("DuetPrivacy")) {
                                videosModel.setDuetPrivacy(obj.getInt("DuetPrivacy"));
                            }
                            if (obj.has("IsWatermarkAdded")) {
                                videosModel.setIsWatermarkAdded(obj.getInt("IsWatermarkAdded"));
                            }
                            if (obj.has("CommentCount")) {

                                videosModel.setComment_count(obj.getLong("CommentCount"));
                            }
                            if (obj.getString("CommentPrivacy").equalsIgnoreCase("0")) {
                                videosModel.setComment_privacy(0);
                            } else {
                                videosModel.setComment_privacy(1);
                            }
                            if (obj.getString("VideoPrivacy").equalsIgnoreCase("0")) {
                                videosModel.setVideo_privacy(0);
                            } else {
                                videosModel.setVideo_privacy(1);
                            }
                            videosModel.setEmailID(obj.getString("Email"));
                            if (obj.toString().contains("DescriptionNew")) {
                                videosModel.setTagValues(obj.getString("DescriptionNew"));
                            }
                            videosModel.setVideoTitle(obj.getString("VideoTitle"));
                            videosModelArrayList.add(videosModel);
                        }
                        // The first-call flag clears only after items exist; an empty first
                        // response keeps it true, so the next retry or refresh is still treated as
                        // the first page.
                        if (videosModelArrayList.size() > 0) {
                            gridView.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                            isFirstTimeServiceCall = false;
                        }

                        // Paging key for the next request
                        if (result.contains("ExclusiveKey")) {
                            JSONObject object = jsonObject.getJSONArray("ExclusiveKey").getJSONObject(0);
                            videoId = object.getString("VideoID");
                            language = object.getString("Category");
                            createdAt = object.getString("CreatedAt");
                            haveMoreVideos = true;
                        } else {
                            haveMoreVideos = false;
                        }
                    } else {
                        // A Status other than "1" leaves the list and haveMoreVideos unchanged and
                        // only shows a toast while the activity is attached.
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "No dub videos available for selected language",
                                    Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports a view for one video. execute needs at least two parameters, passed on as the second
     * and third arguments of incrementHitCountForVideos.
     */
    public class IncrementVideoHits extends AsyncTask<String, Void, String> {
        Context mContext;

        public IncrementVideoHits(Context context) {
            mContext = context;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = null;

            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(mContext);
            // A stored user id is used as the device id when present; otherwise the platform's
            // ANDROID_ID is read.
            String deviceid = preferences.getString("USERID_AS_DEVICEID", null);
            if (deviceid == null) {
                deviceid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            RequestService service = new RequestService(mContext);
            result = service.incrementHitCountForVideos(deviceid, params[0], params[1]);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // The server's reply is not used.
            super.onPostExecute(result);
        }
    }

}
