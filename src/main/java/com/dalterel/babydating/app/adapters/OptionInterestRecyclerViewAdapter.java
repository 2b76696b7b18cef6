package com.dalterel.babydating.app.adapters;

import android.content.Context;

import com.dalterel.babydating.models.Option;

import java.util.List;

/**
 * The interest options of a filter: an icon and a name each, toggled as the age options are.
 */
public class OptionInterestRecyclerViewAdapter extends OptionAgeRecyclerViewAdapter {

    public OptionInterestRecyclerViewAdapter(Context context, List<Option> options, onClickListener listener) {
        super(context, options, listener);
    }
}
