/*
 * Shows the user's favourite videos as a paged three-column grid. Each page comes from a web
 * service and is appended as the user scrolls to the bottom. onCreateView wires a scroll listener
 * and pull-to-refresh and then starts the first load; all of them end in
 * getFavouriteVideosUsingVolley, whose response goes to processUploadedVideos. That method parses
 * the JSON, fills videosModelArrayList and sets video_offset_value, the shared paging cursor: 0
 * means load from the start and replace, -1 means no further pages, and any other value is the
 * server's next offset. isRequestUnderProgress stops scroll and refresh from starting a second
 * request before the current one finishes.
 */
package com.prirotix.voicy.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prirotix.R;
import com.prirotix.adapter.MyFavVideosAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.FacebookSdk;

import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySoundsFragment extends Fragment {

    /**
     * Holds the USERID_AS_DEVICEID preference value, not the EMAIL preference, and it is what each
     * request sends as the EmailID parameter.
     */
    String user_email;
    /**
     * Static, so every instance of this fragment reads and replaces the same list view and
     * adapter; each onCreateView and each first-page response overwrites them.
     */
    public static RecyclerView favourite_videos_recyclerView;
    public static MyFavVideosAdapter adapter;
    /**
     * The same list object is handed to each new adapter; later pages are appended to it and the
     * adapter is then notified.
     */
    public ArrayList<VideosModel> videosModelArrayList;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView tv_no_items, tv_no_more_itesm;

    /**
     * Set when a request starts and cleared on each completion path (success, parse failure, null
     * response, network error), so page loads do not overlap.
     */
    boolean isRequestUnderProgress = false;
    boolean isFirstServiceCall = true;
    boolean haveMoreVideos = false;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    int video_offset_value = 0;
    SharedPreferences sharedPreferences;

    public MySoundsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_sounds, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        user_email = sharedPreferences.getString("USERID_AS_DEVICEID", null);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        favourite_videos_recyclerView = (RecyclerView) view.findViewById(R.id.uploaded_video_list);
        tv_no_items = view.findViewById(R.id.no_items_tv);
        tv_no_more_itesm = view.findViewById(R.id.noMore_items_tv);

        videosModelArrayList = new ArrayList<>();

        // Load the next page once the list can no longer scroll down
        favourite_videos_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the last row is fully shown, so this branch
                // runs each time scrolling settles at the bottom, not once per page.
                if (!recyclerView.canScrollVertically(1)) {
                    if (Utils.isNetworkConnectionAvailable(getActivity())) {
                        // A value of -1 marks the end of the list, so no request is made and the
                        // no-more label is shown instead; if a request is already running, the
                        // label is hidden and nothing is queued.
                        if (video_offset_value != -1 && !isRequestUnderProgress) {

                            String emailId = sharedPreferences.getString("EMAIL", null);
                            System.out.println("Scroll state changed >>>" + emailId);
                            // Loading is gated on the EMAIL preference being present, but the
                            // request itself sends user_email.
                            if (emailId != null) {
                                getFavouriteVideosUsingVolley(user_email, video_offset_value);
                            }
                        } else if (video_offset_value == -1) {
                            tv_no_more_itesm.setVisibility(View.VISIBLE);
                        } else {
                            tv_no_more_itesm.setVisibility(View.GONE);
                        }
                    } else
                        Toast.makeText(getActivity(), "No network available", Toast.LENGTH_SHORT).show();

                } else {
                    // Away from the bottom the no-more label is always hidden.
                    tv_no_more_itesm.setVisibility(View.GONE);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts paging at 0 so the response replaces the whole list; while a
                // request is in flight the gesture is ignored and that request's completion stops
                // the spinner.
                if (!isRequestUnderProgress) {
                    video_offset_value = 0;
                    getFavouriteVideosUsingVolley(user_email, video_offset_value);
                }
            }
        });

        // The first load needs both a connection and a stored login flag; it starts from offset 0.
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            boolean loginStatus = sharedPreferences.getBoolean("LOGIN_STATUS", false);
            if (loginStatus) {
                video_offset_value = 0;
                setUploadedVideos();
            } else {
                // Logged-out users get the empty state instead of a request.
                videosModelArrayList.clear();
                favourite_videos_recyclerView.setVisibility(View.GONE);
                tv_no_items.setVisibility(View.VISIBLE);
            }
        } else {

            // No request is made here; a later pull-to-refresh can still load the list.
            Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Loads from the current video_offset_value, which callers set to 0 first for a fresh list; if
     * the EMAIL preference is absent it does nothing and leaves the list and spinner as they are.
     */
    public void setUploadedVideos() {
        String emailId = sharedPreferences.getString("EMAIL", null);
        if (emailId != null) {
            getFavouriteVideosUsingVolley(user_email, video_offset_value);
        }
    }

    /**
     * Blocking alternative to the Volley path: the request runs on a background thread through
     * RequestService using the fragment's current video_offset_value, and the raw response string
     * goes to processUploadedVideos on the main thread.
     */
    public class GetFavouriteVideos extends AsyncTask<String, Void, String> {

        String emailID;

        GetFavouriteVideos(String emailID) {
            this.emailID = emailID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRequestUnderProgress = true;
            swipeRefreshLayout.setRefreshing(true);
        }

        @Override
        protected String doInBackground(String... strings) {

            String JSONResponse = "";
            RequestService requestService = new RequestService(FacebookSdk.getApplicationContext());
            try {
                JSONResponse = requestService.getFavouriteVideosByEmail(emailID, video_offset_value);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                JSONResponse = null;
            }

            return JSONResponse;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            processUploadedVideos(jsonResponse);
            // processUploadedVideos has already stopped the spinner, so this check normally finds
            // it off.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Marks a request in progress and shows the spinner before queuing, so scroll and refresh skip
     * further calls until a listener below clears the flag. Email and offset go as query
     * parameters; for example, offset 20 ends the URL with Offset=20.
     */
    public void getFavouriteVideosUsingVolley(String emailID, int offsetVal){
        swipeRefreshLayout.setRefreshing(true);
        isRequestUnderProgress=true;
        // An empty JSON object is passed as the body of the GET request.
        JSONObject request = new JSONObject();
        URL url = null;
        try {
            url = new URL("https://api.videoapp.example/dev/getfavouritevideos?EmailID=" + emailID + "&Offset=" + offsetVal);
            System.out.println("VOLLEY FAV VIDEOS URL >>>" + url);
        } catch (MalformedURLException e) {
            isRequestUnderProgress=false;
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url.toString(), request, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The parsed object is turned back into a string so this path and the background
                // task share one parser.
                processUploadedVideos(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the offset is left unchanged, so the next scroll to
                // the bottom retries the same page.
                isRequestUnderProgress=false;
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    public void processUploadedVideos(String jsonResponse) {
        // The spinner is stopped first, whatever the outcome of parsing.
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }

        if (jsonResponse != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                if (jsonObject.getInt("Status") == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("Videos");

                    if (jsonArray.length() > 0) {

                        // Offset 0 means a fresh load, so the old items are dropped before
                        // appending, and the old adapter is told at once so it holds no positions
                        // for removed items.
                        if (video_offset_value == 0) {
                            videosModelArrayList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        for (int i = 0; i < jsonArray.length(); i++) {
                            VideosModel videosModel = new VideosModel();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // getString, getInt and getLong throw JSONException for a missing key,
                            // so an item lacking any unguarded field aborts the page and sets the
                            // offset to -1; the fields checked with has() are optional.
                            videosModel.setVideoUrl(jsonObject1.getString("VideoURL"));
                            videosModel.setVideoThumb(jsonObject1.getString("VideoThumbURL"));
                            videosModel.setVideoId(jsonObject1.getString("VideoID"));
                            videosModel.setCategory(jsonObject1.getString("Category"));
                            videosModel.setSoundId(jsonObject1.getString("SoundID"));
                            // Likes arrives as a number and is stored as text, while Hits arrives
                            // as text and is stored as an int.
                            videosModel.setLikes(String.valueOf(jsonObject1.getInt("Likes")));
                            videosModel.setHits(Integer.parseInt(jsonObject1.getString("Hits")));
                            videosModel.setDeviceId(jsonObject1.getString("DeviceID"));
                            if (jsonObject1.has("IsWatermarkAdded")) {
                                videosModel.setIsWatermarkAdded(jsonObject1.getInt("IsWatermarkAdded"));
                            }
                            if (jsonObject1.has("PhotoURL")) {
                                videosModel.setUploadUserPic(jsonObject1.getString("PhotoURL"));
                            }
                            videosModel.setComment_privacy(jsonObject1.getInt("CommentPrivacy"));
                            videosModel.setVideo_privacy(jsonObject1.getInt("VideoPrivacy"));
                            videosModel.setComment_count(jsonObject1.getLong("CommentCount"));
                            // The email comes from the stored preference, not from the response.
                            videosModel.setEmailID(sharedPreferences.getString("EMAIL", null));
                            if (jsonObject1.has("DescriptionNew")) {
                                videosModel.setTagValues(jsonObject1.getString("DescriptionNew"));
                            }
                            if (jsonObject1.has("DuetPrivacy")) {
                                videosModel.setDuetPrivacy(jsonObject1.getInt("DuetPrivacy"));
                            }

                            videosModelArrayList.add(videosModel);

                        }

                        // Later pages only notify the existing adapter; a first page (offset 0)
                        // builds a fresh three-column vertical grid and a new adapter over the
                        // list, replacing the static references.
                        if (video_offset_value != 0 && video_offset_value != -1) {
                            adapter.notifyDataSetChanged();
                        } else {
                            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                            favourite_videos_recyclerView.setLayoutManager(staggeredGridLayoutManager);
                            favourite_videos_recyclerView.setItemAnimator(null);
                            adapter = new MyFavVideosAdapter(getActivity(), getActivity(), videosModelArrayList, "");
                            favourite_videos_recyclerView.setAdapter(adapter);
                        }


                        if (jsonObject.has("Offset")) {
                            // Offset in the response is a string holding the next page's start.
                            // Example: a request with Offset=0 returns items and Offset "20", so
                            // the next bottom scroll requests Offset=20 and its items are
                            // appended. Without an Offset key the cursor goes back to 0, so the
                            // next bottom scroll reloads page one and replaces the list.
                            video_offset_value = Integer.parseInt(jsonObject.getString("Offset"));
                        } else {
                            video_offset_value = 0;
                        }

                    } else {
                        // An empty page means the end has been reached; -1 stops further scroll
                        // requests and makes the scroll listener show the no-more label.
                        video_offset_value = -1;
                    }

                } else {
                    // A Status other than 1 resets the cursor to 0 and keeps the current items.
                    video_offset_value = 0;
                }

                isRequestUnderProgress = false;

            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing required field ends paging.
                video_offset_value = -1;
                isRequestUnderProgress = false;
            }
        } else {
            // A null response, as from a timeout in the background task, also ends paging.
            video_offset_value = -1;
            isRequestUnderProgress = false;
        }

        // The empty state is decided from the whole list, not this page, so a failed later page
        // keeps the items already shown; INVISIBLE keeps the label's space in the layout, unlike
        // GONE.
        if (videosModelArrayList.size() <= 0) {
            tv_no_items.setText("no videos");
            tv_no_items.setVisibility(View.VISIBLE);
            favourite_videos_recyclerView.setVisibility(View.GONE);
        } else {
            favourite_videos_recyclerView.setVisibility(View.VISIBLE);
            tv_no_items.setVisibility(View.INVISIBLE);
        }
    }
}
