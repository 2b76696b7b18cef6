package com.dalterel.babydating.app.filter;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Option;

import java.util.List;

/**
 * Contract for the interests page, which edits the event filter's interests and hands them back on
 * save.
 */
public class FilterInterestsContract {

	interface View extends BaseView<Presenter> {

		/**
		 * Set the view.
		 */
		void setViews(List<Option> interests);

		/**
		 * Goto the previous page.
		 */
		void gotoPreviousPage();
	}

	interface Presenter extends BasePresenter {

		/**
		 * Handle interest click.
		 * It will call setViews().
		 *
		 * @param position - the position to be clicked
		 */
		void clickInterest(int position);

		/**
		 * Save the data.
		 * It will call gotoPreviousPage().
		 */
		void save();
	}
}
