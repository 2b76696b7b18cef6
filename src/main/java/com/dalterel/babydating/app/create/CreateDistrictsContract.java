/*
 * Defines the view and presenter for choosing districts on a request. The presenter handles taps
 * given as a two-level index and filters by keyword. The view redraws the request, refreshes the
 * region list, or closes itself.
 */
package com.dalterel.babydating.app.create;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Region;
import com.dalterel.babydating.models.Request;

import java.util.List;

public class CreateDistrictsContract {

    public interface View extends BaseView<Presenter> {

        void destroy();
        void setViews(Request request, List<Region> regions);
        void updateViews(Request request);
        void notifyRecyclerViewAdapter();

    }

    interface Presenter extends BasePresenter {

        void clickDistrict(int firstLevelIndex, int secondLevelIndex);

        void filterDistricts(String keyword);

    }

}
