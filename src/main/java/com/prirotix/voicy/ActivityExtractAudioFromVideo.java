/*
 * Takes a video path from the launching intent and, when the button is pressed, loads it through
 * VtoAcreator on a background thread. A second thread then writes the full duration as an m4a into
 * a folder on external storage, and writes a WAV file instead if that write throws. It re-parses
 * the output, then posts a runnable through the Handler that reads the file's bytes, shows a toast
 * and passes the path to the waveform view when the file is non-empty. mFile, mSoundFile and
 * outFilePath are shared across these threads, so mFile must be set in onCreate and mSoundFile
 * loaded before saveRingtone runs.
 */
package com.prirotix.voicy;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.soundfile.VtoAcreator;
import com.prirotix.waveformnew.WaveformViewNew;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ActivityExtractAudioFromVideo extends AppCompatActivity {

    Button extract_btn;
    /**
     * Decoded source, assigned by the load thread and read by the save thread; it is null until a
     * click starts loading.
     */
    VtoAcreator mSoundFile;
    private File mFile;
    String filePathFromIntent = null;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler mHandler;
    Thread mSaveSoundFileThread;
    Thread mLoadSoundFileThread;
    /**
     * Output target; it is switched to the WAV path on fallback, and the posted UI runnable reads
     * whatever value it holds last.
     */
    File outFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_audio_from_video);

        extract_btn = (Button) findViewById(R.id.extractAudio_btn);

        Intent intent = getIntent();
        // A missing intent, a missing "PATH" extra or a nonexistent file each call finish().
        // finish() only schedules closing, so the handler and click listener below are still set
        // up.
        if (intent != null) {
            filePathFromIntent = intent.getStringExtra("PATH");
            if (filePathFromIntent != null) {
                mFile = new File(filePathFromIntent);
                if (!mFile.exists()) {
                    Toast.makeText(this, "file not exist", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }

        mHandler = new Handler();

        extract_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(),"extracting...",Toast.LENGTH_SHORT).show();
                // Each click starts a new load thread and overwrites mLoadSoundFileThread.
                extractExternalVideo();
            }
        });
    }


    public void extractExternalVideo() {
        mLoadSoundFileThread = new Thread() {
            public void run() {
                try {
                    // Create the sound file reader.
                    mSoundFile = VtoAcreator.create(mFile.getAbsolutePath(), null);
                    if (mSoundFile == null) {
                        // For "Clip.MP4" the parts are ["clip","mp4"], so the message ends with
                        // "mp4"; for "clip" there is one part and the no-extension message is
                        // chosen.
                        String[] components = mFile.getName().toLowerCase().split("\\.");
                        String err;
                        if (components.length < 2) {
                            err = getResources().getString(R.string.no_extension_error);
                        } else {
                            err = getResources().getString(R.string.bad_extension_error) + " " + components[components.length - 1];
                        }
                        Runnable runnable = new Runnable() {
                            public void run() {
                            }
                        };
                        mHandler.post(runnable);
                        return;
                    }
                    // saveRingtone starts its own thread, so this load thread finishes right after
                    // the call.
                    saveRingtone();
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Toasts are shown from the UI thread, hence runOnUiThread from this worker.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "not able to extract audio", Toast.LENGTH_SHORT).show();
                        }
                    });

                    Runnable runnable = new Runnable() {
                        public void run() {
                        }
                    };
                    mHandler.post(runnable);
                    return;
                }
            }
        };
        mLoadSoundFileThread.start();
    }

    private void saveRingtone() {
        mSaveSoundFileThread = new Thread() {
            public void run() {

                // The output folder sits at the external storage root and is created if absent.
                String outPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi";
                File outPath_1 = new File(outPath);
                if (!outPath_1.exists()) {
                    outPath_1.mkdir();
                }
                outFilePath = new File(outPath_1, "extracted_new.m4a");
                // An earlier result is deleted so a stale file is not reported as a new
                // extraction.
                if (outFilePath.exists()) {
                    outFilePath.delete();
                }

                try {
                    outPath_1.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Boolean fallbackToWAV = false;
                int totalStuff = 0;
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(mFile.getAbsolutePath());
                    String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Frame count is milliseconds × sample rate / 1000 / samples per frame,
                    // computed in long. For example, 10000 ms at 44100 Hz with 1024 samples per
                    // frame gives 441000 / 1024 = 430 after integer division. A null duration
                    // makes parseLong throw, which leads to the WAV branch.
                    totalStuff = (int) (Long.parseLong(durationStr) * mSoundFile.getSampleRate() / 1000 / mSoundFile.getSamplesPerFrame());
                    int start = 0;
                    // With start at 0, end equals totalStuff, so the whole clip is written.
                    int end = totalStuff - start;

                    // Write the new file
                    mSoundFile.WriteFile(outFilePath, start, end - start);
                } catch (Exception e) {
                    if (outPath_1.exists()) {
                        outPath_1.delete();
                    }

                    final StringWriter writer = new StringWriter();
                    PrintWriter printWriter = new PrintWriter(writer);
                    e.printStackTrace(printWriter);

                    Log.e("Ringdroid", "Error: Failed to create " + outPath);
                    Log.e("Ringdroid", writer.toString());

                    // Any exception in the block above, including missing duration metadata,
                    // selects the WAV attempt; totalStuff keeps whatever value it had before the
                    // failure.
                    fallbackToWAV = true;
                }

                // Try again and save a .WAV file if the first write failed.
                if (fallbackToWAV) {
                    // The WAV goes into the same folder under a fixed name, replacing any earlier
                    // copy.
                    outFilePath = new File(outPath, "sample.wav");
                    if (outFilePath.exists()) {
                        outFilePath.delete();
                    }

                    // Try again writing a WAV file
                    int startWAV = 0;
                    int endWAV = totalStuff;

                    try {
                        // Write the new file
                        mSoundFile.WriteWAVFile(outFilePath, startWAV, endWAV - startWAV);
                    } catch (Exception e) {
                        // Creating the .wav file also failed.
                        if (outPath_1.exists()) {
                            outPath_1.delete();
                        }

                        // When both writes fail, the thread ends here and no message reaches the
                        // UI.
                        return;
                    }
                }
                try {
                    VtoAcreator.ProgressListener listener = new VtoAcreator.ProgressListener() {
                        public boolean reportProgress(double frac) {
                            return true;  // Keep going
                        }
                    };
                    // Re-opens the written file to check that it parses. The listener always
                    // returns true, so parsing is never cancelled. An exception ends the thread
                    // before any toast is posted.
                    VtoAcreator.create(outFilePath.getAbsolutePath(), listener);

                } catch (final Exception e) {
                    return;
                }

                Runnable runnable = new Runnable() {
                    public void run() {
                        // Runs on the main thread; an empty byte array is treated as a failed
                        // save.
                        byte[] data = readBytedata(outFilePath);
                        if (data.length == 0) {
                            Toast.makeText(getApplicationContext(),"not able to save file",Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getApplicationContext(),"file created",Toast.LENGTH_SHORT).show();
                            ((WaveformViewNew) findViewById(R.id.waveform)).setAudioFilePath(outFilePath.getAbsolutePath());
                        }
                    }
                };
                mHandler.post(runnable);

            }
        };
        mSaveSoundFileThread.start();
    }

    private byte[] readBytedata(File file) {
        // The buffer is sized from the file length cast to int, so a missing file yields length 0.
        byte[] data = new byte[(int) file.length()];
        try {
            BufferedInputStream buff = new BufferedInputStream(new FileInputStream(file));
            // A single read call fills the buffer from the start of the file.
            buff.read(data, 0, data.length);
            buff.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        }
        // The buffer is returned even after a caught exception, keeping the file's length but
        // possibly holding zeros.
        return data;
    }
}
