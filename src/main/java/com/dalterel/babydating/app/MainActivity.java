package com.dalterel.babydating.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.discover.DiscoverFragment;
import com.dalterel.babydating.app.discover.DiscoverPresenter;
import com.dalterel.babydating.app.chat.ChatActivity;
import com.dalterel.babydating.app.event.EventActivity;
import com.dalterel.babydating.app.group.GroupActivity;
import com.dalterel.babydating.app.guest.GuestFragment;
import com.dalterel.babydating.app.guest.GuestPresenter;
import com.dalterel.babydating.app.create.CreateFragment;
import com.dalterel.babydating.app.create.CreatePresenter;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;
import com.dalterel.babydating.app.profile.ProfileFragment;
import com.dalterel.babydating.app.profile.ProfilePresenter;
import com.dalterel.babydating.app.map.MapFragment;
import com.dalterel.babydating.app.map.MapPresenter;
import com.dalterel.babydating.app.message.MessageFragment;
import com.dalterel.babydating.app.message.MessagePresenter;
import com.dalterel.babydating.app.request.RequestActivity;
import com.dalterel.babydating.events.BadgeEvent;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.MyContextWrapper;
import com.dalterel.babydating.utils.Utilities;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: a tab bar over one container a tab. Each tab's fragment is made on first use
 * and then shown or hidden, so it keeps its state and its toolbar follows onHiddenChanged. The
 * create tab is an overlay on the back stack, not a page.
 */
public class MainActivity extends AppCompatActivity {
    private static final int TAB_DISCOVER = 0;
    private static final int TAB_MAP = 1;
    private static final int TAB_CREATE = 2;
    private static final int TAB_MESSAGE = 3;
    private static final int TAB_PROFILE = 4;
    private static final String[] TAGS = {"discover_fragment", "map_fragment", "create_fragment", "message_fragment", "profile_fragment"};
    private static final int[] CONTAINERS = {R.id.discover_fragment_container, R.id.map_fragment_container,
            R.id.create_fragment_container, R.id.message_fragment_container, R.id.profile_fragment_container};

    private TabLayout mTabLayout;
    private int mCurrentTab = TAB_DISCOVER;
    // Set while the tab bar is moved back by code, so the move opens nothing.
    private boolean mIsReselecting;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, MyApplication.getInstance().getAppLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MyApplication.getInstance().setIsRunning(true);

        mTabLayout = findViewById(R.id.tab_layout);
        int[] titles = {R.string.tab_discover, R.string.tab_map, R.string.tab_create, R.string.tab_message, R.string.tab_profile};
        for (int title : titles) {
            mTabLayout.addTab(mTabLayout.newTab().setText(title), false);
        }
        if (savedInstanceState != null) {
            mCurrentTab = savedInstanceState.getInt("current_tab", TAB_DISCOVER);
        }
        mTabLayout.getTabAt(mCurrentTab).select();
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (!mIsReselecting) {
                    selectTab(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showTab(mCurrentTab);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            openNotification(getIntent());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", mCurrentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openNotification(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        MyApplication.getInstance().setIsRunning(false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Fragments start activities for results of their own, which super hands to them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A guest signed in: every tab is made again for the user.
            rebuildTabs();
        }
    }

    private void selectTab(int position) {
        if (position == TAB_CREATE || position == TAB_MESSAGE) {
            if (MyApplication.getInstance().getIsGuest()) {
                reselect(mCurrentTab);
                popUpRegisterDialog();
                return;
            }
        }
        if (position == TAB_CREATE) {
            reselect(mCurrentTab);
            showCreate();
            return;
        }
        showTab(position);
    }

    private void reselect(int position) {
        mIsReselecting = true;
        mTabLayout.getTabAt(position).select();
        mIsReselecting = false;
    }

