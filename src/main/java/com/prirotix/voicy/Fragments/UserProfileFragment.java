/*
 * Shows the signed-in user's profile screen. onCreateView binds the views and wires their clicks.
 * Each onResume starts a background request for the account details, then fills in the name, bio,
 * counts, badge and privacy flags from the JSON reply. The avatar is kept as profilepic.jpg in a
 * private app directory: choosing a new one goes gallery, then square crop into that file, then
 * upload, and the circular avatar is redrawn from the same file. Default SharedPreferences carry
 * the shared state: login status, email, device id, photo URL and the flags copied from the reply.
 */
package com.prirotix.voicy.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.prirotix.R;
import com.prirotix.adapter.AccountVideoFeedsAdapter;
import com.prirotix.slidingtab.AccountTabsPagerAdapter;
import com.prirotix.voicy.ActivityEditUserProfile;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.AppUtils.ImageUtils;
import com.prirotix.voicy.ProfileSettingsActivity;
import com.prirotix.voicy.UserFansActivity;
import com.prirotix.voicy.UserFolowingActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.UploadVideoToS3;
import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in onCreateView, which runs before onResume, so onResume and the reply handler
 * can use these fields without a lookup of their own.
 */
public class UserProfileFragment extends Fragment {
	TextView user_name_tv, likes_tv , fallowing_tv_value, fans_tv_value;
	TextView user_unique_name_tv , user_uniqueName_tv;
	/**
	 * Static, so it is shared by every instance; onCreateView sets it back to 0 each time a view
	 * is built.
	 */
	public static  int userSelectedField;
	ProgressDialog progressDialog;
	LinearLayout fans_linearLayout;
	LinearLayout followers_linearLayout;
	Button btn_edit_user_profile;
	FragmentManager manager;
	ImageButton change_dp;
	ImageButton settings_button;
	Button btn_verified;
	AppBarLayout appbar;
    RelativeLayout relativeLayout;
	SharedPreferences sharedPreferences;
	SimpleDraweeView user_dp_iv;
	String photoUrl,  user_email , user_device_uniqueID;
	public static AccountVideoFeedsAdapter adapter;
	TabLayout tabLayout;
	ViewPager viewPager;
	/**
	 * Filled from the "UniqueName" field of the reply and passed to the edit screen. It stays null
	 * until the first successful reply.
	 */
	String user_unique_name_str;
	Tracker mTracker;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Opens a full-screen dark dialog that shows the stored avatar file at full size; a tap
	 * anywhere on the root layout closes it.
	 */
	public void showCustomImageDialog() {
		final Dialog dialog = new Dialog(getActivity());

		dialog.setContentView(R.layout.dialog_dp_layout);
		dialog.setCancelable(true);
		dialog.show();
		// The window is resized only after show(), so the dialog fills the screen instead of
		// wrapping its content.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

		RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.rel_dialog_dp);
		relativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		SimpleDraweeView imageView = (SimpleDraweeView) dialog.findViewById(R.id.imageView);

		// getDir gives the same app-private directory that the crop step writes into and that
		// setProfilePic reads from, so all three work on one file.
		ContextWrapper cw = new ContextWrapper(getActivity());
		File directory =cw.getDir("Prirotix", Context.MODE_PRIVATE);


		File mypath=new File(directory,"profilepic.jpg");



