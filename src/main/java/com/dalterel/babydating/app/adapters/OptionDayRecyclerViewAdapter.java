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

/**
 * The day options of a filter: a name each, shown selected or not; a tap reports the position.
 */
public class OptionDayRecyclerViewAdapter extends RecyclerView.Adapter<OptionDayRecyclerViewAdapter.ViewHolder> {

    //variables
    private List<Option> mOptions;
    private Context mContext;
    private onClickListener mListener;

    public OptionDayRecyclerViewAdapter(Context context, List<Option> options, onClickListener listener) {
        this.mContext = context;
        this.mOptions = options;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_filter_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position < mOptions.size()) {
            holder.mOption = mOptions.get(position);
            holder.mView.setSelected(holder.mOption.isSelected);
            holder.mTextView.setText(holder.mOption.name);
            holder.mTextView.setSelected(holder.mOption.isSelected);

            holder.mView.setOnClickListener(view -> {
                if (mListener != null) mListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    public interface onClickListener {
        void onClick(int position);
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
