/*
 * Shows requests as rows with a title, the requesting user's avatar and name, and one line joining
 * the request's type name with how long ago the request was created. At construction it builds its
 * own list of Option objects from MyApplication's types. onBindViewHolder searches that list by
 * the request's type id through Utilities.getObjectById. Creation times arrive in seconds;
 * getRelativeDate converts them to milliseconds, and getRelativeTimeSpanString picks minutes,
 * hours, days or a calendar date. A tapped row is reported to the listener by position.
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

public class SearchRequestRecyclerViewAdapter extends RecyclerView.Adapter<SearchRequestRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<Request> mRequests;
    private List<Option> mTypes;
    private onClickListener mListener;

    public SearchRequestRecyclerViewAdapter(Context context, List<Request> requests, onClickListener listener) {
        mContext = context;
        mRequests = requests;
        mListener = listener;
        // New Option objects are built from the application's types and kept in a separate list.
        // It is filled only once, in the constructor, so types the application gains later are not
        // seen by this adapter.
        mTypes = new ArrayList<>();
        for (Option type : MyApplication.getInstance().getTypes()) {
            mTypes.add(new Option(type));
        }
    }

    @Override
    public SearchRequestRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_request, parent, false);
        return new SearchRequestRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchRequestRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mRequests.size()) {
            holder.mRequest = mRequests.get(position);
            // The user name is always shown. With no pic the placeholder avatar is used.
            if (holder.mRequest.user.pic == null || holder.mRequest.user.pic.isEmpty()) {
                // Cancelling stops an earlier load for this recycled avatar view from replacing
                // the placeholder once it finishes.
                Picasso.with(mContext).cancelRequest(holder.mImageViewUserAvatar);
                holder.mImageViewUserAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
                holder.mTextViewUserName.setText(holder.mRequest.user.name);
            } else {
                // Picasso shows the profile placeholder until the picture arrives and applies the
                // shared MyTransformation before display.
                Picasso.with(mContext).load(holder.mRequest.user.pic).placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewUserAvatar);
                holder.mTextViewUserName.setText(holder.mRequest.user.name);
            }
            holder.mTextViewTitle.setText(holder.mRequest.name);
            // The request's type id is looked up in mTypes, and that Option's name is joined to
            // the relative time with a spaced middle dot, giving text such as "name · 3 hours
            // ago".
            holder.mTextViewTypeDatetime.setText((((Option) Utilities.getObjectById(holder.mRequest.type, mTypes)).name) + " \u00b7 " + getRelativeDate(holder.mRequest.createdAt));
            holder.mView.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRequests.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextViewTitle;
        public final ImageView mImageViewUserAvatar;
        public final TextView mTextViewUserName;
        public final TextView mTextViewTypeDatetime;

        public Request mRequest;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewTitle = mView.findViewById(R.id.text_view_title);
            mImageViewUserAvatar = mView.findViewById(R.id.image_view_user_avatar);
            mTextViewUserName = mView.findViewById(R.id.text_view_user_name);
            mTextViewTypeDatetime = mView.findViewById(R.id.text_view_type_datetime);
        }
    }

    /**
     * Multiplies the seconds timestamp by 1000 to get milliseconds and compares it with the
     * current time. For example, a createdAt of 60 becomes 60000 ms. The Calendar round trip
     * returns the same millisecond value it was given.
     */
    private String getRelativeDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);
        return getRelativeTimeSpanString(calendar.getTimeInMillis(), Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Chooses the largest unit that fits, truncating by integer division. 90 minutes gives 1 with
     * hours_ago, 59 minutes 59 seconds gives 59 with minutes_ago, and 29 days 23 hours gives 29
     * with days_ago. From 30 days on, it shows the date with an abbreviated month and the year
     * instead.
     */
    private String getRelativeTimeSpanString(long time, long now) {
        long duration = now - time;
        // Anything under a minute yields 0 for minutes_ago, and a creation time later than now
        // gives a negative duration, which also lands in this branch.
        if (duration < DateUtils.HOUR_IN_MILLIS) {
            int value = (int) (duration / DateUtils.MINUTE_IN_MILLIS);
            // The count is passed twice: once to choose the plural form, once as the format
            // argument.
            return mContext.getResources().getQuantityString(R.plurals.minutes_ago, value, value);
        } else if (duration < DateUtils.DAY_IN_MILLIS) {
            int value = (int) (duration / DateUtils.HOUR_IN_MILLIS);
            return mContext.getResources().getQuantityString(R.plurals.hours_ago, value, value);
        } else if (duration < DateUtils.DAY_IN_MILLIS * 30) {
            int value = (int) (duration / DateUtils.DAY_IN_MILLIS);
            return mContext.getResources().getQuantityString(R.plurals.days_ago, value, value);
        } else {
            // The original millisecond time is formatted here, not the duration, so an absolute
            // date is shown.
            return DateUtils.formatDateTime(mContext, time, DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH);
        }
    }

    /**
     * Receives the list index of the tapped request row; a null listener means taps are ignored.
     */
    public interface onClickListener {
        void onClick(int index);
    }
}
