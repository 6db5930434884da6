/*
 * Lets the user edit their display name and bio and replace their profile picture. The text fields
 * are filled from the launching intent's extras. Saving builds a JSON body from the stored email,
 * the bio and the display name, and posts it through UpdateUserProfileAsync. The picture flow runs
 * in three steps: a gallery chooser (request code 2), then a square crop into profilepic.jpg in
 * the private "Prirotix" app directory, then, on the crop result, compression, upload, a stored
 * PHOTO_URL and a redrawn circular preview. onCreate, both result branches and setProfilePic all
 * share that one local file.
 */
package com.prirotix.voicy;

import android.app.ProgressDialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prirotix.R;
import com.prirotix.voicy.AppUtils.ImageUtils;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.UploadVideoToS3;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityEditUserProfile extends AppCompatActivity {
    Button edit_dp_btn, save_profile_changes_btn;
    EditText et_displayName, et_userName, et_short_bio;
    SimpleDraweeView userDp_imageView;
    Tracker mTracker;
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_profile);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        edit_dp_btn = (Button) findViewById(R.id.btn_edit_profile);
        save_profile_changes_btn = (Button) findViewById(R.id.btn_saveChanges);
        et_displayName = (EditText) findViewById(R.id.et_displayName);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_short_bio = (EditText) findViewById(R.id.et_bio);
        userDp_imageView = (SimpleDraweeView) findViewById(R.id.dp_imageView);
        mTracker = ((Application) getApplication()).getDefaultTracker();

        Intent startedIntent = getIntent();
        if (startedIntent != null) {
            // Bio extras of "na" or "no Bio yet", in any letter case, are treated as placeholders
            // and shown as an empty field.
            if (startedIntent.getStringExtra("USER_BIO").equalsIgnoreCase("na") || startedIntent.getStringExtra("USER_BIO").equalsIgnoreCase("no Bio yet")) {
                et_short_bio.setText("");
            } else {
                et_short_bio.setText(startedIntent.getStringExtra("USER_BIO"));
            }
            et_displayName.setText(startedIntent.getStringExtra("USER_NAME"));
            et_userName.setText(startedIntent.getStringExtra("USER_UNIQUE_NAME"));
        }

        // The unique user name is shown but cannot be edited, and it is never put into the update
        // body.
        et_userName.setEnabled(false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);
        File mypath = new File(directory, "profilepic.jpg");

        // Shows the last cropped picture kept locally. When no readable file exists yet,
        // setProfilePic changes nothing and the view keeps its layout default.
        setProfilePic(mypath.getAbsolutePath());

        edit_dp_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getImageFromGallery();
            }
        });

        save_profile_changes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Utils.isNetworkConnectionAvailable(ActivityEditUserProfile.this) ) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("EmailID", sharedPreferences.getString("EMAIL", null));
                        // The display name must be non-blank after trimming; otherwise nothing is
                        // sent and only a toast appears.
                        if( et_displayName.getText().toString().trim().length() > 0 ){
                            if( et_short_bio.getText().toString().trim().length() > 0 ){
                                data.put("Bio", et_short_bio.getText().toString().trim());
                            }else{
                                // A blank bio is sent as a single space rather than left out, so
                                // the Bio key is always present. For example, input "   " trims to
                                // "" and is sent as " ".
                                data.put("Bio", " ");
                            }
                            data.put("UserName", et_displayName.getText().toString().trim());

                            new UpdateUserProfileAsync(data).execute();
                        }else {
                            Toast.makeText(ActivityEditUserProfile.this, "display name required", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ActivityEditUserProfile.this, "no network connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }//end of oncreate

    public  void  getImageFromGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 2 is the value the first branch of onActivityResult checks for.
        startActivityForResult(Intent.createChooser(intent, "Select Picture" ), 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("VideosBySoundActivity");
        // Sends a screen view hit each time the activity comes to the foreground, including when
        // it returns from the gallery and crop screens.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ( requestCode == 2 && resultCode == RESULT_OK ){    //  requestcode == 2 ==> to choose the dp for the user
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);

            File mypath = new File(directory, "profilepic.jpg");
            // Makes sure the destination file exists before its URI is handed to the crop screen.
            if( !mypath.exists() ){
                try {
                    mypath.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            Uri source = data.getData();
            // The square crop overwrites the same private file, which the REQUEST_CROP branch then
            // reads back.
            Crop.of( source, Uri.fromFile( mypath ) ).asSquare().start(this);
        }
        else if ( requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK ) {

            if( Utils.isNetworkConnectionAvailable(getApplicationContext()) ){
                final String S3url = "https://cdn-media.example";

                try{
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File directory = cw.getDir("Prirotix", Context.MODE_PRIVATE);

                    File mypath = new File(directory, "profilepic.jpg");
                    String profilepicPath = mypath.getAbsolutePath();

                    Bitmap profilePic = BitmapFactory.decodeFile(mypath.getAbsolutePath());

                    // The user id comes from preferences, falling back to the device's ANDROID_ID.
                    // It names both the uploaded object and the public URL.
                    String userId = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("USERID_AS_DEVICEID", null);
                    if( userId == null ){
                        userId = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                    }

                    profilePic = ImageUtils.getCompressedBitmap(profilePic, 100, 100);

                    UploadVideoToS3 uploadVideoToS3 = new UploadVideoToS3(getApplicationContext(), ActivityEditUserProfile.this);
                    // The upload uses a temporary file of the compressed bitmap, so the full-size
                    // crop in the private directory stays in place for the preview.
                    File profilePicFile = ImageUtils.bitmapToTempFile(getApplicationContext(), profilePic);

                    uploadVideoToS3.uploadDp("prirotix-user/profilepic", userId + "_profilepic.jpg", profilePicFile, 1);
                    userDp_imageView.setImageBitmap(null);

                    // The URL is built by convention rather than read from an upload response. For
                    // example, user id "abc" gives S3url + "/profilepic/abc_profilepic.jpg", and
                    // commit writes it to preferences synchronously.
                    final String url = S3url + "/profilepic/" + userId + "_profilepic.jpg";
                    sharedPreferences.edit().putString("PHOTO_URL", url).commit();
                    // Redraws the preview from the freshly cropped local file after the view was
                    // cleared above.
                    setProfilePic(mypath.getAbsolutePath());

                }catch (Exception e){
                }
            }else{
                Toast.makeText(this, "no network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** This method will set the pic to the imageview in circle crop on profile activity  **/
    private void setProfilePic( String imagePath ){
        // decodeFile yields null for a missing or unreadable file, in which case the view is left
        // untouched.
        Bitmap bitmap = BitmapFactory.decodeFile( imagePath );
        if (bitmap != null) {
            // Scales to 200x200 without keeping the aspect ratio; input from the square crop is
            // not distorted.
            Bitmap resizeBitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, false);
            // A new ARGB_8888 bitmap starts fully transparent, so everything outside the drawn
            // circle stays see-through.
            Bitmap circleBitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(resizeBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setShader(shader);
            paint.setAntiAlias(true);

            Canvas c = new Canvas(circleBitmap);

            // Centre (100,100) with radius 100 fills the 200x200 canvas edge to edge, painting the
            // scaled picture only inside the circle.
            c.drawCircle(200 / 2, 200 / 2, 200 / 2, paint);
            userDp_imageView.setImageBitmap(circleBitmap);
        }
    }

    /**
     * Shows a blocking dialog, posts postDataParams through RequestService off the UI thread, then
     * parses the reply on the UI thread.
     */
    public class UpdateUserProfileAsync extends AsyncTask<String,Void,String>{
        ProgressDialog progressDialog;
        JSONObject postDataParams;
        UpdateUserProfileAsync( JSONObject jsonObject ){
            this.postDataParams = jsonObject;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ActivityEditUserProfile.this);
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Updating....");
            progressDialog.show();
        }
        @Override
        protected String doInBackground(String... strings) {
            return new RequestService(getApplicationContext()).update_user_details(postDataParams);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            progressDialog.dismiss();
            // A null reply just closes the dialog and leaves the screen open without a message.
            if( s != null ){
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // The activity closes only when Status is 1 and the message matches exactly,
                    // ignoring case. Any other reply leaves the screen open silently.
                    if( jsonObject.getInt("Status") == 1){
                        if( jsonObject.getString("Message").equalsIgnoreCase("User profile successfully updated") ){
                            Toast.makeText(ActivityEditUserProfile.this, "Profile updated", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
