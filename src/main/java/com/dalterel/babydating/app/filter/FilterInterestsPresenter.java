package com.dalterel.babydating.app.filter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on a copy of the interests, so toggles reach the shared FilterEvent only through save().
 */
public class FilterInterestsPresenter implements FilterInterestsContract.Presenter {

	private FilterEvent mFilter;
	private List<Option> mInterests;
	private FilterInterestsContract.View mView;
	private Context mContext;

	public FilterInterestsPresenter(@NonNull FilterInterestsContract.View view, @Nullable Context context) {
		if (view != null) {
			mView = view;
			mView.setPresenter(this);
		}
		if (context != null) {
			mContext = context;
		}
	}

	public void initData(FilterEvent filter) {
		// Shared with the events page, so changes made in save() show up there without passing
		// anything back.
		mFilter = filter;

		mInterests = new ArrayList<>();
		for (Option interest : mFilter.interests) {
			// Copies are taken so unsaved toggles leave the filter's own Option objects untouched.
			mInterests.add(new Option(interest));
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
		if (savedInstanceState != null) {
			mFilter = savedInstanceState.getParcelable("filter");

			mInterests = new ArrayList<>();
			for (Option interest : mFilter.interests) {
				mInterests.add(new Option(interest));
			}
		}
	}

	/**
	 * Set the title of the view.
	 */
	@Override
	public void setTitle() {
		mView.setTitle(mContext.getString(R.string.filter_interest));
	}

	/**
	 * Set the view.
	 */
	@Override
	public void setViews() {
		mView.setViews(mInterests);
	}

	/**
	 * Save the data.
	 * It will call gotoPreviousPage().
	 */
	@Override
	public void save() {
		// The list is refilled in place rather than replaced, because the events page reads the
		// same list object from the same filter.
		mFilter.interests.clear();
		mFilter.interests.addAll(mInterests);
		mView.gotoPreviousPage();
	}

	/**
	 * Handle interest click.
	 * It will call setViews().
	 *
	 * @param position - the position to be clicked
	 */
	@Override
	public void clickInterest(int position) {
		// The position must be within the working list, or get() throws.
		mInterests.get(position).isSelected = !mInterests.get(position).isSelected;
		setViews();
	}
}
