package com.dalterel.babydating.app.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Presenter for the settings screen of a signed-in user. It builds the two lists of rows and turns
 * taps into navigation, the notification switch, a language switch or a sign-out.
 */
public class SettingPresenter implements SettingContract.Presenter {
    private SettingContract.View mView;
    private Context mContext;

    private String[] mProfileTexts;
    private String[] mInformationTexts;

    public SettingPresenter(@NonNull SettingContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Builds the rows: notifications, language and, for an account with a password (not a
     * Facebook one), change password; then about, share, Facebook page and sign out.
     */
    public void initData() {
        List<String> profileTexts = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.setting_profile_texts)));
        if (MyApplication.getInstance().getIsFacebook()) {
            profileTexts.remove(2);
        }
        mProfileTexts = profileTexts.toArray(new String[0]);

        List<String> informationTexts = new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(R.array.setting_information_texts)));
        informationTexts.add(mContext.getString(R.string.setting_sign_out));
        mInformationTexts = informationTexts.toArray(new String[0]);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        // The rows are built again from resources, in the current language.
        if (savedInstanceState != null) {
            initData();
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
    public void clickChangePassword() {
        mView.gotoChangePasswordPage();
    }

    @Override
    public void clickLanguage() {
        mView.popUpChangeLanguageDialog();
    }

    @Override
    public void changeLanguage(String value) {
        // As on the guest tab: only "tc" and "en" are stored, then the app restarts.
        switch (value) {
            case "tc":
            case "en":
                MyApplication.getInstance().setAppLanguage(value);
                Utilities.setLanguage(FacebookSdk.getApplicationContext(), Utilities.getLocale(value));
                break;
            default:
                break;
        }
        mView.changeLanguage();
    }

    @Override
    public void clickFacebook() {
        mView.gotoFacebookPage("", MyApplication.getInstance().getFacebookUrl());
    }

    @Override
    public void clickNotifications() {
        // The stored setting flips, and the rows are drawn again so the switch shows it.
        MyApplication.getInstance().setIsNotification(!MyApplication.getInstance().getIsNotification());
        setViews();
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
    public void logout() {
        // An empty token also clears the guest flag and the stored user.
        MyApplication.getInstance().setAccessToken("");
        MyApplication.getInstance().setIsFacebook(false);
        LoginManager.getInstance().logOut();
        mView.gotoLoginPage();
    }
}
