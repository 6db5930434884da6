/*
 * Records portrait camera video while a chosen audio track plays, then passes the resulting file
 * to the editor screen. onCreate gets the track details from the launching intent or from saved
 * preferences and saves them back. It opens the audio file as a stream for a MediaPlayer, builds
 * the camera and GL surface in initCamera, and wires the buttons. The record button cycles through
 * start (optionally after a three-second countdown), pause and resume. Starting builds an
 * AVRecorder on a worker thread, clocked by a shared utils Timer. When playback completes during a
 * recording, the recorder is stopped and showRecordedToast opens EditorActivity with the output
 * file. The isPlaying, isRecording and isRecordingPaused flags, the player and the progress bar
 * are shared between the UI thread, worker threads and a 50 ms progress-polling java.util.Timer.
 */
package com.prirotix.voicy.VideoScreens;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.renderscript.Float3;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.crashlytics.android.Crashlytics;
import com.prirotix.R;
import com.prirotix.effectcamera.EditorActivity;
import com.prirotix.glcameramix.camera.AbstractCamera;
import com.prirotix.glcameramix.camera.CameraProperties;
import com.prirotix.glcameramix.camera.CameraPropertiesTest;
import com.prirotix.glcameramix.camera.OldCamera;
import com.prirotix.glcameramix.gles.BufferContextSurface;
import com.prirotix.glcameramix.gles.EGLContextFactory;
import com.prirotix.glcameramix.gles.OnAspectRatioChangedCallback;
import com.prirotix.glcameramix.gles.watermark.Model;
import com.prirotix.glcameramix.gles.watermark.TextureUtils;
import com.prirotix.glcameramix.media.AVRecorder;
import com.prirotix.glcameramix.media.FromTimerRetriever;
import com.prirotix.glcameramix.utils.CountDownTimer;
import com.prirotix.glcameramix.utils.DurationRetriever;
import com.prirotix.glcameramix.utils.EncoderNameTest;
import com.prirotix.glcameramix.utils.ISize;
import com.prirotix.glcameramix.utils.Multiply16Size;
import com.prirotix.glcameramix.utils.Size;
import com.prirotix.glcameramix.utils.UiUtils;
import com.prirotix.glcameramix.widget.AspectRatioGlSurfaceView;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnAspectRatioChangedCallback so that onAspectRatioChanged can build the watermark
 * model at the encoder frame size.
 */
public class NewVideoRecordActivity extends AppCompatActivity implements OnAspectRatioChangedCallback{


    /**
     * Set to an OldCamera in initCamera. Its renderer is the video source passed to AVRecorder,
     * and its frame rate becomes the recording frame rate.
     */
    private AbstractCamera cameraController;
    CameraProperties cameraProperties;

    private AspectRatioGlSurfaceView glSurfaceView;

    private Button recordBtn;
    private Button audioPlayBtn;
    private ProgressBar progressBar;

    /**
     * Encoder frame size used by the recorder and the watermark model; set once in onCreate.
     */
    ISize size;

    private AVRecorder avRecorder;

    /**
     * audioSamplePath is a copy of audio_path and feeds the input stream, the duration lookup and
     * the recorder's audio input; recordedFilePath is the fixed output file, written over by every
     * recording.
     */
    private String audioSamplePath;
    private String recordedFilePath;


    private Button cameraBtn;
    private Button flashBtn;
    private Button animBtn;
    private Button timerBtn;
    TextView counter_anim_tv;
    /**
     * Pixel values converted from dp in onCreate; fromVal is the start scale of the countdown
     * digit animation.
     */
    float fromVal;
    float toValue;
    float pivotValue;
    int[]  imageArrayList = new int[0];

    private MediaPlayer mediaPlayer;
    private RecyclerView recyclerView;

    private BufferContextSurface bindContextHolder;

    /**
     * isPlaying is true while the player runs, for either preview or recording. isRecording stays
     * true while a recording is paused, so the record button takes the pause/resume branch instead
     * of starting again.
     */
    private boolean isPlaying = false;
    private boolean isRecording = false;
    private boolean isRecordingPaused = false;
    /**
     * Player position in milliseconds saved on pause and used to seek back before resuming a
     * recording.
     */
    int playerPausePosition = 0;


    private static final int BITMAPS_LENGTH = 1;
    public static final int FPS = 30;
    /**
     * Video bitrate in bits per second (2.9 Mbit/s) passed to every AVRecorder.
     */
    private static final int BITRATE = 2900000;

