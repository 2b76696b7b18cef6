package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

/**
 * Parents of a search or filter: avatar, name, district and parent profiles, and a "hi" button.
 * Both callbacks get the position as it was at bind time.
 */
public class ParentRecyclerViewAdapter extends RecyclerView.Adapter<ParentRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<User> mParents;
    private onClickListener mListener;

    public ParentRecyclerViewAdapter(Context context, List<User> parents, onClickListener listener) {
        mContext = context;
        mParents = parents;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (position < mParents.size()) {
            holder.mParent = mParents.get(position);
            if (holder.mParent.pic == null || holder.mParent.pic.isEmpty()) {
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            } else {
                Picasso.with(mContext).load(holder.mParent.pic).placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewAvatar);
            }
            holder.mTextViewName.setText(holder.mParent.name);
            // The district, then the parent profiles; either may be missing.
            String district = ((Option) Utilities.getObjectById(holder.mParent.district, MyApplication.getInstance().getDistricts())).name;
            String profiles = Utilities.getStringArrayFromIds(holder.mParent.profiles, MyApplication.getInstance().getProfiles());
            holder.mTextViewProfile.setText(district == null || district.isEmpty() ? profiles
                    : profiles.isEmpty() ? district : district + " · " + profiles);

            holder.mButtonHi.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onClickHi(position);
            });
            holder.mView.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mParents.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageViewAvatar;
        public final TextView mTextViewName;
        public final TextView mTextViewProfile;
        public final Button mButtonHi;

        public User mParent;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageViewAvatar = mView.findViewById(R.id.image_view_avatar);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewProfile = mView.findViewById(R.id.text_view_profile);
            mButtonHi = mView.findViewById(R.id.btn_hi);
        }
    }

    public interface onClickListener {
        void onClick(int position);

        void onClickHi(int position);
    }
}
