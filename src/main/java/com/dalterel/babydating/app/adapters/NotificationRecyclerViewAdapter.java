/*
 * Binds a list of Notification objects into item_notification rows. Each row has an avatar loaded
 * from the notification's image URL or a placeholder, a small icon chosen by the action string,
 * the content text, and the creation date with year and short time. A tap reports only the adapter
 * position to the listener. The list is read by reference on each bind, so the caller owns updates
 * and must notify the adapter.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Notification;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class NotificationRecyclerViewAdapter extends RecyclerView.Adapter<NotificationRecyclerViewAdapter.ViewHolder> {

    //variables
    private List<Notification> mNotifications;
    /**
     * May be null, in which case row taps do nothing.
     */
    private onClickListener mListener;
    private Context mContext;

    //constructor
    public NotificationRecyclerViewAdapter(Context context, List<Notification> notifications, onClickListener listener) {
        this.mContext = context;
        // Kept by reference, not copied.
        this.mNotifications = notifications;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A position outside the list leaves the holder untouched.
        if (position < mNotifications.size()) {
            holder.mNotification = mNotifications.get(position);
            // A null or empty image URL uses the placeholder branch.
            if (holder.mNotification.image != null && !holder.mNotification.image.isEmpty())
                Picasso.with(mContext)
                        .load(holder.mNotification.image)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mCircleImageViewAvatar);
            else {
                // Cancels any pending load so an earlier row's avatar can't replace the
                // placeholder on this recycled view.
                Picasso.with(mContext).cancelRequest(holder.mCircleImageViewAvatar);
                holder.mCircleImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.placeholder_profile_pic));
            }

            // Reset to visible on every bind, because the default branch hides the icon and this
            // view may be recycled from such a row.
            holder.mImageViewType.setVisibility(View.VISIBLE);
            // action must not be null, because a switch on a null String throws
            // NullPointerException.
            switch (holder.mNotification.action) {
                // Both "group_detail" and "group" share the group icon.
                case "group_detail":
                case "group":
                    holder.mImageViewType.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.drawable.ic_notification_group));
                    break;
                case "request":
                    holder.mImageViewType.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.drawable.ic_notification_request));
                    break;
                case "event":
                    holder.mImageViewType.setImageDrawable(ContextCompat.getDrawable(mContext,
                            R.drawable.ic_notification_event));
                    break;
                default:
                    // Any action not listed above hides the icon and frees its space.
                    holder.mImageViewType.setVisibility(View.GONE);
                    break;
            }

            holder.mTextViewDetail.setText(holder.mNotification.content);
            holder.mTextViewDatetime.setText(formatDate(holder.mNotification.createdAt));

            // The listener receives the position captured when this row was bound.
            holder.mView.setOnClickListener(view -> {
                if (mListener != null) mListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mNotifications.size();
    }

    public interface onClickListener {
        void onClick(int position);
    }

    /**
     * createdAt is in seconds and becomes milliseconds here. The text joins the date and the short
     * time with " · ", both formatted for the device locale.
     */
    private String formatDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        // FORMAT_SHOW_YEAR forces the year to appear even for dates in the current year.
        return DateUtils
                .formatDateTime(mContext, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR)
                + " · "
                + DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
    }

    /**
     * Looks up each row's child views once per inflated layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final CircleImageView mCircleImageViewAvatar;
        public final ImageView mImageViewType;
        public final TextView mTextViewDetail;
        public final TextView mTextViewDatetime;
        /**
         * Replaced on every bind with the notification currently shown in this row.
         */
        public Notification mNotification;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCircleImageViewAvatar = (CircleImageView) mView.findViewById(R.id.image_view_avatar);
            mImageViewType = (ImageView) mView.findViewById(R.id.image_view_type);
            mTextViewDetail = (TextView) mView.findViewById(R.id.text_view_detail);
            mTextViewDatetime = (TextView) mView.findViewById(R.id.text_view_datetime);
        }
    }
}
