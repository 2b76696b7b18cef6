/*
 * Shows a list of User objects as cards of one fixed width, each with an avatar, a name, a
 * district, a profile summary and a "Hi" button. The constructor measures the screen once and
 * copies the app-wide profile options. Each bind resolves the district and profile ids into
 * display text. A tap on the card and a tap on the button reach the listener as two different
 * callbacks, both carrying the bound position.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.dalterel.babydating.utils.Utilities;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DiscoverParentRecyclerViewAdapter extends RecyclerView.Adapter<DiscoverParentRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int pos);
        /**
         * Called from the "Hi" button. A tap there is handled by the button itself and does not
         * also fire onClick.
         */
        void onClickHi(int pos);
    }

    private Context mContext;
    private List<User> mParents;
    /**
     * (screen width - 5 × padding) / 2; for example, with 1080 px and 16 px padding, 500 px.
     */
    private int mWidth;
    private onClickListener mListener;

    /**
     * Copies made with the Option copy constructor and used only to turn profile ids into text on
     * bind.
     */
    private List<Option> mProfiles;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mImageViewAvatar;
        public final TextView mTextViewName, mTextViewDistrict, mTextViewProfile;
        public final Button mButtonHi;

        /**
         * Replaced on each bind because holders are recycled.
         */
        public User mParent;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mImageViewAvatar = mView.findViewById(R.id.image_view_avatar);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewDistrict = mView.findViewById(R.id.text_view_district);
            mTextViewProfile = mView.findViewById(R.id.text_view_profile);
            mButtonHi = mView.findViewById(R.id.btn_hi);
        }
    }

    public DiscoverParentRecyclerViewAdapter(Context context, List<User> parents, onClickListener listener) {

        mContext = context;
        mParents = parents;
        mListener = listener;

        WindowManager w = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();

        d.getSize(size);

        mWidth = (size.x - mContext.getResources().getDimensionPixelSize(R.dimen.normal_padding) * 5) / 2;

        mProfiles = new ArrayList<>();
        for (Option option : MyApplication.getInstance().getProfiles()) {
            mProfiles.add(new Option(option));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_parent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Overrides the layout width on every bind so that reused views keep the computed width.
        ViewGroup.LayoutParams lp = holder.mView.getLayoutParams();
        lp.width = mWidth;
        holder.mView.setLayoutParams(lp);

        // A position at or past the list size skips binding and leaves the old content showing.
        if (position < mParents.size()) {
            holder.mParent = mParents.get(position);

            String url = holder.mParent.getDisplayPicUrl();
            // Only a null URL selects the placeholder here; an empty string still goes to Picasso.
            if (url != null) {
                Picasso.with(mContext).load(url)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewAvatar);
            }
            else {
                // Cancels a pending load for a parent bound earlier to this view, so the
                // placeholder is not replaced when that load ends.
                Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            holder.mTextViewName.setText(holder.mParent.name);

            // The lookup result is cast and read directly, so the district id must resolve to an
            // Option whose name is not null.
            String district = ((Option)Utilities.getObjectById(holder.mParent.district, MyApplication.getInstance().getDistricts())).name;
            holder.mTextViewDistrict.setText(district);
            // An empty district name uses INVISIBLE rather than GONE, so the text view still takes
            // up its space and the card layout does not shift.
            holder.mTextViewDistrict.setVisibility(district.isEmpty() ? View.INVISIBLE : View.VISIBLE);

            // Builds the profile text from the parent's profile ids and the copied option list.
            holder.mTextViewProfile.setText(Utilities.getStringArrayFromIds(holder.mParent.profiles, mProfiles));

            holder.mButtonHi.setOnClickListener(view -> {
                if (null != mListener) {
                    mListener.onClickHi(position);
                }
            });

            holder.mView.setOnClickListener(view -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mParents.size();
    }
}
