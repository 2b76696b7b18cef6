/*
 * Shows a list of followed parents, each with an avatar, a name and a hi button. The hi button and
 * the row report taps through separate callbacks, and both pass the position captured when the row
 * was bound.
 */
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
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FollowingParentRecyclerViewAdapter extends RecyclerView.Adapter<FollowingParentRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int position);

        void onClickHi(int position);
    }

    private Context mContext;
    private List<User> mParents;

    private onClickListener mListener;

    public FollowingParentRecyclerViewAdapter(Context context, List<User> parents, onClickListener listener) {
        mContext = context;
        mParents = parents;
        mListener = listener;
    }

    @Override
    public FollowingParentRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_following_parent, parent, false);
        return new FollowingParentRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FollowingParentRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mParents.size()) {
            // The holder keeps the user it shows so the row can be read back from it.
            holder.mParent = mParents.get(position);

            // A non-empty picture URL is loaded with a placeholder and the shared transformation.
            if (null != holder.mParent.pic && !holder.mParent.pic.isEmpty()) {
                Picasso.with(mContext)
                        .load(holder.mParent.pic)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewAvatar);
            } else {
                // With no picture, any pending load for this recycled view is cancelled so it
                // can't overwrite the placeholder set next.
                Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            holder.mTextViewName.setText(holder.mParent.name);

            // The hi button has its own listener, so a tap on it goes to onClickHi and not to the
            // row's onClick.
            holder.mButtonHi.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClickHi(position);
                }
            });

            // A tap anywhere else on the row reports the same bind-time position to onClick.
            holder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the parents list directly, so changes to that list need a notify
        // to be shown.
        return mParents.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageViewAvatar;
        public final TextView mTextViewName;
        public final Button mButtonHi;

        public User mParent;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mImageViewAvatar = mView.findViewById(R.id.image_view_avatar);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mButtonHi = mView.findViewById(R.id.btn_hi);
        }
    }
}
