/*
 * Declares the two sides of the map screen. View receives lists to draw, badge counts and
 * navigation commands. Presenter receives user actions and location, filter and data-change calls,
 * and answers by calling back into View. MapPresenter implements Presenter and pushes data through
 * setViews, updateViews and the updateMap overloads.
 */
package com.dalterel.babydating.app.map;

import android.location.Location;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;
import com.dalterel.babydating.models.FilterParent;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;

import java.util.List;

public class MapContract {

    public interface View extends BaseView<Presenter> {

        void updateBadge(int badge);

        void notifyRecyclerViewAdapter();

        void updateRequestsRecyclerView();

        void updateParentsRecyclerView();

        void updateEventsRecyclerView();

        /**
         * The overloads match the three loads: all unfiltered lists with the interest options,
         * parents alone, or events with the interest options.
         */
        void updateMap(List<Request> requests, List<User> parents, List<Event> events, List<Option> interests);

        void updateMap(List<User> parents);

        void updateMap(List<Event> events, List<Option> interests);

        void setViews(List<Request> requests, List<User> parents, List<Event> events);

        void updateViews(List<Request> requests, List<User> parents, List<Event> events);

        void gotoFilterPage(Filter filter);

        void gotoAddressPage();

        void gotoChatPage(User user);

        void gotoEventPage(int id);

        void gotoLoginRegisterPage();

        void gotoRequestPage(Request request);

        void gotoParentPage(User user);

        void popUpCheckEmailDialog(String email);
    }

    /**
     * Integer positions are tab or list indices; in MapPresenter the tabs are 0 requests, 1
     * parents and 2 events.
     */
    interface Presenter extends BasePresenter {

        void updateViews(int position);

        Location getLocation();

        void setLocation(Location location);

        /**
         * Longitude comes before latitude, the reverse of updateAddress.
         */
        void updateLocation(double longitude, double latitude);

        void updateFilter(int position);

        void clickFilter(int position);

        void updateFilterParent(FilterParent filterUser);

        void updateFilterEvent(FilterEvent filterEvent);

        void getData();

        void refreshData(int position);

        void clickRequest(int position);

        void getParents();

        /**
         * MapPresenter treats this value as an index into its filtered parent list.
         */
        void clickParent(int viewId);

        void clickHiParent(int position);

        void getEvents();

        void clickEvent(int position);

        void clickRegister();

        void addEvent(Event event);

        void deleteEvent(Event event);

        void updateEvent(Event event);

        void addRequest(Request request);

        void deleteRequest(Request request);

        void updateRequest(Request request);

        void resendVerifyEmail();

        void editAddress();

        void updateAddress(String address, double latitude, double longitude);

        /**
         * Tells whether the user's own coordinates are known; in MapPresenter getMyLocation stays
         * null for a guest while this is false.
         */
        boolean showMyLocation();

        Location getMyLocation();

        void updateUser(User user);
    }
}
