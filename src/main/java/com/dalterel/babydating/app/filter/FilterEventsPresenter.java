package com.dalterel.babydating.app.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.Option;

/**
 * Owns the FilterEvent for the screen. Each click handler mutates it and then re-renders through
 * the view.
 */
public class FilterEventsPresenter implements FilterEventsContract.Presenter {

	private FilterEvent mFilter;
	private FilterEventsContract.View mView;
	private Context mContext;

	public FilterEventsPresenter(@NonNull FilterEventsContract.View view, @Nullable Context context) {
		if (view != null) {
			mView = view;
			mView.setPresenter(this);
		}
		if (context != null) {
			mContext = context;
		}
	}

	/**
	 * Initialize the data if it is a fresh start.
	 * The previous data could be passed in.
	 *
	 * @param filter - the filter data
	 */
	public void initData(FilterEvent filter) {
		// If the filter is already initialised, the caller's object is kept and shared. Otherwise
		// it is replaced by a fresh one built from the app-wide templates. A null filter throws
		// here.
		mFilter = filter;
		if (!mFilter.isInit) {
			mFilter = new FilterEvent();

			for (Option option : MyApplication.getInstance().getDays()) {
				// Each template is copied, so toggling isSelected never alters the shared
				// application lists.
				mFilter.days.add(new Option(option));
			}

			for (Option option : MyApplication.getInstance().getTimes()) {
				mFilter.times.add(new Option(option));
			}

			for (Option option : MyApplication.getInstance().getInterests()) {
				mFilter.interests.add(new Option(option));
			}

			for (Option option : MyApplication.getInstance().getAges()) {
				mFilter.ages.add(new Option(option));
			}

			for (Option option : MyApplication.getInstance().getPrices()) {
				mFilter.prices.add(new Option(option));
			}

			mFilter.isInit = true;
		}
	}

	/**
	 * Save the instance state.
	 *
	 * @param outState - the bundle
	 */
	@Override
	public void saveInstanceState(Bundle outState) {
		outState.putParcelable("filter", mFilter);
	}

	/**
	 * Restore the instance state.
	 *
	 * @param savedInstanceState - the bundle
	 */
	@Override
	public void restoreInstanceState(Bundle savedInstanceState) {
		// The bundle is null on first creation, and mFilter is left as it was.
		if (savedInstanceState != null) {
			mFilter = savedInstanceState.getParcelable("filter");
		}
	}

	/**
	 * Set the title of the view.
	 */
	@Override
	public void setTitle() {
		mView.setTitle(mContext.getString(R.string.filter));
	}

	/**
	 * Set the view.
	 */
	@Override
	public void setViews() {
		mView.setViews(mFilter);
	}

	/**
	 * Update the views.
	 */
	@Override
	public void updateViews() {
		mView.updateViews(mFilter);
	}

	/**
	 * Handle day click.
	 * It will call setViews().
	 *
	 * @param position - the position of the day template list to be clicked
	 */
	@Override
	public void clickDay(int position) {
		// The position must be within the days list, or get() throws. setViews then only notifies
		// the existing adapter.
		mFilter.days.get(position).isSelected = !mFilter.days.get(position).isSelected;
		setViews();
	}

	/**
	 * Handle time click.
	 * It will call setViews().
	 *
	 * @param position - the position of the time template list to be clicked
	 */
	@Override
	public void clickTime(int position) {
		mFilter.times.get(position).isSelected = !mFilter.times.get(position).isSelected;
		setViews();
	}

	/**
	 * Handle age click.
	 * It will call setViews().
	 *
	 * @param position - the position of the age template list to be clicked
	 */
	@Override
	public void clickAge(int position) {
		mFilter.ages.get(position).isSelected = !mFilter.ages.get(position).isSelected;
		setViews();
	}

	/**
	 * Handle price click.
	 * It will call setViews().
	 *
	 * @param position - the position of the price template list to be clicked
	 */
	@Override
	public void clickPrice(int position) {
		mFilter.prices.get(position).isSelected = !mFilter.prices.get(position).isSelected;
		setViews();
	}

	/**
	 * Handle district click.
	 * It will call gotoDistrictPage().
	 */
	@Override
	public void clickDistrict() {
		mView.gotoDistrictPage(mFilter);
	}

	/**
	 * Handle interest click.
	 * It will call gotoInterestPage().
	 */
	@Override
	public void clickInterest() {
		mView.gotoInterestPage(mFilter);
	}

	/**
	 * Apply the filter.
	 * It will call gotoPreviousPage().
	 */
	@Override
	public void applyFilter() {
		mView.gotoPreviousPage(mFilter);
	}

	/**
	 * Clear the filter.
	 * It will call setViews().
	 */
	@Override
	public void clearFilter() {
		// Cleared in place, so the adapters that hold these lists still show the current data.
		mFilter.clear(); // reset status
		setViews();
	}
}
