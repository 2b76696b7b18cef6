/*
 * Shows gender choices as icon-and-label items and marks the option whose id equals the held
 * gender through the views' selected state. A tap reports only the position. The caller decides
 * the new gender and passes it back through setGender, which stores it and rebinds every item.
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

public class ProfileGenderRecyclerViewAdapter extends RecyclerView.Adapter<ProfileGenderRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private int mGender;
    private List<Option> mOptions;
    private onClickListener mListener;

    public interface onClickListener {
        void onClick(int position);
    }

    public ProfileGenderRecyclerViewAdapter(Context context, int gender, List<Option> options, onClickListener listener) {
        mContext = context;
        mGender = gender;
        mOptions = options;
        mListener = listener;
    }

    @Override
    public ProfileGenderRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_profile_gender, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ProfileGenderRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mOptions.size()) {
            holder.mOption = mOptions.get(position);
            // The text colour selector is picked by position, not by option id, so the first three
            // options must come in the order these selectors expect; positions past 2 get no
            // colour here.
            switch (position) {
                case 0:
                    holder.mTextView.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_profile_gender_boy));
                    break;
                case 1:
                    holder.mTextView.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_profile_gender_girl));
                    break;
                case 2:
                    holder.mTextView.setTextColor(ContextCompat.getColorStateList(mContext, R.color.selector_option));
                    break;
            }
            holder.mTextView.setText(holder.mOption.name);
            // Text and image both use the selected state so their selectors mark the chosen
            // option; a gender matching no id leaves every item unselected.
            holder.mTextView.setSelected(mGender == holder.mOption.id);
            holder.mImageView.setImageDrawable(ContextCompat.getDrawable(mContext, holder.mOption.drawable));
            holder.mImageView.setSelected(mGender == holder.mOption.id);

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

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
        // A full rebind is used because the old and new selection can be any two items.
        notifyDataSetChanged();
    }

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
