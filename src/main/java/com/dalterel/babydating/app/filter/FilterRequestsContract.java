/*
 * Pairs the request-filter presenter and view. The view reports type clicks, district, apply and
 * clear actions. The presenter answers by rendering or refreshing a FilterRequest, opening the
 * districts page, or handing the filter back.
 */
package com.dalterel.babydating.app.filter;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.FilterRequest;

public class FilterRequestsContract {

  interface Presenter extends BasePresenter {
    void clickType(int position);

    void clickDistrict();

    void updateViews();

    void applyFilter();

    void clearFilter();
  }

  interface View extends BaseView<Presenter> {

    void setViews(FilterRequest filter);

    void updateViews(FilterRequest filter);

    void gotoDistrictPage(FilterRequest filter);


    void gotoPreviousPage(FilterRequest filter);

  }

}
