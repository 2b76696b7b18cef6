/*
 * Lists chats for selection. Each row shows an avatar, a name, and a check mark that is filled
 * when the chat's id is in the caller's selects list. One-to-one chats show the other member,
 * found by comparing member ids with the current user from MyApplication. Group chats show their
 * own cover and name. The adapter never changes the selection itself: a tap only reports the
 * position, and the caller updates selects and notifies the adapter so the check mark is redrawn.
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
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class SelectChatRecyclerViewAdapter extends RecyclerView.Adapter<SelectChatRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private List<Group> mGroups;
    private List<Integer> mSelects;
    private onClickListener mListener;

    public SelectChatRecyclerViewAdapter(Context context, List<Group> groups, List<Integer> selects, onClickListener listener) {
        mContext = context;
        mGroups = groups;
        mSelects = selects;
        mListener = listener;
    }

    @Override
    public SelectChatRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_share_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final SelectChatRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mGroups.size()) {
            holder.mGroup = mGroups.get(position);
            // Only the types one_to_one and group_chat set the avatar and name; for any other type
            // those views keep whatever the holder showed last.
            switch (holder.mGroup.type) {
                case "one_to_one":
                    // With fewer than two members there is no other member to show, so the avatar
                    // and name are not set, while the check mark and click listener below still
                    // are.
                    if (!(holder.mGroup.members.size() > 1)) {
                        break;
                    }
                    // If member 0 is not the current user it is shown; otherwise member 1 is. With
                    // members [A, me], A is shown; with [me, B], B is shown.
                    User parent = holder.mGroup.members.get(0).id != ((User) MyApplication.getInstance().getUser_2()).id ? holder.mGroup.members.get(0) : holder.mGroup.members.get(1);
                    if (parent.pic == null || parent.pic.isEmpty()) {
                        // Cancelling first keeps an earlier load for this recycled avatar from
                        // overwriting the placeholder.
                        Picasso.with(mContext).cancelRequest(holder.mCircleImageViewAvatar);
                        holder.mCircleImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
                    } else {
                        Picasso.with(mContext).load(parent.pic).placeholder(R.drawable.placeholder_discover_event)
                                .transform(MyTransformation.getInstance()).into(holder.mCircleImageViewAvatar);
                    }
                    holder.mTextViewName.setText(parent.name);
                    break;
                case "group_chat":
                    // A group chat without a cover uses the group placeholder rather than the
                    // single-profile one.
                    if (holder.mGroup.cover == null || holder.mGroup.cover.isEmpty()) {
                        Picasso.with(mContext).cancelRequest(holder.mCircleImageViewAvatar);
                        holder.mCircleImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic_group));
                    } else {
                        Picasso.with(mContext).load(holder.mGroup.cover).placeholder(R.drawable.placeholder_discover_event)
                                .transform(MyTransformation.getInstance()).into(holder.mCircleImageViewAvatar);
                    }
                    holder.mTextViewName.setText(holder.mGroup.name);
                    break;
            }
            // Selection is matched on the group id: with selects [7, 12], a group with id 12 gets
            // ic_check_filled and any other group gets ic_check.
            holder.mImageViewSelect.setImageDrawable(ContextCompat.getDrawable(mContext, mSelects.contains(holder.mGroup.id) ? R.drawable.ic_check_filled : R.drawable.ic_check));
            // The tap only reports the position captured at bind time; toggling the id in selects
            // is left to the listener.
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
        public final CircleImageView mCircleImageViewAvatar;
        public final TextView mTextViewName;
        public final ImageView mImageViewSelect;

        public Group mGroup;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCircleImageViewAvatar = mView.findViewById(R.id.image_view_avatar);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mImageViewSelect = mView.findViewById(R.id.image_view_select);
        }
    }

    /**
     * Receives the list index of the tapped chat row.
     */
    public interface onClickListener {
        void onClick(int index);
    }
}
