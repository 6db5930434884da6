/*
 * Lists the user's own videos as rows with a thumbnail, a like count and a view count. Tapping the
 * thumbnail opens VideoActivity with the tapped index and that video's id. The flag button asks
 * the hosting MyVideosActivity to run UpdateVideoFlag for that row. As in the favourites adapter,
 * the list and context live in static fields, and the context is refreshed from the parent each
 * time a row is created.
 */
package com.prirotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.MyVideosActivity;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MyVideosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static Context context;
    LayoutInflater mInflater;
    /**
     * This is static, so the constructor's assignment replaces the list for every instance of this
     * adapter.
     */
    public static ArrayList<VideosModel> modelArrayList;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    MediaPlayer mediaPlayer;

    public MyVideosAdapter(Context context, ArrayList<VideosModel> modelArrayList) {
        this.modelArrayList = modelArrayList;
        this.context = context;
        mediaPlayer = new MediaPlayer();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder is only ever recycled for the same row.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        VideosModel video = modelArrayList.get(i);
        VideoViewHolder videoViewHolder = (VideoViewHolder) viewHolder;
        videoViewHolder.bindView(video, i);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        RecyclerView.ViewHolder viewHolder = null;
        // Refreshed here so the thumbnail and flag handlers use the parent's context. The flag
        // handler depends on that context being a MyVideosActivity.
        context = viewGroup.getContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.my_videos_list, null);
        viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private VideosModel video;
        public SimpleDraweeView imageView;
        private TextView text_likes, text_hits;
        private ImageButton btnFlag;

        public VideoViewHolder(View myView) {
            super(myView);
            myView.setOnClickListener(this);
            imageView = (SimpleDraweeView) myView.findViewById(R.id.iv_thumb);
            text_likes= (TextView) myView.findViewById(R.id.liketxt);
            text_hits= (TextView) myView.findViewById(R.id.hitstxt);
            btnFlag = (ImageButton) myView.findViewById(R.id.butn);
        }

        public void bindView(VideosModel video, final int position) {
            this.video = video;
            imageView.setImageURI(this.video.getVideoThumb());
            // getLikes returns text that parseInt converts. For example, "12" shows as "12
            // likes", but "1.5" throws NumberFormatException during binding.
            int likes= Integer.parseInt(this.video.getLikes());
            text_likes.setText(likes+"  likes");
            // Hits are shown exactly as returned, with no parsing, so no number check applies.
            text_hits.setText(this.video.getHits()+"  views");

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent  = new Intent(context, VideoActivity.class);
                    intent.putExtra("SelectedPosition",position);
                    // Only the tapped video's id and index are sent, not the list.
                    intent.putExtra("VIDEO_ID",VideoViewHolder.this.video.getVideoId());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // The cast throws ClassCastException on tap unless context is a MyVideosActivity. The
            // row's bind-time position and 0 go to UpdateVideoFlag.
            btnFlag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyVideosActivity) context).new UpdateVideoFlag(position, 0).execute();
                }
            });
        }

        /**
         * Row clicks land here and do nothing, because the thumbnail and the flag button have
         * their own listeners.
         */
        @Override
        public void onClick(View view) {
        }
    }
}
