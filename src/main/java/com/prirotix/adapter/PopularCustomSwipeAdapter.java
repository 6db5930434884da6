package com.prirotix.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.VideoActivity;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.util.ArrayList;

public class PopularCustomSwipeAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    ArrayList<Object> videosList;
    int count;
    SimpleDraweeView imageView;
    SimpleExoPlayerView videoView;
    ImageButton share_button, likeButton;
    LinearLayout linearLayout;
    TextView text_likes;
    Button button_redub;
    ArrayList<String> likesList;
    private int VIDEO = 1;
    private int AD_TYPE = 2;
    SharedPreferences preferences;

    public PopularCustomSwipeAdapter(Context context, ArrayList<Object> videosList) {
        this.context = context;
        this.likesList = new  ArrayList<String>();
        this.videosList = videosList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return videosList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = videosList.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = null;
        if(position%10==0 && position <50 && position!=0) {
            NativeAd nativeAd = (NativeAd) videosList.get(position);
            view = layoutInflater.inflate(R.layout.fbad_layout, container, false);
            if (nativeAd.isAdLoaded()) {
                NativeAdView.Type type = NativeAdView.Type.HEIGHT_400;

                View adView = NativeAdView.render(context, nativeAd, type);
                LinearLayout nativeAdContainer = (LinearLayout) view.findViewById(R.id.banner_container);

                nativeAdContainer.addView(adView);
                container.addView(view);
            }
        }
        else {
            final VideosModel videosModel = (VideosModel) videosList.get(position);

            view = layoutInflater.inflate(R.layout.popular_adapter_video_view, container, false);

            videoView = (SimpleExoPlayerView) view.findViewById(R.id.videoView);
            imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);
            text_likes=(TextView)view.findViewById(R.id.likeText);
            likeButton=(ImageButton) view.findViewById(R.id.likeImg);
            linearLayout=(LinearLayout)view.findViewById(R.id.likelayout);
            button_redub = (Button) view.findViewById(R.id.btn);
            share_button = (ImageButton) view.findViewById(R.id.share);

            final String soundId = videosModel.getSoundId();
            final String videoId=videosModel.getVideoId();
            final String category=videosModel.getCategory();
            final String noOfLikes=videosModel.getLikes();
            button_redub.setTypeface(Utils.typeface_karla_regular);
            imageView.setImageURI(videosModel.getVideoThumb());
            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Utils.isNetworkConnectionAvailable(context)) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);

                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Prirotix app : https://play.google.com/store/apps/details?id=com.prirotix.voicy");
                        sendIntent.putExtra(
                                Intent.EXTRA_TEXT,
                                "http://videoshare.example/valid.php?vedioId=" + videosModel.getVideoId());
                        sendIntent.setType("text/plain");
                        context.startActivity(Intent.createChooser(sendIntent, "Share using"));
                    } else {
                        Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            final int[] result = DatabaseHelper.getInstance(context).isLikedByVideoId(videoId);
            if(result[0]==1){
                likeButton.setBackgroundResource(R.drawable.liked_ico);
                linearLayout.setClickable(false);
            }
            else{
                likeButton.setBackgroundResource(R.drawable.like_ico);
                linearLayout.setClickable(true);
            }
            text_likes.setText("Likes | "+ noOfLikes);

            if (soundId != null) {
                if (soundId.equalsIgnoreCase("NA") || soundId.equals(" ")) {
                    button_redub.setVisibility(View.INVISIBLE);
                }
            }
            else{
                button_redub.setVisibility(View.INVISIBLE);
            }

            button_redub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (Build.VERSION.SDK_INT >= 23) {
                        Dexter.withActivity((VideoActivity)context)
                                .withPermissions(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    if(Utils.isNetworkConnectionAvailable(context)) {
                                        ((VideoActivity) context).new GetSongDetailsBySBSID(context).execute(soundId);
                                    }
                                    else{
                                        Toast.makeText(context,"Please check your network connection",Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                }

                            }
                        }).check();

                    }
                    else {
                        if(Utils.isNetworkConnectionAvailable(context)) {
                            ((VideoActivity) context).new GetSongDetailsBySBSID(context).execute(soundId);
                        }
                        else{
                            Toast.makeText(context,"Please check your network connection",Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ImageButton btn = (ImageButton) view.findViewById(R.id.likeImg);
                    if(result[0]==1){
                        btn.setBackgroundResource(R.drawable.liked_ico);
                        view.setClickable(false);
                    }

                    else {
                        TextView text = (TextView) view.findViewById(R.id.likeText);
                        btn.setBackgroundResource(R.drawable.liked_ico);
                        view.setClickable(false);
                        text.setText("Likes | "+(Integer.parseInt(noOfLikes) + 1));
                        videosModel.setLikes(String.valueOf(Integer.parseInt(noOfLikes)+1));
                        preferences.edit().putString("VIDEO_ID_PREF", videoId).commit();
                        DatabaseHelper.getInstance(context).insertIntoTableVideoLikes(Integer.parseInt(videoId), Integer.parseInt(noOfLikes)+1, 1);
                        if (Utils.isNetworkConnectionAvailable(context)) {
                            ((VideoActivity) context).new IncrementVideoLikes(context).execute(category, videoId);
                        }
                    }




                }
            });



            container.addView(view);
            view.setTag(position);
        }

        return view;
    }
        @Override
        public void destroyItem (ViewGroup container,int position, Object object){
            container.removeView((RelativeLayout) object);
        }

}
