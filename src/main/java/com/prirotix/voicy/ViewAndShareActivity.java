/*
 * Shows a freshly rendered or previously saved dub video in a looping ExoPlayer view, and sends
 * the user on to sharing, re-recording, a filters screen or a save-or-discard prompt. With no
 * PLAY_PATH extra, onCreate treats the video as a new render: it moves the file into the dub
 * folder, logs analytics events and reports a hit count in the background. With PLAY_PATH, the
 * video is treated as already watermarked. Before sharing or saving on API 21 and above, a video
 * whose database lookup has a null fourth element is re-encoded by Mp4Composer with a watermark
 * filter. WatermarkListener then records the result and either opens VideoShareActivity or closes
 * the screen. The fields output_path, effectedPath, playPath and isWatermarkAdded are shared
 * between the lifecycle callbacks, click handling and the listener, and together they decide which
 * file plays and which branch runs.
 */
package com.prirotix.voicy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.WaterMarkTerminal.FillMode;
import com.prirotix.WaterMarkTerminal.Filters.GlFilter;
import com.prirotix.WaterMarkTerminal.Filters.GlWatermarkFilter;
import com.prirotix.WaterMarkTerminal.composer.Mp4Composer;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.voicy.videoMakeup.FiltersActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.messenger.MessengerThreadParams;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ViewAndShareActivity extends AppCompatActivity implements View.OnClickListener   {

    public static final String PACKAGE_NAME = "com.prirotix";
    private boolean mPicking;
    private MessengerThreadParams mThreadParams;
    public SharedPreferences preferences;
    ImageButton share_btn;
    Button back_btn;
    String output_video_name;
    String playPath;
    String output_path;
    String inputAudioPath;
    String songCategory;
    String sbsid;
    /**
     * Becomes true only after saveInMyDubs has copied the render and deleted the source, and false
     * when the source file is missing.
     */
    private boolean isSaved = false;
    String audioID;
    String audioName;
    float audio_duration;
    String user_name;
    Uri uri;
    String watermark_back;
    String watermark_front;
    private View mMessengerButton;
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 1;


    GlFilter glFilter;
    String defaultTags = " ";


    /**
     * Length of the video at output_path in milliseconds, read once in onCreate. It stays 0 when
     * the metadata cannot be read, and getMediaDurationInSeconds then returns 0.
     */
    private long mediaTotalDuration;

    // EXOPLAYER
    PlayerView simpleExoPlayerView = null;
    SimpleExoPlayer exoPlayer;

    Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Path of the filtered copy returned by FiltersActivity. When set, it takes priority over
     * output_path for playback, sharing and saving, and WatermarkListener clears it once a
     * watermarked copy exists.
     */
    String effectedPath = null;
    /**
     * Flipped by changeFilter each time the render reaches a new whole second divisible by five,
     * and passed to the watermark filter to choose where the logo appears.
     */
    private boolean isAppearedTop;
    /**
     * Whole-second positions of the render seen by changeFilter, so each second is handled once
     * rather than on every progress callback.
     */
    private int prev = 0, curr = 0;
    /**
     * True when the shown video needs no further watermark pass. It is set for PLAY_PATH launches
     * and when WatermarkListener completes. While it is false on API 21 and above, back opens the
     * save-or-discard prompt instead of closing.
     */
    boolean isWatermarkAdded = false;
    /**
     * Holds the location of the rendered file before saveInMyDubs replaces output_path with the
     * copied file.
     */
    String refPath = null;
    /**
     * Taken from the VIDEO_WIDTH and VIDEO_HEIGHT extras, defaulting to 0; videoWidth is what
     * dp2px scales by.
     */
    int videoWidth, videoHeight;


    /**
     * Analytics label for where the dub came from. onCreate overwrites it with the DUB_SOURCE
     * extra, which can be null, so later code checks for null.
     */
    String dubSource = "NA";
    ImageButton ib_filteres;
    boolean isFromDuet = false;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.video_view_activity);

        // One watermark filter is reused by every addWatermarkTovideo call. changeFilter casts it
        // back to GlWatermarkFilter to move the logo, so the field must keep holding that type.
        glFilter = new GlWatermarkFilter(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.watermark), GlWatermarkFilter.Position.RIGHT_BOTTOM, getApplicationContext());

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // On API 19 and above the layout extends behind the system bars, so the player can fill
        // the whole screen.
        if (Build.VERSION.SDK_INT >= 19) {

            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }

        //Remote configuration values

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Create a Remote Config Setting to enable developer mode, which you can use to increase
        // the number of fetches available per hour during development.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);


        // Set default Remote Config parameter values. An app uses the in-app default values, and
        // when you need to adjust those defaults, you set an updated value for only the values you
        // want to change in the Firebase console.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mTracker = ((Application) getApplication()).getDefaultTracker();

        ib_filteres = (ImageButton) findViewById(R.id.filters);
        // The filters screen receives the current output_path and answers through onActivityResult
        // under request code 100.
        ib_filteres.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(ViewAndShareActivity.this, FiltersActivity.class);
                intent.putExtra("PATH",output_path);
                startActivityForResult(intent,100);
            }
        });

        exoPlayer = ExoPlayerFactory.newSimpleInstance(this);

        simpleExoPlayerView = (PlayerView) findViewById(R.id.videoV);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

        simpleExoPlayerView.setPlayer(exoPlayer);

        try {
            String ffmpegPath = getApplicationContext().getFilesDir().getAbsolutePath();
        } catch (Throwable e) {
            Log.e("test", "vk run exception.", e);
        }

        watermark_back = Environment.getExternalStorageDirectory() + File.separator + ".watermark" + File.separator + "default_watermark_backcam_new.png";
        watermark_front = Environment.getExternalStorageDirectory() + File.separator + ".watermark" + File.separator + "default_watermark_frontcam_new.png";


        // If OUTPUT_VIDEO_PATH is absent, no duration is read and remote config is never fetched,
        // so the filters button keeps only the visibility set in onResume.
        Bundle bundle = getIntent().getExtras();
        output_path = bundle.getString("OUTPUT_VIDEO_PATH");

        dubSource = bundle.getString("DUB_SOURCE");


        videoWidth = bundle.getInt("VIDEO_WIDTH", 0);
        videoHeight = bundle.getInt("VIDEO_HEIGHT", 0);


        back_btn = (Button) findViewById(R.id.back);


        // Duet launches hide back and supply the tags passed on to the share screen. Without the
        // IS_DUET key, defaultTags keeps its single-space default.
        if (bundle.containsKey("IS_DUET")) {
            isFromDuet = bundle.getBoolean("IS_DUET", false);
            defaultTags = bundle.getString("DEFAULT_TAG");
            back_btn.setVisibility(View.GONE);

        }

        if (output_path != null) {
         // Reads the duration in milliseconds. Any failure, such as a missing file or a null or
         // non-numeric value, is swallowed and leaves mediaTotalDuration at 0.
         MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {

                if (Build.VERSION.SDK_INT >= 14) {

                    mmr.setDataSource(this, Uri.fromFile(new File(output_path)));
                } else {
                    mmr.setDataSource(output_path);
                }


                String timeString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaTotalDuration = Integer.parseInt(timeString);

            } catch (Exception ex) {

            } finally {

                // Runs in finally, so the retriever is released whether or not the duration parse
                // succeeded.
                try { mmr.release(); } catch (IOException e) { }

            }

            // The fetch callback can arrive after onResume has set the filters button visibility,
            // in which case the remote flag decides the final state.
            setEffectsRemoteConfig();
        }


        share_btn = (ImageButton) findViewById(R.id.share);
        share_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);

        new Utils(this);
        back_btn.setTypeface(Utils.typeface_karla_regular);

        Intent infoFromPreviousActivity = getIntent();

        try {
            playPath = infoFromPreviousActivity.getStringExtra("PLAY_PATH");
        } catch (NullPointerException e) {
        }
        // No PLAY_PATH means a fresh render. The audio metadata is kept so back can reopen the
        // recorder and share can pass it on, and the analytics and hit count run once per
        // creation.
        if (playPath == null) {
            audioID = getIntent().getStringExtra("AUDIO_ID");
            audioName = getIntent().getStringExtra("AUDIO_NAME");
            inputAudioPath = infoFromPreviousActivity.getStringExtra("AUDIO_PATH");
            user_name = infoFromPreviousActivity.getStringExtra("USER_NAME");
            audio_duration = infoFromPreviousActivity.getFloatExtra("AUDIO_DURATION", 0);
            songCategory = getIntent().getStringExtra("SONG_CATEGORY");
            sbsid = getIntent().getStringExtra("SBSID");

            if (!isFromDuet)
                back_btn.setVisibility(View.VISIBLE);

            // Besides copying the file, this replaces output_path with the new location and starts
            // playback from it.
            saveInMyDubs();

            // The analytics action becomes the dub source when one was given, and the literal
            // "finished" otherwise.
            if (dubSource != null)
                mTracker.send(new HitBuilders.EventBuilder("Rendering finished for " + audioName, dubSource)
                        .setLabel(songCategory)
                        .build());
            else
                mTracker.send(new HitBuilders.EventBuilder("Rendering finished for " + audioName, "finished")
                        .setLabel(songCategory)
                        .build());

            if (dubSource != null) {
                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("sound_name", audioName);
                firebaseBundle.putString("sound_category", songCategory);
                firebaseBundle.putString("dub_source", dubSource);
                mFirebaseAnalytics.logEvent("DubCreated", firebaseBundle);
            } else {
                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("sound_name", audioName);
                firebaseBundle.putString("sound_category", songCategory);
                firebaseBundle.putString("dub_source", "Unknown");
                mFirebaseAnalytics.logEvent("DubCreated", firebaseBundle);
            }

            // The hit count is sent only when a connection is available; the request runs on an
            // AsyncTask background thread.
            if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                new IncrementHitCounts().execute();
            }

        } else {
            // A replay of a saved dub counts as already watermarked, so back closes directly and
            // the recorder is not offered.
            isWatermarkAdded = true;
            back_btn.setVisibility(View.GONE);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from FiltersActivity (request code 100) with RESULT_OK are handled; a
        // cancelled filter leaves effectedPath unchanged.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                effectedPath = data.getExtras().getString("EFFECTED_PATH");
                if (effectedPath != null) {
                    // The name is the text after the first "filtered_" marker, so
                    // ".../filtered_123.mp4" gives "123.mp4".
                    output_video_name = effectedPath.split("filtered_")[1];
                    // Stops the current playback. onResume runs after this result on return and
                    // starts the filtered file, because effectedPath now takes priority.
                    if (exoPlayer.getPlayWhenReady()) {
                        exoPlayer.setPlayWhenReady(false);
                        exoPlayer.stop(true);
                    }
                    // After a filter is applied, both buttons stay hidden. onResume only changes
                    // the filters button in its output_path branch, which is skipped while
                    // effectedPath is set.
                    ib_filteres.setVisibility(View.GONE);
                    back_btn.setVisibility(View.GONE);
                } else {
                    Toast.makeText(this, "result path null", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override

    public void onBackPressed() {

        // Deletes the recorded audio input on leaving, except for paths containing "LocalSounds".
        // This happens before the prompt below, so it occurs whichever button is chosen.
        if (inputAudioPath != null) {
            File audioFileToBeDeleted = new File(inputAudioPath);
            if (audioFileToBeDeleted.exists()) {
                if (!inputAudioPath.contains("LocalSounds")) {
                    boolean d = audioFileToBeDeleted.delete();
                }
            }
        }

        // Below API 21 no watermark pass is ever made, so back simply closes.
        if (Build.VERSION.SDK_INT < 21) {
            finish();
        } else {
            if (!isWatermarkAdded) {
                showCautionAlert();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Picks the file both buttons act on: PLAY_PATH first, then the filtered copy, otherwise
        // output_path as left by onCreate or a completed watermark pass.
        if (playPath != null)
            this.output_path = playPath;
        else {
            if (effectedPath != null)
                this.output_path = effectedPath;

        }

        Intent shareVideo = new Intent(Intent.ACTION_SEND);
        shareVideo.setType("video/mp4");

        String[] tmp;

        switch (view.getId()) {
            case R.id.back:

                // On a fresh render, back reopens the recorder with the same audio metadata and
                // DUB_SOURCE "Redub". CLEAR_TOP removes any activities above an existing recorder
                // instance.
                if (playPath == null) {
                    Intent intent = new Intent(ViewAndShareActivity.this, NewVideoRecordActivity.class);
                    intent.putExtra("AUDIO_ID", audioID);
                    intent.putExtra("AUDIO_NAME", audioName);
                    intent.putExtra("AUDIO_PATH", inputAudioPath);
                    intent.putExtra("AUDIO_DURATION", audio_duration);
                    intent.putExtra("USER_NAME", user_name);
                    intent.putExtra("SONG_CATEGORY", songCategory);
                    intent.putExtra("SBSID", sbsid);
                    intent.putExtra("DUB_SOURCE", "Redub");

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    if (playPath != null) {
                        finish();
                    }
                }
                break;

            case R.id.share:

                // Sharing requires LOGIN_STATUS to be true in the default preferences; otherwise
                // only the login prompt is shown.
                if (preferences.getBoolean("LOGIN_STATUS", false)) {
                    // A saved dub goes straight to the share screen; both API branches send
                    // identical extras.
                    if (playPath != null) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            Intent intent = new Intent(getApplicationContext(), VideoShareActivity.class);
                            intent.putExtra("AUDIO_NAME", audioName);
                            intent.putExtra("OUTPUT_PATH", output_path);
                            intent.putExtra("AUDIO_DURATION", audio_duration);
                            intent.putExtra("PLAY_PATH", playPath);
                            intent.putExtra("SONG_CATEGORY", songCategory);
                            intent.putExtra("SBSID", sbsid);
                            intent.putExtra("DEFAULT_TAG", defaultTags);

                            intent.putExtra("DUB_SOURCE", dubSource);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            startActivity(intent);
                            finish();

                        } else {

                            Intent intent = new Intent(getApplicationContext(), VideoShareActivity.class);
                            intent.putExtra("AUDIO_NAME", audioName);
                            intent.putExtra("OUTPUT_PATH", output_path);
                            intent.putExtra("AUDIO_DURATION", audio_duration);
                            intent.putExtra("PLAY_PATH", playPath);
                            intent.putExtra("SONG_CATEGORY", songCategory);
                            intent.putExtra("SBSID", sbsid);
                            intent.putExtra("DEFAULT_TAG", defaultTags);
                            intent.putExtra("DUB_SOURCE", dubSource);

                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        if (effectedPath != null) {

                            if (effectedPath.contains("filtered_"))
                                tmp = effectedPath.split("filtered_");
                            else
                                tmp = effectedPath.split("/");

                            // Looks the path up in the database. On API 21 and above, a null
                            // fourth element starts the watermark pass, and its listener opens the
                            // share screen with the marked file; otherwise the filtered file is
                            // shared as it is.
                            String[] video = DatabaseHelper.getInstance(this).isVideoPath(effectedPath);

                            if (Build.VERSION.SDK_INT >= 21) {
                                if (video[3] == null)
                                    addWatermarkTovideo(effectedPath, false);

                                else {
                                    Intent intent = new Intent(getApplicationContext(), VideoShareActivity.class);
                                    intent.putExtra("AUDIO_NAME", audioName);
                                    intent.putExtra("OUTPUT_PATH", effectedPath);
                                    intent.putExtra("AUDIO_DURATION", audio_duration);
                                    intent.putExtra("PLAY_PATH", playPath);
                                    intent.putExtra("SONG_CATEGORY", songCategory);
                                    intent.putExtra("SBSID", sbsid);
                                    intent.putExtra("DUB_SOURCE", dubSource);
                                    intent.putExtra("DEFAULT_TAG", defaultTags);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(intent);
                                    finish();
                                }
                            } else {
                                // Below API 21 the filtered file is shared without a watermark
                                // pass.
                                Intent intent = new Intent(getApplicationContext(), VideoShareActivity.class);
                                intent.putExtra("AUDIO_NAME", audioName);
                                intent.putExtra("OUTPUT_PATH", effectedPath);
                                intent.putExtra("AUDIO_DURATION", audio_duration);
                                intent.putExtra("PLAY_PATH", playPath);
                                intent.putExtra("SONG_CATEGORY", songCategory);
                                intent.putExtra("SBSID", sbsid);
                                intent.putExtra("DUB_SOURCE", dubSource);
                                intent.putExtra("DEFAULT_TAG", defaultTags);


                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);
                                finish();

                            }

                        } else if (output_path != null) {


                            // Same decision as the filtered branch, applied to the unfiltered
                            // render at output_path.
                            if (output_path.contains("filtered_"))
                                tmp = output_path.split("filtered_");
                            else
                                tmp = output_path.split("/");

                            String[] video = DatabaseHelper.getInstance(this).isVideoPath(output_path);

                            if (Build.VERSION.SDK_INT >= 21) {
                                if (video[3] == null)
                                    addWatermarkTovideo(output_path, false);

                                else {

                                    Intent intent = new Intent(getApplicationContext(), VideoShareActivity.class);
                                    intent.putExtra("AUDIO_NAME", audioName);
                                    intent.putExtra("OUTPUT_PATH", output_path);
                                    intent.putExtra("AUDIO_DURATION", audio_duration);
                                    intent.putExtra("PLAY_PATH", playPath);
                                    intent.putExtra("SONG_CATEGORY", songCategory);
                                    intent.putExtra("SBSID", sbsid);
                                    intent.putExtra("DUB_SOURCE", dubSource);
                                    intent.putExtra("DEFAULT_TAG", defaultTags);

                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                    startActivity(intent);
                                    finish();

                                }
                            } else {
                                Intent intent = new Intent(getApplicationContext(), VideoShareActivity.class);
                                intent.putExtra("AUDIO_NAME", audioName);
                                intent.putExtra("OUTPUT_PATH", output_path);
                                intent.putExtra("AUDIO_DURATION", audio_duration);
                                intent.putExtra("PLAY_PATH", playPath);
                                intent.putExtra("SONG_CATEGORY", songCategory);
                                intent.putExtra("SBSID", sbsid);
                                intent.putExtra("DUB_SOURCE", dubSource);
                                intent.putExtra("DEFAULT_TAG", defaultTags);


                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                startActivity(intent);
                                finish();

                            }


                        }
                    }
                } else {

                    // Not logged in: the prompt offers the login screen and leaves this screen
                    // open, so the user returns here afterwards.
                    showAlert("Please login to Share your dub videos");
                }
                break;


        }
    }


    /**
     * Builds a non-cancelable prompt. LOGIN starts LoginActivity without finishing this activity,
     * and CANCEL only dismisses the dialog.
     */
    private void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewAndShareActivity.this);
        builder.setCancelable(false);
        builder.setTitle("Please Login");
        builder.setMessage(msg);
        builder.setPositiveButton("LOGIN", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            // Do nothing, but close the dialog
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.show();

    }


    /**
     * Moves the render into the folder given by Utils.getExternalPathToSavePlainDub, naming it
     * with the current millisecond time plus ".mp4". It then points output_path at the copy and
     * plays it.
     */
    private void saveInMyDubs() {
        try {
            long timeInMillis = System.currentTimeMillis();
            output_video_name = System.currentTimeMillis() + ".mp4";
            refPath = output_path;

            File videoFile = new File(output_path);
            String externalStoragePathToSave = Utils.getExternalPathToSavePlainDub(getApplicationContext());

            File audioSaveFolder = new File(externalStoragePathToSave);
            // Creates the target folder the first time a dub is saved.
            if (!audioSaveFolder.exists()) {
                audioSaveFolder.mkdirs();
            }

            File videoFileToSave = new File(audioSaveFolder, output_video_name);
            // Removes any existing file with the same name first, so the copy is written into a
            // fresh file.
            if (videoFileToSave.exists()) {
                boolean d = videoFileToSave.delete();
            }

            if (videoFile.exists()) {
                InputStream that = new FileInputStream(videoFile);
                OutputStream out = new FileOutputStream(videoFileToSave);

                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[1024];
                int len;

                // Transfer bytes from in to out
                while ((len = that.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                that.close();
                out.close();


                Log.v("", "Video file saved successfully.");
                // The source is deleted only after both streams are closed. Copying and then
                // deleting works as a move even when the two paths are on different storage
                // volumes.
                boolean b = videoFile.delete();
                isSaved = true;

                // Switch to play video from new location
                output_path = videoFileToSave.getAbsolutePath();
                startVideoPlay(output_path);

            } else {
                // When the render file is missing, output_path keeps its old value and onResume
                // still tries to play it.
                isSaved = false;
                Log.v("", "Video saving failed. Source file missing.");

            }

        } catch (NullPointerException e) {
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after onCreate and again on returning from the filters or login screens. It picks the
     * file with priority effectedPath, then playPath, then output_path, and prepares playback
     * again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );

        if (effectedPath != null) {
            startVideoPlay(effectedPath);

        } else if (playPath != null) {
            startVideoPlay(playPath);

        } else {
            if (output_path != null) {
                // On API 21 and above, the filters button shows only until a watermark is added;
                // below 21 it is always shown in this branch.
                if (Build.VERSION.SDK_INT >= 21) {
                    if (isWatermarkAdded) {
                        ib_filteres.setVisibility(View.GONE);
                    } else {
                        ib_filteres.setVisibility(View.VISIBLE);
                    }
                } else
                    ib_filteres.setVisibility(View.VISIBLE);

                startVideoPlay(output_path);
            }
        }


        // A screen view is sent on every resume, not only the first.
        mTracker.setScreenName("ViewAndShareActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onStop() {
        // Only pauses on stop, so the same player can be prepared again in onResume.
        super.onStop();
        if (exoPlayer != null)
            exoPlayer.setPlayWhenReady(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released here and cannot be used after destruction.
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
            exoPlayer.stop();
            exoPlayer.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The result depends only on videoWidth and scales 20 by whole multiples of 480 pixels. For
     * example, 1080 / 480 = 2 gives 40, 720 gives 20, widths from 1 to 479 give 0, and an unknown
     * width of 0 gives 20.
     */
    private int dp2px(int dp) {
        return videoWidth == 0 ? 20 : (videoWidth / 480) * 20;
    }

    @SuppressLint("WrongConstant")
    public void startVideoPlay(String videoPath) {


        MediaSource mediaSource = null;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this,
                Util.getUserAgent(this, "yourApplicationName"));

        // A failure while building the source is reported in a long toast that includes the
        // exception text.
        try {
            mediaSource = new ExtractorMediaSource
                    .Factory(dataSourceFactory).createMediaSource(Uri.parse(videoPath));
        } catch (Exception e) {
            Toast.makeText(ViewAndShareActivity.this, "Exc prep Media source " + e.getLocalizedMessage(),
                    Toast.LENGTH_LONG).show();

        }

        // Prepare the player with the source.
        exoPlayer.prepare(mediaSource);
        exoPlayer.setPlayWhenReady(true);

        // State 4 is Player.STATE_ENDED. Seeking to 1 ms while playWhenReady is still true starts
        // playback again, which gives a loop.
        exoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Loop back to the start once playback has ended
                if (playbackState == 4)
                    exoPlayer.seekTo(1);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Playback errors are shown in an alert, and the screen stays open.
                Utils.showSimpleAlert("Error", error.getMessage() + "\n\n" + error.getLocalizedMessage(), ViewAndShareActivity.this);

            }
        });

    }

    // For Remote configuration
    private void setEffectsRemoteConfig() {

        // Cached values younger than 3600 seconds are reused instead of fetched again. The
        // listener is tied to this activity, so it is dropped once the activity stops.
        mFirebaseRemoteConfig.fetch(3600)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Activating makes getBoolean see the fetched values. A failed fetch
                            // leaves the button as it was.
                            mFirebaseRemoteConfig.activateFetched();
                            if (mFirebaseRemoteConfig.getBoolean("is_filters_enabled")) {
                                ib_filteres.setVisibility(View.VISIBLE);
                            } else {
                                ib_filteres.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }


    /**
     * Shows a non-cancelable progress dialog and starts an asynchronous re-encode of path into a
     * "_marked" copy at 720x1280, keeping the aspect ratio and the audio. The target path is
     * returned immediately, before encoding finishes, and WatermarkListener handles the outcome.
     */
    public String addWatermarkTovideo(String path, boolean shouldFinishActivity) {
        // progressBar launch
        View progressView = LayoutInflater.from(this).inflate(R.layout.download_progress_layout, null);
        android.app.AlertDialog progressDialog = new android.app.AlertDialog.Builder(this).create();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setView(progressView);
        progressDialog.show();

        Window window = progressDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        // Sizes the dialog window to 180 by 250 dp so it matches the progress layout.
        window.setLayout((int) Utils.convertDpToPx(this, 180), (int) Utils.convertDpToPx(this, 250));


        // Marked copies go into a fixed folder under external storage, which is created when it is
        // missing.
        String finalPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "MyDubs";
        File filefiterred = new File(finalPath);
        if (!filefiterred.exists()) {
            filefiterred.mkdirs();
        }
        // Names the copy after the last path segment, so ".../123.mp4" becomes "123_marked.mp4".
        String filesname[] = path.split("/");
        String fileToPlay = filesname[filesname.length - 1].replaceAll(".mp4", "_marked.mp4");
        File file2 = new File(filefiterred, fileToPlay);
        // Creates the target file when it is absent. A failure here is only logged, and encoding
        // is started anyway.
        if (!file2.exists()) {
            try {
                file2.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        String filterVideo = file2.getAbsolutePath();

        Mp4Composer mp4Composer = new Mp4Composer(path, filterVideo)
                .size(720, 1280)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .filter(glFilter)
                .mute(false)
                .flipHorizontal(false)
                .flipVertical(false)
                .listener(new WatermarkListener(this, progressView, progressDialog, filterVideo, path, shouldFinishActivity));
        mp4Composer.start();

        return filterVideo;
    }


    /**
     * Turns the render progress fraction into a whole second of the video, and flips the logo
     * placement whenever a new second divisible by five is reached. With 23000 ms: 0.22 gives 5
     * (new and divisible, so it flips), 0.25 gives 5 again (no change), and 0.44 gives 10 (flips
     * back). With a duration of 0, curr stays 0 and the placement never changes.
     */
    final void changeFilter(double f) {
        curr = (int) (getMediaDurationInSeconds() * f);
        if (curr != prev) {
            if (curr % 5 == 0)
                isAppearedTop = !isAppearedTop;
            ((GlWatermarkFilter) glFilter).setLogoValue(isAppearedTop);
            prev = curr;
        } else {
            prev = curr;
        }
    }

    /**
     * Integer division truncates, so 23999 ms counts as 23 seconds.
     */
    private int getMediaDurationInSeconds() {
        int duration = (int) (mediaTotalDuration);
        duration = duration / 1000;

        return duration;
    }

    /**
     * Save is the negative button and runs addwatermarkAndFinish; Discard is the positive button
     * and closes without any watermark pass.
     */
    public void showCautionAlert() {
        //Alert Dialog
        android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
        alertDialog.setTitle("Discrd DubVideo ?");
        alertDialog.setMessage("Dub will not be saved if you discard.");
        alertDialog.setCancelable(false);
        alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "Save", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                addwatermarkAndFinish();

            }

        });

        alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "Discard", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();

            }

        });
        alertDialog.show();
    }

    /**
     * Sends the first two execute arguments to RequestService.shareVideoActivity on a background
     * thread. The response is not used, and at least two arguments must be passed.
     */
    public class ShareVideo extends AsyncTask<String, Void, String> {

        Context context;

        public ShareVideo(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... strings) {
            return new RequestService(context).shareVideoActivity(strings[0], strings[1]);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Inner task that reads this activity's sbsid and audioID when doInBackground runs, not when
     * the task is created.
     */
    private class IncrementHitCounts extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            // Prefers a stored user id and falls back to the platform ANDROID_ID when none has
            // been saved.
            String deviceId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("USERID_AS_DEVICEID", null);
            if (deviceId == null) {
                deviceId = Settings.Secure.getString(getApplicationContext()
                        .getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            return new RequestService(getApplicationContext()).incrementHitCount(deviceId, sbsid, audioID);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
        }
    }

    /**
     * Uses the same file choice as sharing: the filtered copy first, otherwise output_path. It
     * watermarks with finish set to true when the lookup's fourth element is null on API 21 and
     * above, and closes straight away otherwise. When both paths are null, nothing happens and the
     * screen stays open.
     */
    public void addwatermarkAndFinish(){
        String[] video;
        if (effectedPath != null) {

            video = DatabaseHelper.getInstance(this).isVideoPath(effectedPath);

            if (Build.VERSION.SDK_INT >= 21) {
                if (video[3] == null)
                    addWatermarkTovideo(effectedPath, true);

                else
                    finish();

            } else {

                finish();

            }

        } else if (output_path != null) {

            video = DatabaseHelper.getInstance(this).isVideoPath(output_path);
            if (Build.VERSION.SDK_INT >= 21) {
                if (video[3] == null)

                    addWatermarkTovideo(output_path, true);
                else {
                    finish();
                }

            } else {

                finish();

            }
        }
    }

    /**
     * Receives Mp4Composer callbacks for one watermark pass. It carries the progress views, the
     * input and output paths, and whether to close the screen or open the share screen on success.
     */
    static class WatermarkListener implements Mp4Composer.Listener {
        final String resultantPath;
        final String inputPath;
        final boolean finish;
        final ViewAndShareActivity activity;
        final View downloadView;
        final android.app.AlertDialog progressAlertDialog;

        WatermarkListener(ViewAndShareActivity activity, View downloadView, android.app.AlertDialog progressAlertDialog, String resultantPath, String inputPath, boolean finish) {
            this.activity = activity;
            this.downloadView = downloadView;
            this.progressAlertDialog = progressAlertDialog;
            this.resultantPath = resultantPath;
            this.inputPath = inputPath;
            this.finish = finish;
        }

        /**
         * Progress arrives as a fraction, so 0.375 is shown as 37% after the int cast. The work is
         * posted to the UI thread because it touches views and activity state.
         */
        @Override
        public void onProgress(double progress) {

            Log.d("TAG", "onProgress = " + progress);
            activity.runOnUiThread(() -> {
                activity.changeFilter(progress);
                if (downloadView != null) {
                    TextView tv_progress_label = downloadView.findViewById(R.id.tv_percentage);
                    int percentage=(int) (progress * 100);
                    tv_progress_label.setText(String.valueOf(percentage)+"%");
                    ProgressBar timer_progress= downloadView.findViewById(R.id.timer_progress);
                    timer_progress.setProgress(percentage);

                }
            });
        }

        @Override
        public void onCompleted() {
            Log.d("TAG", "onCompleted()");
            activity.runOnUiThread(() -> {
                progressAlertDialog.dismiss();
                activity.output_path = resultantPath;
                String[] out_path_arr;
                // A marked copy of a filtered file, such as "filtered_123_marked.mp4", yields
                // "123_marked.mp4". Other paths yield their last segment.
                if (activity.output_path.contains("filtered_")) {
                    out_path_arr = activity.output_path.split("filtered_");
                } else {
                    out_path_arr = activity.output_path.split("/");
                }
                activity.output_video_name = out_path_arr[out_path_arr.length - 1];

                // Records the marked file together with its audio metadata and the path it was
                // made from.
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity);
                databaseHelper.insertIntoTableDubVideos(resultantPath
                        , activity.audioID, activity.inputAudioPath, activity.audioName
                        , activity.audio_duration, activity.songCategory
                        , activity.sbsid, activity.user_name, inputPath);

                // Setting isWatermarkAdded stops back from prompting again. Clearing effectedPath
                // makes later playback and clicks use output_path, which now points at the marked
                // file.
                activity.isWatermarkAdded = true;
                activity.effectedPath = null;

                // When reached from the save prompt, the screen just closes; when reached from
                // share, the marked file goes to the share screen.
                if (finish) {
                    activity.finish();
                } else {
                    Intent intent = new Intent(activity.getApplicationContext(), VideoShareActivity.class);
                    intent.putExtra("AUDIO_NAME", activity.audioName);
                    intent.putExtra("OUTPUT_PATH", resultantPath);
                    intent.putExtra("AUDIO_DURATION", activity.audio_duration);
                    intent.putExtra("PLAY_PATH", activity.playPath);
                    intent.putExtra("SONG_CATEGORY", activity.songCategory);
                    intent.putExtra("SBSID", activity.sbsid);
                    intent.putExtra("DUB_SOURCE", activity.dubSource);
                    intent.putExtra("DEFAULT_TAG", activity.defaultTags);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        }

        @Override
        public void onCanceled() {
            // Cancelling only closes the dialog. isWatermarkAdded stays false, so a later share or
            // back starts a new pass.
            activity.runOnUiThread(() -> progressAlertDialog.dismiss());
        }

        @Override
        public void onFailed(Exception exception) {
            // Failure closes the dialog and leaves all state unchanged, so the user can try again.
            activity.runOnUiThread(() -> progressAlertDialog.dismiss());

            Log.d("TAG", "onFailed()");
        }
    }
}
