/*
 * Shows a grid of video thumbnails with like counts. A tap opens VideoActivity with the tapped
 * position and an IS_JOIN_SOUND_ADAPTER extra. The list, context and RecyclerView are static
 * fields. Each new adapter, and each onCreateViewHolder call in the case of the context, replaces
 * them for all instances.
 */
package com.prirotix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.Random;

public class JoinSoundFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater mInflater;
    /**
     * The list is static and kept by reference, so the latest constructor call sets the list that
     * every instance and any outside reader see.
     */
    public static ArrayList<VideosModel> modelArrayList;
    static Context context;
    GridView lvObj;
    MediaPlayer mediaPlayer;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    Activity latestVideosFragment;
    /**
     * Static, so the RecyclerView passed to the latest constructor call is the one held for the
     * whole class.
     */
    public static RecyclerView recyclerView;
    private Random mRandom = new Random();
    private int VIDEO_TYPE = 0x1;
    private int AD_TYPE = 0x2;
    private static View nativeAdContainer;
    NativeAd ad;
    ArrayList<String> videoIdList;
    private static int REQUEST_FOR_ACTIVITY_CODE = 1;

    String videoId;

    public JoinSoundFeedsAdapter(Activity latestVideosFragment, Context context, ArrayList<VideosModel> modelArrayList, RecyclerView recyclerView, NativeAd ad, String videoId) {
        this.modelArrayList = modelArrayList;
        this.context = context;
        this.latestVideosFragment = latestVideosFragment;
        this.ad = ad;
        this.videoId = videoId;
        mediaPlayer = new MediaPlayer();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.recyclerView = recyclerView;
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
        // context is refreshed to the parent's context each time a holder is created, and the tap
        // handler starts the activity with it.
        context = viewGroup.getContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View convertView = mInflater.inflate(R.layout.public_user_list_item, null);
        VideoViewHolder viewHolder = new VideoViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is only reused for the position it
        // was made for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView imageView;
        private TextView text_likes;
        private LinearLayout likes_layout;
        private VideosModel video;

        public VideoViewHolder(View itemView) {
            super(itemView);
            // The item view's own click handler is empty; taps are handled by the listener that
            // bindView sets on imageView.
            itemView.setOnClickListener(this);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
            text_likes = (TextView) itemView.findViewById(R.id.liketxt);
            likes_layout = (LinearLayout) itemView.findViewById(R.id.ll_likes);

        }

        public void bindView(VideosModel video, final int position) {
            this.video = video;
            imageView.setImageURI(this.video.getVideoThumb());
            // getLikes must hold a whole number within int range. A null or non-numeric value
            // makes parseInt throw NumberFormatException during binding. Example: "1500" becomes
            // 1500, which is then formatted by getCountwithSuffix.
            int getLikessize = Integer.parseInt(video.getLikes());
            // Two trailing spaces are appended after the formatted count.
            text_likes.setText(Utils.getCountwithSuffix(getLikessize) + "  ");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both branches build the same intent, so the result does not depend on the
                    // API level.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Intent in = new Intent(context, VideoActivity.class);
                        in.putExtra("SelectedPosition", position);
                        in.putExtra("IS_JOIN_SOUND_ADAPTER", true);
                        System.out.println("SELECT POSITION " + position);
                        // NEW_TASK lets the start succeed from a context that is not an Activity.
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity(in);
                    } else {
                        Intent in = new Intent(context, VideoActivity.class);
                        in.putExtra("SelectedPosition", position);
                        in.putExtra("IS_JOIN_SOUND_ADAPTER", true);
                        System.out.println("SELECT POSITION " + position);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        context.startActivity(in);
                    }


                }
            });

        }

        @Override
        public void onClick(View v) {

        }
    }

    void updateViewSize(@Nullable ImageInfo imageInfo) {

    }


}
