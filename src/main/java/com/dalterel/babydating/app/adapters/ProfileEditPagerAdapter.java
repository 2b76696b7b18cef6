/*
 * Provides the two tabs of profile editing: position 0 shows the user's own profile and position 1
 * the children. Tab titles come from string resources. Each getItem call makes a new fragment and
 * a presenter bound to it, and runs the presenter's initData before returning the fragment.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.profile.ProfileChildrenFragment;
import com.dalterel.babydating.app.profile.ProfileChildrenPresenter;
import com.dalterel.babydating.app.profile.ProfileMeFragment;
import com.dalterel.babydating.app.profile.ProfileMePresenter;

public class ProfileEditPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public ProfileEditPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: {
                ProfileMeFragment fragment = ProfileMeFragment.newInstance();
                new ProfileMePresenter(fragment, mContext).initData();
                return fragment;
            }
            case 1: {
                ProfileChildrenFragment baseFragment = ProfileChildrenFragment.newInstance();
                new ProfileChildrenPresenter(baseFragment, mContext).initData();
                return baseFragment;
            }
            // Not reached while getCount returns 2; the blank fragment gives the switch a result
            // for every input.
            default:
                return new Fragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.profile_edit_me);
            case 1:
                return mContext.getString(R.string.profile_edit_children);
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        // Has to match the cases in getItem and getPageTitle; any higher position gets a blank
        // fragment and an empty title.
        return 2;
    }
}
