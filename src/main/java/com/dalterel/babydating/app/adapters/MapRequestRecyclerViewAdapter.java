/*
 * Binds a list of Request objects into item_map_request rows. Each row shows the poster's avatar,
 * the request title, a "new" badge, the poster's name, and a line joining the request's type name
 * with how long ago it was created. The constructor builds a private list of Option objects from
 * the application's types, and onBindViewHolder looks up each request's type label in it by id. A
 * tap reports only the adapter position to the listener, so the caller resolves the Request from
 * its own list. Timestamps arrive in seconds and are turned into milliseconds before formatting.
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
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MapRequestRecyclerViewAdapter extends RecyclerView.Adapter<MapRequestRecyclerViewAdapter.ViewHolder> {

    //variables
    private List<Request> mRequests;
    /**
     * Built once in the constructor; each row's type label is looked up here by the request's type
     * id.
     */
    private List<Option> mTypes;
    /**
     * May be null, in which case row taps do nothing.
     */
    private onClickListener mListener;
    private Context mContext;

    //constructor
    public MapRequestRecyclerViewAdapter(Context context, List<Request> requests, onClickListener listener) {
        this.mContext = context;
        // The list is kept by reference, not copied, so the caller must notify the adapter after
        // changing it.
        this.mRequests = requests;
        this.mListener = listener;

        this.mTypes = new ArrayList<>();
        // The application's types are read only here, so types loaded after construction are not
        // seen by this adapter.
        for (Option option : MyApplication.getInstance().getTypes())
            this.mTypes.add(new Option(option));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_map_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A position outside the list leaves the holder untouched instead of throwing.
        if (position < mRequests.size()) {
            holder.mRequest = mRequests.get(position);

            // A null or empty picture URL falls through to the placeholder branch.
            if (holder.mRequest.user.pic != null && !holder.mRequest.user.pic.isEmpty())
                Picasso.with(mContext)
                        .load(holder.mRequest.user.pic)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewUserAvatar);
            else {
                // Cancels any pending load on this recycled view so an earlier row's avatar can't
                // arrive later over the placeholder.
                Picasso.with(mContext).cancelRequest(holder.mImageViewUserAvatar);
                holder.mImageViewUserAvatar.setImageDrawable(ContextCompat.getDrawable(mContext,
                        R.drawable.placeholder_profile_pic));
            }
            holder.mTextViewTitle.setText(holder.mRequest.name);
            // isNew is an int flag, and only the value 1 shows the badge; GONE also frees the
            // badge's space in the layout.
            holder.mTextViewNew.setVisibility(holder.mRequest.isNew == 1 ? View.VISIBLE : View.GONE);
            holder.mTextViewUserName.setText(holder.mRequest.user.name);
            // The result of getObjectById is cast to Option and its name is used; the text reads
            // like "<type name> · 5 minutes ago".
            holder.mTextViewTypeDatetime.setText(((Option)Utilities.getObjectById(holder.mRequest.type, mTypes)).name + " · "
                    + getRelativeDate(holder.mRequest.createdAt));

            // The listener receives the position captured when this row was bound.
            holder.mView.setOnClickListener(view -> {
                if (mListener != null) mListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRequests.size();
    }

    /**
     * createdAt is in seconds, so it is multiplied by 1000L to get epoch milliseconds; the
     * Calendar round trip returns those same milliseconds.
     */
    private String getRelativeDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        return getRelativeTimeSpanString(calendar.getTimeInMillis(), Calendar.getInstance().getTimeInMillis());
    }

    // Minutes, hours or days ago within 30 days, otherwise the date
    private String getRelativeTimeSpanString(long time, long now) {
        // Thresholds are one hour (3600000 ms), one day (86400000 ms) and 30 days (2592000000 ms).
        // For example, a diff of 5400000 (90 minutes) skips the first branch and yields 1 hour. A
        // future timestamp gives a negative diff, which lands in the minutes branch.
        long diff = now - time;
        if (diff < 3600000L) {
            // Integer division truncates: 119999 ms gives 1 minute, and anything under 60000 ms
            // gives 0.
            int minutes = (int) (diff / 60000L);
            // getQuantityString picks the plural form for the count and also inserts the count
            // into the text.
            return mContext.getResources().getQuantityString(R.plurals.minutes_ago, minutes, minutes);
        }
        if (diff < 86400000L) {
            int hours = (int) (diff / 3600000L);
            return mContext.getResources().getQuantityString(R.plurals.hours_ago, hours, hours);
        }
        // The L suffix is required because 2592000000 exceeds the int range.
        if (diff < 2592000000L) {
            int days = (int) (diff / 86400000L);
            return mContext.getResources().getQuantityString(R.plurals.days_ago, days, days);
        }
        // Anything 30 days or older shows the absolute date, with year and abbreviated month,
        // formatted for the device locale.
        return DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /**
     * Receives only the tapped position, not the Request.
     */
    public interface onClickListener {
        void onClick(int position);
    }

    /**
     * Looks up each row's child views once per inflated layout, so later binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mTextViewTitle;
        public final TextView mTextViewNew;
        public final ImageView mImageViewUserAvatar;
        public final TextView mTextViewUserName;
        public final TextView mTextViewTypeDatetime;
        /**
         * Replaced on every bind with the request currently shown in this row.
         */
        public Request mRequest;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);
            mTextViewNew = (TextView) mView.findViewById(R.id.text_view_new);
            mImageViewUserAvatar = (ImageView) mView.findViewById(R.id.image_view_user_avatar);
            mTextViewUserName = (TextView) mView.findViewById(R.id.text_view_user_name);
            mTextViewTypeDatetime = (TextView) mView.findViewById(R.id.text_view_type_datetime);
        }
    }
}
