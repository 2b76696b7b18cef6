/*
 * Lets the user pick one interest for an event being created. Either initData or
 * restoreInstanceState must run before setViews or clickInterest, because those two fill mEvent
 * and mInterests. Only the event is saved in the state bundle; the interest list is rebuilt from
 * the application's shared list each time.
 */
package com.dalterel.babydating.app.create;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;

import java.util.ArrayList;
import java.util.List;

public class CreateInterestsPresenter implements CreateInterestsContract.Presenter {

    private CreateInterestsContract.View mView;
    private Context mContext;

    private List<Option> mInterests;
    private Event mEvent;

    public CreateInterestsPresenter(@NonNull CreateInterestsContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    public void initData(Event event) {
        mEvent = event;

        // Builds a new Option from each shared one in the same order, so a view position matches
        // an index here.
        mInterests = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getInterests()) {
            mInterests.add(new Option(option));
        }
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        // This key must match the one read in restoreInstanceState.
        outState.putParcelable("event", mEvent);
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mEvent = savedInstanceState.getParcelable("event");

            mInterests = new ArrayList<>();
            for (Option option : MyApplication.getInstance().getInterests()) {
                mInterests.add(new Option(option));
            }
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mContext.getString(R.string.filter_interest));
    }

    @Override
    public void setViews() {
        mView.setViews(mEvent, mInterests);
    }

    @Override
    public void clickInterest(int position) {

        // A position outside 0..size-1 throws IndexOutOfBoundsException, and only the option's id
        // is kept on the event.
        Option interest = mInterests.get(position);
        mEvent.interest = interest.id;

        mView.setViews(mEvent, mInterests);

        // One click ends the screen once the choice is stored.
        mView.destroy();
    }
}
