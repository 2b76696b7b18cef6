/*
 * Shows a user's children as pages of a ViewPager backed by ProfileChildrenPagerAdapter. The
 * fragment is registered on the default EventBus from onCreate to onDestroy, so UserEvents with
 * ACTION_UPDATE, such as the ones ProfileChildPresenter posts after add, save or delete, reach its
 * presenter on the main thread. setViews builds the pager adapter for the first draw, and
 * updateViews replaces it with one built from the changed user.
 */
package com.dalterel.babydating.app.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ProfileChildrenPagerAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.events.UserEvent;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.Constants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileChildrenFragment extends BaseFragment<ProfileChildrenContract.Presenter> implements ProfileChildrenContract.View {

    private ProfileChildrenPagerAdapter mViewPagerAdapter;

    private ViewPager mViewPager;

    public ProfileChildrenFragment() {
    }

    public static ProfileChildrenFragment newInstance() {
        ProfileChildrenFragment fragment = new ProfileChildrenFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lives in onCreate and is paired with unregister in onDestroy, so the bus
        // drops its reference to the fragment when the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new ProfileChildrenPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_profile_children, container, false);

        mViewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

        mPresenter.setViews();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(UserEvent event) {
        User user = event.user;
        // Only ACTION_UPDATE is handled here, and events with any other action are ignored.
        switch (event.action) {
            case Constants.ACTION_UPDATE:
                mPresenter.updateUser(user);
                break;
        }
    }

    @Override
    public void setViews(User user) {
        // The adapter is created on the first call only, and later calls just notify it, keeping
        // the user it was built with.
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new ProfileChildrenPagerAdapter(getChildFragmentManager(), getContext(), user);
            mViewPager.setAdapter(mViewPagerAdapter);
        } else {
            mViewPagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateViews(User user) {

        // The pager first jumps to page 0, and then a new adapter is built from the changed user,
        // so the pages reflect a child list that may have grown or shrunk instead of reusing the
        // old adapter's user.
        mViewPager.setCurrentItem(0, true);
        mViewPagerAdapter = new ProfileChildrenPagerAdapter(getChildFragmentManager(), getContext(), user);
        mViewPager.setAdapter(mViewPagerAdapter);
    }
}
