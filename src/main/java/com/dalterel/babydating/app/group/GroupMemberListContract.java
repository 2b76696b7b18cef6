/*
 * Declares what the group member list presenter and view offer each other: the view passes row
 * actions by position, and the presenter answers with the user list, refreshes, a removal dialog
 * or a member's page.
 */
package com.dalterel.babydating.app.group;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.User;

import java.util.List;

public class GroupMemberListContract {

    interface Presenter extends BasePresenter{

        void clickParent(int position);

        void removeMember(int position);

        void removeMember(User user);

        void addMember(int position);

    }

    public interface View extends BaseView<Presenter>{

        void setViews(List<User> users, int userType);

        void notifyRecyclerViewAdapter();

        void popUpDeleteDialog(User user);

        void gotoParentPage(User user);

    }

}
