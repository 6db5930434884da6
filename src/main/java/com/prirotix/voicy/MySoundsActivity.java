/*
 * Lists the audio files found in a fixed folder on external storage and lets the user preview each
 * one with a play/pause button. Tapping a row passes that file's path and display name to
 * NewVideoRecordActivity. onCreate fills two parallel lists (paths and display names) through
 * getLocalAudioFiles, and the inner adapter reads both by the same index. One MediaPlayer is
 * shared by all rows: player, playing and current record which row is loaded, and each path that
 * starts a track first calls stopMusicPlayer on any existing player. onPause releases the player
 * when the screen leaves the foreground.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prirotix.R;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.AppUtils.Application;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class MySoundsActivity extends Activity {

    ListView listView;
    /**
     * Parallel lists: index i of list_local_audio is a file path and the same index of
     * list_local_audio_name is its display name; both are filled together and read by row
     * position.
     */
    ArrayList<String> list_local_audio_name, list_local_audio;
    /**
     * player is null whenever nothing is loaded; playing turns true only once onPrepared starts
     * playback; current is the adapter position of the loaded row, or -1 when none.
     */
    MediaPlayer player;
    private boolean playing = false;
    int current = -1;
    MyCustomAdapter adapter;
    Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysounds);

        // These flags let the layout draw behind the status bar; onResume later replaces them with
        // a plain fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );

        }

        mTracker = ((Application) getApplication()).getDefaultTracker();

        // Utils is constructed before its static typefaces are read below and in the adapter.
        new Utils(getApplicationContext());

        TextView textView = (TextView) findViewById(R.id.text);
        textView.setTypeface(Utils.typeface_karla_bold);

        listView = (ListView) findViewById(R.id.latest_listview);

        list_local_audio = new ArrayList<String>();
        list_local_audio_name = new ArrayList<String>();
        // The lists must be filled before the adapter is built, because the adapter keeps these
        // same list objects, not copies.
        getLocalAudioFiles();

        adapter = new MyCustomAdapter(getApplicationContext(), list_local_audio, list_local_audio_name);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // On API 23 and up, camera and storage permissions are requested at runtime
                // through Dexter before the recorder opens; on older versions they were granted at
                // install, so the else branch does the same work without asking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Dexter.withActivity(MySoundsActivity.this)
                            .withPermissions(
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ).withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {

                            if (report.areAllPermissionsGranted()) {
                                // A playing preview is stopped and its row's icon reset before
                                // leaving, so the sound does not keep going under the recorder.
                                if (player != null && playing == true) {
                                    stopMusicPlayer();
                                    getViewByPosition(current, listView).findViewById(R.id.play).setBackgroundResource(R.drawable.play_ico);
                                }

                                String path = list_local_audio.get(position);
                                String dubTitle = list_local_audio_name.get(position);

                                // The recorder receives the file path under "AUDIO_PATH" and the
                                // shown title under "AUDIO_NAME".
                                Intent intent = new Intent(getApplicationContext(), NewVideoRecordActivity.class);
                                intent.putExtra("AUDIO_PATH", path);
                                intent.putExtra("AUDIO_NAME", dubTitle);
                                startActivity(intent);

                            } else {
                                Toast.makeText(MySoundsActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).check();
                } else {
                    if (player != null && playing == true) {
                        stopMusicPlayer();
                        getViewByPosition(current, listView).findViewById(R.id.play).setBackgroundResource(R.drawable.play_ico);
                    }

                    String path = list_local_audio.get(position);
                    String dubTitle = list_local_audio_name.get(position);

                    Intent intent = new Intent(getApplicationContext(), NewVideoRecordActivity.class);
                    intent.putExtra("AUDIO_PATH", path);
                    intent.putExtra("AUDIO_NAME", dubTitle);
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("MySoundsActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Runs on each return to the screen, overriding the layout flags set in onCreate.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * Rebuilds both lists from the files in Dub_My_Selfi/LocalSounds on external storage. If the
     * folder is missing or empty, the lists stay empty and no rows are shown. Entries keep the
     * order listFiles returns them in, which is not sorted.
     */
    private void getLocalAudioFiles() {

        list_local_audio.clear();
        list_local_audio_name.clear();

        String fullPath = Environment.getExternalStorageDirectory() + File.separator + "Dub_My_Selfi" + File.separator + "LocalSounds";
        File f = new File(fullPath);
        if (f.exists()) {
            File fileList[] = f.listFiles();
            if (fileList != null && fileList.length != 0) {
                for (int i = 0; i < fileList.length; i++) {
                    String path = fileList[i].getAbsolutePath();

                    // The file name is the last segment after splitting the absolute path on "/".
                    String[] token = path.split("/");

                    String full_name = token[token.length - 1];

                    System.out.println("PATH>>> " + path + "   token >>>>  " + token);

                    // Drops everything from the last dot; e.g. "12_My Song.mp3" becomes "12_My
                    // Song", and the underscore step below then gives "My Song". A name with no
                    // dot is kept whole.
                    String name = full_name.lastIndexOf('.') >= 0 ? full_name.substring(0, full_name.lastIndexOf('.')) : full_name;

                    // Names saved as "<prefix>_<title>" show only the title part
                    if (name.contains("_")) {
                        // A limit of 2 splits only at the first underscore, so "a_b_c" yields
                        // "b_c".
                        String[] r = name.split("_", 2);
                        name = r[1];
                    }

                    list_local_audio_name.add(name);
                    list_local_audio.add(path);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Releases the shared player whenever the activity pauses, so a preview does not outlive
        // the screen.
        if (player != null) {
            stopMusicPlayer();
        }
    }

    /**
     * Returns the live child view when the position is on screen, otherwise a freshly inflated,
     * detached row from the adapter. Example: first visible 5 with 4 children covers 5..8, and pos
     * 7 maps to child index 2. Icon changes made on a detached row are not seen; the adapter picks
     * the right icon from current and playing when that row is drawn again.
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
     * Creates a new player on the music stream and sets its source. Errors from setDataSource are
     * only printed, which leaves player non-null but without a source.
     */
    private void initializeMusicPlayer(String inputPath) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(inputPath);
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
     * prepareAsync returns at once and playback begins later in onPrepared, which is also when
     * playing becomes true; until then player is non-null while playing is false. Any exception
     * here is swallowed.
     */
    private void startParseMusicPlayer() {

        try {

            player.prepareAsync();

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {

                    try {
                        player.start();
                        playing = true;
                    } catch (NullPointerException e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Callers must check that player is non-null first, since it is dereferenced. stop is called
     * only after playback has started, because the MediaPlayer state machine allows it only from a
     * prepared or later state. reset and release then free the player, and player returns to null.
     */
    private void stopMusicPlayer() {
        if (playing) {
            player.stop();
        }
        player.reset();
        player.release();
        player = null;
        playing = false;
    }


    /**
     * Builds each row from the two parallel lists: the display name, a fixed "by: Me" subtitle,
     * and a play button that drives the activity's shared player.
     */
    private class MyCustomAdapter extends BaseAdapter {
        ArrayList<String> audio_list, audio_name_list;
        Context context;

        MyCustomAdapter(Context context, ArrayList<String> audio_list, ArrayList<String> audio_name_list) {
            this.context = context;
            this.audio_list = audio_list;
            this.audio_name_list = audio_name_list;
        }

        public int getCount() {
            return audio_list.size();
        }

        /**
         * Returns the position itself; rows read their data straight from the lists by position.
         */
        public Object getItem(int item) {
            return item;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused, so
            // getViewByPosition's off-screen path also builds a full row.
            View vi = mInflater.inflate(R.layout.custom, null);

            TextView textView = (TextView) vi.findViewById(R.id.text);
            TextView subtText = (TextView) vi.findViewById(R.id.subtext);

            textView.setTypeface(Utils.typeface_karla_regular);
            subtText.setTypeface(Utils.typeface_karla_regular);

            try {

                final ImageButton play_img = (ImageButton) vi.findViewById(R.id.play);

                // A drawn row shows pause only if it is the loaded track and playback has started;
                // all other rows show play.
                if (current == position) {
                    if (playing == true && player != null) {
                        play_img.setBackgroundResource(R.drawable.pause_ico);
                    } else {
                        play_img.setBackgroundResource(R.drawable.play_ico);
                    }
                } else {
                    play_img.setBackgroundResource(R.drawable.play_ico);
                }

                play_img.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {

                        // The click proceeds if the file exists locally or a network is available;
                        // otherwise only a toast is shown.
                        if (new File(audio_list.get(position)).exists() || Utils.isNetworkConnectionAvailable(context)) {

                            // A different row is loaded, so its icon is reset (a null row lookup
                            // is ignored), its player is stopped if still present, and this row's
                            // track starts.
                            if (current != position && current != -1) {

                                try {
                                    getViewByPosition(current, listView).findViewById(R.id.play).setBackgroundResource(R.drawable.play_ico);
                                } catch (NullPointerException e) {
                                }

                                if (player != null) {
                                    stopMusicPlayer();
                                }

                                play_img.setBackgroundResource(R.drawable.pause_ico);

                                String path = audio_list.get(position);
                                initializeMusicPlayer(path);
                                startParseMusicPlayer();
                                current = position;

                                // When the track ends, the current row gets its play icon back,
                                // the player is released and current goes to -1, so the next tap
                                // takes the fresh-start path.
                                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                    public void onCompletion(MediaPlayer mediaPlayer) {
                                        getViewByPosition(current, listView).findViewById(R.id.play).setBackgroundResource(R.drawable.play_ico);
                                        stopMusicPlayer();
                                        current = -1;
                                    }
                                });

                            } else {
                                // The same row, or no row, is loaded: an existing player means
                                // this is a second tap on the playing row, so it stops; otherwise
                                // this row's track starts fresh.
                                if (player != null) {
                                    stopMusicPlayer();
                                    play_img.setBackgroundResource(R.drawable.play_ico);

                                } else {
                                    play_img.setBackgroundResource(R.drawable.pause_ico);
                                    String path = audio_list.get(position);
                                    initializeMusicPlayer(path);
                                    startParseMusicPlayer();
                                    current = position;

                                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            getViewByPosition(current, listView).findViewById(R.id.play).setBackgroundResource(R.drawable.play_ico);
                                            stopMusicPlayer();
                                            current = -1;
                                        }
                                    });
                                }
                            }
                        } else {
                            Toast.makeText(context, "Network not available", Toast.LENGTH_SHORT).show();
                        }

                    }

                });


                textView.setText(audio_name_list.get(position));

                subtText.setText("by: Me");

            } catch (ArrayIndexOutOfBoundsException e) {
            }
            return vi;
        }
    }
}
