/*
 * Shows a paged feed of videos posted by users the signed-in user follows, and mixes native ad
 * slots into it. When the view is built, it clears the list, starts loading ads and shows the last
 * cached server response, keeping only entries whose uploader is still in the local followers
 * table. Server pages are fetched with a Volley POST carrying the user's email and an offset. A
 * fetch starts when the fragment becomes visible with offset 0, on pull-to-refresh (offset reset
 * to 0), or when the list is scrolled to its end. Each response is parsed into the static
 * arrayList, the server's next offset is stored, and setListAdapter redraws. The redraw shows
 * either arrayList directly or, once ads have loaded, a copy with an empty placeholder model at
 * every tenth position, which the adapter binds to an ad. The static list, offset, RecyclerView
 * and adapter are shared through class-level fields.
 */
package com.prirotix.voicy.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.PublicUserProfileActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.prirotix.voicy.WebService.ServiceHelper;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class FollowersFeedFragment extends Fragment {

    /**
     * Offset sent with the next page request. 0 means the next response replaces the list instead
     * of extending it. A value of -1 from the server stops end-of-list paging and shows "no more
     * posts." The field is static, so it is shared by every instance of this class.
     */
    public static int video_offset_val;
    /**
     * View type returned by getItemViewType for normal video rows.
     */
    int VIEW_TYPE_VIDEO = 0;
    /**
     * View type used for ad rows, which appear only at positions that are multiples of 10 and only
     * when ads have loaded.
     */
    int VIEW_TYPE_ADD = 1;
    RecyclerRefreshLayout swipeRefreshLayout;
    LinearLayoutManager layoutManager;
    public static RecyclerView recyclerView;
    /**
     * Videos in server order, without ad placeholders. This list is always the source for
     * arrayListWithAdds, and it is the list the adapter shows until ads load.
     */
    public static ArrayList<VideosModel> arrayList;
    public static FollowerFeedRecyclerViewAdapter adapter;
    TextView no_items_tv, noMore_items_tv;
    SharedPreferences sharedPreferences;
    NativeAdsManager nativeAdsManager;
    /**
     * Placement passed to the NativeAdsManager created in onCreateView.
     */
    final String placement_id = "YOUR_PLACEMENT_ID";

    /**
     * Number of native ads requested from the NativeAdsManager.
     */
    public final int NATIVE_ADD_REQ_SIZE = 1;
    /**
     * Copy of arrayList with an empty VideosModel inserted at every tenth index. It is rebuilt in
     * place by setListAdapter, so the adapter keeps the same list object across redraws.
     */
    public ArrayList<VideosModel> arrayListWithAdds;

    Tracker mTracker;

    long REQUEST_DELAY = 10 * 60 * 1000;  // 10 minutes
    /**
     * Set by the native ad listener. It chooses which list setListAdapter fills, and it also
     * decides whether getItemViewType reports ad rows.
     */
    boolean isAdsLoaded = false;
    /**
     * Records the offset that was current when a scroll-triggered page request was sent.
     */
    int lastselectedPosition = 0;
    /**
     * True while a page request is in flight. It stops repeated end-of-list scroll events from
     * queuing duplicate requests. It is set in callVollyServiceForFollowerFeeds and cleared in
     * both the success and error callbacks.
     */
    boolean isFeedLoading = false;

    public FollowersFeedFragment() {
        // Required empty public constructor
    }


    /**
     * Creates both lists and resets the offset to 0, so the first time setUserVisibleHint reports
     * the fragment visible it fetches the first page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Login status, cached feed and user email are all read from the default shared
        // preferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        arrayListWithAdds = new ArrayList<>();

        arrayList = new ArrayList<>();
        arrayList.clear();
        video_offset_val = 0;

    }


    /**
     * Reports a screen view to Analytics each time the fragment resumes. The lifecycle runs
     * onCreateView before onResume, so mTracker is already assigned here.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("FollowersFeedsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_followers_feed, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.followers_feed_recyclerView);
        swipeRefreshLayout = (RecyclerRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        no_items_tv = (TextView) rootView.findViewById(R.id.tv_videos_not_available);
        noMore_items_tv = (TextView) rootView.findViewById(R.id.noMore_items_tv);
        // Tracker comes from the app's Application subclass; it is used here, in onResume and when
        // an ad is bound.
        mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Resets ad state and both lists so a recreated view starts empty. Cached or fetched data
        // is then added to these same list objects.
        isAdsLoaded = false;
        arrayList.clear();
        arrayListWithAdds.clear();
        // The ad manager is created once per view. The adapter asks it for an ad each time an ad
        // row is bound.
        nativeAdsManager = new NativeAdsManager(getActivity(), placement_id, NATIVE_ADD_REQ_SIZE);

        // Registers devices that receive test ads instead of live ones.
        AdSettings.addTestDevice("TEST_DEVICE_ID_1");
        AdSettings.addTestDevice("TEST_DEVICE_ID_2");

        // The first adapter wraps arrayList itself. setListAdapter's no-ads branch only calls
        // notifyDataSetChanged, so it relies on this adapter still holding the same arrayList
        // object.
        adapter = new FollowerFeedRecyclerViewAdapter(getActivity(), arrayList);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);

        // When ads load, the list is rebuilt with ad slots. false is passed so an empty list shows
        // no "No videos" message. On error, the plain list stays in place.
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                isAdsLoaded = true;
                setListAdapter(false);
            }

            @Override
            public void onAdError(AdError adError) {
                isAdsLoaded = false;


            }
        });

        // Initiate a request to load an ad.
        nativeAdsManager.loadAds();


        // Without a stored login, the list and refresh layout are hidden and only the login prompt
        // is shown. No cached feed is drawn.
        if (!sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
            System.out.println("onCreateView FF not loggedIn >>> ");
            no_items_tv.setText("Please login to continue");
            no_items_tv.setTextColor(getResources().getColor(R.color.color_secondary_text));
            no_items_tv.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            no_items_tv.setText("No videos available currently.");
            no_items_tv.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);

            //load dummy data for 1st time
            if (sharedPreferences.getString("FOLLOWERS_VIDEO_DUMMY_FEED", null) != null) {
                processFollowersFeedDummyResponse(sharedPreferences.getString("FOLLOWERS_VIDEO_DUMMY_FEED", null));

            }
        }

        // Pull-to-refresh resets the offset to 0 before fetching, so processFollowersFeedResponse
        // clears the list instead of appending a duplicate first page.
        swipeRefreshLayout.setOnRefreshListener(new RecyclerRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
                    no_items_tv.setText("Please login to continue");
                    no_items_tv.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    no_items_tv.setText("No videos available currently.");
                    no_items_tv.setVisibility(View.GONE);
                    // Offline, the current list is left as it is. The retry message replaces the
                    // list only when nothing is loaded.
                    if (Utils.isNetworkConnectionAvailable(getActivity())) {
                        swipeRefreshLayout.setRefreshing(false);
                        video_offset_val = 0;
                        callVollyServiceForFollowerFeeds();
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
                        if (arrayList != null && arrayList.size() <= 0) {
                            recyclerView.setVisibility(View.GONE);
                            no_items_tv.setText("No Network available. Retry");
                            no_items_tv.setVisibility(View.VISIBLE);
                        } else {
                            no_items_tv.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });


        // Runs on every scroll-state change. canScrollVertically(1) being false means the last row
        // is fully in view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1)) {
                    // end of the list reached: load the next page unless the server reported no more
                    if (video_offset_val != -1) {
                        if (!isFeedLoading) {
                            callVollyServiceForFollowerFeeds();
                            // Records the offset that was in effect when the next page was
                            // requested.
                            lastselectedPosition = video_offset_val;
                        }
                    } else {
                        // -1 can only come from the server's Offset field, and it stops further
                        // paging requests.
                        noMore_items_tv.setText("no more posts.");
                        noMore_items_tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hides the end-of-list notice as soon as the list can scroll further down
                    // again.
                    noMore_items_tv.setVisibility(View.GONE);
                }
            }
        });
        return rootView;
    }

    /**
     * Called by the hosting pager when visibility changes. It fetches only while the offset is
     * still 0, that is, before any page with an Offset has been received, so switching back to
     * this tab does not reload a feed already loaded.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
            if (video_offset_val == 0) {
                if (Utils.isNetworkConnectionAvailable(getActivity())) {
                    callVollyServiceForFollowerFeeds();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
                    if (arrayList != null && arrayList.size() <= 0) {
                        recyclerView.setVisibility(View.GONE);
                        no_items_tv.setText("No Network available. Retry");
                        no_items_tv.setVisibility(View.VISIBLE);
                    } else {
                        no_items_tv.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(getActivity(), "no network connection", Toast.LENGTH_SHORT).show();
                }
            }
            // The empty message is hidden on every visible call, whether or not a fetch was
            // started.
            no_items_tv.setVisibility(View.GONE);
        } else {
            // This branch can run before onCreateView, when the view fields are still null.
            if (no_items_tv != null) {
                no_items_tv.setText("Please login to continue");
                no_items_tv.setVisibility(View.VISIBLE);
            }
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

    /**
     * Sends one page request. The success callback clears isFeedLoading and hands the body to
     * processFollowersFeedResponse. The error callback clears it, stops the spinner and shows a
     * toast only while the fragment is attached.
     */
    public void callVollyServiceForFollowerFeeds() {
        swipeRefreshLayout.setRefreshing(true);
        isFeedLoading = true;
        JSONObject jsonObject = new JSONObject();
        // The email stored at login identifies whose followed users are queried.
        String user_email_address = sharedPreferences.getString("EMAIL", null);
        URL url = null;

        //formatting Json
        try {
            url = new URL(ServiceHelper.getBaseURl() + "getfollowersvideos");
            jsonObject = new JSONObject();
            jsonObject.put("UserEmailID", user_email_address);
            // The first request sends 0. Later ones send whatever Offset the previous response
            // returned.
            jsonObject.put("Offset", video_offset_val);
        } catch (MalformedURLException e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        } catch (JSONException e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }

        //calling Volly
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url.toString(), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //showing response
                        isFeedLoading = false;
                        processFollowersFeedResponse(response.toString());

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isFeedLoading = false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), "Unable to load videos. Pull down to retry", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        );
        // Requests go through the app-wide Volley queue. Volley delivers both callbacks on the
        // main thread, so they can touch views directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Needs Status "1". A non-empty Videos array is saved as the cache, then parsed and added to
     * arrayList. The server's Offset is stored, and the list is redrawn with the empty message
     * allowed. Each non-empty page overwrites the cache, so the cache holds the latest page, not
     * the whole feed.
     */
    public void processFollowersFeedResponse(String response) {
        if (response != null) {

            try {
                VideosModel model;
                JSONObject mRootJsonObj = new JSONObject(response);
                String status = mRootJsonObj.getString("Status");
                if (status.equalsIgnoreCase("1")) {
                    JSONArray videoArray = mRootJsonObj.getJSONArray("Videos");

                    if (videoArray.length() > 0) {
                        sharedPreferences.edit().putString("FOLLOWERS_VIDEO_DUMMY_FEED", response).commit();

                        // This tests the offset that was sent with the request, before it is
                        // overwritten below. For example, a refresh sends 0, so the old rows are
                        // cleared. If that response returns Offset 10, the next scroll sends 10
                        // and that page is appended.
                        if (video_offset_val == 0) {
                            arrayList.clear();
                        }
                        for (int i = 0; i < videoArray.length(); i++) {
                            model = new VideosModel();
                            JSONObject jsonvalObject = (JSONObject) videoArray.get(i);
                            model.setCategory(jsonvalObject.getString("Category"));
                            model.setVideoId(jsonvalObject.getString("VideoID"));
                            model.setVideoTitle(jsonvalObject.getString("VideoTitle"));
                            // Only DuetPrivacy, PhotoURL and IsWatermarkAdded are optional. Any
                            // other field that is missing throws JSONException, which ends
                            // parsing. Rows already added from this page stay in arrayList, but no
                            // redraw happens.
                            if (jsonvalObject.has("DuetPrivacy"))
                                model.setDuetPrivacy(jsonvalObject.getInt("DuetPrivacy"));
                            model.setVideoUrl(jsonvalObject.getString("VideoURL"));
                            model.setVideoThumb(jsonvalObject.getString("VideoThumbURL"));

                            if (jsonvalObject.has("PhotoURL"))
                                model.setUploadUserPic(jsonvalObject.getString("PhotoURL"));

                            if (jsonvalObject.has("IsWatermarkAdded"))
                                model.setIsWatermarkAdded(jsonvalObject.getInt("IsWatermarkAdded"));

                            model.setEmailID(jsonvalObject.getString("Email"));
                            model.setUploadedBy(jsonvalObject.getString("UploadedBy"));
                            model.setDescription(jsonvalObject.getString("VideoDescription"));
                            model.setAppVersion(jsonvalObject.getString("Appversion"));
                            // Likes is stored as a string; bindView parses it back with
                            // Long.parseLong.
                            model.setLikes(String.valueOf(jsonvalObject.getInt("Likes")));
                            model.setHits(jsonvalObject.getInt("Hits"));
                            model.setDeviceId(jsonvalObject.getString("DeviceID"));
                            model.setSoundId(jsonvalObject.getString("SoundID"));
                            model.setCreatedAt(jsonvalObject.getString("CreatedAt"));
                            model.setTagValues(jsonvalObject.getString("DescriptionNew"));
                            model.setVideo_privacy(jsonvalObject.getInt("VideoPrivacy"));
                            model.setComment_privacy(jsonvalObject.getInt("CommentPrivacy"));
                            model.setComment_count(jsonvalObject.getInt("CommentCount"));
                            arrayList.add(model);
                        }
                    }
                    // When Offset is absent, the previous value is kept.
                    if (mRootJsonObj.has("Offset"))
                        video_offset_val = mRootJsonObj.getInt("Offset");

                    // Runs even for an empty Videos array, so an empty first page shows the "No
                    // videos" message.
                    setListAdapter(true);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
                // Parse failures are shown to the user in an alert, as well as logged.
                Utils.showSimpleAlert("Exception", e.getMessage(), getActivity());
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Parses the cached response with the same field rules as processFollowersFeedResponse. It
     * never clears the list, changes the offset or rewrites the cache. It is called from
     * onCreateView just after the list was emptied.
     */
    public void processFollowersFeedDummyResponse(String response) {
        if (response != null) {


            // The local database provides the followers table used below to drop cached videos
            // from users who are no longer followed.
            DatabaseHelper db = new DatabaseHelper(getActivity());
            try {
                VideosModel model;
                JSONObject mRootJsonObj = new JSONObject(response);
                String status = mRootJsonObj.getString("Status");
                if (status.equalsIgnoreCase("1")) {
                    JSONArray videoArray = mRootJsonObj.getJSONArray("Videos");


                    if (videoArray.length() > 0) {

                        for (int i = 0; i < videoArray.length(); i++) {

                            model = new VideosModel();
                            JSONObject jsonvalObject = (JSONObject) videoArray.get(i);
                            model.setCategory(jsonvalObject.getString("Category"));
                            model.setVideoId(jsonvalObject.getString("VideoID"));
                            model.setVideoTitle(jsonvalObject.getString("VideoTitle"));
                            if (jsonvalObject.has("DuetPrivacy"))
                                model.setDuetPrivacy(jsonvalObject.getInt("DuetPrivacy"));
                            if (jsonvalObject.has("PhotoURL"))
                                model.setUploadUserPic(jsonvalObject.getString("PhotoURL"));
                            model.setVideoUrl(jsonvalObject.getString("VideoURL"));
                            model.setVideoThumb(jsonvalObject.getString("VideoThumbURL"));
                            if (jsonvalObject.has("IsWatermarkAdded"))
                                model.setIsWatermarkAdded(jsonvalObject.getInt("IsWatermarkAdded"));
                            model.setEmailID(jsonvalObject.getString("Email"));
                            model.setUploadedBy(jsonvalObject.getString("UploadedBy"));
                            model.setDescription(jsonvalObject.getString("VideoDescription"));
                            model.setAppVersion(jsonvalObject.getString("Appversion"));
                            model.setLikes(String.valueOf(jsonvalObject.getInt("Likes")));
                            model.setHits(jsonvalObject.getInt("Hits"));
                            model.setDeviceId(jsonvalObject.getString("DeviceID"));
                            model.setSoundId(jsonvalObject.getString("SoundID"));
                            model.setCreatedAt(jsonvalObject.getString("CreatedAt"));
                            model.setTagValues(jsonvalObject.getString("DescriptionNew"));
                            model.setVideo_privacy(jsonvalObject.getInt("VideoPrivacy"));
                            model.setComment_privacy(jsonvalObject.getInt("CommentPrivacy"));
                            model.setComment_count(jsonvalObject.getInt("CommentCount"));

                            // only keep cached videos from users that are still followed
                            if (db.isUserExistInFollowersTable(jsonvalObject.getString("Email"))) {
                                arrayList.add(model);
                            }
                        }
                    }


                    // false keeps the "No videos" message hidden when the cache yields nothing,
                    // leaving that message to a real server response.
                    setListAdapter(false);

                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Redraws the feed. If ads have loaded, it rebuilds arrayListWithAdds and points the adapter
     * at it. Otherwise it refreshes the adapter already bound to arrayList. showEmptyMsg controls
     * only whether an empty result shows the "No videos" text.
     */
    public void setListAdapter(boolean showEmptyMsg) {
        if (isAdsLoaded) {
            if (arrayList != null && arrayList.size() > 0) {
                // insert an ad placeholder after every 10 videos
                int count = 0;
                arrayListWithAdds.clear();
                // The loop runs n + n/10 times, and i - count maps back into arrayList. With 25
                // videos it runs 27 times: i = 10 and 20 become placeholders, i = 11..19 take
                // videos 10..18, and i = 21..26 take videos 19..24. With 9 videos no slot is
                // added, and with 10 the single slot comes last.
                for (int i = 0; i < arrayList.size() + arrayList.size() / 10; i++) {
                    if (i != 0 && i % 10 == 0) {
                        arrayListWithAdds.add(new VideosModel());
                        count = count + 1;
                    } else {
                        arrayListWithAdds.add(arrayList.get(i - count));
                    }
                }

                no_items_tv.setVisibility(View.INVISIBLE);
                // The adapter is replaced only the first time after ads load. Later calls refill
                // the same arrayListWithAdds object, so notifyDataSetChanged is enough.
                if (adapter == null || adapter.followersFeed != arrayListWithAdds) {
                    adapter = new FollowerFeedRecyclerViewAdapter(getActivity(), arrayListWithAdds);
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.setAdapter(adapter);

                } else {
                    adapter.notifyDataSetChanged();
                }

                swipeRefreshLayout.setRefreshing(false);
            } else {
                recyclerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (showEmptyMsg) {
                    no_items_tv.setText("No videos available currently.");
                    no_items_tv.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // In this branch the adapter is still the one created in onCreateView, which holds
            // arrayList.
            if (arrayList != null && arrayList.size() > 0) {
                adapter.notifyDataSetChanged();
                no_items_tv.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            } else {
                recyclerView.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                if (showEmptyMsg) {
                    no_items_tv.setText("No videos available currently.");
                    no_items_tv.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds either a followed-user video row or a native ad row. It keeps a reference to the list
     * it is given, so changes made by setListAdapter show after a notify.
     */
    public class FollowerFeedRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<VideosModel> followersFeed;
        LayoutInflater mInflater;

        /**
         * Uses the row position as the item id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        public FollowerFeedRecyclerViewAdapter(Context context, ArrayList<VideosModel> arrayList) {
            this.context = context;
            this.followersFeed = arrayList;
        }

        @Override
        public int getItemCount() {
            return followersFeed.size();
        }

        /**
         * A multiple of 10 is an ad row only when this adapter wraps arrayListWithAdds and ads are
         * loaded. That matches the placeholder slots built in setListAdapter. On the plain list,
         * position 10 is an ordinary video.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return VIEW_TYPE_VIDEO;
            } else if (position % 10 == 0) {
                if (isAdsLoaded && followersFeed == arrayListWithAdds)
                    return VIEW_TYPE_ADD;
                else
                    return VIEW_TYPE_VIDEO;
            } else {
                return VIEW_TYPE_VIDEO;
            }
        }

        /**
         * Each bind of an ad row asks the manager for another ad. A null result is handled in
         * AddViewHolder.bindView by hiding the row.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == VIEW_TYPE_VIDEO) {
                VideosModel videosModel = followersFeed.get(position);
                ((FollowingListHolder) holder).bindView(videosModel, position);
            } else {
                ((AddViewHolder) holder).bindView(nativeAdsManager.nextNativeAd());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Context is taken from the parent on every holder creation; video rows use it for
            // colors, toasts and starting the profile screen.
            context = parent.getContext();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (viewType == VIEW_TYPE_VIDEO) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follwing_feed_list_item, parent, false);
                FollowingListHolder viewHolder = new FollowingListHolder(view);
                return viewHolder;

            } else {
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_unit_video_feed, parent, false);
                AddViewHolder addViewHolder = new AddViewHolder(adView);
                return addViewHolder;

            }
        }

        /**
         * Holds the views of one ad row. The title, body and social-context text get the app's
         * regular typeface once, when the holder is created.
         */
        public class AddViewHolder extends RecyclerView.ViewHolder {
            AdIconView nativeAdIcon;
            MediaView nativeAdMedia;
            TextView nativeAdTitle, nativeAdBody, nativeAdSocialContext, sponsoredLabel;
            public View adView;
            Button nativeAdCallToAction;

            public AddViewHolder(View view) {
                super(view);
                adView = view;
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
             * Fills the row from a native ad and reports an "ad shown" screen view. If no ad was
             * available, the whole row is hidden.
             */
            public void bindView(NativeAd nativeAd) {
                if (nativeAd == null) {
                    nativeAdTitle.setText("Ad View");
                    nativeAdBody.setText("Ad is loading....");
                    adView.setVisibility(View.GONE);
                } else {
                    mTracker.setScreenName("FollowersFeeds Showing Ad");
                    mTracker.send(new HitBuilders.ScreenViewBuilder().build());

                    // Unregister last ad
                    nativeAd.unregisterView();

                    // Setting the Text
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
                    // Lets the ad SDK track the whole row, with the media and icon views. Only the
                    // title and call-to-action are made clickable.
                    nativeAd.registerViewForInteraction(
                            adView,
                            nativeAdMedia,
                            nativeAdIcon,
                            clickableViews);
                }
            }


        }

        /**
         * Holds the views of one video row. Tapping the row, the thumbnail or the play button
         * opens VideoActivity at this row's position. Tapping the avatar area opens the uploader's
         * public profile.
         */
        public class FollowingListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private TextView userName_tv;
            private TextView desc1_tv;
            private TextView desc2_tv;
            public SimpleDraweeView imageView;
            public SimpleDraweeView dp_iv;
            private ImageButton play_btn;
            private TextView tv_likes;
            private TextView tv_comments;
            private TextView tv_hits;
            private RelativeLayout dpRl;


            public FollowingListHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                imageView = (SimpleDraweeView) view.findViewById(R.id.video_thumb_iv);
                dp_iv = (SimpleDraweeView) view.findViewById(R.id.profilePic);
                userName_tv = (TextView) view.findViewById(R.id.userName_tv);
                desc1_tv = (TextView) view.findViewById(R.id.desc1);
                desc2_tv = (TextView) view.findViewById(R.id.desc2);
                play_btn = (ImageButton) view.findViewById(R.id.ib_play);
                tv_likes = (TextView) view.findViewById(R.id.tv_likes_count);
                tv_comments = (TextView) view.findViewById(R.id.tv_comment_count);
                tv_hits = (TextView) view.findViewById(R.id.tv_view_count);
                dpRl = (RelativeLayout) view.findViewById(R.id.dp_ll);
            }


            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), VideoActivity.class);
                i.putExtra("SelectedPosition", recyclerView.getChildLayoutPosition(view));
                i.putExtra("IS_FOLLOWER_FEEDS_ADAPTER", true);
                // The activity is started with FLAG_ACTIVITY_NEW_TASK, as in the other launch
                // handlers in this holder.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(i);
            }

            /**
             * Fills one row. A letter avatar is drawn as the background, and the fetched profile
             * picture is loaded on top of it. The colour index chosen here is passed on to the
             * profile screen.
             */
            public void bindView(final VideosModel videosModel, final int position) {
                // The profile picture URL is built from the uploader's device id, not from the
                // model's PhotoURL field.
                Uri uri = Uri.parse("https://cdn.example/profilepic/" + videosModel.getDeviceId() + "_profilepic.jpg");

                int color_val = 0;
                // Names "na" and "anonymous" (any case) get no letter avatar and colour index 0.
                if (videosModel.getUploadedBy() != null && !videosModel.getUploadedBy().equalsIgnoreCase("na") && !videosModel.getUploadedBy().equalsIgnoreCase("anonymous")) {
                    Character firstLetter = videosModel.getUploadedBy().toUpperCase().charAt(0);
                    TextDrawable drawable;

                    // The colour rotates with row position. For example, position 7 gives 7 % 3 =
                    // 1, so category_color2 and colour index 1.
                    int modVal = position % 3;
                    switch (modVal) {
                        case 0:
                            color_val = 0;
                            drawable = setTextToImageView(String.valueOf(firstLetter), context.getResources().getColor(R.color.category_color1));
                            dp_iv.setBackgroundDrawable(drawable);
                            break;

                        case 1:
                            color_val = 1;
                            drawable = setTextToImageView(String.valueOf(firstLetter), context.getResources().getColor(R.color.category_color2));
                            dp_iv.setBackgroundDrawable(drawable);
                            break;
                        case 2:
                            color_val = 2;
                            drawable = setTextToImageView(String.valueOf(firstLetter), context.getResources().getColor(R.color.category_color3));
                            dp_iv.setBackgroundDrawable(drawable);
                            break;

                        default:
                            color_val = 0;


                    }
                } else {
                    color_val = 0;
                }

                dp_iv.setImageURI(uri);
                // Capitalizes the first letter, so "alice" becomes "Alice". This needs a non-empty
                // name.
                String strFull = videosModel.getUploadedBy().substring(0, 1).toUpperCase() + videosModel.getUploadedBy().substring(1);

                userName_tv.setText(strFull);
                imageView.setImageURI(videosModel.getVideoThumb());
                // Tags equal to "NA" (any case) hide the description line.
                if (videosModel.getTagValues() != null && !videosModel.getTagValues().equalsIgnoreCase("NA")) {
                    desc1_tv.setText(videosModel.getTagValues());
                } else {
                    desc1_tv.setVisibility(View.GONE);
                }

                // The likes string is parsed back to a number so it can be formatted with a count
                // suffix.
                tv_likes.setText(Utils.getCountwithSuffix(Long.parseLong(videosModel.getLikes())) + " Likes");
                // Thumbnail and play taps check for a network connection first and pass the bound
                // position, not the layout position.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (Utils.isNetworkConnectionAvailable(getActivity())) {
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            intent.putExtra("SelectedPosition", position);
                            intent.putExtra("IS_FOLLOWER_FEEDS_ADAPTER", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        } else {
                            Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                play_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isNetworkConnectionAvailable(getActivity())) {
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            intent.putExtra("SelectedPosition", position);
                            intent.putExtra("IS_FOLLOWER_FEEDS_ADAPTER", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(intent);
                        } else {
                            Toast.makeText(context, "no network connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                tv_comments.setText("" + Utils.getCountwithSuffix(videosModel.getComment_count()));
                tv_hits.setText("" + Utils.getCountwithSuffix(videosModel.getHits()));

                // Effectively final copy, so the click listener below can capture the chosen
                // colour index.
                int finalColor_val = color_val;
                // Opens the uploader's public profile with their name, device id, email and the
                // same colour index as the avatar.
                dpRl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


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

            /**
             * Builds a round drawable with one bold white uppercase letter on the given colour;
             * font size is 60 px.
             */
            private TextDrawable setTextToImageView(String firstLetter, int color) {
                return TextDrawable.builder().beginConfig()
                        .textColor(Color.WHITE)
                        .useFont(Typeface.DEFAULT)
                        .fontSize(60) /* size in px */
                        .bold()
                        .toUpperCase()
                        .endConfig()
                        .buildRound(firstLetter, color);
            }
        }
    }
}
