/*
 * Declares the view and presenter interfaces for the screen that shows a user's children: the view
 * draws from a user, and the presenter is handed an updated user.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

public class ProfileChildrenContract {

    interface Presenter extends BasePresenter {

        void updateUser(User user);
    }

    public interface View extends BaseView<Presenter> {

        void setViews(User user);

        void updateViews(User user);
    }
}
