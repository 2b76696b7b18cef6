/*
 * Pairs the profile edit presenter, which adds nothing to the base presenter, with a view whose
 * setViews takes no data.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class ProfileEditContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

        void setViews();

    }
}
