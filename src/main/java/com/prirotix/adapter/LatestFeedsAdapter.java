/*
 * Binds a list of video entries into feed cards and opens the video screen when a card's thumbnail
 * or play button is tapped. The fragment creates the adapter with the list, and RecyclerView then
 * calls onCreateViewHolder and onBindViewHolder for each position. The holder fills in the
 * uploader name, a round letter avatar behind the profile picture, the thumbnail, tags and like
 * count. Each tap starts VideoActivity with the card's position. The list and the context are
 * static, so every instance shares them.
 */
package com.prirotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.LatestVideosFragment;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.util.ArrayList;
import java.util.Random;

public class LatestFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static int REQUEST_FOR_ACTIVITY_CODE = 1;
    /**
     * Public and static, so the list is shared by every adapter instance and can be read without
     * one; getItemCount and onBindViewHolder both index into it.
     */
    public static ArrayList<VideosModel> modelArrayList;
    /**
     * The constructor sets this and onCreateViewHolder overwrites it with the parent's context;
     * the click handlers and colour lookups read whichever was set last.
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
    LatestVideosFragment latestVideosFragment;
    String videoId;
    MediaPlayer mediaPlayer;
    SharedPreferences preferences;

    /**
     * The recyclerView argument is not stored; the default shared preferences are opened from the
     * given context.
     */
    public LatestFeedsAdapter(LatestVideosFragment latestVideosFragment, Context context,
                              ArrayList<VideosModel> modelArrayList, RecyclerView recyclerView, String videoId) {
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

    /**
     * Builds a round drawable with the given text in bold, upper-cased white 60 px letters on the
     * given background colour.
     */
    private TextDrawable setTextToImageView(String chapterTitle, int typeImageColor) {
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(60) /* size in px */
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(chapterTitle, typeImageColor);

        return drawable;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        VideosModel videoObj = modelArrayList.get(position);

        ((VideoViewHolder) holder).bindView(videoObj, position);
        // Leaves the fragment holding the most recently bound position, which is not always the
        // one on screen, since RecyclerView binds ahead while scrolling.
        latestVideosFragment.selectedPosition = position;

    }

    /**
     * viewType is ignored, so every position inflates the same card layout into a VideoViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        context = parent.getContext();
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follwing_feed_list_item, parent, false);

        final VideoViewHolder viewHolder2 = new VideoViewHolder(view);

        return viewHolder2;


    }


    /**
     * The id is the position itself, so ids move with the items if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position reports its own view type, so RecyclerView's recycled pool only hands a holder
     * back to the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    void updateViewSize(@Nullable ImageInfo imageInfo) {
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SimpleDraweeView imageView, dp_iv;
        private TextView userName_tv;
        private TextView desc1_tv, desc2_tv, tv_likes;
        private ImageButton play_btn;


        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.video_thumb_iv);
            dp_iv = (SimpleDraweeView) itemView.findViewById(R.id.profilePic);
            userName_tv = (TextView) itemView.findViewById(R.id.userName_tv);
            desc1_tv = (TextView) itemView.findViewById(R.id.desc1);
            desc2_tv = (TextView) itemView.findViewById(R.id.desc2);
            play_btn = (ImageButton) itemView.findViewById(R.id.ib_play);
            tv_likes = (TextView) itemView.findViewById(R.id.tv_likes_count);

        }

        /**
         * Fills one card from videoObj; position picks the avatar colour and is carried into the
         * tap intents.
         */
        public void bindView(final VideosModel videoObj, final int position) {

            // The profile picture address is built from the device id, so cards from the same
            // device share one image.
            String ABSOLUTE_URL_FOR_Dp = "https://media-cdn.example/profilepic/" + videoObj.getDeviceId() + "_profilepic.jpg";

            // Placeholder uploader names "na" and "anonymous", in any case, get no letter avatar.
            if (videoObj.getUploadedBy() != null && !videoObj.getUploadedBy().equalsIgnoreCase("na") &&
                    !videoObj.getUploadedBy().equalsIgnoreCase("anonymous")) {

                // The avatar shows the upper-cased first letter of the uploader name.
                Character startChar = videoObj.getUploadedBy().toUpperCase().charAt(0);

                // Letter avatar behind the profile picture, colour cycles by position
                switch (position % 3) {
                    case 0:
                        TextDrawable drawable1_to_show = setTextToImageView(String.valueOf(startChar), context.getResources().getColor(R.color.category_color1));
                        dp_iv.setBackgroundDrawable(drawable1_to_show);

                        break;

                    case 1:
                        TextDrawable drawable2_to_show = setTextToImageView(String.valueOf(startChar), context.getResources().getColor(R.color.category_color2));
                        dp_iv.setBackgroundDrawable(drawable2_to_show);

                        break;

                    case 2:
                        TextDrawable drawable3_to_show = setTextToImageView(String.valueOf(startChar), context.getResources().getColor(R.color.category_color3));
                        dp_iv.setBackgroundDrawable(drawable3_to_show);

                        break;
                }
            }

            // The letter avatar stays visible as the background until the remote picture loads, or
            // if it fails to load.
            dp_iv.setImageURI(Uri.parse(ABSOLUTE_URL_FOR_Dp));
            // A null name gives an empty label; otherwise only the first character is upper-cased,
            // so "uploader" becomes "Uploader".
            String user_name = videoObj.getUploadedBy() == null ? "" : videoObj.getUploadedBy().substring(0, 1).toUpperCase() + videoObj.getUploadedBy().substring(1);
            userName_tv.setText(user_name);
            imageView.setImageURI(videoObj.getVideoThumb());

            // Tags that are null or "NA" hide the first description line instead of showing the
            // placeholder.
            if (videoObj.getTagValues() == null || videoObj.getTagValues().equalsIgnoreCase("NA")) {
                desc1_tv.setVisibility(View.GONE);

            } else {
                String genre = videoObj.getTagValues();

                desc1_tv.setText(genre);


            }

            // The like count arrives as a string and must parse as a long; the utility turns it
            // into a count with a suffix, to which " Likes" is appended.
            tv_likes.setText(Utils.getCountwithSuffix(Long.parseLong(videoObj.getLikes()))
                    + " Likes");

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, VideoActivity.class);
                    // The extra flag tells VideoActivity that the position refers to this
                    // adapter's list.
                    intent.putExtra("SelectedPosition", position);
                    intent.putExtra("IS_LATEST_FEEDS_ADAPTER", true);
                    System.out.println("SELECT POSITION " + position);
                    // The context may not be an Activity, and starting an activity from a
                    // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }
            });

            // The play button starts VideoActivity with the same intent as a thumbnail tap.
            play_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("SelectedPosition", position);
                    intent.putExtra("IS_LATEST_FEEDS_ADAPTER", true);
                    System.out.println("SELECT POSITION " + position);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });

        }

        @Override
        public void onClick(View v) {


        }
    }


}
