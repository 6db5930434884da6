/*
 * Shows a paged list of the users who follow a given account and lets the signed-in user follow or
 * unfollow each one from the list. onCreate reads the profile email and the signed-in email,
 * requests the first page, and adds a scroll listener that asks for the next page when the list
 * reaches its bottom. Each POST sends the current offset, and the response handler appends the
 * parsed rows to a list the adapter shares. It also stores the server's next offset and switches
 * between the list and the empty-state text. Rows pick their Follow/Unfollow label from model
 * state and the local followers table, and a tapped button sends the change in the background and
 * mirrors a confirmed change into that table.
 */
package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.Follow_Following_Model;
import com.prirotix.voicy.PublicUserProfileActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.prirotix.voicy.WebService.VolleySingleton;
import com.facebook.drawee.view.SimpleDraweeView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFansActivity extends AppCompatActivity {
    /**
     * Email of the profile whose followers are listed; it is sent as FollowedToUserID, unlike
     * AccountEmail, which is the signed-in user.
     */
    String PublicuserEmail;
    private TextView titleView;
    /**
     * These labels are both displayed and read back: the button's click handler decides between
     * follow and unfollow by comparing its current text to STR_FOLLOW.
     */
    public static final String STR_FOLLOW = "Follow";
    public static final String STR_UNFOLLOW = "Unfollow";

    /**
     * True when opened from the user's own account screen; then the empty-state text keeps its
     * layout default instead of the third-person message.
     */
    boolean isFromAccount;
    SharedPreferences sharedPreferences;
    String AccountEmail;
    /**
     * The same list instance is handed to the adapter, so rows appended here appear after
     * notifyDataSetChanged without passing a new list.
     */
    ArrayList<Follow_Following_Model> list_Model_Follower;
    TextView no_followers_tv;
    /**
     * Paging cursor: 0 means the first page (and shows the loading animation), later values come
     * from the server's Offset field, and the scroll listener stops requesting pages once it is
     * -1.
     */
    private int offSetValue = 0;
    /**
     * Set before each request and cleared in both Volley callbacks, so repeated scroll-state
     * events at the bottom cannot queue duplicate page requests.
     */
    boolean isRequestUnderProgress = false;
    private RecyclerView followers_List;
    private RecyclerView.LayoutManager layoutManager;
    private Follower_RecyclerViewAdapter followersListAdapter;
    ImageView loading_iv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__followers);

        titleView = findViewById(R.id.titleViewID);
        no_followers_tv = findViewById(R.id.tv_followers_notAvail);
        followers_List = findViewById(R.id.followers_ListID);
        list_Model_Follower = new ArrayList<>();
        loading_iv = findViewById(R.id.loading_iv);
        Intent intent = getIntent();
        this.PublicuserEmail = intent.getStringExtra("EMAIL");
        isFromAccount = intent.getBooleanExtra("IS_FROM_ACCOUNT_ACTIVITY",false);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AccountEmail = sharedPreferences.getString("EMAIL",null);
        // The first page is requested before the adapter is attached; this works because the
        // Volley callback runs later, after onCreate has finished setting the adapter.
        getFollowers_List();

        followers_List.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        followers_List.setLayoutManager(layoutManager);
        followersListAdapter = new Follower_RecyclerViewAdapter(getApplicationContext(), list_Model_Follower);
        followers_List.setAdapter(followersListAdapter);
        followers_List.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false only when the list cannot move further down,
                // i.e. the last row is on screen.
                if (!recyclerView.canScrollVertically(1)) {
                    // here you can ask for more data for pagination
                    if (offSetValue != -1 && !isRequestUnderProgress) {
                        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                            get_User_Followers_List();
                        }else{
                            Toast.makeText(UserFansActivity.this,"No network connection",Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        //Hiding status bar
        View decorView = getWindow().getDecorView();
        // Re-applied on every resume because returning from another screen can bring the status
        // bar back.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    /**
     * Entry point for the first page: checks connectivity and either starts the request or shows a
     * toast, leaving the list empty.
     */
    public void getFollowers_List() {
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            get_User_Followers_List();
        }else{
            Toast.makeText(UserFansActivity.this,"No network connection",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shows a simple titled message with a single Ok button that just closes it.
     */
    public void show_Dialog(String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(UserFansActivity.this);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Ok",null);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }
    //JSON REquest using Volley library  calling
    public void get_User_Followers_List() {
        isRequestUnderProgress = true;
        // Only the first page shows the full-screen loading animation; later pages load silently
        // beneath the existing rows.
        if(offSetValue == 0){
            loading_iv.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext()).load(R.raw.loading_anim).into(loading_iv);
        }

        JSONObject json_Object = new JSONObject();
        URL url = null;
        try {
            url = new URL("https://api.backend.example/dev/getfollowers");
            // Request body is {"FollowedToUserID": <profile email>, "Offset": <current offset>}.
            json_Object.put("FollowedToUserID", PublicuserEmail);
            json_Object.put("Offset", offSetValue);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        JsonObjectRequest json_Obj_Req = new JsonObjectRequest(Request.Method.POST,
                url.toString(), json_Object,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Both callbacks hide the animation and clear the in-progress flag before
                        // anything else, so a later scroll can request again whatever the outcome.
                        loading_iv.setVisibility(View.GONE);
                        isRequestUnderProgress = false;
                        process_followers_List_Response(response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loading_iv.setVisibility(View.GONE);
                isRequestUnderProgress = false;
                Toast.makeText(UserFansActivity.this,"Server error try again",Toast.LENGTH_SHORT).show();

            }
        });

        // Access the RequestQueue through your singleton class.
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(json_Obj_Req);
    }

    /**
     * Parses a page, appends its followers to the shared list and updates the offset and the
     * visibility of the list versus the empty-state text.
     */
    public void process_followers_List_Response(String response) {
        try {

            if (response != null) {
                JSONObject json_Get = new JSONObject(response);
                // Only Status "1" is handled; any other status leaves the list and views as they
                // are.
                if (json_Get.getString("Status").equalsIgnoreCase("1")) {
                    // The server reports "no more rows" as a string in place of the Followers
                    // array, so this is checked on the raw text before getJSONArray, which would
                    // fail on a string value.
                    if (response.contains("\"Followers\":\"No Followers available\"")) {
                        // The empty view is shown only when nothing was loaded before; reaching
                        // the end of a later page keeps the rows already shown.
                        if (list_Model_Follower.size() <= 0) {
                            if(!isFromAccount){
                                no_followers_tv.setText("User don't have any followers.");
                            }
                            no_followers_tv.setVisibility(View.VISIBLE);
                            followers_List.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }

                    JSONArray followersArray = json_Get.getJSONArray("Followers");
                    // The offset is advanced only when the page has rows; an empty array keeps the
                    // old value, so the next scroll repeats the same request.
                    if (followersArray.length() >= 1) {
                        offSetValue = json_Get.getInt("Offset");
                    }
                    if (followersArray.length() > 0) {

                        for (int i = 0; i < followersArray.length(); i++) {
                            // Each follower row maps DeviceID to objectID, which bindView later
                            // uses to build the profile picture URL and the profile screen passes
                            // on.
                            Follow_Following_Model model = new Follow_Following_Model();
                            JSONObject jsonObject_Post = followersArray.getJSONObject(i);
                            String userName = jsonObject_Post.getString("UserName");
                            String deviceID = jsonObject_Post.getString("DeviceID");
                            String email = jsonObject_Post.getString("EmailID");
                            String uniueName = jsonObject_Post.getString("UniqueName");
                            model.setuserName(userName);
                            model.setobjectID(deviceID);
                            model.setUserEmail(email);
                            model.setUserUniqueName(uniueName);
                            list_Model_Follower.add(model);
                        }
                        followersListAdapter.notifyDataSetChanged();

                    }
                    // After appending, visibility follows the total list size, not this page, so a
                    // later empty page never hides rows already shown.
                    if (list_Model_Follower.size() > 0) {
                        if(!isFromAccount){
                            no_followers_tv.setText("User don't have any followers.");
                        }
                        no_followers_tv.setVisibility(View.INVISIBLE);
                        followers_List.setVisibility(View.VISIBLE);
                    } else {
                        if (!isFromAccount) {
                            no_followers_tv.setText("User don't have any followers.");
                        }

                        no_followers_tv.setVisibility(View.VISIBLE);
                        followers_List.setVisibility(View.INVISIBLE);
                    }
                }
            }

        } catch (JSONException e) {
        }
    }

    /**
     * Adapter over the activity's follower list; each row holds a picture, name, unique name and a
     * follow button.
     */
    public class Follower_RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        LayoutInflater mInflater;
        ArrayList<Follow_Following_Model> list_Model_Follower;
        /**
         * Not used by any code shown here.
         */
        ArrayList<String> list_followings;
        ArrayList<String> list_followings_dp;

        /**
         * Stores the list reference rather than a copy, so the activity's appends are what this
         * adapter counts and binds.
         */
        public Follower_RecyclerViewAdapter(Context context, ArrayList<Follow_Following_Model> modelArrayList) {

            this.context = context;
            this.list_Model_Follower = modelArrayList;
        }

        @Override
        public int getItemCount() {
            return list_Model_Follower.size();
        }

        //Binds the model at this position to the view holder.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            Follow_Following_Model model = list_Model_Follower.get(position);
            FollowingListHolder followingListHolder = (FollowingListHolder) viewHolder;
            followingListHolder.bindView(model, (position));
        }

        //This method creates a new view holder to be added to adapter's recycler view.
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Replaces the application context passed to the constructor with the parent's
            // context, which the row views and resource lookups then use.
            context = viewGroup.getContext();

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row layout's own layout params are not applied
            // against the RecyclerView.
            View view = mInflater.inflate(R.layout.followers_list, null);

            RecyclerView.ViewHolder viewHolder = new FollowingListHolder(view);

            return viewHolder;
        }


        /**
         * Holds one row's views and its model; the whole row opens the follower's profile, while
         * the button toggles following.
         */
        public class FollowingListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SimpleDraweeView imageView;
            private TextView follower_UserName;
            private Button btn_Following;
            private TextView follower_uniqueName;

            private Follow_Following_Model follow_following_model;


            public FollowingListHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                imageView = itemView.findViewById(R.id.follower_dpID);
                follower_UserName = itemView.findViewById(R.id.follower_NameID);
                btn_Following = itemView.findViewById(R.id.follower_BtnID);
                follower_uniqueName = itemView.findViewById(R.id.following_uniqueID);

            }

            /**
             * Fills the row from the model; pos is the adapter position at bind time and is
             * captured by the button listener to update that model's state.
             */
            public void bindView(Follow_Following_Model follow_following_model, int pos) {
                this.follow_following_model = follow_following_model;
                // The picture URL is derived from the device ID, e.g. objectID "abc" gives
                // .../profilepic/abc_profilepic.jpg.
                String url = "https://cdn.backend.example/profilepic/"+this.follow_following_model.getobjectID()+"_profilepic.jpg";
                // A colored round initial is set as the background only for real names; "na" and
                // "anonymous" (any case) get no initial, and the remote image is still loaded over
                // it.
                if(this.follow_following_model.getuserName() != null && !this.follow_following_model.getuserName().equalsIgnoreCase("na") && !this.follow_following_model.getuserName().equalsIgnoreCase("anonymous")) {
                    Character capital = this.follow_following_model.getuserName().toUpperCase().charAt(0);
                    // Colors rotate by position, e.g. pos 4 gives 4 % 3 = 1 and category_color2,
                    // so neighboring rows differ.
                    switch (pos % 3) {
                        case 0:
                            TextDrawable text1 = setTextToImageView(String.valueOf(capital),
                                    context.getResources().getColor(R.color.category_color1));
                            imageView.setBackgroundDrawable(text1);
                            break;

                        case 1:
                            TextDrawable text2 = setTextToImageView(String.valueOf(capital),
                                    context.getResources().getColor(R.color.category_color2));
                            imageView.setBackgroundDrawable(text2);
                            break;

                        case 2:
                            TextDrawable text3 = setTextToImageView(String.valueOf(capital),
                                    context.getResources().getColor(R.color.category_color3));
                            imageView.setBackgroundDrawable(text3);
                            break;
                    }
                }
                imageView.setImageURI(Uri.parse(url));
                // Capitalizes the first letter only, e.g. "maria" becomes "Maria"; the name must
                // be non-empty here.
                String str_folowerName =  this.follow_following_model.getuserName().substring(0, 1).toUpperCase() + this.follow_following_model.getuserName().substring(1);
                follower_UserName.setText(str_folowerName);
                follower_uniqueName.setText("@"+ this.follow_following_model.getUserUniqueName());
                // The signed-in user can appear among the followers; their own row hides the
                // button so they cannot follow themselves.
                if(AccountEmail.equalsIgnoreCase(this.follow_following_model.getUserEmail())){
                    btn_Following.setVisibility(View.GONE);
                }
                // From the account screen the model state sets the label and the local table can
                // only turn it into Unfollow; elsewhere the table alone decides, overriding the
                // model state.
                if (isFromAccount) {
                    if(this.follow_following_model.getState() == 0){
                        btn_Following.setText(STR_FOLLOW);
                    }else {
                        btn_Following.setText(STR_UNFOLLOW);
                    }
                    if (DatabaseHelper.getInstance(context).isUserExistInFollowersTable(this.follow_following_model.getUserEmail())) {
                        btn_Following.setText(STR_UNFOLLOW);
                    }
                } else {
                    if(this.follow_following_model.getState() == 0){
                        btn_Following.setText(STR_FOLLOW);
                    }else {
                        btn_Following.setText(STR_UNFOLLOW);
                    }
                    if (DatabaseHelper.getInstance(context).isUserExistInFollowersTable(this.follow_following_model.getUserEmail())) {
                        btn_Following.setText(STR_UNFOLLOW);
                    }
                    else {
                        btn_Following.setText(STR_FOLLOW);
                    }
                    if(DatabaseHelper.getInstance(context).isUserExistInFollowersTable(this.follow_following_model.getUserEmail())){
                        btn_Following.setText(STR_UNFOLLOW);
                    }
                }

                // A new listener replaces the previous one each time the recycled holder is bound,
                // so it always acts on the current model and pos.
                btn_Following.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String UserEmail = sharedPreferences.getString("EMAIL",null);
                            // The label is switched and the model state set at once, before the
                            // server replies; the local table is only changed later when the reply
                            // confirms it.
                            if (btn_Following.getText().toString().equalsIgnoreCase(STR_FOLLOW)) {
                                new FollowUnFollowAsync().execute(follow_following_model.getUserEmail(), UserEmail, STR_FOLLOW);
                                list_Model_Follower.get(pos).setState(1);
                                btn_Following.setText(STR_UNFOLLOW);

                        } else {
                            new FollowUnFollowAsync().execute(follow_following_model.getUserEmail(), UserEmail, STR_UNFOLLOW);
                            list_Model_Follower.get(pos).setState(0);
                            btn_Following.setText(STR_FOLLOW);

                        }
                    }
                });
            }


            /**
             * Opens the follower's public profile, passing name, device ID and email; the row is
             * not treated as a tagged profile.
             */
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PublicUserProfileActivity.class);
                intent.putExtra("IS_TAGGED_PROFILE", false);
                intent.putExtra("USER_NAME_STRING", follow_following_model.getuserName());
                intent.putExtra("USERID_AS_DEVICEID", follow_following_model.getobjectID());
                intent.putExtra("IS_FIRST_CALL", true);
                intent.putExtra("COLOR_STRING", 0);
                intent.putExtra("EMAIL_STRING", follow_following_model.getUserEmail());
                context.startActivity(intent);

            }
            //Setting text to ImageView
            private TextDrawable setTextToImageView(String textString, int color) {
                TextDrawable drawable = TextDrawable.builder().beginConfig()
                        .textColor(Color.WHITE)
                        .useFont(Typeface.DEFAULT)
                        .fontSize(60) // size in px
                        .bold()
                        .toUpperCase()
                        .endConfig()
                        .buildRound(textString, color);
                return drawable;
            }


            /**
             * Sends one follow or unfollow call off the main thread; execute takes the follower's
             * email, the signed-in email and the action label, in that order.
             */
            class FollowUnFollowAsync extends AsyncTask<String, Void, String> {
                String starID;
                String userID;
                String actionString;

                @Override
                protected String doInBackground(String... strings) {
                    this.starID = strings[0];
                    this.userID = strings[1];
                    this.actionString = strings[2];
                    RequestService requestService = new RequestService(getApplicationContext());
                    // The reply is returned as a string (or null) and handed to onPostExecute on
                    // the main thread.
                    return requestService.followUser(starID, userID, actionString);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // A null reply, a non-1 status or an unknown message leaves the local table
                    // unchanged, while the button keeps the label already set by the click.
                    if (s != null) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("Status") == 1) {
                                DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                                if (jsonObject.getString("Message").equalsIgnoreCase("Successfully Followed")) {
                                    // The local followers table is what bindView consults, so this
                                    // insert makes the row show Unfollow on later binds.
                                    databaseHelper.insertFollower(starID, userID);

                                } else if (jsonObject.getString("Message").equalsIgnoreCase("Unfollow successful")) {
                                    // Removes the entry by the followed user's email so later
                                    // binds show Follow again.
                                    databaseHelper.unFollowUser(starID);

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                }
            }
        }


        @Override
        public long getItemId(int position) {
            // Uses the position as the stable id.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position reports its own view type; onCreateViewHolder ignores the type and
            // always inflates the same row layout.
            return position;
        }


    }

}
