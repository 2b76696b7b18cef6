/*
 * Pairs a view interface and a presenter interface for the login/register entry screen. The
 * presenter turns button taps into view navigation calls. Its Facebook flow ends either on the
 * main page or on a Facebook sign-up page that receives the token, name and email.
 */
package com.dalterel.babydating.app.loginregister;

import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class LoginRegisterContract {

    interface View extends BaseView<Presenter> {
        void setViews();
        void gotoLoginPage();
        void gotoSignUpPage();
        void gotoSignUpFacebookPage(String accessToken, String name, String email);
        void gotoMainPage();
    }

    interface Presenter extends BasePresenter {
        void login();
        void signUp();
        void continueWithFacebook(Fragment fragment, CallbackManager callbackManager);
        void browseAsGuest();
        boolean isFacebookLogin();
        void setIsFacebookLogin(boolean isFacebookLogin);
    }
}
