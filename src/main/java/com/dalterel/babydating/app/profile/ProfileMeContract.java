/*
 * Declares the calls between the profile editing screen and its presenter. The presenter receives
 * click and update events for each profile field, from avatar and cover to role, work, birthday,
 * address, available times, interests, about text and language, plus save. The view opens the
 * matching dialogs, pickers or pages, and it redraws the user through setViews and updateViews.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.User;

import java.util.List;

public class ProfileMeContract {

    public interface View extends BaseView<Presenter> {
        void popUpSelectRoleDialog(User user);

        void gotoInterestsPage(List<Integer> interest);

        void popUpSelectBirthdayDialog(User user);

        void gotoAddressPage();

        void gotoAvailableTimesPage(List<AvailableTime> availableTimes);

        void setViews(User user);

        void updateViews(User user);

        void selectAvatar();

        void selectCover();

        void popUpSelectWorkDialog(User user);

        void destroy();
    }

    /**
     * Unlike View, this interface has no public modifier, so only code in this package can refer
     * to it.
     */
    interface Presenter extends BasePresenter {
        void clickAvatar();

        void clickCover();

        void clickRole();

        void updateRole(int role);

        void updateInterests(List<Integer> interest);

        void updateName(String name);

        void updateBirthday(long time);

        void updateAddress(String address, double lat, double lng);

        void updateAvailable(List<AvailableTime> time);

        void updateAbout(String about);

        void updateAvatar(String cropUrl);

        void updateCover(String cropUrl);

        void save();

        void clickAddress();

        void clickAvailable();

        void clickProfile(int position);

        void clickBirthday();

        void clickInterests();

        void clickWork();

        void updateWork(int work);

        void clickLanguage(int position);
    }
}
