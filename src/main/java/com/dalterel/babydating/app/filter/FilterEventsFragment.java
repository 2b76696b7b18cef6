/*
 * Shows the event filter screen: a five-column day grid, a three-column time grid, two-column age
 * and price grids, and text summaries of the selected districts and interests. The presenter owns
 * one FilterEvent. Every tap is handed to it, and it calls setViews or updateViews back with that
 * same filter. District and interest editing opens on a sub-page that hides this fragment on the
 * back stack. When that page is popped, onHiddenChanged refreshes the summaries. Apply sends the
 * filter back to the calling activity as its result and finishes it.
 */
package com.dalterel.babydating.app.filter;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.adapters.OptionAgeRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.OptionDayRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.OptionPriceRecyclerViewAdapter;
import com.dalterel.babydating.app.adapters.OptionTimeRecyclerViewAdapter;
import com.dalterel.babydating.bases.BaseFragment;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.views.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class FilterEventsFragment extends BaseFragment<FilterEventsContract.Presenter> implements FilterEventsContract.View {

	private Button mButtonDistrict;
	private Button mButtonInterest;
	private Button mButtonApply;

	/**
	 * Kept per grid and only assigned on the first setViews call.
	 */
	private GridLayoutManager mGridLayoutManagerDay;
	private GridLayoutManager mGridLayoutManagerTime;
	private GridLayoutManager mGridLayoutManagerAge;
	private GridLayoutManager mGridLayoutManagerPrice;

	/**
	 * Each adapter stays null until the first setViews call, and that null check picks between
	 * building a grid and just refreshing it.
	 */
	private OptionDayRecyclerViewAdapter mAdapterDay;
	private OptionTimeRecyclerViewAdapter mAdapterTime;
	private OptionAgeRecyclerViewAdapter mAdapterAge;
	private OptionPriceRecyclerViewAdapter mAdapterPrice;

    private RecyclerView mRecyclerViewDay;
	private RecyclerView mRecyclerViewTime;
	private TextView mTextViewDistrictDetail;
	private TextView mTextViewInterestDetail;
	private RecyclerView mRecyclerViewAge;
	private RecyclerView mRecyclerViewPrice;

	/**
	 * The arguments bundle is created empty.
	 */
	public static FilterEventsFragment newInstance() {
		FilterEventsFragment fragment = new FilterEventsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public FilterEventsFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reuses a presenter that is already attached; otherwise the new presenter's constructor
		// registers itself with this view through setPresenter.
		if (mPresenter == null) {
			mPresenter = new FilterEventsPresenter(this, getActivity());
		}
		// A null bundle leaves the presenter's filter as it is; a saved one replaces it under the
		// key "filter", before setViews reads it.
		mPresenter.restoreInstanceState(savedInstanceState);

		// init view
		View view = inflater.inflate(R.layout.fragment_filter_events, container, false);
		mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
		mToolbar.setTitle(this.getString(R.string.filter));
		// Runs after setTitle, so the title text view is among the children that get the demibold
		// asset font.
		int j = mToolbar.getChildCount();
		for (int i = 0; i < j; i++) {
			View v = mToolbar.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/" + getString(R.string.font_family_demibold)));
			}
		}
		((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mRecyclerViewDay = (RecyclerView) view.findViewById(R.id.recycler_view_day);
		mRecyclerViewTime = (RecyclerView) view.findViewById(R.id.recycler_view_time);

		mTextViewDistrictDetail = (TextView) view.findViewById(R.id.text_view_district_detail);
		mButtonDistrict = (Button) view.findViewById(R.id.btn_district);

		mTextViewInterestDetail = (TextView) view.findViewById(R.id.text_view_interest_detail);
		mButtonInterest = (Button) view.findViewById(R.id.btn_interest);

		mRecyclerViewAge = (RecyclerView) view.findViewById(R.id.recycler_view_age);
		mRecyclerViewPrice = (RecyclerView) view.findViewById(R.id.recycler_view_price);

		mButtonApply = (Button) view.findViewById(R.id.btn_apply);

		// Must come after every findViewById above, because setViews dereferences all of these
		// fields.
		mPresenter.setViews();

		return view;
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
		// Becoming visible again means a district or interest sub-page was popped, and it edited
		// the same FilterEvent, so only the two summary texts need redrawing.
		if (!hidden) {
			mPresenter.updateViews();
		}
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.filter, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Up (the close icon) leaves through the activity's back handling, setting no result.
		if (id == android.R.id.home) {
			getActivity().onBackPressed();
		} else if (id == R.id.action_clear) {
			mPresenter.clearFilter();
		}

		// The super result is returned for every item, handled or not.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setViews(FilterEvent filter) {

		// setup recycler view day
		if (mAdapterDay == null) {
			// Layout manager, spacing decoration and adapter are built only once; repeating this
			// on every toggle would stack extra decorations on the grid.
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
			mGridLayoutManagerDay = new GridLayoutManager(getContext(), 5);
			mRecyclerViewDay.setLayoutManager(mGridLayoutManagerDay);
			mRecyclerViewDay.addItemDecoration(new GridSpacingItemDecoration(5, spacing, 0, true, true, new ArrayList<Integer>()));
			// A tap toggles isSelected in the presenter, which calls setViews again, and that
			// second call lands in the notify branch below.
			mAdapterDay = new OptionDayRecyclerViewAdapter(getContext(), filter.days, position -> mPresenter.clickDay(position));
			mRecyclerViewDay.setAdapter(mAdapterDay);
		} else {
			// Redraws from the list the adapter was built with, so the new state only shows if the
			// filter still holds that list.
			mAdapterDay.notifyDataSetChanged();
		}
	
		// setup recycler view time
		if (mAdapterTime == null) {
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
			mGridLayoutManagerTime = new GridLayoutManager(getContext(), 3);
			mRecyclerViewTime.setLayoutManager(mGridLayoutManagerTime);
			mRecyclerViewTime.addItemDecoration(new GridSpacingItemDecoration(3, spacing, 0, true, true, new ArrayList<Integer>()));
			mAdapterTime = new OptionTimeRecyclerViewAdapter(getContext(), filter.times, position -> mPresenter.clickTime(position));
			mRecyclerViewTime.setAdapter(mAdapterTime);
		} else {
			mAdapterTime.notifyDataSetChanged();
		}

		// setup text view district and button
		mTextViewDistrictDetail.setText(generateOptionArray(filter.districts));
		// Listeners are set again on every call, and each one replaces the previous one.
		mButtonDistrict.setOnClickListener(view -> mPresenter.clickDistrict());

		// setup text view interest and button
		mTextViewInterestDetail.setText(generateOptionArray(filter.interests));
		mButtonInterest.setOnClickListener(view -> mPresenter.clickInterest());

		// setup recycler view age
		if (mAdapterAge == null) {
			// The age and price grids use the normal padding and two columns, where day and time
			// use the smaller padding.
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
			mGridLayoutManagerAge = new GridLayoutManager(getContext(), 2);
			mRecyclerViewAge.setLayoutManager(mGridLayoutManagerAge);
			mRecyclerViewAge.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<Integer>()));
			mAdapterAge = new OptionAgeRecyclerViewAdapter(getContext(), filter.ages, position -> mPresenter.clickAge(position));
			mRecyclerViewAge.setAdapter(mAdapterAge);
		} else {
			mAdapterAge.notifyDataSetChanged();
		}

		// setup recycler view price
		if (mAdapterPrice == null) {
			int spacing = getResources().getDimensionPixelSize(R.dimen.item_grid_normal_padding);
			mGridLayoutManagerPrice = new GridLayoutManager(getContext(), 2);
			mRecyclerViewPrice.setLayoutManager(mGridLayoutManagerPrice);
			mRecyclerViewPrice.addItemDecoration(new GridSpacingItemDecoration(2, spacing, 0, true, true, new ArrayList<Integer>()));
			mAdapterPrice = new OptionPriceRecyclerViewAdapter(getContext(), filter.prices, position -> mPresenter.clickPrice(position));
			mRecyclerViewPrice.setAdapter(mAdapterPrice);
		} else {
			mAdapterPrice.notifyDataSetChanged();
		}
		
		// setup button apply
		mButtonApply.setOnClickListener(view -> mPresenter.applyFilter());
	}

	@Override
	public void updateViews(FilterEvent filter) {
		// Only the district and interest text summaries change here; the four grids are not
		// touched.
		mTextViewDistrictDetail.setText(generateOptionArray(filter.districts));
		mTextViewInterestDetail.setText(generateOptionArray(filter.interests));
	}

	@Override
	public void gotoDistrictPage(FilterEvent filter) {
		// The tag lookup stops a second tap from stacking another district page while one is
		// already added.
		FilterDistrictsFragment fragment = (FilterDistrictsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("filter_district_fragment");
		if (fragment == null) {
			fragment = FilterDistrictsFragment.newInstance();
			// The page is added over this fragment, which is hidden rather than replaced. With
			// addToBackStack, a back press pops it and unhides this fragment, which fires
			// onHiddenChanged(false).
			getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					.add(R.id.fragment_container, fragment, "filter_district_fragment")
					.hide(FilterEventsFragment.this)
					.addToBackStack(null)
					.commit();
			// Creating the presenter after commit still works because commit is scheduled, not run
			// at once. The presenter attaches itself and gets the filter before the new fragment's
			// onCreateView runs.
			FilterDistrictsPresenter presenter = new FilterDistrictsPresenter(fragment, getContext());
			presenter.initData(filter);
		}
	}

	@Override
	public void gotoInterestPage(FilterEvent filter) {
		// Same flow as the district page, under the tag "filter_interests_fragment".
		FilterInterestsFragment fragment = (FilterInterestsFragment) getActivity().getSupportFragmentManager().findFragmentByTag("filter_interests_fragment");
		if (fragment == null) {
			fragment = FilterInterestsFragment.newInstance();
			getActivity().getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
					.add(R.id.fragment_container, fragment, "filter_interests_fragment")
					.hide(FilterEventsFragment.this)
					.addToBackStack(null)
					.commit();
			FilterInterestsPresenter presenter = new FilterInterestsPresenter(fragment, getContext());
			presenter.initData(filter);
		}
	}

	/**
	 * Goto the previous page.
	 * Attach the filter to the result.
	 *
	 * @param filter - the filter
	 */
	@Override
	public void gotoPreviousPage(FilterEvent filter) {
		// pass the filter back
		Intent intent = new Intent();
		// The calling activity reads the result under the key "filter".
		intent.putExtra("filter", filter);
		getActivity().setResult(Activity.RESULT_OK, intent);
		// Finishing the activity closes this screen.
		getActivity().finish();
	}
	
	/**
	 * Joins the names of the selected options with ", ". For example, with A and C selected and B
	 * not, the loop builds "A, C, ".
	 */
	private String generateOptionArray(List<Option> options) {
		String result = "";
		for (Option option : options) {
			if (option.isSelected) {
				result += option.name + ", ";
			}
		}
		// Trimming the last two characters turns "A, C, " into "A, C". If nothing is selected, the
		// empty string is returned unchanged.
		if (!result.isEmpty()) {
			result = result.substring(0, result.length() - 2);
		}
		return result;
	}
}
