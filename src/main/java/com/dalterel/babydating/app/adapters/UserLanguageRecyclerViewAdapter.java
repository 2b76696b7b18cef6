/*
 * Lists every language option as a selectable row, marking the rows whose id appears in the user's
 * own language list. Selection state is read from the User object at bind time. After a tap, which
 * reports only the row's position, the host must update that User's languages and rebind for the
 * highlight to change.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Option;
import com.dalterel.babydating.models.User;

import java.util.List;

public class UserLanguageRecyclerViewAdapter extends RecyclerView.Adapter<UserLanguageRecyclerViewAdapter.ViewHolder> {

    private Context mContext;

    private User mUser;
    private List<Option> mLanguages;

    private onClickListener mListener;

    public UserLanguageRecyclerViewAdapter(Context context, User user, List<Option> languages, onClickListener listener) {
        mContext = context;
        mUser = user;
        mLanguages = languages;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_option_profile, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (position < mLanguages.size()) {
            viewHolder.mLanguage = mLanguages.get(position);

            // Both the row and its text get the selected state so that their selector drawables
            // and colours stay in step; the check is a linear contains on the user's id list.
            viewHolder.mView.setSelected(mUser.languages.contains(viewHolder.mLanguage.id));
            viewHolder.mTextView.setText(viewHolder.mLanguage.name);
            viewHolder.mTextView.setSelected(mUser.languages.contains(viewHolder.mLanguage.id));

            // The position is captured when the row is bound; the listener maps it back to
            // mLanguages to find the option.
            viewHolder.mView.setOnClickListener(v -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;

        public final TextView mTextView;

        public Option mLanguage;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mTextView = mView.findViewById(R.id.text_view);
        }
    }

    /**
     * Callback the host implements to toggle the language at the tapped position.
     */
    public interface onClickListener {
        void onClick(int position);
    }
}
