/*
 * Pairs a presenter and view for a screen listing events and requests, each with an initial load,
 * load-more, click by position, and add, update and delete. The view receives both lists in one
 * setViews call, opens an event page by its id, and opens a request page with the whole Request.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Request;

import java.util.List;

public class ProfileCategoryBookmarksContract {

    interface Presenter extends BasePresenter {
        void getEvents();

        void loadMoreEvents();

        void clickEvent(int position);

        void addEvent(Event event);

        void deleteEvent(Event event);

        void updateEvent(Event event);

        void getRequests();

        void loadMoreRequests();

        void clickRequest(int position);

        void deleteRequest(Request request);

        void updateRequest(Request request);

        void addRequest(Request request);
    }

    /**
     * The view interface is public while the presenter stays package-private.
     */
    public interface View extends BaseView<Presenter> {
        void setViews(List<Event> myEvents, List<Request> myRequests);

        void notifyRecyclerViewAdapter();

        void gotoEventPage(int eventId);

        void gotoRequestPage(Request request);
    }
}
