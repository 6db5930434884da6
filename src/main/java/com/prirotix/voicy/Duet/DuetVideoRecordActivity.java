/*
 * Records a camera video while a downloaded source video plays, then merges the two into one
 * side-by-side clip and hands it to the editor. onCreate resolves the source clip's parameters
 * from the launching intent or from saved preferences, builds the GL camera preview and the
 * playback VideoView, and wires the buttons. Taps on the record button move the recorder through
 * start, pause and resume, and the VideoView's completion callback stops it. FFmpeg then stacks
 * both clips, and EditorActivity receives the merged file. The state flags, the worker thread and
 * the callbacks all share the recorder, the playback timer and progressBar, which onResume
 * attaches and onPause clears.
 */
package com.prirotix.voicy.Duet;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.renderscript.Float3;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The activity is registered as the aspect-ratio callback, so onAspectRatioChanged can be invoked
 * by the camera surface code rather than by this class.
 */
public class DuetVideoRecordActivity extends AppCompatActivity implements OnAspectRatioChangedCallback {


    private static final int BITMAPS_LENGTH = 1;
    /**
     * Absolute path of mix.mp4, set once by setUpFiles before any recorder exists; it is both the
     * recorder's output and FFmpeg's first input.
     */
    private String recordedFilePath;
    private AVRecorder avRecorder;
    private Button recordBtn, cameraBtn, flashBtn, animBtn, audioPlayBtn, timerBtn;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Set only by the VideoView's prepared listener; until then the record button shows a
     * "Preparing" toast instead of recording.
     */
    boolean isPlayerPrepared = false;
    float audio_duration = 0f;
    private boolean isPlaying = false;
    public VideoView videoView;
    private boolean isRecording = false;
    private boolean isRecordingPaused = false;
    /**
     * Volatile because the worker thread that builds the recorder clears it while the UI thread
     * reads it to drop taps during startup.
     */
    private volatile boolean recorderStarting = false;
    int playerPausePosition = 0;
    /**
     * Output frame size handed to the recorder and to the Model built in onAspectRatioChanged.
     */
    ISize size;

    int imageArrayList[] = {};
    private AbstractCamera cameraController;
    private AspectRatioGlSurfaceView glSurfaceView;
    private BufferContextSurface bindContextHolder;
    private long startTime;
    private long endTime;
    public static final int FPS = 30;
    Timer timer;
    TimerTask task;
    String timerStatusString = "timerStatus";
    SharedPreferences defSharedPref;
    RxPermissions rxPermissions;
    Tracker mTracker;
    float fromVal, toValue, pivotValue;
    String deviceID, songCategory, dubSource, emailId;
    String filePath1;
    CountDownTimer countDownTimer;
    TextView counter_anim_tv;

    FileInputStream inputStream;
    String audio_id, downloaded_video_Path;
    String audio_name, sbsid, user_name;
    CameraProperties cameraProperties;

    /**
     * Created fresh for each recording in the record handler; it feeds frame timestamps to the
     * recorder through FromTimerRetriever and is paused and resumed in step with it.
     */
    com.prirotix.glcameramix.utils.Timer utilsTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UiUtils.setSystemUiFlagHideNavigation(getWindow().getDecorView());
        setContentView(R.layout.activity_duet_video_record);

        mTracker = ((Application) getApplication()).getDefaultTracker();
        defSharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // ----Duet Start----

        dubSource = getIntent().getStringExtra("DUB_SOURCE");

        // The DUB_SOURCE extra is dereferenced directly, so every launch must supply it.
        // "ResetDub" reloads the last session's values from preferences; any other value reads
        // them from the intent.
        if (dubSource.equalsIgnoreCase("ResetDub")) {

            audio_id = defSharedPref.getString("AUDIO_ID", "");
            downloaded_video_Path = defSharedPref.getString("DUET_VIDEOPATH", "");
            audio_name = defSharedPref.getString("AUDIO_NAME", "");
            audio_duration = defSharedPref.getFloat("AUDIO_DURATION", 0.0f);
            songCategory = defSharedPref.getString("SONG_CATEGORY", "");
            sbsid = defSharedPref.getString("SBSID", "");
            emailId = defSharedPref.getString("DEFAULT_TAG", "");
            deviceID = defSharedPref.getString("DEVICE_ID", "");

        } else {

            audio_id = getIntent().getStringExtra("AUDIO_ID");
            downloaded_video_Path = getIntent().getStringExtra("DUET_VIDEOPATH");
            audio_name = getIntent().getStringExtra("AUDIO_NAME");
            audio_duration = getIntent().getFloatExtra("AUDIO_DURATION", 0.0f);
            songCategory = getIntent().getStringExtra("SONG_CATEGORY");
            sbsid = getIntent().getStringExtra("SBSID");
            emailId = getIntent().getStringExtra("DEFAULT_TAG");
            deviceID = getIntent().getStringExtra("DEVICE_ID");

        }

