/*
 * Lets the user search sounds within a category (taken from the launching intent's "SONG_CATEGORY"
 * extra), shows the results in a list, and opens the video recording screen with the sound the
 * user picks. A search entered on the keyboard runs ExecuteService, which parses the JSON reply
 * into searchList, the same list object the adapter renders. Tapping a row first obtains camera
 * and storage permissions, then goRecording starts DownloadAudio, which caches the file through
 * downLoadAudioInternalStorage. The shared isFileDownload flag and progressBar dialog connect the
 * background download to its UI result, and only a successful download leads to
 * NewVideoRecordActivity.
 */
package com.prirotix.voicy;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.prirotix.R;
import com.prirotix.adapter.AudioPlayListAdapter;
import com.prirotix.model.AudioSound;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.VideoScreens.NewVideoRecordActivity;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.ads.AdView;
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
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TollywoodActivity extends Activity {

    EditText et_search;
    ListView listView;
    ProgressBar bar;
    Button more_btn;
    /**
     * Backing list handed to every adapter this screen creates; it is always cleared and refilled
     * in place followed by notifyDataSetChanged, so the adapter keeps seeing the same object.
     */
    ArrayList<AudioSound> searchList;

    /**
     * Static category read from the intent in onCreate; it is sent with each search request, used
     * as the analytics action, passed to the adapter and forwarded to the recording screen.
     */
    public static String songCategory;

    AudioPlayListAdapter customAdapter;
    static Context context;

    /**
     * Download dialog created by DownloadAudio.onPreExecute; it is also dismissed by the download
     * helpers on failure, in DownloadAudio.onPostExecute and in onDestroy.
     */
    ProgressDialog progressBar;
    /**
     * Success flag written by the download helpers on the background thread and read in
     * DownloadAudio.onPostExecute; it is needed because the helpers return a file path even when
     * the download failed.
     */
    private boolean isFileDownload = false;

    Tracker mTracker;

    AdView adViewBanner;

    final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    boolean STORAGE_PERMISSION = false, CAMERA_PERMISSION = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order cannot change.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tollywood_activity);

        mTracker = ((Application)getApplication()).getDefaultTracker();

        context = getApplicationContext();

        songCategory = getIntent().getStringExtra("SONG_CATEGORY");

        // Constructed before the static Utils typefaces are read a few lines below.
        new Utils(TollywoodActivity.this);


        et_search = (EditText) findViewById(R.id.inputSearch);
        final Button close_button = (Button) findViewById(R.id.close);
        close_button.setTypeface(Utils.typeface_karla_bold);
        et_search.setTypeface(Utils.typeface_karla_regular);

        searchList = new ArrayList<AudioSound>();

        listView = (ListView) findViewById(R.id.search_listview);

        // The spinner is added as a list footer, which adds one extra row after the results; it
        // stays invisible until a search starts.
        bar = new ProgressBar(this);
        bar.setVisibility(View.INVISIBLE);
        listView.addFooterView(bar);


        // This initial adapter is replaced by a fresh one over the same searchList each time a
        // non-blank search is submitted.
        customAdapter = new AudioPlayListAdapter(TollywoodActivity.this, getApplicationContext(), searchList, songCategory, listView);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer occupies position searchList.size(); with 3 results the footer is
                // position 3 and the tap is ignored.
                if (position >= searchList.size()) {
                    return;
                }

                // Clears every row's play flag so no row still shows a playing state once the user
                // moves on to recording.
                for (int i = 0; i < searchList.size(); i++) {
                    if (searchList.get(i).isPlayPause()) {
                        searchList.get(i).setPlayPause(false);
                    }
                }

                // isPlaying is a static flag on the adapter, so it reflects playback started from
                // any row.
                if (AudioPlayListAdapter.isPlaying) {
                    customAdapter.stopMusicPlayer();
                    customAdapter.notifyDataSetChanged();
                }

                processForRecording(view, position);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // The button label doubles as state: the close handler reads it to decide between
            // finishing the screen and clearing the query.
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() >= 1) {
                    close_button.setText("Cancel");
                }

                if (s.length() == 0) {
                    close_button.setText("Close");
                }
            }
        });


        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Connectivity is checked before the action id, so any editor action while offline
                // shows the toast and falls through to return false.
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        if (AudioPlayListAdapter.isPlaying) {
                            customAdapter.stopMusicPlayer();
                            customAdapter.notifyDataSetChanged();
                        }

                        et_search.setError(null);

                        // Old results are cleared before the query is validated, so even a
                        // rejected blank query empties the list.
                        searchList.clear();
                        customAdapter.notifyDataSetChanged();

                        // Whitespace-only input such as three spaces trims to length 0 and is
                        // rejected with an error instead of being sent.
                        if (et_search.getText().toString().equals("") ||
                                et_search.getText().toString().trim().length() == 0 ) {

                            et_search.setError("Enter Name");
                        } else {

                            customAdapter = new AudioPlayListAdapter(TollywoodActivity.this, getApplicationContext(), searchList, songCategory, listView);
                            listView.setAdapter(customAdapter);

                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            // The query and "1" arrive in ExecuteService as strings[0] and
                            // strings[1]; the second is passed unchanged as the third argument of
                            // retriveSearchAudio.
                            new ExecuteService().execute(et_search.getText().toString(), "1");
                        }
                        // True is returned only for the search action while online, which marks
                        // the event as handled.
                        return true;
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_LONG).show();
                }
                return false;
            }
        });

        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback is stopped first in both branches, whether the screen finishes or the
                // query is cleared.
                if (AudioPlayListAdapter.player != null && AudioPlayListAdapter.isPlaying) {
                    customAdapter.stopMusicPlayer();
                }
                if (close_button.getText().toString().equalsIgnoreCase("Close")) {
                    finish();
                } else {
                    // Clearing the text fires onTextChanged with length 0, which resets the label
                    // to "Close", so the next tap finishes the screen.
                    et_search.setText("");
                    if (searchList.size() > 0) {
                        searchList.clear();
                        customAdapter.notifyDataSetChanged();
                    }
                    InputMethodManager imm = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
    }

    /**
     * Runs the search request off the UI thread and fills searchList from the JSON reply; execute
     * takes the query and one more string, in that order.
     */
    private class ExecuteService extends AsyncTask<String, Void, String> {
        String searchString;

        protected void onPreExecute() {
            super.onPreExecute();

            bar.setVisibility(View.VISIBLE);

        }

        protected String doInBackground(String... strings) {
            // Kept so onPostExecute can report the query as the analytics label.
            searchString = strings[0];
            String service_response = new RequestService(getApplicationContext()).retriveSearchAudio(strings[0], songCategory, strings[1]);
            return service_response;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            bar.setVisibility(View.INVISIBLE);

            // The analytics event is sent for every completed search, before the result is
            // checked, including null responses.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Search completed")
                    .setAction(songCategory)
                    .setLabel(searchString)
                    .build());


            if (result != null) {

                try {
                    JSONObject searchObject = new JSONObject(result);

                    // Status is compared as the string "1"; any other value shows the server's
                    // Message text, and a missing Status key throws and lands in the catch below.
                    if (searchObject.getString("Status").equals("1")) {

                        JSONArray playlistArray = searchObject.getJSONArray("Sounds");

                        // An empty Sounds array leaves the list as the editor action already
                        // cleared it and only shows a toast.
                        if (playlistArray.length() > 0) {

                            searchList.clear();

                            // Each element must carry all ten keys read below; getString throws
                            // JSONException for an absent key, which jumps to the catch and skips
                            // the notify call.
                            for (int i = 0; i < playlistArray.length(); i++) {

                                JSONObject object = playlistArray.getJSONObject(i);

                                AudioSound audioSound = new AudioSound();
                                audioSound.setSoundId(object.getString("SongID"));
                                audioSound.setDuration(object.getString("Duration"));
                                audioSound.setSBSID(object.getString("SBSID"));
                                audioSound.setSongUrl(object.getString("SongURL"));
                                audioSound.setUploadedBy(object.getString("UploadedBy"));
                                audioSound.setSoundName(object.getString("SoundName"));
                                audioSound.setHits(object.getString("Hits"));
                                audioSound.setLanguage(object.getString("Lang"));
                                audioSound.setCreatedAt(object.getString("CreatedAt"));
                                audioSound.setEmail(object.getString("Email"));


                                searchList.add(audioSound);
                            }
                            customAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), "No sounds found for search item", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Search failed : " + searchObject.getString("Message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
            } else {
                Toast.makeText(getApplicationContext(), "No playlist found", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Downloads one selected sound; execute takes six strings in fixed order: URL, name, id,
     * uploader, duration and SBSID, matching the call in goRecording.
     */
    private class DownloadAudio extends AsyncTask<String, Void, String> {

        String audio_id = null, audio_url = null, audio_name = null, user_name = null;
        String audio_duration = null, sbsid = null;

        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so it stays up until onPostExecute, a failure branch
            // in the helper, or onDestroy dismisses it.
            progressBar = new ProgressDialog(TollywoodActivity.this);
            progressBar.setMessage("please wait...");
            progressBar.setCancelable(false);
            progressBar.show();
        }

        protected String doInBackground(String... aurl) {
            audio_url = aurl[0];
            audio_name = aurl[1];
            audio_id = aurl[2];
            user_name = aurl[3];
            audio_duration = aurl[4];
            sbsid = aurl[5];

            // A null URL skips the download and returns null, which onPostExecute reports with the
            // alert.
            if (audio_url != null) {

                // The helper uses only the URL to build the file name; the name and id arguments
                // do not affect the result.
                String loadedAudioId = downLoadAudioInternalStorage(audio_url, audio_name, audio_id);
                return loadedAudioId;
            }
            return null;
        }

        protected void onPostExecute(String loadedAudioId) {
            super.onPostExecute(loadedAudioId);

            if (progressBar != null) {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            // Both checks are needed because the helper returns a path even after a failed
            // request; only the flag tells success apart.
            if (loadedAudioId != null && isFileDownload) {
                navigateToVideoRecordActivity(audio_id, loadedAudioId, audio_name, user_name, audio_duration, sbsid);
            } else {
                displayAlert("Unable to fetch sound. Try again for another sound.");
            }
        }
    }

    /**
     * Saves the sound into a folder under external storage, keeping the last URL segment as the
     * file name; only response code 200 counts as success, and when the file already exists
     * isFileDownload is left as it was.
     */
    private String downLoadAudio(String audioUrl, String audioName, String userName) {
        File file;
        String album = "Dub_My_Selfi";
        File sdCard = Environment.getExternalStorageDirectory();

        String musicPath = sdCard + File.separator + "" + album;
        File folder = new File(musicPath);
        if (!folder.exists()) {
            folder.mkdir();
        }

        String filePath = audioUrl;
        // The file name is the last "/" segment, so a URL path ending in "/a/b/song.mp3" yields
        // "song.mp3"; any query string stays part of that name.
        String fileName[] = filePath.split("/");
        String audioFinalName = fileName[fileName.length - 1];

        file = new File(folder, audioFinalName);
        if (!file.exists()) {
            try {
                URL url = new URL(audioUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                int responseCode = connection.getResponseCode();
                if (responseCode == 200) {

                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    // The buffer starts at 50 bytes and grows as bytes are appended one at a time,
                    // so the whole file is held in memory before it is written out.
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bufferedInputStream.read()) != -1) {
                        byteArrayBuffer.append((byte) current);
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(byteArrayBuffer.toByteArray());
                    fileOutputStream.close();

                    isFileDownload = true;

                } else {
                    isFileDownload = false;

                    progressBar.dismiss();

                    // Failed codes are reported with the code as the analytics action and the URL
                    // as the label.
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Sound Download Failed")
                            .setAction("" + responseCode)
                            .setLabel(audioUrl)
                            .build());
                }

                connection.disconnect();

            } catch (IOException e) {
                isFileDownload = false;
                progressBar.dismiss();
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Caches the sound in the app's cache directory and returns its absolute path, setting
     * isFileDownload to report whether the file is present.
     */
    private String downLoadAudioInternalStorage(String audioUrl, String audioName, String userName) {
        File file;
        File musicPath = new ContextWrapper(getApplicationContext()).getExternalCacheDir();
        // When no external cache dir is available, sounds are saved in the app's internal cache dir instead
        if (musicPath == null) {
            musicPath = getApplicationContext().getCacheDir();
        }
        // mkdir creates only the last directory level, which is enough here because the cache
        // dir's parent already exists.
        if (!musicPath.exists()) {
            musicPath.mkdir();
        }

        String filePath = audioUrl;
        String fileName[] = filePath.split("/");
        String audioFinalName = fileName[fileName.length - 1];

        file = new File(musicPath, audioFinalName);
        // Files are keyed only by the last URL segment, so an existing file of that name is reused
        // without any network access and counts as a success.
        if (!file.exists()) {
            try {
                URL url = new URL(audioUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                int responseCode = connection.getResponseCode();
                // 200, 206 and 304 are all treated as success and their body is written to the
                // file.
                if (responseCode == 200 || responseCode == 206 || responseCode == 304) {

                    InputStream inputStream = connection.getInputStream();
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);
                    int current = 0;
                    while ((current = bufferedInputStream.read()) != -1) {
                        byteArrayBuffer.append((byte) current);
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    fileOutputStream.write(byteArrayBuffer.toByteArray());
                    fileOutputStream.close();
                    isFileDownload = true;

                } else {
                    // For any other code the flag is cleared and the dialog dismissed, but the
                    // path is still returned below.
                    isFileDownload = false;
                    progressBar.dismiss();
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Sound Download Failed")
                            .setAction("" + responseCode)
                            .setLabel(audioUrl)
                            .build());
                }

                connection.disconnect();

            } catch (IOException e) {
                // An I/O failure also clears the flag, so onPostExecute shows the retry alert.
                isFileDownload = false;
                progressBar.dismiss();
            }
        } else {
            isFileDownload = true;
        }
        // The path is returned on every outcome; callers must consult isFileDownload to know
        // whether the file is usable.
        return file.getAbsolutePath();
    }

    /**
     * On API 23 and above, camera, read storage and write storage are requested together and the
     * result arrives asynchronously; below that, recording starts directly since those permissions
     * are granted at install time.
     */
    public void processForRecording(View v, final int position) {
        if (Build.VERSION.SDK_INT >= 23) {
            Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new BaseMultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // goRecording runs only when all three permissions are granted; any
                            // denial shows the message and does nothing else.
                            if (report.areAllPermissionsGranted()) {
                                // The list is checked again in the callback because it runs after
                                // the permission check completes, not at tap time.
                                if (searchList.size() > 0) {
                                    goRecording(position);
                                }
                            } else {
                                Toast.makeText(TollywoodActivity.this, R.string.permission_deney_message, Toast.LENGTH_LONG).show();
                            }
                        }
                    }).check();
        } else {
            if (searchList.size() > 0) {
                goRecording(position);
            }
        }
    }

    /**
     * Stops any playback, then reads the tapped sound's fields and starts DownloadAudio; position
     * must index an existing entry of searchList.
     */
    public void goRecording(int position) {

        if (AudioPlayListAdapter.player != null && AudioPlayListAdapter.isPlaying) {
            customAdapter.stopMusicPlayer();
            if (searchList.size() > 0) {
                searchList.get(position).setPlayPause(false);
            }
            customAdapter.notifyDataSetChanged();
        }

        // Offline taps only show a toast, so no dialog or download is started.
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            String audioPath = searchList.get(position).getSongUrl();
            String audioId = searchList.get(position).getSoundId();
            String audioName = searchList.get(position).getSoundName();
            String userName = searchList.get(position).getUploadedBy();
            String audioDuration = searchList.get(position).getDuration();
            String sbsid = searchList.get(position).getSBSID();

            // The argument order must match the indices read in DownloadAudio.doInBackground.
            new DownloadAudio().execute(audioPath, audioName, audioId, userName, audioDuration, sbsid);
        } else {
            Toast.makeText(getApplicationContext(), "Network not available", Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateToVideoRecordActivity(final String audio_id, final String audio_path, final String audio_name, final String user_name, final String audio_duration, final String sbsid) {
        // Called from onPostExecute, which already runs on the UI thread, so runOnUiThread runs
        // this immediately.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(TollywoodActivity.this, NewVideoRecordActivity.class);
                intent.putExtra("AUDIO_ID", audio_id);
                intent.putExtra("AUDIO_PATH", audio_path);
                intent.putExtra("AUDIO_NAME", audio_name);
                intent.putExtra("USER_NAME", user_name);
                // Duration is sent as a float, so "12.5" becomes 12.5f; a non-numeric string makes
                // parseFloat throw and the screen is not opened.
                intent.putExtra("AUDIO_DURATION", Float.parseFloat(audio_duration));
                intent.putExtra("SONG_CATEGORY", songCategory);
                // Fixed tag naming this screen as the source for the recording screen.
                intent.putExtra("DUB_SOURCE", "LanguageSearch");
                intent.putExtra("SBSID", sbsid);
                startActivity(intent);
            }
        });
    }


    private void displayAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TollywoodActivity.this);

        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback started from the list is stopped whenever the screen leaves the foreground.
        if (AudioPlayListAdapter.player != null && AudioPlayListAdapter.isPlaying) {
            customAdapter.stopMusicPlayer();
            customAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName("LanguageSearchActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog here keeps it from outliving the activity's window
        // when a download is still running.
        if (progressBar != null) {
            if (progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
    }
}
