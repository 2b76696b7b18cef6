/*
 * Defines the calls between the kid interests screen and its presenter. The view shows the
 * selected ids over a list of options and returns the ids on save, while the presenter handles
 * save and taps by grid position.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Option;

import java.util.List;

public class ProfileKidInterestsContract {

    interface View extends BaseView<Presenter> {
        void setViews(List<Integer> interests, List<Option> recommended);

        void updateViews(List<Integer> interests, List<Option> recommended);

        void gotoPreviousPage(List<Integer> interests);
    }

    interface Presenter extends BasePresenter {
        void save();

        void clickInterest(int position);
    }
}
