/*
 * Lists videos as thumbnails with like counts. A tap opens VideoActivity through the owning
 * LanguageFragment, passing the tapped position and an IS_LANGUAGE_FEEDS_ADAPTER extra. Each bind
 * also writes its position into the fragment's selectedPosition, so the fragment holds the
 * position bound most recently. The list, context and RecyclerView are static, so the latest
 * adapter, or the latest holder creation in the case of the context, sets them for all instances.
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
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.LanguageFragment;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.ArrayList;
import java.util.Random;

public class LanguageFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater mInflater;
    public static ArrayList<VideosModel> modelArrayList;
    static Context context;
    GridView lvObj;
    MediaPlayer mediaPlayer;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    LanguageFragment languageFragment;
    public static RecyclerView recyclerView;
    private Random mRandom = new Random();
    private int VIDEO_TYPE = 0x1;
    private int AD_TYPE = 0x2;
    private static View nativeAdContainer;
    NativeAd ad;
    ArrayList<String> videoIdList;
    private static int REQUEST_FOR_ACTIVITY_CODE = 1;

    String videoId;

    public LanguageFeedsAdapter(LanguageFragment languageFragment, Context context, ArrayList<VideosModel> modelArrayList, RecyclerView recyclerView, NativeAd ad, String videoId) {
        this.modelArrayList = modelArrayList;
        this.context = context;
        this.languageFragment = languageFragment;
        this.ad = ad;
        this.videoId = videoId;
        this.recyclerView = recyclerView;
        mediaPlayer = new MediaPlayer();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int selectedPosition) {
        final VideosModel video = modelArrayList.get(selectedPosition);
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        holder.bindView(video, selectedPosition);
        // This is set on every bind, including rows bound ahead while scrolling, so
        // selectedPosition holds the last bound row and not necessarily the row on screen.
        languageFragment.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Replaces the static context with the parent's context each time a holder is created.
        context = parent.getContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = mInflater.inflate(R.layout.video_list_item, null);
        VideoViewHolder viewHolder = new VideoViewHolder(view);
        return viewHolder;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so a holder is only reused for the position it was made for.
        return position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView imageView;
        private TextView text_likes;
        private VideosModel video;

        public VideoViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
            text_likes = (TextView) itemView.findViewById(R.id.liketxt);
        }

        public void bindView(VideosModel video, final int position) {
            this.video = video;
            imageView.setImageURI(this.video.getVideoThumb());
            // Likes must parse as an int; otherwise NumberFormatException is thrown during
            // binding. Example: "20" gives 20, which is formatted by getCountwithSuffix and
            // followed by "  likes".
            int getLikessize = Integer.parseInt(video.getLikes());
            text_likes.setText(Utils.getCountwithSuffix(getLikessize) + "  likes");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {
                        Intent in = new Intent(context, VideoActivity.class);
                        in.putExtra("SelectedPosition", position);
                        in.putExtra("IS_LANGUAGE_FEEDS_ADAPTER", true);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
                        // The activity is started through the fragment, so the fragment's host
                        // launches VideoActivity, with NEW_TASK set as well.
                        languageFragment.startActivity(in);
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
