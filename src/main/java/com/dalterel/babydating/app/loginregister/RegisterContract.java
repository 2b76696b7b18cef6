/*
 * Declares the view and presenter roles for email registration. The presenter takes a name, email
 * and password and can open the terms or privacy pages. The view shows a check-email dialog or
 * those pages.
 */
package com.dalterel.babydating.app.loginregister;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class RegisterContract {

    interface View extends BaseView<Presenter> {
        void setViews();
        void popUpCheckEmailDialog(String email);
        void gotoPrivacyPolicyPage(String title, String url);
        void gotoTermsConditionsPage(String title, String url);
    }

    interface Presenter extends BasePresenter {
        void register(String name, String email, String password);
        void clickTermsAndConditions();
        void clickPrivacyPolicy();
    }
}
