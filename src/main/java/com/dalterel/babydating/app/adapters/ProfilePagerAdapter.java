/*
 * Supplies a two-page pager of profile tabs, with events first and bookmarks second. Each time the
 * pager asks for a page, getItem creates a new fragment and a presenter for it, and calls initData
 * before returning the fragment. Tab titles come from string resources in the same order.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.profile.ProfileCategoryBookmarksFragment;
import com.dalterel.babydating.app.profile.ProfileCategoryBookmarksPresenter;
import com.dalterel.babydating.app.profile.ProfileCategoryEventsFragment;
import com.dalterel.babydating.app.profile.ProfileCategoryEventsPresenter;

public class ProfilePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Passed to each presenter and used to read the tab titles.
     */
    private Context mContext;

    public ProfilePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                ProfileCategoryEventsFragment eventsFragment =
                        ProfileCategoryEventsFragment.newInstance();
                // The presenter receives the fragment and the context, and initData runs before
                // the fragment reaches the pager.
                new ProfileCategoryEventsPresenter(eventsFragment, mContext).initData();
                return eventsFragment;

            case 1:
                ProfileCategoryBookmarksFragment bookmarksFragment =
                        ProfileCategoryBookmarksFragment.newInstance();
                new ProfileCategoryBookmarksPresenter(bookmarksFragment, mContext).initData();
                return bookmarksFragment;
        }

        // getCount is 2, so the pager asks only for positions 0 and 1; this blank fragment only
        // satisfies the return type.
        return new Fragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.profile_tab_events);

            case 1:
                return mContext.getString(R.string.profile_tab_bookmarks);
        }

        // Empty title for any position without a tab.
        return "";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
