/*
 * Presenter for the message screen: it registers itself with its view when built, gives the view
 * the tab title from string resources and passes setViews through; it keeps no state to save or
 * restore.
 */
package com.dalterel.babydating.app.message;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalterel.babydating.R;

public class MessagePresenter implements MessageContract.Presenter {

    private Context mContext;
    private MessageContract.View mView;

    public MessagePresenter(@NonNull MessageContract.View mView, @Nullable Context mContext) {
        if (mView != null){
            this.mView = mView;
            this.mView.setPresenter(this);
        }

        if (mContext != null){
            this.mContext = mContext;
        }
    }

    @Override
    public void setTitle() {
        // Needs the context passed to the constructor, since the title comes from resources; with
        // a null context this call would fail.
        mView.setTitle(mContext.getString(R.string.tab_message));
    }

    @Override
    public void setViews() {
        mView.setViews();
    }

    @Override
    public void restoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void saveInstanceState(Bundle outState) {

    }

}
