// Stand-in for Play services' FusedLocationProviderClient (play-services-location, not served for the
// support library here): fuses the enabled providers of Android's LocationManager (GPS and network,
// or GPS alone for high accuracy): the newest last known fix first, then every new fix, each as a
// LocationResult on the given looper, until the callback is removed. Without a location permission it
// throws SecurityException.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    // The LocationManager listener of each callback that gets updates from this client.
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = new ArrayList<>();
        if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            providers.add(LocationManager.GPS_PROVIDER);
        } else if (request.priority != LocationRequest.PRIORITY_NO_POWER) {
            providers.add(LocationManager.GPS_PROVIDER);
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location newest = null;
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        for (String provider : providers) {
            if (manager.isProviderEnabled(provider)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
                manager.requestLocationUpdates(provider, request.fastestInterval, 0f, listener,
                        looper != null ? looper : Looper.getMainLooper());
            }
        }
        if (newest != null) {
            Location first = newest;
            new Handler(looper != null ? looper : Looper.getMainLooper())
                    .post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(first))));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
