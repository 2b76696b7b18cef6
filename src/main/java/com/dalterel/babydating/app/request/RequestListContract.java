/*
 * Declares the Presenter and View interfaces for the request list screen. The Presenter covers
 * loading, loading more, filtering, opening a request, and adding, updating or deleting a single
 * request. The View renders the list, drives the refresh indicator and opens the filter or request
 * pages. Only View is public.
 */
package com.dalterel.babydating.app.request;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Filter;
import com.dalterel.babydating.models.FilterRequest;
import com.dalterel.babydating.models.Request;

import java.util.List;

public class RequestListContract {

    interface Presenter extends BasePresenter {

        boolean isFilter();

        void getRequests();

        void loadMoreRequests();

        void clickFilter();

        void updateFilter(FilterRequest filterRequest);

        void clickRequest(int requestId);

        void addRequest(Request request);

        void updateRequest(Request request);

        void deleteRequest(Request request);
    }

    public interface View extends BaseView<Presenter> {

        void setViews(String title, boolean isUser, List<Request> requests);

        void gotoFilterPage(Filter filter);

        void gotoRequestPage(Request request);

        void startRefreshingSwipeRefreshLayout();

        void stopRefreshingSwipeRefreshLayout();

        void notifyRecyclerViewAdapter();
    }
}
