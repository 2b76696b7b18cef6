package com.dalterel.babydating.app.adapters;

import android.content.Context;

import com.dalterel.babydating.models.Option;

import java.util.List;

/**
 * The price options of a filter: a name each, toggled as the day options are.
 */
public class OptionPriceRecyclerViewAdapter extends OptionDayRecyclerViewAdapter {

    public OptionPriceRecyclerViewAdapter(Context context, List<Option> options, onClickListener listener) {
        super(context, options, listener);
    }
}
