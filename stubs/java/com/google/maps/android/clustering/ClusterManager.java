// Stand-in for android-maps-utils' ClusterManager (a map renderer library, not served here): keeps the
// items and, on cluster(), groups those within 100 dp of each other at the map's zoom and hands the
// groups to its renderer, on the calling thread.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps added items until clearItems; cluster() projects each onto a square world 256 × density ×
 * 2^zoom pixels wide, groups them and hands the groups to the current renderer.
 */
public class ClusterManager<T extends ClusterItem> {
    private static final int CLUSTER_DISTANCE_DP = 100;

    private final GoogleMap map;
    private final float density;
    private final List<T> items = new ArrayList<>();
    private DefaultClusterRenderer<T> renderer;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        this.renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        // The old renderer gets an empty list first, which removes its markers before it is
        // replaced.
        this.renderer.onClustersChanged(new ArrayList<>());
        this.renderer = renderer;
    }

    public void clearItems() {
        items.clear();
    }

    public void addItems(Collection<T> items) {
        this.items.addAll(items);
    }

    public void cluster() {
        double worldSize = 256 * density * Math.pow(2, map.getCameraPosition().zoom);
        Map<T, double[]> points = new LinkedHashMap<>();
        for (T item : items) {
            LatLng position = item.getPosition();
            double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, position.latitude))));
            points.put(item, new double[] {(position.longitude + 180) / 360 * worldSize,
                    (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize,
                    position.latitude, position.longitude});
        }
        double span = CLUSTER_DISTANCE_DP * density;
        List<Cluster<T>> clusters = new ArrayList<>();
        List<T> left = new ArrayList<>(points.keySet());
        while (!left.isEmpty()) {
            double[] centre = points.get(left.get(0));
            List<T> members = new ArrayList<>();
            double latitude = 0, longitude = 0;
            for (T item : left) {
                double[] point = points.get(item);
                // A group is a square of side span centred on the first item still left, and an
                // item joins the first group whose square holds it.
                if (Math.abs(point[0] - centre[0]) <= span / 2 && Math.abs(point[1] - centre[1]) <= span / 2) {
                    members.add(item);
                    latitude += point[2];
                    longitude += point[3];
                }
            }
            left.removeAll(members);
            // The group's position is the mean latitude and longitude of its members.
            clusters.add(new ItemCluster<>(new LatLng(latitude / members.size(), longitude / members.size()), members));
        }
        renderer.onClustersChanged(clusters);
    }

    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items;

        ItemCluster(LatLng position, List<T> items) {
            this.position = position;
            this.items = items;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }
}
