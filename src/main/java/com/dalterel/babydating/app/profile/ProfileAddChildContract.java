/*
 * Declares the add-child screen's two sides. The presenter takes field updates and clicks for
 * avatar, name, birthday, about and interests, plus the final add. The view shows a parent and
 * child, opens the avatar picker, birthday dialog and interests page, and can destroy itself.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.User;

import java.util.List;

/**
 * Contract of the ProfileAddChildActivity
 */
public class ProfileAddChildContract {
    /**
     * Predefined functions of the ProfileAddChildPresenter
     */
    interface Presenter extends BasePresenter
    {
        void updateAvatar(String avatarImage);

        void updateName(String name);

        void updateBirthday(long birthday);

        void updateAbout(String about);

        void clickAvatar();

        void clickBirthday();

        void updateInterests(List<Integer> interests);

        void clickInterests();

        /**
         * childIndex is the position of a clicked child.
         */
        void clickChild(int childIndex);

        void add();
    }

    /**
     * Predefined functions of the ProfileAddChildFragment
     */
    interface View extends BaseView<Presenter> {
        void setViews(User parent, Child child);

        void updateViews(User parent, Child child);

        void selectAvatar();

        void popUpSelectBirthdayDialog(Child child);

        void gotoInterestsPage(List<Integer> interestIds);

        void destroy();
    }
}
