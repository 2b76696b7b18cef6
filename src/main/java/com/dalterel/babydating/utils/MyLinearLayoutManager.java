package com.dalterel.babydating.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The app's LinearLayoutManager for the lists that load page by page.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
