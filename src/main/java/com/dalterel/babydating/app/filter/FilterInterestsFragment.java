/*
 * Lets the user toggle interests in a three-column grid while editing copies held by the
 * presenter. The Save menu item makes the presenter write those copies into the shared FilterEvent
 * and then go back. Up goes back without saving, so the toggles are discarded.
 */
package com.dalterel.babydating.app.filter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.OptionInterestRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FilterInterestsFragment extends BaseFragment<FilterInterestsContract.Presenter> implements FilterInterestsContract.View {

	private RecyclerView mRecyclerView;

	private GridLayoutManager mGridLayoutManager;
	private OptionInterestRecyclerViewAdapter mAdapter;

	public static FilterInterestsFragment newInstance() {
		FilterInterestsFragment fragment = new FilterInterestsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public FilterInterestsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Normally the opening page has already attached a presenter through setPresenter. One is
		// created here only when none is set.
		if (mPresenter == null) {
			mPresenter = new FilterInterestsPresenter(this, getActivity());
		}
		// Restoring rebuilds the copied interest list from the saved filter; a null bundle keeps
		// the data given to initData.
		mPresenter.restoreInstanceState(savedInstanceState);
		
		// init view
		View view = inflater.inflate(R.layout.fragment_filter_interests, container, false);
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		mToolbar.setTitle(this.getString(R.string.filter_interest));
		// The demibold asset font is applied to each text view in the toolbar, which includes the
		// title set just above.
		int j = mToolbar.getChildCount();
		for (int i = 0; i < j; i++) {
			View v = mToolbar.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
			}
		}
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

		// Comes after the recycler view lookup, because setViews dereferences it.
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
		int id = item.getItemId();

		if (id == android.R.id.home) {
			getActivity().onBackPressed();
		} else if (id == R.id.action_save) {
			// Save overwrites the filter's interests with the edited copies, then returns through
			// gotoPreviousPage.
			mPresenter.save();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setViews(List<Option> interests) {

		// setup recycler view interest
		if (mAdapter == null) {
			// Built once with three columns. Later calls only notify, so decorations do not pile
			// up.
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
			mGridLayoutManager = new GridLayoutManager(getContext(), 3);
			mRecyclerView.setLayoutManager(mGridLayoutManager);
			mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, spacing, 0, true, true, new ArrayList<Integer>()));
			// A tap toggles the copy at that position, then the presenter calls setViews again,
			// which reaches the notify branch.
			mAdapter = new OptionInterestRecyclerViewAdapter(getContext(), interests, position -> mPresenter.clickInterest(position));
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void gotoPreviousPage() {
		// Pops this page off the back stack, which shows the hidden events page again.
		getActivity().onBackPressed();
	}
}