		Bitmap bmImg = BitmapFactory.decodeFile(mypath.getAbsolutePath());
		// If no avatar has been saved yet, decodeFile returns null and the dialog keeps whatever
		// image its layout declares.
		if(bmImg!=null)
			imageView.setImageBitmap(bmImg);
	}
	/**
	 * Request code 2 is what onActivityResult matches to start cropping the picked image.
	 */
	public void getImageFromGallery() {
		Intent intent = new Intent();
		// Show only images, no videos or anything else
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// Always show the chooser (if there are multiple options available)
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This branch handles the picked image. Its result is cropped into the avatar file, and
		// the crop result comes back under Crop.REQUEST_CROP.
		if (requestCode == 2 && resultCode==Activity.RESULT_OK) {
			ContextWrapper cw = new ContextWrapper(getActivity());
			File directory =cw.getDir("Prirotix", Context.MODE_PRIVATE);
			File destination=new File(directory,"profilepic.jpg");
			// Makes sure the crop output file exists before its Uri is handed to the crop screen;
			// a failure is only logged.
			if (!destination.exists()) {
				try {
					destination.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// asSquare keeps the crop 1:1, so the later 200x200 circle and the 100x100 compression
			// do not distort it.
			Crop.of(data.getData(), Uri.fromFile(destination)).asSquare().start(getActivity());
		}
		else if (requestCode == Crop.REQUEST_CROP && resultCode==Activity.RESULT_OK) {

			// Without a network connection nothing is uploaded and the on-screen avatar is not
			// redrawn; only a toast is shown.
			if (Utils.isNetworkConnectionAvailable(getActivity())) {
				try {
					ContextWrapper cw = new ContextWrapper(getActivity());
					File directory =cw.getDir("Prirotix", Context.MODE_PRIVATE);


					File mypath=new File(directory,"profilepic.jpg");
					mypath.getAbsolutePath();
					Bitmap bmImg = BitmapFactory.decodeFile(mypath.getAbsolutePath());
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
					// A stored "USERID_AS_DEVICEID" value is used first, and ANDROID_ID only when
					// none is stored. This id names both the uploaded object and the stored URL.
					String user_id_from_local = preferences.getString("USERID_AS_DEVICEID", null);
					String user_device_id_str = null;
					if (user_id_from_local != null)
						user_device_id_str = user_id_from_local;
					else {
						ContentResolver resolver = FacebookSdk.getApplicationContext()
								.getContentResolver();
						user_device_id_str = Settings.Secure.getString(resolver,
								Settings.Secure.ANDROID_ID);
					}
					// The bitmap is compressed through ImageUtils with 100 and 100 before upload;
					// the local file is left as cropped.
					bmImg= ImageUtils.getCompressedBitmap(bmImg,100,100);

					UploadVideoToS3 uploader = new UploadVideoToS3(getActivity(), getActivity());
					File file = ImageUtils.bitmapToTempFile(getActivity(), bmImg);
					// The upload key is built from the device id. For example, id abc gives
					// abc_profilepic.jpg under the prirotix-user/profilepic prefix.
					uploader.uploadDp("prirotix-user/profilepic", user_device_id_str+"_profilepic.jpg",file, 1);

					user_dp_iv.setImageBitmap(null);
					// The URL is built from the same device id as the upload key and saved as
					// PHOTO_URL; nothing waits for the upload to finish.
					String uploadedPhotoUrl="https://media-cdn.example/profilepic/" + user_device_id_str + "_profilepic.jpg";
					sharedPreferences.edit().putString("PHOTO_URL", uploadedPhotoUrl).commit();

					// The view is cleared above and then redrawn from the full-size local crop,
					// not from the compressed copy.
					setProfilePic(mypath.getAbsolutePath());
				} catch (Exception e) {

				}
			} else {
				Toast.makeText(getActivity(), "no network connection",  Toast.LENGTH_SHORT).show();
			}
		}


	}








	@Override
	public void onHiddenChanged(boolean isHidden) {
		super.onHiddenChanged(isHidden);
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();


		// mTracker is assigned in onCreateView, so that method must have run before this one.
		mTracker.setScreenName("UserProfileFragment");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Email and login status are read again on every resume, so changes made on other screens,
		// such as logging in or out, show up when the user returns.
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		user_email = sharedPreferences.getString("EMAIL", null);
		// The account request runs whether or not the user is logged in; its reply can later fill
		// in fields that the logged-out branch just blanked.
		getMyAccountDetails(user_email);
		// When logged out, every action control is made non-clickable, and the counters and names
		// are reset to placeholders with the default avatar.
		if(!sharedPreferences.getBoolean("LOGIN_STATUS",false)){

			settings_button.setClickable(false);
			change_dp.setClickable(false);
			btn_edit_user_profile.setClickable(false);
			btn_verified.setClickable(false);
			fans_linearLayout.setClickable(false);
			followers_linearLayout.setClickable(false);

			user_name_tv.setText("");
			user_unique_name_tv.setText("");
			likes_tv.setText("0");
			user_uniqueName_tv.setText("");
			fallowing_tv_value.setText("0");
			fans_tv_value.setText("0");

			user_dp_iv.setImageResource(R.drawable.avatar);
		}else{
			settings_button.setClickable(true);
			change_dp.setClickable(true);
			btn_edit_user_profile.setClickable(true);
			btn_verified.setClickable(true);
			fans_linearLayout.setClickable(true);
			followers_linearLayout.setClickable(true);
			ContextWrapper cw = new ContextWrapper(getActivity());
			File directory =cw.getDir("Prirotix", Context.MODE_PRIVATE);


			// When logged in, the avatar is redrawn from the local file; if the file is missing,
			// setProfilePic leaves the view as it is.
			File mypath=new File(directory,"profilepic.jpg");
			setProfilePic(mypath.getAbsolutePath());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	/**
	 * Draws the image at the given path as a 200x200 circle. A file that cannot be decoded leaves
	 * the view unchanged.
	 */
	private void setProfilePic(String resultUri) {
		Bitmap bitmap_dp = BitmapFactory.decodeFile(resultUri);
		if (bitmap_dp != null) {
			// Scaling to exactly 200x200 matches the target bitmap, so the shader maps one pixel
			// to one pixel without tiling.
			bitmap_dp = Bitmap.createScaledBitmap(bitmap_dp, 200, 200, false);
			// A new ARGB_8888 bitmap starts fully transparent, so the corners outside the circle
			// stay see-through.
			Bitmap circleBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);

			BitmapShader shader = new BitmapShader(bitmap_dp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(shader);
			paint.setAntiAlias(true);

			Canvas c = new Canvas(circleBitmap);
			// Centre (100,100) and radius 100 give the largest circle that fits the 200x200
			// bitmap.
			c.drawCircle(100, 100, 100, paint);
			user_dp_iv.setImageBitmap(circleBitmap);
		}
	}

	/**
	 * Formats a count with a metric suffix and two decimals. For example, 1500 gives "1.50 k" and
	 * 2500000 gives "2.50 M".
	 */
	public static String getCountwithSuffix(long count) {
		// Values below 1000, including 0 and negatives, are returned as plain digits.
		if (count < 1000) return "" + count;
		// exp is the number of whole groups of three digits. For 2500000, ln(2500000)/ln(1000) is
		// about 2.13, which truncates to 2.
		int exp = (int) (Math.log(count) / Math.log(1000));
		// The count is divided by 1000^exp, and the suffix is taken at exp-1 in "kMGTPE". The
		// string has six letters, which is enough for any long value.
		return String.format("%.2f %c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the fragment is destroyed is dismissed here; the null check
		// covers the case where none was created.
		if (progressDialog != null) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_user_profile, container, false);
		settings_button = (ImageButton) view.findViewById(R.id.action_settings_ib);
		user_name_tv = (TextView) view.findViewById(R.id.user_id_tv);
		likes_tv = (TextView) view.findViewById(R.id.likes_value_textview);
		user_unique_name_tv = (TextView) view.findViewById(R.id.user_bio_tv);
		change_dp = (ImageButton) view.findViewById(R.id.change_dp_ib);
		fallowing_tv_value = (TextView) view.findViewById(R.id.fallowers_value_textview);
		fans_tv_value = (TextView) view.findViewById(R.id.fans_value_textview);
		user_uniqueName_tv = (TextView) view.findViewById(R.id.tv_unique_userName);
		mTracker = ((Application)getActivity().getApplication()).getDefaultTracker();


		userSelectedField = 0;

		user_dp_iv = (SimpleDraweeView) view.findViewById(R.id.imageView);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

		fans_linearLayout = (LinearLayout) view.findViewById(R.id.fans_ll);
		followers_linearLayout = (LinearLayout) view.findViewById(R.id.followers_ll);
		appbar = (AppBarLayout) view.findViewById(R.id.appbar);
		relativeLayout = (RelativeLayout) view.findViewById(R.id.view);
		btn_edit_user_profile = (Button) view.findViewById(R.id.btn_edit_profile);
		btn_verified = (Button) view.findViewById(R.id.btn_verified);

		viewPager = (ViewPager) view.findViewById(R.id.fragViewpager);
		tabLayout = (TabLayout) view.findViewById(R.id.tabs);
		ArrayList<String> tabsList = new ArrayList<>();
		tabsList.add("My Dubs");
		tabsList.add("My Uploads");
		tabsList.add("Favourites");
		// The three tab titles in this list set both the tab labels and the page count passed to
		// the pager adapter.
		AccountTabsPagerAdapter adapter = new AccountTabsPagerAdapter(getChildFragmentManager(), tabsList, tabsList.size());
		viewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(viewPager);
		manager=getActivity().getSupportFragmentManager();
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Moves the pager to match the selected tab, in addition to the link made by
				// setupWithViewPager.
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

		fans_linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fans screen opens only when an email is stored, and not when the stored text
				// is the word "null" in any case.
				if (user_email != null && !user_email.equalsIgnoreCase("null")) {
					Intent fans_intent = new Intent(getActivity(), UserFansActivity.class);
					fans_intent.putExtra("EMAIL", user_email);
					fans_intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", true);
					startActivity(fans_intent);
				}
			}
		});

		followers_linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent followers_intent = new Intent(getActivity(), UserFolowingActivity.class);
				followers_intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", true);
				followers_intent.putExtra("EMAIL", user_email);
				startActivity(followers_intent);
			}
		});


		settings_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(sharedPreferences.getBoolean("LOGIN_STATUS",false)) {
					Intent intent = new Intent(getActivity(), ProfileSettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The settings screen only opens when LOGIN_STATUS is true, even though
					// onResume already sets the button's clickability.
					startActivityForResult(intent, 1);
				}
			}
		});

		change_dp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                getImageFromGallery();

			}
		});
		user_dp_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomImageDialog();
			}
		});
		btn_edit_user_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), ActivityEditUserProfile.class);
				// The edit screen gets the name and bio as they are shown. The bio may be the "no
				// Bio yet" placeholder.
				i.putExtra("USER_NAME", user_name_tv.getText().toString());
				i.putExtra("USER_BIO", user_unique_name_tv.getText().toString());
				i.putExtra("USER_UNIQUE_NAME", user_unique_name_str);
				startActivity(i);
			}
		});

		return view;
	}


	/**
	 * Starts the profile request in the background when a connection is available; otherwise the
	 * user only gets a toast and the views keep their current values.
	 */
	public void getMyAccountDetails(String userEmail) {
		if (Utils.isNetworkConnectionAvailable(getActivity())) {
			GetMyAccountDetails getMyAccountDetails_task_obj = new GetMyAccountDetails(userEmail);
			getMyAccountDetails_task_obj.execute();
		} else {
			Toast.makeText(getActivity(), "no network connection.",  Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Loads the profile for the email given to the constructor; the execute() arguments are not
	 * used.
	 */
	public class GetMyAccountDetails extends AsyncTask<String, Void, String> {

		String userEmail;
		GetMyAccountDetails(String userEmail) {
			this.userEmail = userEmail;
		}


		@Override
		protected String doInBackground(String... strings) {
			RequestService webApiService_obj = new RequestService(FacebookSdk.getApplicationContext());
			String getMyAccountDetailsResworkson = null;
			try {
				getMyAccountDetailsResworkson = webApiService_obj.getUserProfileDetails(userEmail);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			}
			// A socket timeout leaves the result null, which processMyAccountDetails reports with
			// a toast.
			return getMyAccountDetailsResworkson;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			// onPostExecute runs on the main thread, so the reply handler can update views
			// directly.
			processMyAccountDetails(response);
		}
	}

	/**
	 * Parses the profile reply and applies it to the views and preferences. Only a reply with
	 * Status 1 changes anything.
	 */
	public void processMyAccountDetails(String response) {
		if (response != null) {
			try {
				JSONObject myAccountDetails_json_obj = new JSONObject(response);
				if (myAccountDetails_json_obj.has("Status")) {
					int status_code = myAccountDetails_json_obj.getInt("Status");
					if (status_code == 1) {
						// Only the values 0 and 1 change the comment notification flag; a missing
						// key or any other value leaves the stored flag as it was.
						if(myAccountDetails_json_obj.has("CommentNotification")){
							int commentNotification = myAccountDetails_json_obj.getInt("CommentNotification");
							if(commentNotification==0){
								sharedPreferences.edit().putBoolean("comment_notification_flag",false).commit();
							}else if(commentNotification==1){
								sharedPreferences.edit().putBoolean("comment_notification_flag",true).commit();
							}
						}

						// getJSONObject and getString throw JSONException when a key is missing.
						// The exception skips every later step, so views already updated keep
						// their new values and the rest keep their old ones.
						JSONObject userDetails = myAccountDetails_json_obj.getJSONObject("UserDetails");
						user_name_tv.setText(userDetails.getString("UserName"));
						String bio = userDetails.getString("Bio");
						// A bio of "NA" in any case, or a single space, is shown as the
						// placeholder text instead.
						if (bio.equalsIgnoreCase("NA") || bio.equals(" ")) {
							user_unique_name_tv.setText("no Bio yet");
						} else {
							user_unique_name_tv.setText(userDetails.getString("Bio"));
						}
						fans_tv_value.setText(getCountwithSuffix(userDetails.getInt("Followers")));
						fallowing_tv_value.setText(getCountwithSuffix(userDetails.getInt("Following")));
						likes_tv.setText(getCountwithSuffix(userDetails.getInt("Likes")));
						user_unique_name_str = userDetails.getString("UniqueName");
						user_uniqueName_tv.setText("@" + user_unique_name_str);

						// The verified badge is shown only when StarBadge is 1 and hidden for
						// other values; a missing key leaves its visibility unchanged.
						if(userDetails.has("StarBadge")){
							if(userDetails.getInt("StarBadge")==1){
								btn_verified.setVisibility(View.VISIBLE);
							}else{
								btn_verified.setVisibility(View.GONE);
							}
						}

						// DownloadVideoPrivacy 0 stores false, and any other number stores true;
						// DuetPrivacy below is handled the same way.
						if(userDetails.getInt("DownloadVideoPrivacy")==0){
							sharedPreferences.edit().putBoolean("video_download_flag",false).commit();
						}else{
							sharedPreferences.edit().putBoolean("video_download_flag",true).commit();
						}
						if(userDetails.getInt("DuetPrivacy")==0){
							sharedPreferences.edit().putBoolean("duet_flag",false).commit();
						}else{
							sharedPreferences.edit().putBoolean("duet_flag",true).commit();
						}
						// The reply's photo URL is kept in a field; the avatar view itself is
						// drawn from the local file.
						photoUrl = userDetails.getString("PhotoURL");
						if (photoUrl != null) {
							photoUrl.equalsIgnoreCase("na");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getActivity(), "no response please try later",  Toast.LENGTH_SHORT).show();
		}
	}


}
