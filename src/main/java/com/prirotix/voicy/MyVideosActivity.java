/*
 * Shows the signed-in user's uploaded videos in a two-column staggered grid, with totals of likes,
 * views and videos above it. onCreate checks the network and starts GetVideosByEmail. That task
 * reads the stored email from default SharedPreferences, fetches JSON through RequestService,
 * builds one VideosModel per entry, adds likes and hits into count_like and count_hits, and
 * attaches a MyVideosAdapter. UpdateVideoFlag sends a flag change for one entry, then removes the
 * entry and subtracts its counts from the totals. Both tasks show a non-cancelable progress dialog
 * while running.
 */
package com.prirotix.voicy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.adapter.MyVideosAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.WebService.RequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideosActivity extends Activity {
    RecyclerView gridView;
    MyVideosAdapter adapter;
    TextView likes_tv, views_tv, videos_tv, empty_tv;
    RelativeLayout rLayout;

    private StaggeredGridLayoutManager staggeredGridLayoutManager;
    ArrayList<VideosModel> videosModelArrayList;

    String email;
    String language;
    String videoId;
    private boolean isActivityRestarting = false;
    String videoIdFromBackStack = "";
    private SharedPreferences preferences;
    /**
     * Running totals that start at 0; GetVideosByEmail adds to them without resetting, and
     * UpdateVideoFlag subtracts from them.
     */
    int count_like = 0;
    int count_hits = 0;

    Tracker mTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_my_videos);


        mTracker = ((Application) getApplication()).getDefaultTracker();

        preferences = PreferenceManager.getDefaultSharedPreferences(MyVideosActivity.this);

        gridView = (RecyclerView) findViewById(R.id.videoList);
        TextView textView1 = (TextView) findViewById(R.id.title1);
        TextView textView2 = (TextView) findViewById(R.id.title2);
        TextView textView3 = (TextView) findViewById(R.id.title3);
        likes_tv = (TextView) findViewById(R.id.likesTV);
        views_tv = (TextView) findViewById(R.id.viewsTV);
        videos_tv = (TextView) findViewById(R.id.videosTV);
        empty_tv = (TextView) findViewById(R.id.empty);

        rLayout = (RelativeLayout) findViewById(R.id.view);

        new Utils(MyVideosActivity.this);

        textView1.setTypeface(Utils.typeface_karla_regular);
        textView2.setTypeface(Utils.typeface_karla_regular);
        textView3.setTypeface(Utils.typeface_karla_regular);

        likes_tv.setTypeface(Utils.typeface_karla_bold);
        views_tv.setTypeface(Utils.typeface_karla_bold);
        videos_tv.setTypeface(Utils.typeface_karla_bold);

        empty_tv.setTypeface(Utils.typeface_karla_regular);

        // Two columns, scrolling vertically.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        gridView.setLayoutManager(staggeredGridLayoutManager);
        // With no item animator, the range-change notification in onResume redraws rows without
        // change animations.
        gridView.setItemAnimator(null);

        videosModelArrayList = new ArrayList<VideosModel>();

        // Without a network only a toast appears; the grid stays empty and the totals keep their
        // layout defaults.
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            new GetVideosByEmail(true).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("ManagedVideosActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // A non-empty "VIDEO_ID_PREF" value triggers a redraw of every row on return. The value
        // itself is not used further here, and this class does not clear it.
        videoIdFromBackStack = preferences.getString("VIDEO_ID_PREF", "");

        if (videoIdFromBackStack != null && !videoIdFromBackStack.equals("")) {
            if (adapter != null) {

                adapter.notifyItemRangeChanged(0, videosModelArrayList.size());
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class GetVideosByEmail extends AsyncTask<String, Void, String> {

        Activity context;
        ProgressDialog dialog;
        boolean status;

        GetVideosByEmail(boolean status) {
            this.status = status;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(MyVideosActivity.this);
            // The non-cancelable dialog blocks input until onPostExecute dismisses it.
            dialog.setCancelable(false);
            dialog.setMessage("Loading...");
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = null;

            // The email is read from "EMAIL" and may be null if it was never stored; it is passed
            // on as is.
            String email = preferences.getString("EMAIL", null);

            // On a socket timeout the response stays null, and onPostExecute then only dismisses
            // the dialog.
            try {
                response = new RequestService(getApplicationContext()).getVideosByEmail(email, true);
            } catch (SocketTimeoutException e) {
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (response != null) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // Status "1" means success. Within it, a body containing "End of table" means
                    // no videos and shows the empty message instead of the grid; any other status,
                    // or a JSON parse error, shows the same empty state.
                    if (obj.getString("Status").equals("1")) {

                        if (response.contains("End of table")) {
                            empty_tv.setVisibility(View.VISIBLE);
                            rLayout.setVisibility(View.GONE);

                        } else {

                            JSONArray array = obj.getJSONArray("Videos");

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject inner = array.getJSONObject(i);

                                VideosModel model = new VideosModel();

                                // IsWatermarkAdded, DuetPrivacy and CommentCount are optional. The
                                // other keys are required: a missing one throws JSONException,
                                // which shows the empty state even if earlier entries parsed.
                                if (inner.has("IsWatermarkAdded")) {
                                    model.setIsWatermarkAdded(inner.getInt("IsWatermarkAdded"));
                                }

                                if (inner.has("DuetPrivacy")) {
                                    model.setDuetPrivacy(inner.getInt("DuetPrivacy"));
                                }

                                model.setVideoUrl(inner.getString("VideoURL"));
                                model.setVideoThumb(inner.getString("VideoThumbURL"));
                                model.setUploadedBy(inner.getString("UploadedBy"));
                                model.setVideoId(inner.getString("VideoID"));
                                model.setCategory(inner.getString("Category"));
                                model.setSoundId(inner.getString("SoundID"));
                                model.setLikes(inner.getString("Likes"));
                                model.setHits(Integer.parseInt(inner.getString("Hits")));
                                model.setFlag(Integer.parseInt(inner.getString("Flag")));

                                // Likes is kept as a string in the model but parsed for the total.
                                // Example: entries with Likes "3" and "5" and Hits "10" and "20"
                                // give totals of 8 and 30.
                                int likes = Integer.parseInt(inner.getString("Likes"));
                                int hits = Integer.parseInt(inner.getString("Hits"));
                                count_like = count_like + likes;
                                count_hits = count_hits + hits;

                                if (inner.has("CommentCount")) {
                                    model.setComment_count(inner.getLong("CommentCount"));
                                }

                                // Any value other than "0" maps to 1, so both privacy fields hold
                                // only 0 or 1.
                                if (inner.getString("CommentPrivacy").equalsIgnoreCase("0")) {
                                    model.setComment_privacy(0);
                                } else {
                                    model.setComment_privacy(1);
                                }

                                if (inner.getString("VideoPrivacy").equalsIgnoreCase("0")) {
                                    model.setVideo_privacy(0);
                                } else {
                                    model.setVideo_privacy(1);
                                }

                                videosModelArrayList.add(model);
                            }

                            // The adapter wraps the same list that UpdateVideoFlag later removes
                            // from, so its notifyDataSetChanged shows the removal.
                            adapter = new MyVideosAdapter(getApplicationContext(), videosModelArrayList);
                            gridView.setAdapter(adapter);

                            likes_tv.setText(String.valueOf(count_like));
                            views_tv.setText(String.valueOf(count_hits));
                            videos_tv.setText(String.valueOf(videosModelArrayList.size()));

                        }
                    } else {
                        empty_tv.setVisibility(View.VISIBLE);
                        rLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    empty_tv.setVisibility(View.VISIBLE);
                    rLayout.setVisibility(View.GONE);
                }

            }
        }
    }


    /**
     * Sends the new flag for the entry at index, which must be valid in videosModelArrayList.
     * onPostExecute does not read the response: it removes the entry and lowers the totals.
     */
    public class UpdateVideoFlag extends AsyncTask<Void, Void, String> {

        Activity context;
        ProgressDialog dialog;
        int index = 0;
        int flag = 0;

        public UpdateVideoFlag(int index, int flag) {
            this.index = index;
            this.flag = flag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            dialog = new ProgressDialog(MyVideosActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Updating...");
            dialog.show();
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;
            try {
                RequestService requestService = new RequestService(getApplicationContext());
                response = requestService.updateVideoFlag(videosModelArrayList.get(index).getCategory(), videosModelArrayList.get(index).getVideoId(), flag);
            } catch (SocketTimeoutException e) {
            }
            return response;
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The totals are lowered before the entry is removed, which is why the count shown is
            // size minus one. Example: totals of 8 likes and 30 hits, after removing an entry with
            // 3 likes and 10 hits, become 5 and 20.
            count_like = count_like - Integer.parseInt(videosModelArrayList.get(index).getLikes());
            count_hits = count_hits - videosModelArrayList.get(index).getHits();

            likes_tv.setText(String.valueOf(count_like));
            views_tv.setText(String.valueOf(count_hits));
            videos_tv.setText(String.valueOf(videosModelArrayList.size() - 1));

            videosModelArrayList.remove(index);
            // adapter is set only by a successful load in GetVideosByEmail, so this task relies on
            // that load having finished.
            adapter.notifyDataSetChanged();

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }


    }

}
