/*
 * Pairs the view and presenter interfaces for the event-creation screen. The view renders an
 * Event, opens the pickers and dialogs, and navigates. The presenter receives each edit from the
 * view, stores it on the event, and submits the event with create.
 */
package com.dalterel.babydating.app.create;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Photo;

import java.util.List;

public class CreateEventContract {
    interface View extends BaseView<Presenter> {
        void setViews(final Event event);
        void updateViews(final Event event);
        /**
         * The event is passed so the dialog can start from the times already set.
         */
        void popUpSelectStartDatetimeDialog(final Event event);
        void popUpSelectEndDatetimeDialog(final Event event);
        void gotoVenuePage();
        void gotoInterestPage(final Event event);
        void popUpSelectAgeDialog();
        void popUpSelectPriceDialog();
        void popUpSelectLanguageDialog();
        void notifyPhotoRecyclerViewAdapter();
        void gotoEventPage(final int eventId);
    }

    interface Presenter extends BasePresenter {
        void updateName(String name);
        void clickStartDatetime();
        void updateStartDatetime(long datetime);
        /**
         * Answers whether the chosen start falls within four hours, as decided by the event.
         */
        boolean eventStartsWith4Hours();
        void clickEndDatetime();
        void updateEndDatetime(long datetime);
        boolean isEndDatetimeBeforeNow();
        boolean isEndDatetimeBeforeStartDatetime();
        void clickVenue();
        void updateVenue(String venue, double longitude, double latitude);
        void updateAddress(String address);
        void clickInterest();
        /**
         * The index selects an entry of the application's age list and toggles its id on the
         * event. The overload without arguments only opens the age dialog.
         */
        void clickAge(int index);
        void clickAge();
        void updateAge(int age);
        void clickPrice();
        void updatePrice(int price);
        void updatePriceAdult(int priceAdult);
        void updatePriceKid(int priceKid);
        void clickLanguage();
        void updateLanguage(int language);
        void updatePeople(int people);
        void updatePeopleNoLimit(boolean noLimit);
        void updateAbout(String about);
        void updatePrepare(String prepare);
        /**
         * The given paths are appended as photos. updatePhotos below replaces the whole photo list
         * instead.
         */
        void addPhotos(List<String> path);
        void updatePhotos(List<Photo> photos);
        void create();
    }
}
