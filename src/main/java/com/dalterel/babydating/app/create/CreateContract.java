/*
 * Pairs the create-menu view, which opens the event, group or request page, with a presenter that
 * handles a tap on each choice.
 */
package com.dalterel.babydating.app.create;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class CreateContract {

    public interface View extends BaseView<Presenter> {

        void setViews();
        void gotoCreateEventPage();
        void gotoCreateGroupPage();
        void gotoCreateRequestPage();

    }

    interface Presenter extends BasePresenter {

        void clickEvent();

        void clickGroup();

        void clickRequest();

    }

}
