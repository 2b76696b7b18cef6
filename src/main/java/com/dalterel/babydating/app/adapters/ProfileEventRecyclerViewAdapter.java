/*
 * Shows a user's events as cards. A day-of-month header appears only when an event starts on a
 * different calendar day from the one above it, so headers group correctly only when the list is
 * ordered by start time. Each card shows the first photo as cover, the name, weekday and time, the
 * district name and an interest icon. A mask covers the card once the event has ended. The
 * constructor copies global option lists through new Option(option) and builds interest options
 * from three parallel resource arrays. Districts and interests are looked up by id with
 * Utilities.getObjectById.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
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
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileEventRecyclerViewAdapter extends RecyclerView.Adapter<ProfileEventRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<Event> mEvents;
    private onClickListener mListener;
    private List<Option> mDistricts;
    private List<Option> mAges;
    private List<Option> mPrices;
    private List<Option> mInterests;

    public interface onClickListener {
        void onClick(int position);
    }

    public ProfileEventRecyclerViewAdapter(Context context, List<Event> events, onClickListener listener) {
        mContext = context;
        mEvents = events;
        mListener = listener;

        // Each global option is rebuilt through new Option(option) into lists held by this
        // adapter.
        mAges = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getAges()) {
            mAges.add(new Option(option));
        }

        mPrices = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getPrices()) {
            mPrices.add(new Option(option));
        }

        mDistricts = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getDistricts()) {
            mDistricts.add(new Option(option));
        }

        mInterests = new ArrayList<>();
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.option_interest_smaller_images);
        String[] names = mContext.getResources().getStringArray(R.array.option_interest_texts);
        int[] ids = mContext.getResources().getIntArray(R.array.option_interest_ids);
        // Only as many interests as the shorter of the names and ids arrays are built;
        // getResourceId returns 0 for an index with no drawable resource.
        int size = Math.min(names.length, ids.length);
        for (int i = 0; i < size; i++) {
            mInterests.add(new Option(ids[i], typedArray.getResourceId(i, 0), names[i]));
        }
        // TypedArray is a pooled resource and has to be recycled once its drawable ids have been
        // read.
        typedArray.recycle();
    }

    @Override
    public ProfileEventRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProfileEventRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mEvents.size()) {
            holder.mEvent = mEvents.get(position);

            // The first row always shows its day. A later row shows it only when the previous
            // event starts on another calendar day, so events on the 3rd, 3rd and 5th show headers
            // on rows 0 and 2.
            if (position == 0) {
                holder.mTextViewDay.setVisibility(View.VISIBLE);
            } else {
                Event pre = mEvents.get(position - 1);
                holder.mTextViewDay.setVisibility(isSameDay(pre.startDatetime, holder.mEvent.startDatetime) ? View.GONE : View.VISIBLE);
            }
            holder.mTextViewDay.setText(formatDay(holder.mEvent.startDatetime));

            // No photos, or a null or empty first pic, fall back to the placeholder after
            // cancelling any load still aimed at the recycled view.
            String image = holder.mEvent.photos.isEmpty() ? "" : holder.mEvent.photos.get(0).pic;
            if (image == null || image.isEmpty()) {
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(ContextCompat.getDrawable(mContext, (R.drawable.placeholder_discover_event)));
            } else {
                Picasso.with(mContext)
                        .load(image)
                        .placeholder(R.drawable.placeholder_discover_event)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewCover);
            }
            holder.mTextViewName.setText(holder.mEvent.name);
            holder.mTextViewDatetime.setText(formatDate(holder.mEvent.startDatetime));
            holder.mTextViewDistrict.setText(Utilities.getObjectById(holder.mEvent.district, mDistricts).name);
            holder.mImageViewInterest.setImageDrawable(ContextCompat.getDrawable(mContext, Utilities.getObjectById(holder.mEvent.interest, mInterests).drawable));

            // endDatetime is in seconds, so current milliseconds are divided by 1000 before
            // comparing. The mask shows once the end is at or before now, and INVISIBLE keeps its
            // space in the layout.
            holder.mViewMask.setVisibility(holder.mEvent.endDatetime > (Calendar.getInstance().getTimeInMillis() / 1000) ? View.INVISIBLE : View.VISIBLE);

            holder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    /**
     * Seconds become milliseconds; DateUtils formats them for the device locale with an
     * abbreviated weekday and the time.
     */
    private String formatDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        return DateUtils.formatDateTime(mContext, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
    }

    /**
     * Pads the day of month to two digits, so the 7th becomes "07", using the default time zone.
     */
    private String formatDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        return String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Compares year, month and day in the default time zone, so 23:30 and 00:30 on the next day
     * are different days despite being an hour apart.
     */
    private boolean isSameDay(long dateTime1, long dateTime2) {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(dateTime1 * 1000L);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(dateTime2 * 1000L);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
                && calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextViewDay;
        public final ImageView mImageViewCover;
        public final TextView mTextViewName;
        public final TextView mTextViewDatetime;
        public final TextView mTextViewDistrict;
        public final ImageView mImageViewInterest;
        public final View mViewMask;
        public Event mEvent;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewDay = (TextView) mView.findViewById(R.id.text_view_day);
            mImageViewCover = (ImageView) mView.findViewById(R.id.image_view_cover);
            mTextViewName = (TextView) mView.findViewById(R.id.text_view_name);
            mTextViewDatetime = (TextView) mView.findViewById(R.id.text_view_datetime);
            mTextViewDistrict = (TextView) mView.findViewById(R.id.text_view_district);
            mImageViewInterest = (ImageView) mView.findViewById(R.id.image_view_interest);
            mViewMask = mView.findViewById(R.id.mask);
        }
    }
}