        // All values, including intent values that may be null, are written back so that a later
        // "ResetDub" launch can restore this same session.
        defSharedPref.edit().putString("AUDIO_ID", audio_id).commit();
        defSharedPref.edit().putString("DUET_VIDEOPATH", downloaded_video_Path).commit();
        defSharedPref.edit().putString("AUDIO_NAME", audio_name).commit();
        defSharedPref.edit().putFloat("AUDIO_DURATION", audio_duration).commit();
        defSharedPref.edit().putString("SONG_CATEGORY", songCategory).commit();
        defSharedPref.edit().putString("SBSID", sbsid).commit();
        defSharedPref.edit().putString("DUB_SOURCE", dubSource).commit();
        defSharedPref.edit().putString("DEFAULT_TAG", emailId).commit();
        defSharedPref.edit().putString("DEVICE_ID", deviceID).commit();

        // Default recording size is 720x1280 portrait.
        size = new Size(720, 1280);
        // When the AVC encoder list contains this named encoder, the size is wrapped in
        // Multiply16Size before any recorder uses it.
        if (new EncoderNameTest(MediaFormat.MIMETYPE_VIDEO_AVC,Collections.singletonList("OMX.MTK.VIDEO.ENCODER.AVC")).contains())
            size = new Multiply16Size(size);

        setUpFiles();

        glSurfaceView = (AspectRatioGlSurfaceView) findViewById(R.id.glSurfaceView);
        filePath1 = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "MyDubs" + File.separator + "sample1.mp4";
        videoView = (VideoView) findViewById(R.id.videoViewObj);
        Uri videoUri = Uri.parse(downloaded_video_Path);
        videoView.setVideoURI(videoUri);
        // Keeps the source video drawn above the GL camera surface, which would otherwise be able
        // to cover it.
        videoView.setZOrderOnTop(true);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The clip is loaded but parked at position 0 and paused, so the first record tap
                // starts recording and playback together from the beginning.
                isPlayerPrepared = true;

