/*
 * Shows the signed-in user's uploaded videos in a three-column staggered grid, loaded page by page
 * from a web service keyed by the stored email. onCreateView wires a scroll listener for the next
 * page and a swipe-to-refresh listener, and loads the first page when there is network and the
 * login flag is set. Each fetch runs in a GetUploadedVideos task whose background call sends the
 * current offset and whose result goes to processUploadedVideos on the main thread. That method
 * parses the JSON, fills the shared list, rebuilds or notifies the adapter and moves
 * video_offset_value.
 */
package com.prirotix.voicy.fragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prirotix.R;
import com.prirotix.adapter.AccountVideoFeedsAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.FacebookSdk;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUploadsFragments extends Fragment {

    /**
     * isRequestUnderProgress is set in onPreExecute and cleared on every path of
     * processUploadedVideos, and both listeners skip a fetch while it is true, so requests do not
     * overlap.
     */
    boolean isRequestUnderProgress = false,
            isFirstServiceCall = true, haveMoreVideos = false;

    /**
     * Offset sent with the next request: 0 asks for the first page and makes the reply replace the
     * list, -1 marks that no more pages remain, and other values come from the server's "Offset"
     * field.
     */
    int video_offset_value = 0;
    StaggeredGridLayoutManager staggeredGridLayoutManager;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, so the adapter, the view and the list are shared by every instance of this fragment;
     * onCreateView swaps in a new empty list each time.
     */
    public static AccountVideoFeedsAdapter adapter;
    SharedPreferences sharedPreferences;
    public static RecyclerView uploaded_videos_recyclerView;
    public static ArrayList<VideosModel> videosModelArrayList;
    TextView tv_no_items, tv_no_more_itesm;

    String user_email;

    public MyUploadsFragments() {

        // Required empty public constructor
    }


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
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the grid has reached its bottom, which is
                // the trigger for the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    if (Utils.isNetworkConnectionAvailable(getActivity())) {
                        // No fetch once the end is reached (-1) or while a request runs; the end
                        // label is shown only in the -1 case.
                        if (video_offset_value != -1 && !isRequestUnderProgress) {
                            // A null email means the user is not signed in, so nothing is
                            // requested.
                            String userEmail = sharedPreferences.getString("EMAIL", null);
                            if (userEmail != null) {
                                new GetUploadedVideos(userEmail).execute();
                            }
                        } else {
                            if (video_offset_value == -1) {
                                tv_no_more_itesm.setVisibility(View.VISIBLE);
                            } else
                                tv_no_more_itesm.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Toast.makeText(getActivity(), "No network available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Hides the end label as soon as the list can scroll down again.
                    tv_no_more_itesm.setVisibility(View.INVISIBLE);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isRequestUnderProgress) {
                    // Resetting to 0 makes processUploadedVideos clear the list and rebuild the
                    // grid; the email used is the one cached when the view was created.
                    video_offset_value = 0;
                    new GetUploadedVideos(user_email).execute();
                }
            }
        });

        // The first page loads only with network and LOGIN_STATUS true; without login an
        // empty-state label replaces the grid, and without network only a toast is shown.
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            Boolean loginStatus = sharedPreferences.getBoolean("LOGIN_STATUS", false);
            if (loginStatus) {
                video_offset_value = 0;
                setUploadedVideos();
            } else {
                uploaded_videos_recyclerView.setVisibility(View.GONE);
                tv_no_items.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
        }


        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key","Jordan");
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

    public void setUploadedVideos() {
        // Starts no task and no spinner when no email is stored.
        String userEmail = sharedPreferences.getString("EMAIL", null);
        if (userEmail != null) {
            new GetUploadedVideos(userEmail).execute();
        }
    }

    /**
     * Example: with offset 0 the server returns 12 videos and Offset "12", so the list is cleared,
     * 12 items are added, the grid is rebuilt and the offset becomes 12; the next bottom scroll
     * asks from 12, and an empty reply sets -1. A null reply, a parse error or an empty array also
     * set -1, while a Status other than 1 resets to 0.
     */
    public void processUploadedVideos(String str) {
        if (str != null) {
            try {
                JSONObject jsonResponse = new JSONObject(str);
                int status = jsonResponse.getInt("Status");
                if (status == 1)
                {
                    JSONArray jsonArray = jsonResponse.getJSONArray("Videos");
                    if (jsonArray.length() > 0)
                    {
                        // Clearing happens only when the reply has items, so a refresh that
                        // returns none keeps the old videos on screen.
                        if (video_offset_value == 0) {
                            videosModelArrayList.clear();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            VideosModel videosModel = new VideosModel();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            videosModel.setVideoUrl(jsonObject.getString("VideoURL"));
                            videosModel.setVideoThumb(jsonObject.getString("VideoThumbURL"));
                            videosModel.setVideoId(jsonObject.getString("VideoID"));
                            videosModel.setCategory(jsonObject.getString("Category"));
                            videosModel.setSoundId(jsonObject.getString("SoundID"));
                            // Likes is read as a number and stored as text, while Hits is read as
                            // text and parsed to an int.
                            videosModel.setLikes(String.valueOf(jsonObject.getInt("Likes")));

                            videosModel.setHits(Integer.parseInt(jsonObject.getString("Hits")));
                            videosModel.setDeviceId(jsonObject.getString("DeviceID"));
                            // Fields checked with has() are optional; any other missing key throws
                            // JSONException, which stops the batch with earlier items already
                            // added and sets the offset to -1.
                            if (jsonObject.has("IsWatermarkAdded")) {
                                videosModel.setIsWatermarkAdded(jsonObject.getInt("IsWatermarkAdded"));
                            }
                            videosModel.setComment_privacy(jsonObject.getInt("CommentPrivacy"));
                            videosModel.setVideo_privacy(jsonObject.getInt("VideoPrivacy"));
                            videosModel.setComment_count(jsonObject.getLong("CommentCount"));
                            // Each item gets the stored email, not a value from the response.
                            videosModel.setEmailID(sharedPreferences.getString("EMAIL", null));

                            if (jsonObject.has("DescriptionNew")) {
                                videosModel.setTagValues(jsonObject.getString("DescriptionNew"));
                            }
                            if (jsonObject.has("DuetPrivacy")) {
                                videosModel.setDuetPrivacy(jsonObject.getInt("DuetPrivacy"));
                            }
                            videosModelArrayList.add(videosModel);
                        }
                        // The offset here is still the one the request was sent with, because it
                        // is updated only after this block; a first page gets a new layout manager
                        // and adapter.
                        if (video_offset_value == 0 || video_offset_value == -1) {
                            staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
                            uploaded_videos_recyclerView.setLayoutManager(staggeredGridLayoutManager);
                            uploaded_videos_recyclerView.setItemAnimator(null);
                            // The adapter holds this same list object, so later pages only need
                            // notifyDataSetChanged.
                            adapter = new AccountVideoFeedsAdapter(getActivity(), getActivity(), videosModelArrayList, "");
                            uploaded_videos_recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // The server sends the offset as a string; with no "Offset" key the value
                        // falls back to 0, so the next bottom scroll fetches the first page again
                        // and replaces the list.
                        if (jsonResponse.has("Offset")) {
                            video_offset_value = Integer.parseInt(jsonResponse.getString("Offset"));
                        } else {
                            video_offset_value = 0;
                        }
                    }
                    else {
                        video_offset_value = -1;
                    }
                }
                else {
                    video_offset_value = 0;
                }
                isRequestUnderProgress = false;
            } catch (JSONException e) {
                e.printStackTrace();
                video_offset_value = -1;
                isRequestUnderProgress = false;
            }
        }
        else {
            video_offset_value = -1;
            isRequestUnderProgress = false;
        }
        // The empty state is decided from the list size after every reply, including failed ones.
        if(videosModelArrayList.size()<=0)
        {
            tv_no_items.setText("no videos");
            tv_no_items.setVisibility(View.VISIBLE);
            uploaded_videos_recyclerView.setVisibility(View.GONE);
        }
        else {
            uploaded_videos_recyclerView.setVisibility(View.VISIBLE);
            tv_no_items.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * The email comes through the constructor; the varargs passed to doInBackground are not used.
     */
    public class GetUploadedVideos extends AsyncTask<String, Void, String>
    {

        String emailID;

        GetUploadedVideos(String email) {
            emailID = email;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background call, so the busy flag is already set
            // by the time any listener checks it again.
            isRequestUnderProgress = true;
            swipeRefreshLayout.setRefreshing(true);
        }
        @Override
        protected String doInBackground(String... strings) {
            // Uses the application context from FacebookSdk instead of the fragment's activity.
            Context context = FacebookSdk.getApplicationContext();
            RequestService service = new RequestService(context);
            String val;
            try {
                // The offset field is read on the background thread at call time; a socket timeout
                // yields null, which processUploadedVideos treats as the end of the list.
                val = service.getProfileVideosByEmail(emailID, video_offset_value);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                val = null;
            }
            return val;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Parsing comes first, then the spinner started in onPreExecute is stopped.
            processUploadedVideos(s);
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }


}
