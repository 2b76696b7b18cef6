/*
 * Holds the title and URL for the web page screen, keeps them across state saves under the keys
 * title and url, and hands them to the view when asked.
 */
package com.dalterel.babydating.app.webview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class WebviewPresenter implements WebviewContract.Presenter {

    private WebviewContract.View mView;
    private Context mContext;

    private String mTitle;
    private String mUrl;

    public WebviewPresenter(@NonNull WebviewContract.View view,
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
     * Sets the values that setViews and setTitle pass to the view; without this call or a restore,
     * both stay null.
     */
    public void initData(String title, String url) {
        this.mTitle = title;
        this.mUrl = url;
    }

    @Override
    public void saveInstanceState(Bundle outState) {
        outState.putString("title", mTitle);
        outState.putString("url", mUrl);
    }

    @Override
    public void restoreInstanceState(Bundle inState) {
        if (inState != null) {
            mTitle = inState.getString("title");
            mUrl = inState.getString("url");
        }
    }

    @Override
    public void setTitle() {
        mView.setTitle(mTitle);
    }

    @Override
    public void setViews() {
        mView.setViews(mUrl);
    }

    @Override
    public void setTitle(String title) {
        // A page title replaces the toolbar text only when the stored title is empty, so a stored
        // title takes priority over the page's.
        if (mTitle.isEmpty()) {
            mView.setTitle(title);
        }
    }
}
