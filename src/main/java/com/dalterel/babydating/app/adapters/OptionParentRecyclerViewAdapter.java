package com.dalterel.babydating.app.adapters;

import android.content.Context;

import com.dalterel.babydating.models.Option;

import java.util.List;

/**
 * The parent profile options of a filter: a name each, toggled as the day options are.
 */
public class OptionParentRecyclerViewAdapter extends OptionDayRecyclerViewAdapter {

    public OptionParentRecyclerViewAdapter(Context context, List<Option> options, onClickListener listener) {
        super(context, options, listener);
    }
}
