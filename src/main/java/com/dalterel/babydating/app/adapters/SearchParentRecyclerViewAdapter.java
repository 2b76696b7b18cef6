/*
 * Shows users as rows with an avatar, a name and a hi button, and reports two kinds of tap to one
 * listener: onClickHi for the button and onClick for the rest of the row. It reads the caller's
 * list directly on every count and bind and stores the bound user on the holder. Rows past the
 * list's end are left untouched.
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

public class SearchParentRecyclerViewAdapter extends RecyclerView.Adapter<SearchParentRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<User> mParents;
    private onClickListener mListener;

    public SearchParentRecyclerViewAdapter(Context context, List<User> parents, onClickListener listener) {
        mContext = context;
        mParents = parents;
        mListener = listener;
    }

    @Override
    public SearchParentRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated unattached because the RecyclerView adds the row itself; the parent supplies
        // the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_parent, parent, false);
        return new SearchParentRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchParentRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Guards against a position beyond the current list size, leaving the holder as it was.
        if (position < mParents.size()) {
            holder.mParent = mParents.get(position);
            // A null or empty pic sets the placeholder directly, and no Picasso load is started.
            if (holder.mParent.pic == null || holder.mParent.pic.isEmpty()) {
                // Cancelling the pending request keeps a load started for a user previously bound
                // to this recycled view from overwriting the placeholder.
                Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            } else {
                // The profile placeholder shows while the picture loads, and the image passes
                // through the shared MyTransformation instance before it is set.
                Picasso.with(mContext).load(holder.mParent.pic).placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewAvatar);
            }
            holder.mTextViewName.setText(holder.mParent.name);
            // The button has its own click listener and consumes its own clicks, so a tap on it
            // calls onClickHi and not the row's onClick below.
            holder.mButtonHi.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onClickHi(position);
            });
            // Any tap on the row outside the button reports the bound position through onClick.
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

    /**
     * Both callbacks receive the list index captured when the row was bound.
     */
    public interface onClickListener {
        void onClick(int index);
        void onClickHi(int index);
    }
}
