/*
 * Shows type options as item_option_type rows and marks as selected the row whose id equals one
 * stored type id. A tap reports the row position to the listener. The caller then calls updateType
 * with the new id, which rebinds every row, and can read the current choice back with getType.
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

public class CreateTypeRecyclerViewAdapter extends RecyclerView.Adapter<CreateTypeRecyclerViewAdapter.ViewHolder>{

    private Context mContext;
    /**
     * Id of the selected type. It starts as the constructor value and changes only through
     * updateType.
     */
    private int mType;
    private List<Option> mOptions;

    private onClickListener mListener;

    public interface onClickListener {
        void onClick(int position);
    }

    public CreateTypeRecyclerViewAdapter(Context context, int type, List<Option> options, onClickListener listener) {
        mContext = context;
        mType = type;
        mOptions = options;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_type, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A position past the end of mOptions leaves the row's earlier content and click handler
        // in place.
        if (position < mOptions.size()) {
            holder.mOption = mOptions.get(position);

            // The row and its text share the selected state. With mType 3, only options with id 3
            // appear selected.
            holder.mView.setSelected(mType == holder.mOption.id);
            holder.mTextView.setText(holder.mOption.name);
            holder.mTextView.setSelected(mType == holder.mOption.id);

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
     * Rebinds all rows so the old selection clears and the new one shows.
     */
    public void updateType(int type) {
        mType = type;
        notifyDataSetChanged();
    }

    /**
     * Returns the stored id, which need not match any option in the list.
     */
    public int getType() {
        return mType;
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
