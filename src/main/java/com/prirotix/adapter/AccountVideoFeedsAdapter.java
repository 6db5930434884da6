/*
 * Shows a user's own videos as a grid of thumbnails that open the player on tap and can be deleted
 * on long press. Each bound holder captures its position. A tap sends that position to
 * VideoActivity. A long press goes through showAlert, then an UpdateVideoFlag task that posts flag
 * 0 for the video; on a status of 1 it drops the item from the list and refreshes the grid. The
 * list and context are static, so the latest constructor call, or onCreateViewHolder call for the
 * context, sets them for every instance of the class.
 */
package com.prirotix.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountVideoFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater mInflater;
    /**
     * Static, so assigning it in the constructor replaces the list seen by every instance and by
     * any code reading AccountVideoFeedsAdapter.modelArrayList; removals in UpdateVideoFlag change
     * this same list.
     */
    public static ArrayList<VideosModel> modelArrayList;
    static Context context;
    GridView lvObj;
    MediaPlayer mediaPlayer;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Activity latestVideosFragment;
    private Random mRandom = new Random();
    private int VIDEO_TYPE = 0x1;
    private int AD_TYPE = 0x2;
    ArrayList<String> videoIdList;
    private static int REQUEST_FOR_ACTIVITY_CODE = 1;
    private static View nativeAdContainer;
    String videoId;

    public AccountVideoFeedsAdapter(Activity latestVideosFragment, Context context, ArrayList<VideosModel> modelArrayList, String videoId) {
        // The caller's list is kept by reference, so the caller and the adapter see the same items
        // and the same removals.
        this.modelArrayList = modelArrayList;
        this.context = context;
        this.latestVideosFragment = latestVideosFragment;
        this.videoId=videoId;
        mediaPlayer = new MediaPlayer();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final VideosModel object = modelArrayList.get(position);
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        holder.bindView(object, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Replaces the static context with the parent's context; later dialogs, toasts and intents
        // use whichever context was set last.
        context = viewGroup.getContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.videos_show_layout, null);
        VideoViewHolder viewHolder = new VideoViewHolder(convertView);
        return viewHolder;
    }
    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every position its own view type, so RecyclerView only
        // reuses a holder for the position it was created for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView imageView;
        private VideosModel video;

        public VideoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
        }

        /**
         * position is captured by both listeners below and stays fixed until the holder is bound
         * again, for example after notifyDataSetChanged.
         */
        public void bindView(VideosModel video, final int position) {
            this.video = video;
            imageView.setImageURI(this.video.getVideoThumb());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        Intent in = new Intent(context, VideoActivity.class);
                        in.putExtra("SelectedPosition", position);
                        in.putExtra("IS_ACCOUNT_VIDEO_FEEDS_ADAPTER", true);
                        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not
                        // an Activity.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity(in);
                    }
                }
            });
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showAlert(null, position);
                    // Returning true consumes the long press, so the tap listener does not also
                    // fire.
                    return true;
                }
            });

        }

        @Override
        public void onClick(View v) {

        }
    }

    void updateViewSize(@Nullable ImageInfo imageInfo) {

    }

    /**
     * The long-press handler passes null for text, so the dialog shows only the title and the two
     * buttons. The dialog is not cancelable, so the user must pick Delete or Cancel.
     */
    private void showAlert(String text, final int pos) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Are you sure delete this video?");
        builder.setMessage(text);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With no network the task is not started and nothing is removed; the dialog is
                // dismissed in both cases.
                if (Utils.isNetworkConnectionAvailable(FacebookSdk.getApplicationContext())) {
                    new UpdateVideoFlag(pos,0).execute();
                } else {
                    Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Runs one flag update for the item at index. onPreExecute reads the category and videoId on
     * the UI thread and shows a blocking progress dialog. doInBackground sends the request, and
     * onPostExecute reads the JSON reply.
     */
    public class UpdateVideoFlag extends AsyncTask<String, Void, String> {
        ProgressDialog dialog;
        String category, videoId;
        RequestService requestService;
        int index = 0;
        int flag=0;


        public UpdateVideoFlag(int index,int flag) {
            this.index = index;
            this.flag=flag;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            requestService = new RequestService(context);
            // The values are read before the background step, so the request uses the item that
            // was at index when the task started.
            VideosModel videosModel = modelArrayList.get(index);
            category = videosModel.getCategory();
            videoId = videosModel.getVideoId();
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
            dialog.setMessage("Updating...");
            dialog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                return requestService.updateVideoFlag(category, videoId,flag);
            } catch (SocketTimeoutException e) {
                // A timeout becomes the string "Exception", which onPostExecute treats as a
                // failure.
                return "Exception";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A null reply, or any reply containing "Exception", counts as a failure without being
            // parsed.
            if (s != null && !s.contains("Exception")) {
                try {
                    JSONObject jus = new JSONObject(s);
                    // getInt throws JSONException if Status is missing or not numeric, which
                    // reaches the catch below and shows the same failure toast. Example:
                    // {"Status":1} removes the item, while {"Status":0} only shows "Failed to
                    // update".
                    if (jus.getInt("Status") == 1) {
                        // Removes by the index captured at bind time. notifyDataSetChanged then
                        // rebinds every row, so the remaining holders capture their new positions.
                        modelArrayList.remove(index);
                        notifyDataSetChanged();
                        showDeletedAlert();
                    } else {
                        Toast.makeText(context, "Failed to update", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Failed to update", Toast.LENGTH_SHORT).show();

                }
            } else {
                Toast.makeText(context, "Failed to update", Toast.LENGTH_SHORT).show();

            }

        }
    }

    /**
     * Called only after a successful removal; the dialog is not cancelable and is closed with Ok.
     */
    private void showDeletedAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage("Video Removed Successfully.");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
