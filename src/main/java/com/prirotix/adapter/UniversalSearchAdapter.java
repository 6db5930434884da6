/*
 * Backs the sound search result list: each row shows a sound's name and uploader and offers
 * preview playback, favouriting, sharing, dubbing and reporting. Playback uses one static
 * MediaPlayer shared by every row. Each row's play/pause flag on its AudioSound, together with the
 * static previousIndex and isPlaying, decides how that row is drawn. Click handlers change that
 * state and call invalidateViews so getView redraws every row. Sharing and dubbing both check
 * permissions, then run a DownloadAudioAndProceed task that saves the audio to a local file and,
 * in onPostExecute, either sends it with a share intent or opens the video recording screen. Any
 * new preview must call stopMusicPlayer before initializeParseMusicPlayer and
 * startParseMusicPlayer, because the player field is replaced each time.
 */
package com.prirotix.adapter;

import android.Manifest;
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
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.prirotix.R;
import com.prirotix.model.AudioSound;
import com.prirotix.voicy.AppUtils.Constants;
import com.prirotix.voicy.AppUtils.CustomAlertDialog;
import com.prirotix.voicy.Fragments.MusicScreenViews.UniversalSearchActivity;
import com.prirotix.voicy.SignUpActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.FacebookSdk;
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

import org.apache.http.util.ByteArrayBuffer;

public class UniversalSearchAdapter extends BaseAdapter {

    private Activity activity;
    private Context context;
    /**
     * Rows read and change the play/pause and favourite flags on these AudioSound objects
     * directly, so the list is the only record of row state.
     */
    private ArrayList<AudioSound> playList;
    /**
     * Every click handler calls invalidateViews on this list so that all visible rows are rebuilt
     * from the flags after a change.
     */
    private ListView listView;
    private String category = null;
    Utils utils;
   /**
    * Static, so one preview plays at a time across all adapter instances; it is null whenever
    * nothing is loaded, because stopMusicPlayer sets it to null.
    */
   public static MediaPlayer player;
    /**
     * Becomes true only in the onPrepared callback, so it stays false while a chosen sound is
     * still preparing, even though that row is already flagged as playing.
     */
    public static boolean isPlaying = false;

    public static int currentIndex = -1;
    /**
     * Index of the row that last started a preview; it is not cleared on stop, so that row keeps
     * its bottom action bar open until another row is played.
     */
    public static int previousIndex = -1;

    /**
     * The activity is used for dialogs, permission checks and starting screens, the context for
     * inflating views, preferences and toasts; Utils provides the typeface applied to each row.
     */
    public UniversalSearchAdapter(UniversalSearchActivity activity, Context context, ArrayList<AudioSound> playlist, ListView listView) {

        this.activity = activity;
        this.context = context;

        playList = playlist;
        this.listView = listView;
         utils=new Utils(context);

    }

    @Override
    public int getCount() {
        return playList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the AudioSound, so callers needing the sound must index
        // playList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new row on every call and ignores convertView, so each row's listeners capture
     * their own final position and no listener is left over from a recycled view.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom, null);

            TextView text = (TextView) view
                    .findViewById(R.id.text);
            TextView subtext = (TextView) view.findViewById(R.id.subtext);
            text.setTypeface(utils.typeface_karla_regular);
            subtext.setTypeface(utils.typeface_karla_regular);
            // This local button shadows the static MediaPlayer field, which is why the click code
            // below names the MediaPlayer as UniversalSearchAdapter.player.
            ImageButton player=(ImageButton)view.findViewById(R.id.play);
            RelativeLayout bottom_layout=(RelativeLayout)view.findViewById(R.id.bottom_layout);

            final  ImageButton make_dubIb = (ImageButton) view
                    .findViewById(R.id.btn_makeDub);
            final  ImageButton sharesmallIb = (ImageButton) view.findViewById(R.id.btn_share_whatsapp);
            final  ImageButton fav_smallIb=(ImageButton)view.findViewById(R.id.btn_like);
            final ImageButton report_Ib=(ImageButton)view.findViewById(R.id.btn_report);

