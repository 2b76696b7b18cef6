/*
 * Declares the view and presenter pair for the event filter. The view shows and updates a
 * FilterEvent and passes it on to the interest, district and previous pages. The presenter handles
 * apply, clear, the interest and district clicks, and index-based choices of price, day, time and
 * age.
 */
package com.dalterel.babydating.app.filter;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.FilterEvent;

public class FilterEventsContract
{
    interface View extends BaseView<Presenter> {
        void setViews(FilterEvent filter);
        void updateViews(FilterEvent filter);
        void gotoInterestPage(FilterEvent filter);
        void gotoDistrictPage(FilterEvent filter);
        void gotoPreviousPage(FilterEvent filter);
    }

    interface Presenter extends BasePresenter {
        void updateViews();
        void applyFilter();
        void clearFilter();
        void clickInterest();
        void clickDistrict();
        void clickPrice(int index);
        void clickDay(int index);
        void clickTime(int index);
        void clickAge(int index);
    }
}
