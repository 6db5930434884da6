/*
 * Pager adapter that maps tab positions to profile list fragments, building a new fragment
 * whenever the pager asks for one; the tab count and the titles both come from the caller.
 */
package com.prirotix.slidingtab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prirotix.voicy.Fragments.ProfileScreenViews.MyFavouriteFragment;
import com.prirotix.voicy.Fragments.ProfileScreenViews.MyUploadsFragments;
import com.prirotix.voicy.fragments.MyDubsFragment;

import java.util.ArrayList;

/**
 * Tabs of the older profile screens: "My Dubs", "My Uploads", "Favourites".
 */
public class AccountTabsPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> titles;
    private final int numbOfTabs;

    public AccountTabsPagerAdapter(FragmentManager fm, ArrayList<String> titles, int numbOfTabs) {
        super(fm);
        this.titles = titles;
        this.numbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 and 1 pick their own fragment; every other position, 2 or above, yields the
        // favourites fragment.
        switch (position) {
            case 0:
                return new MyDubsFragment();
            case 1:
                return new MyUploadsFragments();
            default:
                return new MyFavouriteFragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles needs at least numbOfTabs entries, or a title lookup past its end throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return numbOfTabs;
    }
}
