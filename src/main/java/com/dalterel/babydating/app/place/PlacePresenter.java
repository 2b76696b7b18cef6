/*
 * Looks up Google Places autocomplete predictions for a typed keyword and keeps them in
 * mAutoCompletePlaces, the same list object the view's adapter is built from. filter replaces that
 * list's contents only when the response matches the latest keyword. getPlaceById fetches the
 * coordinates of one row and hands the place back to the view. initData must run before filter or
 * getPlaceById, since it creates the client and the list.
 */
package com.dalterel.babydating.app.place;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.dalterel.babydating.models.AutoCompletePlace;
import com.dalterel.babydating.utils.PlacesHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlacePresenter implements PlaceContract.Presenter {

    private PlaceContract.View mView;
    private Context mContext;

    /**
     * Latest keyword requested. It is used to drop responses for older keywords.
     */
    private String mKeyword;
    private List<AutoCompletePlace> mAutoCompletePlaces;

    private PlacesClient mPlacesClient;

    public PlacePresenter(@NonNull PlaceContract.View view, @Nullable Context context) {
        if (view != null) {
            this.mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            this.mContext = context;
        }
    }

    /**
     * Called by the activity on first creation and by restoreInstanceState after recreation.
     */
    public void initData() {
        // INITIALIZE PLACES
        PlacesHelper.initPlaces(mContext);
        // CREATE A PLACES CLIENT
        mPlacesClient = Places.createClient(mContext);

        mKeyword = "";

        mAutoCompletePlaces = new ArrayList<>();
    }

    @Override
    public void saveInstanceState(Bundle outState) {
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Recreation rebuilds the client and starts with an empty list; earlier results are
            // not saved.
            initData();
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(null);
    }

    @Override
    public void setViews() {
        mView.setViews(mAutoCompletePlaces);
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void filter(String keyword) {
        // UPDATE DATA
        this.mKeyword = keyword;

        // FIND PLACES
        RectangularBounds AREA = RectangularBounds.newInstance(
                new LatLng(22.15, 113.833333),
                new LatLng(22.566667, 114.433333));
        // Results are biased toward the rectangle AREA, built from south-west and north-east
        // corners, and restricted by setCountry("HK").
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(mKeyword)
                .setLocationBias(AREA)
                .setCountry("HK")
                .build();
        mPlacesClient.findAutocompletePredictions(request).addOnSuccessListener((response) -> {
            // Ignore results for a keyword that has since been replaced by a newer one.
            if (!TextUtils.equals(keyword, mKeyword)) {
                return;
            }
            List<AutoCompletePlace> autoCompletePlaces = new ArrayList<>();

            for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                String placeId = prediction.getPlaceId();
                // Passing null as the style gives plain text without highlight spans.
                String mainText = prediction.getPrimaryText(null).toString();
                String sub1AreaText = prediction.getSecondaryText(null).toString();
                String sub2AreaText = prediction.getFullText(null).toString();
                AutoCompletePlace autoCompletePlace = new AutoCompletePlace(placeId, mainText, sub1AreaText, sub2AreaText);
                autoCompletePlaces.add(autoCompletePlace);
            }

            // UPDATE DATA
            this.mAutoCompletePlaces.clear();
            this.mAutoCompletePlaces.addAll(autoCompletePlaces);
            mView.notifyRecyclerViewAdapter(mKeyword);
        });
    }

    @Override
    public void getPlaceById(int index) {
        // index is the tapped row's position in the current results. The same place object gets
        // the coordinates and is returned to the view.
        AutoCompletePlace place = mAutoCompletePlaces.get(index);
        List<Place.Field> placeFields = Collections.singletonList(Place.Field.LAT_LNG);
        FetchPlaceRequest request = FetchPlaceRequest.builder(place.id, placeFields).build();
        mPlacesClient.fetchPlace(request).addOnSuccessListener((response) -> {
            Place fetchedPlace = response.getPlace();
            LatLng placeLatLng = fetchedPlace.getLatLng();
            // Only LAT_LNG is requested. If it comes back null, nothing is returned and the page
            // stays open.
            if (placeLatLng != null) {
                place.longitude = placeLatLng.longitude;
                place.latitude = placeLatLng.latitude;
                mView.gotoPreviousPage(place);
            }
        });
    }
}
