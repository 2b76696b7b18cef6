// Stand-in for the Places SDK's FindAutocompletePredictionsRequest (Google's place search, not
// reachable here).
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.RectangularBounds;

/**
 * Holds a query, an optional location bias and a country code, each null until its builder setter
 * is called.
 */
public final class FindAutocompletePredictionsRequest {
    private final String query;
    private final RectangularBounds locationBias;
    private final String country;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        locationBias = builder.locationBias;
        country = builder.country;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getQuery() {
        return query;
    }

    public RectangularBounds getLocationBias() {
        return locationBias;
    }

    public String getCountry() {
        return country;
    }

    public static final class Builder {
        private String query;
        private RectangularBounds locationBias;
        private String country;

        public Builder setQuery(String query) {
            this.query = query;
            return this;
        }

        public Builder setLocationBias(RectangularBounds locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
