/*
 * Pages through a list of Photo objects, inflating item_view_photo for each page and loading the
 * image into a PhotoView with Picasso through MyTransformation. A path containing "http" is loaded
 * as a URL and any other path as a local file. After a successful load, a PhotoViewAttacher is
 * added so that a tap toggles the host activity's action bar and any zoom change hides it. Pages
 * are added to and removed from the container directly, and each page's view object serves as its
 * own key.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.viewphoto.ViewPhotoActivity;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class ViewPhotoViewPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<Photo> mPhotos;
    private LayoutInflater mLayoutInflater;
    /**
     * Overwritten by every successful load, so it only refers to the attacher of the page that
     * finished loading most recently.
     */
    private PhotoViewAttacher mAttacher;

    public ViewPhotoViewPagerAdapter(Context context, List<Photo> photos) {
        this.mContext = context;
        // The inflater is fetched once from the context and reused for every page.
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mPhotos = photos;
    }

    @Override
    public int getCount() {
        return mPhotos.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.item_view_photo, container, false);

        PhotoView mImageView = itemView.findViewById(R.id.photo);

        Photo photo = mPhotos.get(position);

        // A null or empty pic leaves the PhotoView blank, but the page is still inflated and
        // added.
        if (photo.pic != null && !photo.pic.isEmpty()) {
            if (photo.pic.contains("http")) {
                Picasso.with(mContext).load(photo.pic).transform(MyTransformation.getInstance()).into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The attacher is created only after the bitmap is in place; because
                        // onError does nothing, a failed load leaves the page without tap or zoom
                        // handling.
                        mAttacher = new PhotoViewAttacher(mImageView);
                        mAttacher.setOnViewTapListener((view, x, y) -> {
                            // The context must be a ViewPhotoActivity for this cast to succeed;
                            // the tap flips the bar between shown and hidden.
                            ActionBar actionBar = ((ViewPhotoActivity) mContext).getSupportActionBar();
                            if (actionBar.isShowing()) {
                                actionBar.hide();
                            } else {
                                actionBar.show();
                            }
                        });

                        // Any change of scale hides the bar and never shows it again; only a tap
                        // brings it back.
                        mAttacher.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
                            ActionBar actionBar = ((ViewPhotoActivity) mContext).getSupportActionBar();
                            actionBar.hide();
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                // This mirrors the URL branch exactly, except that Picasso loads from a File built
                // from the raw path.
                Picasso.with(mContext).load(new File(photo.pic)).transform(MyTransformation.getInstance()).into(mImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        mAttacher = new PhotoViewAttacher(mImageView);
                        mAttacher.setOnViewTapListener((view, x, y) -> {
                            ActionBar actionBar = ((ViewPhotoActivity) mContext).getSupportActionBar();
                            if (actionBar.isShowing()) {
                                actionBar.hide();
                            } else {
                                actionBar.show();
                            }
                        });

                        mAttacher.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> {
                            ActionBar actionBar = ((ViewPhotoActivity) mContext).getSupportActionBar();
                            actionBar.hide();
                        });
                    }

                    @Override
                    public void onError() {

                    }
                });
            }
        }

        // The page is inserted at index 0; ViewPager positions pages by their adapter position,
        // not by child order.
        container.addView(itemView, 0);

        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object here is the view that instantiateItem returned, so it can be removed as-is.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Always recreate the pages when the data set changes
        return POSITION_NONE;
    }
}
