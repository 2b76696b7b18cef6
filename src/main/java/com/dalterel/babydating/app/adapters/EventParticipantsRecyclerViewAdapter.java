/*
 * Shows an event's participants, each with an avatar, a name, a host label and a count of the
 * people they bring. Each row sits in a swipe layout that can slide open to reveal a remove
 * button, but only when the adapter is editable. Open or closed state is kept by a shared binder
 * helper keyed on each participant's identity, so recycled rows show the right state. Avatar,
 * remove and detail taps report the participant's current index in the list to the listener, found
 * at tap time.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.design.internal.ForegroundLinearLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Participant;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventParticipantsRecyclerViewAdapter extends RecyclerView.Adapter<EventParticipantsRecyclerViewAdapter.ViewHolder> {

    /**
     * Three callbacks split the row's tap targets: the detail area, the avatar and the revealed
     * remove button.
     */
    public interface onClickListener {
        void onClick(int position);

        void onClickAvatar(int position);

        void onClickRemove(int position);
    }

    private Context mContext;

    /**
     * Holds the host's user id; the row whose user has that id shows the host label.
     */
    public int mHost;
    private List<Participant> mParticipants;
    private boolean mEditable;

    private ViewBinderHelper mViewBinderHelper;
    private onClickListener mListener;

    public EventParticipantsRecyclerViewAdapter(Context context, int host, List<Participant> participants, boolean editable, onClickListener listener) {
        mContext = context;
        mHost = host;
        mParticipants = participants;
        mEditable = editable;
        mListener = listener;

        // One helper serves every row, so the open or closed state it records outlives any single
        // holder.
        mViewBinderHelper = new ViewBinderHelper();
    }

    @Override
    public EventParticipantsRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event_participants, parent, false);
        return new EventParticipantsRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final EventParticipantsRecyclerViewAdapter.ViewHolder holder, final int position) {
        if (position < mParticipants.size()) {
            holder.mParticipant = mParticipants.get(position);

            // Swipe Reveal Layout
            mViewBinderHelper.bind(holder.mSwipeRevealLayout, holder.mParticipant.identity);
            // Bound just above with the participant's identity as key, the helper is also told to
            // keep at most one row open, so opening one closes any other.
            mViewBinderHelper.setOpenOnlyOne(true);
            // When the list is not editable, dragging is locked, so the remove button can't be
            // revealed.
            holder.mSwipeRevealLayout.setLockDrag(!mEditable);

            // Image Avatar
            if (null != holder.mParticipant.user.pic && !holder.mParticipant.user.pic.isEmpty()) {
                // Picasso shows the placeholder while loading, then the transformed picture.
                Picasso.with(mContext)
                        .load(holder.mParticipant.user.pic)
                        .placeholder(R.drawable.placeholder_profile_pic)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewAvatar);
            } else {
                // With no picture URL, a pending load is cancelled and the placeholder is set
                // directly.
                Picasso.with(mContext).cancelRequest(holder.mImageViewAvatar);
                holder.mImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
            }

            // Text Views
            holder.mTextViewName.setText(holder.mParticipant.user.name);

            // The host label is shown only when the participant's user id equals mHost, and it is
            // removed from layout otherwise.
            holder.mTextViewHost.setVisibility(mHost == ((User) holder.mParticipant.user).id ? View.VISIBLE : View.GONE);

            holder.mTextViewPeople.setText(generateTextPeople(holder.mParticipant));

            // Buttons
            holder.mImageViewAvatar.setOnClickListener(v -> {
                if (null != mListener) {
                    // The index is found at tap time from the held participant, so it is correct
                    // after earlier rows were removed without a rebind; a participant no longer in
                    // the list gives -1.
                    mListener.onClickAvatar(mParticipants.indexOf(holder.mParticipant));
                }
            });

            holder.mButtonRemove.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClickRemove(mParticipants.indexOf(holder.mParticipant));
                }
            });

            holder.mLayoutDetail.setOnClickListener(v -> {
                // A tap on an open row only closes it. Only a tap on a closed row, in editable
                // mode, reaches onClick, which gets the current index of this holder's participant.
                if (holder.mSwipeRevealLayout.isOpened()) {
                    holder.mSwipeRevealLayout.close(true);
                } else if (mEditable) {
                    if (null != mListener) {
                        mListener.onClick(mParticipants.indexOf(holder.mParticipant));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mParticipants.size();
    }

    // Methods
    private String generateTextPeople(Participant participant) {
        // Each non-zero group appends "label x count · ". With 2 adults, 1 child and 0 infants,
        // the result is "<adults> x 2 · <children> x 1". If every group is zero, the result is
        // empty.
        String temp = "";

        if (participant.adults > 0) {
            temp = mContext.getString(R.string.event_detail_adults) + " x " + participant.adults + " \u00B7 ";
        }

        if (participant.children.size() > 0) {
            temp += mContext.getString(R.string.event_detail_children) + " x " + participant.children.size() + " \u00B7 ";
        }

        if (participant.infants > 0) {
            temp += mContext.getString(R.string.event_detail_infants) + " x " + participant.infants + " \u00B7 ";
        }

        // The last three characters are the trailing space, middle dot and space left by the final
        // group, so cutting them removes the separator after the last count.
        return temp.isEmpty() ? temp : temp.substring(0, temp.length() - 3);
    }

    /**
     * Holds the row's views, found once when the row is inflated, and the participant bound last,
     * which the tap handlers look up in the list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final SwipeRevealLayout mSwipeRevealLayout;
        public final Button mButtonRemove;
        public final ForegroundLinearLayout mLayoutDetail;
        public final ImageView mImageViewAvatar;
        public final TextView mTextViewName;
        public final TextView mTextViewHost;
        public final TextView mTextViewPeople;

        public Participant mParticipant;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mSwipeRevealLayout = mView.findViewById(R.id.swipe_reveal_layout);
            mButtonRemove = mView.findViewById(R.id.btn_remove);

            mLayoutDetail = mView.findViewById(R.id.layout_detail);
            mImageViewAvatar = mView.findViewById(R.id.image_view_avatar);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewHost = mView.findViewById(R.id.text_view_host);
            mTextViewPeople = mView.findViewById(R.id.text_view_people);
        }
    }
}
