/*
 * Shows a list whose first rows are the user's stored languages plus a fixed "Funny sounds" row,
 * followed by soundboard rows fetched from a web service and cached as soundboard.json in the
 * app's files directory. onCreateView builds the fixed rows, then either parses the cache through
 * mReadJsonData or runs GetSoundBords. GetSoundBords fetches the data, writes it with writeToFile,
 * parses it the same way and stamps the fetch date. categoryListIndex separates the two kinds of
 * rows: lower positions open a category screen, and higher ones index soundBoardList at position
 * minus that boundary. Logged-out upload taps open showLoginDialog.
 */
package com.prirotix.voicy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesFragment extends Fragment {

    ListView category_listview, hit_listView;
    /**
     * Static, so every instance shares one list. onCreateView clears and refills it, and
     * mReadJsonData appends soundboard names in the same order it appends to soundBoardList, which
     * keeps row positions aligned with that list.
     */
    public static ArrayList<String> categories_list = new ArrayList<>();
    ProgressDialog pDialog;

    MediaPlayer player;
    boolean playing = false;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Boolean login_status = false;
    static String user_name;
    int current = -1;

    ImageView campaign_imageView;
    String youtube_url;

    ArrayList<SoundBord> soundBoardList;

    LinearLayout slideView;
    String country;
    ImageButton ib_upload_audio;

    Tracker mTracker;

    TextView tv1 , tv2 , tv3 , tv4 , tv5 , tv6  , tv7 , tv8;

    /**
     * Holds the Sounds array of the most recently parsed entry; reassigning it for the next entry
     * does not alter the array already handed to setJsonArray.
     */
    JSONArray json_soundssarray = null;

    String bms_url;
    String languages;


    private ImageView menuViewButton;
    private RelativeLayout headerPanel, menuPanel;
    private LinearLayout slidingPanel;
    FrameLayout.LayoutParams slidingPanelParameters;
    LinearLayout.LayoutParams headerPanelParameters;
    LinearLayout.LayoutParams listViewParameters;

    FrameLayout.LayoutParams menuPanelParameters;

    private boolean isExpanded;
    private DisplayMetrics mDisplayMetrics;
    private int panelWidth;
    private AdView adViewBanner;


    CustomCategoryAdapter categoryAdapter;

    private static final int PICKFILE_RESULT_CODE = 1;

    private static final int BUFFER_SIZE = 1024;

    File file;
    FileOutputStream fos;

    /**
     * Number of fixed rows: positions from this value upward are soundboards. It stays -1 until
     * onCreateView sets it.
     */
    int categoryListIndex=-1;

    @Override
    public void onResume() {
        super.onResume();
        // mTracker is assigned in onCreateView, which the fragment lifecycle runs before onResume.
        mTracker.setScreenName("SoundsFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppEventsLogger.activateApp(getActivity(), getResources()
                .getString(R.string.facebook_app_id));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume, so app events are bracketed by the fragment being
        // visible.
        AppEventsLogger.deactivateApp(getActivity(), getResources().getString(R.string.facebook_app_id));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);
        ib_upload_audio = (ImageButton) rootView.findViewById(R.id.upload_audio_ib);
        ib_upload_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is read at click time rather than taken from login_status, so a
                // login made after the view was built is seen. sharedPreferences is assigned
                // further down this method, but clicks only arrive after it returns.
                if (sharedPreferences.getBoolean("LOGIN_STATUS", false)) {
                    Intent upload = new Intent(getActivity(),
                            ChooseToUploadActivity.class);
                    startActivity(upload);
                } else showLoginDialog();
            }
        });
        /************************  GOOGLE ANALYTICS ***********************************/
        Application application = (Application) getActivity().getApplication();
        mTracker = application.getDefaultTracker();


        FacebookSdk.sdkInitialize(getActivity());

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        login_status = sharedPreferences.getBoolean("LOGIN_STATUS", false);
        user_name = sharedPreferences.getString("USER_NAME", null);
        country = sharedPreferences.getString("COUNTRY",null);

        languages = sharedPreferences.getString("LANGUAGE",null);


            soundBoardList = new ArrayList<>();


        TextView header = (TextView) rootView.findViewById(R.id.textHeader);
        header.setTypeface(Utils.typeface_karla_bold);

        category_listview= (ListView) rootView.findViewById(R.id.listview);

        // Cleared first because the static list survives from an earlier view; without this, rows
        // would repeat each time the view is recreated.
        categories_list.clear();
        if(languages!= null){
            // The stored value may be a bracketed list. When a "[" appears anywhere, the first and
            // last characters are dropped, and the field itself is updated. Example: "[hindi,
            // tamil]" becomes "hindi, tamil", and splitting on a comma plus any spaces gives
            // "hindi" and "tamil".
            if (languages.contains("[")){
            languages = languages.substring(1,languages.length()-1);}
            String categoriesList[] = languages.split(",[ ]*");

              for (int k = 0;k<categoriesList.length;k++)
                categories_list.add(categoriesList[k]);
        }

            // Both branches add the "Funny sounds" row, record the list size as the boundary and
            // attach a fresh adapter. With two languages the boundary is 3, so "Funny sounds" at
            // position 2 is still a category row.
            if ("India".equalsIgnoreCase(country)) {
                categories_list.add("Funny sounds");
                categoryListIndex = categories_list.size();
                categoryAdapter = new CustomCategoryAdapter(getActivity(),
                        categories_list,soundBoardList);
                category_listview.setAdapter(categoryAdapter);
            } else {
                categories_list.add("Funny sounds");
                categoryListIndex = categories_list.size();
                categoryAdapter = new CustomCategoryAdapter(getActivity(),
                        categories_list,soundBoardList);
                category_listview.setAdapter(categoryAdapter);
            }

        // The date is formatted as day, month and year digits and compared as a plain string, so
        // the cache is reused only on the calendar day it was written.
        Date c = new Date();
        SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
        String formattedDate = df.format(c);
        String current_date = sharedPreferences.getString("CURRENT_DATE", null);

        // There are three routes. With no stored date, no fetch has finished yet, so the code
        // fetches. A set update flag forces a fresh fetch. Otherwise today's cache is parsed, and
        // an older one is deleted and refetched. If the date matches but the file is gone, no
        // soundboard rows appear until the date changes or the flag is set.
        if (current_date != null) {
            boolean upadate_status = sharedPreferences.getBoolean("UPDTE_SOUND_BOARD", false);
            if (upadate_status) {
                File myfile = new File(getActivity().getFilesDir(), "soundboard.json");
                if (myfile.exists())
                    myfile.delete();
                new GetSoundBords(getActivity()).execute();

            } else {

                if (formattedDate.equals(current_date)) {
                    File myfile = new File(getActivity().getFilesDir(), "soundboard.json");
                    if (myfile.exists()) {
                        mReadJsonData(myfile);
                    }

                } else {
                    File myfile = new File(getActivity().getFilesDir(), "soundboard.json");
                    if (myfile.exists())
                        myfile.delete();
                    new GetSoundBords(getActivity()).execute();
                }
            }
        } else {
            new GetSoundBords(getActivity()).execute();
        }


    category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 @Override
                                                 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                     // The name comes from the row's text view, which the
                                                     // adapter capitalised, so a stored "hindi" is sent
                                                     // as "Hindi".
                                                     String categoryname =((TextView)view.findViewById(R.id.item)).getText().toString();

                                                     if (!Utils.isNetworkConnectionAvailable(getActivity())) {
                                                         Toast.makeText(getActivity(), "Please check your internet" +
                                                                 "connection", Toast.LENGTH_LONG).show();
                                                     } else {

                                                        // Soundboard rows map back to soundBoardList by
                                                        // subtracting the boundary; with a boundary of 3,
                                                        // position 4 reads soundBoardList entry 1.
                                                        if (position >= categoryListIndex) {

                                                            String soundsJson = null;
                                                            String soundBoardId = null;
                                                            String soundBoardLanguage = null;
                                                            try{
                                                                soundsJson = soundBoardList.get(position-categoryListIndex).getJsonArray().toString();
                                                                soundBoardId = soundBoardList.get(position-categoryListIndex).getId();
                                                                soundBoardLanguage = soundBoardList.get(position-categoryListIndex).getLanguage();

                                                            }catch (Exception e) {
                                                                // values read before the failure are still passed on
                                                            }


                                                            Intent sb_play_list = new Intent(getActivity(), PlayListActivity.class);

                                                            Bundle bms_bundle = new Bundle();
                                                            bms_bundle.putString("mylist", soundsJson);
                                                            sb_play_list.putExtras(bms_bundle);
                                                            sb_play_list.putExtra("SOUND_BOARD_CATEGORY",soundBoardLanguage);
                                                            sb_play_list.putExtra("SOUND_BOARD_ID",soundBoardId);
                                                            sb_play_list.putExtra("SOUND_BOARD_NAME",categoryname);
                                                            startActivity(sb_play_list);


                                                        } else {

                                                            // Category rows pass only the displayed name, under
                                                            // SONG_CATEGORY.
                                                            Intent hits = new Intent(getActivity(),LatestFragment.class);

                                                            hits.putExtra("SONG_CATEGORY",categoryname);
                                                            startActivity(hits);

                                                        }
                                                     }
                                                 }

                                             });



                (rootView.findViewById(R.id.btn_search)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent universalSearchIntent = new Intent(getActivity(), UniversalSearchActivity.class);
                        startActivity(universalSearchIntent);
                    }
                });

        return rootView;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Fetches the soundboards on a background thread. onPreExecute and onPostExecute run on the
     * main thread, so they touch the views and shared lists, while doInBackground only calls the
     * web service.
     */
    private class GetSoundBords extends AsyncTask<Void, Void, String> {

        Context context;

        public GetSoundBords(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cleared so that a refetch replaces the soundboard data instead of extending it.
            // categories_list is not cleared here; the code relies on onCreateView having rebuilt
            // it just before.
            soundBoardList.clear();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Please wait...");
            // Not cancelable, so the user waits until onPostExecute dismisses it.
            pDialog.setCancelable(false);
            pDialog.show();
            // Recomputes the boundary from the fixed rows present before any soundboard names are
            // appended.
            categoryListIndex=categories_list.size();
        }

        @Override
        protected String doInBackground(Void... voids) {
            RequestService requestService = new RequestService(getActivity());
            // With languages set, the list is sent with all whitespace removed, for example
            // "hindi, tamil" as "hindi,tamil". Without it, the first row is sent, which after
            // onCreateView's rebuild is "Funny sounds".
            if (languages!=null){

                return requestService.retriveSoundBoards(languages.replaceAll("\\s+",""));
            }else {
                return requestService.retriveSoundBoards(categories_list.get(0));
            }


        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            // The dialog is dismissed before the null check, so a failed request does not leave it
            // blocking the screen.
            if (pDialog != null) {
                if (pDialog.isShowing()) pDialog.dismiss();
            }

            // A null response stops here without writing a file or stamping the date, so the next
            // onCreateView fetches again.
            if (response == null) return;
            // The response is written first and then parsed from the file, so this path and the
            // cached path go through the same parser.
            File soundBoardFile = writeToFile(context, response);
            mReadJsonData(soundBoardFile);

            Date c = new Date();
            SimpleDateFormat df = new SimpleDateFormat("ddMMyyyy");
            String formattedDate = df.format(c);
            // Stamping today's date and clearing the update flag lets later views on the same day
            // read the cache instead of fetching.
            sharedPreferences.edit().putString("CURRENT_DATE", formattedDate).commit();
            sharedPreferences.edit().putBoolean("UPDTE_SOUND_BOARD", false).commit();


        }
    }



    /**
     * Shares the outer lists by reference, so rows that mReadJsonData appends show up once the
     * adapter is replaced. It also reads the outer categoryListIndex to decide how each row draws
     * its icon.
     */
    private class CustomCategoryAdapter extends BaseAdapter {

        ArrayList<String> categories_list;
        ArrayList<SoundBord> soundBoardList;
        private TextDrawable textDrawable;
        String soundboardImage;

        CustomCategoryAdapter(Context context, ArrayList<String> categories_list, ArrayList<SoundBord> soundBoardList) {
            this.categories_list = categories_list;
            this.soundBoardList = soundBoardList;
        }

        @Override
        public int getCount() {
            return categories_list.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the row text.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;

            LayoutInflater mInflater = (LayoutInflater) getActivity().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflates a row only when there is no recycled view; the holder kept in the tag
            // avoids repeated findViewById calls on reused rows.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.custom_category_grid_item, null);
                holder.textView = (TextView) view.findViewById(R.id.item);

                holder.image = (ImageView) view.findViewById(R.id.img);

                holder.textView.setTypeface(Utils.typeface_karla_regular);

                view.setTag(holder);

            } else {

                holder = (ViewHolder) view.getTag();

            }
            String data = categories_list.get(i);
            // Only the first character is upper-cased for display; the list keeps the stored
            // spelling.
            holder.textView.setText(data.substring(0,1).toUpperCase()+data.substring(1));

            String text = String.valueOf(data.charAt(0));



            // Fixed rows get a bundled icon for six language names, matched case-insensitively.
            // Any other name gets a round letter badge whose colour cycles by position; for
            // example, position 4 gives 4 % 3 = 1 and the second colour.
            if(i<categoryListIndex) {
                if (data.equalsIgnoreCase("Telugu")) {
                    holder.image.setImageResource(R.drawable.telugu);
                } else if (data.equalsIgnoreCase("Hindi")) {
                    holder.image.setImageResource(R.drawable.hindi);
                } else if (data.equalsIgnoreCase("English")) {
                    holder.image.setImageResource(R.drawable.english);
                } else if (data.equalsIgnoreCase("Kannada")) {
                    holder.image.setImageResource(R.drawable.kannada);
                } else if (data.equalsIgnoreCase("Malayalam")) {
                    holder.image.setImageResource(R.drawable.malayalam);
                } else if (data.equalsIgnoreCase("Tamil")) {
                    holder.image.setImageResource(R.drawable.tamil);
                } else {
                    switch (i % 3) {
                        case 0:
                            textDrawable = setTextToImageView(text, getResources().getColor(R.color.category_color1));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                        case 1:
                            textDrawable = setTextToImageView(text, getResources().getColor(R.color.category_color2));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                        case 2:
                            textDrawable = setTextToImageView(text, getResources().getColor(R.color.category_color3));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                    }
                }
            }else{

                // Reset for each row because the field is shared across calls; without it, a row
                // with no match would show the previous row's image.
                soundboardImage=null;
                // Picks the soundboard whose name contains this row's text; when several match,
                // the last one in the list wins.
                for(SoundBord soundBord : soundBoardList){
                    if ((soundBord.getName()!=null) && (soundBord.getName().contains(categories_list.get(i)))){
                       soundboardImage = soundBord.getImageString();
                    }
                }


                if(soundboardImage !=null){
                    // image is a data URI; decode the part after the comma
                    String base64Img = soundboardImage.substring(soundboardImage.indexOf(",")+1);
                    // With no comma, indexOf gives -1, so the substring starts at 0 and the whole
                    // string is decoded.
                    byte[] decodedBytes = Base64.decode(base64Img, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes that are not an image, and the view
                    // is then left without a bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    holder.image.setImageBitmap(bitmap);
                }else{
                        // Soundboards without an image get a grey letter badge.
                        textDrawable = setTextToImageView(text, Color.GRAY);
                        holder.image.setImageDrawable(textDrawable);
                }
            }

            return view;
        }

        /**
         * Builds a round badge on the given colour, showing the given letter upper-cased in white,
         * bold, default font, at size 50.
         */
        private TextDrawable setTextToImageView(String data, int color) {
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(50)
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(data, color);
            return drawable;
        }

        private class ViewHolder {
            ImageView image;
            TextView textView;
        }


    }

    /**
     * Writes through openFileOutput, which targets the same files-directory path as the returned
     * File, and MODE_PRIVATE replaces any earlier content. A failed write is only logged and the
     * File is still returned, so the caller parses whatever is on disk.
     */
    private File writeToFile(Context context, String data) {
        FileOutputStream fos;
        File file = new File(context.getFilesDir(), "soundboard.json");
        try {
            fos = getActivity().openFileOutput("soundboard.json", Context.MODE_PRIVATE);
            // getBytes uses the platform default charset, the same one new String(buffer) uses
            // when mReadJsonData reads the file back.
            fos.write(data.getBytes());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Parses the cached response, appends one SoundBord and one row name per entry, then replaces
     * the adapter so the list redraws. Each entry must carry SoundBoardID, SoundboardName, Lang,
     * SoundboardImage and Sounds. A missing key throws JSONException, which stops the loop, keeps
     * the entries already added and skips the adapter replacement.
     */
    public void mReadJsonData(File soundboardfile) {
        try {

            FileInputStream fins = new FileInputStream(soundboardfile);
            // available() gives the number of bytes readable without blocking, used here as the
            // file size for a single read.
            int size = fins.available();
            byte[] buffer = new byte[size];
            fins.read(buffer);
            fins.close();
            String mResponse = new String(buffer);
            System.out.println("mResponse>>>  " + mResponse);

            JSONObject jsonRootObject = new JSONObject(mResponse);
            // Status must be present, since getString throws when it is absent, but its value is
            // not otherwise used.
            String Status = jsonRootObject.getString("Status");
            JSONArray soundassarray = jsonRootObject.getJSONArray("SoundBoards");
            // An empty SoundBoards array makes getString(0) throw, so nothing is added and the
            // adapter is not replaced.
            System.out.println("JSON ARRAY : " + soundassarray.getString(0));
            for (int i = 0; i < soundassarray.length(); i++) {
                JSONObject jobj = soundassarray.getJSONObject(i);
                SoundBord sb = new SoundBord();
                sb.setId(jobj.getString("SoundBoardID").toString());
                sb.setName(jobj.getString("SoundboardName").toString());
                sb.setLanguage(jobj.getString("Lang"));
                sb.setImageString(jobj.getString("SoundboardImage"));
                // Appended here, in step with soundBoardList below, so row position minus the
                // boundary finds the matching soundboard.
                categories_list.add(jobj.getString("SoundboardName").toString());

                json_soundssarray = jobj.getJSONArray("Sounds");
                sb.setJsonArray(json_soundssarray);
                soundBoardList.add(sb);

            }

            categoryAdapter = new CustomCategoryAdapter(getActivity(),
                    categories_list,soundBoardList);
            category_listview.setAdapter(categoryAdapter);
        } catch (JSONException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen dialog with a transparent background offering sign-in or sign-up.
     * Tapping outside, pressing the close button or tapping the view with id view dismisses it.
     */
    public void showLoginDialog() {
        final Dialog dialog = new Dialog(getActivity()
                , android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim;
        dialog.show();
        final Button sign_in, sign_up, cancel;
        sign_in = (Button) dialog.findViewById(R.id.btn_login);
        sign_up = (Button) dialog.findViewById(R.id.btn_signup);
        cancel = (Button) dialog.findViewById(R.id.btn_close_dialog);
        cancel
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        (dialog.findViewById(R.id.view)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sign_in.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent login = new Intent(getActivity(),
                        LoginActivity.class);
                // Login is started for a result with request code 12; the dialog is dismissed
                // right after launching either screen.
                startActivityForResult(login, 12);
                dialog.dismiss();
            }
        });
        sign_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent signup = new Intent(getActivity(),
                        SignUpActivity.class);
                startActivity(signup);
                dialog.dismiss();
            }
        });

    }

}
