/*
 * Defines the contract between the settings screen's view and presenter. The presenter receives
 * the user's clicks and tells the view to render rows, show dialogs, share, switch language or
 * navigate.
 */
package com.dalterel.babydating.app.setting;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

@SuppressWarnings("unused")
public class SettingContract {

    interface View extends BaseView<Presenter> {
        /**
         * Row names and their values are passed as two separate arrays.
         */
        void setViews(String[] name, String[] values);
        void popUpChangeLanguageDialog();
        void gotoChangePasswordPage();
        void gotoFacebookPage(String facebookPageName, String facebookPageURL);
        void share(String message);
        void changeLanguage();
        void gotoAboutPage();
        void gotoLoginPage();
    }

    interface Presenter extends BasePresenter {
        void clickChangePassword();
        void clickLanguage();
        void changeLanguage(String value);
        void clickFacebook();
        void clickNotifications();
        void clickAbout();
        void clickShare();
        void logout();
    }
}
