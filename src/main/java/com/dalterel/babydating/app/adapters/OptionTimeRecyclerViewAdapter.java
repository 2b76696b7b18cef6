package com.dalterel.babydating.app.adapters;

import android.content.Context;

import com.dalterel.babydating.models.Option;

import java.util.List;

/**
 * The time options of a filter: an icon and a name each, toggled as the age options are.
 */
public class OptionTimeRecyclerViewAdapter extends OptionAgeRecyclerViewAdapter {

    public OptionTimeRecyclerViewAdapter(Context context, List<Option> options, onClickListener listener) {
        super(context, options, listener);
    }
}
