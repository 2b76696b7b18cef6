/*
 * Shows a list of Event objects as cards of one fixed width, each with a cover photo, an "ages ·
 * district · price" line, the event name, a start date and time, and a bookmark icon. The
 * constructor measures the default display once and copies the app-wide price options.
 * onBindViewHolder then reads the caller's event list at each position and sends card and bookmark
 * taps to the listener as plain positions. The list is kept by reference, so the caller's changes
 * show only after a notify call.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.utils.AgeFormatter;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.StringUtils;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiscoverEventRecyclerViewAdapter extends RecyclerView.Adapter<DiscoverEventRecyclerViewAdapter.ViewHolder> {

    /**
     * Both callbacks get the position captured when the row was bound, not the Event, so the
     * receiver must index into the same list it passed in.
     */
    public interface onClickListener {
        void onClick(int pos);
        void onClickBookmark(int pos);
    }

    private Context mContext;
    private List<Event> mEvents;
    /**
     * Card width in pixels, worked out once in the constructor; a later change of screen width
     * does not update it.
     */
    private int mWidth;
    private onClickListener mListener;

    /**
     * Built with the Option copy constructor, so these lists do not share Option objects with the
     * application.
     */
    private List<Option> mAges;
    private List<Option> mPrices;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mImageViewCover;
        public final TextView mTextViewAgePrice;
        public final TextView mTextViewName;
        public final TextView mTextViewDatetime;
        public final ImageButton mImageButtonBookmark;

        /**
         * Replaced on every bind, because RecyclerView reuses holders for other positions.
         */
        public Event mEvent;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mImageViewCover = mView.findViewById(R.id.image_view_cover);
            mTextViewAgePrice = mView.findViewById(R.id.text_view_age_price);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewDatetime = mView.findViewById(R.id.text_view_datetime);
            mImageButtonBookmark = mView.findViewById(R.id.btn_bookmark);
        }
    }

    public DiscoverEventRecyclerViewAdapter(Context context, List<Event> events, onClickListener listener) {

        mContext = context;
        mEvents = events;
        mListener = listener;

        WindowManager w = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();

        d.getSize(size);

        // Screen width minus three paddings; for example, with a 1080 px screen and 16 px padding,
        // 1080 - 48 = 1032 px.
        mWidth = size.x- mContext.getResources().getDimensionPixelSize(R.dimen.normal_padding) * 3;

        mAges = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getAges()) {
            mAges.add(new Option(option));
        }

        mPrices = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getPrices()) {
            mPrices.add(new Option(option));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_event, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Every bind overrides the layout's width with mWidth. This relies on the inflated view
        // having layout params, which inflating with the parent supplies.
        ViewGroup.LayoutParams lp = holder.mView.getLayoutParams();
        lp.width = mWidth;
        holder.mView.setLayoutParams(lp);

        // A position beyond the list leaves the holder showing whatever it showed before.
        if (position < mEvents.size()) {
            holder.mEvent = mEvents.get(position);

            // Only the first photo is used. An empty photo list, or a first photo with a null or
            // empty pic, falls through to the placeholder branch.
            String url = holder.mEvent.photos.isEmpty() ? "" : holder.mEvent.photos.get(0).pic;
            if (url != null && !url.isEmpty()) {
                Picasso.with(mContext).load(url)
                        .placeholder(R.drawable.placeholder_discover_event)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewCover);
            }
            else {
                // A reused ImageView may still have a pending load for an earlier event, which
                // would replace the placeholder when it finishes, so that load is cancelled first.
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_discover_event));
            }

            // Joins three parts with " · ": if the ages text is A, the district is B and the price
            // is C, the result is "A · B · C". Both lookups are cast and read directly, so every
            // district and price id must resolve to an Option.
            String ageAndPrice = StringUtils.implode(" · ",
                    AgeFormatter.formatAgeGroupList(mContext, holder.mEvent.ages),
                    ((Option)Utilities.getObjectById(holder.mEvent.district, MyApplication.getInstance().getDistricts())).name,
                    ((Option)Utilities.getObjectById(holder.mEvent.price, mPrices)).name);
            holder.mTextViewAgePrice.setText(ageAndPrice);

            holder.mTextViewName.setText(holder.mEvent.name);
            holder.mTextViewDatetime.setText(formatDate(holder.mEvent.startDatetime));

            // Only isBookmark == 1 shows the filled icon; any other value shows the outline icon.
            holder.mImageButtonBookmark.setImageDrawable(ContextCompat.getDrawable(mContext, holder.mEvent.isBookmark == 1 ? R.drawable.discover_bookmark_filled : R.drawable.discover_bookmark));
            // The lambdas capture the bind-time position, so a list change without a rebind makes
            // taps report the old index.
            holder.mImageButtonBookmark.setOnClickListener(view -> {
                if (null != mListener) {
                    mListener.onClickBookmark(position);
                }
            });

            holder.mView.setOnClickListener(view -> {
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
     * Takes a timestamp in seconds and returns the abbreviated weekday and date from DateUtils,
     * then ", ", then the locale's short time of day.
     */
    private String formatDate(long timestamp) {

        Calendar calendar = Calendar.getInstance();
        // Multiplying by the long literal 1000L keeps the seconds-to-milliseconds conversion in
        // long arithmetic.
        calendar.setTimeInMillis(timestamp * 1000L);

        return DateUtils.formatDateTime(mContext, calendar.getTimeInMillis(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY)
                + ", " + DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
    }
}
