/*
 * Lets a user name and categorize an audio clip, writes it to a file under external storage,
 * uploads that file to an S3 bucket with a public-read ACL and then registers it with a web
 * service. onCreate gathers the audio bytes, duration and user identity from the intent and
 * default shared preferences, and fills the category spinner. The upload button validates title
 * and category, then uploadSong saves the file, picks the object key and URL, and runs
 * credentialsProvider, setTransferUtility, setFileToUpload and transferObserverListener in that
 * order. When the transfer completes, ExecuteService posts the metadata and, on Status "1",
 * returns to MainActivity. The progress dialog built in onClick is shared by these later steps,
 * which dismiss it where they stop.
 */
package com.prirotix.voicy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.Fragments.MusicScreenViews.ChooseToUploadActivity;
import com.prirotix.voicy.WebService.RequestService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SongUpload extends Activity implements View.OnClickListener {

	Spinner spinItem;
	EditText txtTitle;
	Button btnUpload;
	/**
	 * Spinner choices: index 0 is the "Select Category" prompt that onClick rejects, followed by
	 * the saved languages and then the fixed categories.
	 */
	List<String> data;
	String user_name;
	String user_mail;
	String uploadType;

	PutObjectRequest putObjectRequest;
	TransferUtility transferUtility;
	String existingBucketName = null;
	/**
	 * Local copy written by getFile in uploadSong; this is the file handed to the transfer
	 * utility.
	 */
	File myFile = null;
	String pathOfSong;
	SharedPreferences preferences;
	String userName, eMail;
	/**
	 * S3 key chosen in uploadSong; it stays null until then, so setTransferUtility must run only
	 * after uploadSong has set it.
	 */
	String OBJECT_KEY = null;

	String audioBucketName = "clonedubshootfiles";
	/**
	 * URL sent to the web service once the transfer reports COMPLETED.
	 */
	String songUrl;
	/**
	 * Second-of-minute (0–59) read when the upload starts, used as the key prefix and passed as
	 * the fourth ExecuteService argument.
	 */
	int sec;
	String language;
	String audioTitle;
	String audio_path;
	String output_path;
	int length;
	/**
	 * Clip length from the intent, rounded to two decimals in onCreate and sent to the web
	 * service.
	 */
	double duration;
	String deviceID = null;
	byte[] audio_data;

	/**
	 * Built anew on each upload click while the network is available; the validation branches,
	 * transfer callbacks and ExecuteService read it to dismiss it.
	 */
	AppCompatDialog progressBar;
	/**
	 * Client built by setAmazonS3Client; setTransferUtility needs it to be set first.
	 */
	AmazonS3 s3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.song_upload);
		// On API 19 and above the layout is laid out as fullscreen and stable behind the system
		// bars.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		userName = preferences.getString("USER_NAME", null);
		eMail = preferences.getString("EMAIL", null);
		deviceID = preferences.getString("USERID_AS_DEVICEID", null);
		// With no stored device id, the secure ANDROID_ID is used instead.
		if (deviceID == null) {
			deviceID = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// Utils is constructed here before its static typeface fields are read below.
		new Utils(getApplicationContext());

		data = new ArrayList<String>();

		spinItem = (Spinner) findViewById(R.id.spinnerItems);
		txtTitle = (EditText) findViewById(R.id.txtTitle);
		btnUpload = (Button) findViewById(R.id.btnUpload);

		TextView heading1 = (TextView) findViewById(R.id.text);

		heading1.setTypeface(Utils.typeface_karla_regular);
		txtTitle.setTypeface(Utils.typeface_karla_regular);
		btnUpload.setTypeface(Utils.typeface_karla_regular);

		btnUpload.setOnClickListener(this);

		data.clear();

		Intent intent = getIntent();
		// Bytes come from the intent's data URI through ChooseToUploadActivity.readAudio when one
		// is given, otherwise from the AUDIO_DATA byte-array extra.
		audio_data = intent.getData() != null ? ChooseToUploadActivity.readAudio(this, intent.getData()) : intent.getByteArrayExtra("AUDIO_DATA");

		duration = intent.getDoubleExtra("AUDIO_DURATION", 0);
		// Two-decimal rounding: 12.3456 becomes 1234.56, rounds to 1235, and divides back to
		// 12.35.
		duration = Math.round(duration * 100.0) / 100.0;
		uploadType = intent.getStringExtra("UPLOAD_TYPE");

		data.add(0, "Select Category");

		String SavedCountryName = preferences.getString("COUNTRY", null);
		String SavedLangueges = preferences.getString("LANGUAGE", null);

		// The stored language list looks like "[a,b,c]"; strip the brackets
		String languages = SavedLangueges.substring(1,
				SavedLangueges.length() - 1);
		// Example: a stored "[Hindi,Tamil]" is stripped to "Hindi,Tamil" and split into "Hindi"
		// and "Tamil"; split does not trim, so "[a, b]" yields " b" with a leading space.
		ArrayList<String> listLanguage = new ArrayList<String>(
				Arrays.asList(languages.split(",")));
		for (int i = 0; i < listLanguage.size(); i++) {
			data.add(listLanguage.get(i).toString());
		}

		// India (any letter case) gets three extra categories after the languages; any other
		// country gets only "Funny sounds".
		if (SavedCountryName.equalsIgnoreCase("india")) {
			data.add("Funny sounds");
			data.add("General");
			data.add("Indian Ads");
		} else {
			data.add("Funny sounds");
		}

		ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(
				SongUpload.this, R.layout.custom_spin, data);

		spinItem.setAdapter((android.widget.SpinnerAdapter) spinnerAdapter);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnUpload) {

			// The keyboard is hidden before the dialog appears; with no focused view there is no
			// window token, so the step is skipped.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

			if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
				// The dialog cannot be cancelled by the user and shows an animated loading image
				// through Glide; only the code paths that follow close it.
				progressBar = new AppCompatDialog(SongUpload.this);
				progressBar.setCancelable(false);
				progressBar.getWindow().setBackgroundDrawable(
						new ColorDrawable(Color.TRANSPARENT));
				progressBar.setContentView(R.layout.dialog_background);
				ImageView img = (ImageView) progressBar
						.findViewById(R.id.loading_iv);
				Glide.with(SongUpload.this).load(R.raw.loading_anim)
						.into(img);
				progressBar.show();

			if (audio_data != null) {

					// Checks run in order: empty or whitespace-only title, then a title shorter
					// than 3 characters (counted before trimming), then the category prompt still
					// selected. Each failure dismisses the dialog and shows its own toast.
					if (txtTitle.getText().toString().equals("")
							|| txtTitle.getText().toString()
									.equals(null)
							|| txtTitle.getText().toString()
									.trim().length() == 0) {
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(),
								"Please enter title",
								Toast.LENGTH_SHORT).show();
					} else if (txtTitle.getText()
							.toString().length() < 3) {
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(),
								"Title should contain minimum 3 characters",
								Toast.LENGTH_SHORT).show();
					} else if (spinItem.getSelectedItem()
							.toString()
							.equalsIgnoreCase(
									"Select Category")
							|| spinItem
									.getSelectedItem()
									.toString()
									.equals(null)) {
						progressBar.dismiss();
						Toast.makeText(getApplicationContext(),
								"Please select category",
								Toast.LENGTH_SHORT).show();
					} else {
						// The key title is trimmed, lowercased and stripped of all whitespace, so
						// "My Song 1" becomes "mysong1". The third argument keeps inner spaces as
						// "my song 1" for display.
						String title = txtTitle.getText()
								.toString().trim()
								.toLowerCase();
						title = title.replaceAll("\\s+", "");
						uploadSong(spinItem.getSelectedItem()
								.toString(), title,
								txtTitle.getText()
										.toString().trim()
										.toLowerCase());

				}

			} 
			else {
				// Reached when no audio bytes were obtained in onCreate.
				progressBar.dismiss();
				Toast.makeText(getApplicationContext(),
						"Song is empty", Toast.LENGTH_SHORT)
						.show();
			}

			} else {

				// Without a network no dialog is created, so nothing has to be dismissed here.
				Toast.makeText(getApplicationContext(),
						"Network not avilable", Toast.LENGTH_LONG).show();

			}
		}
	}

	/**
	 * Writes bytes to the same LocalSounds folder that getFile uses, deleting any file with that
	 * name first. mkdir creates only the last folder level, and write exceptions are caught with
	 * no result returned.
	 */
	private void saveToSdCard(String fileName, byte[] data) {
		File audio_downloads = new File(
				Environment.getExternalStorageDirectory() + File.separator
						+ "Dub_My_Selfi" + File.separator
						+"LocalSounds");
		if (!audio_downloads.exists()) {
			audio_downloads.mkdir();
		}

		File prirotix_audio = new File(audio_downloads, fileName);
		if (prirotix_audio.exists()) {
			prirotix_audio.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(prirotix_audio);
		} catch (FileNotFoundException e) {

		}
		try {
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (IOException e) {

		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
	}

	private void uploadSong(String language, String title, String audio_title) {
		Calendar calendar = Calendar.getInstance();
		sec = calendar.get(Calendar.SECOND);
		// Prefix the current second to the key; fall back to a random name for non-alphanumeric titles
		if ((sec + title).matches("[A-Za-z0-9]+")) {
			songUrl = "https://media.example/" + sec + title
					+ ".m4a";
			myFile = getFile(audio_data, sec + "_"
					+ title + ".m4a");
			OBJECT_KEY = sec + title + ".m4a";
		} else {
			String randomUID = UUID.randomUUID().toString();
			songUrl = "https://media.example/" + randomUID
					+ ".m4a";
			myFile = getFile(audio_data, randomUID + ".m4a");
			OBJECT_KEY = randomUID + ".m4a";
		}

		// getFile returns null on any write failure, so the upload is abandoned before any S3
		// setup.
		if (myFile == null) {
			progressBar.dismiss();
			Toast.makeText(getApplicationContext(), "Unable to save song",
					Toast.LENGTH_LONG).show();
			return;
		}

		// Kept in fields because the transfer listener reads them later, when the upload
		// completes.
		this.language = language;
		this.audioTitle = audio_title;

		credentialsProvider();
		setTransferUtility();
	}

	/**
	 * Creates every missing folder level with mkdirs and then writes the bytes; FileOutputStream
	 * replaces any existing file of that name. It returns null if opening or writing fails.
	 */
	private File getFile(byte[] fileNameToSave, String nameToPass) {
		String user_folder = Environment.getExternalStorageDirectory()
				+ File.separator + "Dub_My_Selfi"
				+ File.separator + "LocalSounds";
		File audio_downloads = new File(user_folder);
		if (!audio_downloads.exists()) {
			audio_downloads.mkdirs();
		}
		File prirotix_audio = new File(audio_downloads, nameToPass);
		try {
			FileOutputStream fos;
			fos = new FileOutputStream(prirotix_audio);
			fos.write(fileNameToSave);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return prirotix_audio;
	}

	public void credentialsProvider() {

		// Cognito caching credentials for the identity pool in US_EAST_1 feed the S3 client built
		// next.
		CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
				getApplicationContext(),
				"us-east-1:YOUR_IDENTITY_POOL_ID", Regions.US_EAST_1);

		setAmazonS3Client(credentialsProvider);
	}

	public void setAmazonS3Client(
			CognitoCachingCredentialsProvider credentialsProvider) {

		// Create an S3 client
		 s3 = new AmazonS3Client(credentialsProvider);

		// Set the region of your S3 bucket
		s3.setRegion(Region.getRegion(Regions.US_EAST_1));
	}

	public void setTransferUtility() {

		// The transfer utility wraps the client built by setAmazonS3Client, then immediately
		// starts uploading myFile under OBJECT_KEY.
		transferUtility = new TransferUtility(s3, getApplicationContext());

		setFileToUpload(audioBucketName, OBJECT_KEY, myFile);
	}

	public void setFileToUpload(String bucketName, String key, File file) {

		// Uploads with a public-read ACL; the returned observer reports state changes to the
		// listener attached next.
		TransferObserver transferObserver = transferUtility.upload(bucketName,
				key, file, CannedAccessControlList.PublicRead);

		transferObserverListener(transferObserver);
	}

	public void transferObserverListener(TransferObserver transferObserver) {

		transferObserver.setTransferListener(new TransferListener() {

			@Override
			public void onStateChanged(int id, TransferState state) {
				Log.e("statechange", state + "");
				// The arguments go in the order ExecuteService reads them: language, title, URL,
				// then second.
				if (state == TransferState.COMPLETED) {

					new ExecuteService().execute(language, audioTitle,
							songUrl, String.valueOf(sec));
				}

				if (state == TransferState.FAILED) {
					progressBar.dismiss();
				}

				// The transfer is cancelled rather than left waiting, and the user is told the
				// upload failed.
				if (state == TransferState.WAITING_FOR_NETWORK) {
					transferUtility.cancel(id);
					progressBar.dismiss();
					Toast.makeText(getApplicationContext(), "Unable to upload ",
							Toast.LENGTH_LONG).show();
				}
			}

			// Progress is not shown; the loading dialog is the only indicator.
			@Override
			public void onProgressChanged(int id, long bytesCurrent,
					long bytesTotal) {

			}

			@Override
			public void onError(int id, Exception ex) {
				Log.e("uploaderror", ex + "");
				transferUtility.cancel(id);
				progressBar.dismiss();
				Toast.makeText(getApplicationContext(), "Unable to upload ",
						Toast.LENGTH_LONG).show();
			}

		});
	}


	/**
	 * Sends the upload metadata to the web service on a background thread, then parses the JSON
	 * reply on the UI thread.
	 */
	private class ExecuteService extends AsyncTask<String, Void, String> {

		String audioNameToSave = null;
		String audio_language = null;
		String audio_title = null;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			audio_title = args[1];
			// Example: second 7 and title "my song" give "7_my song.m4a".
			audioNameToSave = args[3] + "_" + args[1] + ".m4a";
			audio_language = args[0];
			RequestService requservice = new RequestService(
					getApplicationContext());
			// Passes language, the stored user name, the title, the stored email, the rounded
			// duration, three fixed tags, the device id and the song URL.
			String jsonData = requservice.uploadAudioRestService(args[0],
					userName, args[1], eMail, duration, "tag1",
					"tag2", "tag3", deviceID, args[2]);
			return jsonData;
		}

		@Override
		protected void onPostExecute(String avilableSounds) {
			super.onPostExecute(avilableSounds);

			// The dialog is closed before parsing, so it closes on success, failure or unparseable
			// JSON alike; a JSONException ends the method with no toast.
			progressBar.dismiss();
			try {
				JSONObject jsonData = new JSONObject(avilableSounds);
				String status = jsonData.getString("Status");

				// Status "1" shows success and returns to MainActivity with CLEAR_TOP before
				// finishing this screen; any other status only shows a toast.
				if (status.equals("1")) {
					Toast.makeText(getApplicationContext(), "Successfully uploaded ", Toast.LENGTH_LONG).show();

					Intent i = new Intent(getApplicationContext(), MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();

				} else {
					Toast.makeText(getApplicationContext(), "Unable to upload ", Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {

			}
		}

	}

	/**
	 * The background step only copies its three arguments into fields; onPostExecute then closes
	 * the dialog and starts ExecuteService.
	 */
	private class UploadInS3Bucket extends AsyncTask<String, Void, String> {

		String language;
		String songUrl;
		String title;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... args) {
			language = args[0];
			songUrl = args[1];
			title = args[2];

			return " ";
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			progressBar.dismiss();
			// Reorders the fields into ExecuteService's expected order: language, title, URL, then
			// second.
			new ExecuteService().execute(language, title, songUrl,
					String.valueOf(sec));
		}
	}
}
