/*
 * Shows groups as rows with a cover image, name, about text and member count, and reports a tapped
 * row to the listener by its position. The adapter keeps a reference to the caller's list, not a
 * copy. getItemCount and onBindViewHolder therefore read whatever the list holds at that moment,
 * and the caller must notify the adapter after changing it. Each bind first stores the group on
 * the holder, then fills the views from it.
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
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchGroupRecyclerViewAdapter extends RecyclerView.Adapter<SearchGroupRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<Group> mGroups;
    private onClickListener mListener;

    public SearchGroupRecyclerViewAdapter(Context context, List<Group> groups, onClickListener listener) {
        mContext = context;
        mGroups = groups;
        mListener = listener;
    }

    @Override
    public SearchGroupRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself;
        // passing the parent still applies the layout params of item_search_group.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_group, parent, false);
        return new SearchGroupRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchGroupRecyclerViewAdapter.ViewHolder holder, final int position) {
        // A position at or past the end of the list leaves the holder unchanged instead of
        // throwing.
        if (position < mGroups.size()) {
            holder.mGroup = mGroups.get(position);
            if (holder.mGroup.cover == null || holder.mGroup.cover.isEmpty()) {
                // Cancelling first stops a Picasso load, started for this recycled view by an
                // earlier bind, from later replacing the placeholder with another group's cover.
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_discover_group));
            } else {
                Picasso.with(mContext).load(holder.mGroup.cover).placeholder(R.drawable.placeholder_discover_group)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewCover);
            }
            holder.mTextViewName.setText(holder.mGroup.name);
            holder.mTextViewAbout.setText(holder.mGroup.about);
            // The count from getMemberSize is formatted into the discover_group_members string; a
            // group with 5 members fills that template with 5.
            holder.mTextViewMember.setText(String.format(mContext.getString(R.string.discover_group_members), holder.mGroup.getMemberSize()));
            // The lambda captures the position of this bind, so the listener receives the index
            // passed here rather than one read from the holder when the tap happens.
            holder.mView.setOnClickListener(v -> {
                if (mListener != null)
                    mListener.onClick(position);
            });
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mImageViewCover;
        public final TextView mTextViewName;
        public final TextView mTextViewAbout;
        public final TextView mTextViewMember;

        public Group mGroup;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mImageViewCover = mView.findViewById(R.id.image_view_cover);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewAbout = mView.findViewById(R.id.text_view_about);
            mTextViewMember = mView.findViewById(R.id.text_view_member);
        }
    }

    /**
     * Receives the list index of the tapped row; the adapter skips the call when no listener was
     * given.
     */
    public interface onClickListener {
        void onClick(int index);
    }
}
