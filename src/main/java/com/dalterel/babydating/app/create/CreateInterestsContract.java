/*
 * Pairs the interest-grid presenter, which reacts to a tapped option position, with its view,
 * which draws an Event's options and can close itself.
 */
package com.dalterel.babydating.app.create;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;

import java.util.List;

public class CreateInterestsContract {
    interface Presenter extends BasePresenter {
        void clickInterest(int position);
    }

    public interface View extends BaseView<Presenter> {
        void setViews(Event event, List<Option> options);
        void destroy();
    }
}
