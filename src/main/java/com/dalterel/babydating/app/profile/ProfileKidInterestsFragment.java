/*
 * Shows the kid interest options in a three-column grid and returns the selected ids to the
 * calling activity. onCreateView makes sure a presenter exists, restores its state, styles the
 * toolbar, and then asks the presenter for data, which arrives in setViews. Tapping a cell passes
 * its position to the presenter, whose clickInterest toggles the id and calls updateViews. Save
 * ends in gotoPreviousPage, which sets RESULT_OK with the ids and finishes the host activity.
 */
package com.dalterel.babydating.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.ProfileKidInterestRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ProfileKidInterestsFragment extends BaseFragment<ProfileKidInterestsContract.Presenter> implements ProfileKidInterestsContract.View {

    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    private ProfileKidInterestRecyclerViewAdapter mAdapter;

    public static ProfileKidInterestsFragment newInstance() {
        ProfileKidInterestsFragment fragment = new ProfileKidInterestsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A presenter is built here only when none is set yet, using the activity as context;
        // restoreInstanceState then loads any saved title and ids into it.
        if (null == mPresenter) {
            mPresenter = new ProfileKidInterestsPresenter(this, getActivity());
        }
        mPresenter.restoreInstanceState(savedInstanceState);


        View view = inflater.inflate(R.layout.fragment_profile_kid_interests, container, false);

        mToolbar = view.findViewById(R.id.toolbar);
        for (int i = 0, length = mToolbar.getChildCount(); i < length; i++) {
            View child = mToolbar.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView)child).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        mRecyclerView = view.findViewById(R.id.recycler_view);

        // This must come after the recycler view is found, because the presenter calls back into
        // setViews, which configures it.
        mPresenter.setViews();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.action_save:
                mPresenter.save();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(List<Integer> interests, List<Option> recommended) {
        // The grid and adapter are built only once. The first call sets up a three-column layout
        // manager, the spacing decoration and the adapter. Later calls only request a full refresh
        // and do not pass on their new arguments.
        if (null == mAdapter) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mGridLayoutManager = new GridLayoutManager(getContext(), 3);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, 0, true, true, new ArrayList<>()));

            // A tap reports the adapter position to the presenter, which reads mOptions at that
            // same index.
            mAdapter = new ProfileKidInterestRecyclerViewAdapter(getContext(), interests, recommended, position -> {
                ((ProfileKidInterestsContract.Presenter)mPresenter).clickInterest(position);
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // A refresh is enough because the presenter changes its id list in place, and the
            // adapter was given that same list object when it was created.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateViews(List<Integer> interests, List<Option> recommended) {
        // This mirrors setViews, so whichever of the two runs first builds the grid, and the other
        // only refreshes it.
        if (null == mAdapter) {
            int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mGridLayoutManager = new GridLayoutManager(getContext(), 3);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, 0, true, true, new ArrayList<>()));

            mAdapter = new ProfileKidInterestRecyclerViewAdapter(getContext(), interests, recommended, position -> {
                ((ProfileKidInterestsContract.Presenter)mPresenter).clickInterest(position);
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void gotoPreviousPage(List<Integer> interests) {
        Intent intent = new Intent();
        // The cast requires the presenter's list to be an ArrayList.
        intent.putIntegerArrayListExtra("interests", (ArrayList<Integer>) interests);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
}
