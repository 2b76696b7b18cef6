/*
 * Defines the view and presenter pair for place search. The presenter filters autocomplete
 * predictions and resolves a chosen row; the view renders the list and returns the chosen place.
 */
package com.dalterel.babydating.app.place;

import com.dalterel.babydating.bases.BasePresenter;
import com.dalterel.babydating.bases.BaseView;
import com.dalterel.babydating.models.AutoCompletePlace;

import java.util.List;

public class PlaceContract {
    interface View extends BaseView<Presenter> {
        void setViews(List<AutoCompletePlace> autoCompletePlaces);
        void notifyRecyclerViewAdapter(String keyword);
        void gotoPreviousPage(AutoCompletePlace place);
    }

    interface Presenter extends BasePresenter {
        void filter(String keyword);
        void getPlaceById(int index);
        void connect();
        void disconnect();
    }
}
