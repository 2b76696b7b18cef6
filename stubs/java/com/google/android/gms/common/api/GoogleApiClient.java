// Stand-in for Play services' GoogleApiClient (play-services-base, not served for the support library
// here): connecting succeeds on the main thread after connect() returns when the device has the
// services that the added APIs hand on to (for LocationServices.API, Android's LocationManager), and
// fails with SERVICE_MISSING otherwise.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, connecting never checks that Google Play services is installed or current.
 * An API named LocationServices.API needs only a LocationManager, and any other added API always
 * connects.
 */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder builder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.builder = builder;
    }

    public void connect() {
        handler.post(() -> {
            if (connected) {
                return;
            }
            boolean available = true;
            for (Api api : builder.apis) {
                if ("LocationServices.API".equals(api.toString())) {
                    available &= builder.context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE) != null;
                }
            }
            if (available) {
                connected = true;
                for (ConnectionCallbacks callbacks : builder.callbacks) {
                    callbacks.onConnected(null);
                }
            } else {
                for (OnConnectionFailedListener listener : builder.failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        connected = false;
    }
}
