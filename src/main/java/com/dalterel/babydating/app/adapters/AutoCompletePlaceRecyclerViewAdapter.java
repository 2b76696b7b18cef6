/*
 * Shows place suggestions in a RecyclerView. onCreateViewHolder inflates the item_place row, and
 * the ViewHolder caches its two text views. onBindViewHolder fills them from the list entry at
 * that position and wires a tap on the row to the listener. The list is kept by reference, so its
 * owner must call the RecyclerView notify methods after changing it.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.AutoCompletePlace;

import java.util.List;

public class AutoCompletePlaceRecyclerViewAdapter extends RecyclerView.Adapter<AutoCompletePlaceRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<AutoCompletePlace> mAutoCompletePlaces;

    private onClickListener mListener;

    /**
     * Receives only the adapter position of the tapped row, so the caller maps it back to its own
     * list to find the place.
     */
    public interface onClickListener {
        void onClick(int position);
    }

    public AutoCompletePlaceRecyclerViewAdapter(Context context, List<AutoCompletePlace> autoCompletePlaces, onClickListener listener) {
        mContext = context;
        mAutoCompletePlaces = autoCompletePlaces;
        mListener = listener;
    }

    @Override
    public AutoCompletePlaceRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_place, parent, false);
        return new AutoCompletePlaceRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AutoCompletePlaceRecyclerViewAdapter.ViewHolder holder, final int position) {
        // If the position is past the end of the list, the row keeps its earlier text and click
        // handler.
        if (position < mAutoCompletePlaces.size()) {
            holder.mAutoCompletePlace = mAutoCompletePlaces.get(position);

            holder.mTextViewTitle.setText(holder.mAutoCompletePlace.primaryText);
            holder.mTextViewDetail.setText(holder.mAutoCompletePlace.secondaryText);

            // The lambda captures the position given at bind time. With a null listener a tap does
            // nothing.
            holder.mView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mAutoCompletePlaces.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mTextViewTitle;
        public final TextView mTextViewDetail;

        /**
         * Set on each bind, so the place a row currently shows can be read from its holder.
         */
        public AutoCompletePlace mAutoCompletePlace;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);
            mTextViewDetail = (TextView) mView.findViewById(R.id.text_view_detail);
        }
    }
}
