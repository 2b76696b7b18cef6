/*
 * Shows groups as rows with a round cover image, a name, an about text and a formatted member
 * count, and reports row taps as positions. RecyclerView inflates item_group in
 * onCreateViewHolder, and the ViewHolder finds the four views once. onBindViewHolder fills them
 * from the Group at that position and sets the click listener.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GroupRecyclerViewAdapter extends RecyclerView.Adapter<GroupRecyclerViewAdapter.ViewHolder>
{
    private Context mContext;
    /**
     * Held as given rather than copied; getItemCount reads its size on each call, so callers that
     * change it must notify the adapter.
     */
    private List<Group> mGroups;
    private onClickListener mListener;

    public GroupRecyclerViewAdapter(Context context, List<Group> groups, onClickListener listener)
    {
        mContext = context;
        mGroups = groups;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // Binding is skipped for a position past the list end, so a list that has shrunk cannot
        // make get throw.
        if (position < mGroups.size())
        {
            holder.mGroup = mGroups.get(position);

            if (holder.mGroup.cover != null && !holder.mGroup.cover.isEmpty())
            {
                Picasso.with(mContext).load(holder.mGroup.cover).
                        placeholder(R.drawable.placeholder_profile_pic_group).
                        transform(MyTransformation.getInstance()).into(holder.mImageViewCover);
            }
            else
            {
                // Cancelling first matters for recycled holders: an earlier cover load for another
                // group could otherwise finish after the placeholder is set and overwrite it.
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic_group));
            }

            holder.mTextViewName.setText(holder.mGroup.name);
            holder.mTextViewAbout.setText(holder.mGroup.about);
            // The member count goes through String.format with the discover_group_members
            // resource, so that string needs one format placeholder that fits what getMemberSize
            // returns.
            holder.mTextViewMember.setText(
                    String.format(mContext.getString(R.string.discover_group_members), holder.mGroup.getMemberSize())
            );

            // A new listener on each bind captures this position; with no listener the tap does
            // nothing.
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
        return mGroups.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        public Group mGroup;

        public final CircleImageView mImageViewCover;
        public final TextView mTextViewName;
        public final TextView mTextViewAbout;
        public final TextView mTextViewMember;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;

            mImageViewCover = (CircleImageView) mView.findViewById(R.id.image_view_cover);
            mTextViewName = (TextView) mView.findViewById(R.id.text_view_name);
            mTextViewAbout = (TextView) mView.findViewById(R.id.text_view_about);
            mTextViewMember = (TextView) mView.findViewById(R.id.text_view_member);
        }
    }

    public interface onClickListener
    {
        void onClick(int position);
    }
}
