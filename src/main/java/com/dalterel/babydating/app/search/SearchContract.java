/*
 * Declares the two sides of the search screen. The view shows one keyword's results as four lists
 * (events, requests, users and groups) and opens detail or "all" pages. The presenter takes
 * refreshes, keyword filtering, clearing and clicks by position.
 */
package com.dalterel.babydating.app.search;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.models.User;

import java.util.List;

public class SearchContract {

    interface View extends BaseView<Presenter> {

        void startRefreshingSwipeRefreshLayout();
        void stopRefreshingSwipeRefreshLayout();

        /**
         * Event pages are opened by id, while request, parent and group pages receive the whole
         * model.
         */
        void gotoEventPage(int eventId);
        /**
         * Each "all" page gets a key and value pair, in the same form for all four result types.
         */
        void gotoEventsPage(String key, String value);
        void gotoRequestPage(Request request);
        void gotoRequestsPage(String key, String value);
        void gotoParentPage(User user);
        void gotoParentsPage(String key, String value);
        void gotoGroupPage(Group group);
        void gotoGroupsPage(String key, String value);
        void gotoChatPage(User user);
        void gotoLoginRegisterPage();

        /**
         * setViews and updateViews share one signature: the keyword, then events, requests, users
         * and groups in that order.
         */
        void setViews(String keyword, List<Event> eventList, List<Request> requestList, List<User> userList, List<Group> groupList);
        void updateViews(String keyword, List<Event> eventList, List<Request> requestList, List<User> userList, List<Group> groupList);
        void notifyRecyclerViewAdapter();

        void popUpCheckEmailDialog(String email);
    }

    /**
     * Clicks arrive as int positions; the "All" variants take no argument and pair with the view's
     * goto…sPage methods.
     */
    interface Presenter extends BasePresenter {

        void refresh();

        void filter(String keyword);

        void clear();

        void clickEvent(int position);
        void clickAllEvents();
        void clickRequest(int position);
        void clickAllRequests();
        void clickParent(int position);
        void clickHiParent(int position);
        void clickAllParents();
        void clickGroup(int position);
        void clickAllGroups();

        void clickRegister();

        void resendVerifyEmail();
    }
}
