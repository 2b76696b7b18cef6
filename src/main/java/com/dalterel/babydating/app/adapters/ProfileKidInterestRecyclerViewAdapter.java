/*
 * Lists options as single-level icon rows, where a row, its label and its icon are selected when
 * the option's own id is in the shared mInterests list. Each tap reports the bound position to the
 * optional onClickListener.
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
import com.dalterel.babydating.models.Option;

import java.util.List;

public class ProfileKidInterestRecyclerViewAdapter
        extends RecyclerView.Adapter<ProfileKidInterestRecyclerViewAdapter.ViewHolder> {

    private Context mContext;

    /**
     * Selected option ids, held by reference and checked on every bind.
     */
    private List<Integer> mInterests;
    private List<Option> mOptions;
    /**
     * May be null; the click handler checks it before each call.
     */
    private onClickListener mListener;

    public ProfileKidInterestRecyclerViewAdapter(Context context, List<Integer> interests,
            List<Option> options, onClickListener listener) {
        this.mContext = context;
        this.mInterests = interests;
        this.mOptions = options;
        this.mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_option_interests, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Skips binding for a position past the end of mOptions.
        if (position < mOptions.size()) {
            holder.mOption = mOptions.get(position);
            // Selection tests the option's own id, not the ids of any sub-options.
            holder.mView.setSelected(mInterests.contains(holder.mOption.id));
            holder.mTextView.setText(holder.mOption.name);
            holder.mTextView.setSelected(mInterests.contains(holder.mOption.id));
            holder.mImageView.setImageDrawable(
                    ContextCompat.getDrawable(mContext, holder.mOption.drawable));
            holder.mImageView.setSelected(mInterests.contains(holder.mOption.id));
            // The captured position is the one this row was bound at.
            holder.mView.setOnClickListener(view -> {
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

    private boolean isContain(List<Integer> interests, List<Option> options) {
        for (Option option : options) {
            if (interests.contains(option.id)) {
                return true;
            }
        }

        return false;
    }

    /**
     * onClick receives the tapped row's index in mOptions.
     */
    public interface onClickListener {
        void onClick(int position);
    }

    /**
     * Holds the label and icon views found once at creation; mOption is refreshed on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public final TextView mTextView;
        public final ImageView mImageView;

        public Option mOption;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mTextView = (TextView) mView.findViewById(R.id.text_view);
            mImageView = (ImageView) mView.findViewById(R.id.image_view);
        }
    }
}
