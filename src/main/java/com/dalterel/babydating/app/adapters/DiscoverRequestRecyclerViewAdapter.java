/*
 * Shows a list of Request objects as cards of one fixed width, with the requesting user's avatar
 * and name, a district, a title, and a line joining the request type with how long ago the request
 * was created. The constructor measures the display once and copies the app-wide type options.
 * Each bind resolves the district and type ids and turns the creation time into relative text. A
 * card tap reaches the listener as the bound position.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.Request;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiscoverRequestRecyclerViewAdapter extends RecyclerView.Adapter<DiscoverRequestRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int pos);
    }

    private Context mContext;
    private List<Request> mRequests;
    /**
     * Screen width minus three paddings; for example, 1080 - 3 × 16 = 1032 px. It is computed
     * once, in the constructor.
     */
    private int mWidth;
    private onClickListener mListener;

    /**
     * Copied type options, used to turn each request's type id into its name.
     */
    private List<Option> mTypes;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final TextView mTextViewDistrict, mTextViewTitle, mTextViewUserName, mTextViewTypeDatetime;
        public final ImageView mImageViewUserAvatar;

        /**
         * Replaced on each bind, since holders are reused for other rows.
         */
        public Request mRequest;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mTextViewDistrict = mView.findViewById(R.id.text_view_district);
            mTextViewTitle = mView.findViewById(R.id.text_view_title);
            mImageViewUserAvatar = mView.findViewById(R.id.image_view_user_avatar);
            mTextViewUserName = mView.findViewById(R.id.text_view_user_name);
            mTextViewTypeDatetime = mView.findViewById(R.id.text_view_type_datetime);
        }
    }

    public DiscoverRequestRecyclerViewAdapter(Context context, List<Request> requests, onClickListener listener) {

        mContext = context;
        mRequests = requests;
        mListener = listener;

        WindowManager w = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();

        d.getSize(size);

        mWidth = size.x- mContext.getResources().getDimensionPixelSize(R.dimen.normal_padding) * 3;

        mTypes = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getTypes()) {
            mTypes.add(new Option(option));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_request, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Applies mWidth to every reused item on bind, overriding the layout's own width.
        ViewGroup.LayoutParams lp = holder.mView.getLayoutParams();
        lp.width = mWidth;
        holder.mView.setLayoutParams(lp);

        // Skips binding for a position outside the list and leaves the previous content in place.
        if (position < mRequests.size()) {
            holder.mRequest = mRequests.get(position);

            // Reads user.pic directly, so every request must carry a non-null user. A null or
            // empty pic selects the placeholder.
            if (holder.mRequest.user.pic != null && !holder.mRequest.user.pic.isEmpty()) {
                Picasso.with(mContext).load(holder.mRequest.user.pic)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewUserAvatar);
            }
            else {
                // Cancels a load still running for a previously bound request, so it cannot
                // replace the placeholder.
                Picasso.with(mContext).cancelRequest(holder.mImageViewUserAvatar);
                holder.mImageViewUserAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            holder.mTextViewUserName.setText(holder.mRequest.user.name);

            String district = ((Option)Utilities.getObjectById(holder.mRequest.district, MyApplication.getInstance().getDistricts())).name;
            holder.mTextViewDistrict.setText(district);
            // INVISIBLE keeps the district view's space when the name is empty, so the other texts
            // keep their positions.
            holder.mTextViewDistrict.setVisibility(district.isEmpty() ? View.INVISIBLE : View.VISIBLE);

            holder.mTextViewTitle.setText(holder.mRequest.name);

            // Gives "<type name> · <relative time>". The type lookup is cast and read directly, so
            // the id must resolve to an Option.
            String type = ((Option)Utilities.getObjectById(holder.mRequest.type, mTypes)).name + " · " + getRelativeDate(holder.mRequest.createdAt);
            holder.mTextViewTypeDatetime.setText(type);

            holder.mView.setOnClickListener(view -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mRequests.size();
    }

    /**
     * createdAt is in seconds and is converted to milliseconds before being compared with the
     * current time.
     */
    private String getRelativeDate(long timestamp) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);

        long now = Calendar.getInstance().getTimeInMillis();

        return getRelativeTimeSpanString(calendar.getTimeInMillis(), now);
    }

    /**
     * Picks a unit from the elapsed milliseconds, truncating toward zero. For example, 90 minutes
     * is not under an hour but is under a day, so hours = 1 and the hours_ago plural is used.
     */
    private String getRelativeTimeSpanString(long startTime, long currentTime) {

        long minute = DateUtils.MINUTE_IN_MILLIS;
        long hour = DateUtils.HOUR_IN_MILLIS;
        long day = DateUtils.DAY_IN_MILLIS;
        // A "month" here is a flat 30 days. DAY_IN_MILLIS is a long, so the product does not
        // overflow.
        long month = 30 * DateUtils.DAY_IN_MILLIS;

        // A creation time in the future gives a negative difference, which lands in this branch
        // with a count of zero or below.
        if (currentTime - startTime < hour) {
            int minutes = (int) ((currentTime - startTime) / minute);
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            return mContext.getResources().getQuantityString(R.plurals.minutes_ago, minutes, minutes);
        }
        if (currentTime - startTime < day) {
            int hours = (int) ((currentTime - startTime) / hour);
            return mContext.getResources().getQuantityString(R.plurals.hours_ago, hours, hours);
        }
        if (currentTime - startTime < month) {
            int days = (int) ((currentTime - startTime) / day);
            return mContext.getResources().getQuantityString(R.plurals.days_ago, days, days);
        }

        // At 30 days or more, shows the start date with an abbreviated month and the year, instead
        // of a relative phrase.
        return DateUtils.formatDateTime(mContext, startTime, DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_YEAR);
    }
}
