/*
 * Shows events as rows with a cover taken from the first photo, the name, a badge, formatted age
 * groups, the start date and time and an interest icon, and reports row taps as positions. The
 * constructor prepares option lists once, including interest options built from three resource
 * arrays. onBindViewHolder looks up the event's interest among those options and calls formatDate
 * for the start time.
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

public class MapEventRecyclerViewAdapter extends RecyclerView.Adapter<MapEventRecyclerViewAdapter.ViewHolder>
{
    private Context mContext;
    private List<Event> mEvents;
    private List<Option> mAges;
    /**
     * Interest options paired with their icon drawables, searched by id on each bind.
     */
    private List<Option> mInterests;
    private onClickListener mListener;

    public MapEventRecyclerViewAdapter(Context context, List<Event> events, onClickListener listener)
    {
        mContext = context;
        mEvents = events;
        mListener = listener;

        mAges = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getAges())
        {
            mAges.add(new Option(option));
        }

        mInterests = new ArrayList<>();
        TypedArray typedArray = mContext.getResources().obtainTypedArray(R.array.option_interest_smaller_images);
        String[] interest_texts = mContext.getResources().getStringArray(R.array.option_interest_texts);
        int[] interest_ids = mContext.getResources().getIntArray(R.array.option_interest_ids);
        // Texts and ids are paired by index up to the shorter array, e.g. 8 texts and 7 ids give 7
        // options; the icon comes from the typed array at the same index, and 0 is used where it
        // holds no resource.
        int interestSize = Math.min(interest_texts.length, interest_ids.length);

        for (int i = 0; i < interestSize; i++)
        {
            mInterests.add(new Option(interest_ids[i], typedArray.getResourceId(i, 0), interest_texts[i]));
        }
        // A TypedArray must be recycled after use; it is released here once every icon id has been
        // read.
        typedArray.recycle();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        if (position < mEvents.size())
        {
            Event event = mEvents.get(position);
            // Only the first photo is used as the cover, and an event without photos gets an empty
            // string that falls through to the placeholder branch below.
            String pic = event.photos.isEmpty() ? "" : event.photos.get(0).pic;

            if (pic != null && !pic.isEmpty())
            {
                Picasso.with(mContext).load(pic).placeholder(R.drawable.placeholder_discover_event)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewCover);
            }
            else
            {
                // Cancelling any pending load stops a cover requested for this holder's earlier
                // event from arriving and replacing the placeholder.
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_discover_event));
            }

            holder.mTextViewName.setText(event.name);
            // The badge shows only when isNew is exactly 1; any other value hides it.
            holder.mTextViewNew.setVisibility(event.isNew == 1 ? View.VISIBLE : View.GONE);
            holder.mTextViewAge.setText(AgeFormatter.formatAgeGroupList(mContext, event.ages));

            String dateTime = formatDate(event.startDatetime);
            holder.mTextViewDatetimePeople.setText(dateTime);

            // When no interest option matches the event's id, the icon view is cleared in this
            // bind.
            Option interest = Utilities.getObjectById(event.interest, mInterests);
            if (interest != null)
            {
                holder.mImageViewInterest.setImageDrawable(ContextCompat.getDrawable(mContext, interest.drawable));
            }
            else
            {
                holder.mImageViewInterest.setImageDrawable(null);
            }

            // The listener captures this bind's position and skips the call if no listener was
            // given.
            holder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return mEvents.size();
    }

    /**
     * startDatetime is in seconds and is turned into milliseconds here. The result is the
     * abbreviated weekday and date from DateUtils, then " · ", then the short time from the
     * default locale's DateFormat.
     */
    private String formatDate(long seconds)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(seconds * 1000L);
        String date = "";

        date += DateUtils.formatDateTime(mContext, calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
        date += " \u00b7 " + DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());

        return date;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;

        public final ImageView mImageViewCover;
        public final TextView mTextViewName;
        public final TextView mTextViewNew;
        public final TextView mTextViewAge;
        public final TextView mTextViewDatetimePeople;
        public final ImageView mImageViewInterest;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;

            mImageViewCover = (ImageView) mView.findViewById(R.id.image_view_cover);
            mTextViewName = (TextView) mView.findViewById(R.id.text_view_name);
            mTextViewNew = (TextView) mView.findViewById(R.id.text_view_new);
            mTextViewAge = (TextView) mView.findViewById(R.id.text_view_age);
            mTextViewDatetimePeople = (TextView) mView.findViewById(R.id.text_view_datetime_people);
            mImageViewInterest = (ImageView) mView.findViewById(R.id.image_view_interest);
        }
    }

    /**
     * Receives the tapped row's position as it was at bind time.
     */
    public interface onClickListener
    {
        void onClick(int position);
    }
}
