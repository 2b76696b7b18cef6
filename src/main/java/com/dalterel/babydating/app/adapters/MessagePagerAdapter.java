/*
 * Supplies a two-tab pager: position 0 is notifications and position 1 is chats. Each getItem call
 * creates a new fragment, attaches a new presenter to it and starts that presenter's data loading.
 * FragmentStatePagerAdapter can destroy a page's fragment and call getItem again later, and each
 * call builds a fresh fragment and presenter pair. Tab titles come from string resources keyed by
 * the same positions.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.app.message.MessageChatsFragment;
import com.dalterel.babydating.app.message.MessageChatsPresenter;
import com.dalterel.babydating.app.message.MessageNotificationsFragment;
import com.dalterel.babydating.app.message.MessageNotificationsPresenter;
import com.dalterel.babydating.models.User;

public class MessagePagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public MessagePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0: // Notification tab
                MessageNotificationsFragment notificationsFragment = MessageNotificationsFragment.newInstance();
                // The adapter keeps no reference to the presenter; it is created with the fragment
                // and told to load data straight away.
                new MessageNotificationsPresenter(notificationsFragment, mContext).initData();
                return notificationsFragment;
            case 1: // Chats tab
                MessageChatsFragment chatsFragment = MessageChatsFragment.newInstance();
                // The object from getUser_2 is cast to User, and its id tells the chats presenter
                // which chats to load.
                new MessageChatsPresenter(chatsFragment, mContext).initData(((User)MyApplication.getInstance().getUser_2()).id);
                return chatsFragment;
        }
        // Only reachable for positions other than 0 and 1, which the pager does not request while
        // getCount returns 2.
        return new Fragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return mContext.getString(R.string.message_tab_notifications);
            case 1:
                return mContext.getString(R.string.message_tab_chats);
        }
        // Positions without a tab get an empty title.
        return "";
    }

    @Override
    public int getCount() {
        // Must match the cases handled in getItem and getPageTitle.
        return 2;
    }
}
