/*
 * Lists a user's videos as thumbnails with like counts; tapping one opens VideoActivity at that
 * position with a flag naming this feed as the source. The list, context and RecyclerView are held
 * in static fields, so each new adapter replaces them for every instance and for any other class
 * reading them.
 */
package com.prirotix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class PublicUserFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    LayoutInflater mInflater;
    public static ArrayList<VideosModel> modelArrayList;
    static Context context;
    Activity publicUserActivity;
    public static RecyclerView recyclerView;
    String videoId;

    public PublicUserFeedsAdapter(Activity publicUserActivity, Context context, ArrayList<VideosModel> modelArrayList, RecyclerView recyclerView, String videoId) {
        this.modelArrayList = modelArrayList;
        this.context = context;
        this.publicUserActivity = publicUserActivity;
        this.recyclerView = recyclerView;
        this.videoId = videoId;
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
        // The static context is replaced with the parent's context every time a holder is created,
        // and click handlers use it.
        context = viewGroup.getContext();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the layout attributes of the item's root are not
        // applied.
        View convertView = mInflater.inflate(R.layout.public_user_list_item, null);
        VideoViewHolder viewHolder = new VideoViewHolder(convertView);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each position its own view type, so a holder is never
        // recycled into a different position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView imageView;
        private TextView text_likes;
        private VideosModel video;

        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.iv_thumb);
            text_likes = (TextView) itemView.findViewById(R.id.liketxt);
        }

        public void bindView(VideosModel video, final int position) {
            this.video = video;
            imageView.setImageURI(this.video.getVideoThumb());
            // Likes must be a decimal integer string for parseInt; the count is then shortened by
            // Utils.getCountwithSuffix.
            int getLikessize = Integer.parseInt(video.getLikes());
            text_likes.setText(Utils.getCountwithSuffix(getLikessize) + "  ");
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent in = new Intent(context, VideoActivity.class);
                    in.putExtra("SelectedPosition", position);
                    in.putExtra("IS_PUBLIC_USER_FEEDS_ADAPTER", true);
                    // NEW_TASK is set because the context used here may not be an Activity.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            });
        }
    }
}
