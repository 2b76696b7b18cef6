/*
 * Declares the contract between the profile screen's presenter and view. The presenter loads the
 * current user, reacts to taps on the profile, settings, following, requests and hosted sections,
 * and reports whether the screen shows a back toolbar. The view renders or refreshes a user and
 * opens the matching pages with the titles, flags, sort keys and user ids the presenter supplies.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

public class ProfileContract {

    interface Presenter extends BasePresenter {

        void getMe();

        void updateUser(User user);

        void clickProfile();

        void clickSetting();

        void clickFollowing();

        void clickRequests();

        void clickHosted();

        /**
         * True when the screen is opened with a back arrow in its toolbar; the fragment then skips
         * the settings menu.
         */
        boolean isToolbar();
    }

    public interface View extends BaseView<Presenter> {

        void setViews(User user);

        void updateViews(User user);

        void gotoProfileAboutPage();

        void gotoProfileAboutPage(User user);

        void gotoSettingPage();

        void gotoFollowingPage(String title, String parentsFollowed, int parentIdViewed);

        void gotoRequestsPage(String title, boolean requestToMe, boolean requestStatus, String

                requestSort, int parentId);

        void gotoHostedPage(String title, boolean eventFromMe, boolean eventStatus, String
                eventSort, int parentId);

    }
}