            // A playing row shows the pause icon, the open action bar and the highlighted
            // background; a stopped row shows the play icon. Example: play row 3, then tap it
            // again; its flag becomes false but previousIndex is still 3, so the row keeps its bar
            // open and stays highlighted with a play icon.
            if (playList.get(position).isPlayPause())
            {
                player.setBackgroundResource(R.drawable.pause_ico);
                bottom_layout.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.playlist_background_drawable);
            }
            else
            {
                player.setBackgroundResource(R.drawable.play_ico);
                if (previousIndex == position)
                {
                    bottom_layout.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.playlist_background_drawable);
                }
                else
                {
                    // The row was just inflated and already has the layout's own background, so
                    // only the action bar needs hiding here.
                    bottom_layout.setVisibility(View.GONE);

                }
            }
            // The favourite icon depends only on the sound's flag, so after invalidateViews it
            // matches any change made by the click handler below.
            if (playList.get(position).isFavourateSound()) {

                fav_smallIb.setBackgroundResource(R.drawable.small_fav);
            } else {
                fav_smallIb.setBackgroundResource(R.drawable.small_fav_dummy);
            }
            // Stops any preview and clears this row's flag before the permission check and
            // download, so the recording screen opens with no preview playing.
            make_dubIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playList.get(position).setPlayPause(false);
                    stopMusicPlayer();
                    listView.invalidateViews();
                    processForRecording(position);


                }
            });

            // Removing a favourite only changes the local flag and icon, while adding one also
            // sends a like request; the icon is set here directly because this handler does not
            // redraw the list.
            fav_smallIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (playList.get(position).isFavourateSound())
                    {
                        playList.get(position).setFavourateSound(false);
                        fav_smallIb.setBackgroundResource(R.drawable.samll_fav_dummy);
                    }
                    else
                    {
                        playList.get(position).setFavourateSound(true);
                        fav_smallIb.setBackgroundResource(R.drawable.small_fav);

                        // The user id comes from the USERID_AS_DEVICEID preference; if that is
                        // missing, the device's ANDROID_ID is used in its place.
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String id = prefs.getString("USERID_AS_DEVICEID", null);
                        if (id == null) {
                            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        }
                        LikeAudioAsync likeAudioAsync = new LikeAudioAsync();
                        // The arguments go in the order like_sound takes them: SBSID, sound id,
                        // then user id.
                        likeAudioAsync.execute(playList.get(position).getSBSID(), playList.get(position).getSoundId(), id);

                    }
                }
            });

            // Stops playback first, then downloads the sound for sharing once the storage
            // permissions are granted.
            sharesmallIb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playList.get(position).setPlayPause(false);
                    stopMusicPlayer();
                    listView.invalidateViews();

                    // From Android M onward, storage permissions must be granted at runtime, so
                    // Dexter asks for them; on older versions they are granted at install time and
                    // the download starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Dexter.withActivity(activity)
                                .withPermissions(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new BaseMultiplePermissionsListener() {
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
            // Stops any preview and opens the report dialog for this sound's SBSID; the 0 is
            // passed through to CustomAlertDialog unchanged.
            report_Ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playList.get(position).setPlayPause(false);
                    stopMusicPlayer();
                    listView.invalidateViews();

                    final CustomAlertDialog customAlertDialog=new CustomAlertDialog();
                    customAlertDialog.showDialog(activity,playList.get(position).getSBSID(),0);
                }
            });

        try {

            // The play button covers four cases: audible and same row (stop), audible and another
            // row (switch), not yet audible but flagged (cancel), and idle (start).
            player.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    System.out.println("play button clicked");

                    if (isPlaying)
                    {
                        // Tapping the row that is playing stops it; its flag is cleared through
                        // previousIndex, which equals this position here.
                        if (previousIndex == position)
                        {


                            if (null != UniversalSearchAdapter.player) {
                                stopMusicPlayer();
                            }
                            playList.get(previousIndex).setPlayPause(false);
                            listView.invalidateViews();
                        }
                        else
                        {
                            // isPlaying can only be true after a start that set previousIndex, so
                            // the old row's index is valid when its flag is cleared.
                            if (null != UniversalSearchAdapter.player) {
                                stopMusicPlayer();


                            }
                            playList.get(previousIndex).setPlayPause(false);
                            String url=playList.get(position).getSongUrl();
                            initializeParseMusicPlayer(url);

                            startParseMusicPlayer();
                            previousIndex = position;
                            playList.get(position).setPlayPause(true);

                            // The completion listener must be attached after
                            // initializeParseMusicPlayer, because that call replaces the player;
                            // when the sound ends, the row's flag is cleared, the player is
                            // released and the list is redrawn.
                            UniversalSearchAdapter.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    playList.get(position).setPlayPause(false);
                                    if (null != UniversalSearchAdapter.player) {
                                        stopMusicPlayer();
                                    }

                                    listView.invalidateViews();
                                }
                            });

                            listView.invalidateViews();

                        }


                    }
                    else
                    {
                        // Reached when the row is flagged but not yet audible, for example while
                        // prepareAsync is still running; tapping again cancels that start.
                        if (playList.get(position).isPlayPause()) {
                            playList.get(position).setPlayPause(false);
                            if (null != UniversalSearchAdapter.player) {
                                stopMusicPlayer();
                            }
                            listView.invalidateViews();

                        } else {
                            // Releases any player that exists even though isPlaying is false, such
                            // as one still preparing for another row, before building a new one.
                            if (null != UniversalSearchAdapter.player) {
                                stopMusicPlayer();
                            }
                            String url=playList.get(position).getSongUrl();
                            initializeParseMusicPlayer(url);

                            startParseMusicPlayer();

                            previousIndex = position;
                            playList.get(position).setPlayPause(true);

                            listView.invalidateViews();

                            UniversalSearchAdapter.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mediaPlayer) {
                                    playList.get(position).setPlayPause(false);
                                    if (null != UniversalSearchAdapter.player) {
                                        stopMusicPlayer();
                                    }
                                    listView.invalidateViews();
                                }
                            });

                        }
                    }

                }
            });
            // Only the uploader's name gets the "by: " prefix; the title is shown as it is.
            subtext.setText("by: "+playList.get(position).getUploadedBy());
            text.setText(playList.get(position).getSoundName());

        }
        catch (ArrayIndexOutOfBoundsException e)
        {

        }

        return view;
    }

    /**
     * Creates a new player in the static field for a network URL. If setDataSource throws, the
     * error is only printed and the player stays idle, so the next prepareAsync throws into
     * startParseMusicPlayer's catch and no sound plays.
     */
    private void initializeParseMusicPlayer(String url)
    {
        player=new MediaPlayer();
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
     * prepareAsync returns at once and preparation finishes in the background. The prepared
     * callback comes through the calling thread's looper after this method returns, so a listener
     * attached just after prepareAsync still receives it. Playback starts and isPlaying becomes
     * true only in that callback.
     */
    private void startParseMusicPlayer()
    {

        try {
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Catches the case where stopMusicPlayer has set the static field to null
                    // before preparation finished.
                    try
                    {
                        player.start();
                        isPlaying=true;

                    }
                    catch (NullPointerException e)
                    {
                    }

                }
            });
        }
        catch (Exception e)
        {

        }

    }

    /**
     * Can be called at any time and more than once: with no player it only resets the fields.
     * stop() runs only once playback has begun; reset and release run in every case, which frees
     * the native player, and the field is then set to null so no one uses a released instance.
     */
    public void stopMusicPlayer()
    {
        if (null != player) {
            if (isPlaying) {
                player.stop();
            }
            player.reset();
            player.release();
        }
        player=null;
        isPlaying=false;
    }
    /**
     * Finds a row's view from the visible range. Example: first visible position 5 with 4 children
     * covers 5 to 8, so pos 7 gives child index 2, while pos 10 makes the adapter build a new view
     * that is not attached to the list.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }
    /**
     * Checks the network on the main thread, then passes the URL, name and id, in that order, to
     * AddToFavourites.
     */
    private void addToFavorites(String audio_url, String audio_name, String audio_id)
    {
        if (Utils.isNetworkConnectionAvailable(context)) {
            AddToFavourites addToFavourites = new AddToFavourites();
            addToFavourites.execute(new String[] {audio_url, audio_name, audio_id});
        } else {
            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on AddToFavourites' background thread. It saves the sound once into the app's folder on
     * external storage, named sound name plus id, then copies it into the favourites folder.
     */
    private void checkInDownloads(String audio_url, String audio_name, String audio_id) {
        //path for the Dub_My_Selfi folder in external storage
        String path = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";

        File folder = new File(path); //Dub my selfi

        /*if first time, folder wont exist, So we create*/

        if (!folder.exists()) {
            folder.mkdir(); //creates folder
        }

        //now into folder check for existing

        File downloadedFile = new File(folder, audio_name + audio_id + ".m4a");

        // Stops without doing anything if the name or id would put the file outside the folder,
        // for example a name containing "../".
        if (!isInsideFolder(folder, downloadedFile)) {
            return;
        }

        // The response is read one byte at a time into a buffer that starts at 50 bytes and grows,
        // and is written to the file only once the stream ends. An existing file is reused without
        // being fetched again.
        if (!downloadedFile.exists()) {

            try {
                URL url = new URL(audio_url);
                URLConnection connection = url.openConnection();
                InputStream input = new BufferedInputStream(connection.getInputStream());

                ByteArrayBuffer baf = new ByteArrayBuffer(50);
                int current = 0;
                while ((current = input.read()) != -1) {
                    baf.append((byte) current);
                }

                FileOutputStream fos = new FileOutputStream(downloadedFile);
                fos.write(baf.toByteArray());
                fos.close();
            } catch (IOException e) {
                progressBar.dismiss();
                System.out.println("IO exception" + e.getMessage());
            }



            // A copy is tried whether or not the download succeeded; IOExceptions from copying are
            // dropped, so the caller is never told about a failure.
            try {
                copyToFavorites(downloadedFile, audio_name, audio_id);
            } catch (IOException e) {
            }
        } else {
            try {
                copyToFavorites(downloadedFile, audio_name, audio_id);
            } catch (IOException e) {
            }
        }


    }

    /**
     * Copies into the ".favorites" folder inside the download folder; the leading dot marks it as
     * hidden. mkdir makes only this last level, so it relies on checkInDownloads having made the
     * parent first. Example: name "Song" and id "42" are saved as "Song42.m4a" and copied as
     * "42_Song.m4a".
     */
    private void copyToFavorites(File fileSrc, String audio_name, String audio_id) throws IOException {
        String path = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + ".favorites";

        File folder = new File(path); //Dub_My_Selfi/.favorites

        /*if first time, folder wont exist, So we create*/

        if (!folder.exists()) {
            folder.mkdir(); //creates folder
        }

        //now into folder check for existing

        File favFile = new File(folder, audio_id + "_" + audio_name + ".m4a");

        if (!isInsideFolder(folder, favFile)) {
            return;
        }

        //copy the file to the path

        if (!favFile.exists()) {
            FileChannel src = null;
            FileChannel dest = null;
            try {
                src = new FileInputStream(fileSrc).getChannel();
                dest = new FileOutputStream(favFile).getChannel();
                // Copies the whole source file channel to the destination in a single transferTo
                // call.
                src.transferTo(0, src.size(), dest);
            } catch (FileNotFoundException e) {
            } catch (Throwable t) {
                // Errors other than a missing file are rethrown, and the finally block still
                // closes whichever channels were opened.
                throw t;
            } finally {
                if (src != null) {
                    src.close();
                }

                if (dest != null) {
                    dest.close();
                }
            }

        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. Adding the
     * separator stops a sibling with a longer name from matching: a base of "/x/fav/" does not
     * match "/x/fav2/a.m4a". If a path cannot be resolved, the result is false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private boolean checkLoginStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false if the LOGIN_STATUS preference has never been written.
        return prefs.getBoolean("LOGIN_STATUS", false);
    }

    /**
     * Shared by both AsyncTask classes; each task's onPreExecute replaces it, so it always refers
     * to the most recent task's dialog.
     */
    ProgressDialog progressBar;

    /**
     * OK opens the sign-up screen and closes the dialog; Cancel only closes the dialog.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(activity)
                .setMessage("Please login to add favourites")
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Intent intent = new Intent(activity, SignUpActivity.class);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        })

                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }
    /**
     * Recording needs the camera as well as storage; on M and later, goRecording runs only if
     * every permission is granted, otherwise a toast is shown.
     */
    public void processForRecording(final int position) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(activity)
                    .withPermissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new BaseMultiplePermissionsListener() {
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                goRecording(position);
                            }
                            else
                            {
                                Toast.makeText(context, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                            }
                        }

                    }).check();
        }
        else
        {
            goRecording(position);
        }

    }

    /**
     * Reads six fields in the exact order DownloadAudioAndProceed expects and starts the download
     * with ACTION_RECORD and the activity as its context.
     */
    public void goRecording(int position)
    {
        System.out.println("GO recording>>>");

        if (Utils.isNetworkConnectionAvailable(context)) {
            String audio_url = playList.get(position).getSongUrl();
            String audio_id = playList.get(position).getSoundId();
            String audio_name = playList.get(position).getSoundName();
            String user_name = playList.get(position).getUploadedBy();
            String audio_duration = playList.get(position).getDuration();
            String sbsid= playList.get(position).getSBSID();
            System.out.println("AUDIO DURATION >>>>" + audio_name+">>>>>>"+audio_duration+" audiourl >> "+audio_url);
            DownloadAudioAndProceed downloadAudioAndProceed = new DownloadAudioAndProceed(activity, Constants.ACTION_RECORD);
            downloadAudioAndProceed.execute(audio_url, audio_name, audio_id, user_name, audio_duration,sbsid);

        } else {
            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Closes the download dialog if it is still showing, then starts the recording screen with the
     * sound's details as extras.
     */
    private void navigateToVideoRecordActivity(String audio_id, String audio_path, String audio_name, String user_name, String audioDuration, String sbsid) {

        if (progressBar != null && progressBar.isShowing()) {
            progressBar.cancel();
        }

        Intent intent_video_record = new Intent(activity, NewVideoRecordActivity.class);
        intent_video_record.putExtra("AUDIO_ID", audio_id);
        intent_video_record.putExtra("AUDIO_PATH", audio_path);
        intent_video_record.putExtra("AUDIO_NAME", audio_name);
        intent_video_record.putExtra("USER_NAME", user_name);
        // The duration string must parse as a float; otherwise parseFloat throws
        // NumberFormatException and the screen does not open.
        intent_video_record.putExtra("AUDIO_DURATION", Float.parseFloat(audioDuration));
        intent_video_record.putExtra("SONG_CATEGORY",category);
        intent_video_record.putExtra("SBSID", sbsid);
        intent_video_record.putExtra("DUB_SOURCE", "SoundBoards");
        activity.startActivity(intent_video_record);
    }
    /**
     * Shows a message with a single OK button that only closes the dialog.
     */
    private void displayAlert(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Set on a download task's background thread and read in its onPostExecute; it is one field
     * per adapter, so tasks running together share it.
     */
    public boolean isFileDownload = false;

    /**
     * Saves the file to the app's external cache folder, found through the application context
     * from FacebookSdk, or to the shared download folder if that cache is not available.
     */
    private String downLoadAudioInternalStorage(String url, String audioName, String audioId) {

        File folder;
        ContextWrapper cw = new ContextWrapper(FacebookSdk.getApplicationContext());
        folder = cw.getExternalCacheDir();
        if (folder == null) {
            String path = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";
            folder = new File(path); //Dub my selfi
        }
        if (!folder.exists()) {
            folder.mkdir(); //creates folder
        }
        // The file name is the last "/" segment of the URL. Example: a URL ending in
        // "/sounds/clip.mp3" is saved as "clip.mp3", and any query text after that segment stays
        // in the name.
        String[] name = url.split("/");
        File temp_file = new File(folder, name[name.length - 1]);
        System.out.println("Audio Url  " + url + "     temp  audio >>>   " + name[name.length - 1]);
        if (!temp_file.exists()) {

            try {
                URL urlToObject = new URL(url);
                System.out.println("temp  audio >>>   " + name[name.length - 1]);
                HttpURLConnection urlConnection = (HttpURLConnection) urlToObject.openConnection();
                System.out.println("temp  audio >>>   " + name[name.length - 1]);
                int responseCode = urlConnection.getResponseCode();
                System.out.println("responseCode >>>   " + responseCode);
                if (responseCode != HttpURLConnection.HTTP_OK || responseCode != HttpURLConnection.HTTP_PARTIAL || responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
                    InputStream input = urlConnection.getInputStream();
                    BufferedInputStream bis_audio = new BufferedInputStream(input);
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis_audio.read()) != -1) {
                        baf.append((byte) current);
                    }
                    FileOutputStream audio_output = new FileOutputStream(temp_file);
                    audio_output.write(baf.toByteArray());
                    audio_output.close();
                    // Set to true only after the whole response has been written to the file.
                    isFileDownload = true;
                } else {
                    isFileDownload = false;
                    progressBar.dismiss();
                    System.out.println("No file to download. Server replied HTTP code: " + responseCode);
                }
                urlConnection.disconnect();
            } catch (IOException e) {
                // On an I/O error the flag is false but the path is still returned, so callers
                // must check isFileDownload as well as the path.
                isFileDownload = false;
                progressBar.dismiss();
                System.out.println("IO exception Latest Fragment" + e.getMessage());
            }
        } else {
            System.out.println("else stmt Latest Fragment");

            // A file already cached counts as downloaded, so the sound is not fetched again.
            isFileDownload = true;
        }
        return temp_file.getAbsolutePath();
    }

    /**
     * Same steps as goRecording, but tagged ACTION_SHARE and given the adapter's context instead
     * of the activity.
     */
    public void startDownloading(int position)
    {
        if (Utils.isNetworkConnectionAvailable(context)) {
            String audio_url = playList.get(position).getSongUrl();
            String audio_id = playList.get(position).getSoundId();
            String audio_name = playList.get(position).getSoundName();
            String user_name = playList.get(position).getUploadedBy();
            String audio_duration = playList.get(position).getDuration();
            String sbsid= playList.get(position).getSBSID();
            System.out.println("AUDIO DURATION >>>>" + audio_name+">>>>>>"+audio_duration+" audiourl >> "+audio_url);
            DownloadAudioAndProceed downloadAudioAndProceed = new DownloadAudioAndProceed(context, Constants.ACTION_SHARE);
            downloadAudioAndProceed.execute(audio_url, audio_name, audio_id, user_name, audio_duration,sbsid);

        } else {
            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows a modal dialog that cannot be cancelled while checkInDownloads runs in the background,
     * then closes it and shows a toast.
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

            progressBar = new ProgressDialog(activity);
            progressBar.setMessage("please wait...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {

            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];
            // Only the first three parameters are read: URL, name and id.
            checkInDownloads(audio_url, audio_name, audio_id);

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            progressBar.dismiss();

            // Shown whenever the task ends, because checkInDownloads returns no result to check.
            Toast.makeText(context, "Successfully added to favourites in " + " MySounds ", Toast.LENGTH_SHORT).show();


        }
    }

    private class DownloadAudioAndProceed extends AsyncTask<String, Void, String> {

        /**
         * params[0] --->> audio_url
         * params[1]--->> audio_name
         * params[2]--->> audio_id
         * params[3]--->> user_name
         * params[4]--->> audio_duration
         * params[5]--->> sbsid
         */
        String audio_id = null;
        String audio_url = null;
        String audio_name = null;
        String user_name = null;
        String audio_duration = null;
        String sbsid=null;
        /**
         * This field shadows the adapter's context; it is used for preferences and the
         * FileProvider lookup, while dialogs and intents use the adapter's activity.
         */
        Context context;
        /**
         * Selects what onPostExecute does with the file: share it or open the recording screen.
         */
        int action;

        public DownloadAudioAndProceed(Context context, int action) {
            this.context = context;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog always uses the adapter's activity, whatever context the task was created
            // with.
            progressBar = new ProgressDialog(activity);
            progressBar.setMessage("please wait...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        @Override
        protected String doInBackground(String... params) {
            audio_url = params[0];
            audio_name = params[1];
            audio_id = params[2];
            user_name = params[3];
            audio_duration = params[4];
            sbsid=params[5];
            String path = null;
            // A null URL leaves the path null, which onPostExecute treats as a failed download.
            if (audio_url != null) {
                path = downLoadAudioInternalStorage(audio_url, audio_name, audio_id);
                System.out.println("isFileDownload 1 >>> " + isFileDownload + "audio_path >>>  " + path);
            }
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.cancel();
            }
            System.out.println("isFileDownload >>> " + isFileDownload + "audio_path >>>  " + path);
            if (action == Constants.ACTION_SHARE) {
                // Both conditions are needed because a failed download still returns a path.
                if (path != null && isFileDownload) {
                    if (Utils.isNetworkConnectionAvailable(FacebookSdk.getApplicationContext())) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                        String id = prefs.getString("USERID_AS_DEVICEID", null);
                        if (id == null) {
                            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

                        }

                        // Records the share for this user and sound in the background before the
                        // share sheet opens; 0 and 3 are passed to the request unchanged.
                        AddUserActivityAsync addUserActivityAsync = new AddUserActivityAsync(id,sbsid,0, 3);
                        addUserActivityAsync.execute();
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        // From Android M onward, the file is shared as a content URI from the
                        // FileProvider, whose authority must match the provider the app declares,
                        // with temporary read permission for the receiving app. Older versions
                        // send a plain file URI.
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                        {
                            Uri videouri = FileProvider.getUriForFile(
                                    context,
                                    "com.prirotix.provider", //(use your app signature + ".provider" )
                                    new File(path));
                            System.out.println("videouri >>> "+videouri);
                            // Limits the intent to a single fixed app package and wraps it in a
                            // chooser.
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                            // The MIME type is always audio/mp3, whatever the saved file's
                            // extension.
                            sendIntent.setType("audio/mp3");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, videouri);
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            activity.startActivity(Intent.createChooser(sendIntent, "Share using"));

                        }
                        else
                        {
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.setType("audio/mp3");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "From PriroTix");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                            activity.startActivity(Intent.createChooser(sendIntent, "Share using"));
                        }


                    } else {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    displayAlert("Unable to fetch sound. Try again for another sound.");
                }
            } else if (action == Constants.ACTION_RECORD) {
                // Opens the recording screen only when the file is ready; otherwise the same retry
                // message is shown as for sharing.
                if (path != null && isFileDownload) {
                    navigateToVideoRecordActivity(audio_id, path, audio_name, user_name, audio_duration,sbsid);
                } else {
                    displayAlert("Unable to fetch sound. Try again for another sound.");
                }
            }
        }
    }

    /**
     * Takes SBSID, sound id and user id in that order; the server's reply is only printed.
     */
    public class LikeAudioAsync extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... params) {
            RequestService requestService = new RequestService(context);

            String response = requestService.like_sound(params[0], params[1], params[2]);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            System.out.println("LIKE_AUDIO RESPONSE " + s);
        }
    }

    /**
     * Gets its values through the constructor and is run with no parameters; the request uses the
     * application context from FacebookSdk rather than the activity.
     */
    public class AddUserActivityAsync extends AsyncTask<String, Void, String> {
        String deviceId;
        String contentId;
        int contentType;
        int actionType;

        AddUserActivityAsync(String deviceId, String contentId, int contentType, int actionType) {
            this.deviceId = deviceId;
            this.contentId = contentId;
            this.contentType = contentType;
            this.actionType = actionType;

        }

        @Override
        protected String doInBackground(String... params) {
            RequestService requestService = new RequestService(FacebookSdk.getApplicationContext());

            String response = requestService.adduserActivity(deviceId, contentId, contentType, actionType);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            System.out.println("LIKE_AUDIO RESPONSE " + s);
        }
    }
}
