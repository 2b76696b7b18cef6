/*
 * Declares the presenter and view interfaces for a profile events screen whose list is split into
 * sections by SimpleSectionedRecyclerViewAdapter.
 */
package com.dalterel.babydating.app.profile;

import com.dalterel.babydating.app.adapters.SimpleSectionedRecyclerViewAdapter;
import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.Event;

import java.util.List;

public class ProfileCategoryEventsContract {

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface Presenter extends BasePresenter {

        void getEvents();
        void clickEvent(int position);
    }

    public interface View extends BaseView<Presenter> {
        void setViews(List<Event> events, List<SimpleSectionedRecyclerViewAdapter.Section> sections);
        void updateSectionedRecyclerViewAdapter(List<SimpleSectionedRecyclerViewAdapter.Section> sections);
        void gotoEventPage(int eventId);
    }

}
