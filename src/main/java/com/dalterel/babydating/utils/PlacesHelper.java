package com.dalterel.babydating.utils;

import android.content.Context;

import com.dalterel.babydating.R;
import com.google.android.libraries.places.api.Places;

/**
 * Sets up the Places SDK with the app's key, once per process.
 */
public class PlacesHelper {

    public static void initPlaces(Context context) {
        if (!Places.isInitialized()) {
            Places.initialize(context.getApplicationContext(), context.getString(R.string.places_api_key));
        }
    }
}
