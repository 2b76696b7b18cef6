// Stand-in for Play services' LocationSettingsResponse (play-services-location, not served for the
// support library here): the device's location settings meet the request.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    private final boolean gpsUsable;
    private final boolean networkLocationUsable;

    LocationSettingsResponse(boolean gpsUsable, boolean networkLocationUsable) {
        this.gpsUsable = gpsUsable;
        this.networkLocationUsable = networkLocationUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkLocationUsable;
    }
}
