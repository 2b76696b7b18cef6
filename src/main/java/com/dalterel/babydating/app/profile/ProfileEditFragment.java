package com.dalterel.babydating.app.profile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ProfileEditPagerAdapter;
import com.dalterel.babydating.bases.BaseFragment;

/**
 * Hosts the two edit tabs, me and my children, under the screen's toolbar. The pages have no
 * toolbar of their own, so this fragment owns it and its back arrow.
 */
public class ProfileEditFragment extends BaseFragment<ProfileEditContract.Presenter> implements ProfileEditContract.View {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private ProfileEditPagerAdapter mPagerAdapter;

    public static ProfileEditFragment newInstance() {
        ProfileEditFragment fragment = new ProfileEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity builds a presenter only with a new fragment; a restored one builds its own.
        if (mPresenter == null) {
            mPresenter = new ProfileEditPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        mToolbar = root.findViewById(R.id.toolbar);
        // The title view is a TextView child of the toolbar, so every one gets the demibold font.
        for (int i = 0; i < mToolbar.getChildCount(); i++) {
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView) {
                ((TextView) view).setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                        "fonts/" + getString(R.string.font_family_demibold)));
            }
        }
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mTabLayout = root.findViewById(R.id.tabs);
        mViewPager = root.findViewById(R.id.view_pager);

        mPresenter.setViews();

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews() {
        // The pages are the child fragments of this one, so they are restored with it.
        if (mPagerAdapter == null) {
            mPagerAdapter = new ProfileEditPagerAdapter(getChildFragmentManager(), getContext());
            mViewPager.setAdapter(mPagerAdapter);
            mTabLayout.setupWithViewPager(mViewPager);
        } else {
            mPagerAdapter.notifyDataSetChanged();
        }
    }
}