    Tracker mTracker;

    String audio_id, audio_path, audio_name,  songCategory, sbsid, user_name;
    float audio_duration = 0;

    /**
     * timer and task poll the player position into the progress bar; both are replaced on each
     * startTimer call and cancelled by stopTimer.
     */
    TimerTask task;
    Timer timer;
    /**
     * Opened in setUpFiles and read by setUpPlayer through its file descriptor; closeInputStream
     * closes it.
     */
    FileInputStream inputStream;

    SharedPreferences defSharedPref;
    String dubSource;


    /**
     * Countdown shown before recording when the timer preference is on; cancelled in onPause and
     * onDestroy so onFinish cannot start a recorder after the screen is gone.
     */
    CountDownTimer countDownTimer;
    /**
     * Preference key for a boolean that says whether recording waits for the countdown.
     */
    String timerStatusString = "timerStatus";


    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        // Locks the screen to portrait, which matches the 720x1280 portrait frame size used by the
        // recorder.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UiUtils.setSystemUiFlagHideNavigation(getWindow().getDecorView());

        setContentView(R.layout.new_video_record_activity);

        Application application = (Application) getApplication();
        mTracker = application.getDefaultTracker();


        defSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        dubSource = getIntent().getStringExtra("DUB_SOURCE");
        System.out.println("Received datasource >>>" +dubSource);

        // A "ResetDub" launch reloads the track details saved in preferences by an earlier visit;
        // every other source reads them from intent extras.
        if(dubSource.equalsIgnoreCase("ResetDub")){
            audio_id = defSharedPref.getString("AUDIO_ID","");
            audio_path = defSharedPref.getString("AUDIO_PATH","");
            audio_name = defSharedPref.getString("AUDIO_NAME","");
            audio_duration = defSharedPref.getFloat("AUDIO_DURATION",0);
            songCategory = defSharedPref.getString("SONG_CATEGORY","");
            sbsid = defSharedPref.getString("SBSID","");
        }else {
            audio_id = getIntent().getStringExtra("AUDIO_ID");
            audio_path = getIntent().getStringExtra("AUDIO_PATH");
            audio_name = getIntent().getStringExtra("AUDIO_NAME");
            audio_duration = getIntent().getFloatExtra("AUDIO_DURATION", 0);
            songCategory = getIntent().getStringExtra("SONG_CATEGORY");
            sbsid = getIntent().getStringExtra("SBSID");
        }

        // Saves the values back, even when they were just read from preferences, so a later
        // "ResetDub" launch finds the same track. commit() writes synchronously.
        defSharedPref.edit().putString("AUDIO_ID",audio_id).commit();
        defSharedPref.edit().putString("AUDIO_PATH",audio_path).commit();
        defSharedPref.edit().putString("AUDIO_NAME",audio_name).commit();
        defSharedPref.edit().putFloat("AUDIO_DURATION",audio_duration).commit();
        defSharedPref.edit().putString("SONG_CATEGORY",songCategory).commit();
        defSharedPref.edit().putString("SBSID",sbsid).commit();
        defSharedPref.edit().putString("DUB_SOURCE",dubSource).commit();


        // 720 wide by 1280 high in portrait. When the device lists the named AVC encoder, the size
        // is wrapped in Multiply16Size.
        size = new Size(720, 1280);
        if (new EncoderNameTest(MediaFormat.MIMETYPE_VIDEO_AVC, Collections.singletonList("OMX.MTK.VIDEO.ENCODER.AVC")).contains())
            size = new Multiply16Size(size);

        // setUpFiles must run first because setUpPlayer reads the stream it opens. Both must run
        // before the completion listener below is attached to mediaPlayer.
        setUpFiles();
        setUpPlayer();


        glSurfaceView = (AspectRatioGlSurfaceView) findViewById(R.id.glSurfaceView);

        recordBtn = (Button)findViewById(R.id.startRecord);
        cameraBtn = (Button) findViewById(R.id.cam);
        flashBtn = (Button) findViewById(R.id.flashBtn);
        animBtn = (Button) findViewById(R.id.anim);
        audioPlayBtn = (Button)findViewById(R.id.play);
        timerBtn = (Button) findViewById(R.id.timer);
        // Converts dp to pixels for the current screen density; only fromVal is read later, by the
        // countdown animation.
        fromVal = Utils.convertDpToPx(NewVideoRecordActivity.this,0.3f);
        toValue = Utils.convertDpToPx(NewVideoRecordActivity.this,7.1f);
        pivotValue = Utils.convertDpToPx(NewVideoRecordActivity.this,0.2f);


