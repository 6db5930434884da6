/*
 * Runs the home screen: a three-tab video feed pager whose first tab is titled with the user's
 * chosen language, plus an overlay grid for picking that language. The choice is kept in default
 * SharedPreferences as "user_selected_language" (name) and "user_selected_language_local_text"
 * (script letter). prepareData turns these into the tab titles. onCreateView, the grid click
 * handler and onActivityResult then build or refresh the pager adapter from those titles. A custom
 * indicator view is sized to one tab's width and slid by the page scroll offset, and playerStatus
 * pauses the players held statically by the three feed classes.
 */
package com.prirotix.voicy.Fragments.HomeScreenViews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.prirotix.R;
import com.prirotix.slidingtab.TabsPagerAdapter;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.FollowDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.LatestDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.PopularDubVideos;
import com.prirotix.voicy.MainActivity;
import com.prirotix.voicy.Utils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

	public TabsPagerAdapter adapter;
	/**
	 * Starts at 3 and is reset by prepareData to the title count, which is always 3. It is also
	 * the offscreen page limit, so every feed page stays alive.
	 */
	int Numboftabs = 3;
	/**
	 * Static, so other classes can reach the pager; each onCreateView replaces it with the new
	 * view's pager.
	 */
	public static ViewPager pager;
	TabLayout tabLayout;
	/**
	 * One tab's width in pixels, set only after layout; until then it is 0, so early scroll
	 * callbacks put the indicator at left margin 0.
	 */
	private int indicatorWidth;
	View mIndicator;
	SharedPreferences sharedPreferences;
	Tracker mTracker;
	String userSelected_customLang, language;
	/**
	 * Kept parallel with languagesLetters and languageList: index i in all three is the same
	 * language, and grid positions index all of them, so order and length (12) must match.
	 */
	public static String[] languagesNames = { "Hindi", "Telugu", "English", "Kannada", "Malayalam", "Tamil", "Bengali",
			"Punjabi", "Marathi", "Urdu", "Odia", "Gujarati" };
	public static String[] languagesLetters = { "अ", "అ", "A", "ಕ", "അ", "அ", "আ", "ਆ", "आ", "الف", "ଆ", "આ" };

	ImageView btn_selectLang;
	TextView tv_primary_lang_preview;
	GridView custom_lang_grid;
	RelativeLayout layout_language, click_to_close_rl;
	Button btn_close_dialog;
	final int SELECT_LANG_REQUEST_CODE = 11;
	/**
	 * Tab titles; index 0 is the stored language name and is null when none has been stored.
	 */
	ArrayList<String> titles;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("Oncreate Feeds Fragment Called >>>>>> ");

		localLangCharArr = new ArrayList<String>();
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
	}

	@Override
	public void onResume() {
		super.onResume();
		// Sends a screen view on every resume; mTracker is assigned in onCreateView, which runs
		// before this.
		mTracker.setScreenName("VideosFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	public HomeFragment() {
		// Required empty public constructor
	}

	public static HomeFragment newInstance() {
		HomeFragment fragment = new HomeFragment();
		return fragment;
	}

	/**
	 * Needs sharedPreferences, so it can only run after onCreateView assigns it. A
	 * case-insensitive match stores that language's letter; for example "tamil" matches "Tamil" at
	 * index 5 and stores "அ". With no match the previously stored letter is left as it was.
	 */
	public void prepareData() {
		titles = new ArrayList<String>();
		language = sharedPreferences.getString("LANGUAGE", null);
		userSelected_customLang = sharedPreferences.getString("user_selected_language", null);

		System.out.println("LANGUAGE Selected for Videos Feed >>> " + userSelected_customLang);

		for (int i = 0; i < languagesNames.length; i++) {
			if (languagesNames[i].equalsIgnoreCase(userSelected_customLang)) {
				sharedPreferences.edit().putString("user_selected_language_local_text", languagesLetters[i]).commit();
			}
		}

		titles.add(userSelected_customLang);
		titles.add("Latest");
		titles.add("Following");
		Numboftabs = titles.size();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		System.out.println("req code >>" + requestCode + " result code >>" + resultCode);
		// Only the language request, with RESULT_OK and "language_changed" set, rebuilds anything.
		// A fresh adapter is built from the new titles so the first tab shows the new name.
		switch (requestCode) {

		case SELECT_LANG_REQUEST_CODE:

			if (resultCode == Activity.RESULT_OK && data != null) {

				if (data.getBooleanExtra("language_changed", false)) {

					if (sharedPreferences.getString("user_selected_language_local_text", null) != null) {
						tv_primary_lang_preview
								.setText(sharedPreferences.getString("user_selected_language_local_text", null));
					}
					prepareData();
					adapter = new TabsPagerAdapter(getChildFragmentManager(), titles, Numboftabs);
					pager.setAdapter(adapter);
					tabLayout.setupWithViewPager(pager);

				}
			}
			break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println("OncReateView Feeds Fragement Caled >>>>>>>> ");

		View view = inflater.inflate(R.layout.activity_sliding_tab, container, false);

		tv_primary_lang_preview = view.findViewById(R.id.tv_selected_lang_prev);
		btn_selectLang = (ImageView) view.findViewById(R.id.ply_btn_sliding);

		click_to_close_rl = view.findViewById(R.id.click_to_close_rl);

		mIndicator = view.findViewById(R.id.indicator);

		// Hides the activity's shared toolbar while this screen is shown.
		MainActivity.toolbar.setVisibility(View.GONE);
		layout_language = view.findViewById(R.id.layout_language);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		// Any touch on the hint overlay hides it and stores false so later views skip it;
		// returning true consumes the touch.
		click_to_close_rl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				click_to_close_rl.setVisibility(View.GONE);
				sharedPreferences.edit().putBoolean("CHANGE_LANG_INFO_SHOW", false).commit();

				return true;
			}
		});

		// Defaults to true, so the hint shows until it is first dismissed.
		if (sharedPreferences.getBoolean("CHANGE_LANG_INFO_SHOW", true)) {
			click_to_close_rl.setVisibility(View.VISIBLE);
		} else {
			click_to_close_rl.setVisibility(View.GONE);
		}

		mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();

		// Must run before the adapter is built, since it fills titles and Numboftabs.
		prepareData();

		if (sharedPreferences.getString("user_selected_language_local_text", null) != null) {
			tv_primary_lang_preview.setText(sharedPreferences.getString("user_selected_language_local_text", null));
		}

		adapter = new TabsPagerAdapter(getChildFragmentManager(), titles, Numboftabs);
		pager = view.findViewById(R.id.pager);
		pager.setOffscreenPageLimit(Numboftabs);
		pager.setAdapter(adapter);
		tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(pager);

		/**
		 * Tab indicator position on Selected Item
		 */
		pager.postDelayed(new Runnable() {
			@Override
			public void run() {
				pager.setCurrentItem(0);
			}
		}, 100);

		// Posted so it runs after layout, when the tab row has a real width; for example 1080 px
		// over 3 tabs gives a 360 px indicator.
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				indicatorWidth = tabLayout.getWidth() / tabLayout.getTabCount();

				FrameLayout.LayoutParams indicatorParams = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
				indicatorParams.width = indicatorWidth;
				mIndicator.setLayoutParams(indicatorParams);
			}
		});

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mIndicator.getLayoutParams();
				// Multiply positionOffset by indicatorWidth to get
				// progress
				float translationOffset = (positionOffset + position) * indicatorWidth;
				params.leftMargin = (int) translationOffset;
				mIndicator.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});

		custom_lang_grid = view.findViewById(R.id.custom_lang_gridView);
		languageAdapter = new LanguageGridAdapter();
		custom_lang_grid.setAdapter(languageAdapter);

		btn_close_dialog = view.findViewById(R.id.btn_close_dialog);

		btn_close_dialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layout_language.setVisibility(View.GONE);
			}
		});

		btn_selectLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The picker opens only when a network connection is available; otherwise a toast
				// is shown.
				if (Utils.isNetworkConnectionAvailable(getContext())) {
					layout_language.setVisibility(View.VISIBLE);
					languageAdapter.notifyDataSetChanged();

				} else {
					Toast.makeText(getContext(), "No network connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		custom_lang_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
				// Stores both name and letter for the clicked index, then overwrites title 0 in
				// place so the same adapter shows the new name. `view` here is the fragment's root
				// view, not the clicked item, so the pager and tabs are looked up again and
				// reattached.
				sharedPreferences.edit().putString("user_selected_language", languagesNames[i]).commit();
				sharedPreferences.edit().putString("user_selected_language_local_text", languagesLetters[i])
						.commit();
				tv_primary_lang_preview.setText(languagesLetters[i]);
				layout_language.setVisibility(View.GONE);
				titles.set(0, languagesNames[i]);
				adapter.notifyDataSetChanged();

				pager = view.findViewById(R.id.pager);
				pager.setOffscreenPageLimit(Numboftabs);
				pager.setAdapter(adapter);
				tabLayout = view.findViewById(R.id.tabs);
				tabLayout.setupWithViewPager(pager);

			}
		});

		return view;
	}

	public class LanguageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Uses the drawable array, so the grid shows 12 cells.
			return languageList.length;
		}

		@Override
		public Object getItem(int i) {
			// getItem and getItemId carry no data; clicks work from the position alone.
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			// Inflates a fresh cell on every call instead of using the passed view. The tick shows
			// when the name equals the stored language exactly and case-sensitively, unlike the
			// case-insensitive match in prepareData.
			View gridView = null;

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate(R.layout.language_icon_layout, viewGroup, false);

			ViewHolder holder = new ViewHolder();

			holder.langButton = (ImageView) gridView.findViewById(R.id.iv_languageImage);
			holder.iv_languageSel = (ImageView) gridView.findViewById(R.id.iv_languageSel);

			if (languagesNames[position].equals(sharedPreferences.getString("user_selected_language", null))) {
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

	LanguageGridAdapter languageAdapter;
	ArrayList<String> localLangCharArr;
	/**
	 * One icon per language, in the same order as languagesNames.
	 */
	private Integer[] languageList = { R.drawable.ic_hindi, R.drawable.ic_telugu, R.drawable.ic_english,
			R.drawable.ic_kannada, R.drawable.ic_malayalam, R.drawable.ic_tamil, R.drawable.bengali_icon,
			R.drawable.ic_punjabi, R.drawable.ic_marati, R.drawable.urdu_image, R.drawable.ic_odia,
			R.drawable.ic_gujarati };

	// Pauses the players of all three feeds
	public void playerStatus() {

		// Each feed class's static player, when set, is told not to play when ready, which pauses
		// it without releasing it.
		if (PopularDubVideos.privious_player != null) {
			PopularDubVideos.privious_player.setPlayWhenReady(false);
		}
		if (LatestDubVideos.privious_player != null) {
			LatestDubVideos.privious_player.setPlayWhenReady(false);
		}
		if (FollowDubVideos.privious_player != null) {
			FollowDubVideos.privious_player.setPlayWhenReady(false);
		}

	}
}
