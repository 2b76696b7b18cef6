// Stand-in for Google Maps' OnMapReadyCallback (Play services maps, not served for the support library here).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
