// Stand-in for Play services' SettingsClient (play-services-location, not served for the support
// library here): the settings meet a request when Android's LocationManager has the providers it
// needs enabled (GPS for high accuracy, GPS or network otherwise); if not, the task fails with
// RESOLUTION_REQUIRED.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean met = true;
        for (LocationRequest locationRequest : request.requests) {
            if (locationRequest.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                met &= gps;
            } else if (locationRequest.priority != LocationRequest.PRIORITY_NO_POWER) {
                met &= gps || network;
            }
        }
        if (!met) {
            return Tasks.forException(new ResolvableApiException(new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are off")));
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
