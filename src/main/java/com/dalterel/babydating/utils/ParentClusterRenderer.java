/*
 * Draws map markers for users, using Picasso to load avatars asynchronously and to shape them
 * through one shared chain: scale to the pin size, then add a round white border. The same chain
 * shapes a local placeholder once, at construction, for users without a picture URL. Clusters are
 * drawn from an inflated layout holding an avatar and the member count. The snapshot is taken
 * before a remote avatar arrives, so the load callback draws the marker again. Pending Picasso
 * targets are kept in a list from preparation until success or failure.
 */
package com.dalterel.babydating.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.image.transformation.CircleBorderTransformation;
import com.dalterel.babydating.utils.image.transformation.ScaleTransform;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParentClusterRenderer extends DefaultClusterRenderer<User> {

    private Context mContext;

    /**
     * Order matters: scaling runs first, so the border is drawn on the final pin-sized image.
     */
    private List<Transformation> avatarTransformations = new ArrayList<>();

    private Bitmap userPlaceholderBitmap;

    // Picasso holds targets weakly, so each pending target is kept here until its load ends.
    private List<Target> mTargets = new ArrayList<>();

    public ParentClusterRenderer(Context context, GoogleMap map, ClusterManager<User> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;

        int iconSize = context.getResources().getDimensionPixelSize(R.dimen.map_pin_avatar_size);

        avatarTransformations.add(new ScaleTransform(iconSize, iconSize));
        avatarTransformations.add(new CircleBorderTransformation(mContext.getResources().getDimensionPixelSize(R.dimen.map_pin_avatar_border), Color.WHITE));


        // update the placeholder for user
        userPlaceholderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.placeholder_profile_pic);

        for (Transformation transformation: avatarTransformations) {
            userPlaceholderBitmap = transformation.transform(userPlaceholderBitmap);
        }
    }


    @Override
    protected void onClusterItemRendered(final User parent, final Marker marker) {
        super.onClusterItemRendered(parent, marker);

        final String imageUrl = parent.getDisplayPicUrl();

        // Only a null URL uses the placeholder; an empty string still goes to Picasso. This method
        // sets the user as the tag only after a successful load.
        if (imageUrl != null) {
            Picasso.with(mContext)
                    .load(imageUrl)
                    .transform(avatarTransformations)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mTargets.remove(this);
                            marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap));
                            marker.setTag(parent);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            mTargets.remove(this);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            mTargets.add(this);
                        }
                    });

        } else {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(userPlaceholderBitmap));
        }
    }


    @Override
    protected void onClusterRendered(Cluster<User> cluster, final Marker marker) {
        super.onClusterRendered(cluster, marker);

        final View layout = LayoutInflater.from(mContext).inflate(R.layout.item_map_parent_cluter, null);
        final ImageView imageView = (ImageView) layout.findViewById(R.id.image_view);
        final TextView labelTextView = (TextView) layout.findViewById(R.id.text_view);

        // load cluster icon
        String icon = getParentListIconUrl(cluster.getItems());

        // Loading is asynchronous. The snapshot taken below holds whatever the image view shows at
        // that moment. For a picture URL, the marker is drawn again once the avatar arrives.
        if (icon == null) {
            Picasso.with(mContext)
                    .load(R.drawable.placeholder_profile_pic_group)
                    .placeholder(R.drawable.placeholder_profile_pic_group)
                    .transform(avatarTransformations)
                    .into(imageView);

        } else {
            Picasso.with(mContext)
                    .load(icon)
                    .placeholder(R.drawable.placeholder_profile_pic_group)
                    .transform(avatarTransformations)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            mTargets.remove(this);
                            imageView.setImageBitmap(bitmap);
                            // A height above zero means the snapshot below has already run on this
                            // layout. loadBitmapFromView returns null for a measured view, so a
                            // fresh layout is built. If the load finished before that snapshot,
                            // the image view already holds the bitmap and the snapshot includes
                            // it.
                            if (layout.getMeasuredHeight() > 0) {
                                // The placeholder snapshot is already on the marker; draw a fresh layout.
                                View loaded = LayoutInflater.from(mContext).inflate(R.layout.item_map_parent_cluter, null);
                                ((ImageView) loaded.findViewById(R.id.image_view)).setImageBitmap(bitmap);
                                ((TextView) loaded.findViewById(R.id.text_view)).setText(labelTextView.getText());
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(loadBitmapFromView(loaded)));
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            mTargets.remove(this);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                            mTargets.add(this);
                            // Shows the group placeholder so that the first snapshot has an image
                            // while the avatar loads.
                            imageView.setImageDrawable(placeHolderDrawable);
                        }
                    });
        }

        labelTextView.setText(String.valueOf(cluster.getSize()));
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(loadBitmapFromView(layout)));
    }


    private Bitmap loadBitmapFromView(View view) {
        // Works only on an unmeasured view: it measures with unspecified specs, lays the view out
        // at the origin and draws it to an ARGB bitmap, and returns null otherwise.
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

    private static String getParentListIconUrl(Collection<User> parents) {
        // Iterates in the cluster's item order, so that order decides which avatar represents the
        // cluster.
        for(User parent: parents) {

            String imageUrl = parent.getDisplayPicUrl();
            if (!StringUtils.isNullOrEmpty(imageUrl)) {
                return imageUrl;
            }
        }

        return  null;
    }
}
