// Stand-in for Play services' LocationSettingsResponse (play-services-location, not served for the
// support library here): the device's location settings meet the request.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
