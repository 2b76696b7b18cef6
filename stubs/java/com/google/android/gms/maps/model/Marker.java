// Stand-in for Google Maps' Marker (Play services maps, not served for the support library here): a pin
// that the plain map view shows at its position; clicking it goes to the map's marker-click listener.
package com.google.android.gms.maps.model;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.widget.ImageView;

public final class Marker {
    private final LatLng position;
    private final ImageView view;
    private final Runnable onRemove;
    private Object tag;

    /** Made by the map stand-in, which lays the view out at the position and removes it in onRemove. */
    public Marker(MarkerOptions options, ImageView view, Runnable onRemove) {
        this.position = options.position;
        this.view = view;
        this.onRemove = onRemove;
        view.setZ(options.zIndex);
        setIcon(options.icon);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        if (icon != null && icon.bitmap != null) {
            view.setImageBitmap(icon.bitmap);
        } else if (icon != null && icon.resourceId != 0) {
            view.setImageResource(icon.resourceId);
        } else {
            // The default pin: a red dot.
            int size = (int) (24 * view.getResources().getDisplayMetrics().density);
            ShapeDrawable dot = new ShapeDrawable(new OvalShape());
            dot.getPaint().setColor(Color.rgb(0xE5, 0x39, 0x35));
            dot.setIntrinsicWidth(size);
            dot.setIntrinsicHeight(size);
            view.setImageDrawable(dot);
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        onRemove.run();
    }
}
