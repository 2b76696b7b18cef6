/*
 * Pairs the presenter and view for the available-times screen; each position passed between them
 * is an index into the presenter's list, which the view's adapter also displays.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.AvailableTime;

import java.util.List;

public class ProfileAvailableTimesContract {

    interface Presenter extends BasePresenter {
        void add();

        void clickDelete(int position);

        void clickDay(int position, int dayPosition);

        void clickTime(int position);

        /**
         * Both times are seconds since the epoch, as the fragment's time dialog converts them from
         * milliseconds.
         */
        void updateTime(int position, long startTime, long endTime);
    }

    interface View extends BaseView<Presenter> {
        void setViews(List<AvailableTime> availableTimes);

        void notifyRecyclerViewAdapter();

        void notifyItemRemovedRecyclerViewAdapter(int position);

        void notifyItemInsertedRecyclerViewAdapter(int position);

        void popUpSelectTimeDialog(int position, long startTime, long endTime);
    }
}
