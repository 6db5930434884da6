/*
 * Shows a list of sounds handed in as a JSON string extra, lets the user preview each one, and
 * downloads a sound before sharing it or opening the video recorder with it. The JSON is parsed
 * into one shared list, `songurllist`. That same list backs the adapter, so one index means the
 * same row everywhere: in row clicks, in the play buttons, and at the native-ad placeholder
 * inserted at index 3. Preview playback uses one `MediaPlayer` held in `player`, and `isPlaying`
 * and `previousIndex` track its state. Share and record both go through `DownloadAudioAndProceed`,
 * whose result is checked against the shared `isFileDownload` flag.
 */
package com.prirotix.voicy.Fragments.MusicScreenViews;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Constants;
import com.prirotix.voicy.AppUtils.CustomAlertDialog;
import com.prirotix.voicy.Songs;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlayListActivity extends Activity {

    /**
     * Built after the ad listener is attached. The listener's `onAdLoaded` and the row click
     * handlers call `notifyDataSetChanged` on this adapter.
     */
    CustomAdapter customAdapter;
    ArrayList<String> categoryList;
    Typeface typeface_regular, typeface_medium;
    String songCategory;
    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    boolean CAMERA_PERMISSION = false;
    Songs songs;
    MediaPlayer player;

    File file;
    FileOutputStream fos;
    ArrayList<String> category_song_idList;
    /**
     * Becomes true only inside `onPrepared`, so it stays false while a stream is still buffering.
     * `stopMusicPlayer` resets it to false.
     */
    private boolean isPlaying = false;
    ArrayList<String> users_list;
    private ImageView loading_iv;
    String soundBoardName;
    ListView listView;

    /**
     * Set by `downLoadAudioInternalStorage` on the background thread and read in `onPostExecute`.
     * It tells a real download or cached file apart from a failed fetch, because the returned path
     * is non-null in both cases.
     */
    boolean isFileDownload = false;
    /**
     * Holds both songs and the "ADD VIEW" ad placeholder. The adapter keeps the same list
     * reference, so insertions here show up in the adapter without copying.
     */
    ArrayList<Songs> songurllist;
    String soundboardID;
    /**
     * Index of the row last started for preview. It stays set after playback stops, which keeps
     * that row's action bar visible in `loadList`.
     */
    int previousIndex = -1;
    /**
     * Written by the `CustomAdapter` constructor and passed on as `SONG_CATEGORY` when the
     * recording screen is opened.
     */
    public String category = null;

    NativeBannerAd ad;
    private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.playlist_activity);

        // Lets the layout extend under the status bar on API 19 and above. `onResume` later
        // replaces these flags with `SYSTEM_UI_FLAG_FULLSCREEN`.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        ad = new NativeBannerAd(this, "YOUR_PLACEMENT_ID");
        ad.loadAd();

        categoryList = new ArrayList<>();
        category_song_idList = new ArrayList<>();
        users_list = new ArrayList<>();
        songurllist = new ArrayList<>();

        // Constructing `Utils` with the application context is what fills its static typefaces,
        // which are read just below and in every row.
        new Utils(getApplicationContext());

        TextView desTv = (TextView) findViewById(R.id.text);
        desTv.setTypeface(Utils.typeface_karla_bold);
        listView = (ListView) findViewById(R.id.listView);
        loading_iv = (ImageView) findViewById(R.id.loading_iv);
        Glide.with(getApplicationContext()).load(R.raw.loading_anim).into(loading_iv);
        songCategory = getIntent().getStringExtra("SOUND_BOARD_CATEGORY");
        soundboardID = getIntent().getStringExtra("SOUND_BOARD_ID");
        soundBoardName = getIntent().getStringExtra("SOUND_BOARD_NAME");
        desTv.setText(soundBoardName);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // `mylist` holds a JSON array of song objects. If it is missing or malformed, the
        // exception is swallowed below and the list stays empty.
        String s = getIntent().getStringExtra("mylist");
        // Any missing key throws out of the loop into the empty catch, so parsing stops at that
        // entry. Entries already added are kept.
        try {
            JSONArray jsonArray = new JSONArray(s);
            for (int i = 0; i < jsonArray.length(); i++) {
                songs = new Songs();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String songName = jsonObject.getString("SongName");
                String userName = jsonObject.getString("UploadedBy");
                String songFileUrl = jsonObject.getString("SongURL");
                String songId = jsonObject.getString("SongID");
                String mSBSID = "N.A";
                // Checks the serialized object text rather than the key set. Sounds without an
                // SBSID keep the literal "N.A", and that value is passed on to like, report and
                // share calls.
                if (jsonObject.toString().contains("SBSID")) {
                    mSBSID = jsonObject.getString("SBSID");
                }

                songs.setSongName(songName);
                songs.setUploadedBy(userName);
                songs.setSongFileURL(songFileUrl);
                songs.setSongId(songId);
                songs.setSBSID(mSBSID);
                songurllist.add(songs);
                // Runs after `add`, but the list holds the same `Songs` reference, so the duration
                // still reaches the stored entry. A missing "Duration" key ends parsing after this
                // entry has been added.
                songs.setSongDuration(jsonObject.getString("Duration"));
            }
        } catch (Exception e) {

        }
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Insert a placeholder row for the native ad after the third song
                Songs song = new Songs();
                song.setSongName("ADD VIEW");
                song.setPlayPause(false);
                // The placeholder goes in only when there are at least four songs. For example,
                // with five songs the ad becomes row 3 and songs 3 and 4 move to rows 4 and 5.
                // With three or fewer, no ad row is shown.
                if (songurllist.size() > 3) {
                    songurllist.add(3, song);
                    customAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        customAdapter = new CustomAdapter(PlayListActivity.this, getApplicationContext(), songurllist, songCategory);
        listView.setAdapter(customAdapter);
        customAdapter.notifyDataSetChanged();
        listView.invalidateViews();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Clears every play flag before acting, so no row keeps a pause icon once the
                // tapped row starts the recording flow.
                for (int newList = 0; newList < songurllist.size(); newList++) {
                    if (songurllist.get(newList).isPlayPause()) {
                        songurllist.get(newList).setPlayPause(false);
                    }
                }
                if (isPlaying) {
                    stopMusicPlayer();
                    customAdapter.notifyDataSetChanged();
                }
                // `position` counts the ad row too, so the placeholder is skipped by name instead
                // of by index.
                if (!songurllist.get(position).getSongName().equalsIgnoreCase("ADD VIEW")) {
                    processForRecording(position);
                }
            }
        });
        // Creates the initial player. `initializeMusicPlayer` releases this one and makes a fresh
        // one for each preview.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
    }

    /**
     * Recording needs camera and storage access. On API 23 and above, Dexter asks for all three at
     * once and proceeds only if every one is granted. Older versions rely on install-time
     * permissions and go straight to `goRecording`.
     */
    public void processForRecording(final int position) {
        if (Build.VERSION.SDK_INT >= 23) {
            Dexter.withActivity(this).
                    withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).
                    withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                goRecording(position);
                            } else {
                                Toast.makeText(PlayListActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).check();
        } else {
            goRecording(position);
        }
    }

    /**
     * A `ListView` adapter over the shared song list. It renders normal song rows with their play,
     * dub, like, share and report buttons, and it renders the placeholder entry as the native
     * banner ad.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;
        ArrayList<Songs> playList;

        LayoutInflater inflater;
        View itemView;
        Activity activityContext;


        CustomAdapter(Activity activityContext, Context context, ArrayList<Songs> playList, String category) {
            this.context = context;
            this.playList = playList;
            // Stores the category on the enclosing activity, not on the adapter, for later use in
            // `navigateToVideoRecordActivity`.
            PlayListActivity.this.category = category;
            this.activityContext = activityContext;
        }

        @Override
        public int getCount() {
            return playList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the index itself rather than the `Songs` entry, so callers of `getItem` get
            // an `Integer`.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Ignores the recycled `view` and inflates a new row on each call, so a row's icons and
         * visibility are always rebuilt from the `Songs` flags and `previousIndex`. The shared
         * `itemView` field carries the result out of `loadList`.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (playList.get(position).getSongName().equalsIgnoreCase("ADD VIEW")) {

                itemView = inflater.inflate(R.layout.ad_unit, viewGroup, false);
                // `bindView` registers `CustomAdapter.this.itemView` with the ad, so the field
                // must already hold this freshly inflated ad row before the call.
                CustomAdapter.AdHolder holder = new CustomAdapter.AdHolder(itemView);
                holder.bindView(ad);
            } else {

                loadList(position);

            }

            return itemView;
        }


        /**
         * Inflates a song row into `itemView` and sets up its buttons. Each listener captures
         * `position` and reads the same shared list through `playList`.
         */
        private void loadList(final int position) {
            itemView = inflater.inflate(R.layout.activity_play_list_item, null);
            TextView text = (TextView) itemView.findViewById(R.id.text);
            TextView subtext = (TextView) itemView.findViewById(R.id.subtext);
            text.setTypeface(Utils.typeface_karla_regular);
            subtext.setTypeface(Utils.typeface_karla_regular);
            try {
                final ImageButton play1 = (ImageButton) itemView.findViewById(R.id.play);
                final RelativeLayout buttonlayout = (RelativeLayout) itemView.findViewById(R.id.bottom_layout);
                final ImageButton dub_imageButton = (ImageButton) itemView.findViewById(R.id.btn_makeDub);
                final ImageButton shareIb = (ImageButton) itemView.findViewById(R.id.btn_share_whatsapp);
                final ImageButton fav_smallIb = (ImageButton) itemView.findViewById(R.id.btn_like);
                final ImageButton reportIb = (ImageButton) itemView.findViewById(R.id.btn_report);
                // Picks the row look from the flags. A playing row shows the pause icon and the
                // expanded button bar. The last-played row keeps the bar with a play icon. Every
                // other row hides the bar.
                if (playList.get(position).isPlayPause()) {
                    play1.setBackgroundResource(R.drawable.pause_ico);
                    buttonlayout.setVisibility(View.VISIBLE);
                    itemView.setBackgroundResource(R.drawable.playlist_background_drawable);
                } else {
                    play1.setBackgroundResource(R.drawable.play_ico);
                    if (previousIndex == position) {
                        buttonlayout.setVisibility(View.VISIBLE);
                        itemView.setBackgroundResource(R.drawable.playlist_background_drawable);
                    } else {
                        buttonlayout.setVisibility(View.GONE);
                    }
                }
                // Stops any preview before recording, so the preview player is released before the
                // download and the recording screen start.
                dub_imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playList.get(position).setPlayPause(false);
                        stopMusicPlayer();
                        listView.invalidateViews();
                        processForRecording(position);
                    }
                });

                fav_smallIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the change from not-liked to liked calls the server. Un-liking
                        // changes the local flag and icon only.
                        if (playList.get(position).isFavourateSound()) {

                            playList.get(position).setFavourateSound(false);
                            fav_smallIb.setBackgroundResource(R.drawable.samll_fav_dummy);

                        } else {

                            playList.get(position).setFavourateSound(true);
                            fav_smallIb.setBackgroundResource(R.drawable.small_fav);
                            SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
                            // Identifies the user by the stored `USERID_AS_DEVICEID` preference,
                            // falling back to the platform `ANDROID_ID` when none is saved.
                            String userID = SP.getString("USERID_AS_DEVICEID", null);
                            String deviceID = "";
                            if (userID == null) {
                                deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            } else {
                                deviceID = userID;
                            }
                            LikeAudioAsync likeAudioAsync = new LikeAudioAsync();
                            // Argument order must match `LikeAudioAsync.doInBackground`: SBSID,
                            // song id, then device id.
                            likeAudioAsync.execute(playList.get(position).getSBSID(), playList.get(position).getSongId(), deviceID);

                            //call webservice
                        }
                    }
                });

                shareIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playList.get(position).setPlayPause(false);
                        stopMusicPlayer();
                        listView.invalidateViews();
                        // Sharing writes the sound to storage first, so storage permission is
                        // requested on API 23 and above before `startDownloading` runs.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Dexter
                                    .withActivity(PlayListActivity.this)
                                    .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    .withListener(new BaseMultiplePermissionsListener() {
                                        @Override
                                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                                            if (report.areAllPermissionsGranted()) {
                                                startDownloading(position);
                                            } else {
                                                Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    })
                                    .check();
                        } else {
                            startDownloading(position);
                        }
                    }
                });

                reportIb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playList.get(position).setPlayPause(false);
                        stopMusicPlayer();
                        listView.invalidateViews();
                        // Opens the report dialog for this sound's SBSID. The `0` is passed
                        // through to `CustomAlertDialog` unchanged.
                        new CustomAlertDialog().showDialog(PlayListActivity.this, playList.get(position).getSBSID(), 0);
                    }
                });
                play1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //check net connectivity and then play
                        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {


                            // There are four cases. If a preview is playing, the same row stops it
                            // and another row switches to that song. If nothing is playing yet, a
                            // flagged row is one still buffering, so it is stopped; otherwise a
                            // new preview starts.
                            if (isPlaying) {
                                if (previousIndex == position) {

                                    stopMusicPlayer();
                                    playList.get(previousIndex).setPlayPause(false);
                                    listView.invalidateViews();

                                } else {
                                    //playing songs and clicked on other song
                                    stopMusicPlayer();
                                    playList.get(previousIndex).setPlayPause(false);
                                    String songFileUrl = playList.get(position).getSongFileURL();
                                    initializeMusicPlayer(songFileUrl);
                                    startParseMusicPlayer();
                                    previousIndex = position;
                                    playList.get(position).setPlayPause(true);

                                    // Attached to the new player created by
                                    // `initializeMusicPlayer`. When the clip ends, it clears the
                                    // flag and releases the player so the row goes back to its
                                    // play icon.
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            playList.get(position).setPlayPause(false);
                                            stopMusicPlayer();
                                            customAdapter.notifyDataSetChanged();
                                        }
                                    });
                                    customAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // `isPlaying` is false while `prepareAsync` is still running, so a
                                // second tap on a row that is buffering lands here and cancels it.
                                if (playList.get(position).isPlayPause()) {

                                    playList.get(position).setPlayPause(false);
                                    stopMusicPlayer();
                                    customAdapter.notifyDataSetChanged();

                                } else {
                                    String songFileUrl = playList.get(position).getSongFileURL();
                                    initializeMusicPlayer(songFileUrl);
                                    startParseMusicPlayer();
                                    previousIndex = position;
                                    playList.get(position).setPlayPause(true);
                                    customAdapter.notifyDataSetChanged();
                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            playList.get(position).setPlayPause(false);
                                            stopMusicPlayer();
                                            customAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                subtext.setText("by: " + songurllist.get(position).getUploadedBy());
                // Capitalizes only the first character, so "hello" is shown as "Hello". A name
                // needs at least one character here.
                text.setText(songurllist.get(position).getSongName().substring(0, 1).toUpperCase() + songurllist.get(position).getSongName().substring(1));

            } catch (ArrayIndexOutOfBoundsException e) {

            }
        }

        /**
         * Gathers the six fields that `DownloadAudioAndProceed` reads by index (url, name, id,
         * uploader, duration, SBSID) and starts the share download. The order of the `execute`
         * arguments must match that index mapping.
         */
        public void startDownloading(int position) {
            if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                String audiourl = playList.get(position).getSongFileURL();
                String audioid = playList.get(position).getSongId();
                String audio_name = playList.get(position).getSongName();
                String user_name = playList.get(position).getUploadedBy();
                String audio_duration = playList.get(position).getSongDuration();
                String sbsid = playList.get(position).getSBSID();

                DownloadAudioAndProceed downloadAudioAndProceed = new DownloadAudioAndProceed(getApplicationContext(), Constants.ACTION_SHARE);
                downloadAudioAndProceed.execute(audiourl, audio_name, audioid, user_name, audio_duration, sbsid);
            } else {
                Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Extends the `RecyclerView` holder type but is only used to look up and fill the views of
         * the ad row inside this `ListView`.
         */
        public class AdHolder extends RecyclerView.ViewHolder {
            private ImageView mAdIcon;
            private MediaView mAdMedia;
            private TextView mAdTitle;
            private TextView mAdBody;
            private TextView mAdSocialContext;
            private Button mAdCallToAction;
            private RelativeLayout adChoicesContainer;
            private AdIconView nativeAdIconView;

            public AdHolder(View itemView) {
                super(itemView);

                mAdTitle = (TextView) itemView.findViewById(R.id.native_ad_title);
                mAdBody = (TextView) itemView.findViewById(R.id.native_ad_body);
                mAdSocialContext = (TextView) itemView.findViewById(R.id.native_ad_social_context);
                mAdCallToAction = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
                adChoicesContainer = (RelativeLayout) itemView.findViewById(R.id.ad_choices_container);
                nativeAdIconView = (AdIconView) itemView.findViewById(R.id.native_ad_icon);

                mAdTitle.setTypeface(Utils.typeface_karla_regular);
                mAdBody.setTypeface(Utils.typeface_karla_regular);
                mAdSocialContext.setTypeface(Utils.typeface_karla_regular);
            }

            /**
             * A null ad fills placeholder text only. Otherwise any earlier registration is dropped
             * before the ad is bound to the new row, since a new row view is inflated on every
             * `getView`.
             */
            public void bindView(NativeBannerAd ad) {
                if (ad == null) {
                    mAdTitle.setText("No Ad");
                    mAdBody.setText("Ad is not loaded.");
                } else {
                    ad.unregisterView();
                    mAdTitle.setText(ad.getAdvertiserName());
                    mAdBody.setText(ad.getAdBodyText());
                    mAdSocialContext.setText(ad.getAdSocialContext());
                    mAdCallToAction.setText(ad.getAdCallToAction());

                    AdChoicesView adChoicesView = new AdChoicesView(PlayListActivity.this, ad, true);
                    // Index 0 puts the AdChoices view in front of the container's other children.
                    adChoicesContainer.addView(adChoicesView, 0);

                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(mAdCallToAction);
                    // Only the call-to-action button is registered as clickable. The ad icon is
                    // passed as its own view.
                    ad.registerViewForInteraction(CustomAdapter.this.itemView, nativeAdIconView, clickableViews);
                }
            }


        }
    }

    /**
     * Downloads or reuses a local copy of a sound off the main thread, then shares it or opens the
     * recorder, depending on `action`. The six string arguments are read by position in
     * `doInBackground`.
     */
    private class DownloadAudioAndProceed extends AsyncTask<String, Void, String> {
        Context context;
        int action;
        String audio_url = null;
        String audio_name = null;
        String audio_id = null;
        String user_name = null;
        String audio_duration = null;
        String sbsid = null;

        public DownloadAudioAndProceed(Context context, final int action) {
            this.context = context;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the loading animation. `onPostExecute` hides it again whether the download
            // succeeded or not.
            loading_iv.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            audio_url = strings[0];
            audio_name = strings[1];
            audio_id = strings[2];
            user_name = strings[3];
            audio_duration = strings[4];
            sbsid = strings[5];
            if (audio_url != null) {
                // Returns the target file path even when the fetch fails. Success is signalled
                // separately through `isFileDownload`.
                String audioPath = downLoadAudioInternalStorage(audio_url, audio_name, audio_id);
                return audioPath;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String audioPath) {
            super.onPostExecute(audioPath);
            loading_iv.setVisibility(View.GONE);
            if (action == Constants.ACTION_SHARE) {
                // Both checks are needed, because a failed download still returns a non-null path.
                if (audioPath != null && isFileDownload) {
                    if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
                        String userID = SP.getString("USERID_AS_DEVICEID", null);
                        String deviceID = "";
                        if (userID == null) {
                            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        } else {
                            deviceID = userID;
                        }
                        // Logs the share for this SBSID with content type 0 and action type 3
                        // before the chooser opens.
                        AddUserActivityAsync addUserActivityAsync = new AddUserActivityAsync(deviceID, sbsid, 0, 3);
                        addUserActivityAsync.execute();

                        // On API 23 and above, a `FileProvider` content URI with a read grant is
                        // used so the receiving app can open the file. Older versions pass a plain
                        // file URI. Both restrict the send to one messaging app's package.
                        if (Build.VERSION.SDK_INT >= 23) {
                            Uri contentUri = FileProvider.getUriForFile(context, "com.prirotix.provider", new File(audioPath));
                            shareIntent.setPackage("com.whatsapp");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                            shareIntent.setType("audio/mp3");
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(Intent.createChooser(shareIntent, "Share using"));
                        } else {
                            shareIntent.setPackage("com.whatsapp");
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(audioPath)));
                            startActivity(Intent.createChooser(shareIntent, "Share using"));
                        }

                    } else {
                        Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    displayAlert("Unable to fetch sound. Try again for another sound.");
                }
            } else if (action == Constants.ACTION_RECORD) {
                if (audioPath != null && isFileDownload) {
                    //navigate to the new video recording activity.
                    navigateToVideoRecordActivity(audio_id, audioPath, audio_name, user_name, audio_duration, sbsid);
                } else {
                    displayAlert("Unable to fetch sound. Try again for another sound.");
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // `stopMusicPlayer` already ignores a null player. `onDestroy` calls it again after this,
        // and that second call does nothing because `player` is null by then.
        if (player != null) {
            stopMusicPlayer();
        }
    }

    @Override
    protected void onDestroy() {
        stopMusicPlayer();
        super.onDestroy();
    }

    private void displayAlert(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Saves the sound under the app's external cache directory. If that directory is unavailable,
     * it uses a folder on external storage instead. The file is named after the last URL path
     * segment, so ".../sounds/abc.mp3" becomes "abc.mp3". An existing file with that name is
     * reused without any network request.
     */
    private String downLoadAudioInternalStorage(String audioUrl, String audioName, String audioId) {

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getExternalCacheDir();
        if (directory == null) {
            String folder = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";
            directory = new File(folder);
        }
        if (!directory.exists()) {
            directory.mkdir();
        }
        String audioLocalUrl = audioUrl;
        String str[] = audioLocalUrl.split("/");
        File mydir = new File(directory, str[str.length - 1]);
        if (!mydir.exists()) {
            try {
                URL url = new URL(audioLocalUrl);
                HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                int httpResponseCode = ucon.getResponseCode();
                // Treats 200, 206 and 304 as success. Any other status code leaves no file and
                // clears `isFileDownload`.
                if (httpResponseCode == HttpURLConnection.HTTP_OK || httpResponseCode == HttpURLConnection.HTTP_PARTIAL || httpResponseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // Reads the body one byte at a time into a growing buffer (starting capacity
                    // 50), so the whole file is held in memory before one write.
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }
                    FileOutputStream fos = new FileOutputStream(mydir);
                    fos.write(baf.toByteArray());
                    fos.close();
                    isFileDownload = true;
                } else {
                    isFileDownload = false;
                }
                ucon.disconnect();
            } catch (IOException e) {
                isFileDownload = false;
            }
        } else {
            isFileDownload = true;
        }
        return mydir.getAbsolutePath();
    }

    private void navigateToVideoRecordActivity(String audioId, String audioPath, String audioName, String userName, String audioDuration, String sbsid) {
        // A missing duration becomes "0.0", which parses to 0.0f. Values such as "12.5" become
        // 12.5f, and non-numeric text makes `parseFloat` throw `NumberFormatException`.
        if (audioDuration==null)
            audioDuration = "0.0";
        Intent intent = new Intent(this, NewVideoRecordActivity.class);
        intent.putExtra("AUDIO_ID", audioId);
        intent.putExtra("AUDIO_PATH", audioPath);
        intent.putExtra("AUDIO_NAME", audioName);
        intent.putExtra("AUDIO_DURATION", Float.parseFloat(audioDuration));
        intent.putExtra("SONG_CATEGORY", category);
        intent.putExtra("DUB_SOURCE", "SoundBoards");
        intent.putExtra("SBSID", sbsid);
        startActivity(intent);
    }

    /**
     * Stops any running preview and clears the row's flag, then downloads the sound with
     * `ACTION_RECORD`. When the download finishes, `onPostExecute` opens the recording screen.
     */
    private void goRecording(int position) {
        if (player != null) {
            if (isPlaying) {
                stopMusicPlayer();
                songurllist.get(position).setPlayPause(false);
                customAdapter.notifyDataSetChanged();
            }
        }
        //check net connectivity and then play
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {

            String audiourl = songurllist.get(position).getSongFileURL();
            String audioid = songurllist.get(position).getSongId();
            String audio_name = songurllist.get(position).getSongName();
            String user_name = songurllist.get(position).getUploadedBy();
            String sbsid = songurllist.get(position).getSBSID();
            String audio_duration = songurllist.get(position).getSongDuration();

            DownloadAudioAndProceed downloadAudioAndProceed = new DownloadAudioAndProceed(getApplicationContext(), Constants.ACTION_RECORD);
            downloadAudioAndProceed.execute(audiourl, audio_name, audioid, user_name, audio_duration, sbsid);

        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the previous player before creating a fresh one. If `setDataSource` fails, the
     * exception is only printed, and the player stays without a source until
     * `startParseMusicPlayer` tries to prepare it.
     */
    private void initializeMusicPlayer(String url) {

        if (player != null) {
            player.release();
        }
        player = new android.media.MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares the stream asynchronously and starts playback in `onPrepared`, which is also the
     * only place `isPlaying` becomes true. Errors from `prepareAsync`, such as on a player with no
     * source, fall into the empty catch.
     */
    private void startParseMusicPlayer() {
        try {

            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        player.start();
                        isPlaying = true;
                    } catch (NullPointerException e) {

                    }
                }
            });
        } catch (Exception e) {
        }
    }

    private void stopMusicPlayer() {

        if (player != null) {
            // `stop` is called only after playback has started. A player still preparing is only
            // reset and released.
            if (isPlaying) {
                player.stop();
            }
            player.reset();
            player.release();
            // Nulling the field makes later calls do nothing until `initializeMusicPlayer` builds
            // a new player.
            player = null;
            isPlaying = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaces the layout flags set in `onCreate` with plain fullscreen each time the screen
        // comes back.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Sends a like for one sound through `RequestService.like_sound`. The three strings are SBSID,
     * song id and device id, and the response is not used.
     */
    public class LikeAudioAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            RequestService requestService = new RequestService(getApplicationContext());
            return requestService.like_sound(strings[0], strings[1], strings[2]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Records a user action through `RequestService.adduserActivity`. All inputs come through the
     * constructor, so `execute()` is called with no arguments and the response is ignored.
     */
    public class AddUserActivityAsync extends AsyncTask<String, Void, String> {

        String deviceId, contentId;
        int contentType, actionType;

        AddUserActivityAsync(String deviceId, String contentId, int contentType, int actionType) {
            this.deviceId = deviceId;
            this.contentId = contentId;
            this.contentType = contentType;
            this.actionType = actionType;
        }

        @Override
        protected String doInBackground(String... s) {
            RequestService requestService = new RequestService(getApplicationContext());
            return requestService.adduserActivity(deviceId, contentId, contentType, actionType);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
        }
    }
}
