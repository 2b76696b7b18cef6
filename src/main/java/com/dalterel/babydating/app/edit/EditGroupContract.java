/*
 * Declares the contract between the group edit screen and its presenter. The view forwards name,
 * privacy, about and cover edits, and the presenter drives redraws, member search and closing.
 * Both view rendering methods carry an int type next to the group.
 */
package com.dalterel.babydating.app.edit;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;

import java.util.List;

public class EditGroupContract {

    interface View extends BaseView<Presenter> {
        void setViews(Group group, int type);
        void updateViews(Group group, int type);
        /**
         * Opens the parent search page seeded with the members already chosen.
         */
        void gotoSearchParentsPage(List<User> selectedMembers);
        void selectCover();
        void destroy();
    }

    interface Presenter extends BasePresenter {
        void updateViews();
        void updateName(String name);
        void updateIsPrivate(int isPrivate);
        void updateAbout(String about);
        void updateCover(String photo);
        void clickAddMembers();
        void clickCover();
        void save();
    }
}
