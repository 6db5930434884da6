/*
 * Shows a paged list of the accounts that one user, given by the "EMAIL" extra, follows. Each page
 * is fetched by POSTing that user and an offset to a web endpoint with Volley, and its rows are
 * appended to a model list the adapter also holds. The first page is requested in onCreate; later
 * pages are requested whenever the list is scrolled to its bottom, unless a request is running or
 * offSetValue is -1. Each row shows a coloured initial behind the remote profile picture, opens
 * the public profile when tapped, and has a follow button whose label depends on isFromAccount,
 * the row's state and the local followers table. Pressing the button starts FollowUnFollowAsync,
 * which calls the follow service off the main thread and records a successful result in the local
 * database.
 */
package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class UserFolowingActivity  extends AppCompatActivity {

    /**
     * Action strings passed as the third parameter to FollowUnFollowAsync and from there to
     * RequestService.followUser.
     */
    public static final String STR_FOLLOW = "Follow";
    public static final String STR_UNFOLLOW = "Unfollow";
    SharedPreferences sharedPreferences;

    private TextView titleView;
    private RecyclerView followings_List;
    private Following_RecyclerViewAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    ArrayList<String> list_following;
    ArrayList<String> list_followings_dp;
    /**
     * The same list instance is given to the adapter, and each page's rows are appended to it in
     * the Volley response callback, so notifyDataSetChanged is enough to show them.
     */
    ArrayList<Follow_Following_Model> list_Model_Following;
    TextView no_content_tv;
    /**
     * Paging cursor sent as "Offset". It starts at 0, which also makes the first request show the
     * loading animation, and it is replaced by the server's "Offset" after every non-empty page.
     * The scroll listener sends no more requests while it is -1.
     */
    private int offSetValue = 0;
    /**
     * Set before each page request and cleared in both Volley callbacks, so bottom-of-list scroll
     * events do not start overlapping requests for the same offset.
     */
    boolean isRequestUnderProgress = false;
    String userEmailnew;
    ImageView loading_iv;
    /**
     * Read from the "IS_FROM_ACCOUNT_ACTIVITY" extra, defaulting to false. It inverts how a row's
     * state maps to the button label, and when true it keeps the layout's own empty-state text
     * instead of "User not following anyone.".
     */
    boolean isFromAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_following_activty);
        titleView=(TextView)findViewById(R.id.titleViewID);
        no_content_tv = (TextView) findViewById(R.id.no_values_tv);
        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        loading_iv=(ImageView)findViewById(R.id.loading_iv);
        followings_List = (RecyclerView) findViewById(R.id.followings_ListID);
        list_Model_Following = new ArrayList<>();
        list_following = new ArrayList<>();
        list_followings_dp = new ArrayList<>();
        followings_List.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        followings_List.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        userEmailnew = intent.getStringExtra("EMAIL");
        isFromAccount = intent.getBooleanExtra("IS_FROM_ACCOUNT_ACTIVITY", false);

        // The first page is requested before mAdapter exists. This works because Volley delivers
        // the response on the main thread, which cannot happen until onCreate returns, and
        // process_following_List_Response needs mAdapter for notifyDataSetChanged.
        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
            get_User_Followings_List();
        } else {
            Toast.makeText(this, "No network connection", Toast.LENGTH_SHORT).show();
        }
        mAdapter = new Following_RecyclerViewAdapter(getApplicationContext(),list_Model_Following);
        followings_List.setAdapter(mAdapter);


        followings_List.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // canScrollVertically(1) is false when the list cannot move further down: either
                // the last row is showing or all rows fit on screen. So every scroll-state change
                // at the bottom may request the next page.
                if (!recyclerView.canScrollVertically(1)) {
                    if (offSetValue != -1 && !isRequestUnderProgress) {
                        if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                            get_User_Followings_List();
                        } else {
                            Toast.makeText(UserFolowingActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Re-applied on every resume, so the window returns to fullscreen with the status bar
        // hidden whenever the activity comes back to the foreground.
        final View decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Requests the page at the current offSetValue. A new offset is only known once the response
     * has been parsed, which is why the scroll path checks isRequestUnderProgress before calling
     * this.
     */
    public void get_User_Followings_List() {
        isRequestUnderProgress = true;
        // Only the first page shows the animated loading image, loaded from a raw resource through
        // Glide; later pages load without it.
        if(offSetValue == 0) {
            loading_iv.setVisibility(View.VISIBLE);
            Glide.with(getApplicationContext())
                    .load(R.raw.loading_anim)
                    .into(loading_iv);
        }
        // Request body is {"FollowedByUserID": <email>, "Offset": <offSetValue>}, so the first
        // call sends Offset 0.
        JSONObject jsonObject = new JSONObject();
        URL url = null;
        try {

            url = new URL("https://api.sample.example/dev/getfollowing");
            jsonObject.put("FollowedByUserID", userEmailnew);
            jsonObject.put("Offset", offSetValue);


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Both callbacks hide the animation and clear the in-progress flag. On error the offset is
        // left unchanged, so the next scroll to the bottom asks for the same page again.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url.toString(), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                loading_iv.setVisibility(View.GONE);
                isRequestUnderProgress = false;
                process_following_List_Response(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading_iv.setVisibility(View.GONE);
                isRequestUnderProgress = false;
                Toast.makeText(UserFolowingActivity.this, "Server error try again", Toast.LENGTH_SHORT).show();
            }
        });

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(jsonObjectRequest);


    }


    /**
     * A page is only used when "Status" equals "1", compared case-insensitively as a string; any
     * other status leaves the list and views unchanged.
     */
    public void process_following_List_Response(String response) {

        if (response != null) {

            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("Status").equalsIgnoreCase("1")) {

                    // getJSONArray throws JSONException when "Following" is not an array, for
                    // example when it holds a text message. Control then goes to the catch block,
                    // which shows the empty state only if no rows were loaded earlier.
                    JSONArray jsonarray = jsonObject.getJSONArray("Following");

                    if (response.contains("\"Following\":\"No Followers available\"")) {

                        if (!isFromAccount) {
                            no_content_tv.setText("User not following anyone.");
                        }
                        no_content_tv.setVisibility(View.VISIBLE);
                        followings_List.setVisibility(View.INVISIBLE);
                    }
                    // The server's offset is adopted only when the page had rows. If the server
                    // answers with Offset 20, the next scroll request sends 20; an empty page
                    // leaves the cursor where it was.
                    if (jsonarray.length() >= 1) {
                        offSetValue = jsonObject.getInt("Offset");
                    }
                    if (jsonarray.length() > 0) {

                        // Each entry must have UserName, DeviceID and EmailID. A missing key
                        // throws JSONException and control moves to the catch block, skipping the
                        // adapter notification below.
                        for (int i = 0; i < jsonarray.length(); i++) {
                            Follow_Following_Model model = new Follow_Following_Model();
                            JSONObject obj = jsonarray.getJSONObject(i);
                            String userName = obj.getString("UserName");
                            String objectID = obj.getString("DeviceID");
                            model.setuserName(userName);
                            model.setobjectID(objectID);
                            model.setUserEmail(obj.getString("EmailID"));
                            // UniqueName is optional; when it is absent the model keeps its own
                            // default, which the row still prints after "@".
                            if (obj.has("UniqueName")) {
                                model.setUserUniqueName(obj.getString("UniqueName"));
                            }
                            list_Model_Following.add(model);
                        }
                        mAdapter.notifyDataSetChanged();

                    } else {



                        // An empty page switches to the empty-state view only when nothing was
                        // loaded before, so reaching the end of a non-empty list keeps the rows
                        // visible.
                        if (list_Model_Following.size() <= 0) {

                            if (!isFromAccount) {
                                no_content_tv.setText("User not following anyone.");
                            }

                            no_content_tv.setVisibility(View.VISIBLE);
                            followings_List.setVisibility(View.INVISIBLE);
                        }
                    }
                }


            } catch (JSONException e) {
                // A parse failure is not reported to the user; it only swaps in the empty-state
                // view when the list has no rows.
                if (list_Model_Following.size() <= 0) {
                    no_content_tv.setVisibility(View.VISIBLE);
                    followings_List.setVisibility(View.INVISIBLE);
                }
            }
        }

    }


    /**
     * Binds rows from the activity's model list. As an inner class it reads the activity's
     * sharedPreferences, isFromAccount and setTextToImageView while binding.
     */
    public class Following_RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<String> list_followings;
        ArrayList<String> list_followings_dp;
        ArrayList<Follow_Following_Model> list_Model_Following;
        LayoutInflater mInflater;

        public Following_RecyclerViewAdapter(Context context, ArrayList<Follow_Following_Model> list_Model_Following) {
            this.context = context;

            this.list_Model_Following = list_Model_Following;

        }


        @Override
        public int getItemCount() {
            return list_Model_Following.size();

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Follow_Following_Model model = list_Model_Following.get(position);
            FollowingListHolder followingListHolder = (FollowingListHolder) holder;
            followingListHolder.bindView(model, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Replaces the application context passed to the constructor with the RecyclerView's
            // own context. The colour lookups and the startActivity calls in the holder then use
            // this context.
            context = parent.getContext();

            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with a null parent, so layout params declared on the row's root element in
            // XML are not applied.
            View convertView = mInflater.inflate(R.layout.following_user,
                    null);

            return new FollowingListHolder(convertView);

        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets its own view type, so RecyclerView only hands a recycled holder
            // back to the position it was created for.
            return position;
        }


        /**
         * Tapping the whole row and tapping the avatar both open PublicUserProfileActivity with
         * the same extras, taken from the model bound last.
         */
        public class FollowingListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView following_UserName;
            private Button btn_Following;
            private Follow_Following_Model follow_following_model;
            public SimpleDraweeView imageView;
            private TextView following_uniqueID;

            public FollowingListHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id.following_dpID);
                following_UserName = (TextView) itemView.findViewById(R.id.following_NameID);
                btn_Following = (Button) itemView.findViewById(R.id.following_BtnID);
                following_uniqueID = (TextView) itemView.findViewById(R.id.following_uniqueID);
            }

            public void bindView(Follow_Following_Model follow_User, final int position) {
                this.follow_following_model = follow_User;
                // The picture file is named after the row's DeviceID (stored as objectID) with
                // "_profilepic.jpg" appended, under a fixed CDN path.
                String dpLink = "http://cdn.sample.example/profilepic/" + this.follow_following_model.getobjectID() + "_profilepic.jpg";


                // For names other than "na" or "anonymous" (any case), a round initial badge is
                // set as the background behind the Fresco image, so it shows where no picture is
                // drawn. The colour cycles with position: position 4 gives 4 % 3 = 1, which
                // selects category_color2.
                if (this.follow_following_model.getuserName() != null && (!this.follow_following_model.getuserName().equalsIgnoreCase("na") && !this.follow_following_model.getuserName().equalsIgnoreCase("anonymous"))) {
                    char firstChar = this.follow_following_model.getuserName().toUpperCase().charAt(0);

                    switch (position % 3) {
                        case 0:
                            TextDrawable drawable = setTextToImageView(String.valueOf(firstChar), context.getResources().getColor(R.color.category_color1));
                            imageView.setBackgroundDrawable(drawable);
                            break;
                        case 1:

                            TextDrawable drawable1 = setTextToImageView(String.valueOf(firstChar), context.getResources().getColor(R.color.category_color2));
                            imageView.setBackgroundDrawable(drawable1);

                            break;
                        case 2:

                            TextDrawable drawable2 = setTextToImageView(String.valueOf(firstChar), context.getResources().getColor(R.color.category_color3));
                            imageView.setBackgroundDrawable(drawable2);
                            break;
                    }


                }
                imageView.setImageURI(dpLink);
                // Upper-cases only the first character, so "john" becomes "John". This needs a
                // non-null, non-empty userName, since substring(0, 1) throws on an empty string.
                String userNameStr = follow_following_model.getuserName().substring(0, 1).toUpperCase() + follow_following_model.getuserName().substring(1);
                following_UserName.setText(userNameStr);

                following_uniqueID.setText("@" + follow_following_model.getUserUniqueName());

                imageView.setOnClickListener(new View.OnClickListener() {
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
                });

                // A row whose email matches the stored "EMAIL" preference, ignoring case, is the
                // current user's own row, so its follow button is hidden.
                String myEmail = sharedPreferences.getString("EMAIL", null);
                if (follow_following_model.getUserEmail().equalsIgnoreCase(myEmail)) {
                    btn_Following.setVisibility(View.GONE);
                }

                // With isFromAccount, state 0 shows "Unfollow" and any other state shows "Follow";
                // in the other branch the mapping is the reverse.
                if (isFromAccount) {
                    if (follow_following_model.getState() == 0) {
                        btn_Following.setText("Unfollow");
                    } else {
                        btn_Following.setText("Follow");
                    }

                } else {
                    if (follow_following_model.getState() == 0) {
                        btn_Following.setText("Follow");
                    } else {
                        btn_Following.setText("Unfollow");
                    }

                    // In the non-account path the label is finally decided by whether this email
                    // exists in the local followers table, which overrides the state-based label
                    // set just above.
                    String currentUserEmail = this.follow_following_model.getUserEmail();
                    if(DatabaseHelper.getInstance(context).isUserExistInFollowersTable(currentUserEmail)) {
                        btn_Following.setText("Unfollow");
                    }else {
                        btn_Following.setText("Follow");
                    }

                    if(DatabaseHelper.getInstance(context).isUserExistInFollowersTable(currentUserEmail)) {
                        btn_Following.setText("Unfollow");
                    }

                }

                // Reads the visible label to choose the action, starts the async call, then
                // updates the model's state using the same mapping the binding uses and flips the
                // label at once without waiting for the server. Example outside the account
                // screen: label "Follow" sends STR_FOLLOW, sets state 1 and shows "Unfollow".
                btn_Following.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String myEmail = sharedPreferences.getString("EMAIL", null);



                        if(btn_Following.getText().toString().equalsIgnoreCase("Follow")) {
                            new FollowUnFollowAsync().execute(follow_following_model.getUserEmail(), myEmail, STR_FOLLOW);
                            if(isFromAccount) {
                                list_Model_Following.get(position).setState(0);
                            }else {
                                list_Model_Following.get(position).setState(1);
                            }
                            btn_Following.setText("Unfollow");
                        }else {
                            new FollowUnFollowAsync().execute(follow_following_model.getUserEmail(), myEmail, STR_UNFOLLOW);
                            if(isFromAccount) {
                                list_Model_Following.get(position).setState(1);
                            }else {
                                list_Model_Following.get(position).setState(0);
                            }

                            btn_Following.setText("Follow");
                        }
                    }
                });


            }

            @Override
            public void onClick(View v) {

                Intent intent=new Intent(context, PublicUserProfileActivity.class);
                intent.putExtra("IS_TAGGED_PROFILE",false);
                intent.putExtra("USER_NAME_STRING",follow_following_model.getuserName());
                intent.putExtra("USERID_AS_DEVICEID",follow_following_model.getobjectID());
                intent.putExtra("IS_FIRST_CALL", true);
                intent.putExtra("COLOR_STRING", 0);
                intent.putExtra("EMAIL_STRING", follow_following_model.getUserEmail());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Parameters in order are the followed user's email (starID), the current user's email from
     * preferences (userID) and the action string. They are kept in fields so onPostExecute can
     * update the database.
     */
    class FollowUnFollowAsync extends AsyncTask<String, Void, String> {
        String starID;
        String userID;
        String actionString;


        @Override
        protected String doInBackground(String... params) {
            starID = params[0];
            userID = params[1];
            actionString = params[2];

            // followUser runs on the background thread; its raw response string is returned and
            // parsed in onPostExecute on the main thread.
            RequestService requestService = new RequestService(getApplicationContext());
            String response = requestService.followUser(starID,userID,actionString);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s != null) {
                try {
                    JSONObject responseObje = new JSONObject(s);
                    int status = responseObje.getInt("Status");

                    // The local followers table changes only when Status is 1 and the message
                    // matches one of the two phrases, ignoring case. With any other reply the
                    // table stays as it was while the button keeps the label set at click time.
                    if (status == 1) {

                        DatabaseHelper databaseHelper = new DatabaseHelper(getApplicationContext());
                        String message = responseObje.getString("Message");
                        if (message.equalsIgnoreCase("Successfully Followed")) {

                            databaseHelper.insertFollower(starID, userID);

                        } else if (message.equalsIgnoreCase("Unfollow successful")) {
                            databaseHelper.unFollowUser(starID);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


    }

    /**
     * Builds a round drawable showing the given text in bold white upper case on the given
     * background colour.
     */
    private TextDrawable setTextToImageView(String titleName, int color) {
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(60) /* size in px */
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(titleName, color);
        return drawable;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
