/*
 * Shows the signed-in user's profile screen: display and unique names, bio, follower, following
 * and like counts, a round profile picture and a three-tab pager. Each onResume shows a loading
 * dialog that blocks the screen and starts GetMyAccountDetails. Its result reaches
 * processMyAccountDetails on the main thread, which fills the views, caches names and privacy
 * flags in the default SharedPreferences and closes the dialog. The picture lives in one file,
 * profilepic.jpg in the app-private "Prirotix" directory. The pick, crop and upload steps in
 * onActivityResult write that file, and setProfilePic and showCustomImageDialog read it.
 */
package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.app.Activity;
import android.app.Dialog;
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
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.adapter.AccountVideoFeedsAdapter;
import com.prirotix.slidingtab.AccountTabsPagerAdapter;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.AppUtils.ImageUtils;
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

public class UserProfileFragment extends Fragment {

    /**
     * Header avatar; it gets the round bitmap from setProfilePic, is cleared before a new picture
     * is shown, and is reset to the default avatar when logged out.
     */
    SimpleDraweeView user_dp_iv;
    String photoUrl;
    TextView user_display_name, user_unique_name_tv, likes_tv, user_uniqueName_tv, fallowing_tv_value, fans_tv_value;
    TabLayout tabLayout;
    ViewPager viewPager;
    Tracker mTracker;
    SharedPreferences sharedPreferences;
    ImageButton settings_button, change_dp;
    LinearLayout fans_linearLayout, followers_linearLayout;
    FragmentManager manager;
    AppBarLayout appbar;
    RelativeLayout relativeLayout;
    /**
     * Recreated on each onResume; each handled outcome of the account request closes it, and
     * onResume and onDestroy close one still showing.
     */
    AppCompatDialog mProgressDialog;
    Button btn_edit_user_profile, btn_verified;
    /**
     * Start from cached preference values in onResume, then processMyAccountDetails replaces them
     * with server values and writes them back to the preferences.
     */
    String str_UserDisplayName, str_UserUniqueName;
    /**
     * Read from the "EMAIL" preference on each resume and may be null when no one is signed in; it
     * goes to the account request and to the fans and following screens.
     */
    String user_email;
    String user_device_uniqueID;
    public static AccountVideoFeedsAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showCustomImageDialog() {
        // Opens a dialog that fills the screen on a dark background and shows the saved picture at
        // full size; a tap on its root layout closes it.
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_dp_layout);
        dialog.setCancelable(true);
        dialog.show();
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.background_dark);

        RelativeLayout relativeLayout = dialog.findViewById(R.id.rel_dialog_dp);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final SimpleDraweeView imageView = (SimpleDraweeView) dialog.findViewById(R.id.imageView);
        Bitmap bitmap;
        ContextWrapper cw = new ContextWrapper(getActivity());
        // getDir returns an app-private directory, creating it if needed; onActivityResult and
        // onResume rebuild the same directory and file name, so all of them must stay in step.
        File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);  //path is Prirotix
        File myPath = new File(directory, "profilepic.jpg");
        bitmap = BitmapFactory.decodeFile(myPath.getAbsolutePath());
        // If the file is missing or can't be decoded, decodeFile returns null and the dialog keeps
        // whatever image its layout defines.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    public void getImageFromGallery() {
        // Opens a chooser for any image type; request code 2 is the value onActivityResult matches
        // to start cropping.
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // First step, a picked image: the target file is created if absent, then Crop writes a
        // square crop of the picked Uri into that same file, overwriting it in place.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            ContextWrapper cw = new ContextWrapper(getActivity());
            File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);  //path is Prirotix
            File myPath = new File(directory, "profilepic.jpg");
            if (!myPath.exists()) {
                try {
                    myPath.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            Crop.of(data.getData(), Uri.fromFile(myPath))
                    .asSquare().start(getActivity());
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            if (Utils.isNetworkConnectionAvailable(getActivity())) {
                // Any exception thrown in this block is caught and ignored, so the steps after the
                // failing one are skipped without notice.
                try {
                    Bitmap bitmap;
                    ContextWrapper cw = new ContextWrapper(getActivity());
                    File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);  //path is Prirotix
                    File myPath = new File(directory, "profilepic.jpg");
                    myPath.getAbsolutePath();
                    bitmap = BitmapFactory.decodeFile(myPath.getAbsolutePath());
                    SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                    // The ID that names the uploaded object is the stored "USERID_AS_DEVICEID"
                    // value, or the device's ANDROID_ID when none is stored.
                    String UserId = appPreferences.getString("USERID_AS_DEVICEID", null);
                    String android_device_uniqueID;
                    if (UserId == null)
                        android_device_uniqueID = Settings.Secure.getString(FacebookSdk.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    else
                        android_device_uniqueID = UserId;
                    // The cropped image passes through ImageUtils and into a temp file before
                    // upload, while the local profilepic.jpg keeps the full crop, which is what
                    // the header shows.
                    Bitmap my_btmp = ImageUtils.getCompressedBitmap(bitmap, 100, 100);
                    UploadVideoToS3 jk = new UploadVideoToS3(getActivity(), getActivity());
                    File file = ImageUtils.bitmapToTempFile(getActivity(), my_btmp);
                    jk.uploadDp("prirotix-user/profilepic", android_device_uniqueID + "_profilepic.jpg", file, 1);
                    user_dp_iv.setImageBitmap(null);
                    // PHOTO_URL is built from the same ID and file name as the upload key, so the
                    // two must change together; commit() writes the preference at once.
                    String profile_url = "https://media.example/profilepic/" + android_device_uniqueID + "_profilepic.jpg";
                    sharedPreferences.edit().putString("PHOTO_URL", profile_url).commit();
                    setProfilePic(myPath.getAbsolutePath());
                } catch (Exception ex) {
                }
            } else {
                Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog left showing from an earlier resume is closed before the field points to a new
        // one, since nothing could reach the old one to close it afterwards.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = new AppCompatDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.dialog_background);
        // Glide loads an animated raw resource into the dialog's image view as the loading
        // indicator.
        Glide.with(getContext()).load(R.raw.loading_anim).into((ImageView) mProgressDialog.findViewById(R.id.loading_iv));
        mProgressDialog.show();
        mTracker.setScreenName("UserProfileFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        user_email = sharedPreferences.getString("EMAIL", null);
        // The request starts before the login check, so it also runs when logged out, with a
        // possibly null email; a Status 1 answer would still overwrite the views reset below.
        getMyAccountDetails(user_email);
        // Logged out: each control is made unclickable and the header shows empty names, zero
        // counts and the default avatar.
        if (!sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
            settings_button.setClickable(false);
            change_dp.setClickable(false);
            btn_edit_user_profile.setClickable(false);
            btn_verified.setClickable(false);
            fans_linearLayout.setClickable(false);
            followers_linearLayout.setClickable(false);
            user_display_name.setText("");
            user_unique_name_tv.setText("");
            likes_tv.setText("0");
            user_uniqueName_tv.setText("");
            fallowing_tv_value.setText("0");
            fans_tv_value.setText("0");
            user_dp_iv.setImageResource(R.drawable.avatar);
        } else {
            // Logged in: the cached names from preferences show at once, and the local picture
            // file is drawn if present, until the server response arrives.
            str_UserDisplayName = sharedPreferences.getString("DISPLAY_NAME", null);
            str_UserUniqueName = sharedPreferences.getString("USER_NAME", null);
            user_uniqueName_tv.setText("@" + str_UserUniqueName);
            user_display_name.setText(str_UserDisplayName);
            settings_button.setClickable(true);
            change_dp.setClickable(true);
            btn_edit_user_profile.setClickable(true);
            btn_verified.setClickable(true);
            fans_linearLayout.setClickable(true);
            followers_linearLayout.setClickable(true);
            ContextWrapper cw = new ContextWrapper(getActivity());
            File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);  //path is Prirotix
            File myPath = new File(directory, "profilepic.jpg");
            setProfilePic(myPath.getAbsolutePath());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void setProfilePic(String profilePicpath) {
        // Scales the decoded file to 200×200 without filtering and paints it through a
        // BitmapShader as a circle of radius 100 centred at (100,100). The fresh ARGB_8888 bitmap
        // starts transparent, so the corners stay clear and the avatar looks round. A missing file
        // leaves the current image.
        Bitmap b = BitmapFactory.decodeFile(profilePicpath);
        if (b != null) {
            final Bitmap bitmap = Bitmap.createScaledBitmap(b, 200, 200, false);
            Bitmap tmpBmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);
            Canvas c = new Canvas(tmpBmp);
            c.drawCircle(100, 100, 100, paint);
            user_dp_iv.setImageBitmap(tmpBmp);
        }
    }

    public static String getCountwithSuffix(long unit) {
        // Values below 1000, negatives included, come back as plain digits. Otherwise exp counts
        // whole powers of 1000 in unit, found with logarithms, and picks the suffix: 1500 gives
        // exp 1 and "1.50 k"; 2,500,000 gives exp 2 and "2.50 M". String.format uses the default
        // locale, so the decimal separator can vary.
        if (unit < 1000) return "" + unit;
        int exp = (int) (Math.log(unit) / Math.log(1000));
        return String.format("%.2f %c", unit / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * Static, so every instance shares it; it is reset to 0 each time this fragment builds its
     * view.
     */
    public static int userSelectedField;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a loading dialog still showing so it does not outlive the fragment.
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_user_profile, container, false);
        settings_button = (ImageButton) rootView.findViewById(R.id.action_settings_ib);
        user_display_name = (TextView) rootView.findViewById(R.id.user_id_tv);
        likes_tv = (TextView) rootView.findViewById(R.id.likes_value_textview);
        user_unique_name_tv = (TextView) rootView.findViewById(R.id.user_bio_tv);
        change_dp = (ImageButton) rootView.findViewById(R.id.change_dp_ib);
        fallowing_tv_value = (TextView) rootView.findViewById(R.id.fallowers_value_textview);
        fans_tv_value = (TextView) rootView.findViewById(R.id.fans_value_textview);
        user_uniqueName_tv = (TextView) rootView.findViewById(R.id.tv_unique_userName);
        // The tracker comes from the app's Application class here; onResume uses it, and the
        // fragment lifecycle runs this method first.
        mTracker = ((Application) getActivity().getApplication()).getDefaultTracker();
        userSelectedField = 0;
        user_dp_iv = (SimpleDraweeView) rootView.findViewById(R.id.imageView);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        fans_linearLayout = (LinearLayout) rootView.findViewById(R.id.fans_ll);
        followers_linearLayout = (LinearLayout) rootView.findViewById(R.id.followers_ll);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        relativeLayout = (RelativeLayout) rootView.findViewById(R.id.view);
        btn_edit_user_profile = (Button) rootView.findViewById(R.id.btn_edit_profile);
        btn_verified = (Button) rootView.findViewById(R.id.btn_verified);
        viewPager = (ViewPager) rootView.findViewById(R.id.fragViewpager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        ArrayList<String> userHeaders = new ArrayList<>();
        userHeaders.add("My Dubs");
        userHeaders.add("My Uploads");
        userHeaders.add("Favourites");
        // The adapter gets the child fragment manager, so the tab pages are nested in this
        // fragment; the header list gives both the titles and the page count of three.
        viewPager.setAdapter(new AccountTabsPagerAdapter(getChildFragmentManager(), userHeaders, userHeaders.size()));
        tabLayout.setupWithViewPager(viewPager);
        manager = getActivity().getSupportFragmentManager();
        // A tapped tab selects its page; reselecting a tab does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                return;
            }
        });
        fans_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fans screen opens only when an email is stored and is not the literal text
                // "null".
                if (user_email != null && !user_email.equalsIgnoreCase("null")) {
                    Intent intent = new Intent(getActivity(), UserFansActivity.class);
                    intent.putExtra("EMAIL", user_email);
                    intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", true);
                    startActivity(intent);
                }
            }
        });
        followers_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The following screen opens with the email as it is, null included.
                Intent intent = new Intent(getActivity(), UserFolowingActivity.class);
                intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", true);
                intent.putExtra("EMAIL", user_email);
                startActivity(intent);
            }
        });
        settings_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens only when logged in, started for a result with request code 1.
                if (sharedPreferences.getBoolean("LOGIN_STATUS", false)) {

                    Intent intent = new Intent(getActivity(), ProfileSettingsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 1);
                }
            }
        });
        change_dp.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             getImageFromGallery();
                                         }
                                     }

        );
        user_dp_iv.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              showCustomImageDialog();
                                          }
                                      }

        );

        btn_edit_user_profile.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         // Passes the bio view's current text, which can be
                                                         // the "no Bio yet" placeholder set by
                                                         // processMyAccountDetails.
                                                         Intent intent = new Intent(getActivity(), NewProfileUpdate.class);
                                                         intent.putExtra("USER_BIO", user_unique_name_tv.getText().toString());
                                                         startActivity(intent);
                                                     }
                                                 }

        );
        return rootView;
    }

    //Execute get My Account Details
    public void getMyAccountDetails(String userFeedUserEmail) {
        // Without a network a toast appears and the loading dialog closes at once, since no
        // response will come to close it.
        if (Utils.isNetworkConnectionAvailable(getActivity())) {
            GetMyAccountDetails getUpcomingMeetings = new GetMyAccountDetails(userFeedUserEmail);
            getUpcomingMeetings.execute();
        } else {
            Toast.makeText(getActivity(), "no network connection.", Toast.LENGTH_SHORT).show();
            mProgressDialog.dismiss();
        }
    }

    //Process get My Account Details
    public void processMyAccountDetails(String myAccountDetails) {
        // Only Status 1 updates anything; each other handled outcome just closes the loading
        // dialog. getInt, getString and getJSONObject throw JSONException on a missing key, so a
        // partial response keeps the fields applied up to that key, then the catch closes the
        // dialog.
        try {
            if (myAccountDetails != null) {
                JSONObject jsonObject = new JSONObject(myAccountDetails);
                //Putting server response to shared preferences once we get the account details
                if (jsonObject.has("Status")) {
                    if (jsonObject.getInt("Status") == 1) {
                        // CommentNotification 0 or 1 sets the flag; any other value, or no key,
                        // leaves the stored flag as it was.
                        if (jsonObject.has("CommentNotification")) {
                            int b = jsonObject.getInt("CommentNotification");
                            if (b == 0) {
                                sharedPreferences.edit().putBoolean("comment_notification_flag", false).commit();
                            } else if (b == 1) {
                                sharedPreferences.edit().putBoolean("comment_notification_flag", true).commit();
                            }
                        }
                        jsonObject = jsonObject.getJSONObject("UserDetails");
                        str_UserDisplayName = jsonObject.getString("UserName");
                        user_display_name.setText(str_UserDisplayName);
                        // The bio counts as empty when it is "NA" in any case, a single space or
                        // the text "null".
                        if (jsonObject.getString("Bio").equalsIgnoreCase("NA") || jsonObject.getString("Bio").equals(" ") || jsonObject.getString("Bio").equals("null"))
                            user_unique_name_tv.setText("no Bio yet");
                        else
                            user_unique_name_tv.setText(jsonObject.getString("Bio"));
                        // Counts are read as int and shortened by getCountwithSuffix; for example
                        // 12000 followers shows as "12.00 k".
                        fans_tv_value.setText(getCountwithSuffix(jsonObject.getInt("Followers")));
                        fallowing_tv_value.setText(getCountwithSuffix(jsonObject.getInt("Following")));
                        likes_tv.setText(getCountwithSuffix(jsonObject.getInt("Likes")));
                        str_UserUniqueName = jsonObject.getString("UniqueName");
                        user_uniqueName_tv.setText("@" + str_UserUniqueName);
                        // apply() saves in the background, unlike the commit() calls used for the
                        // flags.
                        sharedPreferences.edit().putString("USER_NAME", str_UserUniqueName).apply();
                        sharedPreferences.edit().putString("DISPLAY_NAME", str_UserDisplayName).apply();
                        // StarBadge 1 shows the verified button and any other value hides it; with
                        // no key the button keeps its visibility.
                        if (jsonObject.has("StarBadge")) {
                            int starbadge = jsonObject.getInt("StarBadge");
                            if (starbadge == 1) {
                                btn_verified.setVisibility(View.VISIBLE);
                            } else {
                                btn_verified.setVisibility(View.GONE);
                            }

                        }
                        // A value of 0 stores false and any other value stores true; both privacy
                        // keys must be present, or JSONException ends processing here.
                        if (jsonObject.getInt("DownloadVideoPrivacy") == 0) {
                            sharedPreferences.edit().putBoolean("video_download_flag", false).commit();
                        } else
                            sharedPreferences.edit().putBoolean("video_download_flag", true).commit();
                        if (jsonObject.getInt("DuetPrivacy") == 0) {
                            sharedPreferences.edit().putBoolean("duet_flag", false).commit();
                        } else
                            sharedPreferences.edit().putBoolean("duet_flag", true).commit();
                        photoUrl = jsonObject.getString("PhotoURL");

                        if (photoUrl != null) {
                            photoUrl.equalsIgnoreCase("na");
                        }
                        mProgressDialog.dismiss();
                    } else {
                        mProgressDialog.dismiss();
                    }
                } else {
                    mProgressDialog.dismiss();
                }
            } else {
                mProgressDialog.dismiss();
                Toast.makeText(getActivity(), "no response please try later", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mProgressDialog.dismiss();
        }

    }

    //Get My Account Details
    public class GetMyAccountDetails extends AsyncTask<String, Void, String> {
        String userEmail;

        GetMyAccountDetails(String userEmailId) {
            userEmail = userEmailId;
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, taking the email from the constructor rather than from
            // params; a socket timeout yields null, which processMyAccountDetails reports with the
            // "no response" toast.
            RequestService requestService = new RequestService(FacebookSdk.getApplicationContext());
            String responseString = null;
            try {
                responseString = requestService.getUserProfileDetails(userEmail);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            }
            return responseString;
        }

        @Override
        protected void onPostExecute(String requestViewResponse) {
            // onPostExecute runs on the main thread, so processMyAccountDetails can update views
            // directly.
            super.onPostExecute(requestViewResponse);
            processMyAccountDetails(requestViewResponse);
        }
    }

}
