/*
 * Shows the user's favourite videos as thumbnail rows. Tapping a thumbnail opens VideoActivity
 * with the whole favourites list and the tapped index. The constructor stores the list and the
 * context in static fields. onCreateViewHolder inflates a row and refreshes the static context.
 * onBindViewHolder passes each item to its holder, which sets the image and attaches the tap
 * handler.
 */
package com.prirotix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.Random;

public class MyFavVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is static, so every instance shares it. onCreateViewHolder overwrites it with the
     * parent's context, and tap handlers start activities from whichever value was set last.
     */
    static Context context;
    LayoutInflater mInflater;
    private Random mRandom = new Random();
    private int VIDEO_TYPE = 1;
    private int AD_TYPE = 2;
    /**
     * This is static but assigned through this in the constructor, so constructing a second
     * adapter replaces the list that every existing instance reads.
     */
    public static ArrayList<VideosModel> modelArrayList;
    GridView lvObj;
    String videoId;
    ArrayList<String> videoIdList;
    private static int REQUEST_FOR_ACTIVITY_CODE = 1;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    Activity latestVideosFragment;
    MediaPlayer mediaPlayer;
    private static View nativeAdContainer;

    public MyFavVideosAdapter(Activity latestVideosFragment, Context context, ArrayList<VideosModel> modelArrayList, String videoId) {

        this.modelArrayList = modelArrayList;
        this.context = context;
        this.latestVideosFragment = latestVideosFragment;
        this.videoId = videoId;
        mediaPlayer = new MediaPlayer();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        VideosModel video = modelArrayList.get(i);
        // The cast holds because onCreateViewHolder only ever builds VideoViewHolder.
        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
        videoViewHolder.bindView(video, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder viewHolder = null;
        context = viewGroup.getContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.no_share_video_layout, null);
        viewHolder = new MyFavVideosAdapter.VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private VideosModel video;
        public SimpleDraweeView imageView;

        public VideoViewHolder(View myView) {
            super(myView);
            myView.setOnClickListener(this);
            imageView = (SimpleDraweeView) myView.findViewById(R.id.iv_thumb);
        }

        public void bindView(VideosModel video, final int position) {
            this.video = video;
            imageView.setImageURI(this.video.getVideoThumb());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured when this row was bound.
                    // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when context is not an
                    // Activity.
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("SelectedPosition", position);
                    intent.putExtra("IS_FAVOURITE_VIDEO_FEEDS_ADAPTER", true);
                    // The whole list is sent with the index, so the receiver gets both the items
                    // and which one was tapped.
                    intent.putExtra("MyFavVideos", modelArrayList);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public void onClick(View view) {
        }
    }

    void updateViewSize(@Nullable final ImageInfo imageInfo) {

    }
}
