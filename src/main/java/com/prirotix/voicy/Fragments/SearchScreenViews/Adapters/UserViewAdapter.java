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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirotix.R;
import com.prirotix.model.UserDetails;
import com.prirotix.voicy.PublicUserProfileActivity;

import java.util.ArrayList;

public class UserViewAdapter extends RecyclerView.Adapter<UserViewAdapter.NearestStoreItemViewHolder>{

    Integer itemsList[];
    String names[];
    Context context;
    LayoutInflater layoutInflater;
    ArrayList<UserDetails> userDetails;


    public UserViewAdapter(Context context, ArrayList  userDetails) {
        this.context=context;
        this.userDetails=userDetails;
        layoutInflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public UserViewAdapter.NearestStoreItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates with the parent's context and attachToRoot false, because RecyclerView attaches
        // the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_layout, parent, false);
        return new UserViewAdapter.NearestStoreItemViewHolder(view);

    }


    @Override
    public void onBindViewHolder(final UserViewAdapter.NearestStoreItemViewHolder holder, final int position) {
        {

            // A null photo URL takes the else branch, which shows the avatar drawable instead of
            // starting a load.
            if(userDetails.get(position).getPhotoUrl()!=null){
                if (userDetails.get(position).getPhotoUrl().startsWith("http://")) {


                    try {


                        String VideoThumb = userDetails.get(position).getPhotoUrl();
                        String S3Bucket = "http://";
                        String S3Replace = "https://";
                        String SecuredS3Video = VideoThumb.replace(S3Bucket, S3Replace);


                        // Glide shows the avatar while loading, crops the result to a circle and
                        // skips the disk cache, so a rebind fetches the image again unless it is
                        // still in memory.
                        Glide.with(context).load(SecuredS3Video)
                                .placeholder(R.drawable.avatar)
                                .circleCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(holder.iv_Image);
                    } catch (Exception e) {
                        // Only exceptions thrown while building the request reach this point; the
                        // avatar is then set as the view's background.
                        holder.iv_Image.setBackgroundResource(R.drawable.avatar);
                    }
                } else {

                    Glide.with(context).load(userDetails.get(position).getPhotoUrl())
                            .placeholder(R.drawable.avatar)
                            .circleCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(holder.iv_Image);

                }
            }else{
                // Clearing first stops an earlier load for this recycled holder from later
                // replacing the avatar.
                Glide.with(context).clear(holder.iv_Image);
                // Removes any image left from a previous row so that the avatar background is
                // visible.
                holder.iv_Image.setImageDrawable(null);
                holder.iv_Image.setBackgroundResource(R.drawable.avatar);

            }
            holder.tv_personName.setText(userDetails.get(position).getUserName());
            // The follower count comes from getCity() and is parsed with Long.valueOf, which
            // throws NumberFormatException for null or non-numeric text.
            String followersCount=userDetails.get(position).getCity();
            long followers=Long.valueOf(followersCount);
            holder.tv_followers.setText(getCountwithSuffix(followers)+" followers");

            // The listener captures the position from this bind, so it reads whatever entry is at
            // that index when the row is tapped.
            holder.layout_user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the user name, object id and email as extras alongside fixed flag
                    // values; the object id goes under the USERID_AS_DEVICEID key.
                    Intent intent = new Intent(context, PublicUserProfileActivity.class);
                    intent.putExtra("IS_TAGGED_PROFILE", false);
                    intent.putExtra("USER_NAME_STRING", userDetails.get(position).getUserName());
                    intent.putExtra("USERID_AS_DEVICEID", userDetails.get(position).getObjectID());
                    intent.putExtra("IS_FIRST_CALL", true);
                    intent.putExtra("COLOR_STRING", 0);
                    intent.putExtra("EMAIL_STRING", userDetails.get(position).getEmailID());
                    context.startActivity(intent);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return userDetails.size();
    }


    public class NearestStoreItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_Image;
        private TextView tv_personName,tv_followers;
        RelativeLayout layout_user;


        public NearestStoreItemViewHolder(View itemView) {
            super(itemView);
            iv_Image = (ImageView) itemView.findViewById(R.id.iv_ProfileIcon);
            tv_personName = (TextView) itemView.findViewById(R.id.tv_personName);
            tv_followers = (TextView) itemView.findViewById(R.id.tv_followers);
            layout_user = (RelativeLayout) itemView.findViewById(R.id.layout_user);

        }

    }

    /**
     * Shortens a count to two decimals and a unit letter. exp is the base-1000 power of v: for
     * 1500, log(1500)/log(1000) is about 1.06, so exp is 1 and the result is "1.50 k". For
     * 2500000, exp is 2 and the result is "2.50 M". Values under 1000, including negatives, are
     * returned as plain digits. String.format uses the default locale, so the decimal separator
     * can be a comma.
     */
    public static String getCountwithSuffix(long v) {

        if (v < 1000) return "" + v;
        int exp = (int) (Math.log(v) / Math.log(1000));
        return String.format("%.2f %c",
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
