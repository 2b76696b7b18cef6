/*
 * Presenter for the screen that chooses what to create. It keeps no state, so saving, restoring
 * and the title do nothing, and each click asks the view to open the event, request or group
 * creation page.
 */
package com.dalterel.babydating.app.create;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CreatePresenter implements CreateContract.Presenter {

    private CreateContract.View mView;
    private Context mContext;

    /**
     * The view is told about this presenter here. mView stays null if view is null, and setViews
     * and every click method dereference it.
     */
    public CreatePresenter(@NonNull CreateContract.View view, @Nullable Context context) {
        if (view != null) {
            mView = view;
            mView.setPresenter(this);
        }
        if (context != null) {
            mContext = context;
        }
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

    @Override
    public void setTitle() {

    }

    @Override
    public void setViews() {
        mView.setViews();
    }

    @Override
    public void clickEvent() {
        mView.gotoCreateEventPage();
    }

    @Override
    public void clickRequest() {
        mView.gotoCreateRequestPage();
    }

    @Override
    public void clickGroup() {
        mView.gotoCreateGroupPage();
    }
}
