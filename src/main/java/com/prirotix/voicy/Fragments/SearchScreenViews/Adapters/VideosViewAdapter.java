/*
 * Binds a list of VideosModel entries into RecyclerView rows that show a thumbnail, the user name,
 * and like and view counts. Tapping a row opens VideoActivity with the whole list and the tapped
 * index. The list is held by reference and read on each bind. Counts of 1000 or more are shortened
 * by getCountwithSuffix, which here puts no space between the number and the letter.
 */
package com.prirotix.voicy.Fragments.SearchScreenViews.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.VideoScreens.VideoActivity;

import java.util.ArrayList;

public class VideosViewAdapter extends RecyclerView.Adapter<VideosViewAdapter.NearestStoreItemViewHolder>{

    Integer itemsList[];
    String names[];
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<VideosModel> videosModels;


    public VideosViewAdapter(Context context, ArrayList videosModels) {
        this.context=context;
        this.videosModels=videosModels;
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public NearestStoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout, parent, false);
        return new NearestStoreItemViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final NearestStoreItemViewHolder holder, final int position) {
        {

            // A non-null thumbnail is loaded by Glide with the no-preview icon as a placeholder. A
            // null thumbnail clears any pending request on this recycled view and shows the icon
            // directly.
            if(videosModels.get(position).getVideoThumb()!=null){

                Glide.with(context).load(videosModels.get(position).getVideoThumb())
                        .placeholder(R.drawable.ic_no_preview_icon)
                        .into(holder.iv_Image);
            }else{
                Glide.with(context).clear(holder.iv_Image);
                holder.iv_Image.setImageResource(R.drawable.ic_no_preview_icon);

            }
            // Clips the image to the view's outline, so a shaped background such as rounded
            // corners also trims the thumbnail.
            holder.iv_Image.setClipToOutline(true);
            holder.tv_personName.setText(videosModels.get(position).getUserName());
            // Likes are converted with Long.valueOf before formatting, while hits are passed to
            // getCountwithSuffix as they are.
            long numberOfLikes=Long.valueOf(videosModels.get(position).getLikes());
            holder.tv_numberOfLikes.setText(getCountwithSuffix(numberOfLikes));
            holder.tv_numberOfViews.setText(getCountwithSuffix(videosModels.get(position).getHits()));

            holder.layout_videos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webViewLoadActivity = new Intent(context, VideoActivity.class);
                    // VideoActivity receives the tapped index under SelectedPosition and the whole
                    // list under DiscoverVideos. The ArrayList travels as a Serializable extra, so
                    // its VideosModel elements must be serializable for the intent to be
                    // delivered.
                    webViewLoadActivity.putExtra("SelectedPosition", position);
                    webViewLoadActivity.putExtra("IS_DISCOVER_VIDEO_FEEDS_ADAPTER",true);
                    webViewLoadActivity.putExtra("DiscoverVideos",videosModels);

                    // NEW_TASK lets startActivity work when the held context is not an Activity.
                    webViewLoadActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(webViewLoadActivity);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return videosModels.size();
    }


    public class NearestStoreItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_Image;
        private TextView tv_personName,tv_numberOfLikes,tv_numberOfViews;
        RelativeLayout layout_videos;


        public NearestStoreItemViewHolder(View itemView) {
            super(itemView);
            iv_Image = (ImageView) itemView.findViewById(R.id.iv_ProfileIcon);
            tv_personName = (TextView) itemView.findViewById(R.id.tv_personName);
            tv_numberOfLikes = (TextView) itemView.findViewById(R.id.tv_numberOfLikes);
            tv_numberOfViews = (TextView) itemView.findViewById(R.id.tv_numberOfViews);
            layout_videos = (RelativeLayout) itemView.findViewById(R.id.layout_videos);


        }

    }

    /**
     * Applies the same base-1000 shortening as in UserViewAdapter but without a space: 1500 gives
     * "1.50k" and 3200000 gives "3.20M". Values below 1000 come back as plain digits.
     */
    public static String getCountwithSuffix(long v) {

            if (v < 1000) return "" + v;
            int exp = (int) (Math.log(v) / Math.log(1000));
            return String.format("%.2f%c",
            v / Math.pow(1000, exp),
            "kMGTPE".charAt(exp-1));


    }

    /**
     * Each row id is the row's adapter position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


}
