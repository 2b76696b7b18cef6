package com.dalterel.babydating.app.loginregister;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public class LoginContract {
    /**
     * The presenter sends the credentials as given. Field checks happen in the view before login
     * is called.
     */
    interface Presenter extends BasePresenter {
        void login(String email, String password);

        void forgotPassword();
    }

    interface View extends BaseView<Presenter> {
        void setViews();

        /**
         * Called only after a successful login response.
         */
        void gotoMainPage();

        void gotoForgotPasswordPage();
    }
}
