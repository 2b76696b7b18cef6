// Stand-in for Google Maps' UiSettings (Play services maps, not served for the support library here):
// the map's own controls; the plain map view shows none of them, and gestures are all it heeds.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean gesturesEnabled = true;
    boolean myLocationButtonEnabled = true;
    boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
