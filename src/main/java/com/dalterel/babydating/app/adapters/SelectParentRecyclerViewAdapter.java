/*
 * Lists users for selection. Each row shows an avatar, a name, and a check mark that is filled
 * when the user is in the caller's selectedParents list. The adapter only reads both lists. A tap
 * reports the row position to the listener, and the caller changes selectedParents and notifies
 * the adapter so the mark is redrawn.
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
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectParentRecyclerViewAdapter extends RecyclerView.Adapter<SelectParentRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<User> mParents;
    private List<User> mSelectedParents;
    private onClickListener mListener;

    public SelectParentRecyclerViewAdapter(Context context, List<User> parents, List<User> selectedParents, onClickListener listener) {
        mContext = context;
        mParents = parents;
        mSelectedParents = selectedParents;
        mListener = listener;
    }

    @Override
    public SelectParentRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, since the RecyclerView adds the row; the parent still
        // supplies layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_parent, parent, false);
        return new SelectParentRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectParentRecyclerViewAdapter.ViewHolder holder, final int position) {
        // A position at or beyond the list size leaves the holder untouched.
        if (position < mParents.size()) {
            holder.mParent = mParents.get(position);
            if (holder.mParent.pic == null || holder.mParent.pic.isEmpty()) {
                // Cancelling keeps a load started for a user previously bound to this recycled
                // view from overwriting the placeholder.
                Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            } else {
                // Picasso shows the profile placeholder during the load and applies the shared
                // MyTransformation before setting the image.
                Picasso.with(mContext).load(holder.mParent.pic).placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewAvatar);
            }
            holder.mTextViewName.setText(holder.mParent.name);
            // Membership is decided by List.contains, which compares using User.equals. Whether a
            // user object from another list counts as selected therefore depends on how User
            // defines equality.
            holder.mImageViewSelect.setImageDrawable(ContextCompat.getDrawable(mContext,
                    mSelectedParents.contains(holder.mParent) ? R.drawable.ic_check_filled : R.drawable.ic_check));
            // The tap reports the position captured at bind time; the adapter does not toggle
            // selection itself.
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
        public final ImageView mImageViewSelect;

        public User mParent;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageViewAvatar = mView.findViewById(R.id.image_view_avatar);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mImageViewSelect = mView.findViewById(R.id.image_view_select);
        }
    }

    /**
     * Receives the list index of the tapped user row.
     */
    public interface onClickListener {
        void onClick(int index);
    }
}
