/*
 * Handles the guest settings screen's events for GuestFragment. It holds the two text arrays for
 * the settings lists and turns each click into one view call. On a language choice it stores the
 * code and applies the locale, then asks the view to restart the app. The arrays are loaded from
 * resources by initData or restoreInstanceState, and setViews forwards whatever is loaded at that
 * moment.
 */
package com.dalterel.babydating.app.guest;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.Utilities;

public class GuestPresenter implements GuestContract.Presenter {
    private GuestContract.View mView;
    private Context mContext;

    private String[] mProfileTexts;
    private String[] mInformationTexts;

    /**
     * A null argument is skipped rather than stored, so its field stays null. A given view
     * receives this presenter through setPresenter.
     */
    public GuestPresenter(@NonNull GuestContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData() {
        mProfileTexts = mContext.getResources().getStringArray(R.array.setting_guest_texts);
        mInformationTexts = mContext.getResources().getStringArray(R.array.setting_information_texts);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // The arrays are reloaded from resources instead of read from the bundle, since
        // saveInstanceState writes nothing. With a null bundle the fields are left as they were.
        if (savedInstanceState != null) {
            mProfileTexts = mContext.getResources().getStringArray(R.array.setting_guest_texts);
            mInformationTexts = mContext.getResources().getStringArray(R.array.setting_information_texts);
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.setting_title));
    }

    @Override
    public void setViews() {
        mView.setViews(mProfileTexts, mInformationTexts);
    }

    @Override
    public void loginRegister() {
        mView.gotoLoginRegisterPage(false);
    }

    @Override
    public void continueWithFacebook() {
        mView.gotoLoginRegisterPage(true);
    }

    @Override
    public void clickNotifications() {
    }

    @Override
    public void clickLanguage() {
        mView.popUpChangeLanguageDialog();
    }

    @Override
    public void clickAbout() {
        mView.gotoAboutPage();
    }

    @Override
    public void clickShare() {
        mView.share(MyApplication.getInstance().getShareUrl());
    }

    @Override
    public void clickFacebook() {
        String url = MyApplication.getInstance().getFacebookUrl();
        mView.gotoFacebookPage("", url);
    }

    @Override
    public void changeLanguage(String language) {
        // Only tc and en are stored and applied to the Facebook SDK's application context. Any
        // other code skips both steps, yet the view is still told to restart.
        switch (language) {
            case "tc":
                MyApplication.getInstance().setAppLanguage("tc");
                Utilities.setLanguage(FacebookSdk.getApplicationContext(),
                        Utilities.getLocale("tc"));
                break;
            case "en":
                MyApplication.getInstance().setAppLanguage("en");
                Utilities.setLanguage(FacebookSdk.getApplicationContext(),
                        Utilities.getLocale("en"));
                break;
            default:
                break;
        }
        mView.changeLanguage();
    }
}
