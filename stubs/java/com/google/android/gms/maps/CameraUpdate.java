// Stand-in for Google Maps' CameraUpdate (Play services maps, not served for the support library here):
// the camera position that a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
