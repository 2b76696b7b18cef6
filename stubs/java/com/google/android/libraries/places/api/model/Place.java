// Stand-in for the Places SDK's Place (Google's place search, not reachable here): a fetched place with
// the fields that were asked for; the others are null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public final class Place {

    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    private Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public static final class Builder {
        private LatLng latLng;

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(latLng);
        }
    }
}
