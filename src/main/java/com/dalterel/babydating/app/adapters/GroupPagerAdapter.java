/*
 * Pages a group's members into two tabs, current members and pending members. Each time the pager
 * asks for a page, a new member list fragment is created and a presenter is attached to it, loaded
 * with the group id and the matching member list. The pending tab title includes the number of
 * pending members.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.group.GroupMemberListFragment;
import com.dalterel.babydating.app.group.GroupMemberListPresenter;
import com.dalterel.babydating.models.Group;

public class GroupPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;
    private Group mGroup;

    public GroupPagerAdapter(FragmentManager fm, Context context, Group group) {
        super(fm);

        mContext = context;
        mGroup = group;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment and presenter are made on each call, so a page the pager rebuilds gets
        // fresh data from the group held here.
        GroupMemberListFragment groupMemberListFragment = GroupMemberListFragment.newInstance();
        // The last argument selects the list type: 2 for current members, 3 for pending members
        switch (position) {
            case 0:
                new GroupMemberListPresenter(groupMemberListFragment, mContext).initData(mGroup.id, mGroup.members, 2);
                break;
            case 1:
                new GroupMemberListPresenter(groupMemberListFragment, mContext).initData(mGroup.id, mGroup.pendingMembers, 3);
                break;
        }

        return groupMemberListFragment;
    }

    @Override
    public int getCount() {
        // The count is fixed at two and must match the cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return mContext.getString(R.string.group_detail_current);

            case 1:
                // The pending title is a format string filled with the pending member count, for
                // example 3 when three members wait.
                return String.format(mContext.getString(R.string.group_detail_pending), mGroup.pendingMembers.size());

            default:
                // A position outside the two tabs gets an empty title.
                return "";
        }
    }
}
