/*
 * Builds a scrollable list of categories, with language rows from preferences, a fixed "Funny
 * sounds" row and then soundboards fetched from a server. A tapped row opens either a
 * song-category screen or a playlist screen. The soundboard response is cached in soundboard.json
 * and stamped with the day in preferences, so a later view on the same day reads the file instead
 * of calling the server. getSoundBords and mReadJsonData fill two parallel lists, categories_list
 * and soundBoardList, which the adapter and the click handler share. categoryListIndex marks where
 * soundboard rows begin. The upload button is gated on the stored login flag and shows a login
 * dialog otherwise.
 */
package com.prirotix.voicy.Fragments.MusicScreenViews;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.voicy.AppUtils.Application;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.FollowDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.LatestDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.PopularDubVideos;
import com.prirotix.voicy.LoginActivity;
import com.prirotix.voicy.MainActivity;
import com.prirotix.voicy.SignUpActivity;
import com.prirotix.voicy.SoundBord;
import com.prirotix.voicy.TollywoodActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CategoriesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CategoriesFragment extends Fragment  {

    ImageView campaign_imageView;
    ListView category_listview;
    boolean playing = false;


    Boolean login_status = false;
    static String user_name;
    SharedPreferences.Editor editor;
    private LinearLayout slidingPanel;
    private boolean isExpanded;
    private int panelWidth;
    private RelativeLayout headerPanel;
    private RelativeLayout menuPanel;
    private ImageView menuViewButton;
    private DisplayMetrics metrics;
    private static final int BUFFER_SIZE = 1024;
    private ImageView loading_iv;
    File file;
    /**
     * Static, so it is shared by every instance of this fragment. It holds the language names,
     * then "Funny sounds", then one name per soundboard in the same order as soundBoardList.
     * onCreateView clears it before refilling.
     */
    public static ArrayList<String> categories_list = new ArrayList<>();
    CustomCategoryAdapter categoryAdapter;

    private static final int PICKFILE_RESULT_CODE = 1;

    ImageButton ib_upload_audio;

    Tracker mTracker;

    /**
     * Reports a screen view under the name "SoundsFragment" and activates Facebook app events.
     * mTracker is assigned in onCreateView, which the fragment lifecycle runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        mTracker.setScreenName("SoundsFragment");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppEventsLogger.activateApp(getActivity(),getResources().getString(R.string.facebook_app_id));

    }
    /**
     * Pairs with the activateApp call in onResume so app events see the fragment leave the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(getActivity(),getResources().getString(R.string.facebook_app_id));

    }
    public CategoriesFragment() {
        // Required empty public constructor
    }

    LinearLayout.LayoutParams listViewParameters;
    FrameLayout.LayoutParams slidingPanelParameters;
    LinearLayout.LayoutParams headerPanelParameters;
    FrameLayout.LayoutParams menuPanelParameters;
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
    LinearLayout slideView;

    SharedPreferences sharedPreferences;
    String bms_url;
    String youtube_url;


    JSONArray json_soundssarray=null;
    ListView hit_listView;
    private AdView adViewBanner;
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    public static CategoriesFragment newInstance() {
        CategoriesFragment fragment = new CategoriesFragment();
        return fragment;
    }

    MediaPlayer player;
    int current = -1;

    String country;


    String languages;
    ArrayList<SoundBord> soundBoardList;
    /**
     * Position of the first soundboard row, equal to the count of rows before it, and -1 until
     * onCreateView sets it. Example: languages "[Telugu, Hindi]" gives Telugu, Hindi, Funny
     * sounds, so the index is 3 and row 4 maps to soundBoardList.get(1).
     */
    int categoryListIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_categories, container, false);

        ib_upload_audio = rootView.findViewById(R.id.upload_audio_ib);
        ib_upload_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads LOGIN_STATUS when the button is clicked rather than using login_status, so
                // a login made after the view was built is honoured.
                if(sharedPreferences.getBoolean("LOGIN_STATUS",false)){
                    Intent fileIntent = new Intent(getActivity(), ChooseToUploadActivity.class);
                    startActivity(fileIntent);
                }else{
                    showLoginDialog();
                }
            }
        });

        // Obtain the shared Tracker instance.
        Application application = (Application) getActivity().getApplication();
        // The tracker must be set here because onResume uses it for every screen-view hit.
        mTracker = application.getDefaultTracker();
        //Facebook SDK initialize

        FacebookSdk.sdkInitialize(getActivity());


        // These values are read once for each view creation. languages drives both the category
        // rows and the Language field sent by getSoundBords.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = sharedPreferences.edit();
        login_status=sharedPreferences.getBoolean("LOGIN_STATUS",false);
        user_name = sharedPreferences.getString("USER_NAME",null);
        country = sharedPreferences.getString("COUNTRY",null);
        languages = sharedPreferences.getString("LANGUAGE",null);


       soundBoardList = new ArrayList<>();






        TextView heading = rootView.findViewById(R.id.textHeader);
        heading.setTypeface(Utils.typeface_karla_bold);
        category_listview = rootView.findViewById(R.id.listview);
        loading_iv=rootView.findViewById(R.id.loading_iv);

        Glide.with(getActivity()).load(R.raw.loading_anim).into(loading_iv);

        // The list is static and this method can run again for a new view, so the old rows are
        // dropped before the languages are added.
        categories_list.clear();
        // The stored value looks like "[Telugu, Hindi]". The first and last characters are cut
        // off, then the text is split on commas followed by any number of spaces. This yields
        // "Telugu" and "Hindi", and the languages field keeps "Telugu, Hindi".
        if(languages!=null){
            // stored as a list string like "[a, b]"
            if(languages.contains("[")){
                languages=languages.substring(1,languages.length()-1);
            }
            String langauages_array[] = languages.split(",[ ]*");

            for(int i=0;i<langauages_array.length;i++){
                categories_list.add(langauages_array[i]);
            }
        }


        // Both branches append "Funny sounds" after the languages and set categoryListIndex to the
        // list size. That row therefore sits below the index and opens TollywoodActivity.
        if("India".equalsIgnoreCase(country)){
            categories_list.add("Funny sounds");

            categoryListIndex=categories_list.size();

            categoryAdapter = new CustomCategoryAdapter(getActivity(), categories_list,soundBoardList);
            category_listview.setAdapter(categoryAdapter);
        }else{
            categories_list.add("Funny sounds");

            categoryListIndex=categories_list.size();

            categoryAdapter = new CustomCategoryAdapter(getActivity(), categories_list,soundBoardList);
            category_listview.setAdapter(categoryAdapter);
        }




        // Decides whether to refetch. If no day was ever stored, it fetches. If UPDTE_SOUND_BOARD
        // is set, it deletes the cache and fetches. On the same ddMMyyyy day it reads the cached
        // file if one exists. On any other day it deletes the cache and fetches.
        Date date = new Date() ;

        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy") ;
        // Now format the date
        String current_date = dateFormat.format(date) ;
        String prev_date = sharedPreferences.getString("CURRENT_DATE",null);
        if(prev_date!=null){
            if(sharedPreferences.getBoolean("UPDTE_SOUND_BOARD",false)){
                File file = new File(getActivity().getFilesDir(), "soundboard.json");
                if(file.exists()){
                    file.delete();
                }
                getSoundBords();
                System.out.println("Method Call111 >>>");
            }else{
                // On the same day with no cache file, no soundboard rows are added in this pass.
                if(current_date.equals(prev_date)){
                    System.out.println("Method Call222 >>>");
                    File file = new File(getActivity().getFilesDir(), "soundboard.json");
                    if(file.exists()){
                        mReadJsonData(file);
                    }

                }else{
                    System.out.println("Method Call333 >>>");
                    File file = new File(getActivity().getFilesDir(), "soundboard.json");
                    if(file.exists()){
                        file.delete();
                    }

                    getSoundBords();

                }
            }

        }else{
            System.out.println("Method Call444 >>>");
            getSoundBords();

        }



        // The displayed text is passed on as the category or soundboard name, with its first
        // letter already upper-cased by getView. Every tap needs a network connection first.
        category_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView textView = view.findViewById(R.id.item);
                String category = textView.getText().toString();

                if(Utils.isNetworkConnectionAvailable(getActivity())){
                    // Soundboard rows map to soundBoardList at i - categoryListIndex. If that
                    // lookup throws, the three extras stay null and PlayListActivity is still
                    // started.
                    if(i>= categoryListIndex){
                        String myjosnString = null;
                        String sound_board_category = null;
                        String sound_board_id = null;
                        try {
                            myjosnString = soundBoardList.get(i- categoryListIndex).getJsonArray().toString();
                            sound_board_id=soundBoardList.get(i- categoryListIndex).getId();
                            sound_board_category=soundBoardList.get(i- categoryListIndex).getLanguage();
                        }catch (Exception e){}

                        Intent intent = new Intent(getActivity(), PlayListActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("mylist", myjosnString);
                        intent.putExtras(mBundle);
                        intent.putExtra("SOUND_BOARD_CATEGORY",sound_board_category);
                        intent.putExtra("SOUND_BOARD_ID",sound_board_id);
                        intent.putExtra("SOUND_BOARD_NAME",category);

                        startActivity(intent);

                    }else{
                        Intent intent = new Intent(getActivity(), TollywoodActivity.class);
                        intent.putExtra("SONG_CATEGORY", category);
                        startActivity(intent);
                    }
                }else{
                    Toast.makeText(getActivity(),"Please check your internetconnection",Toast.LENGTH_LONG).show();
                }

            }
        });

        ImageButton btn_search  = rootView.findViewById(R.id.btn_search);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), UniversalSearchActivity.class);
                startActivity(intent);
            }
        });







        return rootView;
    }



    /**
     * Pauses the shared players of the three home video feeds through setPlayWhenReady(false). The
     * null checks skip feeds whose player was never set.
     */
    public void playerStatus() {
        if(PopularDubVideos.privious_player!=null) {
            PopularDubVideos.privious_player.setPlayWhenReady(false);
        }
        if(LatestDubVideos.privious_player!=null) {
            LatestDubVideos.privious_player.setPlayWhenReady(false);
        }

        if(FollowDubVideos.privious_player!=null) {
            FollowDubVideos.privious_player.setPlayWhenReady(false);
        }
    }

    /**
     * Runs on both hide and show, and in either case leaves the main toolbar gone.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(MainActivity.toolbar.getVisibility()== View.VISIBLE){
            MainActivity.toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets categoryListIndex to the current list size, so it must run while categories_list
     * holds only the language rows and "Funny sounds". mReadJsonData later appends the soundboard
     * names after that point.
     */
    public void getSoundBords() {
        soundBoardList.clear();
        loading_iv.setVisibility(View.VISIBLE);
        categoryListIndex=categories_list.size();
        // Whitespace is removed from the stored languages, so "Telugu, Hindi" is sent as
        // "Telugu,Hindi". With no stored languages, the first list entry is sent, which is then
        // "Funny sounds".
        String language = languages;
        if(language!=null)
            language=language.replaceAll("\\s+","");
        else
            language=categories_list.get(0);

        URL bms_url = null;
        JSONObject jsonBody = new JSONObject();

        try {
            bms_url = new URL("https://api.soundboards.example/dev/retrieve-soundboards");
            jsonBody.put("Language",language);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Post params to be sent to the server

        JsonObjectRequest req = new JsonObjectRequest(Request.Method.POST, bms_url.toString(),
                jsonBody,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A null context means the fragment is no longer attached when the
                        // response arrives, so views and files are left alone.
                        if (getContext() == null) {
                            return;
                        }
                        loading_iv.setVisibility(View.GONE);
                        // The response is cached first and then parsed from that file, which gives
                        // fresh and cached data the same path. Stamping today's date and clearing
                        // the update flag makes later views on this day read the cache.
                        File file = writeToFile(getContext(),response.toString());
                        mReadJsonData(file);
                        Date date = new Date() ;

                        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy") ;
                        String current_date = dateFormat.format(date) ;

                        sharedPreferences.edit().putString("CURRENT_DATE", current_date).commit();

                        sharedPreferences.edit().putBoolean("UPDTE_SOUND_BOARD",false).commit();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) {
                    return;
                }
                loading_iv.setVisibility(View.GONE);
                Toast.makeText(getContext(),"Server error try again",Toast.LENGTH_SHORT).show();
            }
        });

        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, where the views can be touched.
        VolleySingleton.getInstance(getContext()).addToRequestQueue(req);
    }

    /**
     * openFileOutput writes soundboard.json into the app's files directory, replacing any earlier
     * content. The returned File points to that same path. It is returned even when the write
     * fails, in which case a later read may find stale or missing content.
     */
    private File writeToFile(Context mContext,String data) {
        File file = new File(mContext.getFilesDir(), "soundboard.json");
        try {
            FileOutputStream stream = getActivity().openFileOutput("soundboard.json", Context.MODE_PRIVATE);
            stream.write(data.getBytes());
            stream.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Reads the whole file into a buffer sized by available(), then parses an object that must
     * contain "Status" and a "SoundBoards" array. Any missing key throws JSONException, which ends
     * parsing without rebuilding the adapter. Entries added before the throw stay in both lists.
     */
    public void mReadJsonData(File file) {
        try {
            FileInputStream stream = new FileInputStream(file);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String jsonString = new String(buffer);

            JSONObject obj=  new JSONObject(jsonString);
            obj.getString("Status");
            JSONArray m_jArry = obj.getJSONArray("SoundBoards");
            // An empty SoundBoards array makes getString(0) throw here, so no soundboard rows are
            // added.
            System.out.println("JSON ARRAY : "+m_jArry.getString(0));

            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                SoundBord soundBord = new SoundBord();
                soundBord.setId(jo_inside.getString("SoundBoardID").toString());
                soundBord.setName(jo_inside.getString("SoundboardName").toString());
                soundBord.setLanguage(jo_inside.getString("Lang"));
                soundBord.setImageString(jo_inside.getString("SoundboardImage"));

                // Names are appended in the same order as soundBoardList entries. This keeps row
                // categoryListIndex + k aligned with soundBoard k for the click handler.
                categories_list.add(jo_inside.getString("SoundboardName").toString());

                json_soundssarray = jo_inside.getJSONArray("Sounds");

                soundBord.setJsonArray(json_soundssarray);


                soundBoardList.add(soundBord);

            }

            // A new adapter is built over the same shared lists so the list view shows the
            // appended rows.
            categoryAdapter = new CustomCategoryAdapter(getActivity(), categories_list,soundBoardList);
            category_listview.setAdapter(categoryAdapter);
        } catch (JSONException ex) {
        }catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps references to the fragment's lists rather than copies, so later additions appear once
     * the adapter is set again. It reads categoryListIndex from the fragment to tell language rows
     * from soundboard rows.
     */
    private class CustomCategoryAdapter extends BaseAdapter {
        private class ViewHolder {
            TextView textView;
            ImageView image;

        }
        ArrayList<String> categoryList;
        ArrayList<SoundBord>  soundBordArrayList;
        CustomCategoryAdapter(Context context, ArrayList<String> categoryList,ArrayList<SoundBord> soundBords) {
            this.categoryList = categoryList;
            this.soundBordArrayList = soundBords;
        }

        String soundboardImage;

        @Override
        public int getCount() {
            return categoryList.size();
        }

        /**
         * Returns the position itself. Callers here look rows up by index, not by item.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses recycled rows through the ViewHolder kept in the row tag and inflates only when
         * no view is offered.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rowView = view;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            String category =null;
            ViewHolder holder;
            if (rowView == null) {
                holder = new ViewHolder();
                rowView = inflater.inflate(R.layout.custom_category_grid_item, null);
                holder.textView = rowView.findViewById(R.id.item);
                holder.image = rowView.findViewById(R.id.img);

                holder.textView.setTypeface(Utils.typeface_karla_regular);

                rowView.setTag(holder);
            } else {
                // get holder back...much faster than inflate
                holder = (ViewHolder) rowView.getTag();
            }

            category = categoryList.get(i);
            // Upper-cases the first character for display, so "telugu" shows as "Telugu". The
            // click handler later reads this displayed text.
            holder.textView.setText(category.substring(0, 1).toUpperCase() + category.substring(1));

            String alphabet_str = String.valueOf((category).charAt(0));

            // Known language names get fixed images. Any other row before the index, such as
            // "Funny sounds", gets a round letter badge whose colour cycles with position.
            // Example: row 4 gives 4 % 3 = 1, so category_color2 is used.
            if(i< categoryListIndex){
                if(category.equalsIgnoreCase("Telugu")){
                    holder.image.setImageResource(R.drawable.telugu);
                }else if(category.equalsIgnoreCase("Hindi")){
                    holder.image.setImageResource(R.drawable.hindi);
                }else if(category.equalsIgnoreCase("English")){
                    holder.image.setImageResource(R.drawable.english);
                }else if(category.equalsIgnoreCase("Kannada")){
                    holder.image.setImageResource(R.drawable.kannada);
                }else if(category.equalsIgnoreCase("Malayalam")){
                    holder.image.setImageResource(R.drawable.malayalam);
                }else if(category.equalsIgnoreCase("Tamil")){
                    holder.image.setImageResource(R.drawable.tamil);
                }else {
                    TextDrawable textDrawable = null;
                    switch (i % 3) {
                        case 0:
                            textDrawable = setTextToImageView(alphabet_str, getResources().getColor(R.color.category_color1));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                        case 1:
                            textDrawable = setTextToImageView(alphabet_str, getResources().getColor(R.color.category_color2));
                            holder.image.setImageDrawable(textDrawable);
                            break;
                        case 2:
                            textDrawable = setTextToImageView(alphabet_str,getResources().getColor(R.color.category_color3) );
                            holder.image.setImageDrawable(textDrawable);
                            break;
                    }
                }

            }else{// soundboard
                // Scans every soundboard whose name contains this row's text, and the last match
                // in list order wins. Example: for the row "Comedy", boards "Comedy" and "Comedy
                // Hits" both match, and the image of whichever comes later is used.
                soundboardImage=null;
                for(SoundBord soundBord : soundBordArrayList) {
                    if(soundBord.getName()!=null){
                        if( soundBord.getName().contains(categoryList.get(i))){
                            soundboardImage=soundBord.getImageString();
                        }
                    }

                }
                if(soundboardImage!=null){
                    // strip a data-URI prefix before decoding
                    String base64String = soundboardImage.substring(soundboardImage.indexOf(",")+1);
                    byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    holder.image.setImageBitmap(decodedByte);
                }else{
                    // Soundboards without an image get a gray letter badge instead.
                    int drawColor = Color.GRAY;
                    TextDrawable textDrawable = setTextToImageView(alphabet_str, drawColor);
                    holder.image.setImageDrawable(textDrawable);
                }
            }

            return rowView;
        }

        /**
         * Builds a round badge with the first letter drawn in white, bold, upper-case, 50 px
         * default font on the given colour.
         */
        private TextDrawable setTextToImageView(String alphabet, int drawableColor) {
            TextDrawable drawable = (TextDrawable) TextDrawable.builder()
                    .beginConfig()
                    .textColor(Color.WHITE)
                    .useFont(Typeface.DEFAULT)
                    .fontSize(50) /* size in px */
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(alphabet, drawableColor);
            return drawable;
        }


    }
    /**
     * Request code sent with the login intent so the result can be told apart from other activity
     * results.
     */
    private static final int REQUEST_LOGIN = 12;
    /**
     * Shows a full-screen dialog with a transparent background. It closes from the close button, a
     * tap on the backing view, a touch outside or back. Login is started for a result and signup
     * is started without one, and the dialog is dismissed after either launch.
     */
    public void showLoginDialog(){

        final Dialog dialog;
        dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.login_dialog_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnim; //style id
        dialog.show();

        Button btn_login = dialog.findViewById(R.id.btn_login);
        Button btn_signup = dialog.findViewById(R.id.btn_signup);

        // close dialog by click on button
        Button btn_close_dialog = dialog.findViewById(R.id.btn_close_dialog);
        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // close dialog by click on screen
        View view = dialog.findViewById(R.id.view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(),LoginActivity.class);
                startActivityForResult(intent,REQUEST_LOGIN);
                dialog.dismiss();
            }
        });

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SignUpActivity.class);
                startActivity(intent);
                dialog.dismiss();
            }
        });


    }



}
