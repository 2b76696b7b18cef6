// Stand-in for the Places SDK's FindAutocompletePredictionsResponse (Google's place search, not
// reachable here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.util.Collections;
import java.util.List;

/**
 * newInstance wraps the list in an unmodifiable view, so callers can read the predictions but not
 * change them.
 */
public final class FindAutocompletePredictionsResponse {
    private final List<AutocompletePrediction> predictions;

    private FindAutocompletePredictionsResponse(List<AutocompletePrediction> predictions) {
        this.predictions = predictions;
    }

    public static FindAutocompletePredictionsResponse newInstance(List<AutocompletePrediction> predictions) {
        return new FindAutocompletePredictionsResponse(Collections.unmodifiableList(predictions));
    }

    public List<AutocompletePrediction> getAutocompletePredictions() {
        return predictions;
    }
}
