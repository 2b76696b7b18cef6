/*
 * Shows a list of requests, each with the poster's avatar, the title, the poster's name, a "type ·
 * relative time" line and a mask over requests whose end time has passed. The constructor builds a
 * type list from the application's types, which binding uses to look up each request's type name
 * by id. Relative times come from getRelativeDate, which turns a seconds timestamp into
 * milliseconds and then into minutes, hours or days ago, or into a date. Taps report the bound
 * position to the optional listener.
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

public class RequestRecyclerViewAdapter
        extends RecyclerView.Adapter<RequestRecyclerViewAdapter.ViewHolder> {

    private Context mContext;

    private List<Request> mRequests;
    /**
     * Built once from the application's types at construction, so types loaded afterwards are not
     * seen here.
     */
    private List<Option> mTypes;

    private onClickListener mListener;

    public RequestRecyclerViewAdapter(Context context, List<Request> requests,
            onClickListener listener) {
        this.mContext = context;
        this.mRequests = requests;
        this.mListener = listener;

        // Each entry is a new Option constructed from the application's entry.
        mTypes = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getTypes()) {
            mTypes.add(new Option(option));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position < mRequests.size()) {
            holder.mRequest = mRequests.get(position);

            // Starts a Picasso load only for a non-null, non-empty avatar URL.
            if (holder.mRequest.user.pic != null && !holder.mRequest.user.pic.isEmpty()) {
                Picasso.with(mContext).load(holder.mRequest.user.pic)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewUserAvatar);
            } else {
                // Cancels any Picasso load still pending for this recycled view, so an earlier
                // row's avatar cannot replace the placeholder set below.
                Picasso.with(mContext).cancelRequest(holder.mImageViewUserAvatar);
                holder.mImageViewUserAvatar.setImageDrawable(
                        ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            holder.mTextViewTitle.setText(holder.mRequest.name);
            holder.mTextViewUserName.setText(holder.mRequest.user.name);
            // The type name is looked up by id in mTypes and joined to the relative creation time
            // with a middle dot.
            holder.mTextViewTypeDatetime
                    .setText(Utilities.getObjectById(holder.mRequest.type, mTypes).name +
                            " \u00B7 " +
                            getRelativeDate(holder.mRequest.createdAt));

            // endDatetime is in seconds, so the current time is divided by 1000. The mask hides
            // while the end time is still ahead and shows once it is at or before now.
            holder.mViewMask.setVisibility(holder.mRequest.endDatetime >
                    (Calendar.getInstance().getTimeInMillis() / 1000) ? View.INVISIBLE : View.VISIBLE);

            // Reports the position the row was bound at.
            holder.mView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRequests.size();
    }

    /**
     * timestamp is in seconds; it is scaled to milliseconds and measured against the current time.
     */
    private String getRelativeDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);

        return getRelativeTimeSpanString(calendar.getTimeInMillis(),
                Calendar.getInstance().getTimeInMillis());
    }

    /**
     * Picks the first threshold the delta falls under: under an hour gives whole minutes, under a
     * day whole hours, and under 30 days whole days, each truncated. Example: 5,400,000 ms (90
     * minutes) is not under 3,600,000 but is under 86,400,000, so 5,400,000 / 3,600,000 = 1 and
     * hours_ago is used with 1. A start time in the future gives a negative delta, which takes the
     * minutes branch.
     */
    private String getRelativeTimeSpanString(long startTime, long endTime) {
        long deltaTime = endTime - startTime;
        if (deltaTime < 1000L * 60L * 60L) {
            int day = (int) (deltaTime / 1000L / 60L);
            return mContext.getResources().getQuantityString(R.plurals.minutes_ago,
                    day, day);
        }

        if (deltaTime < 1000L * 60L * 60L * 24L) {
            int day = (int) (deltaTime / 1000L / 60L / 60L);
            return mContext.getResources().getQuantityString(R.plurals.hours_ago,
                    day, day);
        }

        if (deltaTime < 1000L * 60L * 60L * 24L * 30L) {
            int day = (int) (deltaTime / 1000L / 60L / 60L / 24L);
            return mContext.getResources().getQuantityString(R.plurals.days_ago,
                    day, day);
        }

        // Thirty days or more falls back to an absolute date with the year and an abbreviated
        // month.
        String date = DateUtils.formatDateTime(mContext, startTime,
                DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_MONTH);

        return date;
    }

    public interface onClickListener {
        void onClick(int position);
    }

    /**
     * Holds the row views found once at creation; mRequest is refreshed on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public final TextView mTextViewTitle;

        public final ImageView mImageViewUserAvatar;
        public final TextView mTextViewUserName;
        public final TextView mTextViewTypeDatetime;

        /**
         * Overlay toggled by the end-time check in onBindViewHolder.
         */
        public final View mViewMask;

        public Request mRequest;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);

            mImageViewUserAvatar = (ImageView) mView.findViewById(R.id.image_view_user_avatar);
            mTextViewUserName = (TextView) mView.findViewById(R.id.text_view_user_name);
            mTextViewTypeDatetime = (TextView) mView.findViewById(R.id.text_view_type_datetime);

            mViewMask = mView.findViewById(R.id.mask);
        }
    }
}
