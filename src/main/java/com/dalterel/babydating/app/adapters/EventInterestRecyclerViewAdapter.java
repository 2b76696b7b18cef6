/*
 * Shows a list of interest options where at most one row is marked, the one whose id equals the
 * event's single interest value. Selection is worked out only when a row is bound, so after the
 * caller changes the event's interest it must ask for a rebind to move the mark. Taps only report
 * the row position to the listener and change nothing here.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Event;
import com.dalterel.babydating.models.Option;

import java.util.List;

public class EventInterestRecyclerViewAdapter extends RecyclerView.Adapter<EventInterestRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int position);
    }

    private Context mContext;
    private Event mEvent;
    private List<Option> mOptions;

    private onClickListener mListener;

    public EventInterestRecyclerViewAdapter(Context context, Event event, List<Option> options, onClickListener listener) {
        mContext = context;
        mEvent = event;
        mOptions = options;
        mListener = listener;
    }

    @Override
    public EventInterestRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option_interests, parent, false);
        return new EventInterestRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventInterestRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Positions past the end of the options list are skipped, leaving the row as it was.
        if (position < mOptions.size()) {
            holder.mOption = mOptions.get(position);

            // An id comparison gives single choice: if the interest is 4, only the option with id
            // 4 is selected, and if no option has that id no row is.
            holder.mView.setSelected(holder.mOption.id == mEvent.interest);

            holder.mTextView.setText(holder.mOption.name);
            holder.mTextView.setSelected(holder.mOption.id == mEvent.interest);

            holder.mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, holder.mOption.drawable));
            holder.mImageView.setSelected(holder.mOption.id == mEvent.interest);

            // The position passed on is the one from this bind, so the caller maps it back to an
            // option in its own list.
            holder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextView;
        public final ImageView mImageView;

        public Option mOption;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mTextView = mView.findViewById(R.id.text_view);
            mImageView = mView.findViewById(R.id.image_view);
        }
    }
}