        // The saved countdown preference is shown only through alpha: 1 means on and 0.5 means
        // off. The timer click handler keeps the same mapping.
        if (defSharedPref.getBoolean(timerStatusString,false)){
            timerBtn.setBackgroundResource(R.drawable.timer_state_off);
            timerBtn.setAlpha(1f);
        }else {
            timerBtn.setBackgroundResource(R.drawable.timer_state_off);
            timerBtn.setAlpha(0.5f);
        }
        // The anim button and the horizontal list start hidden; slideUpAnimation is the only shown
        // path that reveals the list.
        animBtn.setVisibility(View.GONE);

        // Three spans. Orientation 1 is StaggeredGridLayoutManager.VERTICAL.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, 1);

        recyclerView = (RecyclerView)findViewById(R.id.horizontalList);
        recyclerView.setLayoutManager(staggeredGridLayoutManager);
        recyclerView.setVisibility(View.GONE);

        RelativeLayout relativeLayout = (RelativeLayout)findViewById(R.id.relativelayout);


        counter_anim_tv = (TextView)findViewById(R.id.conter_text);
        counter_anim_tv.setTypeface(Utils.typeface_karla_bold);
        counter_anim_tv.setVisibility(View.INVISIBLE);

        // A touch anywhere on the root layout slides the list away when it is open. Returning
        // false leaves the touch unconsumed, so other views still get it.
        relativeLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if(recyclerView.getVisibility() == View.VISIBLE){
                    slideDownAnimation();
                }
                return false;
            }
        });




        // The camera switch button is offered only when the device reports a front camera;
        // initCamera repeats this check.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
            cameraBtn.setVisibility(View.VISIBLE);
        }else {
            cameraBtn.setVisibility(View.GONE);
        }

        flashBtn.setVisibility(View.INVISIBLE);
        // initCamera uses glSurfaceView and cameraBtn, so it must come after both are found.
        initCamera();

        // Flips the stored countdown preference and updates the button alpha. The value is read
        // again when record is pressed, so a change takes effect on the next start.
        timerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(defSharedPref.getBoolean(timerStatusString,false)){
                    timerBtn.setBackgroundResource(R.drawable.timer_state_off);
                    timerBtn.setAlpha(0.5f);
                    defSharedPref.edit().putBoolean(timerStatusString,false).commit();

                }else {
                    timerBtn.setBackgroundResource(R.drawable.timer_state_off);
                    timerBtn.setAlpha(1f);
                    defSharedPref.edit().putBoolean(timerStatusString,true).commit();
                }
            }
        });


        // The record button has three states. If not recording, it starts a recording, with or
        // without the countdown. If recording and paused, it resumes. If recording and active, it
        // pauses.
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown toggle is hidden on any record press, so the countdown setting
                // cannot change during a session.
                timerBtn.setVisibility(View.INVISIBLE);
                if (!isRecording){
                    // Stops a running preview. handlePause also rewinds the player to 0, so the
                    // recording starts at the beginning of the track.
                    if (isPlaying){
                        handlePause();
                    }

                    if(recyclerView.getVisibility() == View.VISIBLE){
                        recyclerView.setVisibility(View.GONE);
                    }

                    // Controls are hidden during the countdown or the recorder start-up; the
                    // record button reappears in its pause look once recording begins.
                    recordBtn.setBackgroundResource(R.drawable.video_pause);
                    recordBtn.setVisibility(View.GONE);
                    audioPlayBtn.setVisibility(View.GONE);
                    cameraBtn.setVisibility(View.GONE);

                    if(defSharedPref.getBoolean(timerStatusString,false)){
                        // Ticks should come about every 1000 ms over 3100 ms. With remaining times
                        // near 3100, 2100 and 1100 ms, integer division shows 3, 2 and 1; the
                        // extra 100 ms keeps the first digit at 3.
                        countDownTimer = new CountDownTimer(3100,1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // The cast applies before the division, so the remaining
                                // milliseconds are truncated to whole seconds.
                                int seconds =(int) millisUntilFinished / 1000;
                                counter_anim_tv.setVisibility(View.VISIBLE);
                                counter_anim_tv.setText(""+seconds);

                                // Each tick fades the digit from full to 0.3 opacity and scales it
                                // from fromVal to 10.1 around its left-bottom corner. Both run for
                                // 1000 ms, matching the tick interval.
                                AlphaAnimation fadeIn = new AlphaAnimation(1.0f , 0.3f ) ;
                                fadeIn.setDuration(1000);

                                ScaleAnimation scaleAnimation =new ScaleAnimation(fromVal, 10.1f,
                                        fromVal, 10.1f,
                                        ScaleAnimation.RELATIVE_TO_SELF, 0f,
                                        ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
                                scaleAnimation.setDuration(1000);

                                AnimationSet animationSet = new AnimationSet(false);
                                animationSet.addAnimation(fadeIn);
                                animationSet.addAnimation(scaleAnimation);

                                counter_anim_tv.startAnimation(animationSet);

                                // Hides the digit when its scale animation ends; the next tick
                                // makes it visible again.
                                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        counter_anim_tv.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }
                                });


                            }

                            @Override
                            public void onFinish() {
                                recordBtn.setVisibility(View.VISIBLE);
                                recordBtn.setBackgroundResource(R.drawable.video_pause);
                                // The recording clock steps by 1_000_000/30 = 33,333 µs, a 30 fps
                                // frame, with a length of twice the audio duration. For example, a
                                // 60 s track gives 120,000,000 µs.
                                utilsTimer = new com.prirotix.glcameramix.utils.Timer(1_000_000/30, new DurationRetriever().fromPath(audioSamplePath).us()*2, TimeUnit.MICROSECONDS);
                                // The recorder is built off the UI thread. If construction throws,
                                // a toast is posted back to the UI thread and the thread returns
                                // before the player starts, so both flags stay false and the
                                // button can start again.
                                new Thread() {
                                    public void run() {
                                        try {
                                            avRecorder = new AVRecorder(cameraController.getRenderer(), null, size, new FromTimerRetriever(utilsTimer), cameraController.getFrameRate(), BITRATE, recordedFilePath, audioSamplePath);
                                        }catch (Exception e){
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(NewVideoRecordActivity.this, "sound is broken please try some other sound.", Toast.LENGTH_SHORT).show();
                                                    recordBtn.setBackgroundResource(R.drawable.camera_ico);
                                                }
                                            });
                                            e.printStackTrace();
                                            return;
                                        }
                                        // Audio playback and recording begin together, then the
                                        // flags are set and the clock starts. Resume and pause
                                        // later act on this same clock.
                                        mediaPlayer.start();
                                        avRecorder.start();
                                        // progressBar is null between onPause and the next
                                        // onResume, so it is checked before use.
                                        if (progressBar != null) {

                                            /// to avoid the crash
                                            progressBar.setMax(mediaPlayer.getDuration());

                                        }
                                        // Starts the 50 ms progress polling that the completion
                                        // listener stops.
                                        startTimer();
                                        isPlaying = true;
                                        isRecording = true;
                                        utilsTimer.start();

                                        closeInputStream();
                                    };
                                }.start();
                            }
                        };
                        countDownTimer.start();
                    }else {
                        // Same start sequence without a countdown. Here the whole sequence, not
                        // just construction, is inside the try, so a failure while starting also
                        // shows the toast.
                        try {
                            recordBtn.setVisibility(View.VISIBLE);
                            utilsTimer = new com.prirotix.glcameramix.utils.Timer(1_000_000/30, new DurationRetriever().fromPath(audioSamplePath).us()*2, TimeUnit.MICROSECONDS);
                            new Thread() {
                                public void run() {
                                    try {
                                        avRecorder = new AVRecorder(cameraController.getRenderer(), null, size, new FromTimerRetriever(utilsTimer), cameraController.getFrameRate(), BITRATE, recordedFilePath, audioSamplePath);
                                        mediaPlayer.start();
                                        avRecorder.start();
                                        if (progressBar != null && mediaPlayer != null) {

                                            /// to avoid the crash
                                            progressBar.setMax(mediaPlayer.getDuration());

                                        }
                                        startTimer();
                                        isPlaying = true;
                                        isRecording = true;
                                        utilsTimer.start();

                                        closeInputStream();
                                    }catch (Exception e){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(NewVideoRecordActivity.this, "sound is broken please try some other sound.", Toast.LENGTH_SHORT).show();
                                                recordBtn.setBackgroundResource(R.drawable.camera_ico);
                                            }
                                        });
                                    }
                                };
                            }.start();
                        }catch (Exception e){
                           e.printStackTrace();
                        }
                    }

                }else {
                    // Resume path: seeks the player back to the saved pause position, then resumes
                    // player, recorder and clock together so audio and video stay aligned.
                    if (isRecordingPaused){
                        if (avRecorder != null){
                            mediaPlayer.seekTo(playerPausePosition);
                            mediaPlayer.start();
                            avRecorder.resume();
                            recordBtn.setBackgroundResource(R.drawable.video_pause);
                            isRecordingPaused = false;
                            utilsTimer.resume();
                            cameraBtn.setVisibility(View.GONE);
                        }

                    }else{
                        audioPlayBtn.setVisibility(View.VISIBLE);
                        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
                            cameraBtn.setVisibility(View.VISIBLE);
                        }else {
                            cameraBtn.setVisibility(View.GONE);
                        }

                        recordBtn.setBackgroundResource(R.drawable.camera_ico);
                        audioPlayBtn.setVisibility(View.GONE);
                        cameraBtn.setVisibility(View.VISIBLE);
                        // The pause acts only when a recorder exists; a tap before the worker
                        // thread has built it changes only the buttons. isRecording stays true so
                        // that the next tap resumes.
                        if (avRecorder != null){
                            avRecorder.pause();
                            playerPausePosition = mediaPlayer.getCurrentPosition();
                            mediaPlayer.pause();
                            isRecording = true;
                            isRecordingPaused = true;
                            utilsTimer.pause();
                        }
                    }

                }
            }
        });

        // The end of the audio track also ends a recording. The recorder is stopped on a new
        // thread and the editor is then opened; after a plain preview, only the progress bar and
        // play icon are reset.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopTimer();
                isPlaying = false;
                if (isRecording){
                    new Thread() {
                        @Override
                        public void run() {
                            avRecorder.stop();
                            isRecording = false;
                            showRecordedToast();
                        };
                    }.start();
                }else {
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    audioPlayBtn.setBackgroundResource(R.drawable.play_ico_medium);
                }
            }
        });



        // Switches to the other camera, then onCamResume brings the newly selected camera up.
        cameraBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cameraController.switchCamera();
                cameraController.onCamResume();
            }
        });

        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraProperties.isFlash()){
                    cameraProperties.setFlash(false);
                }else {
                    cameraProperties.setFlash(true);
                }
            }
        });

        animBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slideUpAnimation();
            }
        });

        // Preview toggle. handlePause rewinds to 0, so every preview starts from the beginning of
        // the track.
        audioPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlaying){
                    handlePause();
                }else {
                    mediaPlayer.start();
                    if (progressBar != null) {
                        progressBar.setMax(mediaPlayer.getDuration());
                    }
                    startTimer();
                    isPlaying = true;
                    audioPlayBtn.setBackgroundResource(R.drawable.pause_ico_medium);
                    // The stream may already be closed; closeInputStream swallows the resulting
                    // errors, so calling it here again is harmless.
                    closeInputStream();
                }
            }
        });
    }

    /**
     * Recording clock shared by the start, pause and resume paths; it is assigned on the UI thread
     * before the recorder thread reads it.
     */
    com.prirotix.glcameramix.utils.Timer utilsTimer;
    /**
     * Tears down in order: camera, pending countdown, progress polling, the player (nulled so
     * polling tasks skip it), then the audio stream.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cameraController != null) {
            cameraController.onCamDestroy();
        }

        if(countDownTimer != null){
            countDownTimer.cancel();
        }

        stopTimer();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        closeInputStream();

    }

    /**
     * Schedules a task with no delay and a 50 ms period, about 20 updates a second. The progress
     * max is the player duration in ms, so the position in ms maps directly onto the bar.
     */
    private void startTimer() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                if (progressBar != null && mediaPlayer != null) {
                    progressBar.setProgress(mediaPlayer.getCurrentPosition());
                }
            }
        };
        timer.schedule(task, 0, 50);
    }

    /**
     * Does nothing for a timer or task that was never created; otherwise both are cancelled so no
     * further progress updates run.
     */
    private void stopTimer() {
        if (task != null){
            task.cancel();
        }
        if (timer != null){
            timer.cancel();
        }

    }


    /**
     * Prepares the player synchronously on the UI thread from the stream opened by setUpFiles. An
     * IOException or IllegalArgumentException shows a toast and sends an analytics event. A
     * NullPointerException, such as when the stream was never opened, only sends the event.
     */
    private void setUpPlayer(){
        try {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(inputStream.getFD());
            mediaPlayer.prepare();

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                }
            });
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Sound broken or incomplete.", Toast.LENGTH_LONG).show();
            mTracker.send(new HitBuilders.EventBuilder("IOException : " + e.getMessage(), audioSamplePath).setLabel("NewVideoRecordActivity").build() );

            Crashlytics.log(Log.DEBUG, "CRASHLYTICS_LOG", "Sound broken or incomplete.");

        }catch ( NullPointerException ex){
            mTracker.send(new HitBuilders.EventBuilder("IOException : " + ex.getMessage(), audioSamplePath).setLabel("NewVideoRecordActivity").build() );
        }catch (IllegalArgumentException e) {
            Toast.makeText(getApplicationContext(), "Sound incomplete download. Try again ", Toast.LENGTH_LONG).show();
            mTracker.send(new HitBuilders.EventBuilder("IllegalArgumentException : ", audioSamplePath).setLabel("NewVideoRecordActivity").build() );
        }
    }

    /**
     * Copies the track path, opens it as a stream and closes the screen with a toast if that
     * fails. The output path is set even then.
     */
    private void setUpFiles() {


        audioSamplePath = audio_path;


        //Set up input stream
        try {
            File localFile = new File(audioSamplePath);
            inputStream = new FileInputStream(localFile);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            Toast.makeText(getApplicationContext(), "Sound broken or incomplete.", Toast.LENGTH_LONG).show();
            finish();
        }
        //Set up Recorded File path
        File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi");
        if (dirFile.exists()){
            recordedFilePath = new File(dirFile, "mix.mp4").getAbsolutePath();
        }else {
            dirFile.mkdirs();
            recordedFilePath = new File(dirFile, "mix.mp4").getAbsolutePath();
        }

    }

    /**
     * Ignores IOException and NullPointerException, so it may be called when the stream is already
     * closed or was never opened.
     */
    private void closeInputStream() {
        try {
            inputStream.close();
        } catch (IOException e) {}
        catch(NullPointerException ex){}

    }
    /**
     * Despite its name, shows no toast. It reads the recorded file's duration in milliseconds from
     * its metadata, passes it with the file path and a "ReDub" reset type to EditorActivity, then
     * closes this screen.
     */
    private void showRecordedToast(){

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(recordedFilePath);
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long timeInmillisec = Long.parseLong( time );

        Intent intent = new Intent(NewVideoRecordActivity.this , EditorActivity.class);
        intent.putExtra("ResetType","ReDub");

        intent.putExtra("fromVideoRecord", true);
        intent.putExtra("RecordedFilePath",recordedFilePath);
        intent.putExtra("AUDIO_DURATION",timeInmillisec);

        startActivity(intent);

        finish();
    }

    /**
     * Decodes the watermark bitmap, uploads it as a texture and builds a Model from its
     * width/height ratio and the encoder size, at offsets 0.3 and -0.7 with x and y scale 0.06.
     * For example, a 1000x500 bitmap gives a ratio of 2.0.
     */
    @Override
    public void onAspectRatioChanged(){
        Bitmap localBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.prirotix_1000);
        new Model(TextureUtils.loadTexture(localBitmap, false), localBitmap.getWidth() / (float) localBitmap.getHeight(), size.getWidth(), size.getHeight(), 0.3f, -0.7f).setScale(new Float3(0.06f,0.06f, 1f));
    }

    /**
     * A CAMERA result above -1, meaning granted (0), rebuilds the camera and starts its preview.
     * Any other entry, whether a denied camera or a different permission, closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] > -1) {
                initCamera();
                cameraController.startPreview();
            } else
                finish();
        }
    }

    /**
     * Runs from onCreate and after camera permission is granted. It picks the front camera when
     * present, sets up a shared EGL context, and builds an OldCamera with no extra renderers.
     * currentCamID is static, so the choice is shared with AbstractCamera.
     */
    private void initCamera(){
        // Asks GLSurfaceView to keep its EGL context across pause, so GL resources survive onPause
        // and onResume.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        CameraProperties properties = new CameraPropertiesTest().get();

        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)){
            AbstractCamera.currentCamID = Camera.CameraInfo.CAMERA_FACING_FRONT;
            cameraBtn.setVisibility(View.VISIBLE);
        }else {
            AbstractCamera.currentCamID = Camera.CameraInfo.CAMERA_FACING_BACK;
            cameraBtn.setVisibility(View.GONE);
        }
        // A 1x1 offscreen surface with no parent context. Its context is handed to
        // EGLContextFactory, which glSurfaceView then uses to create its contexts.
        bindContextHolder = new BufferContextSurface(1, 1, EGL14.EGL_NO_CONTEXT, GLES20.GL_TEXTURE_2D);
        glSurfaceView.setEGLContextFactory(new EGLContextFactory(bindContextHolder.getKhronosContext()));

        cameraController = new OldCamera(NewVideoRecordActivity.this, glSurfaceView, properties, new GLSurfaceView.Renderer[]{}, true);
    }

    /**
     * Looks up the progress bar again because onPause nulls it. Restores the idle controls and
     * rewinds the player, so a return to this screen starts from the beginning of the track.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName("VideoRecordActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        progressBar.setVisibility(View.VISIBLE);
        cameraBtn.setVisibility(View.VISIBLE);

        audioPlayBtn.setVisibility(View.VISIBLE);
        recordBtn.setVisibility(View.VISIBLE);
        recordBtn.setBackgroundResource(R.drawable.camera_ico);

        if (mediaPlayer != null){
            mediaPlayer.seekTo(0);
            progressBar.setProgress(0);
        }
    }

    /**
     * handlePause must run before progressBar is nulled because it writes to the bar. A recording
     * running when the screen pauses is stopped, not suspended, and the flags are cleared so the
     * next record press starts a new recording.
     */
    @Override
    protected void onPause() {
        super.onPause();
        handlePause();
        if (isRecording && avRecorder != null) {
            avRecorder.stop();
        }
        progressBar.setProgress(mediaPlayer.getCurrentPosition());
        progressBar.setVisibility(View.INVISIBLE);
        progressBar = null;
        if (cameraController != null) {
            cameraController.onCamPause();

        }

        isRecordingPaused = false;
        isPlaying = false;
        isRecording = false;

        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reapplies the hide-navigation flags on every focus change.
     */
    @Override
    public void onWindowFocusChanged(final boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        getWindow().getDecorView().setSystemUiVisibility(UiUtils.getHideBottomSystemUiFlag());
    }

    /**
     * Synchronized because it is called from both click handlers and onPause. It pauses and
     * rewinds the player only while it is playing, but always resets the icon and clears
     * isPlaying.
     */
    synchronized private void handlePause(){
        audioPlayBtn.setBackgroundResource(R.drawable.play_ico_medium);

        if (mediaPlayer != null){
            if (isPlaying) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
                progressBar.setProgress(0);
                stopTimer();
            }
        }
        isPlaying = false;
    }



    /**
     * Shows the list and hides the main controls while it is open; it does nothing if the list is
     * already visible.
     */
    public void slideUpAnimation(){
        if (recyclerView.getVisibility() == View.GONE){
            recyclerView.setVisibility(View.VISIBLE);

            cameraBtn.setVisibility(View.GONE);
            audioPlayBtn.setVisibility(View.GONE);
            recordBtn.setVisibility(View.GONE);

            final Animation slideUp = AnimationUtils.loadAnimation(NewVideoRecordActivity.this,R.anim.slide_layout);
            slideUp.reset();
            recyclerView.startAnimation(slideUp);
        }
    }

    /**
     * Sets the list to GONE right after starting the slide-down animation, then brings back the
     * main controls.
     */
    public void slideDownAnimation(){
        if (recyclerView.getVisibility() == View.VISIBLE){
            final Animation slideDown = AnimationUtils.loadAnimation(NewVideoRecordActivity.this,R.anim.slide_down);
            slideDown.reset();
            recyclerView.startAnimation(slideDown);
            recyclerView.setVisibility(View.GONE);

            cameraBtn.setVisibility(View.VISIBLE);
            audioPlayBtn.setVisibility(View.VISIBLE);
            recordBtn.setVisibility(View.VISIBLE);
        }
    }
}
