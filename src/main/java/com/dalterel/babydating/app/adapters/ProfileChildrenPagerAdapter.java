/*
 * Pages through the parent user's children, one fragment per child, and reads the page count from
 * parent.children on each call. Each getItem call builds a new fragment and a new presenter bound
 * to it. The presenter is seeded with the parent and the child at that position and is not kept
 * here.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalterel.babydating.app.profile.ProfileChildFragment;
import com.dalterel.babydating.app.profile.ProfileChildPresenter;
import com.dalterel.babydating.models.User;

public class ProfileChildrenPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private User mParent;

    public ProfileChildrenPagerAdapter(FragmentManager fragmentManager, Context context, User parent) {
        super(fragmentManager);
        mContext = context;
        mParent = parent;
    }

    @Override
    public int getCount() {
        return mParent.children.size();
    }

    @Override
    public Fragment getItem(int position) {
        ProfileChildFragment fragment = ProfileChildFragment.newInstance();
        new ProfileChildPresenter(fragment, mContext).initData(mParent, mParent.children.get(position));
        return fragment;
    }
}
