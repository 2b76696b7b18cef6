/*
 * Pages through a list of photos, creating one ImageView per page with the chosen scale type and
 * loading its picture through Picasso or showing a placeholder. The pager calls instantiateItem
 * and destroyItem to add and remove page views. isViewFromObject matches them by identity because
 * the page object returned is the view itself. A tap on a page reads the position stored in its
 * tag and passes it to the listener set through setPhotoSelectionListener, if one is set.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter implements View.OnClickListener
{
    private Context mContext;
    private List<Photo> mPhotos;
    private ImageView.ScaleType mScaleType;
    private PhotoSelectionListener photoSelectionListener;

    public ImagePagerAdapter(Context context, List<Photo> photos, ImageView.ScaleType scaleType)
    {
        mContext = context;
        mPhotos = photos;
        mScaleType = scaleType;
    }

    @Override
    public int getCount()
    {
        return mPhotos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // getCount returns the list size, so position is already below it and the modulo leaves it
        // unchanged, e.g. 3 photos and position 2 give index 2.
        int index = position % mPhotos.size();
        Photo photo = mPhotos.get(index);

        ImageView view = new ImageView(mContext);
        view.setScaleType(mScaleType);

        if (photo.pic != null && !photo.pic.isEmpty())
        {
            Picasso.with(mContext).load(photo.pic).
                    placeholder(R.drawable.placeholder_details_event).
                    transform(MyTransformation.getInstance()).into(view);
        }
        else
        {
            // No cancelRequest is needed here, since the view was just created and has no earlier
            // load attached.
            view.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_details_event));
        }

        view.setTag(position);
        view.setOnClickListener(this);
        container.addView(view, 0);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public void onClick(View v)
    {
        // The tag holds the boxed int set in instantiateItem, which the cast unboxes back to the
        // page position.
        int position = (int)v.getTag();
        if (photoSelectionListener != null)
        {
            photoSelectionListener.onPhotoSelected(position);
        }
    }

    public void setPhotoSelectionListener(PhotoSelectionListener photoSelectionListener)
    {
        this.photoSelectionListener = photoSelectionListener;
    }

    public interface PhotoSelectionListener
    {
        void onPhotoSelected(int position);
    }
}
