/*
 * Lists availability slots as swipeable rows, each showing its selected days and a short start-end
 * time range. Each row also has an expandable panel holding a nested five-column grid for picking
 * days. ViewBinderHelper keeps swipe state keyed by each slot's identity and lets only one row
 * stay open. Tapping the row header flips the slot's isShow flag and rebinds all rows. Taps on
 * delete, the time button or a day in the nested grid go to the listener with an index, so the
 * caller changes the list. Times are stored in seconds and turned into milliseconds before
 * formatting.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.design.internal.ForegroundLinearLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.views.GridSpacingItemDecoration;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ProfileAvailableTimeRecyclerViewAdapter extends RecyclerView.Adapter<ProfileAvailableTimeRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<AvailableTime> mAvailableTimes;
    private onClickListener mListener;
    /**
     * Remembers which rows are swiped open across rebinds, keyed by AvailableTime.identity.
     */
    private ViewBinderHelper mViewBinderHelper;

    public interface onClickListener {
        void onClick(int index, int day);

        void onClickDelete(int index);

        void onClickTime(int index);
    }

    public ProfileAvailableTimeRecyclerViewAdapter(Context context, List<AvailableTime> availableTimes, onClickListener listener) {
        mContext = context;
        mAvailableTimes = availableTimes;
        mListener = listener;
        mViewBinderHelper = new ViewBinderHelper();
    }

    @Override
    public ProfileAvailableTimeRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_available_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProfileAvailableTimeRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mAvailableTimes.size()) {
            holder.mAvailableTime = mAvailableTimes.get(position);

            mViewBinderHelper.bind(holder.mSwipeRevealLayout, holder.mAvailableTime.identity);
            // Set on every bind; it makes opening one row close any other open row.
            mViewBinderHelper.setOpenOnlyOne(true);

            holder.mTextViewDays.setText(generateDays(holder.mAvailableTime.days));
            holder.mTextViewTimes.setText(generateTimes(holder.mAvailableTime.startTime, holder.mAvailableTime.endTime));
            holder.mButtonTimes.setText(generateTimes(holder.mAvailableTime.startTime, holder.mAvailableTime.endTime));

            // An expanded row locks dragging, so delete cannot be swiped into view while the day
            // picker is showing.
            holder.mLayoutSelect.setVisibility(holder.mAvailableTime.isShow ? View.VISIBLE : View.GONE);
            holder.mSwipeRevealLayout.setLockDrag(holder.mAvailableTime.isShow);
            // The nested grid is set up once per holder. A recycled holder only gets the new day
            // list, so the layout manager and spacing decoration are never added twice.
            if (holder.mAdapter == null) {
                int spacing = mContext.getResources().getDimensionPixelSize(R.dimen.item_grid_smaller_padding);
                boolean includeEdge = true;
                holder.mRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 5));
                holder.mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(5, spacing, 0, includeEdge, includeEdge, new ArrayList<>()));
                // The callback reads getAdapterPosition at tap time, so it reports the holder's
                // current row rather than the row it was first built for.
                holder.mAdapter = new AvailableDayRecyclerViewAdapter(mContext, holder.mAvailableTime.days, MyApplication.getInstance().getDays(), day -> {
                    if (null != mListener) {
                        mListener.onClick(holder.getAdapterPosition(), day);
                    }
                });
                holder.mRecyclerView.setAdapter(holder.mAdapter);
            } else {
                holder.mAdapter.setDays(holder.mAvailableTime.days);
            }
            holder.mButtonDelete.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClickDelete(holder.getAdapterPosition());
                }
            });
            holder.mLayoutDetail.setOnClickListener(v -> {
                // An open swipe is closed before toggling, so a row does not expand with its
                // delete button still revealed.
                if (holder.mSwipeRevealLayout.isOpened()) {
                    holder.mSwipeRevealLayout.close(true);
                }
                // The flag lives on the model, so the expanded state survives recycling.
                // notifyDataSetChanged then rebinds every row, which updates visibility and the
                // drag lock.
                holder.mAvailableTime.isShow = !holder.mAvailableTime.isShow;
                notifyDataSetChanged();
            });
            holder.mButtonTimes.setOnClickListener(v -> {
                if (null != mListener) {
                    // The slot is found by object rather than by position. List.indexOf matches by
                    // equals, so it gives the first equal slot, or -1 when the slot is no longer
                    // in the list.
                    mListener.onClickTime(mAvailableTimes.indexOf(holder.mAvailableTime));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mAvailableTimes.size();
    }

    /**
     * Walks the global day options in their own order, not in the order of ids. It joins the names
     * found in ids with ", " and trims the final separator. For ids [3,1] and options A(1), B(2),
     * C(3) it returns "A, C"; empty ids give "".
     */
    private String generateDays(List<Integer> ids) {
        String text = "";
        for (Option option : MyApplication.getInstance().getDays()) {
            if (ids.indexOf(option.id) >= 0) {
                text += option.name + ", ";
            }
        }
        return text.isEmpty() ? "" : text.substring(0, text.length() - 2);
    }

    /**
     * Both arguments are seconds since the epoch and are multiplied by 1000. Each is formatted in
     * the locale's short time style for the default time zone, and the two are joined with a
     * hyphen.
     */
    private String generateTimes(long startTime, long endTime) {
        Calendar startTimeCalendar = Calendar.getInstance();
        startTimeCalendar.setTimeInMillis(startTime * 1000L);
        Calendar endTimeCalendar = Calendar.getInstance();
        endTimeCalendar.setTimeInMillis(endTime * 1000L);
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(startTimeCalendar.getTime())
                + "-" + DateFormat.getTimeInstance(DateFormat.SHORT).format(endTimeCalendar.getTime());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final SwipeRevealLayout mSwipeRevealLayout;
        public final Button mButtonDelete;
        public final ForegroundLinearLayout mLayoutDetail;
        public final TextView mTextViewDays;
        public final TextView mTextViewTimes;
        public final LinearLayout mLayoutSelect;
        public final RecyclerView mRecyclerView;
        public final Button mButtonTimes;
        public AvailableTime mAvailableTime;
        /**
         * Created on the first bind of this holder and reused on every later bind.
         */
        public AvailableDayRecyclerViewAdapter mAdapter;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSwipeRevealLayout = (SwipeRevealLayout) mView.findViewById(R.id.swipe_reveal_layout);
            mButtonDelete = (Button) mView.findViewById(R.id.btn_delete);
            mLayoutDetail = (ForegroundLinearLayout) mView.findViewById(R.id.layout_detail);
            mTextViewDays = (TextView) mView.findViewById(R.id.text_view_days);
            mTextViewTimes = (TextView) mView.findViewById(R.id.text_view_times);
            mLayoutSelect = (LinearLayout) mView.findViewById(R.id.layout_select);
            mRecyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
            mButtonTimes = (Button) mView.findViewById(R.id.btn_times);
        }
    }
}
