/*
 * Drives a full-screen feed of short videos in a RecyclerView: each row shows the uploader, tags,
 * like, comment and follow controls, and a slide-up share panel. Row buttons start background work
 * through AsyncTasks and Volley requests. A like is written to a local table and sent to the
 * server. A follow sends an action and copies the server's confirmed answer into a local followers
 * table. Sharing, saving, redubbing and duets each download the clip into the app cache first, and
 * shared or saved clips are re-encoded with one watermark filter whose logo position changeFilter
 * switches. The comments dialog assigns listView, no_comments_tv and loading_image, so
 * showCommentsDialog must run before getComments and parseComments use them, while paging state
 * sits in adapter fields shared by every dialog it opens.
 */
package com.prirotix.voicy.Fragments.HomeScreenViews.HomeAdapterAndClass;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirotix.R;
import com.prirotix.WaterMarkTerminal.FillMode;
import com.prirotix.WaterMarkTerminal.Filters.GlFilter;
import com.prirotix.WaterMarkTerminal.Filters.GlWatermarkFilter;
import com.prirotix.WaterMarkTerminal.composer.Mp4Composer;
import com.prirotix.adapter.VideoCommentsAdapter;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.VideoComments;
import com.prirotix.voicy.ActivityJoinSound;
import com.prirotix.voicy.CalloutLink;
import com.prirotix.voicy.AppUtils.CustomAlertDialog;
import com.prirotix.voicy.AppUtils.Hashtag;
import com.prirotix.voicy.Duet.DuetVideoRecordActivity;
import com.prirotix.voicy.LoginActivity;
import com.prirotix.voicy.PublicUserProfileActivity;
import com.prirotix.voicy.SignUpActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is also its own animation listener: showAnimation registers this object on the like
 * animation, and onAnimationEnd hides whichever heart image anim_imageView points to at that
 * moment. The other listener callbacks are left empty.
 */
public class Home_Adapter extends RecyclerView.Adapter<Home_Adapter.CustomViewHolder> implements Animator.AnimatorListener {
    public Context context;
    private OnItemClickListener listener;
    private ArrayList<Home_Get_Set> dataList;
    DatabaseHelper databaseHelper;
    /**
     * listView and no_comments_tv point into the comments dialog that showCommentsDialog built
     * most recently, so any later page or new comment goes into that dialog.
     */
    ListView listView;
    TextView no_comments_tv;
    /**
     * loading_image belongs to the open comments dialog. loading_iv is reassigned by every
     * CustomViewHolder constructor, so it refers to the loader of the most recently created row,
     * which GetSongDetailsBySBSID shows and hides.
     */
    ImageView loading_image, loading_iv;

    String returnResponse;
    /**
     * Holds the output of isLikedByVideoId for the row being bound or clicked. Only index 0 is
     * read, and the value 1 marks a video already liked in the local table.
     */
    int[] result;
    ImageView anim_imageView;
    /**
     * This field is static, so every adapter instance shares it. It holds the color index 0 to 2
     * chosen by the latest bind of a row whose uploader has no picture, and the profile click
     * sends that value as COLOR_STRING.
     */
    public static int color_val;
    /**
     * The comments shown in the open dialog. openComment replaces this list and drops the old
     * adapter, so each dialog starts empty; later pages and locally posted comments are added to
     * this same list.
     */
    ArrayList<VideoComments> commentsArrayList;
    VideoCommentsAdapter videoCommentsAdapter;
    SharedPreferences preferences;
    /**
     * prev is the last whole second changeFilter saw and curr is the one it just computed.
     * Comparing the two makes the watermark update run once per new second rather than once per
     * progress callback.
     */
    private int prev = 0;
    private int curr = 0;

    /**
     * Clip length in milliseconds, taken from the last getMediaDurationInSeconds call.
     */
    private long mediaTotalDuration;
    /**
     * Selects which of the two watermark positions is in use. changeFilter flips it on each new
     * second that is a multiple of five.
     */
    private boolean isAppearedTop;
    /**
     * A single watermark filter, built in the constructor and handed to every Mp4Composer run of
     * this adapter. A logo change made by changeFilter therefore applies to whichever composition
     * is using the filter at that moment.
     */
    GlFilter glFilter;

    /**
     * Paging cursor for comments. It is 0 on a fresh dialog and then takes the Offset the server
     * returns. The value -1 means there are no more pages, which stops the scroll listener from
     * asking again.
     */
    int commentsOffset = 0;
    /**
     * getComments sets this flag and parseComments clears it. While it is set, a scroll that
     * reaches the end of the list does not send a second page request.
     */
    boolean getCommetsRequestUnderProgress = false;

