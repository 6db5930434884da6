/*
 * Shows a paged list of the followers of the user whose email arrives in the launching intent, and
 * lets the signed-in user follow or unfollow each one. onCreate starts the first background fetch,
 * and a scroll listener starts further fetches once the list reaches its bottom. Each reply is
 * parsed on the UI thread, appended to one list shared with the adapter, and the adapter is told
 * to redraw. offSetValue and isRequestUnderProgress are shared by the listener and the task to
 * page through results and to skip a fetch while another runs. A row's button flips its label at
 * once and sends the request, but the local follower table changes only after the server reports
 * success.
 */
package com.prirotix.voicy;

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

public class UserFansActivity extends AppCompatActivity {

    private Follower_RecyclerViewAdapter followersListAdapter;
    private RecyclerView followers_List;
    /**
     * This same list instance is handed to the adapter, so rows appended while parsing appear once
     * notifyDataSetChanged runs.
     */
    ArrayList<Follow_Following_Model> list_Model_Follower;
    public static final String STR_FOLLOW = "Follow";
    public static final String STR_UNFOLLOW = "Unfollow";
    SharedPreferences sharedPreferences;
    private TextView titleView;
    /**
     * AccountEmail is the signed-in user's email from default preferences; PublicuserEmail is the
     * profile whose followers are requested from the server.
     */
    String AccountEmail, PublicuserEmail;
    ImageView loading_iv;
    TextView no_followers_tv;
    /**
     * When true, the layout's own empty-state text is kept; otherwise it is replaced with a
     * message about the viewed user.
     */
    boolean isFromAccount;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Offset sent with each fetch; 0 means the first page, which also shows the loading animation.
     * It takes the server's "Offset" after every non-empty page, and a value of -1 stops the
     * scroll listener from fetching; only the server reply can set it to -1.
     */
    private int offSetValue = 0;
    /**
     * Set in onPreExecute and cleared in onPostExecute, both on the UI thread, so the scroll
     * listener sees a consistent value.
     */
    boolean isRequestUnderProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user__followers);


        titleView = (TextView) findViewById(R.id_2.titleViewID);
        no_followers_tv = (TextView) findViewById(R.id_2.tv_followers_notAvail);
        followers_List = (RecyclerView) findViewById(R.id_2.followers_ListID);
        list_Model_Follower = new ArrayList<>();
        loading_iv = (ImageView) findViewById(R.id_2.loading_iv);

        Intent intent = getIntent();
        PublicuserEmail = intent.getStringExtra("EMAIL");
        isFromAccount = intent.getBooleanExtra("IS_FROM_ACCOUNT_ACTIVITY", false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        AccountEmail = sharedPreferences.getString("EMAIL", null);


        // Call Service to get Follower List
        getFollowers_List();

        // Setting up the adapter after starting the task is fine because onPostExecute runs on the
        // UI thread only after onCreate has returned, so the adapter exists when results arrive.
        followers_List.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        followers_List.setLayoutManager(layoutManager);

        followersListAdapter = new Follower_RecyclerViewAdapter(getApplicationContext(), list_Model_Follower);
        followers_List.setAdapter(followersListAdapter);


        // Load the next page once the list can't scroll further down
        followers_List.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once no more content lies below, that is, the
                // last row is reached.
                if (!recyclerView.canScrollVertically(1)) {

                    // Fetches the next page only if paging has not ended, no fetch is running, and
                    // a network connection is available.
                    if (offSetValue != -1 && !isRequestUnderProgress && Utils.isNetworkConnectionAvailable(UserFansActivity.this.getApplicationContext())) {
                        new Get_Followers_Service(UserFansActivity.this).execute();
                    }
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so full-screen mode is restored after returning from another
        // screen.
        View decorView = getWindow().getDecorView();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    // Get Followers List
    public void getFollowers_List() {

        new Get_Followers_Service(UserFansActivity.this).execute();
    }

    /**
     * Fetches one page of followers for PublicuserEmail at the current offSetValue and hands the
     * result to process_followers_List_Response.
     */
    private class Get_Followers_Service extends AsyncTask<Void, Void, String> {
        Context context;
        String userName = null;


        Get_Followers_Service(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            isRequestUnderProgress = true;

            // Only the first page shows the loading animation; later pages load quietly under the
            // list.
            if (offSetValue == 0) {
                loading_iv.setVisibility(View.VISIBLE);
                Glide.with(context).load(R.raw.loading_theme_anim)
                        .into(loading_iv);
            }

        }

        @Override
        protected String doInBackground(Void... params) {


            RequestService service = new RequestService(UserFansActivity.this.getApplicationContext());
            // The network call runs on the background thread; offSetValue is read here, before
            // onPostExecute can change it.
            String response_Array = service.get_User_Followers_List(PublicuserEmail, offSetValue);


            // The result is the whole raw reply when Status is "1", the reply's Message text when
            // Status is "0", and null for any other status or unparsable reply.
            String response = null;
            try {

                JSONObject jsonObject = new JSONObject(response_Array);
                String status = jsonObject.getString("Status");
                if (status.equals("1")) {
                    response = response_Array;
                } else if (status.equals("0")) {
                    response = jsonObject.getString("Message");
                }

            } catch (JSONException e) {

            }

            return response;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The flag is cleared before parsing so the next scroll to the bottom can start
            // another fetch.
            loading_iv.setVisibility(View.GONE);
            isRequestUnderProgress = false;
            process_followers_List_Response(result);

        }
    }


    // Show Error or Success Dialog..
    public void show_Dialog(String title, String message) {
        // Builds a titled message dialog whose "Ok" button has no listener and so only dismisses
        // it.
        AlertDialog.Builder alertDialog_Builder = new AlertDialog.Builder(UserFansActivity.this);
        alertDialog_Builder.setTitle(title);
        alertDialog_Builder.setMessage(message);
        alertDialog_Builder.setPositiveButton("Ok", null);
        AlertDialog alertDialog = alertDialog_Builder.create();
        alertDialog.show();
    }


    /**
     * Parses a page reply, appends its followers to the shared list and toggles between the list
     * and the empty-state text; null input or a non-"1" status changes nothing.
     */
    public void process_followers_List_Response(String result_Response) {

        if (result_Response != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result_Response);
                String status = jsonObject.getString("Status");

                if (status.equalsIgnoreCase("1")) {
                    // When no followers exist, the server sends "Followers" as a string rather
                    // than an array, so the raw text is checked first and getJSONArray is never
                    // reached. The empty state shows only if nothing was loaded earlier; on a
                    // later page the list stays as is and offSetValue is left unchanged.
                    if (result_Response.contains("\"Followers\":\"No Followers available\"")) {
                        if (list_Model_Follower.size() <= 0) {
                            if (!isFromAccount) {
                                no_followers_tv.setText("User don't have any followers.");
                            }
                            no_followers_tv.setVisibility(View.VISIBLE);
                            followers_List.setVisibility(View.INVISIBLE);
                        }
                        return;
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("Followers");

                    // The offset moves forward only for a non-empty page, for example from 0 to
                    // the server's next offset after the first batch.
                    if (jsonArray.length() >= 1) {
                        offSetValue = jsonObject.getInt("Offset");
                    }

                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            Follow_Following_Model model = new Follow_Following_Model();
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);


                            // Each of the four keys is required; a missing one throws
                            // JSONException, caught below, which ends parsing of this page.
                            String followerName = jsonObject1.getString("UserName");
                            String followersID = jsonObject1.getString("DeviceID");
                            String followerEmail = jsonObject1.getString("EmailID");
                            String followerUniqueName = jsonObject1.getString("UniqueName");

                            model.setuserName(followerName);
                            model.setobjectID(followersID);
                            model.setUserEmail(followerEmail);
                            model.setUserUniqueName(followerUniqueName);

                            list_Model_Follower.add(model);

                        }
                        followersListAdapter.notifyDataSetChanged();
                    }

                    // Checks the total loaded so far, not this page, so an empty later page still
                    // leaves earlier rows visible.
                    if (list_Model_Follower.size() <= 0) {
                        if (!isFromAccount) {
                            no_followers_tv.setText("User don't have any followers.");
                        }

                        no_followers_tv.setVisibility(View.VISIBLE);
                        followers_List.setVisibility(View.INVISIBLE);
                    } else {
                        if (!isFromAccount) {
                            no_followers_tv.setText("User don't have any followers.");
                        }
                        no_followers_tv.setVisibility(View.INVISIBLE);
                        followers_List.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException jse) {
            }
        }
    }


    /**
     * Binds each follower to a row with a letter avatar, profile picture, name, handle and a
     * Follow/Unfollow button.
     */
    public class Follower_RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;

        LayoutInflater mInflater;
        /**
         * Refers to the activity's list, so getItemCount grows as pages are appended.
         */
        ArrayList<Follow_Following_Model> list_Model_Follower;
        ArrayList<String> list_followings_dp;
        ArrayList<String> list_followings;

        public Follower_RecyclerViewAdapter(Context context, ArrayList<Follow_Following_Model> list_Model_Follower) {
            this.context = context;
            this.list_Model_Follower = list_Model_Follower;

        }

        @Override
        public int getItemCount() {
            return list_Model_Follower.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Follow_Following_Model follow_following_model = list_Model_Follower.get(position);
            FollowingListHolder listHolder = (FollowingListHolder) holder;
            listHolder.bindView(follow_following_model, position);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Replaces the constructor's application context with the parent's context, which is
            // later used for colours, the database and starting the profile screen.
            context = parent.getContext();
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mInflater.inflate(R.layout.followers_list, null);
            return new FollowingListHolder(view);
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so a holder created for one
            // position is only recycled for that same position.
            return position;
        }

        /**
         * Holds one row's views and the bound follower; clicking the row opens that follower's
         * public profile.
         */
        public class FollowingListHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            Follow_Following_Model follow_following_model;
            private TextView follower_UserName;
            private TextView follower_uniqueName;
            private Button btn_Following;
            public SimpleDraweeView imageView;

            public FollowingListHolder(View itemView) {
                super(itemView);

                itemView.setOnClickListener(this);
                imageView = (SimpleDraweeView) itemView.findViewById(R.id_2.follower_dpID);
                follower_UserName = (TextView) itemView.findViewById(R.id_2.follower_NameID);
                btn_Following = (Button) itemView.findViewById(R.id_2.follower_BtnID);
                follower_uniqueName = (TextView) itemView.findViewById(R.id_2.following_uniqueID);
            }


            public void bindView(final Follow_Following_Model follow_following_model, final int position) {
                this.follow_following_model = follow_following_model;


                Character colorIcon = null;
                // The profile picture address is built from the row's object ID.
                String image_Url = "https://cdn.example/profilepic/" + this.follow_following_model.getobjectID() + "_profilepic.jpg";

                // A letter avatar is drawn as the background only for names that are non-null and
                // not "na" or "anonymous"; the remote picture set below is drawn on top of it.
                if (!(this.follow_following_model.getuserName() == null) && !this.follow_following_model.getuserName().equalsIgnoreCase("na") && !this.follow_following_model.getuserName().equalsIgnoreCase("anonymous")) {

                    colorIcon = this.follow_following_model.getuserName().toUpperCase().charAt(0);

                    // The colour rotates with the position, for example position 4 gives 4 % 3 = 1
                    // and so category_color2.
                    switch (position % 3) {
                        case 0:

                            TextDrawable drawable = setTextToImageView(String.valueOf(colorIcon), context.getResources().getColor(R.color.category_color1));
                            imageView.setBackgroundDrawable(drawable);

                            break;

                        case 1:
                            drawable = setTextToImageView(String.valueOf(colorIcon), context.getResources().getColor(R.color.category_color2));
                            imageView.setBackgroundDrawable(drawable);

                            break;
                        case 2:
                            drawable = setTextToImageView(String.valueOf(colorIcon), context.getResources().getColor(R.color.category_color3));
                            imageView.setBackgroundDrawable(drawable);

                            break;


                        default:
                            break;
                    }

                }
                imageView.setImageURI(Uri.parse(image_Url));


                // Capitalises only the first character, so "maya" becomes "Maya"; this needs a
                // non-null, non-empty name.
                String UserName = this.follow_following_model.getuserName().substring(0, 1).toUpperCase() + this.follow_following_model.getuserName().substring(1);

                follower_UserName.setText(UserName);

                String Username_String = "@" + this.follow_following_model.getUserUniqueName();
                follower_uniqueName.setText(Username_String);

                // Hides the button on the signed-in user's own row; AccountEmail must be non-null
                // here.
                if (AccountEmail.equalsIgnoreCase(this.follow_following_model.getUserEmail())) {
                    btn_Following.setVisibility(View.GONE);
                }


                // In this branch a row found in the local follower table always shows Unfollow,
                // and otherwise the model's state decides. In the public branch below, the table
                // alone decides, so state 1 with no table entry shows Follow there but Unfollow
                // here.
                if (isFromAccount) {

                    if (this.follow_following_model.getState() == 0) {
                        btn_Following.setText(STR_FOLLOW);
                    } else {
                        btn_Following.setText(STR_UNFOLLOW);
                    }

                    if (DatabaseHelper.getInstance(context).isUserExistInFollowersTable(this.follow_following_model.getUserEmail())) {
                        btn_Following.setText(STR_UNFOLLOW);
                    }

                }
                // Data from Public Profile
                else {
                    if (this.follow_following_model.getState() == 0) {
                        btn_Following.setText(STR_FOLLOW);
                    } else {
                        btn_Following.setText(STR_UNFOLLOW);
                    }

                    if (DatabaseHelper.getInstance(context).isUserExistInFollowersTable(this.follow_following_model.getUserEmail())) {
                        btn_Following.setText(STR_UNFOLLOW);
                    } else {
                        btn_Following.setText(STR_FOLLOW);
                    }

                    if (DatabaseHelper.getInstance(context).isUserExistInFollowersTable(this.follow_following_model.getUserEmail())) {
                        btn_Following.setText(STR_UNFOLLOW);
                    }

                }

                // The current label decides the action, and the label and model state flip at
                // once, before the server replies.
                btn_Following.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // The email is read from preferences at click time rather than from
                        // AccountEmail.
                        String userEmail = sharedPreferences.getString("EMAIL", null);


                        if (btn_Following.getText().toString().equalsIgnoreCase(STR_FOLLOW)) {
                            UserFansActivity.Follower_RecyclerViewAdapter.FollowingListHolder.FollowUnFollowAsync followTask = new UserFansActivity.Follower_RecyclerViewAdapter.FollowingListHolder.FollowUnFollowAsync();
                            followTask.execute(FollowingListHolder.this.follow_following_model.getUserEmail(), userEmail, STR_FOLLOW);

                            // Uses the position captured at bind time; since rows are never
                            // recycled across positions, it matches this holder's follower.
                            list_Model_Follower.get(position).setState(1);
                            btn_Following.setText(STR_UNFOLLOW);

                        }
                        else {
                            UserFansActivity.Follower_RecyclerViewAdapter.FollowingListHolder.FollowUnFollowAsync followTask = new UserFansActivity.Follower_RecyclerViewAdapter.FollowingListHolder.FollowUnFollowAsync();
                            followTask.execute(FollowingListHolder.this.follow_following_model.getUserEmail(), userEmail, STR_UNFOLLOW);

                            // Set state of that follower
                            list_Model_Follower.get(position).setState(0);
                            btn_Following.setText(STR_FOLLOW);

                        }

                    }
                });

            }


            /**
             * Passes the follower's name, object ID and email so the profile screen can load that
             * user.
             */
            @Override
            public void onClick(View views) {
                Intent intent = new Intent(context, PublicUserProfileActivity.class);
                intent.putExtra("IS_TAGGED_PROFILE", false);
                intent.putExtra("USER_NAME_STRING", follow_following_model.getuserName());
                intent.putExtra("USERID_AS_DEVICEID", follow_following_model.getobjectID());
                intent.putExtra("IS_FIRST_CALL", true);
                intent.putExtra("COLOR_STRING", 0);
                intent.putExtra("EMAIL_STRING", follow_following_model.getUserEmail());
                context.startActivity(intent);

            }

            // set text view to image view
            private TextDrawable setTextToImageView(String iconText, int color) {
                // Builds a round coloured drawable with the given text in white, bold, upper case
                // at a 60 px font size.
                TextDrawable textDrawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(Color.WHITE)
                        .useFont(Typeface.DEFAULT)
                        .fontSize(60) /* size in px */
                        .bold()
                        .toUpperCase()
                        .endConfig()
                        .buildRound(iconText, color);
                return textDrawable;
            }



            /**
             * Sends a follow or unfollow request and, on success, records it in the local follower
             * table that bindView consults.
             */
            class FollowUnFollowAsync extends AsyncTask<String, Void, String> {


                String starID, userID, actionString;

                @Override
                protected String doInBackground(String... params) {

                    // Parameter order is the row user's email, the signed-in user's email, then
                    // the action label STR_FOLLOW or STR_UNFOLLOW.
                    this.starID = params[0];
                    this.userID = params[1];
                    this.actionString = params[2];

                    RequestService service = new RequestService(UserFansActivity.this.getApplicationContext());
                    String response_String = service.followUser(this.starID, this.userID, this.actionString);
                    return response_String;
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    // A null reply, a Status other than 1, or an unparsable reply leaves the local
                    // table unchanged even though the button label already changed.
                    if (result != null) {

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("Status") == 1) {

                                DatabaseHelper dbFollow = new DatabaseHelper(UserFansActivity.this.getApplicationContext());
                                // Only these two exact messages, compared ignoring case, update
                                // the table: a follow inserts the pair, an unfollow removes the
                                // row user's entry.
                                if (jsonObject.getString("Message").equalsIgnoreCase("Successfully Followed")) {
                                    dbFollow.insertFollower(starID, userID);

                                } else if (jsonObject.getString("Message").equalsIgnoreCase("Unfollow successful")) {
                                    dbFollow.unFollowUser(starID);
                                }


                            }
                        } catch (JSONException jse) {

                            jse.printStackTrace();
                        }

                    }
                }
            }


        }

    }
}
