/*
 * Defines the view and presenter roles for an event list. The view shows events, controls the
 * refresh spinner and opens the filter or event screens. The presenter loads pages of events,
 * holds the filter and applies add, delete and update changes to the list.
 */
package com.dalterel.babydating.app.event;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterEvent;

import java.util.List;

public class EventListContract {

    public interface View extends BaseView<Presenter> {

        void setViews(String keyword, boolean isUser, List<Event> events);

        void startRefreshingSwipeRefreshLayout();

        void stopRefreshingSwipeRefreshLayout();

        void notifyRecyclerViewAdapter();

        void gotoFilterPage(Filter filter);

        void gotoEventPage(int id);
    }

    /**
     * Package-private, so only code in this package can name the presenter type, unlike View.
     */
    interface Presenter extends BasePresenter {

        void getEvents();

        void loadMoreEvents();

        boolean isFilter();

        void clickFilter();

        void updateFilter(FilterEvent filter);

        void clickEvent(int position);

        void addEvent(Event e);

        void deleteEvent(Event e);

        void updateEvent(Event e);
    }
}
