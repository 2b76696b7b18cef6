/*
 * Pairs the view and presenter interfaces for the group-creation screen. The view draws a Group
 * together with the index of the current page, picks a cover, opens the member search and finally
 * the group page. The presenter takes each edit and submits the group with create.
 */
package com.dalterel.babydating.app.create;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;

import java.util.List;

public class CreateGroupContract {
    interface View extends BaseView<Presenter> {
        void setViews(final Group group, final int currentViewPage);
        void updateViews(final Group group, final int currentViewPage);
        void selectCover();
        /**
         * The members chosen so far are passed to the search page.
         */
        void gotoSearchParentsPage(final List<User> members);
        void gotoGroupPage(final Group group);
    }

    interface Presenter extends BasePresenter {
        void updateViews();
        void updateName(String name);
        void clickCover();
        void updateCover(String cover);
        void clickAddMembers();
        /**
         * The private flag is passed as an int, not a boolean.
         */
        void updateIsPrivate(int isPrivate);
        void updateAbout(String about);
        void create();
    }
}
