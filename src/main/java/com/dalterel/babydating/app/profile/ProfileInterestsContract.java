/*
 * Declares how the interests picker talks. The presenter handles taps on an option, on an index or
 * on a sub-item within it, and saves. The view shows or refreshes the chosen ids, the options and
 * the example ids, and returns the final choice to the previous page.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Option;

import java.util.List;

public class ProfileInterestsContract {

    interface Presenter extends BasePresenter {

        void clickInterest(Option option);

        void clickInterest(int index);

        void clickSubInterest(int index, int subIndex);

        void save();

    }

    interface View extends BaseView<Presenter> {

        void setViews(List<Integer> interests, List<Option> options, List<Integer> examples);

        void updateViews(List<Integer> interests, List<Option> options, List<Integer> examples);

        void gotoPreviousPage(List<Integer> interests);
    }
}
