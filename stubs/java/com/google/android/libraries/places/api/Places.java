// Stand-in for the Places SDK's Places (Google's place search, not reachable here): initialize once
// with an API key, then createClient gives a client that searches the places of PlaceList (beside
// this file): suggestions whose words start with the words typed, in the asked country, those inside
// the location bias first and then the nearest to its centre, five at most; a fetch gives the asked
// fields of a place by its id. Results come as Tasks, to listeners on the main thread.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class Places {
    private static final int MAX_PREDICTIONS = 5;
    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String apiKey) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        Places.apiKey = apiKey;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }

    public static PlacesClient createClient(Context context) {
        if (!isInitialized()) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                // The task is already complete when it is returned and no network request is made,
                // while the Places service answers from its servers later.
                return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(find(request)));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                for (String[] row : PlaceList.ROWS) {
                    if (row[0].equals(request.getPlaceId())) {
                        return Tasks.forResult(FetchPlaceResponse.newInstance(place(row, request.getPlaceFields())));
                    }
                }
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND")));
            }
        };
    }

    private static List<AutocompletePrediction> find(FindAutocompletePredictionsRequest request) {
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        List<String[]> found = new ArrayList<>();
        if (!query.isEmpty()) {
            for (String[] row : PlaceList.ROWS) {
                if ((request.getCountry() == null || request.getCountry().equalsIgnoreCase(row[3])) && matches(query, row[1] + " " + row[2])) {
                    found.add(row);
                }
            }
        }
        RectangularBounds bias = request.getLocationBias();
        if (bias != null) {
            LatLng sw = bias.getSouthwest();
            LatLng ne = bias.getNortheast();
            double latitude = (sw.latitude + ne.latitude) / 2;
            double longitude = (sw.longitude + ne.longitude) / 2;
            found.sort(Comparator.<String[]>comparingInt(row -> inside(row, sw, ne) ? 0 : 1)
                    .thenComparingDouble(row -> Math.hypot(lat(row) - latitude, lng(row) - longitude)));
        }
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (String[] row : found.subList(0, Math.min(MAX_PREDICTIONS, found.size()))) {
            predictions.add(AutocompletePrediction.builder(row[0]).setPrimaryText(row[1]).setSecondaryText(row[2])
                    .setFullText(row[1] + ", " + row[2]).build());
        }
        return predictions;
    }

    /** Every word typed starts a word of the text. */
    private static boolean matches(String query, String text) {
        String[] words = text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+");
        for (String typed : query.split("[^\\p{L}\\p{N}]+")) {
            boolean found = typed.isEmpty();
            for (String word : words) {
                found |= word.startsWith(typed);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    private static boolean inside(String[] row, LatLng sw, LatLng ne) {
        return lat(row) >= sw.latitude && lat(row) <= ne.latitude && lng(row) >= sw.longitude && lng(row) <= ne.longitude;
    }

    private static double lat(String[] row) {
        return Double.parseDouble(row[4]);
    }

    private static double lng(String[] row) {
        return Double.parseDouble(row[5]);
    }

    private static Place place(String[] row, List<Place.Field> fields) {
        Place.Builder place = Place.builder();
        // Of the asked fields only LAT_LNG is filled; any other field, even ID or NAME, stays
        // unset, where the Places service fills each asked field that the place has.
        if (fields.contains(Place.Field.LAT_LNG)) {
            place.setLatLng(new LatLng(lat(row), lng(row)));
        }
        return place.build();
    }
}
