// Stand-in for Play services' LocationCallback (play-services-location, not served for the support
// library here).
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