    /**
     * The most recently inflated row layout; each call to onCreateViewHolder overwrites it.
     */
    View itemLayout;
    /**
     * Several methods below cast context to Activity for dialogs and Dexter permission checks, so
     * the context passed in must be an Activity or those casts throw.
     */
    public Home_Adapter(Context context, ArrayList<Home_Get_Set> dataList, OnItemClickListener listener) {
        this.context = context;
        this.dataList = dataList;
        this.listener = listener;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        databaseHelper = new DatabaseHelper(context);

       // The watermark bitmap is decoded through the Facebook SDK's application context, so the
       // SDK has to be initialized before this adapter is built. The logo starts at the
       // right-bottom position.
       glFilter= new GlWatermarkFilter(BitmapFactory.decodeResource(FacebookSdk.getApplicationContext().getResources(), R.drawable.watermark),
                GlWatermarkFilter.Position.RIGHT_BOTTOM, FacebookSdk.getApplicationContext());
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        // Inflating with a null parent drops the layout root's own size parameters, which is why
        // the next line sets MATCH_PARENT in both directions. As a result each row fills the whole
        // RecyclerView, one video per screen.
        itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.latest_dubvideos_layout, null);
        itemLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new CustomViewHolder(itemLayout);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, final int position) {
        final Home_Get_Set item = dataList.get(position);
        // A holder marked non-recyclable is discarded after use instead of being rebound to
        // another position. Each position therefore gets a freshly created holder, and bind runs
        // on views with no leftover listeners or visibility changes.
        holder.setIsRecyclable(false);
        // Any exception thrown by bind is swallowed here, for example a like or comment count that
        // is not a number. The row then keeps only the parts that were bound before the failure.
        try {
            holder.bind(position, item, listener);
        } catch (Exception e) {

        }

    }

    /**
     * Row click callback supplied by the caller. The adapter stores it and passes it into bind for
     * each position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position, Home_Get_Set item, View v);
    }

    /**
     * Holds the views of one full-screen row. The constructor only looks up views and starts the
     * loading animation; bind attaches every listener for the item at that position.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageButton btn_like_new;
        TextView text_comment_count;
        ImageButton comments_ib;
        Button btn_follow;
        ImageButton join_sound_btn;
        Button btn_cancelShare;
        ImageButton btn_duet_video,btn_report,btn_instagram,btn_whatsapp,btn_download_video,button_redub,btn_fb;
        TextView tv_commentPrivacy;
        RelativeLayout duet_video_rl;
        TextView tv_user_name, tv_likes_count, tv_Viewers_count;
        SimpleDraweeView user_dp_imageView;
        ImageButton btn_share_new;
        View user_profile_navigate_view;
        TextView tv_tags;

        public CustomViewHolder(View view) {
            super(view);


            btn_like_new = (ImageButton) view.findViewById(R.id.like_new);

            tv_likes_count = (TextView) view.findViewById(R.id.tv_likes_count);
            comments_ib = (ImageButton) view.findViewById(R.id.comments_btn);
            text_comment_count = (TextView) view.findViewById(R.id.tv_comment_count);
            tv_Viewers_count = (TextView) view.findViewById(R.id.tv_Viewers_count);
            btn_share_new = (ImageButton) view.findViewById(R.id.share_new);
            btn_cancelShare = (Button) view.findViewById(R.id.cancel);
            join_sound_btn = (ImageButton) view.findViewById(R.id.ib_join_sound);
            btn_follow = (Button) view.findViewById(R.id.btn_follow);


            // Clears Fresco's image pipeline caches each time a holder is created, before the
            // profile picture view is looked up.
            Fresco.getImagePipeline().clearCaches();
            user_dp_imageView = (SimpleDraweeView) view.findViewById(R.id.profilePic);
            tv_user_name = (TextView) view.findViewById(R.id.user_name_tv);
            user_profile_navigate_view = (View) view.findViewById(R.id.user_profile_view);
            tv_tags = (TextView) view.findViewById(R.id.tv_tags);

            duet_video_rl = (RelativeLayout) view.findViewById(R.id.duet_video_layout);

            btn_instagram = (ImageButton) view.findViewById(R.id.instagram);

            btn_fb = (ImageButton) view.findViewById(R.id.facebook);

            btn_whatsapp = (ImageButton) view.findViewById(R.id.whatsapp);

            btn_report = (ImageButton) view.findViewById(R.id.report);

            button_redub = (ImageButton) view.findViewById(R.id.redub_in_share_layout);
            btn_download_video = (ImageButton) view.findViewById(R.id.download_video_in_share_layout);
            btn_duet_video = (ImageButton) view.findViewById(R.id.duet_video_in_share_layout);

            // This overwrites the adapter-level loading_iv, so any task that uses it shows the
            // loader of this newest row.
            loading_iv=view.findViewById(R.id.loading_iv);
            // Glide plays the raw loading animation resource inside the loader view.
            Glide.with(context)
                    .load(R.raw.loading_anim)
                    .into(loading_iv);
        }

        /**
         * Binds one item in two stages. First it sets visibilities and counters from the model.
         * Then it attaches click handlers that capture item, postion and the derived ids, so each
         * handler works on the data present at bind time.
         */
        public void bind(final int postion, final Home_Get_Set item, final OnItemClickListener listener) {

            if (item.getSoundId() != null) {
                // A sound id is linked only when, after trimming, it is longer than 13 characters
                // and is not "na". For example, a 14-character id shows the join button, while
                // "na" or a 10-character id hides it.
                if (item.getSoundId().trim().length() > 0 && !item.getSoundId().trim().equalsIgnoreCase("na") && item.getSoundId().trim().length() > 13) {
                    join_sound_btn.setVisibility(View.VISIBLE);
                } else {
                    join_sound_btn.setVisibility(View.GONE);
                }
            } else {
                join_sound_btn.setVisibility(View.GONE);
            }

            join_sound_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the join-sound screen with the sound id as stored, without trimming.
                    Intent intent = new Intent(context, ActivityJoinSound.class);
                    intent.putExtra("JOIN_SOUND_ID", item.getSoundId());
                    context.startActivity(intent);
                }
            });

            // These values are captured as finals for the click handlers below.
            // noOfLikeswithoutsuffix keeps the raw count string so that a like can add one to it.
            final String soundId = item.getSoundId();
            final String videoId = item.getVideoId();
            final String category = item.getCategory();
            final String noOfLikeswithoutsuffix = item.getLikes();
            // Like counts arrive as strings and are parsed to long before formatting, so "1500"
            // shows as "1.50k". Viewer hits go straight into the same formatter.
            String countwithSuffix = getCountwithSuffix(Long.parseLong(item.getLikes()));
            String viewers_count = Home_Adapter.getCountwithSuffix(item.getHits());
            tv_Viewers_count.setText(viewers_count);
            // Tag text equal to "NA", in any case, hides the tag line. Otherwise hashtags and
            // @names become separate spans over the same text.
            if (!item.getTagValues().equalsIgnoreCase("NA")) {

                String str_tags = item.getTagValues();
                // Both span lists are built from the same string. Neither pattern may run across #
                // or @, so "#fun@user" gives a hashtag span for "#fun" and a name span for
                // "@user".
                ArrayList<int[]> hashtag_spanlist = getSpans(str_tags, '#');
                ArrayList<int[]> username_spanlist = getSpans(str_tags, '@');


                SpannableString spannedCommentText = new SpannableString(str_tags);
                setSpanComment(spannedCommentText, hashtag_spanlist);
                setSpanUname(spannedCommentText, username_spanlist);
                // Lets the text view pass taps on to clickable spans set on its text.
                tv_tags.setMovementMethod(LinkMovementMethod.getInstance());
                tv_tags.setText(spannedCommentText);
            } else {
                tv_tags.setVisibility(View.GONE);
            }

            // When the picture value is "na", in any case, a round letter avatar is drawn from the
            // upper-cased first character of the uploader name. A null picture value goes to the
            // Glide branch instead.
            if (item.getUploadUserPic() != null && item.getUploadUserPic().equalsIgnoreCase("na")) {
                Character char_ProfileName = item.getUploadedBy().toUpperCase().charAt(0);
                // The row position modulo 3 picks one of three colors in turn. Positions 0, 3 and
                // 6 share the first color, and position 4 gets the second.
                switch (postion % 3) {
                    case 0:
                        color_val = 0;
                        TextDrawable drawable = setTextToImageView(String.valueOf(char_ProfileName), context.getResources().getColor(R.color.category_color1));
                        user_dp_imageView.setBackgroundDrawable(drawable);
                        break;
                    case 1:
                        color_val = 1;
                        TextDrawable drawable1 = setTextToImageView(String.valueOf(char_ProfileName), context.getResources().getColor(R.color.category_color2));
                        user_dp_imageView.setBackgroundDrawable(drawable1);
                        break;
                    case 2:
                        color_val = 2;
                        TextDrawable drawable2 = setTextToImageView(String.valueOf(char_ProfileName), context.getResources().getColor(R.color.category_color3));
                        user_dp_imageView.setBackgroundDrawable(drawable2);
                        break;
                }

            } else {
                // Glide loads the profile picture with both disk and memory caching turned off,
                // crops it to a circle, and shows the default avatar until the image arrives.
                Glide.with(context)
                        .load(item.getUploadUserPic())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .circleCrop()
                        .placeholder(R.drawable.avatar)
                        .into(user_dp_imageView);
            }


            // The unique name is shown only when the uploader name is non-null and is neither "na"
            // nor "anonymous"; otherwise the name view is hidden.
            if (item.getUploadedBy() != null && !item.getUploadedBy().equalsIgnoreCase("na") && !item.getUploadedBy().equalsIgnoreCase("anonymous")) {
                tv_user_name.setText(item.uniqueName);
            } else {
                tv_user_name.setVisibility(View.GONE);
            }


            // On tap, reads the item again from dataList at the bound position. It then opens the
            // public profile with the uploader's name, device id and email, plus the shared
            // color_val.
            user_profile_navigate_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(context, PublicUserProfileActivity.class);
                    intent.putExtra("IS_TAGGED_PROFILE", false);
                    intent.putExtra("USER_NAME_STRING", dataList.get(postion).getUploadedBy());
                    intent.putExtra("USERID_AS_DEVICEID", dataList.get(postion).getDeviceId());
                    intent.putExtra("IS_FIRST_CALL", true);
                    intent.putExtra("COLOR_STRING", color_val);
                    intent.putExtra("EMAIL_STRING", dataList.get(postion).getEmailID());
                    context.startActivity(intent);

                }
            });


            // The local likes table is keyed by the truncated video id, both here and in the click
            // handler.
            final String truncatedVideoId = Utils.getTruncatedVideoId(videoId);


            // A liked row shows the filled icon and stops taking clicks, so the local table allows
            // a single like per video.
            result = DatabaseHelper.getInstance(context).isLikedByVideoId(truncatedVideoId);
            item.getDeviceId();
            if (result[0] == 1) {
                btn_like_new.setBackgroundResource(R.drawable.liked_ico);
                btn_like_new.setClickable(false);
            } else {
                btn_like_new.setBackgroundResource(R.drawable.like_dummy_new);
                btn_like_new.setClickable(true);
            }
            // Reads the like state again on tap, so a like recorded after this row was bound is
            // respected and not counted twice.
            btn_like_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String truncatedVideoId = Utils.getTruncatedVideoId(videoId);
                    result = DatabaseHelper.getInstance(context).isLikedByVideoId(truncatedVideoId);
                    if (result[0] == 1) {
                        btn_like_new.setBackgroundResource(R.drawable.liked_ico);
                        btn_like_new.setClickable(false);
                    } else {

                        // The new count is the bind-time string plus one, so "41" gives 42. That
                        // number drives the animation text and replaces the model's likes, so a
                        // later rebind also shows 42.
                        int likeCount = Integer.parseInt(noOfLikeswithoutsuffix) + 1;
                        showAnimation(itemView, likeCount);
                        String likescount = String.valueOf(Integer.parseInt(noOfLikeswithoutsuffix) + 1);
                        item.setLikes(likescount);

                        // Stores the last liked video id in shared preferences; commit writes it
                        // synchronously.
                        preferences.edit().putString("VIDEO_ID_PREF", truncatedVideoId).commit();

                        // The local row stores the id as an int. A truncated id that is not
                        // numeric throws NumberFormatException, which is ignored, so no local like
                        // is recorded for that video.
                        try {
                            DatabaseHelper.getInstance(context).insertIntoTableVideoLikes(Integer.parseInt(truncatedVideoId), likeCount, 1);
                        } catch (NumberFormatException e) {

                        }

                        // The server increment runs only when a network connection is present.
                        // Without one, the like stays local and a toast says so.
                        if (Utils.isNetworkConnectionAvailable(context)) {
                            new IncrementVideoLikes(context).execute(category, videoId);
                        } else
                            Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            tv_likes_count.setText(countwithSuffix);
            // Opens comments for this item. The position is passed along so that a posted comment
            // can raise this row's count.
            comments_ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComment(item, postion);
                }
            });
            // Comment counts are stored as strings on the model and go through the same k/M
            // formatter.
            text_comment_count.setText(String.valueOf(getCountwithSuffix(Long.parseLong(item.video_comment_count))));
            // Share opens, and cancel closes, the slide-up share panel inside this row's itemView.
            btn_share_new.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideUpObjAnimation(itemView);
                }
            });
            btn_cancelShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideDownObjAnimation(itemView);
                }
            });

            // The logged-in user's email, read once at bind time. It is used to hide Follow on the
            // user's own videos and as the follower in follow requests.
            final String accountEmail = preferences.getString("EMAIL", null);
            btn_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Following requires a login; without one, the login dialog is shown instead.
                    if (preferences.getBoolean("LOGIN_STATUS", false)) {
                        // The button text holds the follow state. The request is sent and the
                        // label flips at once, before the server answers; FollowUnFollowAsync
                        // updates the local followers table only if the server confirms.
                        if (btn_follow.getText().toString().equalsIgnoreCase("Follow")) {

                            new FollowUnFollowAsync().execute(item.getEmailID(), accountEmail, "Follow");
                            btn_follow = (Button) itemView.findViewById(R.id.btn_follow);
                            btn_follow.setText("Unfollow");
                            System.out.println("followStatus Unfollow >>>");
                        } else if (btn_follow.getText().toString().equalsIgnoreCase("Unfollow")) {
                            new FollowUnFollowAsync().execute(item.getEmailID(), accountEmail, "Unfollow");
                            btn_follow = (Button) itemView.findViewById(R.id.btn_follow);
                            btn_follow.setText("Follow");
                            System.out.println("followStatus follow >>>");
                        }
                    } else {
                        showLoginDialog();
                    }

                }
            });

            // Follow is hidden on the viewer's own videos. When no email is stored, the visibility
            // set by the layout is left as it is.
            if (accountEmail != null) {

                btn_follow = (Button) itemView.findViewById(R.id.btn_follow);
                if (accountEmail.equalsIgnoreCase(item.getEmailID())) {
                    btn_follow.setVisibility(View.GONE);
                } else {
                    btn_follow.setVisibility(View.VISIBLE);
                }
            }
            // The initial label comes from two sources. It reads "Follow" only when the uploader
            // is missing from the local followers table and the feed's follow status is not 1; if
            // either source marks a follow, it reads "Unfollow".
            if (!databaseHelper.isUserExistInFollowersTable(item.getEmailID()) && item.getFollowStatus() != 1) {
                btn_follow = (Button) itemView.findViewById(R.id.btn_follow);
                btn_follow.setText("Follow");
            } else {
                btn_follow = (Button) itemView.findViewById(R.id.btn_follow);
                btn_follow.setText("Unfollow");
            }
            // Each share target downloads the clip first, and the URL is rewritten before the
            // download.
            btn_instagram.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("VIDEO URL New >>> " + item.getVideoUrl());
                    String instagramVideo_url;
                    // A URL ending in .mov has that extension replaced with .mp4. Any other URL
                    // has its transcoded-video prefix replaced with a different base, so the
                    // download reads from that location instead.
                    if (item.getVideoUrl().endsWith(".mov")) {

                        instagramVideo_url = item.getVideoUrl().replaceAll(".mov", ".mp4");
                    } else {
                        instagramVideo_url = item.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");
                    }

                    slideDownObjAnimation(itemView);
                    // Medium 0 selects the Instagram branch of shareDownloadedVideo.
                    downloadAndShareVideo(0, instagramVideo_url, item.getIsWatermarkAdded(), item);

                }
            });

            btn_fb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    slideDownObjAnimation(itemView);
                    String fbVideo_url;
                    if (item.getVideoUrl().endsWith(".mov")) {

                        fbVideo_url = item.getVideoUrl().replaceAll(".mov", ".mp4");
                    } else {
                        fbVideo_url = item.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");
                    }
                    // Medium 1 selects the Facebook branch of shareDownloadedVideo.
                    downloadAndShareVideo(1, fbVideo_url, item.getIsWatermarkAdded(), item);
                }
            });

            btn_whatsapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String whatsappVideo_url;
                    if (item.getVideoUrl().endsWith(".mov")) {

                        whatsappVideo_url = item.getVideoUrl().replaceAll(".mov", ".mp4");
                    } else {
                        whatsappVideo_url = item.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");
                    }
                    slideDownObjAnimation(itemView);
                    slideDownObjAnimation(itemView);

                    // Medium 2 selects the WhatsApp branch of shareDownloadedVideo.
                    downloadAndShareVideo(2, whatsappVideo_url, item.getIsWatermarkAdded(), item);

                }
            });


            btn_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the report dialog for this video id. The cast requires context to be
                    // an Activity.
                    new CustomAlertDialog().showDialog((Activity) context, item.getVideoId(), 1);
                    slideDownObjAnimation(itemView);
                }
            });

            // Redub works differently by API level. On 23 and above, once camera and storage
            // permissions are granted, it downloads the video itself. Below 23 it looks up the
            // sound by id when there is one and falls back to the video otherwise.
            button_redub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    slideDownObjAnimation(itemView);


                    if (Build.VERSION.SDK_INT >= 23) {
                        Dexter.withActivity((Activity) context)
                                .withPermissions(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                .withListener(new BaseMultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {

                                            System.out.println("SoundID >>>" + soundId + "Length >>>" + soundId.length());

                                            if (Utils.isNetworkConnectionAvailable(context)) {
                                                redubUsingVideo(item);
                                            } else {
                                                Toast.makeText(context, "Please check your network connection", Toast.LENGTH_LONG).show();
                                            }

                                        } else {
                                            Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .check();
                    } else {
                        if (Utils.isNetworkConnectionAvailable(context)) {
                            // A sound id of "NA", in any case, or a single space counts as no
                            // sound, so the video is used instead.
                            if (!soundId.equalsIgnoreCase("NA") && !soundId.equals(" ")) {
                                new GetSongDetailsBySBSID(context).execute(soundId);
                            } else {

                               redubUsingVideo(item);

                            }
                        } else {
                            Toast.makeText(context, "Please check your network connection", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });

            // Medium 3 saves the clip to the gallery; the same URL rewrite applies.
            btn_download_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String videourl_download;
                    if (item.getVideoUrl().endsWith(".mov")) {

                        videourl_download = item.getVideoUrl().replaceAll(".mov", ".mp4");
                    } else {
                        videourl_download = item.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");
                    }
                    slideDownObjAnimation(itemView);

                    downloadAndShareVideo(3, videourl_download, item.getIsWatermarkAdded(), item);

                }
            });

            // A duet privacy of 0 hides the duet control; any other value shows it.
            if (item.getDuetPrivacy() == 0) {
                duet_video_rl.setVisibility(View.GONE);
            } else {
                duet_video_rl.setVisibility(View.VISIBLE);
            }


            // On API 23 and above the duet path asks for camera and storage permissions.
            // downloadVideoForDuet then checks storage again before it starts the download task.
            btn_duet_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        System.out.println("IF in Duet >>>>");
                        Dexter.withActivity((Activity) context)
                                .withPermissions(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                                .withListener(new BaseMultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                                        if (report.areAllPermissionsGranted()) {

                                            if (Utils.isNetworkConnectionAvailable(context)) {
                                                String video_url;
                                                if (item.getVideoUrl().endsWith(".mov")) {

                                                    video_url = item.getVideoUrl().replaceAll(".mov", ".mp4");
                                                } else {
                                                    video_url = item.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");
                                                }
                                                slideDownObjAnimation(itemView);
                                                // Passes the uploader's email, which the duet screen
                                                // receives as DEFAULT_TAG.
                                                downloadVideoForDuet(3, video_url, item.getIsWatermarkAdded(), item.getEmailID(), item);

                                            } else {
                                                Toast.makeText(context, "Please check your network connection", Toast.LENGTH_LONG).show();
                                            }

                                        } else {
                                            Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                })
                                .check();
                    } else {
                        System.out.println("Else in Duet >>>>");
                        if (Utils.isNetworkConnectionAvailable(context)) {
                            String video_url;
                            if (item.getVideoUrl().endsWith(".mov")) {

                                video_url = item.getVideoUrl().replaceAll(".mov", ".mp4");
                            } else {
                                video_url = item.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");

                            }
                            slideDownObjAnimation(itemView);

                            downloadVideoForDuet(3, video_url, item.getIsWatermarkAdded(), item.getEmailID(), item);

                        } else {
                            Toast.makeText(context, "Please check your network connection", Toast.LENGTH_LONG).show();
                        }
                    }

                }
            });
        }
    }

    /**
     * Starts DownloadVideoToMakeDuet after the storage permissions (on API 23 and above) and a
     * network check. The task shows its progress dialog in its constructor, so the dialog appears
     * only once both checks pass.
     */
    public void downloadVideoForDuet(int share_mediem, String videoUrl, int isWatermarkAdded, String emailId, Home_Get_Set videosModel) {

            if (Build.VERSION.SDK_INT >= 23) {
                Dexter.withActivity((Activity) context)
                        .withPermissions(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {

                                    if (Utils.isNetworkConnectionAvailable(context)) {
                                        new DownloadVideoToMakeDuet(share_mediem, videoUrl, isWatermarkAdded, emailId, videosModel).execute();
                                    } else {
                                        Toast.makeText(context, "no network connection", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                }

                            }
                        })
                        .check();

            } else {
                if (Utils.isNetworkConnectionAvailable(context)) {
                    new DownloadVideoToMakeDuet(share_mediem, videoUrl, isWatermarkAdded, emailId, videosModel).execute();
                } else {
                    Toast.makeText(context, "no network connection", Toast.LENGTH_SHORT).show();
                }
            }


    }

    /**
     * Redubs from the video itself. It applies the same URL rewrite as the share buttons and
     * downloads with medium 4, which makes DownloadAndShareVideo open the recorder with the clip
     * path as AUDIO_PATH.
     */
    public void redubUsingVideo(Home_Get_Set item) {


        String videourl_download;
        if (item.getVideoUrl().endsWith(".mov")) {

            videourl_download = item.getVideoUrl().replaceAll(".mov", ".mp4");
        } else {
            videourl_download = item.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");
        }
        downloadAndShareVideo(4, videourl_download, item.getIsWatermarkAdded(), item);

    }

    /**
     * Builds a round badge in the given color with white, bold, upper-cased text. The font size is
     * 22 dp converted to pixels, for example 44 px on a screen with density 2.0.
     */
    private TextDrawable setTextToImageView(String string, int color) {
        Resources r = context.getResources();
        float px = 22 * (r.getDisplayMetrics().density);
        int mTextSize = (int) px;

        TextDrawable textDrawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(mTextSize)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(string, color);

        return textDrawable;
    }

    /**
     * Shows a full-screen login prompt with a transparent background. The close button, a tap on
     * the backing view, or either action button dismisses it; login and sign-up first open their
     * own screen.
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog_layout);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        dialog.show();

        Button btn_login = (Button) dialog.findViewById(R.id.btn_login);
        Button btn_signup = (Button) dialog.findViewById(R.id.btn_signup);
        Button btn_close = (Button) dialog.findViewById(R.id.btn_close_dialog);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);

                dialog.dismiss();
            }
        });
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SignUpActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
    }

    /**
     * Formats a count with a metric suffix and two decimals. exp is the number of whole powers of
     * 1000 in count, found with logarithms, and it picks both the divisor and the suffix letter.
     */
    public static String getCountwithSuffix(long count) {
        if (count < 1000) {
            return "" + count;
        }
        // For 1,500 the log ratio is about 1.06, so exp is 1 and the suffix is k; for 2,500,000 it
        // is about 2.13, giving M. Counts under 1000 return above, so exp is at least 1, and the
        // largest long gives exp 6, which is still inside the six-letter suffix string.
        int exp = (int) (Math.log((double) count) / Math.log(1000));
        // Divides by 1000 to the power exp and prints two decimals, so 1,500 becomes "1.50k" and
        // 2,500,000 becomes "2.50M". String.format uses the default locale, so the decimal
        // separator follows the device setting.
        return String.format("%.2f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * Makes the share panel visible and slides it up over 500 ms, from 1000 px below to its
     * resting place.
     */
    public void slideUpObjAnimation(View view) {
        LinearLayout myLayout = (LinearLayout) view.findViewById(R.id.layout_share);
        myLayout.setVisibility(View.VISIBLE);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(myLayout, "translationY", new float[]{1000, 0});
        translateAnimator.setRepeatCount(0);
        translateAnimator.setDuration(500);

        translateAnimator.start();
    }

    /**
     * Slides the panel 1000 px down over 500 ms. Its visibility stays VISIBLE; only its
     * translation changes.
     */
    public void slideDownObjAnimation(View view) {
        LinearLayout myLayout = (LinearLayout) view.findViewById(R.id.layout_share);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(myLayout, "translationY", new float[]{0, 1000});
        translateAnimator.setDuration(500);
        translateAnimator.start();
    }

    /**
     * Returns the start and end offsets of every run that begins with prefix and continues until
     * whitespace, a hyphen, # or @. For example, with '#' on "#a-b #cd" it returns [0,2] and
     * [5,8].
     */
    public ArrayList<int[]> getSpans(String body, char prefix) {
        ArrayList<int[]> spans = new ArrayList<>();
        // The prefix char is joined into the pattern text as it is. Both callers pass # or @,
        // which need no escaping in a regex.
        Pattern pattern = Pattern.compile(prefix + "[^@#\\s-]+");
        Matcher matcher = pattern.matcher(body);
        while (matcher.find()) {
            spans.add(new int[]{matcher.start(), matcher.end()});
        }
        return spans;
    }

    /**
     * Attaches a Hashtag span with flags 0 over each range.
     */
    private void setSpanComment(SpannableString commentsContent, ArrayList<int[]> hashtagSpans) {
        for (int i = 0; i < hashtagSpans.size(); i++) {
            int[] span = hashtagSpans.get(i);
            int hashTagStart = span[0];
            int hashTagEnd = span[1];
            commentsContent.setSpan(new Hashtag(context), hashTagStart, hashTagEnd, 0);
        }
    }

    private void setSpanUname(SpannableString commentsUname, ArrayList<int[]> calloutSpans) {
        for (int i = 0; i < calloutSpans.size(); i++) {
            int[] span = calloutSpans.get(i);
            int calloutStart = span[0];
            int calloutEnd = span[1];
            commentsUname.setSpan(new CalloutLink(context), calloutStart, calloutEnd, 0);
        }
    }

    /**
     * Sends a follow or unfollow for the uploader on a background thread. On the main thread it
     * then copies a confirmed result into the local followers table.
     */
    class FollowUnFollowAsync extends AsyncTask<String, Void, String> {
        String starID, userID, actionString;

        @Override
        protected String doInBackground(String... strings) {
            // The arguments must come in this order: the uploader's email, the current user's
            // email, then the action text "Follow" or "Unfollow".
            starID = strings[0];
            userID = strings[1];
            actionString = strings[2];

            RequestService request = new RequestService(FacebookSdk.getApplicationContext());
            return request.followUser(starID, userID, actionString);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    System.out.println("Follow REsponse >>>" + jsonObject.toString());
                    // Only Status 1 changes local data, and the exact message decides whether a
                    // follower row is inserted or the uploader is removed. Any other message
                    // leaves the table as it is, and a null response skips everything.
                    if (jsonObject.getInt("Status") == 1) {
                        DatabaseHelper dbHelper = new DatabaseHelper(context);
                        if (jsonObject.getString("Message").equalsIgnoreCase("Successfully Followed")) {

                            dbHelper.insertFollower(starID, userID);
                        } else if (jsonObject.getString("Message").equalsIgnoreCase("Unfollow successful")) {

                            dbHelper.unFollowUser(starID);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    System.out.println("FollowUnFollowAsync Exception >>>" + e.getMessage());
                }
            }
        }
    }

    /**
     * Common entry point for share, save and redub downloads. On API 23 and above it asks for
     * storage permissions first, and in every case it needs a network connection before it creates
     * the download task.
     */
    public void downloadAndShareVideo(int share_mediem, String videoUrl, int isWatermarkAdded, Home_Get_Set videosModel) {
        if (Build.VERSION.SDK_INT >= 23) {
            Dexter.withActivity((Activity) context)
                    .withPermissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {


                                if (Utils.isNetworkConnectionAvailable(context)) {
                                    new DownloadAndShareVideo(share_mediem, videoUrl, isWatermarkAdded, videosModel).execute();
                                } else {
                                    Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                            }

                        }
                    })
                    .check();

        } else {
            if (Utils.isNetworkConnectionAvailable(context)) {
                new DownloadAndShareVideo(share_mediem, videoUrl, isWatermarkAdded, videosModel).execute();
            } else {
                Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a long share link for the video and registers it against a fresh six-letter code in
     * the background. The short link is returned at once, without waiting for the registration
     * result.
     */
    public String getSharableUrl(String videoId, String utm_url) {
        String long_url = "http://shortvideo.example/video.php?vedioId=" + videoId + "&utm_source=share&utm_medium=android&utm_campaign=" + utm_url;
        String short_id = generate_RandomString();
        // generate_RandomString returns six characters, so the task starts whenever the long link
        // is non-empty.
        if (long_url.length() > 0 && short_id.length() == 6) {
            new CopyURLService(FacebookSdk.getApplicationContext(), long_url, short_id).execute();
        }

        return "www.shortvideo.example/v/" + short_id;
    }

    /**
     * Draws six letters uniformly from 52, giving 52^6 = 19,770,609,664 possible codes.
     */
    public static String generate_RandomString() {
        String SaltChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String str_GeneratedString = new String();
        StringBuilder salt = new StringBuilder();
        Random rnd = new Random();
        while (salt.length() < 6) { // short code length
            int index = rnd.nextInt(SaltChars.length());
            salt.append(SaltChars.charAt(index));
        }
        str_GeneratedString = salt.toString();
        return str_GeneratedString;
    }

    /**
     * Posts the long URL and short code to the server. The result is the full response for Status
     * "1", the message for "0", and null for any other status or when parsing fails; onPostExecute
     * does nothing with it.
     */
    private class CopyURLService extends AsyncTask<Void, Void, String> {
        String longURL = null;
        String shortCode = null;
        Context context;

        CopyURLService(Context context, String longURl, String style_id) {
            this.context = context;
            longURL = longURl;
            this.shortCode = style_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            RequestService requestService = new RequestService(FacebookSdk.getApplicationContext());
            String response = requestService.copySharedUrl(longURL, shortCode);
            String message = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                String statusStr = jsonObject.getString("Status");
                if (statusStr.equals("1")) {
                    message = response;
                } else if (statusStr.equals("0")) {
                    message = jsonObject.getString("Message");
                }
            } catch (JSONException je) {

            }
            return message;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

        }
    }


    /**
     * Downloads a clip into the app cache behind a progress dialog, then acts on it by medium: 0,
     * 1 and 2 share to a target app, 3 saves to the gallery, and 4 opens the recorder for a redub.
     * A null result from the download shows a failure toast instead.
     */
    public class DownloadAndShareVideo extends AsyncTask<String, Integer, String> {
        View downloadView;
        int share_medieum = -1;
        String video_url;
        int isWatermarkAdded;
        AlertDialog progressAlertDialog;
        Home_Get_Set videosModel;
        /**
         * The constructor runs on the calling thread and shows the progress dialog right away,
         * sized 180 by 250 dp. The dialog cannot be cancelled by touch or back, so the user waits
         * until onPostExecute dismisses it.
         */
        DownloadAndShareVideo(int share_mediem, String url, int watermark, Home_Get_Set videoModel) {
            System.out.println("Video Url >>>" + url);
            share_medieum = share_mediem;
            video_url = url;
            isWatermarkAdded = watermark;
            this.videosModel=videoModel;
            downloadView = LayoutInflater.from(context).inflate(R.layout.download_progress_layout, null);
            progressAlertDialog = new AlertDialog.Builder(context).create();
            progressAlertDialog.setCanceledOnTouchOutside(false);
            progressAlertDialog.setCancelable(false);
            progressAlertDialog.setView(downloadView);
            progressAlertDialog.show();
            Window window = progressAlertDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout((int) Utils.convertDpToPx(context, 180), (int) Utils.convertDpToPx(context, 250));
        }

        /**
         * The cache file is named after the URL's last path segment, so a URL ending in "/abc.mp4"
         * maps to "abc.mp4" in the cache directory. A file with that name that already exists is
         * reused without downloading.
         */
        protected String doInBackground(String... params) {
            String filePath = Utils.getCachePath(context).getAbsolutePath();
            File fileCache = new File(filePath);
            if (!fileCache.exists()) {
                fileCache.mkdir();
            }
            String[] tempVideo = video_url.split("/");
            File video = new File(fileCache, tempVideo[tempVideo.length - 1]);
            System.out.println("Video Url  >>>" + video_url + "     temp  Video >>>   " + tempVideo[tempVideo.length - 1]);
            try {
                if (!video.exists()) {
                    URL url = new URL(video_url);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    int lenghtOfFile = connection.getContentLength();
                    Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(video.getAbsolutePath());
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // The percentage is bytes read so far times 100, divided by the reported
                        // content length. For a 2,048,000-byte file, 20,480 bytes read gives 1%.
                        int progressPer = (int) ((total * 100) / lenghtOfFile);
                        publishProgress(progressPer);
                        output.write(data, 0, count);

                    }
                    output.flush();
                    output.close();
                    input.close();
                } else {
                    video.getAbsolutePath();
                }

            } catch (Exception e) {
                System.out.println("File path exception >>>" + e.getMessage());

                // Any failure returns null, which onPostExecute turns into the failure toast.
                return null;
            }

            System.out.println("File path >>>" + video.getAbsolutePath());

            return video.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressAlertDialog.dismiss();
            if (s != null) {
                isWatermarkAdded=0;
                // For medium 4, the recorder receives the downloaded video as its audio path.
                // SBSID is the item's sound id when that is set and not "NA", and the video id
                // otherwise.
                if (share_medieum == 4) {

                    String videoId = videosModel.getVideoId();
                    String songID = "";
                    if (videosModel.getSoundId() != null && videosModel.getSoundId().length() > 0 && !videosModel.getSoundId().equalsIgnoreCase("NA")) {

                        songID = videosModel.getSoundId();

                    } else {
                        songID = videoId;
                    }
                    // AUDIO_ID is "NA" and the duration is "0.0", so the recorder starts without a
                    // known sound id or length.
                    navigateToVideoRecordActivity("NA",
                            s,
                            videosModel.sound_name,
                            videosModel.getUploadedBy(),
                            "0.0",
                            songID,
                            videosModel.getCategory());

                } else {
                    if (isWatermarkAdded==1) {
                         if (share_medieum == 3) {

                             saveToGallery(s, 15.0f);

                         } else {
                             shareDownloadedVideo(s, share_medieum);
                         }
                    } else {
                        // Clips not marked as watermarked go to addWatermarkTovideo together with
                        // their medium.
                        addWatermarkTovideo(s,share_medieum);
                    }
                }
            } else {
                Toast.makeText(context, "failed to download please try later. ", Toast.LENGTH_SHORT).show();
            }
        }
        /**
         * Opens the recorder with the redub extras. The duration text must parse as a float, or
         * this method throws.
         */
        public void navigateToVideoRecordActivity(String audioId, String path, String soundName, String userName, String soundDuration, String songId, String category) {
            Intent intent = new Intent(FacebookSdk.getApplicationContext(), NewVideoRecordActivity.class);
            intent.putExtra("AUDIO_ID", audioId);
            intent.putExtra("AUDIO_PATH", path);
            intent.putExtra("AUDIO_NAME", soundName);
            intent.putExtra("AUDIO_DURATION", Float.parseFloat(soundDuration));
            intent.putExtra("SONG_CATEGORY", category);
            intent.putExtra("SBSID", songId);
            intent.putExtra("DUB_SOURCE", "Redub");
            context.startActivity(intent);

        }
        /**
         * Shows a second dialog reading "Preparing...", then composes a 720x1280 copy through the
         * shared watermark filter, fitting the source without cropping. The output path is
         * returned right after start(). The listener closure receives the task, the duration in
         * seconds, the dialog, the medium and both paths.
         */
        public String addWatermarkTovideo(String videoPath, int share_medieum) {
            View downloadView = LayoutInflater.from(context).inflate(R.layout.download_progress_layout, null);
            TextView tv_descripton = (TextView) downloadView.findViewById(R.id.tv_desc);
            tv_descripton.setText("Preparing...");
            AlertDialog progressAlertDialogueBox = new AlertDialog.Builder(context).create();
            progressAlertDialogueBox.setCanceledOnTouchOutside(false);
            progressAlertDialogueBox.setCancelable(false);
            progressAlertDialogueBox.setView(downloadView);
            progressAlertDialogueBox.show();
            Window window = progressAlertDialogueBox.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout((int) Utils.convertDpToPx(context, 180), (int) Utils.convertDpToPx(context, 250));
            // The duration is read before composing and is passed to the listener in whole
            // seconds.
            int total_seconds = getMediaDurationInSeconds(videoPath);
            // The output file sits next to the input with "_1" before the extension, so abc.mp4
            // becomes abc_1.mp4.
            String outputPath = videoPath.replace(".mp4", "_1.mp4");
            new Mp4Composer(videoPath, outputPath)
                    .size(720, 1280)
                    .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                    .filter(glFilter)
                    .mute(false)
                    .flipHorizontal(false)
                    .flipVertical(false)
                    .listener(new HomeAdapterDownloadAndShareVideoClosure(this, total_seconds, downloadView, progressAlertDialogueBox, share_medieum, videoPath, outputPath))
                    .start();
    return outputPath;
        }

        /**
         * Adds the clip to the device's video collection, using the real duration read from the
         * file's metadata and the video/mp4 MIME type.
         */
        public void saveToGallery(String path, Float duration) {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                String extractedDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                long dur = Long.parseLong(extractedDuration);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DURATION, dur);
                values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                // On API 29 and above, the content resolver returns a URI for the new entry and
                // Files.copy streams the cached file into it. Below that, the entry only records
                // the file path in DATA.
                if (Build.VERSION.SDK_INT >= 29) {
                    // scoped storage: the media store takes the video's bytes, not its path
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
                    Uri uri = FacebookSdk.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    OutputStream output = FacebookSdk.getApplicationContext().getContentResolver().openOutputStream(uri);
                    java.nio.file.Files.copy(new File(path).toPath(), output);
                    output.close();
                } else {
                    values.put(MediaStore.Video.Media.DATA, path);
                    FacebookSdk.getApplicationContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                }
                // The toast is reached only when nothing threw; a null pointer or I/O error ends
                // the save without any message.
                Toast.makeText(FacebookSdk.getApplicationContext(), "Video saved to gallery", Toast.LENGTH_LONG).show();
            } catch (NullPointerException nullpointer) {
            } catch (IOException e) {
            }


        }

        /**
         * Dispatches on medium 0, 1 or 2; any other value does nothing.
         */
        public void shareDownloadedVideo(String url, int share_mediem) {
            System.out.println("Sharing Video Path >>>" + url);
            if (share_mediem == 0)
                share_insta(url);
            else if (share_mediem == 1) {
                share_fb(url);
            } else if (share_mediem == 2) {
                share_whatsapp(url);
            }
        }
        /**
         * Reads the duration metadata in milliseconds and returns whole seconds, so 12,345 ms
         * gives 12. The millisecond value is also kept in mediaTotalDuration.
         */
        private int getMediaDurationInSeconds(String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mediaTotalDuration = Integer.parseInt(time);


            int seconds = (int) mediaTotalDuration / 1000;


            return seconds;
        }


        /**
         * Turns composition progress into the clip's current whole second and updates the
         * watermark once per new second, flipping its position on every multiple of five.
         */
        final void changeFilter(double progress, int ofSeconds) {


           // Multiplying by the clip length treats progress as a fraction. For a 15-second clip,
           // 0.34 gives second 5 and 0.5 gives second 7.
           curr = (int) (ofSeconds * progress);

            if (curr != prev) {
                // While prev is 0, second 0 fails the curr != prev test. When seconds 5, 10 and 15
                // are reached, the position flips; every other new second reapplies the current
                // position.
                if (curr % 5 == 0) {
                    isAppearedTop = !isAppearedTop;
                }
                ((GlWatermarkFilter) glFilter).setLogoValue(isAppearedTop);
                prev = curr;
            } else {
                prev = curr;
            }
        }

        /**
         * Runs on the main thread with the percentage sent through publishProgress, and writes it
         * into the dialog's text and progress bar.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (downloadView != null) {
                TextView tv_text_progress = (TextView) downloadView.findViewById(R.id.tv_percentage);
                tv_text_progress.setText(values[0] + "%");
                ProgressBar progressBar = (ProgressBar) downloadView.findViewById(R.id.timer_progress);
                progressBar.setProgress(values[0]);
            }
        }
    }

    /**
     * The number of bytes returned by the latest read() call in either download loop. It is an
     * adapter field, so both download task classes write the same variable.
     */
    int count;

    /**
     * Downloads the clip into the app cache the same way as DownloadAndShareVideo, then opens the
     * duet recorder with it. A null download result shows a failure toast instead.
     */
    public class DownloadVideoToMakeDuet extends AsyncTask<String, Integer, String> {
        View downloadView;
        int share_medieum = -1;
        String video_url;
        int isWatermarkAdded;
        String emailId;
        AlertDialog progressAlertDialog;
        Home_Get_Set videosModel;
        /**
         * As in DownloadAndShareVideo, the constructor shows the non-cancelable 180 by 250 dp
         * progress dialog right away, and onPostExecute dismisses it.
         */
        DownloadVideoToMakeDuet(int share_mediem, String url, int watermark, String emailId, Home_Get_Set video_model) {
            this.videosModel=video_model;
            share_medieum = share_mediem;
            video_url = url;
            isWatermarkAdded = watermark;
            this.emailId = emailId;
            downloadView = LayoutInflater.from(context).inflate(R.layout.download_progress_layout, null);
            progressAlertDialog = new AlertDialog.Builder(context).create();
            progressAlertDialog.setCanceledOnTouchOutside(false);
            progressAlertDialog.setCancelable(false);
            progressAlertDialog.setView(downloadView);
            progressAlertDialog.show();
            Window window = progressAlertDialog.getWindow();
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setLayout((int) Utils.convertDpToPx(context, 180), (int) Utils.convertDpToPx(context, 250));
        }

        /**
         * Uses the same caching rule: the file is named after the URL's last segment and reused if
         * present. Otherwise it is streamed in 1024-byte chunks, with progress reported along the
         * way.
         */
        protected String doInBackground(String... params) {
            String filePath = Utils.getCachePath(context).getAbsolutePath();
            File fileCache = new File(filePath);
            if (!fileCache.exists()) {
                fileCache.mkdir();
            }
            String[] tempVideo = video_url.split("/");
            File video = new File(fileCache, tempVideo[tempVideo.length - 1]);
            try {
                if (!video.exists()) {
                    URL url = new URL(video_url);
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    int lenghtOfFile = connection.getContentLength();
                    Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
                    InputStream input = new BufferedInputStream(url.openStream());
                    OutputStream output = new FileOutputStream(video.getAbsolutePath());
                    byte data[] = new byte[1024];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        int progressPer = (int) ((total * 100) / lenghtOfFile);
                        publishProgress(progressPer);
                        output.write(data, 0, count);

                    }
                    output.flush();
                    output.close();
                    input.close();
                } else {
                    video.getAbsolutePath();
                }

            } catch (Exception e) {

                return null;
            }
            return video.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            progressAlertDialog.dismiss();
            if (path != null) {

                Intent intent = new Intent(FacebookSdk.getApplicationContext(), DuetVideoRecordActivity.class);
                intent.putExtra("DUET_VIDEOPATH", path);
                intent.putExtra("FROM_SOUNDBOARD", false);
                intent.putExtra("DEFAULT_TAG", emailId);
                intent.putExtra("AUDIO_ID", videosModel.getSoundId());
                intent.putExtra("AUDIO_NAME", videosModel.getVideoTitle());
                intent.putExtra("USER_NAME", videosModel.getUploadedBy());
                intent.putExtra("AUDIO_DURATION", 0.0f);
                intent.putExtra("SONG_CATEGORY", videosModel.getCategory());
                intent.putExtra("DEVICE_ID", videosModel.getDeviceId());

                // SBSID is the sound id unless that is null or "NA", in which case the video id is
                // sent.
                if (videosModel.getSoundId()!= null && !videosModel.getSoundId().equalsIgnoreCase("NA")) {
                    intent.putExtra("SBSID", videosModel.getSoundId());
                } else {
                    intent.putExtra("SBSID", videosModel.getVideoId());
                }
                intent.putExtra("DUB_SOURCE", "duet");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            } else {
                Toast.makeText(context, "Failed to download please try later. ", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Writes the percentage into the duet dialog's text and progress bar on the main thread.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (downloadView != null) {
                TextView tv_text_progress = (TextView) downloadView.findViewById(R.id.tv_percentage);
                tv_text_progress.setText(values[0] + "%");
                ProgressBar progressBar = (ProgressBar) downloadView.findViewById(R.id.timer_progress);
                progressBar.setProgress(values[0]);
            }
        }
    }



    /**
     * Shares a local video file to the Instagram app through a chooser. On API 23 and above, the
     * file goes through the FileProvider authority; below that, it is sent as a plain file URI.
     * The path must lie under a location the provider exposes, or getUriForFile throws.
     */
    public void share_insta(String bitmapUri) {
        if (Utils.isNetworkConnectionAvailable(context)) {

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= 23) {
                Uri videouri = FileProvider.getUriForFile(context, "com.prirotix.provider", new File(bitmapUri));
                shareIntent.setPackage("com.instagram.android");
                shareIntent.setType("video");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videouri);

                context.startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else {
                shareIntent.setPackage("com.instagram.android");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(bitmapUri)));
                context.startActivity(Intent.createChooser(shareIntent, "Share using"));

            }
        } else {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
        }

    }

    public void share_fb(String bitmapUri) {
        if (Utils.isNetworkConnectionAvailable(context)) {


            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= 23) {
                Uri videouri = FileProvider.getUriForFile(context, "com.prirotix.provider", new File(bitmapUri));
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.setType("video/*");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");

                shareIntent.putExtra(Intent.EXTRA_STREAM, videouri);

                context.startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else {
                shareIntent.setPackage("com.facebook.katana");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");

                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(bitmapUri)));

                context.startActivity(Intent.createChooser(shareIntent, "Share using"));

            }
        } else {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Follows the same flow for WhatsApp, and adds a promotional text alongside the video stream.
     */
    public void share_whatsapp(String bitmapUri) {
        System.out.println("share_whatsapp Video Path >>>"+bitmapUri);
        if (Utils.isNetworkConnectionAvailable(context)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= 23) {
                Uri videouri = FileProvider.getUriForFile(context, "com.prirotix.provider", new File(bitmapUri));
                System.out.println("videouri >>> "+videouri);
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                shareIntent.setType("Video/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, videouri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch and share more videos like this in Prirotix - Indian Short Video App. Download now - https://play.google.com/store/apps/details?id=com.prirotix&hl=en_IN");
                context.startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else {

                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(bitmapUri)));
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Watch and share more videos like this in Prirotix - Indian Short Video App. Download now - https://play.google.com/store/apps/details?id=com.prirotix&hl=en_IN");
                context.startActivity(Intent.createChooser(shareIntent, "Share using"));
            }
        } else {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shares text only to WhatsApp, without a chooser. If the app is missing, startActivity throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    public void share_whatsApp(String message) {

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.setPackage("com.whatsapp");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Prirotix app : https://play.google.com/store/apps/details?id=com.prirotix.voicy");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            context.startActivity(shareIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "whatsapp not installed", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Plays the like feedback on a row. It shows the heart image, writes the new count, switches
     * the button to the liked icon and pulses the heart, then asks the adapter to rebind every
     * row.
     */
    public void showAnimation(View itemView, int likeCount) {


        anim_imageView = (ImageView) itemView.findViewById(R.id.likeAnimation_Image);
        anim_imageView.setVisibility(View.VISIBLE);


        TextView tv_likeCount = (TextView) itemView.findViewById(R.id.tv_likes_count);
        if (tv_likeCount != null) {
            tv_likeCount.setText(getCountwithSuffix(likeCount));
        }
        ImageButton button = (ImageButton) itemView.findViewById(R.id.like_new);
        button.setBackgroundResource(R.drawable.liked_ico);

        // Each axis scales to 0.5 and back once, because REVERSE with one repeat replays the 500
        // ms run backwards, about one second in total; the set runs both axes together.
        ObjectAnimator scaleUpXAnimator = ObjectAnimator.ofFloat(anim_imageView, "scaleX", new float[]{0.5f});
        scaleUpXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleUpXAnimator.setRepeatCount(1);
        scaleUpXAnimator.setDuration(500);
        ObjectAnimator scaleUpYAnimator = ObjectAnimator.ofFloat(anim_imageView, "scaleY", new float[]{0.5f});
        scaleUpYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleUpYAnimator.setRepeatCount(1);
        scaleUpYAnimator.setDuration(500);

        AnimatorSet scaleDown = new AnimatorSet();
        scaleDown.playTogether(scaleUpYAnimator, scaleUpXAnimator);
        scaleDown.start();

        // The listener is added after start(). The end event arrives later, so onAnimationEnd
        // still hides the heart.
        scaleDown.addListener(this);

        // Rebinding every row reads the like table again, so this row comes back with the liked
        // icon and clicks disabled.
        notifyDataSetChanged();
    }


    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (anim_imageView != null) {
            anim_imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * Resets the comment list, the adapter and the loader reference before building a new dialog.
     * For a logged-in user, a comment privacy of 1 opens the dialog and loads comments from offset
     * 0; any other value opens it in disabled mode without a request. A logged-out user sees the
     * login prompt.
     */
    public void openComment(Home_Get_Set item, int postion) {
        commentsArrayList = new ArrayList<>();
        videoCommentsAdapter = null;
        loading_image = null;
        if (preferences.getBoolean("LOGIN_STATUS", false)) {
            if (item.getComment_privacy() == 1) {
                // The dialog must be shown before getComments runs, because it assigns the
                // listView, no_comments_tv and loading_image that the request and the parser use.
                showCommentsDialog(postion, item.getVideoId(), item.getEmailID(), preferences.getString("EMAIL", null), true);
                commentsArrayList.clear();
                commentsOffset = 0;
                String uploadedUserEmail = item.getEmailID();

                getComments(item.getVideoId(), String.valueOf(commentsOffset), uploadedUserEmail);
            } else {
                showCommentsDialog(postion, item.getVideoId(), item.getEmailID(), preferences.getString("EMAIL", null), false);
            }

        } else {
            showLoginDialog();
        }
    }

    /**
     * Posts the video id and offset as JSON and passes the response text to parseComments; on
     * error it hides the loader and shows a toast. Each call creates its own Volley queue.
     */
    public void getComments(final String videoId, String offset, final String uploadBy) {
        getCommetsRequestUnderProgress = true;
        // Relies on showCommentsDialog having assigned loading_image, which happens only when
        // comments are enabled.
        loading_image.setVisibility(View.VISIBLE);

        JSONObject jsonObject = new JSONObject();
        URL url = null;
        try {


            url = new URL("https://comments-api.example/dev/retrievecomments");
            jsonObject.put("ContentID", videoId);
            jsonObject.put("Offset", offset);

        } catch (JSONException | MalformedURLException e) {

            e.printStackTrace();
        }
        RequestQueue requestQueue = Volley.newRequestQueue(context);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url.toString(),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override

                    public void onResponse(JSONObject response) {
                        loading_image.setVisibility(View.GONE);
                        if (response != null) {
                            String fullResponse = response.toString();


                            parseComments(fullResponse, uploadBy, videoId);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_image.setVisibility(View.GONE);
                        Toast.makeText(context, "Server error", Toast.LENGTH_SHORT).show();
                    }
                });

        requestQueue.getCache().clear();

        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Clears the in-flight flag, then fills commentsArrayList from the response and moves the
     * paging cursor. A "No Comments" message sets the cursor to -1 and shows the empty text.
     * Otherwise comments are appended, the adapter is created once and notified on later pages,
     * and the cursor becomes the server's Offset, or -1 when none is sent.
     */
    public void parseComments(String response, String uploadBy, String videoId) {

        getCommetsRequestUnderProgress = false;
        if (response != null) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getInt("Status") == 1) {
                    // This check matches the message in the raw response text, before any array is
                    // read.
                    if (response.contains("No Comments for the current video")) {
                        commentsOffset = -1;
                        listView.setVisibility(View.GONE);
                        no_comments_tv.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray jsonArray_comments = jsonObject.getJSONArray("Comments");
                        if (jsonArray_comments.length() > 0) {
                            for (int i = 0; i < jsonArray_comments.length(); i++) {
                                final JSONObject comment = jsonArray_comments.getJSONObject(i);
                                VideoComments videoModel = new VideoComments();
                                videoModel.setCommentID(comment.getLong("CommentID"));
                                videoModel.setComment(comment.getString("CommentValue"));
                                videoModel.setCommentedUserEmail(comment.getString("EmailID"));
                                videoModel.setDateCommented(comment.getString("CommentDate"));
                                videoModel.setUserName(comment.getString("UserName"));
                                videoModel.setDeviceID(comment.getString("DeviceID"));
                                commentsArrayList.add(videoModel);

                            }
                            // The adapter is created on the first page only; later pages add to
                            // the same list and notify it.
                            if (videoCommentsAdapter == null) {
                                videoCommentsAdapter = new VideoCommentsAdapter(context, commentsArrayList, uploadBy, videoId);
                                listView.setAdapter(videoCommentsAdapter);

                            } else {
                                videoCommentsAdapter.notifyDataSetChanged();
                            }
                            if (commentsArrayList.size() <= 0) {
                                listView.setVisibility(View.INVISIBLE);
                                no_comments_tv.setVisibility(View.VISIBLE);

                            } else {
                                listView.setVisibility(View.VISIBLE);
                                no_comments_tv.setVisibility(View.INVISIBLE);

                            }
                        } else {
                            if (commentsArrayList.size() <= 0) {
                                listView.setVisibility(View.GONE);
                                no_comments_tv.setVisibility(View.VISIBLE);

                            } else {
                                listView.setVisibility(View.VISIBLE);
                                no_comments_tv.setVisibility(View.GONE);
                            }
                        }
                        // Offset arrives as a string and becomes the start of the next page; a
                        // missing Offset ends paging.
                        if (jsonObject.has("Offset")) {
                            commentsOffset = Integer.parseInt(jsonObject.getString("Offset"));
                        } else {
                            commentsOffset = -1;
                        }
                        System.out.println("getComments offset " + commentsOffset);

                    }

                } else {
                    listView.setVisibility(View.GONE);
                    no_comments_tv.setVisibility(View.VISIBLE);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts a new comment. On success, it adds one to the comment count of the row at position
     * count and rebinds every row. The caller passes the commenter's email as toEmailId and the
     * uploader's as fromEmailId, which go into Commentby_EmailID and Commentto_EmailId.
     */
    public void addCommentAsync(String videoId, String toEmailId, String fromEmailId, String usersComment, final String count) {
        JSONObject jsonObject = new JSONObject();
        URL url = null;
        try {


            url = new URL("https://comments-api.example/dev/addcomments");
            jsonObject.put("ContentID", videoId);
            jsonObject.put("Commentby_EmailID", toEmailId);
            jsonObject.put("Commentto_EmailId", fromEmailId);
            jsonObject.put("Comment", usersComment);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url.toString(),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // count carries the row position as text, so "3" updates dataList.get(3).
                        int pos = Integer.parseInt(count);
                        Home_Get_Set item = dataList.get(pos);
                        // The count string is parsed, incremented and stored back, so "9" becomes
                        // "10".
                        item.video_comment_count = String.valueOf(Long.valueOf(item.video_comment_count) + 1);
                        notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        Toast.makeText(context, "Server error try again", Toast.LENGTH_SHORT).show();
                    }
                });

        // Uses the app-wide Volley queue, whereas getComments builds a new queue on each call.
        VolleySingleton.getInstance(FacebookSdk.getApplicationContext()).addToRequestQueue(jsonObjectRequest);

    }

    /**
     * Applies the same count increment as the success path of addCommentAsync, without sending a
     * request. count is again the row position as text.
     */
    public void updateUI(String count) {


        int pos = Integer.parseInt(count);
        Home_Get_Set item = dataList.get(pos);

        int comment_count = Integer.parseInt(item.video_comment_count) + 1;
        item.video_comment_count = String.valueOf(comment_count);
        notifyDataSetChanged();
    }

    /**
     * Builds the full-screen comments dialog and stores its list, empty text and loader in the
     * adapter fields used by getComments and parseComments. When comments are disabled, the input
     * is made unfocusable and send unclickable. The count argument is the feed row position, which
     * is forwarded to addCommentAsync.
     */
    public void showCommentsDialog(final int count, final String vedioId, final String uploadedUserEmail, final String commentsedUserEmail, boolean commentsEnabled) {
        final Dialog dialog = new Dialog((Activity) context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.comments_dialog_layout);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });

        final View empty_view = dialog.findViewById(R.id.comments_view_empty);
        final EditText comment_et = (EditText) dialog.findViewById(R.id.et_addComments);
        ImageButton send_ib = (ImageButton) dialog.findViewById(R.id.send_comment_ib);
        // Overwrites the adapter-wide list reference, so pages that arrive later go to the newest
        // dialog.
        listView = (ListView) dialog.findViewById(R.id.comments_listView);
        no_comments_tv = (TextView) dialog.findViewById(R.id.no_comments_tv);
        if (!commentsEnabled) {
            no_comments_tv.setText("User disabled comments for this video.");
            no_comments_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            comment_et.setFocusable(false);
            send_ib.setClickable(false);
        } else {
            loading_image = (ImageView) dialog.findViewById(R.id.loading_iv);
            Glide.with(context)
                    .load(R.raw.loading_anim)
                    .into(loading_image);
        }


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // A page is requested only when the list is idle, the last item is in view, paging
                // has not ended and no request is running. With 20 comments, a last visible
                // position of 19 and no headers or footers, 19 >= 19 triggers the load.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // load the next page once the last item is visible
                    if (listView.getLastVisiblePosition() - listView.getHeaderViewsCount() -
                            listView.getFooterViewsCount() >= videoCommentsAdapter.getCount() - 1) {

                        if (commentsOffset != -1) {
                            if (!getCommetsRequestUnderProgress) {
                                getComments(vedioId, String.valueOf(commentsOffset), uploadedUserEmail);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // Tapping the empty view closes the dialog.
        empty_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        comment_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });


        send_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is trimmed and masked by badwordfilter before the length check, so
                // blank input sends nothing.
                final String usersComment = badwordfilter(comment_et.getText().toString().trim());

                if (usersComment.length() <= 0) {
                    return;
                }
                VideoComments commentedItem = new VideoComments();
                commentedItem.setDeviceID(preferences.getString("USERID_AS_DEVICEID", null));
                commentedItem.setComment(usersComment);
                commentedItem.setDateCommented(Utils.getCurentDateinUTC());
                commentedItem.setUserName(preferences.getString("USER_NAME", null));
                commentedItem.setCommentedUserEmail(preferences.getString("EMAIL", null));
                // The current time in milliseconds serves as the new comment's id in the local
                // list.
                commentedItem.setCommentID(System.currentTimeMillis());

                // Inserting at index 0 puts the user's comment at the top immediately, before the
                // server answers.
                commentsArrayList.add(0, commentedItem);
                if (listView.getVisibility() != View.VISIBLE) {
                    listView.setVisibility(View.VISIBLE);
                    no_comments_tv.setVisibility(View.GONE);

                }
                if (videoCommentsAdapter != null) {

                    videoCommentsAdapter.notifyDataSetChanged();
                } else {
                    videoCommentsAdapter = new VideoCommentsAdapter(context, commentsArrayList, uploadedUserEmail, vedioId);
                    listView.setAdapter(videoCommentsAdapter);
                }

                // Without a network, the comment stays only in the local list and the text remains
                // in the input box.
                if (Utils.isNetworkConnectionAvailable(context)) {
                    comment_et.setText("");
                    addCommentAsync(vedioId, commentsedUserEmail, uploadedUserEmail, usersComment, String.valueOf(count));
                } else {
                    Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Masks each listed word, matched as a whole word and ignoring case, keeping only its first
     * and last letters. The replacement is built from the list entry, so a masked word always
     * comes out in lower case.
     */
    public String badwordfilter(String s) {
        String badWords[] =
                {"ass", "asshole", "anus", "bastard", "bitch", "blow job", "boob", "boobs", "booty", "busty", "butt", "butt hole", "cock", "dick", "doggy style", "fuck",
                        "porn", "penis", "piss", "playboy", "pussy", "rape", "raping", "sex", "sexy", "shit", "slut", "smut", "suck", "tits", "titties", "vagina"};

        String filteredword = s;
        for (int i = 0; i < badWords.length; i++) {
            String word = badWords[i];
            // \\b stops matches inside longer words, so "class" is left alone. In the replacement,
            // \\B\\w\\B matches only letters with word characters on both sides: "boob" becomes
            // "b**b", and "blow job" becomes "b**w j*b", because the letters next to the space
            // keep their boundary.
            filteredword = filteredword.replaceAll("(?i)\\b" + word + "\\b", word.replaceAll("\\B\\w\\B", "*"));
        }
        return filteredword;
    }

    /**
     * Looks up a sound by id, downloads its audio and opens the recorder with it. loading_iv, the
     * newest row's loader, is shown during this work and hidden when the lookup fails or returns
     * no sound, and again after the audio download ends.
     */
    public class GetSongDetailsBySBSID extends AsyncTask<String, Void, String> {
        Context context;

        public GetSongDetailsBySBSID(Context context) {
            this.context = context;

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading_iv.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            String response = null;
            try {
                RequestService requestService = new RequestService(FacebookSdk.getApplicationContext());
                // A socket timeout leaves the response null, which onPostExecute treats as a
                // failure.
                response = requestService.getSongBySBSID(strings[0]);
            } catch (SocketTimeoutException ste) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("SONG DETAILS BY SBSID >> " + s);
            if (s == null) {
                loading_iv.setVisibility(View.GONE);
                return;
            }
            try {
                JSONObject jobj = new JSONObject(s);
                String status = jobj.getString("Status");
                // Only the first entry of the Sound array is used. Its fields are handed to
                // DownloadAudio in the order that task reads them.
                if (status.equals("1")) {
                    JSONArray songList = jobj.getJSONArray("Sound");
                    if (songList.length() > 0) {
                        JSONObject songDetailsObj = songList.getJSONObject(0);

                        String songId = songDetailsObj.getString("SongID");
                        String duration = songDetailsObj.getString("Duration");
                        String sbsid = songDetailsObj.getString("SBSID");
                        String audio_url = songDetailsObj.getString("SongURL");
                        String user_name = songDetailsObj.getString("UploadedBy");
                        String audio_name = songDetailsObj.getString("SoundName");
                        songDetailsObj.getString("Hits");
                        String language = songDetailsObj.getString("Lang");
                        songDetailsObj.getString("CreatedAt");
                        songDetailsObj.getString("Email");

                        // The language value goes into the seventh slot, which ends up as
                        // SONG_CATEGORY on the recorder intent.
                        new DownloadAudio().execute(audio_url, audio_name, songId, user_name, duration, sbsid, language);
                    } else {
                        loading_iv.setVisibility(View.GONE);
                    }
                } else {
                    loading_iv.setVisibility(View.GONE);


                }
            } catch (JSONException e) {
                loading_iv.setVisibility(View.GONE);

            }
        }

        /**
         * Downloads the sound to external storage on a background thread. If a path comes back, it
         * then opens the recorder with the sound's details.
         */
        public class DownloadAudio extends AsyncTask<String, Void, String> {
            String audio_url = null;
            String audio_name = null;
            String audio_id = null;
            String user_name = null;
            String audio_duration = null;
            String sbsid = null, language = null;

            @Override
            protected String doInBackground(String... strings) {
                audio_url = strings[0];
                audio_name = strings[1];
                audio_id = strings[2];
                user_name = strings[3];
                audio_duration = strings[4];
                sbsid = strings[5];
                language = strings[6];

                return downLoadAudio(audio_url, audio_name, audio_id);
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);

                loading_iv.setVisibility(View.GONE);

                if (s != null) {

                    navigateToVideoRecordActivity(audio_id, s, audio_name, user_name, audio_duration, sbsid, language);
                }
            }

            /**
             * Saves into a folder under external storage, with a name built from the sound id and
             * name; an existing file is reused. Only an HTTP 200 reply is written, and an I/O
             * failure deletes the partial file and returns null.
             */
            private String downLoadAudio(String url, String audio_name, String audio_id) {
                String root = Environment.getExternalStorageDirectory().toString();
                File dir = new File(root + File.separator + "Dub_My_Selfi");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                // The file name combines server values, so id 42 and name "song" give
                // "42_song.m4a".
                File file = new File(dir, audio_id + "_" + audio_name + ".m4a");
                // Refuses names that would resolve outside the folder, such as a sound name
                // containing "../", so the download cannot write elsewhere.
                if (!isInsideDirectory(dir, file)) {
                    return null;
                }
                if (!file.exists()) {
                    try {
                        URL new_url = new URL(url);

                        HttpURLConnection c = (HttpURLConnection) new_url.openConnection();

                        if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream is = c.getInputStream();
                            BufferedInputStream in = new BufferedInputStream(is);
                            // Reads one byte at a time into a growing buffer that starts at 50
                            // bytes, so the whole file is held in memory before it is written.
                            ByteArrayBuffer baf = new ByteArrayBuffer(50);
                            int current = 0;
                            while ((current = in.read()) != -1) {
                                baf.append((byte) current);
                            }
                            FileOutputStream fos = new FileOutputStream(file);
                            fos.write(baf.toByteArray());
                            fos.close();
                        } else {
                            c.disconnect();
                            return null;
                        }
                        c.disconnect();
                    } catch (IOException e) {

                        // This method runs on the background thread, so the loader is hidden by
                        // posting to its view rather than by touching it directly.
                        loading_iv.post(() -> loading_iv.setVisibility(View.GONE));
                        file.delete();
                        return null;
                    }
                }
                return file.getAbsolutePath();
            }

            /**
             * Compares canonical paths, which resolve ".." and links, and requires the file's path
             * to start with the folder's path plus a separator. Any error while resolving them
             * counts as outside.
             */
            private boolean isInsideDirectory(File dir, File file) {
                try {
                    String base = dir.getCanonicalPath() + File.separator;
                    return file.getCanonicalPath().startsWith(base);
                } catch (IOException e) {
                    return false;
                }
            }

            /**
             * Opens the recorder. The category parameter receives the sound's language from the
             * lookup, and audio_duration must parse as a float.
             */
            public void navigateToVideoRecordActivity(String audio_id, String path, String audio_name, String user_name, String audio_duration, String sbsid, String category) {
                Intent intent = new Intent(context, NewVideoRecordActivity.class);
                intent.putExtra("AUDIO_ID", audio_id);
                intent.putExtra("AUDIO_PATH", path);
                intent.putExtra("AUDIO_NAME", audio_name);
                intent.putExtra("USER_NAME", user_name);
                intent.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
                intent.putExtra("SONG_CATEGORY", category);
                intent.putExtra("SBSID", sbsid);
                intent.putExtra("DUB_SOURCE", "Redub");
                context.startActivity(intent);

            }
        }
    }

    /**
     * Sends a like increment for one video to the server; the response is only logged.
     */
    public class IncrementVideoLikes extends AsyncTask<String, Void, String> {
        Context context;

        public IncrementVideoLikes(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            RequestService requestService = new RequestService(context);
            SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);

            // The stored user id is preferred. When it is absent, the device's ANDROID_ID is sent
            // as the identity for the like.
            String deviceId = preference.getString("USERID_AS_DEVICEID", null);
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            // strings must hold the category first and then the video id, as passed by the like
            // handler.
            String finalResponse = requestService.incrementLikeCountForVideos(deviceId, strings[0], strings[1]);

            return finalResponse;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            System.out.println("video Like count result >> " + s);

        }
    }



}
