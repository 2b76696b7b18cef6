/*
 * Shows event search results, each with a cover image, name, age groups, a "date · people" line
 * and an interest icon. The constructor copies the application's age options and builds its own
 * interest options from three parallel resource arrays of ids, names and small images.
 * onBindViewHolder reads each Event, sums its participants for the people count and looks up the
 * interest icon by id in that list. Taps report the bound position to the optional listener.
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
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.utils.AgeFormatter;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SearchEventRecyclerViewAdapter
        extends RecyclerView.Adapter<SearchEventRecyclerViewAdapter.ViewHolder> {

    private Context mContext;

    private List<Event> mEvents;

    /**
     * Options constructed from the application's age options at construction time.
     */
    private List<Option> mAges;
    /**
     * Interest options built from resources; binding reads the drawable of the entry whose id
     * matches an event's interest.
     */
    private List<Option> mInterests;

    private onClickListener mListener;

    public SearchEventRecyclerViewAdapter(Context context, List<Event> events,
            onClickListener listener) {
        this.mContext = context;
        this.mEvents = events;
        this.mListener = listener;

        mAges = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getAges()) {
            mAges.add(new Option(option));
        }

        mInterests = new ArrayList<>();

        // The three arrays are parallel: entry i of the ids, texts and images forms one option.
        TypedArray interestImages = this.mContext.getResources()
                .obtainTypedArray(R.array.option_interest_smaller_images);
        String[] interestStrings = this.mContext.getResources()
                .getStringArray(R.array.option_interest_texts);
        int[] interestIntegers = this.mContext.getResources()
                .getIntArray(R.array.option_interest_ids);

        // Uses the shorter of the id and text arrays as the count, so neither of them is read past
        // its end.
        int count = Math.min(interestStrings.length, interestIntegers.length);
        for (int i = 0; i < count; i++) {
            mInterests.add(new Option(interestIntegers[i],
                    interestImages.getResourceId(i, 0), interestStrings[i]));
        }
        // The TypedArray has to be recycled after use; its resource ids have already been copied
        // into the options.
        interestImages.recycle();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (position < mEvents.size()) {
            holder.mEvent = mEvents.get(position);

            // The first photo is the cover. No photos, or a null or empty first picture, shows the
            // placeholder without starting a Picasso load.
            String coverUrl = holder.mEvent.photos.isEmpty() ? "" :
                    holder.mEvent.photos.get(0).pic;
            if (coverUrl != null && !coverUrl.isEmpty()) {
                Picasso.with(mContext).load(coverUrl)
                        .placeholder(R.drawable.placeholder_discover_event)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewCover);
            } else {
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(
                        ContextCompat.getDrawable(mContext,
                                R.drawable.placeholder_discover_event));
            }

            holder.mTextViewName.setText(holder.mEvent.name);
            // Age groups come from the event's own list, formatted by AgeFormatter.
            holder.mTextViewAge.setText(
                    AgeFormatter.formatAgeGroupList(mContext, holder.mEvent.ages));

            // The formatted start date and the summed participant count are joined with a middle
            // dot, and the count fills the search_event_people format string.
            holder.mTextViewDatetimePeople.setText(
                    formatDate(holder.mEvent.startDatetime) +
                            " \u00B7 " +
                            String.format(mContext.getString(R.string.search_event_people),
                                    getTotal(holder.mEvent.participants)));

            // Finds the option whose id matches the event's interest and shows its small drawable.
            holder.mImageViewInterest.setImageDrawable(ContextCompat.getDrawable(mContext,
                    Utilities.getObjectById(holder.mEvent.interest, mInterests).drawable));

            holder.mView.setOnClickListener(view -> {
                if (mListener != null) {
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
     * timestamp is in seconds and is scaled to milliseconds; the output shows the weekday and the
     * date, with all parts abbreviated.
     */
    private String formatDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);

        String date = DateUtils.formatDateTime(mContext, calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_WEEKDAY |
                        DateUtils.FORMAT_ABBREV_ALL);
        return date;
    }

    /**
     * Adds up each participant's own total; an empty list gives 0, and participants reporting 2
     * and 3 give 5.
     */
    private int getTotal(List<Participant> participants) {
        int total = 0;
        for (Participant participant : participants) {
            total += participant.getTotal();
        }

        return total;
    }

    public interface onClickListener {
        void onClick(int position);
    }

    /**
     * Holds the row views found once at creation; mEvent is refreshed on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public final ImageView mImageViewCover;
        public final TextView mTextViewAge;
        public final TextView mTextViewName;
        public final TextView mTextViewDatetimePeople;
        public final ImageView mImageViewInterest;

        public Event mEvent;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mImageViewCover = (ImageView) mView.findViewById(R.id.image_view_cover);
            mTextViewAge = (TextView) mView.findViewById(R.id.text_view_age);
            mTextViewName = (TextView) mView.findViewById(R.id.text_view_name);
            mTextViewDatetimePeople =
                    (TextView) mView.findViewById(R.id.text_view_datetime_people);
            mImageViewInterest = (ImageView) mView.findViewById(R.id.image_view_interest);
        }
    }
}
