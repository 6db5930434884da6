/*
 * Shows one sound with a paged, three-column grid of the videos that use it, lets the user preview
 * that sound, and after camera and storage permissions downloads it to a cache file and opens the
 * recorder with it. onCreate reads the sound id from the intent and calls getTaggedVideosAsync,
 * whose Volley response goes to process_videos_by_soundId_Response; that fills the sound fields,
 * appends to the shared video list, rebuilds the adapter and creates the MediaPlayer once.
 * Reaching the bottom of the list requests the next page using offsetValue, where -1 means no more
 * pages and isRequestUnderProgress blocks overlapping requests. The join button runs
 * DownloadAudioAndProceed, which calls downLoadAudioInternalStorage off the UI thread and, on
 * success, navigateToVideoRecordActivity.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.adapter.JoinSoundFeedsAdapter;
import com.prirotix.model.VideosModel;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.AppUtils.Constants;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJoinSound extends AppCompatActivity {



    /**
     * Replaced by a new adapter after every page response.
     */
    JoinSoundFeedsAdapter adapter;
    RecyclerView sounds_recyclerView;
    /**
     * Accumulates videos across all pages; it is never cleared, so each response appends to what
     * earlier pages added.
     */
    ArrayList<VideosModel> videosModelArrayList;
    String user_name;
    StaggeredGridLayoutManager staggeredGridLayoutManager;
    String soundID;
    /**
     * The sound fields stay null until a response with Status 1 fills them, and they are passed as
     * strings to the download task.
     */
    String audio_path,audio_name,audio_id,language,sbsid,soundURL;
    /**
     * Written by downLoadAudioInternalStorage on the worker thread and read in onPostExecute; true
     * when the file already existed or was just downloaded with an accepted status.
     */
    boolean isFileDownload = false;
    /**
     * Parsed from the "Duration" string, turned back into a string for the download task, and
     * parsed to a float again when the recorder is started.
     */
    Float audio_duration;
    TextView tv_no_videos,tv_sound_name,tv_uploadedBy,tv_nomore_sounds;
    /**
     * Reflects the play button state; reset by stopMusicPlayer, the completion listener and
     * onPause.
     */
    boolean isPlaying = false;
    ImageButton ib_play_sound;
    Button ib_join_sound;
    Tracker mTracker;
    /**
     * Offset sent with the next page request; replaced by the server's "Offset" value, or set to
     * -1 when paging must stop.
     */
    int offsetValue = 0;
    /**
     * True from sending a page request until its response or error arrives; bottom-of-list scrolls
     * are ignored meanwhile.
     */
    boolean isRequestUnderProgress = false;
    ProgressDialog progressDialog;
    private ImageView loading_iv;
    /**
     * Created once, from the first response that carries a sound URL, and released in onDestroy.
     */
    MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_sound);
        sounds_recyclerView = findViewById(R.id.videoList);
        tv_no_videos = findViewById(R.id.no_videos_tv);
        tv_sound_name = findViewById(R.id.sound_name_tv);
        tv_uploadedBy = findViewById(R.id.uploaded_value_tv);
        ib_join_sound = findViewById(R.id.ib_join_sound);
        ib_play_sound = findViewById(R.id.play_ib);
        tv_nomore_sounds = findViewById(R.id.noMore_items_tv);
        startJoinSoundAnimation();

        videosModelArrayList = new ArrayList<>();
        // Three columns laid out vertically.
        staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        sounds_recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // No item animations run when the adapter is replaced after each page.
        sounds_recyclerView.setItemAnimator(null);
        loading_iv = findViewById(R.id.loading_iv);
        // Animated loading image, shown during page requests and the sound download.
        Glide.with(getApplicationContext()).load(R.raw.loading_anim).into(loading_iv);

        mTracker = ((Application) getApplication()).getDefaultTracker();

        Intent intent = getIntent();
        if(intent != null) {
            // The same sound id is reused for every later page request.
            soundID = intent.getStringExtra("JOIN_SOUND_ID");
            soundID.trim().length();
            if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                getTaggedVideosAsync(soundID);
            }
            else{
                Toast.makeText(this,"No network connection",Toast.LENGTH_SHORT).show();
            }
        }

        sounds_recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false once the list can't move further down, so the
                // bottom was reached; the next page is fetched unless a request is running or
                // offsetValue is -1, in which case the no-more label is shown.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!isRequestUnderProgress && offsetValue != -1) {
                        tv_nomore_sounds.setVisibility(View.GONE);
                        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                            getTaggedVideosAsync(soundID);
                        } else {
                            Toast.makeText(getApplicationContext(), "No network connection", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        tv_nomore_sounds.setVisibility(View.VISIBLE);
                    }
                }else{
                    tv_nomore_sounds.setVisibility(View.GONE);
                }
            }
        });

        ib_join_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 23 and up the three permissions are requested at run time; older versions
                // grant them at install, so the download starts directly.
                if (Build.VERSION.SDK_INT >= 23) {

                    Dexter.withActivity(ActivityJoinSound.this)
                            .withPermissions(Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .withListener(new BaseMultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {

                                    // All three must be granted; any denial shows the message and
                                    // nothing is downloaded.
                                    if(report.areAllPermissionsGranted()){

                                        if (Utils.isNetworkConnectionAvailable(ActivityJoinSound.this)) {


                                            // Argument order must match the indexes read in
                                            // doInBackground: URL, name, id, uploader, duration,
                                            // SBSID, then language, which the task uses as the
                                            // category.
                                            new DownloadAudioAndProceed(ActivityJoinSound.this, Constants.ACTION_RECORD)
                                                    .execute(soundURL, audio_name, audio_id, user_name, String.valueOf(audio_duration), sbsid, language);
                                        }
                                        else{
                                            Toast.makeText(ActivityJoinSound.this,"Please check your network connection",Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    else{
                                        Toast.makeText(ActivityJoinSound.this, R.string.permission_deney_message,Toast.LENGTH_LONG).show();
                                    }

                                }
                            }).check();

                } else {

                    if (Utils.isNetworkConnectionAvailable(ActivityJoinSound.this)) {

                        new DownloadAudioAndProceed(ActivityJoinSound.this, Constants.ACTION_RECORD)
                                .execute(soundURL, audio_name, audio_id, user_name, String.valueOf(audio_duration), sbsid, language);
                    }
                    else{
                        Toast.makeText(ActivityJoinSound.this,"Please check your network connection",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        ib_play_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Toggles between stopping and starting preview playback, swapping the icon to
                // match.
                if(isPlaying){
                    ib_play_sound.setBackgroundResource(R.drawable.join_play);
                    isPlaying = false;
                    stopMusicPlayer();
                }else{
                    ib_play_sound.setBackgroundResource(R.drawable.join_pause);
                    isPlaying = true;
                    // Needs the player created by initializeParseMusicPlayer, which exists only
                    // after a page response with a sound URL.
                    startParseMusicPlayer();
                 }
            }
        });

    }
    /**
     * Runs the zoom animator on the join button once it has been looked up.
     */
    public void startJoinSoundAnimation() {

        AnimatorSet zoomAnim = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.anim.zoom_in_out_anim);
        zoomAnim.setTarget(ib_join_sound);
        zoomAnim.start();


    }
    /**
     * Only sets the data source; preparation happens in startParseMusicPlayer each time playback
     * starts. Completion calls stopMusicPlayer so the icon and flag reset when the sound ends.
     */
    private void initializeParseMusicPlayer(String filePath){

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopMusicPlayer();
            }
        });

    }
    private void startParseMusicPlayer(){

        try {
            // After stop() a MediaPlayer is in the Stopped state, from which prepareAsync is
            // allowed again, so every press prepares anew and playback starts in the prepared
            // callback.
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    try {
                        mp.start();
                        isPlaying = true;

                    }catch(NullPointerException exception){

                        isPlaying = false;
                    }
                }
            });


        }catch (Exception e){


        }
    }
    /**
     * Keeps the player object so a later play can prepare it again; only onDestroy releases it.
     */
    public void stopMusicPlayer() {
        if(player != null){
            player.stop();
            isPlaying = false;
            ib_play_sound.setBackgroundResource(R.drawable.join_play);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports a screen view to the analytics tracker on every resume.
        mTracker.setScreenName("VideosBySoundActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen resets the icon and stops a sound that is currently playing.
        ib_play_sound.setBackgroundResource(R.drawable.join_play);
        if((player != null) && player.isPlaying()){
            isPlaying = false;
            player.stop();
        }

    }

    /*
    *
    * Get all video which have same soundID
    *
    * */

    public void getTaggedVideosAsync(String soundID) {

        // Loader and in-progress flag are set before the request so scrolling can't start a second
        // one.
        loading_iv.setVisibility(View.VISIBLE);
        isRequestUnderProgress = true;
        JSONObject parmas = new JSONObject();
        URL finalUrl_tagged_videos = null;
        try {
            finalUrl_tagged_videos = new URL("https://videos-api.example/dev/getvideosbysoundid-nodejs");
            // Request body holds the sound id and the current page offset.
            parmas.put("SoundID", soundID);
            parmas.put("Offset", offsetValue);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Volley delivers both callbacks on the main thread, so they update views directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, finalUrl_tagged_videos.toString(), parmas, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {

                loading_iv.setVisibility(View.GONE);
                isRequestUnderProgress = false;
                // The response object is turned into a string and parsed again by the processing
                // method.
                process_videos_by_soundId_Response(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_iv.setVisibility(View.GONE);
                isRequestUnderProgress = false;
                // offsetValue is left unchanged, so the next bottom scroll retries the same page.
                Toast.makeText(ActivityJoinSound.this,"Server error try again",Toast.LENGTH_SHORT).show();

            }
        });
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);

    }

    public void process_videos_by_soundId_Response(String response) {

        if(response != null)
        {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Status 1 means a page of results; any other status ends paging.
                if(jsonObject.getInt("Status") == 1){

                    JSONArray  videosArray = jsonObject.getJSONArray("Videos");
                    JSONObject soundObject = jsonObject.getJSONObject("Sound");
                    audio_id = soundObject.getString("SongID");
                    audio_name = soundObject.getString("SoundName");
                    user_name = soundObject.getString("UploadedBy");
                    sbsid = soundObject.getString("SBSID");
                    soundURL = soundObject.getString("SongURL");
                    language = soundObject.getString("Lang");
                    // The sound fields are overwritten by every page with the same keys.
                    audio_duration = Float.parseFloat(soundObject.getString("Duration"));


                    if(videosArray.length() > 0){

                        for(int i =0; i<videosArray.length();i++){


                            // A missing required key throws JSONException and abandons the rest of
                            // the page; videos already added from it stay in the list.
                            JSONObject videoObject = videosArray.getJSONObject(i);
                            VideosModel videosModel = new VideosModel();
                            String video_id = videoObject.getString("VideoID");
                            videosModel.setHits(Integer.parseInt(videoObject.getString("Hits")));
                            videosModel.setDescription(videoObject.getString("VideoDescription"));
                            videosModel.setVideoId(video_id);
                            videosModel.setVideoTitle(videoObject.getString("VideoTitle"));
                            videosModel.setVideoThumb(videoObject.getString("VideoThumbURL"));
                            videosModel.setVideoUrl(videoObject.getString("VideoURL"));
                            videosModel.setAppVersion(videoObject.getString("Appversion"));
                            videosModel.setCategory(videoObject.getString("Category"));
                            videosModel.setLikes(videoObject.getString("Likes"));
                            videosModel.setCreatedAt(videoObject.getString("CreatedAt"));
                            videosModel.setEmailID(videoObject.getString("Email"));
                            // Optional keys are set only when present; otherwise the model keeps
                            // its defaults.
                            if(videoObject.has("PhotoURL")) {
                                videosModel.setUploadUserPic(videoObject.getString("PhotoURL"));
                            }
                            if(videoObject.has("DuetPrivacy")) {
                                videosModel.setDuetPrivacy(videoObject.getInt("DuetPrivacy"));
                            }
                            if(videoObject.has("IsWatermarkAdded")) {
                                videosModel.setIsWatermarkAdded(videoObject.getInt("IsWatermarkAdded"));
                            }
                            if(videoObject.has("CommentCount")) {
                                videosModel.setComment_count(videoObject.getLong("CommentCount"));
                            }
                            if(videoObject.has("CommentPrivacy")) {
                                videosModel.setComment_privacy(videoObject.getInt("CommentPrivacy"));
                            }
                            if(videoObject.has("VideoPrivacy")) {
                                videosModel.setVideo_privacy(videoObject.getInt("VideoPrivacy"));
                            }
                            // The sound id on each model is the fixed string "na", not this
                            // screen's id.
                            videosModel.setSoundId("na");
                            if(videoObject.has("DescriptionNew")) {
                                videosModel.setTagValues(videoObject.getString("DescriptionNew"));
                            }
                            videosModel.setUploadedBy(videoObject.getString("UploadedBy"));
                            videosModel.setDeviceId(videoObject.getString("DeviceID"));

                            videosModelArrayList.add(videosModel);

                        }

                    }
                    // The next offset arrives as a string; without it paging ends.
                    if(jsonObject.has("Offset")){
                        offsetValue = Integer.parseInt(jsonObject.getString("Offset"));
                    }else{
                        offsetValue = -1;
                    }

                }
                else{

                    offsetValue = -1;
                    // The "no videos" notice appears only when earlier pages loaded nothing
                    // either.
                    if(videosModelArrayList.size() <= 0) {
                        Toast.makeText(this, "no videos found.", Toast.LENGTH_SHORT).show();
                        tv_no_videos.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                // A parse failure also ends paging.
                offsetValue = -1;
                e.printStackTrace();
            }

            // A new adapter over the whole accumulated list is set after every response, including
            // failed ones.
            adapter = new JoinSoundFeedsAdapter(this,getApplicationContext(), videosModelArrayList ,sounds_recyclerView,null,"");
            sounds_recyclerView.setAdapter(adapter);
            tv_uploadedBy.setText(user_name);
            tv_sound_name.setText(audio_name);

            // The player is created once; later pages don't replace it.
            if(soundURL != null){
                if (player == null) initializeParseMusicPlayer(soundURL);
            } else {
                Toast.makeText(this,"please try some other sound",Toast.LENGTH_SHORT).show();
            }

        }else{
            tv_no_videos.setVisibility(View.VISIBLE);
        }

    }




    /**
     * The category argument receives the sound's language; the duration string is parsed back to a
     * float for the AUDIO_DURATION extra.
     */
    private void navigateToVideoRecordActivity(String audio_id,String soundPath,String audio_name, String user_name,String duration,String sbsid,String category){
        loading_iv.setVisibility(View.GONE);

        Intent intent = new Intent(this, NewVideoRecordActivity.class);
        intent.putExtra("AUDIO_ID",audio_id);
        intent.putExtra("AUDIO_PATH",soundPath);
        intent.putExtra("AUDIO_NAME",audio_name);
        intent.putExtra("USER_NAME", user_name);
        intent.putExtra("AUDIO_DURATION", Float.parseFloat(duration));
        intent.putExtra("SONG_CATEGORY",category);
        intent.putExtra("DUB_SOURCE","JoinSound");
        intent.putExtra("SBSID",sbsid);
        startActivity(intent);
    }

    /**
     * Downloads the sound into the external cache folder, falling back to a folder on external
     * storage when that is unavailable. The file name is the last URL segment, e.g.
     * ".../sounds/abc.mp3" gives "abc.mp3", and an existing file with that name is reused without
     * downloading. The path is returned even when the download fails, so callers must check
     * isFileDownload.
     */
    private String downLoadAudioInternalStorage(String file_url,String audio_name,String soungId){

        File internal_storage = new ContextWrapper(getApplicationContext()).getExternalCacheDir();

        if (internal_storage == null) {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi");
            internal_storage = folder;
        }
        if (!internal_storage.exists()) {
            // mkdir creates only the last folder level.
            internal_storage.mkdir();
        }
        File file = null;
        String[] file_path = file_url.split("/");
        String filename = file_path[file_path.length-1];
        file = new File(internal_storage,filename);
        if(!file.exists()){

            try {
                URL url = new URL(file_url);
                HttpURLConnection ucon = (HttpURLConnection) url.openConnection();
                int retcode = ucon.getResponseCode();
                // Statuses 200, 206 and 304 count as success; any other code is logged as a failed
                // download.
                if(retcode == HttpURLConnection.HTTP_OK || retcode == HttpURLConnection.HTTP_PARTIAL || retcode == HttpURLConnection.HTTP_NOT_MODIFIED){
                    InputStream is = ucon.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // The whole body is read byte by byte into memory, then written to the file in
                    // one call.
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bis.read()) != -1)
                        baf.append((byte) current);
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(baf.toByteArray());
                    fos.close();
                    isFileDownload = true;
                }else{
                    isFileDownload = false;
                    // Runs on the worker thread, so the view change is posted with runOnUiThread.
                    runOnUiThread(() -> loading_iv.setVisibility(View.GONE));
                    // Analytics event with the status code as action and the URL as label.
                    mTracker.send(new HitBuilders.EventBuilder("Sound Download Failed", retcode+"").setLabel(file_url).build());
                }
                ucon.disconnect();

            }catch (IOException e){
                isFileDownload = false;
                runOnUiThread(() -> loading_iv.setVisibility(View.GONE));
            }

        }else{
            isFileDownload = true;
        }
        return file.getAbsolutePath();
    }

    /**
     * Message dialog whose only button closes it.
     */
    private void displayAlert(String msg){

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the player's resources and clears the reference.
        if(player != null){
            player.release();
            player = null;
        }
        loading_iv.setVisibility(View.GONE);
    }

    /**
     * Downloads the sound and opens the recorder; onPreExecute and onPostExecute run on the UI
     * thread and doInBackground on a worker thread.
     */
    private class DownloadAudioAndProceed extends AsyncTask<String,Void,String>{


        Context context;
        int action;
        String audio_id = null;
        String audio_url = null;
        String audio_name = null;
        String user_name = null;
        String audio_duration = null;
        String sbsid = null;
        String category;


        public DownloadAudioAndProceed(Context applicationContext, int action) {
            context = applicationContext;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading_iv.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... data) {

            // Indexes follow the order given to execute in the join button handler; index 6 holds
            // the language.
            audio_url = data[0];
            audio_name = data[1];
            audio_id = data[2];
            user_name = data[3];
            audio_duration = data[4];
            sbsid = data[5];
            category = data[6];

            // A null URL, when no page response has set it, gives a null path and leads to the
            // alert.
            if(audio_url != null){
                return downLoadAudioInternalStorage(audio_url,audio_name,audio_id);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String audioPath) {
            super.onPostExecute(audioPath);

            loading_iv.setVisibility(View.GONE);

            if(action == Constants.ACTION_RECORD){

                // Both a path and a successful download are needed; a returned path alone may
                // point to a file that was never written.
                if(audioPath != null && isFileDownload){
                    navigateToVideoRecordActivity(audio_id,audioPath,audio_name,user_name,audio_duration,sbsid,category);
                }
                else{
                    displayAlert("Unable to fetch sound. Try again for another sound.");
                }

            }

        }
    }
}
