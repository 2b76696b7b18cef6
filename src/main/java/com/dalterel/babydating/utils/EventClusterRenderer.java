/*
 * Draws map markers for events, choosing each pin from a table of interest options that the
 * constructor builds once from three resource arrays. A single event gets the pin image of its
 * interest, or a scaled placeholder when the interest is unknown. A cluster gets an inflated
 * layout showing the first known interest image among its events and the member count, and that
 * layout is flattened to a bitmap. This class sets the event as the marker tag only on
 * single-event markers.
 */
package com.dalterel.babydating.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;

public class EventClusterRenderer extends DefaultClusterRenderer<Event> {

    private Context mContext;

    /**
     * Keyed by interest id, so an event's interest value finds its option directly; an id with no
     * entry returns null.
     */
    private SparseArray<Option> interests = new SparseArray<>();

    public EventClusterRenderer(Context context, GoogleMap map, ClusterManager<Event> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;

        // interest option
        TypedArray sImages = mContext.getResources().obtainTypedArray(R.array.option_interest_pin_images);
        String[] sLabels = mContext.getResources().getStringArray(R.array.option_interest_texts);
        int[] sIds = mContext.getResources().getIntArray(R.array.option_interest_ids);

        // The arrays are paired by index, and anything past the shorter of labels and ids is
        // dropped: 5 labels and 4 ids give 4 options. A missing image index yields resource id 0,
        // and a repeated id keeps its last entry.
        int sArraySize = Math.min(sLabels.length, sIds.length);

        for (int i = 0; i < sArraySize; i++) {
            interests.put(sIds[i], new Option(sIds[i], sImages.getResourceId(i, 0), sLabels[i]));
        }

        // Releases the typed array once every resource id has been read; it can't be read after
        // this.
        sImages.recycle();
    }


    @Override
    protected void onClusterItemRendered(Event event, Marker marker) {
        super.onClusterItemRendered(event, marker);

        // interest option
        Option interestOption = interests.get(event.interest);

        // marker tag
        marker.setTag(event);

        // marker icon
        if (interestOption != null) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(interestOption.drawable));

        } else {
            // An unknown interest falls back to the placeholder, scaled without filtering to a
            // square of the pin avatar size.
            int iconSize = mContext.getResources().getDimensionPixelSize(R.dimen.map_pin_avatar_size);

            BitmapDrawable bitmapDrawable = (BitmapDrawable) mContext.getResources().getDrawable(R.drawable.placeholder_discover_event);
            Bitmap bitmap = bitmapDrawable.getBitmap();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, false);

            marker.setIcon(BitmapDescriptorFactory.fromBitmap(resizedBitmap));
        }
    }

    @Override
    protected void onClusterRendered(Cluster<Event> cluster, Marker marker) {
        super.onClusterRendered(cluster, marker);

        View layout = LayoutInflater.from(mContext).inflate(R.layout.item_map_event_cluter, null);

        ImageView imageView = (ImageView) layout.findViewById(R.id.image_view);
        TextView labelTextView = (TextView) layout.findViewById(R.id.text_view);

        // marker icon
        for (Event mEvent : cluster.getItems()) {
            Option interestOption = interests.get(mEvent.interest);

            if (interestOption != null) {
                imageView.setImageDrawable(ContextCompat.getDrawable(mContext, interestOption.drawable));
                break;
            }
        }

        labelTextView.setText(String.valueOf(cluster.getSize()));
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(loadBitmapFromView(layout)));
    }

    private Bitmap loadBitmapFromView(View view) {
        // Measures with unspecified specs so the view takes the size it wants, then lays it out at
        // the origin and draws it into an ARGB bitmap that keeps transparency. A view that is
        // already measured gives null, and each call here passes a freshly inflated layout.
        if (view.getMeasuredHeight() <= 0) {
            int widthSpec, heightSpec;
            widthSpec = heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            view.draw(canvas);

            return bitmap;

        } else {
            return null;
        }
    }

}
