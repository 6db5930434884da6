/*
 * Lets the user edit their profile: display name, unique user name, bio, Facebook and Instagram
 * handles, and profile picture. onCreate fills the fields from default shared preferences and the
 * launching intent's extras, then wires the click handlers. Picking a gallery image decodes it,
 * scales it, encodes it as base64 PNG and uploads it at once through updateUserProfileDp,
 * separately from Save. Save validates the user name, optionally asks the server whether a new one
 * is free (checkUserUniqueName), then updateDetails builds the JSON body, UpdateUserProfileDetails
 * posts it, and updateResponseParsing stores the names and closes the screen with result 111. The
 * flag updateUnique and the facebookLink/instagramLink fields carry state from the earlier steps
 * into the body that updateDetails builds.
 */
package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.FollowDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.LatestDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.PopularDubVideos;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each network action shows loading_iv while its request runs and hides it again in both the
 * success and the error callback.
 */
public class NewProfileUpdate extends AppCompatActivity {
    SimpleDraweeView dp_imageView;
    RelativeLayout layout_ImageChange;
    TextView display_name_tv, user_name_tv;
    SharedPreferences sharedPreferences;
    EditText et_displayName, et_userName, et_bio;
    Button btn_Save;
    RelativeLayout layout4;
    ImageView loading_iv;
    Tracker mTracker;
    ImageView iv_EditBtn;
    TextView tv_addFacebook, tv_addInstagram;
    /**
     * Request code for the gallery pick; onActivityResult only handles results that carry this
     * code.
     */
    private static int RESULT_LOAD_IMG = 1;
    String imageUrl, str_UserUniqueName;
    String str_UserDisplayName;
    AppCompatDialog progressDialog;
    String oldUniqueName;
    /**
     * Set to true only after the server reports a new user name as available. updateDetails adds
     * UniqueName only while it is true, and nothing in this class sets it back to false.
     */
    boolean updateUnique = false;
    /**
     * Base64 text of the last picked image, the same string that is passed to updateUserProfileDp.
     */
    String str_encodedBitmap = null;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /* for social url*/
    String facebookLink = "Add Facebook", instagramLink = "Add Instagram";
    /**
     * Base URLs are only put in front of the handle for display; the stored and sent values are
     * the bare handles.
     */
    String faceBookURl = "https://www.facebook.com/", instaURL = "https://www.instagram.com/";
    /**
     * Handles received from the launching intent. They only prefill the dialog and are not copied
     * into facebookLink/instagramLink, so an unchanged existing handle is not resent on Save.
     */
    String oldFBURL = null, oldInstaURL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_profile_update);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Both names are null when the keys are absent. updateResponseParsing writes them back
        // after a successful save, so the next launch shows the saved values.
        str_UserDisplayName = sharedPreferences.getString("DISPLAY_NAME", null);
        oldUniqueName = sharedPreferences.getString("USER_NAME", null);

        dp_imageView = (SimpleDraweeView) findViewById(R.id.dp_imageView);
        layout_ImageChange = (RelativeLayout) findViewById(R.id.layout_ImageChange);
        display_name_tv = (TextView) findViewById(R.id.display_name_tv);
        et_displayName = (EditText) findViewById(R.id.et_displayName);
        user_name_tv = (TextView) findViewById(R.id.user_name_tv);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_bio = (EditText) findViewById(R.id.et_bio);
        layout4 = (RelativeLayout) findViewById(R.id.layout4);

        // Starts hidden and becomes visible only when the unique-name check returns a status other
        // than 1.
        layout4.setVisibility(View.GONE);
        tv_addFacebook = (TextView) findViewById(R.id.tv_addFacebook);
        tv_addInstagram = (TextView) findViewById(R.id.tv_addInstagram);

        Intent i = getIntent();
        if (i != null) {
            // Every field is prefilled inside this check, so with no connection the screen keeps
            // empty fields and only shows a toast.
            if (Utils.isNetworkConnectionAvailable(NewProfileUpdate.this)) {
                imageUrl = i.getStringExtra("PROFILE_PIC");
                if (imageUrl != null) {
                    Glide
                            .with(getApplicationContext())
                            .load(imageUrl)
                            .placeholder(R.drawable.avatar)
                            .circleCrop()
                            .into(dp_imageView);
                }

                if (str_UserDisplayName != null)
                    et_displayName.setText(str_UserDisplayName);

                String userBIO = i.getStringExtra("USER_BIO");
                if (userBIO != null) {
                    // "NA" and "No Bio yet" are treated as no bio, so the field stays empty and
                    // that text is not saved back as the user's bio.
                    if (!userBIO.equalsIgnoreCase("NA") && !userBIO.equalsIgnoreCase("No Bio yet"))
                        et_bio.setText(i.getStringExtra("USER_BIO"));
                }
                if (oldUniqueName != null)
                    et_userName.setText(oldUniqueName);

                // The extras use the literal string "null" to mean no link. Otherwise the label
                // shows base URL plus handle, and the bare handle is kept for prefilling the
                // dialog.
                if (!i.getStringExtra("FBURL").equalsIgnoreCase("null")) {
                    tv_addFacebook.setText(faceBookURl + i.getStringExtra("FBURL"));
                    oldFBURL = i.getStringExtra("FBURL");
                } else
                    tv_addFacebook.setText("Add Facebook");

                if (!i.getStringExtra("INSTURL").equalsIgnoreCase("null")) {
                    tv_addInstagram.setText(instaURL + i.getStringExtra("INSTURL"));
                    oldInstaURL = i.getStringExtra("INSTURL");
                } else
                    tv_addInstagram.setText("Add Instagram");
            } else {
                Toast.makeText(NewProfileUpdate.this, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }
        btn_Save = (Button) findViewById(R.id.btn_Save);
        loading_iv = (ImageView) findViewById(R.id.loading_iv);
        // The loading animation is loaded once here; after that, each request only toggles its
        // visibility.
        Glide.with(getApplicationContext())
                .load(R.raw.loading_anim)
                .into(loading_iv);
        // Obtain the shared Tracker instance.
        Application application = (Application) getApplication();
        // Kept for onResume, which reports a screen view on every resume.
        mTracker = application.getDefaultTracker();

        iv_EditBtn = (ImageView) findViewById(R.id.iv_EditBtn);

        tv_addFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customSaveUrlDialog("Enter your Facebook user name", "Facebook", faceBookURl);
            }
        });
        tv_addInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customSaveUrlDialog("Enter your Instagram user name", "Instagram", instaURL);
            }
        });

        layout_ImageChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnectionAvailable(NewProfileUpdate.this)) {
                    getImageFromGallery();
                } else {
                    Toast.makeText(NewProfileUpdate.this, "No network connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Save flow: if the trimmed name equals the stored one (ignoring case), the details are
        // saved directly with no server check. Otherwise a name of at least 8 characters goes to
        // checkUserUniqueName, and a shorter one only gets a toast.
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utils.isNetworkConnectionAvailable(NewProfileUpdate.this)) {
                    String userUniqueName = et_userName.getText().toString().trim();
                    // The emptiness and length checks use the untrimmed text, while the comparison
                    // and the server check use the trimmed value. For example, "newname1" (8
                    // characters) is sent for checking, and "newname" (7) is rejected locally.
                    if (et_userName.getText().toString().length() > 0) {
                        if (userUniqueName.equalsIgnoreCase(oldUniqueName)) {
                            updateDetails();
                        } else {
                            if (et_userName.getText().toString().length() >= 8) {
                                checkUserUniqueName(userUniqueName);
                            } else {
                                Toast.makeText(NewProfileUpdate.this, "User name must be 8 characters", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(NewProfileUpdate.this, "User name required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NewProfileUpdate.this, "No network connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /* for Access gallery picture use*/
    public void getImageFromGallery() {
        // ACTION_PICK on the external images collection; the chosen image comes back to
        // onActivityResult under RESULT_LOAD_IMG.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The else branch below also runs when the picker is cancelled (result not RESULT_OK), so
        // cancelling shows the same "Please select Image" toast.
        super.onActivityResult(requestCode, resultCode, data);
        // When an Image is picked
        if (requestCode == RESULT_LOAD_IMG && resultCode == RESULT_OK && null != data) {
            // Get the Image from data
            Uri selectedImage = data.getData();
            // Asks the content provider for the DATA column to get a file path that BitmapFactory
            // can decode directly.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            // Get the cursor
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            // Move to first row
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String imagePath = cursor.getString(columnIndex);
            System.out.println("File Path >>>" + imagePath);
            cursor.close();
            // Decode the picked file and shrink it before upload
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            // If decoding from the path gives no bitmap, the image is read again as a stream
            // through the content resolver.
            if (bitmap == null) {
                bitmap = decodeFromUri(selectedImage);
            }
            // When both decodes fail, nothing is shown or uploaded and the current picture stays.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), "Please select Image", Toast.LENGTH_LONG).show();
                return;
            }
            System.out.println("File Path123 >>>" + bitmap);
            // The image is scaled so its shorter side becomes 300 px before encoding, which keeps
            // the upload body small. PNG is lossless, so the quality value 100 has no effect on
            // the output.
            Bitmap scaled = scaleBitmap(bitmap);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            scaled.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            // Shows the new picture at once from the encoded bytes, with Glide's disk and memory
            // caching turned off for this load.
            Glide.with(getApplicationContext()).
                    asBitmap()
                    .load(byteArray)
                    .placeholder(R.drawable.avatar)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(dp_imageView);
            // Base64.DEFAULT inserts line breaks into the output; the encoded string is sent as it
            // is in the ProfilePic field.
            str_encodedBitmap = Base64.encodeToString(byteArray, Base64.DEFAULT);
            // The upload starts right after picking and does not wait for the Save button.
            updateUserProfileDp(str_encodedBitmap);
        } else {
            Toast.makeText(getApplicationContext(), "Please select Image", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null when the provider gives no stream or reading fails. try-with-resources closes
     * the stream on both paths.
     */
    private Bitmap decodeFromUri(Uri uri) {
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Sets the shorter side to 300 and keeps the aspect ratio, truncating the longer side. For
     * example, 1200x900 gives width 300*(1200/900)=400 and height 300; 900x1600 gives height 533
     * (533.3 truncated) and width 300; a square image goes to the else branch and becomes 300x300.
     * Images smaller than that are scaled up.
     */
    private Bitmap scaleBitmap(Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        int k = 300;
        if (width > height) {
            width = (int) (k * ((float)width / (float) height));
            height = k;
        } else {
            height = (int) (k * ((float)height / (float) width));
            width = k;
        }
        // The filter flag set to true gives bilinear filtering for smoother resizing.
        bm = Bitmap.createScaledBitmap(bm, width, height, true);
        return bm;
    }

    /**
     * Posts Email (from preferences) and the base64 ProfilePic. On success it hides the loader and
     * shows a toast. On error it reloads the previous imageUrl so the preview goes back to the old
     * picture, but only when that URL is non-null.
     */
    public void updateUserProfileDp(String encodedImg) {
        loading_iv.setVisibility(View.VISIBLE);
        JSONObject jsonBody = new JSONObject();
        URL url = null;
        try {
            url = new URL("https://api.service.example/dev/changedp");
            jsonBody.put("Email", sharedPreferences.getString("EMAIL", null));
            jsonBody.put("ProfilePic", encodedImg);
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                url.toString(),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_iv.setVisibility(View.GONE);
                        Toast.makeText(NewProfileUpdate.this, "Profile DP update successfully", Toast.LENGTH_SHORT).show();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println("Error in DP Upload >>>" + error.getMessage());
                        loading_iv.setVisibility(View.GONE);
                        if (imageUrl != null) {
                            Glide
                                    .with(getApplicationContext())
                                    .load(imageUrl)
                                    .placeholder(R.drawable.avatar)
                                    .circleCrop()
                                    .into(dp_imageView);
                        }
                        Toast.makeText(NewProfileUpdate.this, "Profile DP update failed try again", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // Sent through the app's shared VolleySingleton queue with Volley's default retry policy.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same screen name is reported on every resume.
        mTracker.setScreenName("VideosBySoundActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Pauses any static players held by the three home video lists. setPlayWhenReady(false) pauses
     * playback without releasing the players.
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

    /**
     * Asks the server whether the trimmed user name is free. A Status of 1 marks the name for
     * sending and saves the details right away; any other status shows layout4 and saves nothing.
     */
    private void checkUserUniqueName(String userUniqueName) {
        loading_iv.setVisibility(View.VISIBLE);
        JSONObject jsonBody = new JSONObject();
        URL url = null;
        try {
            url = new URL("https://api.service.example/dev/check-uniquename");
            jsonBody.put("UniqueName", userUniqueName);
        } catch (JSONException | MalformedURLException e) {
            e.printStackTrace();
        }

        RequestQueue queue = Volley.newRequestQueue(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                url.toString(),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        System.out.println("Unique name response >>>" + response.toString());
                        loading_iv.setVisibility(View.GONE);
                        try {
                            int status = response.getInt("Status");
                            // If the response has no Status key, a JSONException is logged and
                            // nothing else happens; the loader is already hidden at that point.
                            if (status == 1) {
                                updateUnique = true;
                                updateDetails();
                            } else {
                                layout4.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_iv.setVisibility(View.GONE);
                        Toast.makeText(NewProfileUpdate.this, "Sever error try again", Toast.LENGTH_SHORT).show();
                        Log.d("respo", error.toString());
                    }
                }
        );
        // Uses a 120000 ms (120 s) initial timeout, much longer than the default, with the default
        // retry count and backoff multiplier.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(120000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This request uses a new queue built for each check, and its cache is cleared before the
        // request is added.
        queue.getCache().clear();
        queue.add(jsonObjReq);
    }

    /**
     * Sending requires a non-empty trimmed display name. The body always has EmailID, Bio and
     * UserName (the display name). UniqueName is added only when updateUnique is set, and the
     * social handles only when the dialog has changed them from the placeholders.
     */
    public void updateDetails() {
        if (Utils.isNetworkConnectionAvailable(NewProfileUpdate.this)) {
            JSONObject jsonBody = new JSONObject();
            try {
                jsonBody.put("EmailID", sharedPreferences.getString("EMAIL", null));
                if (et_displayName.getText().toString().trim().length() > 0) {
                    // An empty bio is sent as a single space, not left out, so the server receives
                    // a Bio field every time.
                    if (et_bio.getText().toString().trim().length() > 0)
                        jsonBody.put("Bio", et_bio.getText().toString().trim());
                    else
                        jsonBody.put("Bio", " ");
                    jsonBody.put("UserName", et_displayName.getText().toString().trim());
                    if(updateUnique)
                        jsonBody.put("UniqueName", et_userName.getText().toString().trim());
                    if (!facebookLink.equalsIgnoreCase("Add Facebook"))
                        jsonBody.put("FBURL", facebookLink);
                    if (!instagramLink.equalsIgnoreCase("Add Instagram"))
                        jsonBody.put("InstaURL", instagramLink);
                    UpdateUserProfileDetails(jsonBody);
                } else {
                    Toast.makeText(NewProfileUpdate.this, "Display name required", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(NewProfileUpdate.this, "No network connection", Toast.LENGTH_SHORT).show();
        }
    }

    /*API for call update user details*/
    public void UpdateUserProfileDetails(JSONObject updateJson) {
        // Posts the body built by updateDetails to the update endpoint. Success goes to
        // updateResponseParsing; failure only hides the loader and shows a toast, so the screen
        // stays open and the user can try again.
        loading_iv.setVisibility(View.VISIBLE);
        JSONObject jsonBody = new JSONObject();
        URL url = null;
        try {
            url = new URL("https://api.service.example/dev/update-userdetails");
            // The empty JSONObject created above is replaced by the caller's object, so the
            // caller's body is what gets sent.
            jsonBody = updateJson;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.POST,
                url.toString(),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_iv.setVisibility(View.GONE);
                        // The response object is turned into a string here and parsed again in
                        // updateResponseParsing.
                        updateResponseParsing(response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_iv.setVisibility(View.GONE);
                        Toast.makeText(NewProfileUpdate.this, "Profile update failed try again", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjReq);
    }

    public void updateResponseParsing(String response) {
        try {
            if (response != null) {
                JSONObject jsonObject = new JSONObject(response);
                int mStatus = jsonObject.getInt("Status");
                String msgResponse = jsonObject.getString("Message");
                // Success requires both Status 1 and this exact message (ignoring case). Any other
                // response leaves the screen open with no toast.
                if (mStatus == 1 && msgResponse.equalsIgnoreCase("User profile successfully updated")) {
                    Toast.makeText(NewProfileUpdate.this, "Profile updated", Toast.LENGTH_SHORT).show();
                    // Stores the raw field text, including any surrounding spaces, even though the
                    // values sent to the server were trimmed.
                    sharedPreferences.edit().putString("USER_NAME", et_userName.getText().toString()).apply();
                    sharedPreferences.edit().putString("DISPLAY_NAME", et_displayName.getText().toString()).apply();
                    Intent intent = new Intent();
                    // Returns result code 111 with an empty intent to the caller, then leaves the
                    // screen through onBackPressed.
                    setResult(111, intent);
                    onBackPressed();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*Dialog for add social feed url*/
    public void customSaveUrlDialog(String dialogTitle, String whichSocialUrl, String whichBaseUrl) {
        // One dialog serves both social links. whichSocialUrl selects which label and field are
        // updated, and whichBaseUrl is shown in front of the input.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_dialog_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Cancelable is turned off after show(), so back presses and outside touches are ignored
        // and only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button cancel_btn = (Button) dialog.findViewById(R.id.btn_cancelButton);
        Button btn_SaveFeed = (Button) dialog.findViewById(R.id.btn_SaveFeed);

        TextView tview_title = (TextView) dialog.findViewById(R.id.tview_title);
        TextView tv_baseUrl = (TextView) dialog.findViewById(R.id.tv_baseUrl);
        tv_baseUrl.setText(whichBaseUrl);
        tview_title.setText(dialogTitle);
        EditText et_socialFeedUrl = dialog.findViewById(R.id.et_socialFeedUrl);
        // Any value other than "Facebook" prefills the Instagram handle here. On save, though,
        // only "Facebook" or "Instagram" updates a link.
        if (whichSocialUrl.equalsIgnoreCase("Facebook")) {
            if (oldFBURL != null)
                et_socialFeedUrl.setText(oldFBURL);
        } else {
            if (oldInstaURL != null)
                et_socialFeedUrl.setText(oldInstaURL);
        }
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btn_SaveFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the input is checked, so empty input closes it with a
                // toast and the earlier link value stays as it was.
                dialog.dismiss();
                if (et_socialFeedUrl.getText().toString().length() > 0) {
                    if (whichSocialUrl.equalsIgnoreCase("Facebook")) {
                        // The handle is stored untrimmed and sent as it is by updateDetails; the
                        // label shows the base URL plus the handle.
                        facebookLink = et_socialFeedUrl.getText().toString();
                        tv_addFacebook.setText(whichBaseUrl + facebookLink);
                    } else if (whichSocialUrl.equalsIgnoreCase("Instagram")) {
                        instagramLink = et_socialFeedUrl.getText().toString();
                        tv_addInstagram.setText(whichBaseUrl + instagramLink);
                    }
                } else {
                    Toast.makeText(NewProfileUpdate.this, "Please enter user name", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true when nothing has to be requested. When write-storage access is not granted,
     * both the write and read storage permissions are requested together under
     * REQUEST_ID_MULTIPLE_PERMISSIONS, and the method returns false at once, before the user
     * answers.
     */
    public boolean checkAndRequestPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int locationPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (storagePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }
}
