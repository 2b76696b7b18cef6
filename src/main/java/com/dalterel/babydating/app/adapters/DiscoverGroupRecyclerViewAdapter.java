/*
 * Shows a list of Group objects as cards of one fixed width, each with a cover image, the group
 * name and a member-count line. The width is computed once from the default display in the
 * constructor and applied to each recycled item on bind. A card tap is passed to the listener as
 * the bound position. The caller's list is kept by reference.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DiscoverGroupRecyclerViewAdapter extends RecyclerView.Adapter<DiscoverGroupRecyclerViewAdapter.ViewHolder> {

    public interface onClickListener {
        void onClick(int pos);
    }

    private Context mContext;
    private List<Group> mGroups;
    /**
     * Screen width minus five paddings, halved; for example, (1080 - 5 × 16) / 2 = 500 px. The
     * integer division drops any odd pixel.
     */
    private int mWidth;
    private onClickListener mListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final ImageView mImageViewCover;
        public final TextView mTextViewName, mTextViewMember;

        /**
         * Set on every bind, since holders are reused for other positions.
         */
        public Group mGroup;

        public ViewHolder(View view) {
            super(view);

            mView = view;

            mImageViewCover = mView.findViewById(R.id.image_view_cover);
            mTextViewName = mView.findViewById(R.id.text_view_name);
            mTextViewMember = mView.findViewById(R.id.text_view_member);
        }
    }

    public DiscoverGroupRecyclerViewAdapter(Context context, List<Group> groups,onClickListener listener) {

        mContext = context;
        mGroups = groups;
        mListener = listener;

        WindowManager w = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        Display d = w.getDefaultDisplay();
        Point size = new Point();

        d.getSize(size);

        mWidth = (size.x - mContext.getResources().getDimensionPixelSize(R.dimen.normal_padding) * 5) / 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Forces each reused item to mWidth whatever width the item layout declares.
        ViewGroup.LayoutParams lp = holder.mView.getLayoutParams();
        lp.width = mWidth;
        holder.mView.setLayoutParams(lp);

        // A position past the list end leaves the holder's earlier content in place.
        if (position < mGroups.size()) {
            holder.mGroup = mGroups.get(position);

            // A null or empty cover string selects the placeholder branch instead of a Picasso
            // load.
            if (holder.mGroup.cover != null && !holder.mGroup.cover.isEmpty()) {
                Picasso.with(mContext).load(holder.mGroup.cover)
                        .placeholder(R.drawable.placeholder_discover_group)
                        .transform(MyTransformation.getInstance())
                        .into(holder.mImageViewCover);
            }
            else {
                // Cancels any load still pending on this reused ImageView, so it cannot overwrite
                // the placeholder later.
                Picasso.with(mContext).cancelRequest(holder.mImageViewCover);
                holder.mImageViewCover.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_discover_group));
            }

            holder.mTextViewName.setText(holder.mGroup.name);
            // The count from getMemberSize is put into the discover_group_members resource format
            // with String.format, which uses the default locale.
            holder.mTextViewMember.setText(String.format(mContext.getString(R.string.discover_group_members), holder.mGroup.getMemberSize()));

            // Captures the bind-time position; the listener must index into the same list.
            holder.mView.setOnClickListener(view -> {
                if (null != mListener) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }
}
