/*
 * Full-screen search over every sound. Pressing the keyboard's search action clears the list and
 * starts ExecuteService, which calls retriveSearchAudio with no category off the main thread. When
 * the reply's "Status" is "1", ExecuteService fills searchList with an AudioSound for each entry
 * of the "Sounds" array. searchList is handed to UniversalSearchAdapter and changed in place, and
 * each change is followed by notifyDataSetChanged. The close button's label is kept in step with
 * the search box by a text watcher, and its click handler reads that label to decide between
 * clearing the search and finishing the activity. A playing preview is stopped through the adapter
 * on a new search, a close tap and onPause; a row tap stops it before the row is passed to
 * processForRecording.
 */
package com.prirotix.voicy.Fragments.MusicScreenViews;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.prirotix.R;
import com.prirotix.adapter.UniversalSearchAdapter;
import com.prirotix.model.AudioSound;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search of all sounds (every language and sound board), opened from the search button of the sounds screen.
 */
public class UniversalSearchActivity extends Activity {

    EditText et_search;
    ListView listView;
    ProgressBar bar;
    /**
     * Filled and cleared in place by the search task and the close button, each time followed by
     * notifyDataSetChanged.
     */
    ArrayList<AudioSound> searchList;

    UniversalSearchAdapter customAdapter;

    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tollywood_activity);

        // getApplication must return the app's Application subclass, or this cast throws.
        mTracker = ((Application) getApplication()).getDefaultTracker();

        // Created before the Utils typeface fields are read below; the instance itself is not
        // kept.
        new Utils(UniversalSearchActivity.this);

        et_search = (EditText) findViewById(R.id.inputSearch);
        final Button close_button = (Button) findViewById(R.id.close);
        close_button.setTypeface(Utils.typeface_karla_bold);
        et_search.setTypeface(Utils.typeface_karla_regular);

        searchList = new ArrayList<AudioSound>();

        listView = (ListView) findViewById(R.id.search_listview);

        // The progress bar is added as a footer row, so list positions at or beyond
        // searchList.size() belong to it.
        bar = new ProgressBar(this);
        bar.setVisibility(View.INVISIBLE);
        listView.addFooterView(bar);

        customAdapter = new UniversalSearchAdapter(UniversalSearchActivity.this, getApplicationContext(), searchList, listView);
        listView.setAdapter(customAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the footer row is ignored.
                if (position >= searchList.size()) {
                    return;
                }
                // Every row's play/pause flag is cleared, so no row is shown as playing before the
                // tapped one is processed.
                for (int i = 0; i < searchList.size(); i++) {
                    if (searchList.get(i).isPlayPause()) {
                        searchList.get(i).setPlayPause(false);
                    }
                }

                // isPlaying is static on the adapter, so it reflects playback started from any
                // row.
                if (UniversalSearchAdapter.isPlaying) {
                    customAdapter.stopMusicPlayer();
                    customAdapter.notifyDataSetChanged();
                }

                // With no header view, the list position is also the index into searchList.
                customAdapter.processForRecording(position);
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The label tracks whether the box holds text; the close button's click handler
                // decides what to do from this label.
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
                // Connectivity is checked before the action type, so any editor action while
                // offline shows the toast and returns false.
                if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                        if (UniversalSearchAdapter.isPlaying) {
                            customAdapter.stopMusicPlayer();
                        }

                        et_search.setError(null);

                        // Old results are cleared before the query is validated, so even a blank
                        // query empties the list.
                        searchList.clear();
                        customAdapter.notifyDataSetChanged();

                        // A whitespace-only query is rejected, but a valid query is sent
                        // untrimmed.
                        if (et_search.getText().toString().trim().length() == 0) {
                            et_search.setError("Enter Name");
                        } else {
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et_search.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                            // The two strings arrive in doInBackground as strings[0] and
                            // strings[1].
                            new ExecuteService().execute(et_search.getText().toString(), "1");
                        }
                        // Returning true consumes the search action; other actions fall through to
                        // false.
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

                if (UniversalSearchAdapter.isPlaying) {
                    customAdapter.stopMusicPlayer();
                }
                // "Close" means the box is empty, so the tap leaves the screen.
                if (close_button.getText().toString().equalsIgnoreCase("Close")) {
                    finish();
                } else {
                    // Setting the text to empty fires the text watcher, which sets the label back
                    // to "Close", so the next tap finishes the activity.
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

    private class ExecuteService extends AsyncTask<String, Void, String> {
        /**
         * Kept so onPostExecute can label the analytics event with the query.
         */
        String searchString;

        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground starts.
            bar.setVisibility(View.VISIBLE);
        }

        protected String doInBackground(String... strings) {
            searchString = strings[0];
            // no category: the search runs over all sounds
            return new RequestService(getApplicationContext()).retriveSearchAudio(strings[0], null, strings[1]);
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            bar.setVisibility(View.INVISIBLE);

            // Sent for every completed request, including failed and null replies.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Search completed")
                    .setAction("Universal")
                    .setLabel(searchString)
                    .build());

            if (result != null) {
                try {
                    JSONObject searchObject = new JSONObject(result);

                    // A missing "Status" key throws JSONException, which the empty catch below
                    // absorbs, so nothing is shown.
                    if (searchObject.getString("Status").equals("1")) {

                        JSONArray playlistArray = searchObject.getJSONArray("Sounds");

                        if (playlistArray.length() > 0) {

                            // Cleared again here so results already in the list are not mixed with
                            // this reply's.
                            searchList.clear();

                            for (int i = 0; i < playlistArray.length(); i++) {

                                JSONObject object = playlistArray.getJSONObject(i);

                                AudioSound audioSound = new AudioSound();
                                // getString throws JSONException for any missing key, which ends
                                // the loop and jumps to the catch, skipping notifyDataSetChanged
                                // for the rows already added.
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
                // Reached when the request returned null, for example after a timeout in
                // RequestService.
                Toast.makeText(getApplicationContext(), "No playlist found", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview whenever the screen leaves the foreground and refreshes rows that
        // showed it playing.
        if (UniversalSearchAdapter.isPlaying) {
            customAdapter.stopMusicPlayer();
            customAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is recorded on every resume, not only on the first.
        mTracker.setScreenName("UniversalSearchActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
