/*
 * Shows parents as rows with an avatar, a name, a badge, wrapped child age tags, a profile text
 * and a hi button, and reports row and button taps as positions. onBindViewHolder calls
 * updateLayoutKids, which clears the kids layout and hands each child to addTextViewKid. That
 * method inflates a tag, measures it against the width left beside the avatar and button, and
 * appends it to the last row or starts a new one. generateAge turns each birthday into a day,
 * month or year text. The context must be an Activity, because addTextViewKid casts it to read the
 * screen size.
 */
package com.dalterel.babydating.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Child;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MapParentRecyclerViewAdapter extends RecyclerView.Adapter<MapParentRecyclerViewAdapter.ViewHolder>
{
    private Context mContext;
    private List<User> mParents;
    private List<Option> mProfiles;
    private onClickListener mListener;

    public MapParentRecyclerViewAdapter(Context context, List<User> parents, final onClickListener listener)
    {
        mContext = context;
        mParents = parents;
        mListener = listener;

        // The profile options are rebuilt from the application's list once, and each bind maps a
        // parent's profile ids to their texts through them.
        mProfiles = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getProfiles())
        {
            mProfiles.add(new Option(option));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_map_parent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        if (position < mParents.size())
        {
            User parent = mParents.get(position);
            String pic = parent.getDisplayPicUrl();

            // Only a null URL takes the placeholder branch, which also cancels any load left from
            // the holder's previous parent.
            if (pic != null)
            {
                Picasso.with(mContext).load(pic).placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewAvatar);
            }
            else
            {
                Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            holder.mTextViewName.setText(parent.name);
            holder.mTextViewNew.setVisibility(parent.isNew == 1 ? View.VISIBLE : View.GONE);

            // Rebuilt on every bind because the kids layout of a recycled holder still holds the
            // previous parent's tags.
            updateLayoutKids(parent, holder.mLayoutKids);

            holder.mTextViewProfile.setText(Utilities.getStringArrayFromIds(parent.profiles, mProfiles));

            holder.mButtonHi.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onClickHi(position);
                    }
                }
            });

            holder.mView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onClick(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return mParents.size();
    }

    private void updateLayoutKids(User parent, LinearLayout layout)
    {
        layout.removeAllViews();
        for (Child child : parent.children)
        {
            // The first row is added only when the layout is empty, so a parent with no children
            // leaves the layout with no rows at all.
            if (layout.getChildCount() == 0)
            {
                LinearLayout row = new LinearLayout(mContext);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.smaller_margin));

                row.setLayoutParams(layoutParams);
                row.setOrientation(LinearLayout.HORIZONTAL);

                layout.addView(row);
            }

            // The tag always goes into the newest row; addTextViewKid may append another row,
            // which then becomes the target for the next child.
            LinearLayout parentLayout = (LinearLayout) layout.getChildAt(layout.getChildCount()-1);

            addTextViewKid(layout, parentLayout, child);
        }
    }

    private void addTextViewKid(LinearLayout parent, LinearLayout layout, Child child)
    {
        View view = null;
        // Only genders 1, 2 and 3 have a layout; for any other value view stays null and the child
        // is skipped.
        switch (child.gender)
        {
            case 1:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_kid_boy, null);
                break;

            case 2:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_kid_girl, null);
                break;

            case 3:
                view = LayoutInflater.from(mContext).inflate(R.layout.item_kid_bump, null);
                break;
        }

        if (view == null) return;

        TextView textView = (TextView) view.findViewById(R.id.text_view);
        textView.setText(generateAge(child.birthday));

        Display display = ((Activity)mContext).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The space for tags is the screen width less four normal margins, the cover size and the
        // hi button width; e.g. 1080 px minus 4×32, 144 and 240 leaves 568 px.
        int width = size.x;

        width -= mContext.getResources().getDimensionPixelSize(R.dimen.normal_margin) * 4;
        width -= mContext.getResources().getDimensionPixelSize(R.dimen.parent_item_cover_size);
        width -= mContext.getResources().getDimensionPixelSize(R.dimen.btn_hi_width);

        // UNSPECIFIED specs measure the tag and the current row at their natural widths, since
        // neither has been laid out yet.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // If the tag would push the row past the limit, it starts a new row with the same bottom
        // margin; e.g. with 568 px free, a 500 px row and a 100 px tag give 600, so the tag wraps.
        if (view.getMeasuredWidth() + layout.getMeasuredWidth() > width)
        {
            LinearLayout row = new LinearLayout(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, mContext.getResources().getDimensionPixelSize(R.dimen.smaller_margin));

            row.setLayoutParams(layoutParams);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.addView(view);

            parent.addView(row);
        }
        else
        {
            layout.addView(view);
        }
    }

    /**
     * The birthday is in seconds, and both dates are cut to midnight so only calendar days count.
     * A date ahead gives days until it, under about a month gives days, up to 36 full months gives
     * months, and beyond that gives full years.
     */
    private String generateAge(long birthday)
    {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();

        birth.setTimeInMillis(birthday * 1000);

        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        birth.set(Calendar.HOUR_OF_DAY, 0);
        birth.set(Calendar.MINUTE, 0);
        birth.set(Calendar.SECOND, 0);
        birth.set(Calendar.MILLISECOND, 0);

        int diff_year = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int diff_month = diff_year * 12 + now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        int diff_date = now.get(Calendar.DATE) - birth.get(Calendar.DATE);
        int diff_day_in_year = now.get(Calendar.DAY_OF_YEAR) - birth.get(Calendar.DAY_OF_YEAR);

        long nowDate = now.getTimeInMillis();
        long birthDate = birth.getTimeInMillis();

        // Rounding to whole days absorbs a daylight-saving shift, where a midnight-to-midnight
        // span can be an hour over or under a multiple of 24 hours.
        int diff_day = (int)Math.round((nowDate - birthDate) / (double)(1000*60*60*24));

        // A negative difference means the date lies ahead, and the count is shown as positive,
        // e.g. a date 10 days away gives 10.
        if (diff_day < 0)
        {
            return String.format(mContext.getString(R.string.user_children_age_born), -diff_day);
        }
        else if (diff_month == 0 || (diff_month == 1 && diff_date < 0))
        {
            // Reached when in the same month, or in the next month before the
            // birth day; e.g. born 20 April, on 10 May this gives 20 days.
            return String.format(mContext.getString(R.string.user_children_age_day), diff_day);
        }
        else if (diff_month <= 36 ||
                (diff_month == 37 && diff_date < 0))
        {
            // A month is not complete until the birth day of the month is reached; e.g. born 15
            // January, on 10 March diff_month is 2 and diff_date is -5, so 1 month is shown.
            if (diff_date < 0)
            {
                // The 37 case lands here too: born 20 January 2019, on 10 February 2022 diff_month
                // is 37 and diff_date is -10, giving 36 months.
                return String.format(mContext.getString(R.string.user_children_age_month), diff_month - 1);
            }

            return String.format(mContext.getString(R.string.user_children_age_month), diff_month);
        }
        else
        {
            // Years drop by one while this year's birthday has not come yet; e.g. born 20 June
            // 2018, on 10 March 2022 diff_month is 45, and since March comes before June the
            // result is 3 years.
            if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                    || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && diff_date < 0))
            {
                return String.format(mContext.getString(R.string.user_children_age_year), diff_year - 1);
            }

            return String.format(mContext.getString(R.string.user_children_age_year), diff_year);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;

        public final ImageView mImageViewAvatar;
        public final TextView mTextViewName;
        public final TextView mTextViewNew;
        public final LinearLayout mLayoutKids;
        public final TextView mTextViewProfile;
        public final Button mButtonHi;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;

            mImageViewAvatar = (ImageView) mView.findViewById(R.id.image_view_avatar);
            mTextViewName = (TextView) mView.findViewById(R.id.text_view_name);
            mTextViewNew = (TextView) mView.findViewById(R.id.text_view_new);
            mLayoutKids = (LinearLayout) mView.findViewById(R.id.layout_kids);
            mTextViewProfile = (TextView) mView.findViewById(R.id.text_view_profile);
            mButtonHi = (Button) mView.findViewById(R.id.btn_hi);
        }
    }

    /**
     * Row taps and hi button taps, each with the position the row had when it was bound.
     */
    public interface onClickListener
    {
        void onClick(int position);

        void onClickHi(int position);
    }
}
