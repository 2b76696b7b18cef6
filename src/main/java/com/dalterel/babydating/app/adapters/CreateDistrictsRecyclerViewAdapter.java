/*
 * Lists districts as item_district rows. Each row has a check box that is checked when the row's
 * option id equals one stored district id. Taps report the row position to the listener. The
 * caller then passes the chosen id to updateDistrict, which rebinds all rows so the check moves.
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

public class CreateDistrictsRecyclerViewAdapter extends RecyclerView.Adapter<CreateDistrictsRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Id of the checked district. A value that matches no option leaves every box unchecked.
     */
    private int mDistrict;
    private List<Option> mDistricts;

    private onClickListener mListener;

    public interface onClickListener {
        void onClick(int position);
    }

    public CreateDistrictsRecyclerViewAdapter(Context context, int district, List<Option> options, onClickListener listener) {
        mContext = context;
        mDistrict = district;
        mDistricts = options;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_district, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Reads the option at this position, relying on RecyclerView to ask only for positions
        // below getItemCount.
        holder.mDistrict = mDistricts.get(position);

        // With mDistrict 4, only rows whose option id is 4 get a checked box.
        holder.mCheckBox.setChecked(mDistrict == holder.mDistrict.id);
        holder.mTextView.setText(holder.mDistrict.name);

        holder.mView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDistricts.size();
    }

    /**
     * Rebinds every row, since the rows that gain and lose the check can be anywhere in the list.
     */
    public void updateDistrict(int district) {
        mDistrict = district;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public final View mView;
        public final TextView mTextView;
        public final CheckBox mCheckBox;

        /**
         * Declared as BaseObject but filled with an Option; only its id and name are read.
         */
        public BaseObject mDistrict;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = (TextView) mView.findViewById(R.id.text_view);
            mCheckBox = (CheckBox) mView.findViewById(R.id.check_box);
        }
    }
}
