/*
 * Shows a list of age options as rows and marks a row as selected when the event's age list holds
 * that option's id. A tap on a row only reports its position to the listener. The adapter never
 * changes the event's ages itself, so the caller edits that list and asks for a rebind to refresh
 * the marks. getAges hands back the same list the rows are checked against, so the caller reads
 * the current choice from it.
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

public class EventAgeRecyclerViewAdapter extends RecyclerView.Adapter<EventAgeRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int position);
    }

    private Context mContext;
    private Event mEvent;
    private List<Option> mAges;

    private onClickListener mListener;

    public EventAgeRecyclerViewAdapter(Context context, Event event, List<Option> ages, onClickListener listener) {
        mContext = context;
        mEvent = event;
        mAges = ages;
        mListener = listener;
    }

    @Override
    public EventAgeRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option_age, parent, false);
        return new EventAgeRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventAgeRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Positions past the end of the options list are left unbound, so the row keeps whatever
        // it showed before.
        if (position < mAges.size()) {
            // The holder keeps the option it shows, so the row's state can be read back from the
            // holder.
            holder.mAge = mAges.get(position);

            // Row, text and image all get the same selected flag, so the item layout can style any
            // of the three from its selected state.
            holder.mView.setSelected(mEvent.ages.contains(holder.mAge.id));

            holder.mTextView.setText(holder.mAge.name);
            holder.mTextView.setSelected(mEvent.ages.contains(holder.mAge.id));

            holder.mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, holder.mAge.drawable));
            holder.mImageView.setSelected(mEvent.ages.contains(holder.mAge.id));

            // The listener gets the position captured at this bind, not a position looked up at
            // tap time.
            holder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mAges.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextView;
        public final ImageView mImageView;

        public Option mAge;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mTextView = mView.findViewById(R.id.text_view);
            mImageView = mView.findViewById(R.id.image_view);
        }
    }


    // Methods
    public List<Integer> getAges() {
        // Returns the event's own list rather than a new one, so changes made through it are seen
        // by the next bind.
        return mEvent.ages;
    }
}
