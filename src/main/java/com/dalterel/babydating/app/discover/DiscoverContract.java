/*
 * Declares the view and presenter of the discover screen, which shows the signed-in user along
 * with lists of events, requests, users and groups. The presenter loads data, reacts to clicks by
 * list position, keeps the lists current through update and remove calls, and edits the user's
 * address. The view draws the lists, drives the pull-to-refresh spinner and opens the matching
 * detail, list, chat, address or login page.
 */
package com.dalterel.babydating.app.discover;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;

import java.util.List;

public class DiscoverContract {

    /**
     * View is public while Presenter is package-private, so only code in this package can name the
     * presenter type.
     */
    public interface View extends BaseView<Presenter> {

        void setViews(User me, List<Event> events, List<Request> requests, List<User> users, List<Group> groups);

        void updateViews(User me, List<Event> events, List<Request> requests, List<User> users, List<Group> groups);

        void startRefreshingSwipeRefreshLayout();

        void stopRefreshingSwipeRefreshLayout();

        void notifyRecyclerViewAdapter();

        void gotoEventPage(int position);

        void gotoRequestPage(Request request);

        void gotoParentPage(User user);

        void gotoGroupPage(Group group);

        void popUpCheckEmailDialog(String email);

        void gotoChatPage(User user);

        void gotoAddressPage();

        void gotoEventsPage();

        /**
         * Each list page has a plain overload and one that takes a start date or start birthday
         * string.
         */
        void gotoEventsPage(String startDate);

        void gotoRequestsPage();

        void gotoRequestsPage(String startDate);

        void gotoParentsPage();

        void gotoParentsPage(String startBirthday);

        void gotoGroupsPage();

        void gotoGroupsPage(String startBirthday);

        void gotoLoginRegisterPage();
    }

    interface Presenter extends BasePresenter {

        void getData();

        void clickRegister();

        void resendVerifyEmail();

        void clickAllEvents();

        void clickAllRequests();

        void clickAllParents();

        void clickAllGroups();

        void clickEvent(int position);

        void clickRequest(int position);

        void clickParent(int position);

        void clickGroup(int position);

        void bookmarkEvent(int position);

        void clickHiParent(int position);

        void updateEvent(Event event);

        void removeEvent(Event event);

        void updateRequest(Request request);

        void removeRequest(Request request);

        void updateGroup(Group group);

        void removeGroup(Group group);

        void editAddress();

        /**
         * Carries the address text together with its latitude and longitude as doubles.
         */
        void updateAddress(String address, double latitude, double longitude);
    }
}
