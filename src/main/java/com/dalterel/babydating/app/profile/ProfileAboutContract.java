/*
 * Declares the two sides of the profile about screen: the actions the view can ask of its
 * presenter, and the operations the presenter can call back on the view to show a user.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

/**
 * Contract of the ProfileAboutActivity
 */
public class ProfileAboutContract {
    /**
     * Predefined functions of the ProfileAboutPresenter
     */
    interface Presenter extends BasePresenter {
        void getMe();

        void clickEdit();

        /**
         * binIndex is the position of the tapped available-time item, which the presenter uses as
         * an index into its sorted list of distinct days.
         */
        void clickAvailableTimes(int binIndex);
    }

    /**
     * Predefined functions of the ProfileAboutFragment
     */
    interface View extends BaseView<Presenter> {
        void setViews(User user);

        void updateViews(User user);

        void gotoProfileEditPage();

        void popUpAvailableTimesDialog(String message);

    }
}
