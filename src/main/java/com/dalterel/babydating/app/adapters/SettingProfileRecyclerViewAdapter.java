/*
 * Shows a settings list with one row per string in the given array, with each row's title taken
 * from that string. Row 0 is the notification row: it shows a subtitle and a switch whose checked
 * state comes from the MyApplication singleton. Row 1 shows the current app language as detail
 * text, and the other rows show an empty detail. Settings are read at bind time, so a later
 * notifyDataSetChanged picks up changes. Taps report only the row position to the listener, which
 * must map positions back to the array order.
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
import com.dalterel.babydating.app.MyApplication;

public class SettingProfileRecyclerViewAdapter extends RecyclerView.Adapter<SettingProfileRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private String[] mTexts;
    private onClickListener mListener;

    public SettingProfileRecyclerViewAdapter(Context context, String[] texts, onClickListener listener) {
        mContext = context;
        mTexts = texts;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_setting, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // Skips binding for positions past the array; getItemCount returns the array length, so
        // this guard normally always passes.
        if (position < mTexts.length) {
            viewHolder.mText = mTexts[position];
            viewHolder.mTextViewTitle.setText(viewHolder.mText);

            // Only the first row has a subtitle; every other row collapses it with GONE so it
            // takes no space.
            viewHolder.mTextViewSubtitle.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

            // The second row shows the current app language
            if (position == 1) {
                // Only the codes "en" and "tc" set a label; any other code sets no detail text on
                // this row.
                switch (MyApplication.getInstance().getAppLanguage()) {
                    case "en":
                        viewHolder.mTextViewDetail.setText(mContext.getString(R.string.english));
                        break;
                    case "tc":
                        viewHolder.mTextViewDetail.setText(mContext.getString(R.string.chinese));
                        break;
                }
            } else {
                // Holders are recycled, so rows other than row 1 clear text that may be left over
                // from an earlier language row.
                viewHolder.mTextViewDetail.setText(null);
            }
            viewHolder.mTextViewDetail.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            viewHolder.mSwitch.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
            // The checked state is set on every row, but only row 0 makes the switch visible.
            viewHolder.mSwitch.setChecked(MyApplication.getInstance().getIsNotification());

            // The lambda captures the position at bind time, which stays correct only while rows
            // are not inserted or moved without a rebind.
            viewHolder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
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
     * Callback the host implements to react to a tapped row by its index.
     */
    public interface onClickListener {
        void onClick(int position);
    }
}
