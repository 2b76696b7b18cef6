/*
 * Backs a two-tab pager with a "following" tab at index 0 and a "chats" tab at index 1. Each
 * getItem call creates a new fragment and a presenter bound to it. It then starts loading with the
 * id of the current user, read from MyApplication.getUser_2 and cast to User. A state pager
 * adapter may call getItem again after a page's fragment is destroyed, and each such call builds a
 * new presenter and reloads the data. Tab titles come from string resources in the same index
 * order.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.share.ShareChatsFragment;
import com.dalterel.babydating.app.share.ShareChatsPresenter;
import com.dalterel.babydating.app.share.ShareFollowingFragment;
import com.dalterel.babydating.app.share.ShareFollowingPresenter;
import com.dalterel.babydating.models.User;

public class SharePagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public SharePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                ShareFollowingFragment shareFollowingFragment = ShareFollowingFragment.newInstance();
                // The first initData argument is an empty string, and the cast assumes getUser_2
                // holds a User.
                new ShareFollowingPresenter(shareFollowingFragment, mContext).initData("", ((User) MyApplication.getInstance().getUser_2()).id);
                return shareFollowingFragment;
            case 1:
                ShareChatsFragment shareChatsFragment = ShareChatsFragment.newInstance();
                new ShareChatsPresenter(shareChatsFragment, mContext).initData(((User) MyApplication.getInstance().getUser_2()).id);
                return shareChatsFragment;
            default:
                // Only reached for indexes outside 0 and 1, which getCount never produces.
                return new Fragment();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.share_tab_following);
            case 1:
                return mContext.getString(R.string.share_tab_chats);
            default:
                return "";
        }
    }

    @Override
    public int getCount() {
        // Must stay in step with the cases in getItem and getPageTitle.
        return 2;
    }

}
