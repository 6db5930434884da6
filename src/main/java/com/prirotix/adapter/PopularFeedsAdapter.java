/*
 * Shows a grid-style list of video thumbnails with like counts, one VideoViewHolder per row.
 * onCreateViewHolder inflates the row and the holder caches its views; onBindViewHolder fills them
 * from the shared model list and records the bound position in the owning fragment. Tapping a
 * thumbnail first asks the fragment's IncrementVideoHits task to count a hit (only when a network
 * is available), then opens VideoActivity for that video. The model list and context are static,
 * so every adapter instance shares them.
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.PopularVideosFragment;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.ads.NativeAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.Random;

public class PopularFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int REQUEST_FOR_ACTIVITY_CODE = 1;
    /**
     * Static, so each new adapter replaces the list seen by all instances and by any code reading
     * it through the class.
     */
    public static ArrayList<VideosModel> modelArrayList;
    /**
     * Set by the constructor and replaced by the parent's context each time a row is created;
     * click handlers read whichever value is current when tapped.
     */
    static Context context;
    SharedPreferences.Editor editor;
    GridView lvObj;
    LayoutInflater mInflater;
    ArrayList<String> videoIdList;
    private Random mRandom = new Random();
    private int VIDEO_TYPE = 1;
    private int AD_TYPE = 2;
    private static View nativeAdContainer;
    String videoId;
    PopularVideosFragment fragment;
    MediaPlayer mediaPlayer;
    NativeAd ad;
    SharedPreferences preferences;

    public PopularFeedsAdapter(PopularVideosFragment fragment, Context context,
                               ArrayList<VideosModel> modelArrayList) {
        this.modelArrayList = modelArrayList;
        this.context = context;
        this.fragment = fragment;
        mediaPlayer = new MediaPlayer();

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getItemCount() {
        return modelArrayList.size();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        VideosModel videoObj = modelArrayList.get(position);


        ((VideoViewHolder) holder).bindView(videoObj, position);
        // Rows bind as they scroll into view in either direction, so this holds the last bound
        // position, not necessarily a visible one.
        fragment.selectedPosition = position;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type builds the same row layout and holder, which is why onBindViewHolder can
        // cast unconditionally.
        context = parent.getContext();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(
                R.layout.video_list_item, null);

        final VideoViewHolder viewHolder2 = new VideoViewHolder(view);

        return viewHolder2;


    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // position.
        return position;
    }

    void updateViewSize(@Nullable ImageInfo imageInfo) {
    }


    /**
     * The item view's own click handler is empty; taps are handled by the listener set on the
     * thumbnail in bindView.
     */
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

        public void bindView(final VideosModel videoObj, final int position) {

            this.video = videoObj;
            imageView.setImageURI(this.video.getVideoThumb());
            // Likes arrive as a string; a null or non-numeric value makes parseInt throw
            // NumberFormatException and the bind fails.
            int likes = Integer.parseInt(video.getLikes());

            text_likes.setText(Utils.getCountwithSuffix(likes) + "  likes");

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Update video hit
                    if (Utils.isNetworkConnectionAvailable(context)) {
                        fragment.new IncrementVideoHits(context).execute(video.getCategory(), video.getVideoId());
                    }

                    Intent intent = new Intent(context, VideoActivity.class);
                    // The position and video id let VideoActivity find this item, and the flag
                    // marks that it came from this adapter.
                    intent.putExtra("SelectedPosition", position);
                    intent.putExtra("VIDEO_ID", video.getVideoId());
                    intent.putExtra("IS_POPULAR_FEEDS_ADAPTER", true);
                    // Needed because the context may not be an Activity, and starting an activity
                    // from a non-Activity context requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });

        }

        @Override
        public void onClick(View v) {


        }
    }

    /**
     * Caches the native ad views by id; onCreateViewHolder never creates it, so it is not used by
     * this adapter's binding path.
     */
    public static class AdHolder extends RecyclerView.ViewHolder {

        private TextView mAdTitle;          // Native ad title
        private TextView mAdSocialContext;  // Native ad social context
        private TextView mAdBody;           // Native ad body
        private Button mAdCallToAction;     // Native ad call to action button
        private ImageView mAdIcon;          // Native ad app icon

        public AdHolder(View holderView) {
            super(holderView);

            mAdTitle = holderView.findViewById(R.id.native_ad_title);
            mAdBody = holderView.findViewById(R.id.native_ad_body);
            mAdSocialContext = holderView.findViewById(R.id.native_ad_social_context);
            mAdCallToAction = holderView.findViewById(R.id.native_ad_call_to_action);
            mAdIcon = holderView.findViewById(R.id.native_ad_icon);
        }

    }


}
