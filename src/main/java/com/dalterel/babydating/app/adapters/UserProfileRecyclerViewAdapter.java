/*
 * Shows a list of Option entries as rows of item_option_profile and marks a row selected when the
 * user's profiles collection contains that option's id. Taps are reported to an optional
 * caller-supplied listener as the row's adapter position.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;

import java.util.List;

public class UserProfileRecyclerViewAdapter extends RecyclerView.Adapter<UserProfileRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private User mUser;
    private List<Option> mProfiles;
    private onClickListener mListener;

    public UserProfileRecyclerViewAdapter(Context context, User user, List<Option> profiles, onClickListener listener) {
        this.mContext = context;
        this.mUser = user;
        this.mProfiles = profiles;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_option_profile, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // Positions at or beyond the current list size leave the holder unbound instead of
        // throwing.
        if (position < mProfiles.size()) {
            holder.mProfile = mProfiles.get(position);
            // The row and its text view both get the selected state, so either can be styled by
            // it. For example, if mUser.profiles holds 3, the option whose id is 3 shows as
            // selected.
            holder.mView.setSelected(mUser.profiles.contains(holder.mProfile.id));

            holder.mTextView.setText(holder.mProfile.name);

            holder.mTextView.setSelected(mUser.profiles.contains(holder.mProfile.id));

            // The position captured at bind time is what gets reported. With a null listener, taps
            // do nothing.
            holder.mView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mProfiles.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mTextView;
        /**
         * Reassigned on every bind and null until the first one.
         */
        public Option mProfile;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextView = mView.findViewById(R.id.text_view);
        }

    }

    public interface onClickListener {
        void onClick(int position);
    }

}