    /**
     * Shows the tab's fragment, making it on first use, and hides the others.
     */
    private void showTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAGS.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAGS[i]);
            if (i != position && i != TAB_CREATE && fragment != null && !fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(TAGS[position]);
        if (fragment == null) {
            fragment = createTab(position);
            if (fragment != null) {
                transaction.add(CONTAINERS[position], fragment, TAGS[position]);
            }
        } else {
            transaction.show(fragment);
        }
        transaction.commitNow();
        mCurrentTab = position;
    }

    /**
     * Makes the fragment of a tab with its presenter; null for a tab that has no page yet.
     */
    private Fragment createTab(int position) {
        switch (position) {
            case TAB_DISCOVER: {
                DiscoverFragment fragment = DiscoverFragment.newInstance();
                new DiscoverPresenter(fragment, getBaseContext()).initData();
                return fragment;
            }
            case TAB_MAP: {
                MapFragment fragment = MapFragment.newInstance();
                new MapPresenter(fragment, this).initData();
                return fragment;
            }
            case TAB_MESSAGE:
                MessageFragment messageFragment = MessageFragment.newInstance();
                new MessagePresenter(messageFragment, this);
                return messageFragment;
            case TAB_PROFILE:
                if (MyApplication.getInstance().getIsGuest()) {
                    GuestFragment guestFragment = GuestFragment.newInstance();
                    new GuestPresenter(guestFragment, this).initData();
                    return guestFragment;
                } else {
                    ProfileFragment profileFragment = ProfileFragment.newInstance();
                    new ProfilePresenter(profileFragment, this).initData(false);
                    return profileFragment;
                }
            default:
                return null;
        }
    }

    /**
     * Opens the create chooser over the current tab, on the back stack so back closes it.
     */
    private void showCreate() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.findFragmentByTag(TAGS[TAB_CREATE]) != null) {
            return;
        }
        CreateFragment fragment = CreateFragment.newInstance();
        new CreatePresenter(fragment, this);
        fragmentManager.beginTransaction()
                .add(CONTAINERS[TAB_CREATE], fragment, TAGS[TAB_CREATE])
                .addToBackStack(null)
                .commit();
    }

    /**
     * Opens what a push notification's extras name, as a row of the notifications list does.
     */
    private void openNotification(Intent intent) {
        String action = intent.getStringExtra("action");
        String itemId = intent.getStringExtra("item_id");
        if (action == null || itemId == null) {
            return;
        }
        int id = Integer.parseInt(itemId);
        switch (action) {
            case "event":
                startActivityForResult(new Intent(this, EventActivity.class).putExtra("eventId", id), 10);
                break;
            case "group":
                startActivity(new Intent(this, ChatActivity.class).putExtra("group", new Group(id)));
                break;
            case "request":
                startActivityForResult(new Intent(this, RequestActivity.class).putExtra("request_id", id), 11);
                break;
            case "group_detail":
                startActivityForResult(new Intent(this, GroupActivity.class).putExtra("group_id", id), 13);
                break;
        }
    }

    /**
     * The count of unread messages, on the message tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBadgeEvent(BadgeEvent event) {
        mTabLayout.getTabAt(TAB_MESSAGE).setText(event.total > 0
                ? getString(R.string.tab_message_badge, event.total) : getString(R.string.tab_message));
    }

    private void rebuildTabs() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (String tag : TAGS) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNow();
        showTab(mCurrentTab);
    }

    private void popUpRegisterDialog() {
        Dialog dialog = new Dialog(this, R.style.MyDialogTheme);
        Utilities.popUpAlertDialog(dialog, ContextCompat.getDrawable(this, R.drawable.ic_dialog_success),
                getString(R.string.map_register_dialog_title), getString(R.string.map_register_dialog_message),
                getString(R.string.later), getString(R.string.sign_up), view -> dialog.dismiss(), view -> {
                    dialog.dismiss();
                    startActivityForResult(new Intent(this, LoginRegisterActivity.class), 1);
                });
    }
}
