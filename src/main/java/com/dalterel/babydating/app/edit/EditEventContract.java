/*
 * Declares the contract between the event edit screen and its presenter. The view reports field
 * edits and taps to the presenter. The presenter changes its event and calls back to redraw, open
 * pickers, or move to the venue and interest pages. Time checks let the view validate start and
 * end choices before it commits them. save() closes the flow.
 */
package com.dalterel.babydating.app.edit;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Photo;

import java.util.List;

public class EditEventContract {

    /**
     * Screen side, which only renders the event it is handed and opens dialogs or pages on
     * request.
     */
    interface View extends BaseView<Presenter> {
        void setViews(Event event);
        void updateViews(Event event);
        void popUpSelectEndDatetimeDialog(Event event);
        void popUpSelectStartDatetimeDialog(Event event);
        void gotoVenuePage();
        void gotoInterestPage(Event event);
        void popUpSelectAgeDialog();
        void popUpSelectPriceDialog();
        void popUpSelectLanguageDialog();
        void notifyPhotoRecyclerViewAdapter();
        /**
         * Closes the screen, used after a successful save or when editing is refused.
         */
        void destroy();

    }

    /**
     * Holds the event being edited. Every update method writes one field and most then redraw.
     */
    interface Presenter extends BasePresenter {

        void updateViews();
        void clickStartDatetime();
        boolean isEventStarted();
        boolean eventStartsWithin4Hours();
        void updateStartDatetime(long datetime);
        void clickEndDatetime();
        boolean isEndDatetimeBeforeNow();
        boolean isEndDatetimeBeforeStartDatetime();
        void updateEndDatetime(long datetime);
        void clickVenue();
        void updateVenue(String venue, double longitude, double latitude);
        void updateAddress(String address);
        void clickInterest();
        /**
         * Toggles the age at this position in the application's age list, whereas the no-argument
         * clickAge opens the age picker.
         */
        void clickAge(int position);
        void clickAge();
        void updateAge(int age);
        void clickPrice();
        void updatePrice(int price);
        void updatePriceAdult(int price);
        void updatePriceKid(int price);
        void clickLanguage();
        void updateLanguage(int language);
        void updateName(String name);
        void updatePeople(int people);
        void updatePeopleNoLimit(boolean noLimit);
        void updateAbout(String about);
        void updatePrepare(String notes);
        void addPhotos(List<String> photos);
        void updatePhotos(List<Photo> photos);
        void save();

    }
}
