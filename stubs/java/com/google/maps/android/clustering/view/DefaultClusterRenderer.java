// Stand-in for android-maps-utils' DefaultClusterRenderer (a map renderer library, not served here): puts
// a marker on the map for each group of items, one an item for a group under four and otherwise one
// for the group showing its size, replacing the markers of the previous clustering; subclasses dress
// the markers in the two callbacks.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final GoogleMap map;
    private final List<Marker> markers = new ArrayList<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
    }

    /** Called by the cluster manager with the groups of its latest clustering. */
    public void onClustersChanged(Collection<? extends Cluster<T>> clusters) {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        for (Cluster<T> cluster : clusters) {
            if (cluster.getSize() < MIN_CLUSTER_SIZE) {
                for (T item : cluster.getItems()) {
                    Marker marker = map.addMarker(new MarkerOptions().position(item.getPosition()));
                    markers.add(marker);
                    onClusterItemRendered(item, marker);
                }
            } else {
                Marker marker = map.addMarker(new MarkerOptions().position(cluster.getPosition())
                        .icon(BitmapDescriptorFactory.fromBitmap(clusterIcon(cluster.getSize()))));
                markers.add(marker);
                onClusterRendered(cluster, marker);
            }
        }
    }

    protected void onClusterItemRendered(T item, Marker marker) {
    }

    protected void onClusterRendered(Cluster<T> cluster, Marker marker) {
    }

    /** A blue disc with the group's size on it. */
    private Bitmap clusterIcon(int size) {
        int diameter = (int) (40 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(diameter / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(size), diameter / 2f, diameter / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }
}
