/*
 * Declares the roles of the share screen: the presenter collects selected user and group ids from
 * the child lists, applies a search keyword and sends, and the view shows warning and success
 * dialogs.
 */
package com.dalterel.babydating.app.share;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;

import java.util.List;

public class ShareContract {

    interface Presenter extends BasePresenter {

        void updateUserIds(List<Integer> userIds);

        void updateGroupIds(List<Integer> groupIds);

        void filter(String keyword);

        void send();

    }

    interface View extends BaseView<Presenter> {

        void setViews();

        void filter(String keyword);

        void popUpWarningDialog();

        void popUpShareSuccessDialog(int type);

    }

}
