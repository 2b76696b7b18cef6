/*
 * Holds the list of AvailableTime being edited, applies each row action to it in place and then
 * tells the view which adapter refresh to run. The list comes from initData on first creation or
 * from restoreInstanceState after recreation, and the activity reads it back through
 * saveInstanceState before finishing. Every position from the view is an index into this list.
 */
package com.dalterel.babydating.app.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.AvailableTime;
import com.dalterel.babydating.models.Option;

import java.util.ArrayList;
import java.util.List;

public class ProfileAvailableTimesPresenter implements ProfileAvailableTimesContract.Presenter {

    private Context mContext;

    private ProfileAvailableTimesContract.View mView;

    private List<AvailableTime> mAvailableTimes;

    public ProfileAvailableTimesPresenter(@NonNull ProfileAvailableTimesContract.View view,
                                          @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }

        if (context != null) {
            mContext = context;
        }
    }

    /**
     * Keeps the caller's list rather than a copy and sets isShow to false on every item, so every
     * row starts with it off.
     */
    public void initData(List<AvailableTime> availableTimes) {
        mAvailableTimes = availableTimes;
        for (AvailableTime availableTime : mAvailableTimes) {
            availableTime.isShow = false;
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // The cast needs an ArrayList, as lists from the intent extra or a restored Bundle are.
        outState.putParcelableArrayList("available_times", (ArrayList<? extends Parcelable>) mAvailableTimes);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mAvailableTimes = savedInstanceState.getParcelableArrayList("available_times");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.profile_available_title));
    }

    @Override
    public void setViews() {
        mView.setViews(mAvailableTimes);
    }

    @Override
    public void add() {
        // Existing items get isShow false and only the new AvailableTime(true) is appended; with 2
        // items it lands at index 2, the value passed to the view.
        for (AvailableTime availableTime : mAvailableTimes) {
            availableTime.isShow = false;
        }
        mAvailableTimes.add(new AvailableTime(true));
        mView.notifyItemInsertedRecyclerViewAdapter(mAvailableTimes.size() - 1);
    }

    @Override
    public void clickDelete(int position) {
        // Removal shifts later items down one index, matching what notifyItemRemoved tells the
        // adapter.
        mAvailableTimes.remove(position);
        mView.notifyItemRemovedRecyclerViewAdapter(position);
    }

    @Override
    public void clickDay(int recyclerViewPosition, int dayPosition) {
        AvailableTime availableTime = mAvailableTimes.get(recyclerViewPosition);
        // dayPosition indexes the application's day list, and the Option there gives the day id to
        // toggle: present ids are removed, absent ids are added.
        Option mDay = (Option) MyApplication.getInstance().getDays().get(dayPosition);
        if (availableTime.days.contains(mDay.id))
            availableTime.days.remove(Integer.valueOf(mDay.id));
        else {
            availableTime.days.add(mDay.id);
        }
        mView.notifyRecyclerViewAdapter();
    }

    @Override
    public void clickTime(int position) {
        AvailableTime availableTime = mAvailableTimes.get(position);
        mView.popUpSelectTimeDialog(position, availableTime.startTime, availableTime.endTime);
    }

    @Override
    public void updateTime(int position, long startTime, long endTime) {
        AvailableTime availableTime = mAvailableTimes.get(position);
        // Both values are in seconds, as the fragment's time dialog sends them.
        availableTime.startTime = startTime;
        availableTime.endTime   = endTime;
        mView.notifyRecyclerViewAdapter();
    }
}
