/*
 * Backs a reorderable grid of up to five photos plus a trailing add slot. Each position below the
 * list size shows its photo through Picasso. Items with a positive id load the pic string
 * directly, and the others load it as a local file path. The extra slot past the list is blank and
 * reports an add request instead of a click. The adapter works on the caller's list and reorders
 * it in place when a drag is reported, so the caller sees the new order without being told.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PhotoRecyclerViewAdapter extends RecyclerView.Adapter<PhotoRecyclerViewAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private Context mContext;
    /**
     * Owned by the caller and reordered in place by onItemMove; its size decides whether the add
     * slot exists and which index a new photo takes.
     */
    private List<Photo> mPhotos;
    private onClickListener mListener;

    public interface onClickListener {
        void onClick(int position);

        void addPhoto(int position);
    }

    public PhotoRecyclerViewAdapter(Context context, List<Photo> photos, onClickListener listener) {
        mContext = context;
        mPhotos = photos;
        mListener = listener;
    }

    @Override
    public PhotoRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_create_event_photo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Positions at or past the list size belong to the add slot that getItemCount appends.
        if (position < mPhotos.size()) {
            holder.mPhoto = mPhotos.get(position);
            holder.mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (holder.mPhoto.pic == null || holder.mPhoto.pic.isEmpty()) {
                // Cancelling first stops an earlier load still aimed at this recycled view from
                // overwriting the placeholder.
                Picasso.with(mContext).cancelRequest(holder.mImageView);
                holder.mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, (R.drawable.placeholder_details_event)));
            } else {
                // A positive id means pic is loaded as a URI string; zero or a negative id means
                // pic is read as a file path.
                if (holder.mPhoto.id > 0) {
                    Picasso.with(mContext)
                            .load(holder.mPhoto.pic)
                            .placeholder(ContextCompat.getDrawable(mContext, (R.drawable.placeholder_discover_event)))
                            .transform(MyTransformation.getInstance())
                            .into(holder.mImageView);
                } else {
                    Picasso.with(mContext)
                            .load(new File(holder.mPhoto.pic))
                            .placeholder(ContextCompat.getDrawable(mContext, (R.drawable.placeholder_discover_event)))
                            .transform(MyTransformation.getInstance())
                            .into(holder.mImageView);
                }
            }
            // The lambda captures the position from this bind, so it reports the row's index as of
            // its last binding.
            holder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        } else {
            // The add slot drops any pending load and image, so a holder recycled from a photo row
            // shows nothing.
            Picasso.with(mContext).cancelRequest(holder.mImageView);
            holder.mImageView.setImageDrawable(null);
            holder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    // The add request carries the index the new photo would take, which is the
                    // current list size.
                    mListener.addPhoto(mPhotos.size());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Five photos hide the add slot; otherwise one extra item is shown, so 3 photos give a
        // count of 4 and 5 photos give 5.
        return mPhotos.size() == 5 ? mPhotos.size() : mPhotos.size() + 1;
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        //to avoid moving to the last item
        if (fromPosition >= mPhotos.size() || toPosition >= mPhotos.size()) {
            // An index equal to the list size is the add slot, which has no list entry to swap.
            return;
        }
        // Adjacent swaps shift the dragged item one step at a time, so moving 0 to 2 in [A,B,C]
        // gives [B,C,A] rather than swapping the ends.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mPhotos, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mPhotos, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemDismiss(int position) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageView;
        public Photo mPhoto;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = (ImageView) view.findViewById(R.id.image_view);
        }
    }
}
