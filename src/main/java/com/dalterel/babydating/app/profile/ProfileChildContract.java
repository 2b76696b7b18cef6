/*
 * Declares the interfaces that link the child-profile editing screen's view and presenter. The
 * view reports clicks and edited values to the presenter, the presenter updates the child and has
 * the view redraw from a parent and child pair, and the view also opens pickers and pages and can
 * close itself.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.User;

import java.util.List;

public class ProfileChildContract {

    interface Presenter extends BasePresenter {

        void addChild();

        void clickAvatar();

        void updateAvatar(String filePath);

        void updateName(String name);

        /**
         * Despite its name, this takes a position in the application's gender option list, and the
         * presenter stores that option's id on the child.
         */
        void clickChild(int position);

        void clickBirthday();

        void updateBirthday(long birthday);

        void clickInterests();

        void updateInterests(List<Integer> ids);

        void updateAbout(String about);

        void add();

        void save();

        void delete();

        /**
         * Takes a changed user, which the presenter merges into the parent it holds before
         * redrawing.
         */
        void updateParent(User user);
    }

    public interface View extends BaseView<Presenter> {

        void popUpSelectBirthdayDialog(Child child);

        void setViews(User user, Child child);

        void updateViews(User user, Child child);

        void selectAvatar();

        void gotoAddChildPage(User user);

        void gotoInterestsPage(List<Integer> ids);

        void destroy();
    }
}
