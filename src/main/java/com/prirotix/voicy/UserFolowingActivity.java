/*
 * Shows the users that a given account follows, loaded page by page from the web service into a
 * RecyclerView whose rows let the viewer open a profile or follow and unfollow that user. onCreate
 * reads the target email and mode from the Intent and starts Get_Following_Service. That task's
 * result goes through process_following_List_Response, which appends models to
 * list_Model_Following, the same list object the adapter reads, and then notifies the adapter.
 * Scrolling to the bottom repeats the request with the offset the server last returned. Follow
 * taps run FollowUnFollowAsync, which copies a successful change into the local followers table
 * that bindView checks when choosing the button label.
 */
package com.prirotix.voicy;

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

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.database.DatabaseHelper;
import com.prirotix.model.Follow_Following_Model;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFolowingActivity extends AppCompatActivity {

    SharedPreferences sharedPreferences;

    ImageView loading_iv;

    ArrayList<String> list_following;
    ArrayList<String> list_followings_dp;
    ArrayList<Follow_Following_Model> list_Model_Following;

    private RecyclerView followings_List;
    String userEmailnew;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Used both as button labels and as the action argument sent to the server. The click handler
     * compares the label against the literal "Follow", so renaming STR_FOLLOW also needs that
     * literal changed.
     */
    public static final String STR_FOLLOW = "Follow";
    public static final String STR_UNFOLLOW = "Unfollow";

    TextView no_content_tv;
    private TextView titleView;

    private Following_RecyclerViewAdapter mAdapter;

    /**
     * Start index for the next page request. It is 0 before the first page and is replaced by the
     * server's Offset whenever a page returns at least one entry. A value of -1 stops the scroll
     * listener from asking for more, and only the server's Offset can set it.
     */
    private int offSetValue = 0;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so repeated scroll-state events at the
     * bottom do not start overlapping requests for the same offset.
     */
    boolean isRequestUnderProgress = false;

    /**
     * True when opened with IS_FROM_ACCOUNT_ACTIVITY. In that mode the layout's default
     * empty-state text is kept, and the mapping from a model's state to the button label is
     * inverted.
     */
    boolean isFromAccount;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_following_activty);
        titleView = findViewById(R.id.titleViewID);
        no_content_tv = findViewById(R.id.no_values_tv);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        loading_iv = findViewById(R.id.loading_iv);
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

        // Started before mAdapter is assigned. onPostExecute is posted to the main thread, which
        // is still busy running onCreate, so the adapter exists by the time the result is
        // processed.
        getFollowings_List();

        mAdapter = new Following_RecyclerViewAdapter(getApplicationContext(), list_Model_Following);
        followings_List.setAdapter(mAdapter);


        // Load the next page once the list is scrolled to the bottom
        followings_List.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Does nothing while a request runs or once the offset is -1. With no network only
                // a toast is shown, and the next bottom scroll tries again.
                if (!recyclerView.canScrollVertically(1) && offSetValue != -1 && !isRequestUnderProgress) {
                    if (Utils.isNetworkConnectionAvailable(getApplicationContext())) {
                        String vaL = userEmailnew;
                        // Sends the current offSetValue, which the previous response set to the
                        // start of the next page.
                        new Get_Following_Service(UserFolowingActivity.this, vaL).execute();
                    } else {
                        Toast.makeText(UserFolowingActivity.this, "no network", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        View decorView = getWindow().getDecorView();
        //hide statusbar of Android
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Fetches the first page. It is called once from onCreate while offSetValue is still 0, so the
     * loading animation is shown.
     */
    public void getFollowings_List() {
        new Get_Following_Service(this, userEmailnew).execute();
    }


    /**
     * Handles the first page and every later page alike. A null result (doInBackground got neither
     * status "1" nor "0", or its JSON failed to parse) is ignored and leaves the screen unchanged.
     */
    public void process_following_List_Response(String response) {
        if (response != null) {

            try {
                JSONObject responseObj = new JSONObject(response);
                String status = responseObj.getString("Status");
                if (status.equalsIgnoreCase("1")) {
                    JSONArray followingArray = responseObj.getJSONArray("Following");
                    if (response.contains("\"Following\":\"No Followers available\"")) {
                        if (!isFromAccount) {
                            no_content_tv.setText("User not following anyone.");
                        }
                        no_content_tv.setVisibility(View.VISIBLE);
                        followings_List.setVisibility(View.INVISIBLE);
                    }

                    // The offset only advances when the page has entries, so an empty page keeps
                    // the old value and a later bottom scroll asks for the same offset again.
                    if (followingArray.length() >= 1) {
                        offSetValue = responseObj.getInt("Offset");
                    }

                    if (followingArray.length() > 0) {
                        for (int i = 0; i < followingArray.length(); i++) {
                            Follow_Following_Model follow_following_model = new Follow_Following_Model();

                            JSONObject jsonObject = followingArray.getJSONObject(i);

                            String userName = jsonObject.getString("UserName");
                            String userDeviceId = jsonObject.getString("DeviceID");
                            follow_following_model.setuserName(userName);
                            follow_following_model.setobjectID(userDeviceId);
                            follow_following_model.setUserEmail(jsonObject.getString("EmailID"));
                            if (jsonObject.has("UniqueName")) {
                                follow_following_model.setUserUniqueName(jsonObject.getString("UniqueName"));
                            }

                            // Entries are only appended, never cleared, so pages accumulate in the
                            // order they were loaded.
                            list_Model_Following.add(follow_following_model);
                        }

                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page after earlier pages leaves the list visible. The empty
                        // state appears only when nothing was ever loaded.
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
                // Reached when the result is not JSON (for example the status "0" Message text
                // from doInBackground), when a required key is missing, or when Following is not
                // an array. The empty state is shown only if no earlier page filled the list.
                if (list_Model_Following.size() <= 0) {
                    no_content_tv.setVisibility(View.VISIBLE);
                    followings_List.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Loads one page for emailParam at the current offSetValue. A new instance is needed for each
     * page, because an AsyncTask can be executed only once.
     */
    private class Get_Following_Service extends AsyncTask<Void, Void, String> {
        Context context;
        String emailParam = null;

        Get_Following_Service(Context context, String emailParam) {
            this.context = context;
            this.emailParam = emailParam;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRequestUnderProgress = true;
            // Only the first page shows the loading animation; later pages load without it.
            if(offSetValue == 0) {
                loading_iv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.raw.loading_theme_anim).into(loading_iv);
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // The network call runs here, on the background thread.
            String response = new RequestService(getApplicationContext()).get_User_Followings_List(emailParam,offSetValue);
            String resStr = null;
            try {
                JSONObject responseObj = new JSONObject(response);

                String status = responseObj.getString("Status");

                // Status "1" passes the raw JSON through for parsing. Status "0" returns the
                // Message text instead, which is not JSON and so ends in the catch of
                // process_following_List_Response. Any other status, or a parse failure, returns
                // null.
                if (status.equals("1")) {
                    resStr = response;
                } else if (status.equals("0")) {
                    if (!isFromAccount) {
                        // Views may only be changed on the main thread, hence runOnUiThread from
                        // this background method.
                        runOnUiThread(() -> no_content_tv.setText("User not following anyone."));
                    }
                    resStr = responseObj.getString("Message");
                }
            } catch (JSONException e1) { }
            return resStr;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading_iv.setVisibility(View.GONE);
            // Clearing the flag before processing lets the next bottom scroll request another
            // page.
            isRequestUnderProgress = false;
            process_following_List_Response(result);
        }
    }

    /*************** Adapter class *****************/
    public class Following_RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        ArrayList<String> list_followings;
        ArrayList<String> list_followings_dp;
        LayoutInflater mInflater;
        Context context;
        ArrayList<Follow_Following_Model> list_Model_Following;

        /**
         * Keeps a reference to the activity's list rather than a copy, so new rows appear by
         * appending to that list and calling notifyDataSetChanged.
         */
        public Following_RecyclerViewAdapter(Context context, ArrayList<Follow_Following_Model> list_Model_Following) {
            this.context = context;
            this.list_Model_Following = list_Model_Following;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Replaces the application context passed to the constructor with the RecyclerView's
            // context, the activity. The holder later uses this context for resources and
            // startActivity.
            context = parent.getContext();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.following_user, null);
            return new FollowingListHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so RecyclerView only
            // reuses a holder for the same position. This keeps the position captured in bindView
            // matched to its row.
            return position;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            Follow_Following_Model follow_following_model = list_Model_Following.get(position);
            ((FollowingListHolder) holder).bindView(follow_following_model, position);
        }

        @Override
        public int getItemCount() {
            return list_Model_Following.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /************
         * view holder
         **********************/

        public class FollowingListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SimpleDraweeView imageView;
            private TextView following_UserName;
            private Button btn_Following;

            private Follow_Following_Model follow_following_model;

            private TextView following_uniqueID;

            public FollowingListHolder(View v) {
                super(v);
                v.setOnClickListener(this);
                imageView = (SimpleDraweeView) v.findViewById(R.id.following_dpID);
                following_UserName = (TextView) v.findViewById(R.id.following_NameID);
                btn_Following = (Button) v.findViewById(R.id.following_BtnID);
                following_uniqueID = v.findViewById(R.id.following_uniqueID);
            }

            public void bindView(Follow_Following_Model model, final int position) {
                follow_following_model = model;
                // The profile picture URL is keyed by the DeviceID stored as objectID.
                String urlCloudFront = "http://profilepics.example/profilepic/" + follow_following_model.getobjectID() + "_profilepic.jpg";
                Uri uri ;

                // The letter avatar is drawn as the background, under the picture loaded below,
                // and is skipped for null, "na" or "anonymous" names. Its colour rotates with
                // position: row 4 gives 4 % 3 = 1, so category_color2.
                if ((follow_following_model.getuserName() != null) && !follow_following_model.getuserName().equalsIgnoreCase("na") && !follow_following_model.getuserName().equalsIgnoreCase("anonymous")) {
                    Character str = follow_following_model.getuserName().toUpperCase().charAt(0);
                    switch (position % 3) {
                        case 0:
                            TextDrawable drawable = setTextToImageView(String.valueOf(str), context.getResources().getColor(R.color.category_color1));
                            imageView.setBackgroundDrawable(drawable);
                            break;

                        case 1:
                            TextDrawable drawable1 = setTextToImageView(String.valueOf(str), context.getResources().getColor(R.color.category_color2));
                            imageView.setBackgroundDrawable(drawable1);
                            break;

                        case 2:
                            TextDrawable drawable2 = setTextToImageView(String.valueOf(str), context.getResources().getColor(R.color.category_color3));
                            imageView.setBackgroundDrawable(drawable2);
                            break;

                        default:
                            break;
                    }
                }

                uri = Uri.parse(urlCloudFront);
                // The picture is set after the background, so the letter avatar shows around or
                // behind it.
                imageView.setImageURI(uri);

                // Capitalises only the first letter, so "alice" becomes "Alice". Unlike the avatar
                // check above, this needs a non-null, non-empty name.
                String userName = follow_following_model.getuserName().substring(0,1).toUpperCase() + follow_following_model.getuserName().substring(1);
                following_UserName.setText(userName);
                following_uniqueID.setText("@"+follow_following_model.getUserUniqueName());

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


                String model_Email = follow_following_model.getUserEmail();
                String u_Email = sharedPreferences.getString("EMAIL", null);
                // Hides the button on the logged-in user's own row. With no EMAIL saved,
                // equalsIgnoreCase(null) is false and the button stays visible.
                if(model_Email.equalsIgnoreCase(u_Email)){
                    btn_Following.setVisibility(View.GONE);
                }

                // In account mode, state 0 means already followed and shows Unfollow. Outside it,
                // state 0 shows Follow.
                if (isFromAccount) {
                    int state = follow_following_model.getState();
                    if (state == 0) {
                        btn_Following.setText(STR_UNFOLLOW);
                    } else {
                        btn_Following.setText(STR_FOLLOW);
                    }
                } else {

                    if (follow_following_model.getState() == 0) {
                        btn_Following.setText(STR_FOLLOW);
                    } else {
                        btn_Following.setText(STR_UNFOLLOW);
                    }

                    // Outside account mode the local followers table decides the final label,
                    // overriding the state-based text set just above.
                    if (DatabaseHelper.getInstance(context).isUserExistInFollowersTable(follow_following_model.getUserEmail())) {
                        btn_Following.setText(STR_UNFOLLOW);
                    } else {
                        btn_Following.setText(STR_FOLLOW);
                    }
                    if (DatabaseHelper.getInstance(context).isUserExistInFollowersTable(follow_following_model.getUserEmail())) {
                        btn_Following.setText(STR_UNFOLLOW);
                    }
                }

                btn_Following.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action to send is taken from the current label, not from the model.
                        String loggedEmail = sharedPreferences.getString("EMAIL", null);
                        if (btn_Following.getText().toString().equalsIgnoreCase("Follow")) {
                            // The parameters are the target email, the logged-in email and the
                            // action, in the order FollowUnFollowAsync reads them.
                            new FollowUnFollowAsync().execute(follow_following_model.getUserEmail(), loggedEmail, STR_FOLLOW);
                            if (isFromAccount) {
                                // Stores the state that bindView maps back to Unfollow in the
                                // current mode, so a later rebind keeps the new label.
                                list_Model_Following.get(position).setState(0);
                            } else {
                                list_Model_Following.get(position).setState(1);
                            }
                            // The label flips at once, before the server answers; nothing changes
                            // it back if the request fails.
                            btn_Following.setText(STR_UNFOLLOW);
                        } else {
                            new FollowUnFollowAsync().execute(follow_following_model.getUserEmail(), loggedEmail, STR_UNFOLLOW);
                            if (isFromAccount) {
                                list_Model_Following.get(position).setState(1);
                            } else {
                                list_Model_Following.get(position).setState(0);
                            }
                            btn_Following.setText(STR_FOLLOW);
                        }
                    }
                });
            }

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
        }
    }

    /**
     * Sends one follow or unfollow request and, on a successful reply, records the change in the
     * local followers table that bindView reads for labels.
     */
    class FollowUnFollowAsync extends AsyncTask<String, Void, String> {
        String starID;
        String userID;
        String actionString;

        @Override
        protected String doInBackground(String... params) {
            // These fields are set on the background thread and read in onPostExecute; AsyncTask
            // makes values written in doInBackground visible there.
            starID = params[0];
            userID = params[1];
            actionString = params[2];
            return new RequestService(getApplicationContext()).followUser(starID, userID, actionString);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);

            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("Status");
                    // Only status 1 together with one of these two exact messages (case ignored)
                    // changes the database; any other message leaves it untouched.
                    if (status == 1) {

                        DatabaseHelper databaseHelper = new DatabaseHelper(UserFolowingActivity.this.getApplicationContext());
                        if( jsonObject.getString("Message").equalsIgnoreCase("Successfully Followed")) {
                            // Records the followed user's email together with the logged-in user's
                            // email.
                            databaseHelper.insertFollower(starID,userID);
                        } else if( jsonObject.getString("Message").equalsIgnoreCase("Unfollow successful")) {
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
     * Builds a round drawable showing str in bold white uppercase at font size 60 on the given
     * colour.
     */
    private TextDrawable setTextToImageView(String str, int color) {
        TextDrawable.IBuilder builder = TextDrawable.builder().beginConfig().textColor(Color.WHITE).useFont(Typeface.DEFAULT).fontSize(60).bold().toUpperCase().endConfig();
        TextDrawable drawable = builder.buildRound(str, color);
        return drawable;
    }

    @Override
    public void onBackPressed() {
        // Default back handling finishes the activity. Running AsyncTasks are not cancelled and
        // still deliver their results to this instance.
        super.onBackPressed();
    }
}
