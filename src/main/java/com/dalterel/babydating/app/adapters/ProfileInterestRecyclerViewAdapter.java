/*
 * Displays interest options where an option listed twice appears first as an icon row and then, at
 * its repeated position, as an expanded panel of its sub-options. getItemViewType tells the two
 * apart, onCreateViewHolder picks the matching layout and holder, and onBindViewHolder fills it
 * from the shared mInterests id list. Sub-option chips are laid out by updateLayout and
 * addTextView, which wrap them into horizontal rows that fit the screen width. Clicks go to the
 * onClickListener, either as a row position or as a parent position plus a sub-option index.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.design.internal.ForegroundLinearLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Option;

import java.util.List;

public class ProfileInterestRecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Also used to inflate chips and to read the display, so it must be an AppCompatActivity for
     * the cast in addTextView to succeed.
     */
    private Context mContext;

    /**
     * Ids of selected sub-options; an interest row counts as selected when any of its sub-option
     * ids is in here. It is held by reference and read on every bind, so a change shows only once
     * the affected rows are rebound.
     */
    private List<Integer> mInterests;
    /**
     * Row model; an option may appear twice, and its second occurrence is the expanded
     * sub-interest panel for the first.
     */
    private List<Option> mOptions;
    /**
     * May be null; every click handler checks it before calling.
     */
    private onClickListener mListener;

    public ProfileInterestRecyclerViewAdapter(Context context, List<Integer> interests,
            List<Option> options, onClickListener listener) {
        this.mContext = context;
        this.mInterests = interests;
        this.mOptions = options;
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 6: interest row, 7: expanded sub-interest row
        switch (viewType) {
            case 6:
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_option_interests, parent, false);
                return new InterestViewHolder(view);

            case 7:
                View subview = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_option_sub_interests, parent, false);
                return new SubInterestViewHolder(subview);
        }

        // Reached only for a viewType other than 6 or 7, which getItemViewType never returns.
        return new InterestViewHolder(null);
    }

    @Override
    public int getItemViewType(int position) {
        // The first occurrence of an option is its interest row; a repeated one is its sub-interest row
        Option option = mOptions.get(position);
        // Example: for options [A, B, C, A], position 0 finds A at index 0 and gets type 6, while
        // position 3 also finds A at index 0, so 0 != 3 gives type 7. indexOf uses equals, so two
        // distinct options that compare equal also count as a repeat.
        return mOptions.indexOf(option) == position ? 6 : 7;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position < mOptions.size()) {

            switch (getItemViewType(position)) {
                case 6:
                    final InterestViewHolder vh = (InterestViewHolder) holder;
                    vh.mOption = mOptions.get(position);
                    // The row, its label and its icon all take the same selected state, which is
                    // true when at least one sub-option id appears in mInterests.
                    vh.mView.setSelected(isContain(mInterests, vh.mOption.subOptions));
                    vh.mTextView.setText(vh.mOption.name);
                    vh.mTextView.setSelected(isContain(mInterests, vh.mOption.subOptions));
                    vh.mImageView.setImageDrawable(
                            ContextCompat.getDrawable(mContext, vh.mOption.drawable));
                    vh.mImageView.setSelected(isContain(mInterests, vh.mOption.subOptions));
                    // The lambda captures the position this row was bound at, so the listener
                    // receives that index into mOptions.
                    vh.mView.setOnClickListener(view -> {
                        if (mListener != null) {
                            mListener.onClick(position);
                        }
                    });

                    break;

                case 7:
                    SubInterestViewHolder svh = (SubInterestViewHolder) holder;
                    svh.mOption = mOptions.get(position);

                    // Rebuilds the chip rows on every bind, and each chip's click reports this
                    // row's position as the parent position.
                    updateLayout(svh.mInterestsLinearLayout, svh.mOption.subOptions, mInterests,
                            R.layout.item_user_sub_interest, position);

                    // indexOf returns the first occurrence, which is the parent interest row's
                    // position, and that position modulo 3 picks the arrow. Index 4 gives 4 % 3 =
                    // 1 and shows only the middle arrow, while index 0, 3 or 6 shows only the left
                    // one.
                    switch (mOptions.indexOf(svh.mOption) % 3) {
                        case 0:
                            svh.mImageViewArrowLeft.setVisibility(View.VISIBLE);
                            svh.mImageViewArrowMiddle.setVisibility(View.INVISIBLE);
                            svh.mImageViewArrowRight.setVisibility(View.INVISIBLE);
                            break;

                        case 1:
                            svh.mImageViewArrowLeft.setVisibility(View.INVISIBLE);
                            svh.mImageViewArrowMiddle.setVisibility(View.VISIBLE);
                            svh.mImageViewArrowRight.setVisibility(View.INVISIBLE);
                            break;

                        case 2:
                            svh.mImageViewArrowLeft.setVisibility(View.INVISIBLE);
                            svh.mImageViewArrowMiddle.setVisibility(View.INVISIBLE);
                            svh.mImageViewArrowRight.setVisibility(View.VISIBLE);
                            break;
                    }

                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return mOptions.size();
    }

    /**
     * Returns true at the first option whose id is in interests; an empty options list gives
     * false.
     */
    private boolean isContain(List<Integer> interests, List<Option> options) {
        for (Option option : options) {
            if (interests.contains(option.id)) {
                return true;
            }
        }

        return false;
    }

    private void updateLayout(LinearLayout layout, List<Option> options,
            List<Integer> interests, int resId, int parentPosition) {
        // Holders are recycled, so chips from an earlier bind have to be cleared before new ones
        // are added.
        layout.removeAllViews();
        for (Option option : options) {
            // Only the first pass creates a row here. After that, addTextView adds rows when a
            // chip does not fit, so the last child is always the row to append to.
            if (layout.getChildCount() == 0) {
                LinearLayout l = new LinearLayout(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The bottom margin separates consecutive chip rows.
                layoutParams.setMargins(0, 0, 0,
                        mContext.getResources().getDimensionPixelSize(R.dimen.smaller_margin));
                l.setLayoutParams(layoutParams);
                l.setOrientation(LinearLayout.HORIZONTAL);
                layout.addView(l);
            }

            // subPosition comes from indexOf, so if sub-options repeat, a chip reports the first
            // matching index.
            addTextView(layout,
                    (LinearLayout) layout.getChildAt(layout.getChildCount() - 1),
                    option.name,
                    resId,
                    interests.contains(option.id),
                    parentPosition,
                    options.indexOf(option));
        }
    }

    private void addTextView(LinearLayout layout, LinearLayout linearLayout,
            String text, int resId, boolean selected,
            int parentPosition, int subPosition) {

        // Inflated without a parent so it can be measured first and then placed into whichever row
        // has room.
        View view = LayoutInflater.from(mContext).inflate(resId, null);

        ForegroundLinearLayout mLayout = (ForegroundLinearLayout) view.findViewById(R.id.layout);
        TextView textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText(text);
        mLayout.setSelected(selected);

        view.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.onClickSubInterest(parentPosition, subPosition);
            }
        });

        // Available row width is the display width minus one normal_margin on each side. For
        // example, a 1080 px display with a 48 px margin leaves 984 px.
        Display display = ((AppCompatActivity) mContext).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x - (mContext.getResources()
                .getDimensionPixelSize(R.dimen.normal_margin) * 2);

        // Both views are measured with UNSPECIFIED specs, so their measured widths are natural
        // widths that no parent constrains.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int viewWidth = view.getMeasuredWidth();
        int layoutWidth = linearLayout.getMeasuredWidth();

        // With 984 px available, a row already 900 px wide and a 120 px chip give 1020 > 984, so
        // the chip starts a new row with the same params as the first row. Otherwise the chip
        // joins the current row.
        if (viewWidth + layoutWidth > width) {
            LinearLayout l = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0,
                    mContext.getResources().getDimensionPixelSize(R.dimen.smaller_margin));
            l.setLayoutParams(layoutParams);
            l.setOrientation(LinearLayout.HORIZONTAL);
            l.addView(view);
            layout.addView(l);
        } else {
            linearLayout.addView(view);
        }
    }

    /**
     * onClick receives the position of an interest row; onClickSubInterest receives the position
     * of the expanded row and the chip's index in its sub-option list.
     */
    public interface onClickListener {
        void onClick(int position);

        void onClickSubInterest(int parentPosition, int subPosition);
    }

    /**
     * Holds the expanded panel: the container that updateLayout fills with chip rows, and three
     * arrow images of which onBindViewHolder shows exactly one.
     */
    public class SubInterestViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public final LinearLayout mInterestsLinearLayout;

        public final ImageView mImageViewArrowLeft;
        public final ImageView mImageViewArrowMiddle;
        public final ImageView mImageViewArrowRight;

        /**
         * Set on each bind to the option whose sub-options are shown.
         */
        public Option mOption;

        public SubInterestViewHolder(View view) {
            super(view);
            mView = view;

            mInterestsLinearLayout = (LinearLayout) mView.findViewById(R.id.layout_interests);

            mImageViewArrowLeft = (ImageView) mView.findViewById(R.id.image_view_arrow_left);
            mImageViewArrowMiddle = (ImageView) mView.findViewById(R.id.image_view_arrow_middle);
            mImageViewArrowRight = (ImageView) mView.findViewById(R.id.image_view_arrow_right);
        }
    }

    /**
     * Holds an interest row's label and icon; the whole item view receives the click listener and
     * the selected state.
     */
    public class InterestViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public final TextView mTextView;
        public final ImageView mImageView;

        public Option mOption;

        public InterestViewHolder(View view) {
            super(view);
            mView = view;

            mTextView = (TextView) mView.findViewById(R.id.text_view);
            mImageView = (ImageView) mView.findViewById(R.id.image_view);
        }
    }
}
