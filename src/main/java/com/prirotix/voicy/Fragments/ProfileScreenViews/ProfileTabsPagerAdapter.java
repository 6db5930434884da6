package com.prirotix.voicy.Fragments.ProfileScreenViews;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prirotix.voicy.Fragments.MySoundsFragment;
import com.prirotix.voicy.fragments.MyDubsFragment;

/**
 * Tabs of the user's own profile: uploads, favourites, dubs on the device, sounds.
 */
public class ProfileTabsPagerAdapter extends FragmentStatePagerAdapter {

    private static final String[] TITLES = {"Uploads", "Favourites", "My Dubs", "Sounds"};
    private final int numbOfTabs;

    public ProfileTabsPagerAdapter(FragmentManager fm, int numbOfTabs) {
        super(fm);
        this.numbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new MyUploadsFragments();
            case 1:
                return new MyFavouriteFragment();
            case 2:
                return new MyDubsFragment();
            default:
                return new MySoundsFragment();
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // the tabs read their activity when they are shown: attach the pages the pager has just added first
        if (!((Fragment) object).isAdded()) {
            finishUpdate(container);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return numbOfTabs;
    }
}
