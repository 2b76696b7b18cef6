/*
 * Shows a fixed array of setting titles as tappable rows using the item_setting layout, with the
 * subtitle and switch hidden and the detail view shown. A tap reports the row's array index to the
 * listener.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.dalterel.babydating.R;

public class SettingInformationRecyclerViewAdapter extends RecyclerView.Adapter<SettingInformationRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private String[] mTexts;
    private onClickListener mListener;

    public SettingInformationRecyclerViewAdapter(Context context, String[] texts, onClickListener listener) {
        mContext = context;
        mTexts = texts;
        mListener = listener;
    }

    @Override
    public SettingInformationRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached; the RecyclerView attaches it and the parent supplies layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_setting, parent, false);
        return new SettingInformationRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SettingInformationRecyclerViewAdapter.ViewHolder holder, final int position) {
        // An index outside the array leaves the holder as it was.
        if (position < mTexts.length) {
            holder.mText = mTexts[position];
            holder.mTextViewTitle.setText(holder.mText);
            // All three visibilities are set on every bind, so a row never depends on the state a
            // recycled holder had before.
            holder.mTextViewSubtitle.setVisibility(View.GONE);
            holder.mTextViewDetail.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            // The listener receives the array index captured at bind time, which also identifies
            // the tapped title in mTexts.
            holder.mView.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is the array length, so an empty array gives no rows.
        return mTexts.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextViewTitle;
        public final TextView mTextViewSubtitle;
        public final TextView mTextViewDetail;
        public final Switch mSwitch;

        public String mText;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewTitle = mView.findViewById(R.id.text_view_title);
            mTextViewSubtitle = mView.findViewById(R.id.text_view_subtitle);
            mTextViewDetail = mView.findViewById(R.id.text_view_detail);
            mSwitch = mView.findViewById(R.id.i_switch);
        }
    }

    /**
     * Receives the index into the titles array of the tapped row.
     */
    public interface onClickListener {
        void onClick(int index);
    }
}
