package com.dalterel.babydating.app.filter;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.FilterParent;

/**
 * Contract for the parent filter page. It mirrors the event filter, adding a show toggle and a
 * profile list in place of time-independent price choices.
 */
public class FilterParentsContract {

	interface View extends BaseView<Presenter> {

		/**
		 * Set the view.
		 *
		 * @param filter - filter data
		 */
		void setViews(FilterParent filter);

		/**
		 * Update the view.
		 *
		 * @param filter - filter data
		 */
		void updateViews(FilterParent filter);

		/**
		 * Goto district page.
		 *
		 * @param filter - the filter data
		 */
		void gotoDistrictPage(FilterParent filter);

		/**
		 * Goto the previous page.
		 * It passes the filter to the previous page.
		 *
		 * @param filter - the filter data
		 */
		void gotoPreviousPage(FilterParent filter);
	}

	interface Presenter extends BasePresenter {

		/**
		 * Handle day click.
		 * It will call setViews().
		 *
		 * @param position - the position of the day template list to be clicked
		 */
		void clickDay(int position);

		/**
		 * Handle time click.
		 * It will call setViews().
		 *
		 * @param position - the position of the time template list to be clicked
		 */
		void clickTime(int position);

		/**
		 * Handle isShow click.
		 *
		 * @param isShow - the selected isShow value
		 */
		void clickIsShow(boolean isShow);

		/**
		 * Handle age click.
		 * It will call setViews().
		 *
		 * @param position - the position of the age template list to be clicked
		 */
		void clickAge(int position);

		/**
		 * Handle profile click.
		 * It will call setViews().
		 *
		 * @param position - the position of the profile template list to be clicked
		 */
		void clickProfile(int position);

		/**
		 * Navigation, apply, clear and refresh actions, matching the view's goto and update
		 * methods.
		 */
		void clickDistrict();
		void applyFilter();
		void clearFilter();
		void updateViews();
	}
}
