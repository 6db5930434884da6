/*
 * Shows a three-tab feed whose first tab is named after the user's content language, and lets the
 * user pick that language in a separate screen. onCreateView wires the views, loads the
 * preferences and calls prepareData, which derives the tab titles and a one-character language
 * preview that it writes back to preferences. The pager adapter is then built from those titles.
 * onActivityResult repeats the same preparation and adapter rebuild when the selection screen
 * reports a change. sharedPreferences and mTracker are assigned only in onCreateView, so
 * prepareData, onActivityResult and onResume rely on it having run first.
 */
package com.prirotix.voicy.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prirotix.R;
import com.prirotix.slidingtab.TabsPagerAdapter;
import com.prirotix.voicy.ActivityContentLanguageSelection;
import com.prirotix.voicy.AppUtils.Application;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class FeedsFragment extends Fragment {
    /**
     * Static, so every instance shares one pager; each onCreateView overwrites it and the delayed
     * Runnable reads whichever pager was set last.
     */
    public static ViewPager pager;
    TabLayout tabLayout;
    public TabsPagerAdapter adapter;
    ArrayList<String> titles;
    int Numboftabs = 3;
    ImageView btn_selectLang;
    TextView tv_primary_lang_preview;
    SharedPreferences sharedPreferences;
    String userSelected_customLang;
    RelativeLayout click_to_close_rl;
    /**
     * Passed to startActivityForResult and matched in onActivityResult.
     */
    final int SELECT_LANG_REQUEST_CODE = 11;
    ArrayList<String> localLangCharArr;
    String language;
    Tracker mTracker;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: prepareData reads index 0 to 5 by language name, so reordering
        // changes which preview character is stored.
        localLangCharArr = new ArrayList<>();
        localLangCharArr.add("\u0c05");//telugu
        localLangCharArr.add("\u0b85");//tamil
        localLangCharArr.add("\u0c95");//kannada
        localLangCharArr.add("\u0d05");//malayalam
        localLangCharArr.add("\u0905");//hindi
        localLangCharArr.add("A");

    }
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("VideosFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    /**
     * Fills titles and sets Numboftabs; the first title comes from "user_selected_language", or is
     * derived from the "LANGUAGE" preference when that is unset.
     */
    public void prepareData() {
        titles = new ArrayList<>();
        language = sharedPreferences.getString("LANGUAGE", null);
        userSelected_customLang = sharedPreferences.getString("user_selected_language", null);

        if (userSelected_customLang == null) {
            if (language != null && (language.contains("Telugu") || language.contains("Tamil") ||
                    language.contains("Hindi") || language.contains("English") || language.contains("Malayalam") || language.contains("Kannada")))
            {
                String tempLangText=null;

                // Example: "[English, Telugu]" splits into "[English" and " Telugu]"; the first
                // piece matches English, so "A" is stored as the preview and the loop stops.
                String[] langPrefs_arr = language.split(",");
                if (langPrefs_arr.length > 0) {
                    for (int i = 0; i < langPrefs_arr.length; i++) {
                        if (langPrefs_arr[i].contains("Telugu") || langPrefs_arr[i].contains("Tamil")
                                || langPrefs_arr[i].contains("Kannada") || langPrefs_arr[i].contains("Malayalam")
                                || langPrefs_arr[i].contains("Hindi") || langPrefs_arr[i].contains("English")) {
                            tempLangText=langPrefs_arr[i];
                            if (langPrefs_arr[i].contains("Telugu")) {
                                sharedPreferences.edit().putString("user_selected_language_local_text", localLangCharArr.get(0)).commit();
                                break;
                            } else if (langPrefs_arr[i].contains("Tamil")) {
                                sharedPreferences.edit().putString("user_selected_language_local_text", localLangCharArr.get(1)).commit();
                                break;
                            } else if (langPrefs_arr[i].contains("Kannada")) {
                                sharedPreferences.edit().putString("user_selected_language_local_text", localLangCharArr.get(2)).commit();
                                break;
                            } else if (langPrefs_arr[i].contains("Malayalam")) {
                                sharedPreferences.edit().putString("user_selected_language_local_text", localLangCharArr.get(3)).commit();
                                break;
                            } else if (langPrefs_arr[i].contains("Hindi")) {
                                sharedPreferences.edit().putString("user_selected_language_local_text", localLangCharArr.get(4)).commit();
                                break;
                            } else if (langPrefs_arr[i].contains("English")) {
                                sharedPreferences.edit().putString("user_selected_language_local_text", localLangCharArr.get(5)).commit();
                                break;
                            }
                            else{
                                sharedPreferences.edit().putString("user_selected_language_local_text", "A").commit();
                                break;
                            }

                        } else {
                            // A piece with no known language falls back to the first piece, and
                            // the loop goes on to the next piece.
                            tempLangText = langPrefs_arr[0];
                        }
                    }
                }
                // Strips commas, brackets and spaces, so "[English" becomes "English"; this is
                // saved so later calls skip the derivation.
                String a=tempLangText.replaceAll(",","").replaceAll("\\[","").replaceAll("\\]","").trim();
                if(a.length()>0){
                    sharedPreferences.edit().putString("user_selected_language",a).commit();
                    userSelected_customLang = a;
                }

            }
        }
        // If neither preference yields a value, the first title is null.
        titles.add(userSelected_customLang);
        titles.add("Latest");
        titles.add("Following");
        // Always 3 here; used for the adapter's page count and the offscreen limit.
        Numboftabs=titles.size();
    }

    public FeedsFragment() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_LANG_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                boolean isLanguageChanged = data.getBooleanExtra("language_changed", false);
                if (isLanguageChanged) {
                    // Refreshes the preview from preferences before prepareData, which may
                    // overwrite that preference only when no language is stored.
                    if (sharedPreferences.getString("user_selected_language_local_text", null) != null) {
                        tv_primary_lang_preview.setText(sharedPreferences.getString("user_selected_language_local_text", null));
                    }
                    prepareData();
                    // A new adapter is built because titles is replaced by prepareData, not
                    // updated in place.
                    adapter = new TabsPagerAdapter(getChildFragmentManager(), titles, Numboftabs);
                    pager.setAdapter(adapter);
                    tabLayout.setupWithViewPager(pager);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_sliding_tab, container, false);

        tv_primary_lang_preview = view.findViewById(R.id.tv_selected_lang_prev);
        btn_selectLang = view.findViewById(R.id.ply_btn_sliding);
        click_to_close_rl = view.findViewById(R.id.click_to_close_rl);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Any touch on the hint overlay hides it and stores false, so the check below keeps it
        // hidden on later views; returning true consumes the touch.
        click_to_close_rl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                click_to_close_rl.setVisibility(View.GONE);
                sharedPreferences.edit().putBoolean("CHANGE_LANG_INFO_SHOW", false).commit();
                return true;
            }
        });
        if (sharedPreferences.getBoolean("CHANGE_LANG_INFO_SHOW", true)) {
            click_to_close_rl.setVisibility(View.VISIBLE);
        } else {
            click_to_close_rl.setVisibility(View.GONE);
        }
        btn_selectLang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityContentLanguageSelection.class);
                startActivityForResult(intent, SELECT_LANG_REQUEST_CODE);
            }
        });
        mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();
        // Must follow the sharedPreferences assignment above, since prepareData reads from it.
        prepareData();
        if (sharedPreferences.getString("user_selected_language_local_text", null) != null) {
            tv_primary_lang_preview.setText(sharedPreferences.getString("user_selected_language_local_text", null));
        }
        adapter = new TabsPagerAdapter(getChildFragmentManager(), titles, Numboftabs);
        pager = (ViewPager) view.findViewById(R.id.pager);
        // A limit equal to the tab count keeps all three pages created while swiping.
        pager.setOffscreenPageLimit(Numboftabs);

        pager.setAdapter(adapter);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(pager);
        // Selects the first tab 100 ms later, through the pager's message queue rather than during
        // view creation.
        pager.postDelayed(new Runnable() {
            public void run() {
                pager.setCurrentItem(0);
            }
        }, 100);


        return view;
    }
}
