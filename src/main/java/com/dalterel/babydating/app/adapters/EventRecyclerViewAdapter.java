/*
 * Shows events as cards with a cover photo, price, name, start time, district, age groups and an
 * interest icon, and it dims cards whose end time has passed. Price, district and age options come
 * from the application-wide lists and are rebuilt as new Option objects once, in the constructor.
 * Interests come from three resource arrays. During each bind, an event's stored ids are resolved
 * to labels and images through these lists. A tap on a card reports its bind-time position to the
 * listener.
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
import com.dalterel.babydating.utils.AgeFormatter;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EventRecyclerViewAdapter extends RecyclerView.Adapter<EventRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int position);
    }

    private Context mContext;
    private List<Event> mEvents;

    private onClickListener mListener;
    /**
     * Lookup lists built once per adapter, so each bind only searches them by id and never reads
     * the application lists again.
     */
    private List<Option> mAges;
    private List<Option> mPrices;
    private List<Option> mDistricts;
    private List<Option> mInterests;

    public EventRecyclerViewAdapter(Context context, List<Event> events, onClickListener listener) {
        mContext = context;
        mEvents = events;
        mListener = listener;

        mAges = new ArrayList<Option>();
        // Each application option is turned into a new Option, so the adapter keeps its own list
        // rather than holding the application's.
        for (Option age : MyApplication.getInstance().getAges()) {
            mAges.add(new Option(age));
        }

        mPrices = new ArrayList<Option>();
        for (Option price : MyApplication.getInstance().getPrices()) {
            mPrices.add(new Option(price));
        }

        mDistricts = new ArrayList<Option>();
        for (Option district : MyApplication.getInstance().getDistricts()) {
            mDistricts.add(new Option(district));
        }

        mInterests = new ArrayList<>();
        // Interest images come from a typed array and labels and ids from parallel arrays, matched
        // by index.
        TypedArray typedArrayImage = mContext.getResources().obtainTypedArray(R.array.option_interest_smaller_images);
        String[] texts = mContext.getResources().getStringArray(R.array.option_interest_texts);
        int[] ids = mContext.getResources().getIntArray(R.array.option_interest_ids);
        int minLength = Math.min(texts.length, ids.length);  // just in case the different length
        // If there are five ids but four texts, four interests are built; an index with no image
        // gives resource id 0.
        for (int i = 0; i < minLength; i++) {
            mInterests.add(new Option(ids[i], typedArrayImage.getResourceId(i, 0), texts[i]));
        }
        // The typed array is recycled once every resource id has been read, as Android requires,
        // and it must not be used after this.
        typedArrayImage.recycle();
    }

    @Override
    public EventRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event, parent, false);
        return new EventRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mEvents.size()) {
            holder.mEvent = mEvents.get(position);

            // The first photo is the cover; with no photos the empty string sends the code to the
            // placeholder branch below.
            String pic = holder.mEvent.photos.isEmpty() ? "" : holder.mEvent.photos.get(0).pic;

            if (null != pic && !pic.isEmpty()) {
                Picasso.with(mContext)
                        .load(pic)
                        .placeholder(R.drawable.placeholder_discover_event)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewCover);
            } else {
                // Cancelling any pending load keeps an older image from landing in this recycled
                // row after the placeholder is set.
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_discover_event));
            }

            // The event stores a price id, which is resolved to its label through the copied price
            // options.
            holder.mTextViewPrice.setText(((Option) Utilities.getObjectById(holder.mEvent.price, mPrices)).name);

            holder.mTextViewName.setText(holder.mEvent.name);

            holder.mTextViewDatetime.setText(formatDate(holder.mEvent.startDatetime));

            holder.mTextViewDistrict.setText(((Option) Utilities.getObjectById(holder.mEvent.district, mDistricts)).name);

            // The event's list of age ids is turned into one display string.
            holder.mTextViewAge.setText(AgeFormatter.formatAgeGroupList(mContext, holder.mEvent.ages));

            // The icon is the smaller interest image found by matching the event's interest id.
            holder.mImageViewInterest.setImageDrawable(ContextCompat.getDrawable(
                    mContext,
                    Utilities.getObjectById(holder.mEvent.interest, mInterests).drawable));

            // Times are in seconds, so the current time in milliseconds is divided by 1000; with
            // an end of 2000 and a current time of 2500 the mask shows, and with an end of 3000 it
            // is hidden.
            holder.mViewMask.setVisibility(holder.mEvent.endDatetime > Calendar.getInstance().getTimeInMillis() / 1000 ?
                    View.INVISIBLE : View.VISIBLE);

            // The position passed on is the one captured at this bind.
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

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageViewCover;
        public final TextView mTextViewAge;
        public final TextView mTextViewPrice;


        public final TextView mTextViewName;
        public final TextView mTextViewDatetime;
        public final TextView mTextViewDistrict;
        public final ImageView mImageViewInterest;

        public final View mViewMask;

        public Event mEvent;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mImageViewCover = mView.findViewById(R.id.image_view_cover);
            mTextViewAge = mView.findViewById(R.id.text_view_age);
            mTextViewPrice = mView.findViewById(R.id.text_view_price);

            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewDatetime = mView.findViewById(R.id.text_view_datetime);
            mTextViewDistrict = mView.findViewById(R.id.text_view_district);
            mImageViewInterest = mView.findViewById(R.id.image_view_interest);

            mViewMask = mView.findViewById(R.id.mask);
        }
    }

    // Methods
    private String formatDate(long startDateTime) {
        Calendar startCalendar = Calendar.getInstance();
        // The start time is stored in seconds and Calendar takes milliseconds, so 1,500,000,000
        // becomes 1,500,000,000,000.
        startCalendar.setTimeInMillis(startDateTime * 1000);

        // Gives an abbreviated weekday and date, a middle dot, then the short time in the device's
        // locale.
        return DateUtils.formatDateTime(mContext, startCalendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL)
                + " \u00B7 "
                + DateFormat.getTimeInstance(DateFormat.SHORT).format(startCalendar.getTime());
    }
}
