/*
 * Declares both sides of the about screen: the view shows a list of labels and opens pages from a
 * title and URL, or a contact e-mail, and the presenter has one click method for each list entry.
 */
package com.dalterel.babydating.app.setting;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

public class AboutContract
{
    interface View extends BaseView<Presenter>
    {
        void setViews(String[] texts);

        void gotoWhatPage(String title, String url);
        void gotoFAQPage(String title, String url);
        void gotoCommunityRulesPage(String title, String url);
        void gotoSafetyPage(String title, String url);
        void gotoTermsConditionsPage(String title, String url);
        void gotoPrivacyPolicyPage(String title, String url);
        void gotoContactUsPage(String item);
    }

    interface Presenter extends BasePresenter
    {
        void clickWhat();
        void clickFAQ();
        void clickCommunityRules();
        void clickSafety();
        void clickTermsConditions();
        void clickPrivacyPolicy();
        void clickContactUs();
    }
}