                videoView.seekTo(0);
                videoView.pause();
            }
        });
        recordBtn = (Button) findViewById(R.id.startRecord);
        cameraBtn = (Button) findViewById(R.id.cam);
        flashBtn = (Button) findViewById(R.id.flashBtn);
        animBtn = (Button) findViewById(R.id.anim);
        audioPlayBtn = (Button) findViewById(R.id.play);
        timerBtn = (Button) findViewById(R.id.timer);
        fromVal = Utils.convertDpToPx(DuetVideoRecordActivity.this, 0.3f);
        toValue = Utils.convertDpToPx(DuetVideoRecordActivity.this, 7.1f);
        pivotValue = Utils.convertDpToPx(DuetVideoRecordActivity.this, 0.2f);

        // The timer preference is shown by alpha only: both branches use the same drawable, with
        // 1.0 meaning on and 0.5 meaning off.
        final boolean timerStatus = defSharedPref.getBoolean(timerStatusString, false);
        if (timerStatus) {
            timerBtn.setBackgroundResource(R.drawable.timer_state_off);
            timerBtn.setAlpha(1.0f);

        } else {
            timerBtn.setBackgroundResource(R.drawable.timer_state_off);
            timerBtn.setAlpha(.5f);
        }

        animBtn.setVisibility(View.GONE);

        recyclerView = (RecyclerView) findViewById(R.id.horizontalList);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setVisibility(View.GONE);

        RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
        counter_anim_tv = (TextView) findViewById(R.id.conter_text);
        counter_anim_tv.setTypeface(Utils.typeface_karla_bold);
        counter_anim_tv.setVisibility(View.INVISIBLE);

        rxPermissions = new RxPermissions(this);

        // Any touch on the root layout hides the list if it is showing. Returning false lets the
        // touch carry on to other handlers.
        relativelayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (recyclerView.getVisibility() == View.VISIBLE) {

                    slideDownAnimation();
                }

                return false;
            }
        });

        // The switch-camera button is shown only when the device reports a front camera.
        if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            cameraBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            cameraBtn.setVisibility(View.GONE);
        }
        flashBtn.setVisibility(View.INVISIBLE);
        // initCamera needs glSurfaceView and cameraBtn, which are already looked up above, so this
        // call cannot move earlier.
        initCamera();

        timerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the stored flag and the button alpha together, so the saved state and the
                // look stay in step across launches.
                if (defSharedPref.getBoolean(timerStatusString, false)) {

                    timerBtn.setBackgroundResource(R.drawable.timer_state_off);
                    timerBtn.setAlpha(.5f);
                    defSharedPref.edit().putBoolean(timerStatusString, false).commit();
                } else {

                    timerBtn.setBackgroundResource(R.drawable.timer_state_off);
                    timerBtn.setAlpha(1.0f);
                    defSharedPref.edit().putBoolean(timerStatusString, true).commit();
                }
            }
        });

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (videoView != null) {

                    if (isPlayerPrepared) {

                        // While the worker thread is still building the recorder, taps are ignored
                        // so that a second AVRecorder is not started.
                        if (recorderStarting) {
                            return;
                        }

                        // Every accepted tap toggles the source video, so playback pauses and
                        // resumes together with the recording.
                        if (videoView.isPlaying()) {
                            videoView.pause();
                        } else {
                            videoView.start();
                        }

                        timerBtn.setVisibility(View.GONE);

                        // Three cases follow: a paused recording is resumed, a running recording
                        // is paused, and with no recording a new one is started.
                        if (isRecording) {

                            if (isRecordingPaused) {

                                if (avRecorder != null) {

                                    avRecorder.resume();
                                    recordBtn.setBackgroundResource(R.drawable.video_pause);
                                    isRecordingPaused = false;
                                    // The frame timer resumes with the recorder so that time spent
                                    // paused does not appear as a gap in timestamps.
                                    utilsTimer.resume();
                                    cameraBtn.setVisibility(View.GONE);

                                }

                            } else {

                                audioPlayBtn.setVisibility(View.GONE);
                                //Check for the front cam availability
                                if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                                    cameraBtn.setVisibility(View.VISIBLE);
                                }
                                else{
                                    cameraBtn.setVisibility(View.GONE);
                                }
                                recordBtn.setBackgroundResource(R.drawable.camera_ico);
                                audioPlayBtn.setVisibility(View.GONE);
                                // This unconditionally shows the camera button after the feature
                                // check above, so during a pause the button ends up visible.
                                cameraBtn.setVisibility(View.VISIBLE);

                                if (avRecorder != null) {

                                    avRecorder.pause();
                                    isRecording = true;
                                    isRecordingPaused = true;
                                    // The timer pauses with the recorder, keeping
                                    // FromTimerRetriever's timestamps continuous across the pause.
                                    utilsTimer.pause();
                                }
                            }

                        } else {

                            if (isPlaying) {
                                handlePause();
                            }

                            if (recyclerView.getVisibility() == View.VISIBLE) {
                                recyclerView.setVisibility(View.GONE);
                            }
                            recordBtn.setBackgroundResource(R.drawable.video_pause);
                            // Hiding and then showing the record button leaves it visible with the
                            // pause icon, while the play and camera buttons stay hidden.
                            recordBtn.setVisibility(View.GONE);
                            audioPlayBtn.setVisibility(View.GONE);
                            cameraBtn.setVisibility(View.GONE);
                            recordBtn.setVisibility(View.VISIBLE);


                            try {

                                // The first argument is 1000000 / 30 = 33333 in integer division;
                                // the second is twice the source duration in microseconds, for
                                // example 30,000,000 for a 15-second clip. If the duration cannot
                                // be read, the method returns before any recorder exists.
                                utilsTimer = new com.prirotix.glcameramix.utils.Timer(1000000 / 30,
                                        new DurationRetriever().fromPath(downloaded_video_Path).us() * 2, TimeUnit.MICROSECONDS);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }

                            // Set before the thread starts so that taps arriving while the
                            // recorder is built are dropped by the guard above.
                            recorderStarting = true;
                            new Thread() {
                                public void run() {
                                    try {
                                        // The recorder gets the camera renderer, the output size,
                                        // timestamps from utilsTimer, the camera frame rate and
                                        // both file paths. The source video path is passed in
                                        // alongside the output path.
                                        avRecorder = new AVRecorder(cameraController.getRenderer(), null, size,
                                                new FromTimerRetriever(utilsTimer), cameraController.getFrameRate(), 2900000, recordedFilePath, downloaded_video_Path);
                                        avRecorder.start();

                                        if (progressBar != null) {

                                            // The bar's maximum is the source clip length in
                                            // milliseconds, matching the positions startTimer
                                            // writes into it.
                                            progressBar.setMax(videoView.getDuration());
                                        }

                                        startTimer();

                                        isPlaying = true;
                                        isRecording = true;

                                        // The timer starts only after avRecorder.start() has
                                        // returned, so the first timestamps line up with a running
                                        // recorder.
                                        utilsTimer.start();
                                        recorderStarting = false;

                                    } catch (Exception e) {
                                        // On any failure the flag is cleared so that the next tap
                                        // can retry. The toast and icon reset are posted to the UI
                                        // thread because this code runs on the worker thread.
                                        recorderStarting = false;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Toast.makeText(DuetVideoRecordActivity.this, "sound is broken please try some other sound.", Toast.LENGTH_SHORT).show();

                                                recordBtn.setBackgroundResource(R.drawable.camera_ico);

                                            }
                                        });
                                    }
                                }

                            }.start();


                        }

                    } else {

                        Toast.makeText(DuetVideoRecordActivity.this, "Preparing please wait", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(DuetVideoRecordActivity.this, "videoView null", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The end of the source clip is what ends a recording. Stopping the recorder is posted to
        // the UI thread, and the FFmpeg merge follows.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                stopTimer();
                isPlaying = false;

                if (isRecording) {

                    DuetVideoRecordActivity.this.runOnUiThread(new Runnable() {
                        public void run() {

                            avRecorder.stop();
                            isRecording = false;
                            // Despite its name, this call starts the FFmpeg merge of the recorded
                            // and source clips.
                            showRecordedToast();
                        }
                    });

                } else {

                    // The null check covers completion arriving after onPause has cleared
                    // progressBar.
                    if (progressBar != null) {
                        progressBar.setProgress(0);
                    }
                    audioPlayBtn.setBackgroundResource(R.drawable.play_ico_medium);
                }
            }
        });





        cameraBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                cameraController.switchCamera();
                // The camera is resumed right after the switch so that the preview restarts on the
                // newly selected camera.
                cameraController.onCamResume();

            }
        });

        flashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraProperties.isFlash())
                    cameraProperties.setFlash(false);
                else
                    cameraProperties.setFlash(true);
            }
        });




        animBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                slideUpAnimation();
            }
        });

        audioPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isPlaying) {
                    handlePause();
                } else {

                    // Only the progress updates start here. The VideoView itself is not started by
                    // this button.
                    startTimer();
                    isPlaying = true;
                    audioPlayBtn.setBackgroundResource(R.drawable.pause_ico_medium);
                }
            }
        });
    }

    /**
     * Releases the camera and cancels any countdown when the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (cameraController != null) {
            cameraController.onCamDestroy();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * Each call makes a new java.util.Timer that copies the video position in milliseconds into
     * progressBar every 50 ms, running on the timer's own thread.
     */
    private void startTimer() {

        timer = new Timer();

        task = new TimerTask() {

            @Override
            public void run() {

                // The null check matters because onPause sets progressBar to null while the timer
                // thread may still be running.
                if (progressBar != null) {
                    progressBar.setProgress(videoView.getCurrentPosition());
                }
            }
        };

        timer.schedule(task, 0, 50);

    }

    /**
     * Cancelling the task stops the progress updates, and purge removes cancelled tasks from the
     * timer's queue.
     */
    private void stopTimer() {

        if (task != null) {
            task.cancel();
        }

        if (timer != null) {
            timer.purge();
        }
    }

    /**
     * Ensures the Dub_My_Selfi directory exists. In both branches the recording path becomes that
     * directory plus mix.mp4.
     */
    private void setUpFiles() {
        final File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi");
        if (directory.exists()) {
            final File file = new File(directory, "mix.mp4");
            recordedFilePath = file.getAbsolutePath();
        } else {
            directory.mkdirs();
            final File file = new File(directory, "mix.mp4");
            recordedFilePath = file.getAbsolutePath();
        }
    }

    private void showRecordedToast() {

        runFFmpegRxJava(recordedFilePath);

    }





    @Override
    public void onAspectRatioChanged() {
        // Builds a Model from a drawable's texture, its width-to-height ratio and the recording
        // size, then scales it by 0.06 on x and y. For example, a 1000x500 bitmap gives a ratio of
        // 2.0.
        final Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.prirotix_1000);

        new Model(
                TextureUtils.loadTexture(bitmap, false),
                (float) bitmap.getWidth() / bitmap.getHeight(),
                size.getWidth(),
                size.getHeight(),
                0.3f, -0.7f
        ).setScale(new Float3(0.06f, 0.06f, 1f));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Results are checked one by one. A granted CAMERA entry (grant value 0, since denial is
        // -1) sets the camera up again and starts the preview. Any other entry, including a
        // different permission, finishes the activity.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA) && grantResults[i] > -1) {
                initCamera();
                cameraController.startPreview();
            } else {
                finish();
            }
        }
    }

    private void initCamera() {

        // Keeping the EGL context when paused lets the GL surface resume without rebuilding its
        // textures.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        // This local variable hides the cameraProperties field, so only the local value reaches
        // OldCamera.
        CameraProperties cameraProperties = new CameraPropertiesTest().get();

        if(getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            // Selects camera 1 when a front camera exists and camera 0 otherwise, before OldCamera
            // is constructed below.
            AbstractCamera.currentCamID = 1;
            cameraBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            AbstractCamera.currentCamID = 0;
            cameraBtn.setVisibility(View.GONE);
        }
        // A 1x1 buffer surface is created with no shared context, and its context is handed to the
        // factory that glSurfaceView uses when it creates its own context.
        bindContextHolder = new BufferContextSurface(1, 1, EGL14.EGL_NO_CONTEXT, GLES20.GL_TEXTURE_2D);
        glSurfaceView.setEGLContextFactory(new EGLContextFactory(bindContextHolder.getKhronosContext()));
        cameraController = new OldCamera(this, glSurfaceView, cameraProperties, new GLSurfaceView.Renderer[0], false);
    }

    @Override
    protected void onResume() {
    super.onResume();
    //Analytics
    mTracker.setScreenName("DuetVideoRecordActivity");
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    // progressBar is looked up again on every resume because onPause sets it to null.
    progressBar = (ProgressBar) findViewById(R.id.progressbar);

    progressBar.setVisibility(View.VISIBLE);
    cameraBtn.setVisibility(View.VISIBLE);
    audioPlayBtn.setVisibility(View.GONE);
    recordBtn.setVisibility(View.VISIBLE);
    // Resets the controls to the idle state, ready to record.
    recordBtn.setBackgroundResource(R.drawable.camera_ico);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // handlePause reads progressBar, so it must run before the field is nulled below.
        handlePause();

        if (videoView != null) {

            progressBar.setProgress(videoView.getCurrentPosition());
        }

        progressBar = null;

        // A recording in progress is stopped outright; onPause does not pause it.
        if (isRecording && avRecorder != null) {
            avRecorder.stop();
        }

        if (cameraController != null) {

            cameraController.onCamPause();
        }

        // The flags are cleared so that the next record tap after resuming starts a new recording
        // instead of resuming the stopped one.
        isRecordingPaused = false;
        isPlaying = false;
        isRecording = false;

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        final View visibleView = getWindow().getDecorView();

        // Re-applies the hidden system UI flags whenever focus changes, since the system can show
        // the bars again.
        visibleView.setSystemUiVisibility(UiUtils.getHideBottomSystemUiFlag());
    }

    /**
     * Synchronized because the pause path can be entered from the audio button, the record handler
     * and onPause. It marks playback stopped and saves the current position into the bar.
     */
    private synchronized void handlePause() {

        audioPlayBtn.setBackgroundResource(R.drawable.play_ico_medium);

        if (videoView != null) {
            progressBar.setProgress(videoView.getCurrentPosition());
        }

        isPlaying = false;

    }

    /**
     * Shows the list with a slide-up animation and hides the three control buttons. It does
     * nothing if the list is already visible.
     */
    public void slideUpAnimation() {

        if (recyclerView.getVisibility() == View.GONE) {

            recyclerView.setVisibility(View.VISIBLE);
            cameraBtn.setVisibility(View.GONE);
            audioPlayBtn.setVisibility(View.GONE);
            recordBtn.setVisibility(View.GONE);

            Animation slide_up_anim = AnimationUtils.loadAnimation(this, R.anim.slide_layout);
            slide_up_anim.reset();
            recyclerView.startAnimation(slide_up_anim);
        }
    }

    /**
     * Reverses slideUpAnimation: the list animates out and the camera and record buttons return.
     */
    public void slideDownAnimation() {

        if (recyclerView.getVisibility() == View.VISIBLE) {

            Animation slide_up_anim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
            slide_up_anim.reset();
            recyclerView.startAnimation(slide_up_anim);
            recyclerView.setVisibility(View.GONE);
            cameraBtn.setVisibility(View.VISIBLE);
            audioPlayBtn.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);

        }
    }

    private void runFFmpegRxJava(String recordedFilePath) {

        // A non-cancellable progress dialog stays up until FFmpeg reports finish, cancel or error.
        View layout = LayoutInflater.from(this).inflate(R.layout.download_progress_layout, null);
        TextView textView = (TextView) layout.findViewById(R.id.tv_desc);
        textView.setText("Processing....");
        final AlertDialog progressAlertDialog = new AlertDialog.Builder(this).create();
        progressAlertDialog.setCanceledOnTouchOutside(false);
        progressAlertDialog.setCancelable(false);

        progressAlertDialog.setView(layout);
        progressAlertDialog.show();

        final Window window = progressAlertDialog.getWindow();
        // Set dialog background to transparent
        window.setBackgroundDrawableResource(R.color.transparent);
        int width = (int) Utils.convertDpToPx(this, 180);
        int height = (int) Utils.convertDpToPx(this, 250);
        window.setLayout(width, height);

        String tempPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "MyDubs" + File.separator + "duet_output.mp4";

        // Output directory for the merged duet video
        File directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "MyDubs");
        // Creates MyDubs if needed so that FFmpeg can write duet_output.mp4 there.
        if (!directory.exists()) {
            directory.mkdirs();
        }

        File file = new File(directory, "duet_output.mp4");
        String outputFilePath = file.getAbsolutePath();

        // Each input is scaled to 360x640 and the two are stacked side by side into a 720x640
        // strip. The strip is padded to twice its height, 720x1280, with the content placed at y =
        // 640/2 = 320, leaving bands above and below. The two audio tracks are merged and
        // downmixed to two channels, and -y overwrites any earlier output.
        String ffmpegcmd[] = new String[]{"ffmpeg",
                "-y",
                "-i",
                recordedFilePath,
                "-i",
                downloaded_video_Path,
                "-filter_complex",
                "[0:v]scale=360:640[v1];[1:v]scale=360:640[v2];[v1][v2]hstack[v3];[v3]pad=iw:ih*2:0:ih/2[v];[0:a][1:a]amerge[a]",
                "-map",
                "[v]",
                "-map",
                "[a]",
                "-ac",
                "2",
                "-preset",
             "veryfast",
                outputFilePath};

        RxFFmpegInvoke.getInstance().setDebug(true);
        // The subscriber callbacks drive the dialog: progress updates the text and bar, and finish
        // moves on to the editor.
        RxFFmpegInvoke.getInstance().runCommandRxJava(ffmpegcmd).subscribe(new RxFFmpegSubscriber() {
            @Override
            public void onFinish() {
                progressAlertDialog.dismiss();
                showDialog("Successful processing");
            }

            @Override
            public void onProgress(int progress) {
                if (layout != null) {
                    TextView tv_percentage = layout.findViewById(R.id.tv_percentage);
                    // Negative progress values are clamped to 0 before display, so -1 shows as 0%.
                    tv_percentage.setText((progress <= 0 ? 0 : progress) + "%");
                    ProgressBar timer_progress = layout.findViewById(R.id.timer_progress);
                    timer_progress.setProgress((progress <= 0 ? 0 : progress));
                }
            }

            @Override
            public void onCancel() {
                progressAlertDialog.dismiss();
                Toast.makeText(DuetVideoRecordActivity.this, "Cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String message) {
                progressAlertDialog.dismiss();
                Toast.makeText(DuetVideoRecordActivity.this, " onError\uff1a" + message, Toast.LENGTH_SHORT).show();
            }

        });

    }

    private void showDialog(String s) {
        endTime = System.nanoTime();

        String finalOutPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "MyDubs" + File.separator+ "duet_output.mp4";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(finalOutPath);
        // The merged file's duration is read in milliseconds and passed on as a long under
        // AUDIO_DURATION, for example 15000 for a 15-second result.
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        Intent i = new Intent(DuetVideoRecordActivity.this, EditorActivity.class);
       i.putExtra("ResetType", "Duet");
        i.putExtra("fromVideoRecord", true);
        i.putExtra("RecordedFilePath", finalOutPath);
        i.putExtra("AUDIO_DURATION", duration);
        startActivity(i);
        // The activity is finished after launching the editor, so back navigation does not return
        // to the recorder.
        finish();

    }



}
