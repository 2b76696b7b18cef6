/*
 * Shows a list of users as rows, each with an avatar loaded through Picasso, a name, a detail
 * label and three buttons whose visibility depends on the mode number given to the constructor.
 * RecyclerView calls onCreateViewHolder to inflate a row, and its ViewHolder looks up the child
 * views once. onBindViewHolder then fills those views for a position and sets fresh click
 * listeners. Every tap on a row or a button goes to the single onClickListener with the bound
 * position, and a null listener turns taps into no-ops.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GroupParentRecyclerViewAdapter extends RecyclerView.Adapter<GroupParentRecyclerViewAdapter.ViewHolder>
{
    private Context mContext;
    /**
     * The list is stored by reference, not copied, so later edits by the caller appear here once
     * RecyclerView is told of them through a notify call.
     */
    private List<User> mParents;
    /**
     * Selects one of the visibility layouts in onBindViewHolder; only 1, 2 and 3 are handled.
     */
    private int mType;
    private onClickListener mListener;

    public GroupParentRecyclerViewAdapter(Context context, List<User> parents, int type, onClickListener listener)
    {
        mContext = context;
        mParents = parents;
        mType = type;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_parent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        // The bind is skipped for a position past the end, which keeps get from throwing if the
        // list shrank before the adapter was notified.
        if (position < mParents.size())
        {
            holder.mParent = mParents.get(position);

            if (holder.mParent.pic != null && !holder.mParent.pic.isEmpty())
            {
                Picasso.with(mContext).load(holder.mParent.pic).
                        placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance()).into(holder.mImageViewAvatar);
            }
            else
            {
                // A recycled holder may still have a load pending for its previous user;
                // cancelling it stops that image from arriving later and replacing the
                // placeholder.
                Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            holder.mTextViewName.setText(holder.mParent.name);

            // Each case sets all four views because a recycled holder keeps the visibilities from
            // its last bind; any value other than 1, 2 or 3 leaves them as they were.
            switch (mType)
            {
                case 1:
                    // Only the first row shows the detail label, e.g. in a list of four only
                    // position 0 has it.
                    holder.mTextViewDetail.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    holder.mButtonRemove.setVisibility(View.GONE);
                    holder.mButtonConfirm.setVisibility(View.GONE);
                    holder.mButtonDelete.setVisibility(View.GONE);
                    break;

                case 2:
                    holder.mTextViewDetail.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                    // Remove appears on every row except the first, the opposite of the detail
                    // label.
                    holder.mButtonRemove.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
                    holder.mButtonConfirm.setVisibility(View.GONE);
                    holder.mButtonDelete.setVisibility(View.GONE);
                    break;

                case 3:
                    holder.mTextViewDetail.setVisibility(View.GONE);
                    holder.mButtonRemove.setVisibility(View.GONE);
                    holder.mButtonConfirm.setVisibility(View.VISIBLE);
                    holder.mButtonDelete.setVisibility(View.VISIBLE);
                    break;
            }

            // Listeners are replaced on every bind so each one captures this bind's position;
            // callbacks receive that number, not the User.
            holder.mButtonRemove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onClickRemove(position);
                    }
                }
            });

            holder.mButtonConfirm.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onClickConfirm(position);
                    }
                }
            });

            holder.mButtonDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mListener != null)
                    {
                        mListener.onClickDelete(position);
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

    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final View mView;
        /**
         * The user bound last, replaced on every bind.
         */
        public User mParent;

        public final CircleImageView mImageViewAvatar;
        public final TextView mTextViewName;
        public final TextView mTextViewDetail;
        public final Button mButtonRemove;
        public final Button mButtonConfirm;
        public final Button mButtonDelete;

        public ViewHolder(View view)
        {
            super(view);
            mView = view;

            mImageViewAvatar = (CircleImageView) mView.findViewById(R.id.image_view_avatar);
            mTextViewName = (TextView) mView.findViewById(R.id.text_view_name);
            mTextViewDetail = (TextView) mView.findViewById(R.id.text_view_detail);
            mButtonRemove = (Button) mView.findViewById(R.id.btn_remove);
            mButtonConfirm = (Button) mView.findViewById(R.id.btn_confirm);
            mButtonDelete = (Button) mView.findViewById(R.id.btn_delete);
        }
    }

    /**
     * Receives row taps and the three button taps, each with the position the row had when it was
     * bound.
     */
    public interface onClickListener
    {
        void onClick(int position);

        void onClickRemove(int position);

        void onClickConfirm(int position);

        void onClickDelete(int position);
    }
}
