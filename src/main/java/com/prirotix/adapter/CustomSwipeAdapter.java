/*
 * Pages through a mixed list of video items and native ad objects, building an ad page at
 * positions 10, 20, 30 and 40 and a video page at every other position. Each video page wires
 * share, download, re-dub and like actions; likes are read from and written to the local database
 * and sent to the hosting VideoActivity. Downloading runs in a fixed order: a storage permission
 * check, DownloadAndShareVideo fetching the file into the cache behind a progress dialog,
 * addWatermarkTovideo re-encoding it through Mp4Composer with the shared glFilter, and
 * WatermarkListener saving or sharing the result. During encoding, changeFilter updates the
 * watermark position state kept in prev, curr and isAppearedTop, which lives on the adapter.
 */
package com.prirotix.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;

import com.prirotix.R;
import com.prirotix.WaterMarkTerminal.FillMode;
import com.prirotix.WaterMarkTerminal.Filters.GlFilter;
import com.prirotix.WaterMarkTerminal.Filters.GlWatermarkFilter;
import com.prirotix.WaterMarkTerminal.composer.Mp4Composer;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.mobile.util.ThreadUtils;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class CustomSwipeAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds VideosModel objects, except at the ad positions chosen in instantiateItem, where a
     * NativeAd object is expected.
     */
    ArrayList<Object> videosList;
    int count;
    /**
     * These view fields are overwritten each time a video page is built, so they only point at the
     * most recently instantiated page. The click handlers below use their own view argument or
     * captured locals instead.
     */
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
    public static int color_val;
    /**
     * One watermark filter is shared by every compose run, and changeFilter mutates its logo
     * position while a video is being encoded.
     */
    GlFilter glFilter;
    /**
     * prev and curr hold whole elapsed seconds of the current encode, and isAppearedTop holds the
     * watermark side. They are kept across calls to changeFilter and across downloads.
     */
    private int prev = 0;
    private int curr = 0;
    private boolean isAppearedTop;

    public CustomSwipeAdapter(Context context, ArrayList<Object> videosList) {
        this.context = context;
        this.likesList = new  ArrayList<String>();
        this.videosList = videosList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The watermark bitmap is decoded once, when the adapter is constructed, and anchored at
        // the bottom right.
        glFilter = new GlWatermarkFilter(BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark),
                GlWatermarkFilter.Position.RIGHT_BOTTOM, context);
    }

    @Override
    public int getCount() {
        return videosList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root view itself as the page key, so this is an
        // identity check. The cast requires that root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Whenever the object is not found in videosList, POSITION_NONE is returned, which makes
        // the pager destroy and re-create that page on notifyDataSetChanged.
        int index = videosList.indexOf(object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view = null;
        // Ad pages appear only at positions 10, 20, 30 and 40. For example, 20 gives 20%10==0 and
        // is below 50, so it is an ad, while 0 and 50 are built as video pages.
        if(position%10==0 && position <50 && position!=0) {
            NativeAd nativeAd = (NativeAd) videosList.get(position);
            view = layoutInflater.inflate(R.layout.fbad_layout, container, false);
            // The ad page is attached to the container only when the ad has loaded. Otherwise the
            // inflated view is still returned but is never added.
            if (nativeAd.isAdLoaded()) {
                NativeAdView.Type type = NativeAdView.Type.HEIGHT_400;

                View adView = NativeAdView.render(context, nativeAd, type);
                LinearLayout nativeAdContainer = (LinearLayout) view.findViewById(R.id.banner_container);

                nativeAdContainer.addView(adView);
                container.addView(view);
            }
        }
        else {
            // This cast requires that every non-ad position holds a VideosModel.
            final VideosModel videosModel = (VideosModel) videosList.get(position);

            view = layoutInflater.inflate(R.layout.popular_adapter_video_view, container, false);

            videoView = (SimpleExoPlayerView) view.findViewById(R.id.videoView);
            imageView = (SimpleDraweeView) view.findViewById(R.id.imageView);
            text_likes=(TextView)view.findViewById(R.id.likeText);
            likeButton=(ImageButton) view.findViewById(R.id.likeImg);
            linearLayout=(LinearLayout)view.findViewById(R.id.likelayout);
            button_redub = (Button) view.findViewById(R.id.btn);
            share_button = (ImageButton) view.findViewById(R.id.share);
            ImageButton download_button = (ImageButton) view.findViewById(R.id.download_video_in_share_layout);

            final String soundId = videosModel.getSoundId();
            final String videoId=videosModel.getVideoId();
            final String category=videosModel.getCategory();
            final String noOfLikes=videosModel.getLikes();
            button_redub.setTypeface(Utils.typeface_karla_regular);
            imageView.setImageURI(videosModel.getVideoThumb());
            // Online, this shares plain text carrying a link built from the video id. Offline, it
            // only shows a toast.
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
            download_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String videourl_download;
                    // replaceAll takes a regular expression, so the dot matches any character;
                    // "clip.mov" becomes "clip.mp4". Other URLs have only the listed host prefix
                    // rewritten and stay unchanged when that prefix is absent.
                    if (videosModel.getVideoUrl().endsWith(".mov")) {
                        videourl_download = videosModel.getVideoUrl().replaceAll(".mov", ".mp4");
                    } else {
                        videourl_download = videosModel.getVideoUrl().replaceAll("https://transcoded-cdn.example/transcodedvideos/", "http://video-cdn.example/");
                    }
                    // Medium 3 makes WatermarkListener save the watermarked file to the gallery
                    // instead of opening a share target.
                    downloadAndShareVideo(3, videourl_download);
                }
            });
            // A value of 1 at index 0 means this video is already liked locally. The final array
            // is captured by the like listener, so clicks see the value read when the page was
            // built.
            final int[] result = DatabaseHelper.getInstance(context).isLikedByVideoId(Utils.getTruncatedVideoId(videoId));
            if(result[0]==1){
                likeButton.setBackgroundResource(R.drawable.liked_ico);
                linearLayout.setClickable(false);
            }
            else{
                likeButton.setBackgroundResource(R.drawable.like_ico);
                linearLayout.setClickable(true);
            }
            text_likes.setText("Likes | "+ noOfLikes);

            // The re-dub button is hidden when soundId is null, "NA" in any case, or a single
            // space. Otherwise it keeps the visibility it was inflated with.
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

                    // On API 23 and above, camera and storage permissions must be granted before
                    // the song lookup runs. Below 23, only the network is checked. Both branches
                    // require the context to be a VideoActivity.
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

                    // view is the tapped like layout, so these lookups find the button and text of
                    // this page rather than the shared fields.
                    ImageButton btn = (ImageButton) view.findViewById(R.id.likeImg);
                    // result[0] is not updated after a like; instead the layout is made
                    // unclickable, so a page can be liked only once until it is rebuilt.
                    if(result[0]==1){
                        btn.setBackgroundResource(R.drawable.liked_ico);
                        view.setClickable(false);
                    }

                    else {
                        TextView text = (TextView) view.findViewById(R.id.likeText);
                        btn.setBackgroundResource(R.drawable.liked_ico);
                        view.setClickable(false);
                        // noOfLikes must be a decimal integer string, because parseInt throws
                        // otherwise. For "12", the text shows "Likes | 13", the model stores "13"
                        // and the database row gets 13 with liked flag 1.
                        text.setText("Likes | "+(Integer.parseInt(noOfLikes) + 1));
                        videosModel.setLikes(String.valueOf(Integer.parseInt(noOfLikes)+1));
                        // commit writes synchronously, so the last liked id is stored before the
                        // network call starts.
                        preferences.edit().putString("VIDEO_ID_PREF", videoId).commit();
                        DatabaseHelper.getInstance(context).insertIntoTableVideoLikes(Integer.parseInt(Utils.getTruncatedVideoId(videoId)), Integer.parseInt(noOfLikes)+1, 1);
                        // The local like is recorded even when offline; only the server increment
                        // needs a connection.
                        if (Utils.isNetworkConnectionAvailable(context)) {
                            ((VideoActivity) context).new IncrementVideoLikes(context).execute(category, videoId);
                        }
                    }




                }
            });



            container.addView(view);
            // The tag records the page position on its root view.
            view.setTag(position);
        }

        return view;
    }
        @Override
        public void destroyItem (ViewGroup container,int position, Object object){
            // The cast requires that the page key is the RelativeLayout root returned by
            // instantiateItem.
            container.removeView((RelativeLayout) object);
        }

    // share_mediem: 0 Instagram, 1 Facebook, 2 WhatsApp, 3 save to gallery (as in Home_Adapter)
    public void downloadAndShareVideo(final int share_mediem, final String videoUrl) {
        // The context must be an Activity for the permission request. The download task starts
        // only when both storage permissions are granted and a network connection exists;
        // otherwise a toast explains which check failed.
        Dexter.withActivity((Activity) context)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BaseMultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            if (Utils.isNetworkConnectionAvailable(context)) {
                                new DownloadAndShareVideo(share_mediem, videoUrl).execute();
                            } else {
                                Toast.makeText(context, "No network connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .check();
    }

    /**
     * Downloads one URL into the app cache and returns its local path. It reports progress into
     * the dialog created in the constructor, then hands the file on to addWatermarkTovideo.
     */
    public class DownloadAndShareVideo extends AsyncTask<String, Integer, String> {
        View downloadView;
        int share_medieum;
        String video_url;
        AlertDialog progressAlertDialog;

        DownloadAndShareVideo(int share_mediem, String url) {
            share_medieum = share_mediem;
            video_url = url;
            // The progress dialog is created and shown as soon as the task is constructed, so
            // construction must happen on the UI thread.
            downloadView = layoutInflater.inflate(R.layout.download_progress_layout, null);
            progressAlertDialog = createProgressDialog(downloadView);
        }

        @Override
        protected String doInBackground(String... params) {
            // The cached file is named after the last URL segment, so ".../clips/v123.mp4" is
            // stored as "v123.mp4". If that file already exists, it is reused without downloading
            // or publishing progress.
            File fileCache = Utils.getCachePath(context);
            if (!fileCache.exists()) {
                fileCache.mkdir();
            }
            String[] tempVideo = video_url.split("/");
            File video = new File(fileCache, tempVideo[tempVideo.length - 1]);
            try {
                if (!video.exists()) {
                    URLConnection connection = new URL(video_url).openConnection();
                    int lenghtOfFile = connection.getContentLength();
                    InputStream input = new BufferedInputStream(connection.getInputStream());
                    OutputStream output = new FileOutputStream(video.getAbsolutePath());
                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percent is the bytes read so far times 100 divided by the content
                        // length. For example, 512 of 2048 bytes gives 25.
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
            } catch (Exception e) {
                // Any failure deletes the partial file and returns null, which onPostExecute
                // reports to the user as a failed download.
                video.delete();
                return null;
            }
            return video.getAbsolutePath();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            TextView tv_text_progress = (TextView) downloadView.findViewById(R.id.tv_percentage);
            tv_text_progress.setText(values[0] + "%");
            ProgressBar progressBar = (ProgressBar) downloadView.findViewById(R.id.timer_progress);
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The download dialog is closed first; watermarking then opens its own "Preparing..."
            // dialog.
            progressAlertDialog.dismiss();
            if (s != null) {
                addWatermarkTovideo(s, share_medieum);
            } else {
                Toast.makeText(context, "failed to download please try later. ", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Duration metadata is in milliseconds and is cut to whole seconds; "15400" gives 15. The
         * output path replaces ".mp4" with "_1.mp4", so "v123.mp4" becomes "v123_1.mp4".
         */
        public String addWatermarkTovideo(String videoPath, int share_medieum) {
            View downloadView = layoutInflater.inflate(R.layout.download_progress_layout, null);
            TextView tv_descripton = (TextView) downloadView.findViewById(R.id.tv_desc);
            tv_descripton.setText("Preparing...");
            AlertDialog progressAlertDialogueBox = createProgressDialog(downloadView);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            int total_seconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
            String outputPath = videoPath.replace(".mp4", "_1.mp4");
            // The composer scales the video into 720x1280 with aspect-fit and draws the shared
            // watermark filter. The listener receives the dialog, the medium and both paths so it
            // can finish the job when encoding ends.
            new Mp4Composer(videoPath, outputPath)
                    .size(720, 1280)
                    .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                    .filter(glFilter)
                    .mute(false)
                    .flipHorizontal(false)
                    .flipVertical(false)
                    .listener(new WatermarkListener(CustomSwipeAdapter.this, total_seconds, downloadView, progressAlertDialogueBox, share_medieum, videoPath, outputPath))
                    .start();
            return outputPath;
        }
    }

    /**
     * Builds a dialog that cannot be dismissed by the user and shows it immediately. Its window
     * size, 180 by 250 dp converted to pixels, is set after show() so that it applies to the
     * displayed window.
     */
    private AlertDialog createProgressDialog(View downloadView) {
        AlertDialog progressAlertDialog = new AlertDialog.Builder(context).create();
        progressAlertDialog.setCanceledOnTouchOutside(false);
        progressAlertDialog.setCancelable(false);
        progressAlertDialog.setView(downloadView);
        progressAlertDialog.show();
        Window window = progressAlertDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setLayout((int) Utils.convertDpToPx(context, 180), (int) Utils.convertDpToPx(context, 250));
        return progressAlertDialog;
    }

    // moves the watermark between top and bottom every 5 seconds of the video
    final void changeFilter(double progress, int ofSeconds) {
        // The elapsed second is progress times the duration, truncated. With 15 seconds, progress
        // 0.34 gives 5; if prev was 4, the side flips. Progress 0.35 also gives 5, which equals
        // prev, so the side flips only once at each multiple of five.
        curr = (int) (ofSeconds * progress);
        if (curr != prev) {
            if (curr % 5 == 0) {
                isAppearedTop = !isAppearedTop;
            }
            ((GlWatermarkFilter) glFilter).setLogoValue(isAppearedTop);
        }
        prev = curr;
    }

    /**
     * Duration is read from the file in milliseconds. On API 29 and above, a new media row is
     * inserted and the file's bytes are copied into it. Earlier versions register the file's path
     * instead. A NullPointerException or IOException skips the toast, and nothing is reported.
     */
    public void saveToGallery(String path, float duration) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            long dur = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DURATION, dur);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            if (Build.VERSION.SDK_INT >= 29) {
                // scoped storage: the media store takes the video's bytes, not its path
                values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(path).getName());
                Uri uri = context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                OutputStream output = context.getContentResolver().openOutputStream(uri);
                java.nio.file.Files.copy(new File(path).toPath(), output);
                output.close();
            } else {
                values.put(MediaStore.Video.Media.DATA, path);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
            Toast.makeText(context, "Video saved to gallery", Toast.LENGTH_LONG).show();
        } catch (NullPointerException nullpointer) {
        } catch (IOException e) {
        }
    }

    public void shareDownloadedVideo(String url, int share_mediem) {
        String[] packages = {"com.instagram.android", "com.facebook.katana", "com.whatsapp"};
        // Indexes outside the package array, including 3, return without doing anything; the
        // gallery case is handled by WatermarkListener instead.
        if (share_mediem < 0 || share_mediem >= packages.length) {
            return;
        }
        if (Utils.isNetworkConnectionAvailable(context)) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage(packages[share_mediem]);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
            // On API 23 and above, the file is exposed through the FileProvider authority with a
            // read grant. Older versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= 23) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.prirotix.provider", new File(url)));
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
            }
            context.startActivity(Intent.createChooser(shareIntent, "Share using"));
        } else {
            Toast.makeText(context, "No network connection.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives Mp4Composer callbacks for one watermark job. It posts every UI change through
     * ThreadUtils.runOnUiThread and calls back into the adapter for filter changes, saving and
     * sharing.
     */
    static class WatermarkListener implements Mp4Composer.Listener {
        private final CustomSwipeAdapter adapter;
        private final int mediaDuration;

        private final View downloadView;
        private final AlertDialog progressAlertDialog;
        private final int shareMedium;
        private final String inputPath;
        private final String resultantPath;

        WatermarkListener(CustomSwipeAdapter adapter, int mediaDuration, View downloadView, AlertDialog progressAlertDialog,
                          int shareMedium, String inputPath, String resultantPath) {
            this.adapter = adapter;
            this.mediaDuration = mediaDuration;
            this.downloadView = downloadView;
            this.progressAlertDialog = progressAlertDialog;
            this.shareMedium = shareMedium;
            this.inputPath = inputPath;
            this.resultantPath = resultantPath;
        }

        @Override
        public void onProgress(double progress) {
            Log.d("TAG", "onProgress = " + progress);
            ThreadUtils.runOnUiThread(() -> {
                // The watermark side is updated before the percentage is redrawn, so the filter
                // state follows encoding progress.
                adapter.changeFilter(progress, mediaDuration);
                if (null != downloadView) {
                    TextView tvPercentage = downloadView
                            .findViewById(R.id.tv_percentage);
                    // progress is a fraction from 0 to 1, so 0.374 shows "37%".
                    int percentage = (int) (progress * 100);
                    tvPercentage.setText(String.valueOf(percentage) + "%");

                    ProgressBar timer_pb = downloadView
                            .findViewById(R.id.timer_progress);
                    timer_pb.setProgress(percentage);
                }
            });
        }

        @Override
        public void onCompleted() {
            Log.d("TAG", "onCompleted()");
            ThreadUtils.runOnUiThread(() -> {
                progressAlertDialog.dismiss();
                // For medium 3, the downloaded original is deleted and only the watermarked copy
                // is saved to the gallery. Other media share the watermarked copy and keep the
                // original in the cache.
                if (shareMedium == 3) {
                    File fdelete = new File(inputPath);
                    if (fdelete.exists()) {
                        fdelete.delete();
                    }
                    adapter.saveToGallery(resultantPath, 15.0f);
                } else {
                    adapter.shareDownloadedVideo(resultantPath, shareMedium);
                }
            });
        }

        @Override
        public void onCanceled() {
            // Cancel and failure only close the dialog; the user gets no message, and any files
            // are left as they are.
            ThreadUtils.runOnUiThread(() -> progressAlertDialog.dismiss());
        }

        @Override
        public void onFailed(Exception exception) {
            ThreadUtils.runOnUiThread(() -> progressAlertDialog.dismiss());
            Log.d("TAG", "onFailed()");
        }
    }
}
