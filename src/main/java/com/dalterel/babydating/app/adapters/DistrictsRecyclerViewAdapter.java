/*
 * Lists district options as rows, each with a name and a checkbox that is ticked when the option
 * is in the caller's filter list. A row tap is passed to the listener as the bound position. The
 * receiver is expected to change the filter list and rebind. updateDistricts swaps the displayed
 * list and redraws every row, while the filter list stays the same.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.BaseObject;
import com.dalterel.babydating.models.Option;

import java.util.List;

public class DistrictsRecyclerViewAdapter extends RecyclerView.Adapter<DistrictsRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int pos);
    }

    private Context mContext;
    /**
     * The caller's selection list, read on every bind and never changed here. Rows show changes to
     * it only after a notify.
     */
    private List<Option> mFilterDistricts;
    private List<Option> mDistricts;
    private onClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mTextView;
        public final CheckBox mCheckBox;

        public BaseObject mDistrict;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mTextView = mView.findViewById(R.id.text_view);
            mCheckBox = mView.findViewById(R.id.check_box);
        }
    }

    public DistrictsRecyclerViewAdapter(Context context, List<Option> filterDistricts, List<Option> districts, onClickListener listener) {

        mContext = context;
        mFilterDistricts = filterDistricts;
        mDistricts = districts;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_district, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.mDistrict = mDistricts.get(position);
        // Resets the checkbox on every bind, because a reused row would otherwise keep the
        // previous district's state. Membership is decided by List.contains, and so by Option's
        // equals.
        holder.mCheckBox.setChecked(mFilterDistricts.contains(holder.mDistrict));
        holder.mTextView.setText(holder.mDistrict.name);

        // Captures the bind-time position, which is valid only for the list in use when the row
        // was bound.
        holder.mView.setOnClickListener(view -> {
            if (null != mListener) {
                mListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDistricts.size();
    }

    /**
     * Replaces the displayed list by reference and rebinds all rows. The filter list is unchanged,
     * so districts that are still selected stay ticked.
     */
    public void updateDistricts(List<Option> districts) {
        mDistricts = districts;
        notifyDataSetChanged();
    }
}
