/*
 * Declares the MVP pair for the group screen. The presenter loads a group, reports ownership and
 * membership, and handles joining, leaving, updating, deleting, editing, registration,
 * verification resend and sharing. The view renders a Group, shows share and email-check dialogs,
 * navigates and shares text.
 */
package com.dalterel.babydating.app.group;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;

public class GroupContract {
    interface Presenter extends BasePresenter {
        void getGroup();

        boolean isMine();

        boolean isJoined();

        void join();

        void exit();

        void update(Group group);

        void delete();

        void clickRegister();

        void resendVerifyEmail();

        void share();

        void edit();

        void shareInApp();

        void shareOutApp();
    }

    interface View extends BaseView<GroupContract.Presenter> {
        void setViews(Group group);

        void updateViews(Group group);

        void popUpSelectShareDialog();

        void popUpShareDialog();

        void popUpCheckEmailDialog(String email);

        void gotoLoginRegisterPage();

        void gotoSharePage(int groupId);

        void gotoEditGroupPage(Group group);

        void share(String content);

        void destroy();
    }
}
