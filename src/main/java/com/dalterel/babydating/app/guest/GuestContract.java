/*
 * Declares the two sides of the guest settings screen. The Presenter receives button and list
 * clicks plus a chosen language code. The View answers with navigation, a language dialog, sharing
 * and a restart. The Presenter interface is package-private.
 */
package com.dalterel.babydating.app.guest;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class GuestContract {
    interface Presenter extends BasePresenter {
        void loginRegister();
        void continueWithFacebook();
        void clickNotifications();
        void clickLanguage();
        void clickAbout();
        void clickShare();
        void clickFacebook();
        void changeLanguage(String language);
    }

    public interface View extends BaseView<Presenter> {
        void setViews(String[] profileTexts, String[] informationTexts);
        void gotoLoginRegisterPage(boolean isFacebookLogin);
        void popUpChangeLanguageDialog();
        void changeLanguage();
        void gotoAboutPage();
        void share(String shareUrl);
        void gotoFacebookPage(String title, String facebookUrl);
    }
}
