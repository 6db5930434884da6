/*
 * Lets the user search for other users by keyword, lists the matches and opens
 * PublicUserProfileActivity for a tapped row. Submitting a query clears the shared
 * list_Model_SearchUsers, shows a loading animation and starts a GetSearchUsersListService task.
 * That task calls RequestService on a worker thread, and its onPostExecute passes the JSON text to
 * process_Search_UsersList only if it is still currentSearchTask. The parser appends users to the
 * same list that SearchUsersList_Adapter reads, then notifies the adapter. onCreateView must run
 * before onResume, because the search view is only assigned there.
 */
package com.prirotix.voicy.Fragments.SearchScreenViews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.prirotix.R;
import com.prirotix.model.SearchUserListModel;
import com.prirotix.voicy.PublicUserProfileActivity;
import com.prirotix.voicy.Utils;
import com.prirotix.voicy.WebService.RequestService;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends Fragment {

    private SearchView searchView;

    private SearchUsersList_Adapter searchUsers_list_adapter;

    ArrayList<SearchUserListModel> list_Model_SearchUsers;

    private ListView listView_search_users;

    private TextView txt_Result_MSG;
    private ImageView loading_iv;
    boolean isRequestUnderProgress;
    /**
     * Holds the most recently started search. onPostExecute of any other task returns early, so a
     * slower earlier search cannot overwrite newer results.
     */
    private GetSearchUsersListService currentSearchTask;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (this.searchView != null) {
                searchView.setQuery("", false);
                searchView.setIconified(false);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        removeFocusForSearch();


    }

    /**
     * Drops focus, empties the query and makes the field non-focusable, so resuming the fragment
     * leaves no stale text or focus in the search field.
     */
    private void removeFocusForSearch() {
        searchView.clearFocus();
        searchView.setQuery("", false);
        searchView.setFocusable(false);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view= inflater.inflate(R.layout.fragment_search_user, container, false);

        // The list and its adapter are created together. The adapter reads this list directly, so
        // later changes to the list need notifyDataSetChanged to show.
        list_Model_SearchUsers = new ArrayList<>();
        searchUsers_list_adapter = new SearchUsersList_Adapter();
        listView_search_users = (ListView) view.findViewById(R.id.users_ListID);
        searchView = (SearchView) view.findViewById(R.id.searchViewID);
        txt_Result_MSG = (TextView) view.findViewById(R.id.users_notAvailID);
        txt_Result_MSG.setVisibility(View.VISIBLE);
        loading_iv = (ImageView) view. findViewById(R.id.loading_iv);



        // Keeps the search field expanded instead of collapsed to an icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {



                // Previous results are cleared on every submit, even for an empty query, which
                // starts no request.
                list_Model_SearchUsers.clear();
                if (query.length() > 0) {


                    // Glide plays the raw loading animation in loading_iv; onPreExecute makes the
                    // view visible and onPostExecute hides it.
                    Glide.with(getActivity()).load(R.raw.loading_anim).into(loading_iv);
                    Utils.hideKeyboard(getActivity());
                    txt_Result_MSG.setVisibility(View.GONE);
                    // Replacing currentSearchTask makes any earlier task that is still running
                    // discard its response.
                    currentSearchTask = new GetSearchUsersListService(getContext(), query);
                    currentSearchTask.execute();
                    listView_search_users.setAdapter(searchUsers_list_adapter);
                }

                // Returning false lets SearchView also carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;

            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    searchView.setIconified(false);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.setIconified(false);
                list_Model_SearchUsers.clear();
                searchUsers_list_adapter.notifyDataSetChanged();
                return true;
            }
        });


        listView_search_users.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes list_Model_SearchUsers, which the ListView shows in order
                // through SearchUsersList_Adapter.
                Intent intent = new Intent(getActivity(), PublicUserProfileActivity.class);
                intent.putExtra("IS_TAGGED_PROFILE", false);
                intent.putExtra("USER_NAME_STRING",list_Model_SearchUsers.get(position).getUserName());
                intent.putExtra("USERID_AS_DEVICEID",list_Model_SearchUsers.get(position).getObjectID());
                intent.putExtra("IS_FIRST_CALL",true);
                intent.putExtra("COLOR_STRING",0);
                intent.putExtra("EMAIL_STRING",list_Model_SearchUsers.get(position).getUserEmail());
                getActivity().startActivity(intent);

            }
        });








        return view;
    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * Parses a search response. A Status of 1 reads the Users array and appends one
     * SearchUserListModel per entry. Any other status, a null response or a JSONException shows
     * "No results found" and hides the list. Each entry needs Username, ObjectId, EmailID and
     * Uniquename, because getString throws JSONException for a missing key. For example,
     * {"Status":1,"Users":[one user object]} adds one row and refreshes the adapter.
     */
    public void process_Search_UsersList(String searchUsersListResponse)
    {
        if(searchUsersListResponse != null)
        {
            try {
                JSONObject jsonResponse= new JSONObject(searchUsersListResponse);

                int statusCodeInt = jsonResponse.getInt("Status");

                switch(statusCodeInt)
                {
                    case 1:
                    {
                        JSONArray jsonArray = jsonResponse.getJSONArray("Users");

                        // An empty Users array skips this block, so the views keep the state they
                        // were given when the search was submitted.
                        if(jsonArray != null && jsonArray.length() > 0)
                        {

                            for(int i=0; i < jsonArray.length(); i++)
                            {

                                SearchUserListModel searchUsershort = new SearchUserListModel();

                                JSONObject jsonArrayChildObject = jsonArray.getJSONObject(i);

                                String userName = jsonArrayChildObject.getString("Username");
                                String user_id = jsonArrayChildObject.getString("ObjectId");
                                String user_email = jsonArrayChildObject.getString("EmailID");
                                String uniqueName= jsonArrayChildObject.getString("Uniquename");



                                searchUsershort.setUserName(userName);
                                searchUsershort.setObjectID(user_id);
                                searchUsershort.setUserEmail(user_email);
                                searchUsershort.setUniqueName(uniqueName);

                                list_Model_SearchUsers.add(searchUsershort);


                            }

                            // Shows the list and refreshes the adapter so the appended rows
                            // appear.
                            if(list_Model_SearchUsers.size() > 0) {
                                txt_Result_MSG.setVisibility(View.INVISIBLE);
                                listView_search_users.setVisibility(View.VISIBLE);
                                searchUsers_list_adapter.notifyDataSetChanged();
                            }
                            else {
                                txt_Result_MSG.setText("No results found");
                                txt_Result_MSG.setVisibility(View.VISIBLE);
                                listView_search_users.setVisibility(View.GONE);
                            }

                        } // NULL CHECK FOR JSONARRAY ENDS
                        break;
                    }

                    default:
                    {

                        txt_Result_MSG.setText("No results found");
                        txt_Result_MSG.setVisibility(View.VISIBLE);
                        listView_search_users.setVisibility(View.GONE);

                        break;
                    }
                }

            } catch (JSONException e) {
                txt_Result_MSG.setText("No results found");
                txt_Result_MSG.setVisibility(View.VISIBLE);
                listView_search_users.setVisibility(View.GONE);
            }
        }
        else
        {
            txt_Result_MSG.setText("No results found");
            txt_Result_MSG.setVisibility(View.VISIBLE);
            listView_search_users.setVisibility(View.GONE);
        }
    }


    /**
     * Builds a round drawable that shows the text in bold, upper-case white type on the given
     * colour. The 22-unit size is scaled by screen density; for example, density 2.0 gives a 44 px
     * font.
     */
    private TextDrawable setTextToImageView(String sText, int bookColor) {
        int rgb = bookColor;
        Resources r = getResources();
        float px = 22.0F * (r.getDisplayMetrics().density);
        int mPXFontSize = (int) px;

        return TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .useFont(Typeface.DEFAULT)
                .fontSize(mPXFontSize) /* size in px */
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(sText, rgb);
    }

    /**
     * ListView adapter over list_Model_SearchUsers. It keeps no copy, so both the count and the
     * rows come straight from the list at each call.
     */
    public class SearchUsersList_Adapter extends BaseAdapter
    {

        @Override
        public int getCount() {
            return list_Model_SearchUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return list_Model_SearchUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the id 0.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            SearchUserListModel listModel = list_Model_SearchUsers.get(position);
            // A new row is inflated on every call; convertView is not reused.
            View row = getLayoutInflater().inflate(R.layout.searchlistview, null, true);

            TextView username_tv = (TextView) row.findViewById(R.id.user_NameID);

            SimpleDraweeView username_iv = (SimpleDraweeView) row.findViewById(R.id.user_dpID);
            TextView unique_username_tv = (TextView) row.findViewById(R.id.unique_userID);

            Button followBtn = (Button) row.findViewById(R.id.user_BtnID);

            // The photo URL is built from the user's object id rather than read from the response.
            String photoUri = "https://media.example/profilepic/" + listModel.getObjectID() +
                    "_profilepic.jpg";

            // Names that are null, "na" or "anonymous" (in any case) get no initial placeholder.
            if (listModel.getUserName() != null &&
                    !listModel.getUserName().equalsIgnoreCase("na") && !listModel.getUserName().
                    equalsIgnoreCase("anonymous")) {

                Character userNameInitial =  listModel.getUserName().toUpperCase().charAt(0);

                // Rotate through three placeholder colours by row position
                switch (position % 3)
                {
                    case 0:

                        // The initial is drawn as the view's background. For example, rows 0 and 3
                        // use category_color1, rows 1 and 4 use category_color2, and rows 2 and 5
                        // use category_color3.
                        username_iv.setBackgroundDrawable(setTextToImageView(String.valueOf(userNameInitial),
                                getContext().getResources().getColor(R.color.category_color1)));
                        break;

                    case 1:

                        username_iv.setBackgroundDrawable(setTextToImageView(String.valueOf(userNameInitial),
                                getContext().getResources().getColor(R.color.category_color2)));
                        break;

                    case 2:

                        username_iv.setBackgroundDrawable(setTextToImageView(String.valueOf(userNameInitial),
                                getContext().getResources().getColor(R.color.category_color3)));
                        break;

                    default:

                        break;
                }

            }

            // The photo is set as the view's image and is drawn over the initial placeholder
            // background.
            username_iv.setImageURI(Uri.parse(photoUri));
            // Capitalises the first letter of the name. This expects a non-null, non-empty name,
            // because substring(0,1) throws on an empty string.
            username_tv.setText(listModel.getUserName().substring(0,1).toUpperCase()+ listModel.getUserName().substring(1));


            // The unique name is shown with an @ prefix.
            unique_username_tv.setText("@"+listModel.getUniqueName());





            return row;
        }
    }



    /**
     * Runs one search request. Android calls onPreExecute and onPostExecute on the main thread and
     * doInBackground on a worker thread.
     */
    private class GetSearchUsersListService extends AsyncTask<Void, Void, String>
    {
        Context context;
        String keywordString = null;

        GetSearchUsersListService(Context context,String keyword)
        {
            this.context = context;
            this.keywordString = keyword;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();


            // Marks a request as in progress and shows the loading view before the background work
            // starts.
            isRequestUnderProgress = true;
            loading_iv.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Void... params)
        {

            // Returns the response text. process_Search_UsersList treats a null result as no
            // results.
            return new RequestService(getContext()).getSearchUser_ResultList(keywordString);
        }

        @Override
        protected void onPostExecute(String service_response)
        {
            super.onPostExecute(service_response);
            // A task replaced by a newer submit returns here and leaves the loading view for the
            // newer task to hide.
            if (this != currentSearchTask) {
                return;
            }
            loading_iv.setVisibility(View.GONE);

            isRequestUnderProgress = false;

            process_Search_UsersList(service_response);
        }
    }




}
