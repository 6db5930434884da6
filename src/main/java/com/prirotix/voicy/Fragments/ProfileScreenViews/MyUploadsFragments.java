/*
 * Shows the signed-in user's own uploaded videos in a three-column staggered grid and loads them
 * page by page from the service endpoint getvideosbyemail. Loading starts from a visible hint, a
 * pull to refresh or a scroll to the bottom of the list. Each of these reads the "EMAIL"
 * preference and skips the request when it is missing. getUploadVideosUsingVolley posts the
 * address and offset as a JSON body through the shared Volley queue, and processUploadedVideos
 * turns the reply into VideosModel items for the AccountVideoFeedsAdapter and stores the next
 * offset, with -1 meaning no more pages. Every parsed video is stamped with the signed-in user's
 * address from preferences instead of a value from the reply. isRequestUnderProgress keeps scroll
 * and refresh events from starting a second load while one is pending.
 */
package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.prirotix.R;
import com.prirotix.adapter.AccountVideoFeedsAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.ServiceHelper;
import com.prirotix.voicy.WebService.VolleySingleton;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUploadsFragments extends Fragment {
    SwipeRefreshLayout swipeRefreshLayout;
    public static RecyclerView uploaded_videos_recyclerView;
    TextView tv_no_items, tv_no_more_itesm;
    SharedPreferences sharedPreferences;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    /**
     * Static and replaced each time a first page (offset 0) is parsed; later pages only notify it.
     */
    public static AccountVideoFeedsAdapter adapter;

    String user_email;
    /**
     * Static and given a new empty list in each onCreateView, so every instance shares whichever
     * list was created last.
     */
    public static ArrayList<VideosModel> videosModelArrayList;
    boolean isRequestUnderProgress = false, isFirstServiceCall = true;
    boolean haveMoreVideos = false;
    /**
     * 0 means the next reply replaces the list, a positive value is the server-given start of the
     * next page, and -1 means the last load returned no videos or could not be parsed.
     */
    int video_offset_value = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_uploads_fragments, container, false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        user_email = sharedPreferences.getString("EMAIL", null);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        uploaded_videos_recyclerView = view.findViewById(R.id.uploaded_video_list);
        tv_no_items = view.findViewById(R.id.no_items_tv);
        tv_no_more_itesm = view.findViewById(R.id.noMore_items_tv);
        videosModelArrayList = new ArrayList<>();
        uploaded_videos_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list is at its bottom edge, or too
                // short to scroll at all, which is the trigger for the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    if (Utils.isNetworkConnectionAvailable(getActivity())) {
                        // Loads only while pages remain and nothing is pending; otherwise the
                        // footer message shows only once the end marker -1 has been reached.
                        if (video_offset_value != -1 && !isRequestUnderProgress) {
                            String email = sharedPreferences.getString("EMAIL", null);
                            if (email != null) {
                                getUploadVideosUsingVolley(email, video_offset_value);
                            }
                        } else {
                            if (video_offset_value == -1) {
                                tv_no_more_itesm.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the footer's space in the
                                // layout.
                                tv_no_more_itesm.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "No network available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    tv_no_more_itesm.setVisibility(View.INVISIBLE);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes processUploadedVideos clear the list and rebuild the
                // adapter; a refresh during a running request starts nothing.
                if (!isRequestUnderProgress) {
                    video_offset_value = 0;
                    String email = sharedPreferences.getString("EMAIL", null);
                    if (email != null) {
                        getUploadVideosUsingVolley(email, video_offset_value);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loading is started only from here and from the scroll and refresh listeners;
        // onCreateView itself does not start a request.
        if (isVisibleToUser && getActivity() != null) {
            if (Utils.isNetworkConnectionAvailable(getActivity())) {
                if (sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
                    video_offset_value = 0;
                    String email = sharedPreferences.getString("EMAIL", null);
                    if (email != null) {
                        getUploadVideosUsingVolley(email, video_offset_value);
                    }
                } else {
                    // A logged-out user sees the empty message, but the list itself is not cleared
                    // here.
                    uploaded_videos_recyclerView.setVisibility(View.GONE);
                    tv_no_items.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key", "Jordan");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void getUploadVideosUsingVolley(String email, int offset) {
        // The spinner and the flag are set first so the scroll and refresh listeners treat the
        // load as running.
        swipeRefreshLayout.setRefreshing(true);
        isRequestUnderProgress = true;
        JSONObject jsonObject = new JSONObject();
        URL url = null;
        try {
            // The endpoint name is appended to the base URL from ServiceHelper.
            url = new URL(ServiceHelper.getBaseURl() + "getvideosbyemail");
            System.out.println("VOLLEY MY UPLOADS VIDEOS URL >>>" + url);
            // The body carries the address and offset, for example
            // {"EmailID":"<email>","Offset":20} for the page at offset 20.
            jsonObject.put("EmailID", email);
            jsonObject.put("Offset", offset);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            isRequestUnderProgress = false;
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                (Request.Method.POST, url.toString(), jsonObject, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // This processUploadedVideos does not touch the spinner, so it is stopped
                        // here after parsing.
                        processUploadedVideos(response.toString());
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The offset is left unchanged on failure, so a later bottom scroll or
                        // refresh retries the same page.
                        isRequestUnderProgress = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    public void processUploadedVideos(String serviceResponse) {
        if (serviceResponse != null) {
            try {
                JSONObject response = new JSONObject(serviceResponse);
                // Status 1 is success; any other status keeps the list as it is and sets the
                // offset to 0, so the next load replaces the list from the first page.
                int status = response.getInt("Status");
                if (status == 1) {
                    JSONArray videoJsonArray = response.getJSONArray("Videos");
                    if (videoJsonArray.length() > 0) {
                        // Offset 0 marks a first-page load, so old items are dropped only when the
                        // new page actually has videos.
                        if (video_offset_value == 0) {
                            videosModelArrayList.clear();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        for (int i = 0; i < videoJsonArray.length(); i++) {
                            VideosModel videosModelObj = new VideosModel();
                            JSONObject jsonObject = videoJsonArray.getJSONObject(i);
                            videosModelObj.setUniqueName(jsonObject.getString("UniqueName"));
                            // PhotoURL, IsWatermarkAdded, DescriptionNew and DuetPrivacy are
                            // optional; every other key read here is required, and a missing one
                            // throws JSONException, which stops the rest of the page and sets the
                            // end marker -1.
                            if (jsonObject.has("PhotoURL")) {
                                videosModelObj.setUploadUserPic(jsonObject.getString("PhotoURL"));
                            }
                            videosModelObj.setVideoUrl(jsonObject.getString("VideoURL"));
                            videosModelObj.setVideoThumb(jsonObject.getString("VideoThumbURL"));
                            videosModelObj.setVideoId(jsonObject.getString("VideoID"));
                            videosModelObj.setCategory(jsonObject.getString("Category"));
                            videosModelObj.setSoundId(jsonObject.getString("SoundID"));
                            // Likes arrives as a number and is stored as text, while Hits arrives
                            // as text and is parsed to int.
                            videosModelObj.setLikes(String.valueOf(jsonObject.getInt("Likes")));
                            videosModelObj.setHits(Integer.parseInt(jsonObject.getString("Hits")));
                            videosModelObj.setDeviceId(jsonObject.getString("DeviceID"));
                            videosModelObj.setUploadedBy(jsonObject.getString("UploadedBy"));
                            if (jsonObject.has("IsWatermarkAdded")) {
                                videosModelObj.setIsWatermarkAdded(jsonObject.getInt("IsWatermarkAdded"));
                            }
                            videosModelObj.setComment_privacy(jsonObject.getInt("CommentPrivacy"));
                            videosModelObj.setVideo_privacy(jsonObject.getInt("VideoPrivacy"));
                            videosModelObj.setComment_count(jsonObject.getLong("CommentCount"));
                            //the uploader is the signed-in user
                            videosModelObj.setEmailID(sharedPreferences.getString("EMAIL", null));
                            if (jsonObject.has("DescriptionNew")) {
                                videosModelObj.setTagValues(jsonObject.getString("DescriptionNew"));
                            }
                            if (jsonObject.has("DuetPrivacy")) {
                                videosModelObj.setDuetPrivacy(jsonObject.getInt("DuetPrivacy"));
                            }
                            videosModelArrayList.add(videosModelObj);
                        }
                        if (video_offset_value != 0 && video_offset_value != -1) {//next page: append to the existing adapter
                            adapter.notifyDataSetChanged();
                        } else {
                            // Reached on a first-page load: a new three-column vertical grid and a
                            // new adapter over the shared list replace the old ones, and item
                            // animations are turned off.
                            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                            uploaded_videos_recyclerView.setLayoutManager(staggeredGridLayoutManager); //Staggered GridView Layout manager
                            uploaded_videos_recyclerView.setItemAnimator(null);
                            adapter = new AccountVideoFeedsAdapter(getActivity(), getActivity(), videosModelArrayList, "");
                            uploaded_videos_recyclerView.setAdapter(adapter);
                        }
                        // The reply's Offset becomes the next page start; for example "40" makes
                        // the next bottom scroll post Offset 40. If Offset is missing, the offset
                        // falls back to 0 and the next scroll reloads and replaces the list.
                        if (response.has("Offset")) {
                            video_offset_value = Integer.parseInt(response.getString("Offset"));
                        } else {
                            video_offset_value = 0;
                        }
                    } else {
                        // An empty page means the end of the list, so later bottom scrolls show
                        // the footer instead of loading.
                        video_offset_value = -1;//limit is over
                    }
                } else {
                    video_offset_value = 0;
                }
                isRequestUnderProgress = false;
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure is treated like the end of the list, so bottom scrolls stop
                // loading until a refresh or visible hint resets the offset to 0.
                video_offset_value = -1;//limit is over
                isRequestUnderProgress = false;
            }
        } else {
            video_offset_value = -1;//limit is over
            isRequestUnderProgress = false;
        }
        // Runs after every reply, whatever its outcome, so the empty message and the grid never
        // show together.
        if (videosModelArrayList.size() <= 0) {
            tv_no_items.setText("No upload videos");
            tv_no_items.setVisibility(View.VISIBLE);
            uploaded_videos_recyclerView.setVisibility(View.GONE);
        } else {
            uploaded_videos_recyclerView.setVisibility(View.VISIBLE);
            tv_no_items.setVisibility(View.INVISIBLE);
        }
    }
}
