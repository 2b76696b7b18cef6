/*
 * Declares the view and presenter pair for picking districts. The presenter hands the selected
 * districts and the regions to the view, toggles a district by region and district position,
 * filters districts by text, and saves.
 */
package com.dalterel.babydating.app.filter;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Region;

import java.util.List;

public class FilterDistrictsContract {
    interface View extends BaseView<Presenter> {
        void setViews(List<Option> districts, List<Region> regions);
        void notifyRecyclerViewAdapter();
        void gotoPreviousPage();
    }

    interface Presenter extends BasePresenter {
        void save();
        void clickDistrict(int regionPosition, int districtPosition);
        void filterDistricts(String filter);
    }
}
