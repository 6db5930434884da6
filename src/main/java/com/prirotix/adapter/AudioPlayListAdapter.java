/*
 * Shows a list of sounds in a ListView, where each row can stream its sound, be favourited, be
 * shared, be used for a dub recording or be reported. Once the native banner ad loads, one ad row
 * is inserted at index 3. Row state lives in the AudioSound items (play/pause and favourite flags)
 * and in previousIndex. getView rebuilds every row from that state, and click handlers change it,
 * stop or start the static MediaPlayer, then call invalidateViews to redraw. The share and record
 * paths check permissions and the network, then run DownloadAudioAndProceed, which saves the file
 * and either opens a send chooser or starts NewVideoRecordActivity.
 */
package com.prirotix.adapter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.model.AudioSound;
import com.prirotix.voicy.AppUtils.Constants;
import com.prirotix.voicy.AppUtils.CustomAlertDialog;
import com.prirotix.voicy.SignUpActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.FacebookSdk;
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Deprecation warnings are silenced because the class relies on ProgressDialog, AsyncTask,
 * PreferenceManager and MediaPlayer.setAudioStreamType.
 */
@SuppressWarnings("deprecation")
public class AudioPlayListAdapter extends BaseAdapter {

    public static int current = -1;
    /**
     * Static, so every adapter instance shares one player and at most one sound plays at a time;
     * null whenever nothing is loaded.
     */
    public static MediaPlayer player = null;
    /**
     * Becomes true only inside onPrepared, once playback has actually started, and stopMusicPlayer
     * sets it back to false; while a stream is still preparing it stays false.
     */
    public static boolean isPlaying = false;
    /**
     * Index of the row most recently started; stopping does not clear it, so that row keeps its
     * bottom action bar open after playback ends. -1 means no row has been started yet.
     */
    public int previousIndex = -1;
    public Timer progressTimer;
    /**
     * One dialog shared by both download tasks and by the download helpers; each task's
     * onPreExecute replaces it with a new instance before any work runs.
     */
    ProgressDialog progressBar;
    Utils utils;
    private Activity latestFragment;
    private Context context;
    private ArrayList<AudioSound> playList;
    /**
     * Passed on unchanged as the SONG_CATEGORY extra when recording starts.
     */
    private String category = null;
    ProgressBar playProgress = null;
    // Facebook Native ads
    private NativeBannerAd ad;
    private ListView listView;
    /**
     * Written by downLoadAudioInternalStorage on the background thread and read in onPostExecute,
     * because the helper returns a path whether or not the download succeeded.
     */
    boolean isFileDownload = false;

    /**
     * The list passed in is kept by reference, so inserting the ad row also changes the caller's
     * list.
     */
    public AudioPlayListAdapter(Activity latestFragment, Context applicationContext, ArrayList<AudioSound> playList,
                                String category, ListView lv) {
        this.latestFragment = latestFragment;
        context = applicationContext;
        this.playList = playList;
        this.category = category;
        this.listView = lv;
        // Both statements assign the static fields to themselves, so a player and playing flag
        // left over from an earlier adapter carry over unchanged.
        AudioPlayListAdapter.player = AudioPlayListAdapter.player;
        AudioPlayListAdapter.isPlaying = AudioPlayListAdapter.isPlaying;

        utils = new Utils(context);

        // Instantiate a NativeBannerAd object.
        ad = new NativeBannerAd(context, "YOUR_PLACEMENT_ID");
        ad.loadAd();

        NativeAdListener adListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Native ad failed to load
            }

