/*
 * Shows the signed-in user's profile. onCreateView binds the views, wires the click handlers and
 * the four-tab pager, and, if preferences report a login, fills in the names from preferences and
 * calls getProfileDetails. That method posts the email with Volley behind a loading dialog the
 * user cannot cancel, and passes the reply to processMyAccountDetails. processMyAccountDetails
 * updates the counts, bio, badge, social icons and avatar, and writes the names and privacy flags
 * back to SharedPreferences. The sharedPreferences field, the social links and photoUrl are shared
 * state that the click handlers read later. Returning from the edit screen with RESULT_CODE runs
 * the fetch again through onActivityResult.
 */
package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.FollowDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.LatestDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.PopularDubVideos;
import com.prirotix.voicy.MainActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.ServiceHelper;
import com.facebook.FacebookSdk;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Assigned near the end of onCreateView, after the listeners are registered but before any
     * click can run. onActivityResult and processMyAccountDetails depend on it being set.
     */
    SharedPreferences sharedPreferences;
    TextView tv_unique_userName, tv_displayName, tv_userBio;
    TextView tv_numberOfFans, tv_numberOfFollowing, tv_numberOfLikes, tv_numberOfViews;
    Button btn_edit_profile;
    Button btn_verified;
    RelativeLayout action_settings_ib;
    TabLayout tabLayout;
    public ProfileTabsPagerAdapter adapter;
    /**
     * Used both as the adapter's page count and as the pager's off-screen limit, so all four tab
     * pages stay created while the user swipes.
     */
    int Numboftabs = 4;
    ViewPager viewPager;
    SimpleDraweeView user_ProfilePic;
    String str_UserDisplayName, str_UserUniqueName;
    AppCompatDialog mProgressDialog;
    String user_email;
    LinearLayout layout_fans, layout_followings, layout_likes, layout_views;
    LinearLayout linearLayout_Tab;
    /**
     * Filled only by processMyAccountDetails. They are appended to the profile URLs on icon click
     * and passed to the edit screen, so before the first successful fetch they are null.
     */
    String facebookLink, instagramLink;
    ImageView iv_fbIcon, iv_instIcon;
    String photoUrl;
    /**
     * Its visibility follows the app bar collapse state set in onOffsetChanged, and
     * onHiddenChanged copies that state to the shared toolbar.
     */
    View view_Manage;
    /**
     * The result the edit screen must return for onActivityResult to refresh the profile; any
     * other result code is ignored.
     */
    public static final int RESULT_CODE = 111;
    private static final int REQUEST_CODE = 222;
    private static final int LOGOUT_REQUEST_CODE = 44;
    public static final int LOGOUT_RESULT_CODE = 33;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    public ProfileFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_fairloy, container, false);

        tv_unique_userName = view.findViewById(R.id.tv_unique_userName);
        tv_displayName = view.findViewById(R.id.tv_displayName);
        tv_userBio = view.findViewById(R.id.tv_userBio);
        tv_numberOfFans = view.findViewById(R.id.tv_numberOfFans);
        tv_numberOfFollowing = view.findViewById(R.id.tv_numberOfFollowing);
        tv_numberOfLikes = view.findViewById(R.id.tv_numberOfLikes);
        tv_numberOfViews = view.findViewById(R.id.tv_numberOfViews);
        btn_edit_profile = view.findViewById(R.id.btn_edit_profile);
        action_settings_ib = view.findViewById(R.id.action_settings_ib);
        linearLayout_Tab = view.findViewById(R.id.linearLayout_Tab);
        btn_verified = view.findViewById(R.id.btn_verified);
        view_Manage = view.findViewById(R.id.view_Manage);
        iv_fbIcon = view.findViewById(R.id.iv_fbIcon);
        iv_instIcon = view.findViewById(R.id.iv_instIcon);
        // Both icons start hidden and are shown only once the fetched profile holds a usable link.
        iv_fbIcon.setVisibility(View.GONE);
        iv_instIcon.setVisibility(View.GONE);
        iv_fbIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.facebook.com/" + facebookLink;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    // Runs only when starting the first intent throws, for example when nothing
                    // can handle the URL; it opens a fixed page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://www.facebook.com/sampleapppage")));
                }
            }
        });
        iv_instIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "https://www.instagram.com/" + instagramLink;
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://www.instagram.com/sampleapppage")));
                }
            }
        });
        btn_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the current bio text and the cached links and photo so the edit screen
                // starts filled in. The result comes back to onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(getActivity(), NewProfileUpdate.class);
                intent.putExtra("USER_BIO", tv_userBio.getText().toString());
                intent.putExtra("FBURL", facebookLink);
                intent.putExtra("INSTURL", instagramLink);
                intent.putExtra("PROFILE_PIC", photoUrl);
                startActivityForResult(intent, REQUEST_CODE);
            }

        });
        action_settings_ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Settings open only for a logged-in user; otherwise the tap does nothing.
                boolean isLoggedIn = sharedPreferences.getBoolean("LOGIN_STATUS", false);
                if (isLoggedIn) {
                    Intent i = new Intent(getActivity(), ProfileSettingsActivity.class);
                    startActivityForResult(i, LOGOUT_REQUEST_CODE);
                }

            }
        });
        layout_fans = view.findViewById(R.id.layout_fans);
        layout_followings = view.findViewById(R.id.layout_followings);
        layout_likes = view.findViewById(R.id.layout_likes);
        layout_views = view.findViewById(R.id.layout_views);
        layout_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the fans list only when an email was read from preferences and is not the
                // literal text "null".
                if (user_email != null) {
                    if (!user_email.equalsIgnoreCase("null")) {
                        Intent intent = new Intent(getActivity(), UserFansActivity.class);
                        intent.putExtra("EMAIL", user_email);
                        intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", true);
                        startActivity(intent);
                    }
                }
            }
        });

        layout_followings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the fans handler, this one passes user_email as it stands, without
                // checking it.
                Intent intent = new Intent(getActivity(), UserFolowingActivity.class);
                intent.putExtra("IS_FROM_ACCOUNT_ACTIVITY", true);
                intent.putExtra("EMAIL", user_email);
                startActivity(intent);
            }
        });
        user_ProfilePic = (SimpleDraweeView) view.findViewById(R.id.imageView);
        // On the first view creation photoUrl has not been fetched yet, so the avatar placeholder
        // is used. processMyAccountDetails loads the real picture once the reply arrives.
        Glide.with(FacebookSdk.getApplicationContext()).load(photoUrl)
                .placeholder(R.drawable.avatar)
                .circleCrop()
                .into(user_ProfilePic);

        adapter = new ProfileTabsPagerAdapter(getChildFragmentManager(), Numboftabs);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager_Item);
        viewPager.setOffscreenPageLimit(Numboftabs);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) view.findViewById(R.id.profile_tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Selects the first tab after a 100 ms delay, once the pager has been attached and laid
        // out.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        }, 100);
        // Everything below runs only for a logged-in user. When logged out, the name fields, the
        // toolbar and the app bar listener are left untouched.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean isLogin = sharedPreferences.getBoolean("LOGIN_STATUS", false);
        if (isLogin) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            str_UserDisplayName = sharedPreferences.getString("DISPLAY_NAME", null);
            str_UserUniqueName = sharedPreferences.getString("USER_NAME", null);
            user_email = sharedPreferences.getString("EMAIL", null);
            // The cached names are shown at once below. The network fetch, if there is a
            // connection, overwrites them when the reply arrives.
            if (Utils.isNetworkConnectionAvailable(getActivity())) {
                getProfileDetails(user_email);
            } else {
                Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
            }

            tv_unique_userName.setText("@" + str_UserUniqueName);
            tv_displayName.setText(str_UserDisplayName);

            MainActivity.toolbar.setVisibility(View.VISIBLE);
            MainActivity.toolBarText.setText(str_UserDisplayName);
            // Replaces the listener on the activity's static settings button each time this view
            // is created, so results return to this fragment.
            MainActivity.action_settings_ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(getActivity(), ProfileSettingsActivity.class);
                    startActivityForResult(i, LOGOUT_REQUEST_CODE);
                }
            });
            AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // Shows the toolbar and view_Manage once the app bar has scrolled to within 60
                    // px of fully collapsed. For example, with a height of 500 and an offset of
                    // -450, 450 > 440, so both become visible; at -400 both are hidden.
                    if (Math.abs(verticalOffset) > appBarLayout.getHeight() - 60) {
                        MainActivity.toolbar.setVisibility(View.VISIBLE);
                        view_Manage.setVisibility(View.VISIBLE);
                    } else {
                        MainActivity.toolbar.setVisibility(View.GONE);
                        view_Manage.setVisibility(View.GONE);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Pauses the static players held by the three video list screens. setPlayWhenReady(false)
     * stops playback without releasing the player, and each null check skips a screen that has
     * none.
     */
    public void playerStatus() {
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

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the activity toolbar to match the collapse state that view_Manage tracks. This
        // runs on both hide and show.
        if (view_Manage.getVisibility() == View.VISIBLE) {
            MainActivity.toolbar.setVisibility(View.VISIBLE);
        } else {
            MainActivity.toolbar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Method to call get profile api
     */
    public void getProfileDetails(String email) {
        // The dialog is dismissed in both the success and error callbacks, and again in
        // processMyAccountDetails. Because it cannot be cancelled, a reply is the only way the
        // user gets past it.
        mProgressDialog = new AppCompatDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mProgressDialog.setContentView(R.layout.dialog_background);
        ImageView imageView = mProgressDialog.findViewById(R.id.loading_iv);
        Glide.with(getContext())
                .load(R.raw.loading_anim)
                .into(imageView);
        mProgressDialog.show();
        JSONObject jsonObject = new JSONObject();

        URL url = null;
        try {
            // The body is a single field, {"EmailID": email}, posted to the base URL plus
            // "getuserprofile".
            url = new URL(ServiceHelper.getBaseURl() + "getuserprofile");
            jsonObject.put("EmailID", email);
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }
        System.out.println("Profile Parms >>>" + email);
        // A new queue is created for every call. Clearing its cache before adding the request
        // keeps a cached reply from being used.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url.toString(), jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressDialog.dismiss();
                        if (response != null) {
                            System.out.println("Profile Details >>>" + response.toString());
                            processMyAccountDetails(response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
                Toast.makeText(getContext(), "Server error", Toast.LENGTH_SHORT).show();

            }
        });
        // A 120000 ms timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.getCache().clear();
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Applies the reply only when "Status" is 1. Any other status, or a missing one, leaves the
     * screen as it was. A JSONException from a missing key stops processing at that point, and any
     * fields already applied stay applied.
     */
    public void processMyAccountDetails(String response) {
        String displayName;
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (response != null) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("Status")) {
                    int status = jsonObject.getInt("Status");
                    if (status == 1) {
                        // 0 and 1 set the comment notification flag. Any other value, or a missing
                        // key, leaves the stored flag unchanged.
                        if (jsonObject.has("CommentNotification")) {
                            int commentNotification = jsonObject.getInt("CommentNotification");
                            if (commentNotification == 0) {
                                sharedPreferences.edit().putBoolean("comment_notification_flag", false).commit();
                            } else if (commentNotification == 1) {
                                sharedPreferences.edit().putBoolean("comment_notification_flag", true).commit();
                            }
                        }
                        JSONObject jsonUserDetails = jsonObject.getJSONObject("UserDetails");
                        displayName = jsonUserDetails.getString("UserName");
                        str_UserDisplayName = displayName;
                        tv_displayName.setText(str_UserDisplayName);
                        //Bio
                        if (!jsonUserDetails.getString("Bio").equalsIgnoreCase("NA") && !jsonUserDetails.getString("Bio").equals(" ") && !jsonUserDetails.getString("Bio").equals("null")) {
                            tv_userBio.setText(jsonUserDetails.getString("Bio"));
                        } else {
                            tv_userBio.setText("No Bio yet");
                        }
                        //Followstext
                        tv_numberOfFans.setText(getCountwithSuffix(jsonUserDetails.getInt("Followers")));
                        tv_numberOfFollowing.setText(getCountwithSuffix(jsonUserDetails.getInt("Following")));

                        //Likes Text
                        tv_numberOfLikes.setText(getCountwithSuffix(jsonUserDetails.getInt("Likes")));

                        //Views Text
                        tv_numberOfViews.setText(getCountwithSuffix(jsonUserDetails.getInt("Hits")));

                        // The fetched names overwrite the cached ones, so the next onCreateView
                        // shows them before any network reply.
                        String uniqueName = jsonUserDetails.getString("UniqueName");
                        str_UserUniqueName = uniqueName;
                        tv_unique_userName.setText("@" + str_UserUniqueName);
                        sharedPreferences.edit().putString("USER_NAME", str_UserUniqueName).apply();
                        sharedPreferences.edit().putString("DISPLAY_NAME", str_UserDisplayName).apply();
                        sharedPreferences.edit().putBoolean("DATA_SET", true).commit();
                        // The badge is changed only when the key is present; without it, the badge
                        // keeps its current visibility.
                        if (jsonUserDetails.has("StarBadge")) {
                            int i = jsonUserDetails.getInt("StarBadge");
                            if (i == 1) {
                                btn_verified.setVisibility(View.VISIBLE);
                            } else {
                                btn_verified.setVisibility(View.GONE);
                            }
                        }
                        facebookLink = jsonUserDetails.getString("FBURL");
                        instagramLink = jsonUserDetails.getString("InstaURL");
                        // An icon is shown only for a link that is not null, "null" or "NA"
                        // (case-insensitive). The click handlers then append this value to the
                        // site URL.
                        if (facebookLink != null) {
                            if (!facebookLink.equalsIgnoreCase("null") && !facebookLink.equalsIgnoreCase("NA")) {
                                System.out.println("Face book >>>" + facebookLink);
                                iv_fbIcon.setVisibility(View.VISIBLE);
                            } else {
                                iv_fbIcon.setVisibility(View.GONE);
                            }
                        } else {
                            iv_fbIcon.setVisibility(View.GONE);
                        }
                        if (instagramLink != null) {
                            if (!instagramLink.equalsIgnoreCase("null") && !instagramLink.equalsIgnoreCase("NA")) {
                                System.out.println("InstagramLink >>>" + instagramLink);
                                iv_instIcon.setVisibility(View.VISIBLE);
                            } else {
                                iv_instIcon.setVisibility(View.GONE);
                            }
                        } else {
                            iv_instIcon.setVisibility(View.GONE);
                        }
                        // 0 stores false; every other number stores true. The duet flag below
                        // follows the same rule.
                        if (jsonUserDetails.getInt("DownloadVideoPrivacy") == 0) {
                            sharedPreferences.edit().putBoolean("video_download_flag", false).commit();
                        } else {
                            sharedPreferences.edit().putBoolean("video_download_flag", true).commit();
                        }
                        if (jsonUserDetails.getInt("DuetPrivacy") == 0) {
                            sharedPreferences.edit().putBoolean("duet_flag", false).commit();
                        } else {
                            sharedPreferences.edit().putBoolean("duet_flag", true).commit();
                        }

                        // Stored for the edit screen as well as loaded here, so both use the
                        // latest picture URL.
                        photoUrl = jsonUserDetails.getString("PhotoURL");
                        if (photoUrl != null) {
                            System.out.println("Profile pic >>>" + photoUrl);
                            Glide.with(FacebookSdk.getApplicationContext()).load(photoUrl)
                                    .placeholder(R.drawable.avatar)
                                    .circleCrop()
                                    .into(user_ProfilePic);
                        }


                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), "No response please try later", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Under 1000 the number is returned as it is. Otherwise exp is the whole number of thousands
     * in its base-1000 logarithm, which picks the suffix from "kMGTPE". For example, 1500 gives
     * exp 1 and "1.50k", and 2500000 gives exp 2 and "2.50M".
     */
    public static String getCountwithSuffix(long count) {
        if (count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.2f%c", count / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the edit screen's request code is handled here, and it refreshes the profile only
        // when that screen returned RESULT_CODE. It reloads the cached names and email, then
        // fetches again.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_CODE) {
                if (Utils.isNetworkConnectionAvailable(getActivity())) {
                    boolean isLoggedIn = sharedPreferences.getBoolean("LOGIN_STATUS", false);
                    if (isLoggedIn) {
                        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        str_UserDisplayName = sharedPreferences.getString("DISPLAY_NAME", null);
                        str_UserUniqueName = sharedPreferences.getString("USER_NAME", null);
                        user_email = sharedPreferences.getString("EMAIL", null);
                        if (Utils.isNetworkConnectionAvailable(getActivity())) {
                            getProfileDetails(user_email);
                        } else {
                            Toast.makeText(getActivity(), "No network connection.", Toast.LENGTH_SHORT).show();
                        }
                        tv_unique_userName.setText("@" + str_UserUniqueName);
                        tv_displayName.setText(str_UserDisplayName);
                    }
                } else {
                    Toast.makeText(getActivity(), "No network connection", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }
}
