/*
 * Pager adapter for the home feed tabs: each position maps to a feed fragment, created new each
 * time the pager asks, while the tab count and the titles are supplied by the caller.
 */
package com.prirotix.slidingtab;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.FollowDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.LatestDubVideos;
import com.prirotix.voicy.Fragments.HomeScreenViews.HomeClass.PopularDubVideos;

import java.util.ArrayList;

/**
 * Feed tabs: the chosen language's popular videos, the latest videos and the videos of the users one follows.
 */
public class TabsPagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> titles;
    private final int numbOfTabs;

    public TabsPagerAdapter(FragmentManager fm, ArrayList<String> titles, int numbOfTabs) {
        super(fm);
        this.titles = titles;
        this.numbOfTabs = numbOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 are matched; any later position, such as 2, falls through to the
        // following feed.
        switch (position) {
            case 0:
                return new PopularDubVideos();
            case 1:
                return new LatestDubVideos();
            default:
                return new FollowDubVideos();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // The count is not checked against titles.size(), so the caller must keep the two in step.
        return numbOfTabs;
    }
}
