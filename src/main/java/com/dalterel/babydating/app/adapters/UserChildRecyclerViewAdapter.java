/*
 * Lays out a user's children as fixed-width two-column cards with an avatar, name, age and
 * interests, and reports taps by position. The avatar loads through Picasso with a placeholder,
 * and a missing picture cancels any pending load. Age text comes from comparing the birthday,
 * stored in seconds, with today, both truncated to midnight, and picks days, months or years.
 * Interest ids are turned into names by matching them against the app-wide interest options.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.List;

public class UserChildRecyclerViewAdapter extends RecyclerView.Adapter<UserChildRecyclerViewAdapter.ViewHolder> {

    private Context mContext;

    private List<Child> mChildren;

    private onClickListener mListener;

    private int mWidth;

    public UserChildRecyclerViewAdapter(Context context, List<Child> children, onClickListener listener) {
        mContext = context;

        mChildren = children;

        mListener = listener;

        // Item width for two columns with padding around and between them
        Display mDisplay = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        mDisplay.getSize(size);
        int margin = mContext.getResources().getDimensionPixelSize(R.dimen.normal_padding);
        // For a 1080 px screen with 48 px padding: (1080 - 240) / 2 = 420 px per card.
        mWidth = (size.x - margin * 5) / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_child, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ViewGroup.LayoutParams layoutParams = viewHolder.mView.getLayoutParams();
        layoutParams.width = mWidth;
        viewHolder.mView.setLayoutParams(layoutParams);

        if (position < mChildren.size()) {
            viewHolder.mChild = mChildren.get(position);

            // A null or empty picture URL falls through to the placeholder branch.
            if (viewHolder.mChild.pic != null && !viewHolder.mChild.pic.isEmpty()) {
                Picasso.with(mContext)
                        .load(viewHolder.mChild.pic)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(viewHolder.mImageViewAvatar);
            } else {
                // Cancelling matters on recycled holders, where a still-running load for an
                // earlier child would otherwise replace the placeholder.
                Picasso.with(mContext).cancelRequest(viewHolder.mImageViewAvatar);
                viewHolder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            viewHolder.mTextViewName.setText(viewHolder.mChild.name);

            viewHolder.mTextViewAge.setText(generateAge(viewHolder.mChild.birthday));

            // Interests must not be null; an empty list hides the whole interests block.
            viewHolder.mLayoutInterests.setVisibility(viewHolder.mChild.interests.isEmpty() ? View.GONE : View.VISIBLE);
            viewHolder.mTextViewInterests.setText(generateInterests(viewHolder.mChild.interests));

            viewHolder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mChildren.size();
    }

    // Age as days under one month, months up to three years, years after that;
    // a future birthday gives the days until birth
    private String generateAge(long birthday) {
        Calendar now = Calendar.getInstance();

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(birthday * 1000);

        int mYearDiff, mMonthDiff, mDayOfMonthDiff, mDayOfYearDiff;

        // Zeroing the time of day on both dates makes the differences count calendar dates rather
        // than hours.
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);

        endDate.set(Calendar.HOUR_OF_DAY, 0);
        endDate.set(Calendar.MINUTE, 0);
        endDate.set(Calendar.SECOND, 0);
        endDate.set(Calendar.MILLISECOND, 0);

        // Month difference spans years: 2 years and 3 months apart gives 2 * 12 + 3 = 27.
        mYearDiff = now.get(Calendar.YEAR) - endDate.get(Calendar.YEAR);
        mMonthDiff = mYearDiff * 12 + now.get(Calendar.MONTH) - endDate.get(Calendar.MONTH);
        mDayOfMonthDiff = now.get(Calendar.DAY_OF_MONTH) - endDate.get(Calendar.DAY_OF_MONTH);
        mDayOfYearDiff = now.get(Calendar.DAY_OF_YEAR) - endDate.get(Calendar.DAY_OF_YEAR);

        // Whole days from the millisecond gap divided by 86,400,000, rounded to the nearest day; a
        // birthday ten days ago gives 10.
        int mDayDiff = (int) Math.round((now.getTimeInMillis() - endDate.getTimeInMillis()) / (double) (1000 * 60 * 60 * 24));

        // A future birthday gives a count of days until birth, shown as a positive number.
        if (mDayDiff < 0) {
            return String.format(mContext.getString(R.string.user_children_age_born), -mDayDiff);
        } else {
            if (mYearDiff == 0 || mMonthDiff == 1) {
                // Under one full month uses days; born on the 20th of one month, checked on the
                // 10th of the next, gives mMonthDiff 1 and mDayOfMonthDiff -10, so days are shown.
                if (mMonthDiff == 0 || (mMonthDiff == 1 && mDayOfMonthDiff < 0)) {
                    return String.format(mContext.getString(R.string.user_children_age_day), mDayDiff);
                } else {
                    if (mMonthDiff > 37 || (mMonthDiff == 37 && mDayOfMonthDiff >= 0)) {
                        if (mDayOfYearDiff < 0) {
                            return String.format(mContext.getString(R.string.user_children_age_year), mYearDiff - 1);
                        } else {
                            return String.format(mContext.getString(R.string.user_children_age_year), mYearDiff);
                        }
                    } else {
                        // A month is not counted until its day of the month is reached: born on
                        // the 15th, checked on the 10th two months later, gives 2 - 1 = 1 month.
                        if (mDayOfMonthDiff < 0) {
                            return String.format(mContext.getString(R.string.user_children_age_month), mMonthDiff - 1);
                        } else {
                            return String.format(mContext.getString(R.string.user_children_age_month), mMonthDiff);
                        }
                    }
                }
            } else {
                // Years are used once a child is past 37 months, or at exactly 37 months with the
                // day of the month reached.
                if (mMonthDiff > 37 || (mMonthDiff == 37 && mDayOfMonthDiff >= 0)) {
                    // One year is taken off when this year's birthday is still ahead: born on the
                    // 20th of a month, checked on the 10th of the same month four years later,
                    // shows 3 years.
                    if (now.get(Calendar.MONTH) < endDate.get(Calendar.MONTH)
                            || (now.get(Calendar.MONTH) == endDate.get(Calendar.MONTH) && mDayOfMonthDiff < 0)) {
                        return String.format(mContext.getString(R.string.user_children_age_year), mYearDiff - 1);
                    } else {
                        return String.format(mContext.getString(R.string.user_children_age_year), mYearDiff);
                    }
                } else {
                    // Up to about three years stays in months, such as 37 months with the day not
                    // yet reached showing 36.
                    if (mDayOfMonthDiff < 0) {
                        return String.format(mContext.getString(R.string.user_children_age_month), mMonthDiff - 1);
                    } else {
                        return String.format(mContext.getString(R.string.user_children_age_month), mMonthDiff);
                    }
                }
            }
        }
    }

    /**
     * Names follow the order of the app's interest options rather than the order of the ids; ids
     * with no matching option are skipped.
     */
    private String generateInterests(List<Integer> interestIds) {
        String string = "";
        List<Option> interests = MyApplication.getInstance().getInterests();
        for (Option interest : interests) {
            if (interestIds.indexOf(interest.id) >= 0) {
                string += interest.name + ", ";
            }
        }
        // Removes the trailing ", " separator; no matches gives an empty string.
        string = !string.isEmpty() ? string.substring(0, string.length() - 2) : "";
        return string;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final ImageView mImageViewAvatar;
        public final TextView mTextViewName;
        public final TextView mTextViewAge;
        public final LinearLayout mLayoutInterests;
        public final TextView mTextViewInterests;

        public Child mChild;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mImageViewAvatar = mView.findViewById(R.id.image_view_avatar);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewAge = mView.findViewById(R.id.text_view_age);
            mLayoutInterests = mView.findViewById(R.id.layout_interests);
            mTextViewInterests = mView.findViewById(R.id.text_view_interests);
        }
    }

    public interface onClickListener {
        void onClick(int position);
    }
}
