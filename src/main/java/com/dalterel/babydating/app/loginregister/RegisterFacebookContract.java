/*
 * Declares the view and presenter roles for finishing sign-up after a Facebook login. The view is
 * prefilled with a name and email, the presenter registers them, and the view then opens the main
 * page or the legal pages.
 */
package com.dalterel.babydating.app.loginregister;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class RegisterFacebookContract {

    interface View extends BaseView<Presenter> {
        void setViews(String name, String email);
        void gotoMainPage();
        void gotoPrivacyPolicyPage(String title, String url);
        void gotoTermsConditionsPage(String title, String url);
    }

    interface Presenter extends BasePresenter {
        void register(String name, String email);
        void clickTermsAndConditions();
        void clickPrivacyPolicy();
    }
}
