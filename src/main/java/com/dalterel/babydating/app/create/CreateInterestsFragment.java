/*
 * Shows an event's interest options as a three-column grid. onCreateView creates a presenter if
 * none is attached, restores its state, sets up a toolbar with a back arrow, and then asks the
 * presenter to call setViews with the Event and options. Each tap passes the option's position to
 * clickInterest. destroy lets the presenter close the screen through a back press.
 */
package com.dalterel.babydating.app.create;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.EventInterestRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CreateInterestsFragment extends BaseFragment<CreateInterestsContract.Presenter> implements CreateInterestsContract.View {

    private RecyclerView mRecyclerView;
    private EventInterestRecyclerViewAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;


    public CreateInterestsFragment() {

    }

    public static CreateInterestsFragment newInstance() {
        CreateInterestsFragment fragment = new CreateInterestsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mPresenter == null)
            mPresenter = new CreateInterestsPresenter(this, getActivity());

        // Runs before setViews at the end of onCreateView, so the presenter's state is restored
        // before the grid is filled.
        mPresenter.restoreInstanceState(savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_filter_interests, container, false);

        //--------------Toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mToolbar.setTitle(getString(R.string.filter_interest));

        // Applies the demibold asset font to the toolbar's title TextView, which exists only after
        // the setTitle call above it.
        for (int i = 0, size = mToolbar.getChildCount(); i < size; i++) {
            View vg = mToolbar.getChildAt(i);
            if (vg instanceof TextView) {
                ((TextView) vg).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
            }
        }

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        //--------------------------------------------

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        // Comes last because the presenter answers with setViews, which needs mRecyclerView bound.
        mPresenter.setViews();

        return view;
    }

    //******************************************************************************************************
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar arrow behaves like the system Back button. The super result is still
            // returned afterwards.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setViews(Event event, List<Option> options) {
        // On the first call, builds the grid with spacing for the same three columns as the layout
        // manager. Later calls only refresh the existing adapter.
        if (mAdapter == null) {
            int padding = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
            mGridLayoutManager = new GridLayoutManager(this.getContext(), 3);
            mRecyclerView.setLayoutManager(mGridLayoutManager);
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, padding, 0, true, true, new ArrayList<>()));

            mAdapter = new EventInterestRecyclerViewAdapter(getContext(), event, options, position -> mPresenter.clickInterest(position));
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void destroy() {
        // Does nothing once the fragment is detached. Otherwise the back press pops this screen or
        // closes the host activity.
        if (getActivity() != null && isAdded())
            getActivity().onBackPressed();

    }
}
