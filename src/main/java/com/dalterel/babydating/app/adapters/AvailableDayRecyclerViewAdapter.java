/*
 * Shows day options as rows from item_option_day. A row appears selected when its option id is in
 * a separate list of chosen day ids. Taps report the row position to the listener. The caller
 * works out the new chosen days and passes them to setDays, which rebinds every row.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Option;

import java.util.List;

public class AvailableDayRecyclerViewAdapter extends RecyclerView.Adapter<AvailableDayRecyclerViewAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Ids of the chosen days, matched against Option.id with contains. An id that matches no
     * option selects nothing.
     */
    private List<Integer> mDays;
    private List<Option> mOptions;

    private onClickListener mListener;

    public interface onClickListener {
        void onClick(int position);
    }

    public AvailableDayRecyclerViewAdapter(Context context, List<Integer> mDays, List<Option> options, onClickListener listener) {
        mContext = context;
        this.mDays = mDays;
        mOptions = options;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_day, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The row count comes from mOptions alone, so mDays may be empty, which leaves every row
        // unselected.
        if (position < mOptions.size()) {
            holder.mOption = mOptions.get(position);

            // The row and its text get the same selected state. For example, with mDays [2, 5] the
            // option with id 5 is selected and the one with id 3 is not.
            holder.mView.setSelected(mDays.contains(holder.mOption.id));
            holder.mTextView.setText(holder.mOption.name);
            holder.mTextView.setSelected(mDays.contains(holder.mOption.id));

            holder.mView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    /**
     * Replaces the whole list and rebinds all rows, because any row's state may have changed.
     */
    public void setDays(List<Integer> days) {
        mDays = days;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mTextView;

        public Option mOption;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = (TextView) mView.findViewById(R.id.text_view);
        }
    }
}
