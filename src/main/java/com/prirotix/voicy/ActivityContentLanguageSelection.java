/*
 * Shows a grid of twelve language icons and marks the one whose name is stored under
 * "user_selected_language" in the default shared preferences. Tapping a cell saves that language's
 * name and letter, then leaves through onBackPressed. The result intent's "language_changed" flag
 * is true when the tapped name differs from the stored one, ignoring case, or when nothing was
 * stored. The adapter reads the preference again for each cell, so the mark follows the last saved
 * choice.
 */
package com.prirotix.voicy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;

import java.util.ArrayList;

public class ActivityContentLanguageSelection extends AppCompatActivity {

    GridView custom_lang_grid;

    /**
     * Static flag, cleared in onCreate, set by a tap and sent back in onBackPressed's result
     * intent.
     */
    public static boolean languageChanged = false;
    String userSelectedLanguage = null;
    SharedPreferences sharedPreferences;
    Button btn_close_dialog;

    LanguageGridAdapter languageAdapter;

    /**
     * Assigned only in onCreate; it stays -1 when no stored name matches, and being static it
     * keeps its value across instances.
     */
    public static int selected_lang_position = -1;
    /**
     * Index-aligned with languagesLetters and languageList: position i names the same language in
     * all three, and this order is the grid order.
     */
    public static String[] languagesNames = new String[]{"Hindi", "Telugu", "English", "Kannada", "Malayalam", "Tamil", "Bengali", "Punjabi", "Marathi", "Urdu", "Odia", "Gujarati"};
    public static String[] languagesLetters = new String[]{"अ", "అ", "A", "ಕ", "അ", "அ", "আ", "ਆ", "आ", "الف", "ଆ", "આ"};

    public static ArrayList<String> langNames;
    public static ArrayList<String> localLangCharArr;
    public static ArrayList<String> localLangNames;
    /**
     * getCount returns this array's length, so a new language needs an entry at the same index in
     * each parallel array.
     */
    private Integer[] languageList = {
            R.drawable.ic_hindi,
            R.drawable.ic_telugu,
            R.drawable.ic_english,
            R.drawable.ic_kannada,
            R.drawable.ic_malayalam,
            R.drawable.ic_tamil,
            R.drawable.bengali_icon,
            R.drawable.ic_punjabi,
            R.drawable.ic_marati,
            R.drawable.urdu_image,
            R.drawable.ic_odia,
            R.drawable.ic_gujarati
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_content_language);


        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        userSelectedLanguage = sharedPreferences.getString("user_selected_language", null);
        // Cleared so that leaving without a tap reports no change.
        languageChanged = false;

        // for local texts
        localLangCharArr = new ArrayList<>();
        localLangCharArr.add("अ");
        localLangCharArr.add("అ");
        localLangCharArr.add("A");
        localLangCharArr.add("ಕ");
        localLangCharArr.add("അ");
        localLangCharArr.add("அ");
        localLangCharArr.add("আ");
        localLangCharArr.add("ਆ");
        localLangCharArr.add("आ");
        localLangCharArr.add("الف");
        localLangCharArr.add("ଆ");
        localLangCharArr.add("આ");

        // The stored name is matched ignoring case, so "hindi" gives position 0 and saves the
        // letter "अ"; the loop does not stop at the first match.
        if (userSelectedLanguage != null) {
            for (int i = 0; i < languagesNames.length; i++) {
                if (userSelectedLanguage.equalsIgnoreCase(languagesNames[i])) {
                    selected_lang_position = i;
                    sharedPreferences.edit().putString("user_selected_language_local_text", localLangCharArr.get(i)).commit();
                }
            }
        }

        custom_lang_grid = (GridView) findViewById(R.id.custom_lang_gridView);
        languageAdapter = new LanguageGridAdapter();

        custom_lang_grid.setAdapter(languageAdapter);

        custom_lang_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    final int position, long id) {
                // Example: with "Tamil" stored, tapping position 5 (Tamil) leaves the flag false,
                // while tapping position 2 (English) sets it true.
                String audioLanguage = sharedPreferences.getString("user_selected_language", null);
                if(audioLanguage != null) {
                    if (audioLanguage.equalsIgnoreCase(languagesNames[position])) {
                        languageChanged = false;
                    } else {
                        languageChanged = true;
                    }
                }else {languageChanged = true;}
                // commit writes synchronously, so both values are stored before the activity
                // finishes and the caller reads them.
                sharedPreferences.edit().putString("user_selected_language",languagesNames[position] ).commit();
                sharedPreferences.edit().putString("user_selected_language_local_text",languagesLetters[position] ).commit();
                languageAdapter.notifyDataSetChanged();
                // Leaves through onBackPressed so the tap path also sets the result intent.
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, so that the
        // caller receives the flag.
        Intent upIntent = new Intent();
        upIntent.putExtra("language_changed", languageChanged);
        setResult(RESULT_OK, upIntent);
        super.onBackPressed();
    }

    public class LanguageGridAdapter extends BaseAdapter {
        public int getCount() {
            return languageList.length;
        }

        /**
         * The click listener uses only the position, so items and ids are not looked up.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new cell on every call and ignores convertView; the holder is only a local
         * grouping of the two views.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View gridView;
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.language_icon_layout, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.langButton = (ImageView) gridView.findViewById(R.id.iv_languageImage);
            holder.iv_languageSel = (ImageView) gridView.findViewById(R.id.iv_languageSel);

            String audioLanguage = sharedPreferences.getString("user_selected_language", null);
            // Uses case-sensitive equals, so a cell is marked only when the stored text matches
            // its entry exactly; when nothing is stored, every mark is hidden.
            if (languagesNames[position].equals(audioLanguage)) {
                holder.iv_languageSel.setVisibility(View.VISIBLE);
            } else {
                holder.iv_languageSel.setVisibility(View.GONE);
            }

            holder.langButton.setImageResource(languageList[position]);
            return gridView;
        }

        class ViewHolder {
            ImageView langButton;
            ImageView iv_languageSel;
        }
    }
}
