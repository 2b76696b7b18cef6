/*
 * Contract for the message tab's container screen, whose view needs only one call to build its
 * pages.
 */
package com.dalterel.babydating.app.message;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class MessageContract {

    interface Presenter extends BasePresenter {

    }

    public interface View extends BaseView<MessageContract.Presenter> {

        void setViews();

    }

}
