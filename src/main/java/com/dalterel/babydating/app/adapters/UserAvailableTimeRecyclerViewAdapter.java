/*
 * Lays out a user's weekly availability as fixed-width cards, one per distinct day id found across
 * the AvailableTime entries, in ascending order. Each card shows the day's name, looked up among
 * the app's day options, and every time range from entries that include that day, one per line. A
 * "more" marker appears when a day has three or more ranges. After the caller changes the
 * AvailableTime list, it must call notifyDays to rebuild the day list and refresh the view.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class UserAvailableTimeRecyclerViewAdapter extends RecyclerView.Adapter<UserAvailableTimeRecyclerViewAdapter.ViewHolder> {

    private Context mContext;

    /**
     * The list passed in is kept by reference, so notifyDays sees any changes the caller makes to
     * it.
     */
    private List<AvailableTime> mAvailableTimes;
    /**
     * Distinct day ids in ascending order; this list, not mAvailableTimes, sets the item count and
     * positions.
     */
    private List<Integer> mDays;

    private onClickListener mListener;

    private int mWidth;

    public UserAvailableTimeRecyclerViewAdapter(Context context, List<AvailableTime> availableTimes, onClickListener listener) {
        mContext = context;

        mAvailableTimes = availableTimes;
        mDays = new ArrayList<>();
        // Collects each day once with a linear contains check; sorting inside the loop gives the
        // same final order as sorting once at the end.
        for (AvailableTime availableTime : mAvailableTimes) {
            for (Integer day : availableTime.days) {
                if (!mDays.contains(day)) {
                    mDays.add(day);
                }
            }
            Collections.sort(mDays);
        }

        mListener = listener;

        // Item width for two columns with padding around and between them
        Display mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        mDisplay.getSize(size);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.normal_padding);
        // For a 1080 px wide screen and a 48 px padding: (1080 - 5 * 48) / 2 = 420 px per card.
        mWidth = (size.x - margin * 5) / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_available_time, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Width is forced on every bind because the inflated layout's own width is replaced by the
        // two-column size.
        ViewGroup.LayoutParams layoutParams = viewHolder.mView.getLayoutParams();
        layoutParams.width = mWidth;
        viewHolder.mView.setLayoutParams(layoutParams);

        if (position < mDays.size()) {
            viewHolder.mDay = mDays.get(position);
            // Looks up the Option whose id matches the day among the app's day list; the cast
            // assumes a match is found.
            viewHolder.mTextViewDay.setText(((Option) Utilities.getObjectById(viewHolder.mDay, MyApplication.getInstance().getDays())).name);
            viewHolder.mTextViewTimes.setText(generateTimes(viewHolder.mDay, mAvailableTimes));
            // INVISIBLE rather than GONE keeps card heights equal whether or not the marker shows.
            viewHolder.mTextViewMore.setVisibility(isMoreThanTwoLines(viewHolder.mDay, mAvailableTimes) ? View.VISIBLE : View.INVISIBLE);

            viewHolder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDays.size();
    }

    /**
     * Rebuilds mDays from the current availability entries with the same rule as the constructor,
     * then redraws the whole list.
     */
    public void notifyDays() {
        if (null == mDays) {
            mDays = new ArrayList<>();
        }
        mDays.clear();

        for (AvailableTime availableTime : mAvailableTimes) {
            for (Integer day : availableTime.days) {
                if (!mDays.contains(day)) {
                    mDays.add(day);
                }
            }
            Collections.sort(mDays);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds one line per entry containing the day, in list order, then drops the final newline; a
     * day with no entries gives an empty string.
     */
    private String generateTimes(int day, List<AvailableTime> availableTimes) {
        String string = "";
        for (AvailableTime availableTime : availableTimes) {
            if (availableTime.days.contains(day)) {
                string += generateTime(availableTime.startTime, availableTime.endTime) + "\n";
            }
        }
        string = !string.isEmpty() ? string.substring(0, string.length() - 1) : string;
        return string;
    }

    /**
     * Start and end are in seconds and are multiplied by 1000 for Calendar; both are formatted in
     * the device's default time zone and locale and lowercased, for example "9:00 am-5:30 pm".
     */
    private String generateTime(long start, long end) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(start * 1000);

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(end * 1000);

        return new SimpleDateFormat("h:mm a").format(startCalendar.getTime()).toLowerCase() + "-" + new SimpleDateFormat("h:mm a").format(endCalendar.getTime()).toLowerCase();
    }

    /**
     * True only for three or more entries on the day, matching the two lines the times text shows
     * before the marker.
     */
    private boolean isMoreThanTwoLines(int day, List<AvailableTime> availableTimes) {
        boolean isMoreThanTwoLines = false;

        int count = 0;

        for (AvailableTime availableTime : availableTimes) {
            if (availableTime.days.contains(day)) {
                count++;
            }
        }

        if (count > 2) {
            isMoreThanTwoLines = true;
        }

        return isMoreThanTwoLines;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mTextViewDay;
        public final TextView mTextViewTimes;
        public final TextView mTextViewMore;

        public Integer mDay;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mTextViewDay = mView.findViewById(R.id.text_view_day);
            mTextViewTimes = mView.findViewById(R.id.text_view_times);
            mTextViewMore = mView.findViewById(R.id.text_view_more);
        }
    }

    public interface onClickListener {
        void onClick(int position);
    }
}
