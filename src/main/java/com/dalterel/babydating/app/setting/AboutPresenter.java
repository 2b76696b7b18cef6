/*
 * Supplies the about screen's labels from a string array resource and turns each tap into a
 * destination read from the application object. Every web page gets an empty title and a URL from
 * the application, and the contact entry gets an e-mail address; the view decides how to open
 * them.
 */
package com.dalterel.babydating.app.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;

public class AboutPresenter implements AboutContract.Presenter
{
    private Context mContext;
    private AboutContract.View mView;

    private String[] mTexts;

    /**
     * Registers this presenter with the view. A null context leaves mContext null, and initData,
     * restoreInstanceState and setTitle then fail.
     */
    public AboutPresenter(@NonNull AboutContract.View view, @Nullable Context context)
    {
        if (view != null)
        {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null)
        {
            mContext = context;
        }
    }

    public void initData()
    {
        // Labels come from resources, so their order must match the fragment's position mapping.
        mTexts = mContext.getResources().getStringArray(R.array.about_texts);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState)
    {
        // The labels are reloaded from resources rather than from the bundle, which
        // saveInstanceState leaves empty. A null bundle keeps whatever initData loaded.
        if (savedInstanceState != null)
        {
            mTexts = mContext.getResources().getStringArray(R.array.about_texts);
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {}

    @Override
    public void setTitle()
    {
        mView.setTitle(mContext.getString(R.string.about_title));
    }

    @Override
    public void setViews()
    {
        mView.setViews(mTexts);
    }

    @Override
    public void clickWhat()
    {
        String url = MyApplication.getInstance().getAboutUsUrl();
        // An empty title is passed for each web page, leaving the heading to the page that opens.
        mView.gotoWhatPage("", url);
    }

    @Override
    public void clickFAQ()
    {
        String url = MyApplication.getInstance().getFaqUrl();
        mView.gotoFAQPage("", url);
    }

    @Override
    public void clickCommunityRules()
    {
        String url = MyApplication.getInstance().getCommunityRulesUrl();
        mView.gotoCommunityRulesPage("", url);
    }

    @Override
    public void clickSafety()
    {
        String url = MyApplication.getInstance().getSafetyUrl();
        mView.gotoSafetyPage("", url);
    }

    @Override
    public void clickTermsConditions()
    {
        String url = MyApplication.getInstance().getTncUrl();
        mView.gotoTermsConditionsPage("", url);
    }

    @Override
    public void clickPrivacyPolicy()
    {
        String url = MyApplication.getInstance().getPrivacyUrl();
        mView.gotoPrivacyPolicyPage("", url);
    }

    @Override
    public void clickContactUs()
    {
        String email = MyApplication.getInstance().getContactEmail();
        mView.gotoContactUsPage(email);
    }
}
