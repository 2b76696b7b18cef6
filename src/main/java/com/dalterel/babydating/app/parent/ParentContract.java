/*
 * Declares the view and presenter interfaces for the parent page. The view renders and refreshes
 * one parent user and opens the login, report, chat, requests, hosted and following pages. The
 * presenter receives the page's loads and clicks. The list pages take a title, keyword and parent
 * id, and requests and hosted also take owner and pending flags.
 */
package com.dalterel.babydating.app.parent;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

public class ParentContract {

    interface View extends BaseView<Presenter> {

        void setViews(User parent);

        void updateViews(User parent);

        void gotoLoginRegisterPage();

        void gotoReportPage(int parentId);

        void gotoChatPage(User parent);

        void gotoRequestsPage(String title, boolean isOwner, boolean isPending, String keyword, int parentId);

        void gotoHostedPage(String title, boolean isOwner, boolean isPending, String keyword, int parentId);

        void gotoFollowingPage(String title, String keyword, int parentId);

        void destroy();

    }

    interface Presenter extends BasePresenter {

        void beginLoad();

        void clickRegister();

        void report();

        void clickFollow();

        void clickUnfollow();

        void clickChat();

        void clickRequests();

        void clickHosted();

        void clickFollowing();

        void update(User parent);

    }
}
