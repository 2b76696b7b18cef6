/*
 * Declares the paired Presenter and View interfaces for the request detail screen. The fragment
 * forwards menu, button and dialog actions to the Presenter. The View offers rendering,
 * navigation, dialog and close operations for the Presenter to call. Both interfaces are
 * package-private.
 */
package com.dalterel.babydating.app.request;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;

public class RequestContract {

    interface Presenter extends BasePresenter {

        void getRequest();

        /**
         * The fragment uses this answer to show either the owner's edit and delete items or the
         * report item, and to hide the contact button.
         */
        boolean isMine();

        void resendVerifyEmail();

        void update(Request request);

        void updateViews();

        void bookmark();

        void share();

        void report();

        void edit();

        void delete();

        void clickHost();

        void clickContact();

        void clickRegister();

        void shareInApp();

        void shareOutApp();

    }

    interface View extends BaseView<Presenter> {

        void setViews(Request request);

        void updateViews(Request request);

        void popUpShareDialog();

        void popUpSelectShareDialog();

        void gotoEditRequestPage(Request request);

        void gotoSharePage(int postId);

        void gotoParentPage(User user);

        void gotoChatPage(String content, User other);

        void destroy();

        void gotoReportPage(int postId);

        void gotoLoginRegisterPage();

        void popUpCheckEmailDialog(String message);

        void share(String message);

    }
}