            // The placeholder row is recognised later only by its name "ADD VIEW". With 10 sounds
            // the list grows to 11, the ad sits at index 3 and the old item 3 moves to index 4.
            // With 3 or fewer sounds no ad row is added. Each onAdLoaded call inserts one more
            // placeholder.
            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded: insert a placeholder row for it
                AudioSound sound = new AudioSound();
                sound.setSoundName("ADD VIEW");
                sound.setPlayPause(false);
                if (playList.size() > 3) {
                    playList.add(3, sound);
                    AudioPlayListAdapter.this.notifyDataSetChanged();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };
        ad.setAdListener(adListener);

    }

    @Override
    public int getCount() {
        // The count includes the ad placeholder once it has been inserted.
        return playList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the AudioSound at that index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // The recycled view v is ignored, so every call inflates a fresh row and new listeners.
        View mView = null;
        LayoutInflater mLayoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The row type is chosen by name, ignoring case, so any entry named "ADD VIEW" is drawn as
        // an ad.
        if (playList.get(position).getSoundName().equalsIgnoreCase("ADD VIEW")) {

            mView = mLayoutInflater.inflate(R.layout.ad_unit, parent, false);
            AdHolder adHolder = new AdHolder(mView);
            adHolder.bindView(ad);

        } else {
            mView = mLayoutInflater.inflate(R.layout.custom, null, false);
            TextView text = (TextView) mView.findViewById(R.id.text);
            TextView subtext = (TextView) mView.findViewById(R.id.subtext);

            text.setTypeface(Utils.typeface_karla_regular);
            subtext.setTypeface(Utils.typeface_karla_regular);

            final ImageButton button = (ImageButton) mView.findViewById(R.id.play);

            final RelativeLayout rl = (RelativeLayout) mView
                    .findViewById(R.id.bottom_layout);

            // bottom buttons
            final ImageButton btn_makeDub = (ImageButton) mView.findViewById(R.id.btn_makeDub);
            final ImageButton btn_WhatsApp = (ImageButton) mView.findViewById(R.id.btn_share_whatsapp);
            final ImageButton fav_smallIb = (ImageButton) mView.findViewById(R.id.btn_like);
            final ImageButton btn_report = (ImageButton) mView.findViewById(R.id.btn_report);

            // A playing row shows the pause icon, the bottom action bar and the highlighted
            // background. A stopped row keeps the bar and highlight only if it was the last one
            // started.
            if (playList.get(position).isPlayPause()) {
                button.setBackgroundResource(R.drawable.pause_ico);
                rl.setVisibility(View.VISIBLE);
                mView.setBackgroundResource(R.drawable.playlist_background_drawable);

            } else {
                button.setBackgroundResource(R.drawable.play_ico);
                if (previousIndex == position) {
                    rl.setVisibility(View.VISIBLE);
                    mView.setBackgroundResource(R.drawable.playlist_background_drawable);
                } else {
                    rl.setVisibility(View.GONE);
                }
            }
            if (playList.get(position).isFavourateSound()) {
                fav_smallIb.setBackgroundResource(R.drawable.small_fav);
            } else {
                fav_smallIb.setBackgroundResource(R.drawable.small_fav_dummy);
            }

            // Playback is stopped and the row redrawn before the permission check, so the recorder
            // never opens while the preview is still sounding.
            btn_makeDub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playList.get(position).setPlayPause(false);
                    stopMusicPlayer();
                    listView.invalidateViews();
                    processForRecording(position);
                }
            });

            // Turning a favourite off only changes the local flag and icon. Turning it on also
            // posts a like with the SBSID, sound id and device id.
            fav_smallIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (playList.get(position).isFavourateSound()) {
                        playList.get(position).setFavourateSound(false);
                        fav_smallIb.setBackgroundResource(R.drawable.samll_fav_dummy);

                    } else {
                        playList.get(position).setFavourateSound(true);

                        fav_smallIb.setBackgroundResource(R.drawable.small_fav);

                        // Prefers the stored user id and falls back to the platform ANDROID_ID
                        // when none has been saved.
                        String deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("USERID_AS_DEVICEID", null);
                        if (deviceId == null) {
                            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                                    android.provider.Settings.Secure.ANDROID_ID);
                        }
                        new LikeAudioAsync().execute(playList.get(position).getSBSID(), playList.get(position).getSoundId(), deviceId);
                    }

                }
            });

            btn_WhatsApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playList.get(position).setPlayPause(false);
                    stopMusicPlayer();
                    listView.invalidateViews();
                    // From API 23 storage access must be granted at runtime through Dexter; on
                    // older releases it is granted at install, so the download starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Dexter.withActivity(latestFragment)
                                .withPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ).withListener(new BaseMultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    startDownloading(position);
                                } else {
                                    Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                                }
                            }
                        }).check();
                    } else {
                        startDownloading(position);
                    }
                }
            });

            btn_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playList.get(position).setPlayPause(false);
                    stopMusicPlayer();
                    listView.invalidateViews();
                    // Opens the report dialog for this sound's SBSID; the 0 is handed to
                    // CustomAlertDialog unchanged.
                    new CustomAlertDialog().showDialog(latestFragment, playList.get(position).getSBSID(), 0);
                }
            });

            // A sound with an empty name makes substring(0, 1) throw
            // StringIndexOutOfBoundsException, a subclass of IndexOutOfBoundsException. It is
            // caught here, so that row keeps blank text, while the listeners set above stay
            // attached.
            try {

                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        // Four cases. Playing and same row: stop. Playing and another row: stop
                        // the old row, clear its flag and start this one. Not playing but this row
                        // flagged (still preparing): stop. Otherwise: start this row.
                        if (isPlaying) {

                            if (previousIndex == position) {

                                stopMusicPlayer();
                                playList.get(previousIndex).setPlayPause(
                                        false);
                                listView.invalidateViews();

                            } else {
                                stopMusicPlayer();
                                playList.get(previousIndex).setPlayPause(
                                        false);

                                String audio_url = playList.get(position).getSongUrl();

                                initializeParseMusicPlayer(audio_url);
                                startParseMusicPlayer();
                                previousIndex = position;
                                playList.get(position).setPlayPause(true);

                                // The completion listener clears the row flag, releases the player
                                // and redraws, so the icon goes back to play when the sound ends.
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        playList.get(position).setPlayPause(false);
                                        stopMusicPlayer();
                                        listView.invalidateViews();
                                    }
                                });
                                listView.invalidateViews();
                            }

                        } else {

                            if (playList.get(position).isPlayPause()) {
                                playList.get(position).setPlayPause(false);
                                stopMusicPlayer();
                                listView.invalidateViews();

                            } else {
                                // Same start sequence as above: release any old player, begin
                                // async prepare, record the index and flag the row so it shows
                                // pause at once.
                                String audio_url = playList.get(position).getSongUrl();
                                initializeParseMusicPlayer(audio_url);
                                startParseMusicPlayer();
                                previousIndex = position;
                                playList.get(position).setPlayPause(true);

                                listView.invalidateViews();

                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    @Override
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        playList.get(position).setPlayPause(false);
                                        stopMusicPlayer();
                                        listView.invalidateViews();
                                    }
                                });

                            }
                        }
                    }
                });

                // Fills the texts only after the listeners are set, so a bad name affects just the
                // labels.
                subtext.setText("by: " + playList.get(position).getUploadedBy());
                // Upper-cases only the first character; for example "clap sound" becomes "Clap
                // sound".
                text.setText(playList.get(position).getSoundName().substring(0, 1)
                        .toUpperCase()
                        + playList.get(position).getSoundName().substring(1));

            } catch (IndexOutOfBoundsException ex) {
            }
        }

        return mView;
    }

    /**
     * The six values are passed in the order DownloadAudioAndProceed reads them: url, name, id,
     * uploader, duration, SBSID.
     */
    public void startDownloading(int position) {
        if (Utils.isNetworkConnectionAvailable(latestFragment)) {
            String audio_url = playList.get(position).getSongUrl();
            String audio_id = playList.get(position).getSoundId();
            String audio_name = playList.get(position).getSoundName();
            String user_name = playList.get(position).getUploadedBy();
            String audio_duration = playList.get(position).getDuration();
            String sbsid = playList.get(position).getSBSID();
            new DownloadAudioAndProceed(latestFragment, Constants.ACTION_SHARE).execute(audio_url, audio_name, audio_id,
                    user_name, audio_duration, sbsid);
        } else
            Toast.makeText(context, "Network not available",
                    Toast.LENGTH_SHORT).show();
    }

    /**
     * Any previous player is released before the new one is made, so only one native player
     * exists. A setDataSource failure is only printed, which leaves the new player without a
     * source; prepareAsync in startParseMusicPlayer then throws, that exception is swallowed, and
     * nothing plays.
     */
    private void initializeParseMusicPlayer(String url1) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(url1);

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
     * prepareAsync returns at once; playback starts later in onPrepared on the main thread, and
     * that is the point where isPlaying becomes true.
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
                    } catch (NullPointerException ex) {
                    }

                }
            });

        } catch (Exception ex) {

        }
    }

    /**
     * stop is called only once playback has started, since MediaPlayer rejects stop in the
     * preparing state; reset and release are accepted in any state. Nulling the field lets the
     * next start create a fresh player.
     */
    public void stopMusicPlayer() {

        if (player != null) {

            if (isPlaying) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
            isPlaying = false;
        }
    }

    /**
     * Checks the network before running the favourites task, which downloads the file and copies
     * it into the favourites folder.
     */
    private void addToFavorites(String audio_url, String audio_name,
                                String audio_id) {

        if (Utils.isNetworkConnectionAvailable(context)) {
            new AddToFavourites().execute(audio_url, audio_name, audio_id);

        } else
            Toast.makeText(context, "Network not available",
                    Toast.LENGTH_SHORT).show();

    }

    /**
     * Downloads into a Dub_My_Selfi folder on external storage as name plus id plus ".m4a"; for
     * example name "clap" with id "42" gives "clap42.m4a". Then it copies the file into
     * favourites, and an existing file skips the download.
     */
    private void checkInDownloads(String audio_url, String audio_name,
                                  String audio_id) {

        String auo_url = audio_url;
        String file_name = audio_name;

        String file_path = Environment.getExternalStorageDirectory()
                + File.separator + "Dub_My_Selfi";

        File new_folder = new File(file_path);

        if (!new_folder.exists()) {

            new_folder.mkdir();

        }

        File File_name = new File(
                new_folder, file_name + audio_id
                + ".m4a");

        // Names containing path parts such as "../" can resolve outside the folder; in that case
        // the method returns without downloading or copying.
        if (!isInsideFolder(new_folder, File_name)) {
            return;
        }

        if (!File_name.exists()) {
            try {
                /* Open a connection to that URL. */
                URL url = new URL(auo_url);
                URLConnection ucon = url.openConnection();

                /*
				 * Define InputStreams to read from the URLConnection.
				 */
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read
				 * (-1).
				 */
                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }

                FileOutputStream fos = new FileOutputStream(File_name);
                fos.write(baf.toByteArray());
                fos.close();

            } catch (IOException e) {
                // On a network or write failure the dialog is dismissed, but the copy below still
                // runs; a missing source then ends in the FileNotFoundException that
                // copyToFavorites swallows.
                progressBar.dismiss();

                System.out.println("IO exception" + e.getMessage());
            }

            try {
                copyToFavorites(File_name, audio_name, audio_id);
            } catch (IOException e) {
                // copy failures are ignored
            }

        } else {

            try {
                copyToFavorites(File_name, audio_name, audio_id);
            } catch (IOException e) {
                // copy failures are ignored
            }
        }

    }

    /**
     * The copy is named id, underscore, name; for example "42_clap.m4a" in the hidden .favorites
     * subfolder. An existing copy is left as it is.
     */
    private void copyToFavorites(File sourceFile, String audio_name,
                                 String audio_id) throws IOException {

        String file_path = Environment.getExternalStorageDirectory()
                + File.separator + "Dub_My_Selfi" + File.separator + ".favorites";

        File file_folder = new File(file_path);

        if (!file_folder.exists()) {

            file_folder.mkdir();

        }

        File destFile = new File(file_folder, audio_id
                + "_" + audio_name + ".m4a");

        if (!isInsideFolder(file_folder, destFile)) {
            return;
        }

        if (!destFile.exists()) {

            FileChannel source = null;
            FileChannel destination = null;
            try {
                source = new FileInputStream(sourceFile).getChannel();
                destination = new FileOutputStream(destFile).getChannel();
                // transferTo copies the whole source channel in one call, from offset 0 up to its
                // current size.
                source.transferTo(0, source.size(), destination);

            } catch (FileNotFoundException e) {
                // missing source or destination: nothing is copied
            } finally {
                // Both channels are closed in finally, so a failed transfer does not leave the
                // files open; close errors are passed to the caller.
                if (source != null) {
                    source.close();
                }
                if (destination != null) {
                    destination.close();
                }

            }
        }

    }

    /**
     * Compares canonical paths, which resolve "..", ".", and symbolic links. The trailing
     * separator stops "/x/Dub" from counting as a prefix of "/x/Dub2/f". If the canonical path
     * cannot be read, the file is treated as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the LOGIN_STATUS preference, which is false when it has never been stored.
     */
    private boolean checkLoginStatus() {

        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);

        if (pref.getBoolean("LOGIN_STATUS", false)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * OK opens SignUpActivity from the host activity; Cancel only closes the dialog.
     */
    @SuppressLint("NewApi")
    private void showAlertDialog() {

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        alert.setMessage("Please login to add favourites");

        alert.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(latestFragment,
                                SignUpActivity.class);
                        latestFragment.startActivity(intent);
                        dialog.dismiss();
                    }

                });

        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        alert.show();

    }

    /**
     * Recording needs the camera as well as storage, so all three permissions must be granted
     * before goRecording runs on API 23 and above.
     */
    @SuppressLint("NewApi")
    public void processForRecording(final int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(latestFragment)
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ).withListener(new BaseMultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport report) {
                    if (report.areAllPermissionsGranted()) {
                        goRecording(position);
                    } else {
                        Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                    }
                }
            }).check();
        } else {
            goRecording(position);
        }
    }

    /**
     * Same argument order as startDownloading; only the action constant differs, so the task ends
     * by opening the recorder instead of sharing.
     */
    public void goRecording(int position) {

        if (Utils.isNetworkConnectionAvailable(latestFragment)) {
            String audio_url = playList.get(position).getSongUrl();
            String audio_id = playList.get(position).getSoundId();
            String audio_name = playList.get(position).getSoundName();
            String user_name = playList.get(position).getUploadedBy();
            String audio_duration = playList.get(position).getDuration();
            String sbsid = playList.get(position).getSBSID();
            new DownloadAudioAndProceed(latestFragment, Constants.ACTION_RECORD).execute(audio_url, audio_name, audio_id,
                    user_name, audio_duration,sbsid);
        } else
            Toast.makeText(context, "Network not available",
                    Toast.LENGTH_SHORT).show();

    }

    /**
     * Only the first three parameters are read; doInBackground returns null in every case, and the
     * dialog is closed in onPostExecute.
     */
    private class AddToFavourites extends AsyncTask<String, Void, String> {

        String audio_id = null;
        String audio_url = null;
        String audio_name = null;
        String user_name = null;
        String audio_duration = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(context);
            progressBar.setMessage("please wait...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {

            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];

            checkInDownloads(audio_url, audio_name, audio_id);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progressBar.dismiss();
            Toast.makeText(context,
                    "Successfully added to favourites in  MySounds ",
                    Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * The action constant decides what happens after the download: share the file or open the
     * recorder with it.
     */
    private class DownloadAudioAndProceed extends AsyncTask<String, Void, String> {

        String audio_id = null;
        String audio_url = null;
        String audio_name = null;
        String user_name = null;
        String audio_duration = null;
        String sbsid = null;
        /**
         * Shadows the adapter's context with the activity passed in, so the progress dialog and
         * any alerts are attached to an activity window.
         */
        Context context;
        int action;

        public DownloadAudioAndProceed(Context context, int action)
        {
            this.context = context;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar = new ProgressDialog(context);
            progressBar.setMessage("please wait...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Expects exactly six parameters; fewer throws ArrayIndexOutOfBoundsException on the
            // background thread.
            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];
            user_name = params[3];
            audio_duration = params[4];
            sbsid = params[5];

            // A null URL skips the download, and the null result leads to the "Unable to fetch
            // sound" alert.
            if(audio_url!=null)
            {
                return downLoadAudioInternalStorage(audio_url,audio_name,audio_id);
            }
            else
            {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressBar != null&& progressBar.isShowing()) {
                progressBar.cancel();
            }

            if(action==Constants.ACTION_SHARE)
            {
                // A non-null path alone is not enough, since the helper returns a path even when
                // the download failed; isFileDownload confirms the file is actually there.
                if(result!=null && isFileDownload)
                {
                    if(Utils.isNetworkConnectionAvailable(FacebookSdk.getApplicationContext()))
                    {

                        String deviceId = PreferenceManager.getDefaultSharedPreferences(context).getString("USERID_AS_DEVICEID", null);
                        if (deviceId == null) {
                            deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                                    android.provider.Settings.Secure.ANDROID_ID);
                        }
                        // increment user activity count
                        new AddUserActivityAsync(deviceId, sbsid, 0, 3).execute();

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        try
                        {
                            // From API 23 the file is shared as a content URI from FileProvider
                            // with a temporary read grant, and the authority must match a provider
                            // the app declares. Older releases pass a plain file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Uri filenameUri = FileProvider.getUriForFile(context, "com.prirotix.provider", new File(result));
                                // Setting a package limits the send intent to that single app; the
                                // chooser is still shown on top.
                                intent.setPackage("com.whatsapp");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                                intent.setType("audio/mp3");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        filenameUri);
                                latestFragment.startActivity(Intent.createChooser(intent, "Share using"));

                            }else{
                                intent.setPackage("com.whatsapp");
                                intent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.fromFile(new File(result)));
                                latestFragment.startActivity(Intent.createChooser(intent, "Share using"));
                            }
                        }
                        catch (Exception e)
                        {
                            // Any failure while building the URI or starting the chooser ends in
                            // this toast instead of a crash.
                            Toast.makeText(context, "cache memory issue",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Network not available",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    displayAlert("Unable to fetch sound. Try again for another sound.");
                }
            }
            else if(action==Constants.ACTION_RECORD)
            {
                if(result!=null && isFileDownload) {
                    // Passes the downloaded file's absolute path as AUDIO_PATH together with the
                    // sound details.
                    navigateToVideoRecordActivity(audio_id, result, audio_name, user_name, audio_duration, sbsid);
                }
                else
                {
                    displayAlert("Unable to fetch sound. Try again for another sound.");
                }
            }
        }

    }
    /**
     * The duration string is parsed as a float, so "12.5" becomes 12.5f. A non-numeric value
     * throws NumberFormatException and null throws NullPointerException before the activity
     * starts.
     */
    private void navigateToVideoRecordActivity(String audio_id,String audio_path, String audio_name,
                                              String user_name, String audio_duration,String sbsid) {
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.cancel();
        }
        Intent i = new Intent(latestFragment, NewVideoRecordActivity.class);
        i.putExtra("AUDIO_ID", audio_id);
        i.putExtra("AUDIO_PATH", audio_path);
        i.putExtra("AUDIO_NAME", audio_name);
        i.putExtra("USER_NAME", user_name);
        i.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
        i.putExtra("SONG_CATEGORY", category);
        i.putExtra("SBSID", sbsid);
        i.putExtra("DUB_SOURCE", "SoundBoards");
        latestFragment.startActivity(i);
    }

    /**
     * Uses the AppCompat builder on the host activity, so it follows the app theme; OK only
     * dismisses the dialog.
     */
    private void displayAlert(String message)
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(latestFragment);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        dialog.dismiss();
                    }
                });


        builder.show();
    }

    /**
     * Returns the absolute path of the target file in every case, even when the download fails.
     * Callers must check isFileDownload to know whether the file is there.
     */
    private String downLoadAudioInternalStorage(String audio_url, String audio_name,
                                                String audio_id)
    {

        ContextWrapper cw = new ContextWrapper(FacebookSdk.getApplicationContext());

        // Resolve the download directory, falling back to external storage
        File audioDir = Utils.getCachePath(context);

        // If Utils.getCachePath gives no directory, the Dub_My_Selfi folder on external storage is
        // used, and mkdir creates only that last folder.
        if(audioDir==null)
        {
            String file_path = Environment.getExternalStorageDirectory()
                    + File.separator + "Dub_My_Selfi";

            audioDir = new File(file_path);

            if (!audioDir.exists()) {
                audioDir.mkdir();
            }
        }

        // The file name is the last segment after the final "/"; for example "a/b/clap.mp3" gives
        // "clap.mp3". Two URLs ending in the same segment therefore share one cached file.
        String[] urlArray = audio_url.split("/");

        String fileName = urlArray[urlArray.length - 1];

        File audioFile = new File(audioDir, fileName);

        // An existing file counts as downloaded without any network request.
        if (!audioFile.exists()) {
            try {
                URL url = new URL(audio_url);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

                int resCode = urlConnection.getResponseCode();

                // Statuses 200, 206 and 304 are accepted; any other status leaves no file and
                // marks the download as failed.
                if(resCode==HttpURLConnection.HTTP_OK || resCode==HttpURLConnection.HTTP_PARTIAL || resCode == HttpURLConnection.HTTP_NOT_MODIFIED)
                {
                    InputStream is = urlConnection.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read
				 * (-1).
				 */
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1) {
                        baf.append((byte) current);
                    }

                    // The file is created only after the whole body has been read, so a failed
                    // read leaves nothing behind and the next try downloads again.
                    FileOutputStream fos = new FileOutputStream(audioFile);
                    fos.write(baf.toByteArray());
                    fos.close();
                    isFileDownload = true;

                }
                else
                {
                    isFileDownload = false;
                    progressBar.dismiss();
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                isFileDownload = false;
                progressBar.dismiss();
            }
        }
        else
        {
            isFileDownload = true;
        }

        return audioFile.getAbsolutePath();
    }

    /**
     * Values come from the constructor, so execute() is called with no arguments; the server reply
     * is not used.
     */
    public class AddUserActivityAsync extends AsyncTask<String, Void, String> {

        String deviceId;
        String contentId;
        int contentType;
        int actionType;

        AddUserActivityAsync(String deviceId, String contentId, int contentType, int actionType)
        {
            this.deviceId = deviceId;
            this.contentId = contentId;
            this.contentType = contentType;
            this.actionType = actionType;
        }

        @Override
        protected String doInBackground(String... params) {

            return new RequestService(FacebookSdk.getApplicationContext()).adduserActivity(deviceId, contentId, contentType,
                    actionType);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Expects three parameters in the order SBSID, sound id, device id, matching the call in the
     * favourite handler.
     */
    public class LikeAudioAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return new RequestService(context).like_sound(params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Built fresh for each ad row in getView and used only to hold that row's views; the
     * RecyclerView base class gives it the itemView field.
     */
    public class AdHolder extends RecyclerView.ViewHolder {

        private TextView mAdTitle;
        private TextView mAdBody;
        private TextView mAdSocialContext;
        private ImageView mAdIcon;
        private Button mAdCallToAction;
        private MediaView mAdMedia;
        private AdIconView nativeAdIconView;
        private RelativeLayout adChoicesContainer;
        public View adView;

        public AdHolder(View view) {
            super(view);
            adView = view;

            mAdTitle = (TextView) view.findViewById(R.id.native_ad_title);
            mAdBody = (TextView) view.findViewById(R.id.native_ad_body);
            mAdSocialContext = (TextView) view
                    .findViewById(R.id.native_ad_social_context);
            mAdCallToAction = (Button) view
                    .findViewById(R.id.native_ad_call_to_action);
            adChoicesContainer = (RelativeLayout) view
                    .findViewById(R.id.ad_choices_container);
            nativeAdIconView = (AdIconView) view.findViewById(R.id.native_ad_icon);

            mAdTitle.setTypeface(Utils.typeface_karla_regular);
            mAdBody.setTypeface(Utils.typeface_karla_regular);
            mAdSocialContext.setTypeface(Utils.typeface_karla_regular);

        }

        /**
         * The same ad object is shown in every new ad row, so unregisterView detaches it from the
         * previous row before it is registered to this one. The AdChoices icon goes in at index 0
         * of its container, and only the call-to-action button is registered as clickable.
         */
        public void bindView(NativeBannerAd ad) {

            System.out.println("Ad Loaded : " + ad.isAdLoaded());

            // Setting the Text
            if (ad == null) {
                mAdTitle.setText("No Ad");
                mAdBody.setText("Ad is not loaded.");

            } else {
                ad.unregisterView();

                mAdTitle.setText(ad.getAdvertiserName());
                mAdBody.setText(ad.getAdBodyText());
                mAdSocialContext.setText(ad.getAdSocialContext());
                mAdCallToAction.setText(ad.getAdCallToAction());

                System.out.println("Ad Title : " + ad.isAdLoaded());

                // Add the AdChoices icon
                AdChoicesView adChoicesView = new AdChoicesView(context, ad,
                        true);
                adChoicesContainer.addView(adChoicesView, 0);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(mAdCallToAction);
                // Register the CTA button to listen for clicks.
                ad.registerViewForInteraction(adView, nativeAdIconView, clickableViews);

            }

        }
    }
}
