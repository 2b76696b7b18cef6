/*
 * Shows one row per child with an ordinal label and a number picker, and writes each picker change
 * straight back into the caller's list of integers at that row's index. The list is therefore both
 * the input and the result, and the caller reads it once the user is done. There is no listener;
 * that list is the adapter's only output.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.icu.text.MessageFormat;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.List;

public class SelectChildrenRecyclerViewAdapter extends RecyclerView.Adapter<SelectChildrenRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<Integer> mChildren;

    public SelectChildrenRecyclerViewAdapter(Context context, List<Integer> children) {
        mContext = context;
        mChildren = children;
    }

    @Override
    public SelectChildrenRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_children, parent, false);
        return new SelectChildrenRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectChildrenRecyclerViewAdapter.ViewHolder holder, final int position) {
        // A position beyond the list leaves the holder unchanged.
        if (position < mChildren.size()) {
            holder.mChild = mChildren.get(position);
            // Positions start at 0, so the first row is labelled with the ordinal of 1, the second
            // with the ordinal of 2, and so on.
            holder.mTextViewDetail.setText(String.format(mContext.getString(R.string.event_detail_children_age_detail), generateKidOrdinal(position + 1)));
            // The picker starts at the value currently stored for this child in the list.
            holder.mNumberPicker.setValue(holder.mChild);
            // Setting a new listener on each bind points a recycled picker at its current row's
            // index; set replaces that element and keeps the list length unchanged.
            holder.mNumberPicker.setOnValueChangedListener((picker, oldVal, newVal) -> mChildren.set(position, newVal));
        }
    }

    @Override
    public int getItemCount() {
        return mChildren.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextViewDetail;
        public final NumberPicker mNumberPicker;

        public int mChild;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewDetail = mView.findViewById(R.id.text_view_detail);
            mNumberPicker = mView.findViewById(R.id.number_picker);
        }
    }

    /**
     * Uses the platform ICU MessageFormat from API 24 (N) on and the ICU4J library on older
     * versions; both apply the locale's ordinal rules, so 2 becomes 2nd in English.
     */
    private String generateKidOrdinal(int number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return MessageFormat.format("{0,ordinal}", number);
        else
            return com.ibm.icu.text.MessageFormat.format("{0,ordinal}", number);
    }
}
