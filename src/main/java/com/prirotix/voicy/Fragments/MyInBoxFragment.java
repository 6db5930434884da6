/*
 * Shows an inbox screen by inflating its layout and keeping a reference to the label shown when
 * there are no items. Whenever the fragment is shown or hidden, it hides the main activity's
 * static toolbar.
 */
package com.prirotix.voicy.Fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prirotix.R;
import com.prirotix.voicy.MainActivity;

public class MyInBoxFragment extends Fragment  {
    public static boolean changeStatus = false;
    TextView tv_noItems;
    String userId;
    AppCompatDialog mProgressDialog;

    SharedPreferences sharedPreferences;
    RecyclerView notification_RecycleView;

    /**
     * Builds the fragment with no arguments bundle, so nothing is passed to it at creation.
     */
    public static MyInBoxFragment newInstance() {
        MyInBoxFragment myActivitiesFragment = new MyInBoxFragment();
        return myActivitiesFragment;

    }

    public MyInBoxFragment() {


        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_in_box, container, false);



        tv_noItems=view.findViewById(R.id.tv_noItems);


        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Runs on both hide and show, since the hidden flag is not checked. MainActivity's static
        // toolbar must already be set, or this throws a NullPointerException.
        if(MainActivity.toolbar.getVisibility()==View.VISIBLE){
            MainActivity.toolbar.setVisibility(View.GONE);
        }
    }
}
