// Stand-in for Google Maps' GoogleMap (Play services maps, not served for the support library here): a
// plain view with no tiles that keeps the camera and the markers, lays each marker out where the
// camera puts its position (Web Mercator), and calls the listeners: marker clicks, and camera idle
// once a move has ended. A person pans by dragging and zooms in by double-tapping.
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final MapLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean idlePending;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(Context context) {
        view = new MapLayout(context);
        // The camera has settled once the map shows for the first time.
        cameraMoved();
    }

    public void setMapType(int type) {
        mapType = type;
        // Any type other than MAP_TYPE_NORMAL gives just a darker background, where Google Maps
        // draws satellite, terrain, hybrid or no tiles according to the type.
        view.setBackgroundColor(type == MAP_TYPE_NORMAL ? Color.rgb(0xE8, 0xEE, 0xE4) : Color.rgb(0x5D, 0x6D, 0x5A));
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        cameraMoved();
    }

    /** The animation ends at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView pin = new ImageView(view.getContext());
        Marker[] marker = new Marker[1];
        marker[0] = new Marker(options, pin, () -> {
            markers.remove(marker[0]);
            view.removeView(pin);
            if (infoWindowMarker == marker[0]) {
                hideInfoWindow();
            }
        });
        // The pin view holds its marker, as a rendered pin stands for it.
        pin.setTag(marker[0]);
        pin.setOnClickListener(v -> clickMarker(marker[0]));
        markers.add(marker[0]);
        view.addView(pin, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker[0];
    }

    private void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return;
        }
        // Not consumed: the camera centres on the marker and its info window opens.
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
        hideInfoWindow();
        if (infoWindowAdapter != null) {
            View window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                // The view from getInfoContents is shown here as it is, with no frame, where
                // Google Maps puts it inside its default info window frame and background.
                window = infoWindowAdapter.getInfoContents(marker);
            }
            if (window != null) {
                infoWindow = window;
                infoWindowMarker = marker;
                // The adapter's view is added here as a live child, so its own buttons and clicks
                // work, while Google Maps draws the info window as a still image that does not
                // pass touches to the view's children.
                view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    private void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    private void cameraMoved() {
        view.requestLayout();
        view.invalidate();
        if (!idlePending) {
            idlePending = true;
            handler.post(() -> {
                idlePending = false;
                if (idleListener != null) {
                    idleListener.onCameraIdle();
                }
            });
        }
    }

    /** The width of the whole world in pixels at the camera's zoom: 256 dp at zoom 0, doubling each level. */
    private double worldSize() {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, camera.zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private double longitudeAt(double x) {
        return x / worldSize() * 360 - 180;
    }

    private double latitudeAt(double y) {
        double n = Math.PI - 2 * Math.PI * y / worldSize();
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** The map's own view: lays every pin out at its position, anchored at its bottom centre. */
    @SuppressLint("ViewConstructor")
    final class MapLayout extends FrameLayout {
        private final GestureDetector gestures;

        MapLayout(Context context) {
            super(context);
            setClipChildren(true);
            gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return uiSettings.gesturesEnabled;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                    LatLng target = new LatLng(latitudeAt(worldY(camera.target.latitude) + dy),
                            longitudeAt(worldX(camera.target.longitude) + dx));
                    moveCamera(CameraUpdateFactory.newLatLngZoom(target, camera.zoom));
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    hideInfoWindow();
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(camera.target, Math.min(21, camera.zoom + 1)));
                    return true;
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return uiSettings.gesturesEnabled && gestures.onTouchEvent(event);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            double originX = worldX(camera.target.longitude) - (right - left) / 2.0;
            double originY = worldY(camera.target.latitude) - (bottom - top) / 2.0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Marker marker = child == infoWindow ? infoWindowMarker : (Marker) child.getTag();
                if (marker == null) {
                    continue;
                }
                int x = (int) Math.round(worldX(marker.getPosition().longitude) - originX);
                int y = (int) Math.round(worldY(marker.getPosition().latitude) - originY);
                if (child == infoWindow) {
                    // Above the marker's pin.
                    y -= markerView(marker).getMeasuredHeight();
                }
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();
                child.layout(x - width / 2, y - height, x - width / 2 + width, y);
            }
        }

        private View markerView(Marker marker) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i).getTag() == marker) {
                    return getChildAt(i);
                }
            }
            return this;
        }
    }
}
