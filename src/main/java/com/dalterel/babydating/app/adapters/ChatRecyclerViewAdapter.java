package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Group;
import com.dalterel.babydating.models.Message;
import com.dalterel.babydating.models.User;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Chat list with a fixed header at position 0 followed by one row per group, so group i is shown
 * at position i + 1.
 */
public class ChatRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<Group> mGroups;

    private onClickListener mListener;

    public interface onClickListener{
        void onClick(int position);
    }

    public ChatRecyclerViewAdapter(Context context, List<Group> groups, onClickListener listener) {
        mContext = context;
        mGroups = groups;
        mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The view types here must match getItemViewType: 0 is the header, 3 is a chat row.
        switch (viewType) {
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_header, parent, false);
                viewHolder = new HeaderViewHolder(header);
                break;
            case 3:
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat, parent, false);
                viewHolder = new ChatRecyclerViewAdapter.ViewHolder(item);
                break;
            default:
                viewHolder = new ViewHolder(null);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header listener always receives 0.
        if (position == 0) {
            HeaderViewHolder header = (HeaderViewHolder) holder;

            header.mView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });
        }
        else if (position < mGroups.size() + 1) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Positions are shifted by one for the header, so position 1 shows mGroups.get(0).
            viewHolder.mGroup = mGroups.get(position - 1);

            switch (viewHolder.mGroup.type) {
                case "one_to_one":
                    // Needs at least two members; otherwise this binding does not set the avatar
                    // and title.
                    if (viewHolder.mGroup.members.size() > 1) {
                        // The other party is the first member whose id is not the current user's.
                        // If member 0 is the current user, member 1 is shown.
                        User user = viewHolder.mGroup.members.get(0).id != MyApplication.getInstance().getUser_2().id ? viewHolder.mGroup.members.get(0) : viewHolder.mGroup.members.get(1);

                        if (user.pic != null && !user.pic.isEmpty()) {
                            Picasso.with(mContext).load(user.pic).placeholder(R.drawable.placeholder_profile_pic).transform(MyTransformation.getInstance()).into(viewHolder.mCircleImageViewAvatar);
                        } else {
                            Picasso.with(mContext).cancelRequest(viewHolder.mCircleImageViewAvatar);
                            viewHolder.mCircleImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
                        }

                        viewHolder.mTextViewTitle.setText(user.name);
                    }

                    // The first message in the group's list is the one previewed.
                    if (!viewHolder.mGroup.messages.isEmpty()) {
                        Message message = viewHolder.mGroup.messages.get(0);

                        viewHolder.mTextViewDatetime.setText(formatDate(message.createdAt));

                        // System messages carry per-language text chosen by the app language, "en"
                        // or "tc". Any other language leaves the detail text unchanged, and so
                        // does a null variant.
                        if (message.isSystem == 1) {
                            switch (MyApplication.getInstance().getAppLanguage()) {
                                case "en":
                                    if (message.contentEn != null) {
                                        viewHolder.mTextViewDetail.setText(Html.fromHtml(message.contentEn));
                                    }
                                    break;
                                case "tc":
                                    if (message.contentTc != null) {
                                        viewHolder.mTextViewDetail.setText(Html.fromHtml(message.contentTc));
                                    }
                                    break;
                            }

                        } else  if (message.content != null) {
                            viewHolder.mTextViewDetail.setText(Html.fromHtml(message.content));
                        }

                    } else {
                        viewHolder.mTextViewDatetime.setText("");
                        viewHolder.mTextViewDetail.setText("");
                    }

                    // One-to-one rows hide the sender line; group rows show it.
                    viewHolder.mTextViewName.setVisibility(View.GONE);

                    // An unread count above 0 gives primary colour and demibold font. A count of 0
                    // or less gives secondary colour and regular font. The font file is loaded
                    // from assets under "fonts/" plus the name in the string resource.
                    viewHolder.mTextViewDetail.setTextColor(ContextCompat.getColor(mContext, viewHolder.mGroup.unreadCount > 0 ? R.color.colorTextPrimary : R.color.colorTextSecondary));
                    viewHolder.mTextViewDetail.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getString(viewHolder.mGroup.unreadCount > 0 ? R.string.font_family_demibold : R.string.font_family_regular)));

                    viewHolder.mTextViewUnread.setText(String.valueOf(viewHolder.mGroup.unreadCount));
                    // The badge always gets the count as text but is shown only when the count is
                    // above 0.
                    viewHolder.mTextViewUnread.setVisibility(viewHolder.mGroup.unreadCount > 0 ? View.VISIBLE : View.GONE);

                    break;
                case "group_chat":
                    if (viewHolder.mGroup.cover != null && !viewHolder.mGroup.cover.isEmpty()) {
                        Picasso.with(mContext).load(viewHolder.mGroup.cover).placeholder(R.drawable.placeholder_profile_pic_group).transform(MyTransformation.getInstance()).into(viewHolder.mCircleImageViewAvatar);
                    } else {
                        Picasso.with(mContext).cancelRequest(viewHolder.mCircleImageViewAvatar);
                        viewHolder.mCircleImageViewAvatar.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic_group));
                    }

                    viewHolder.mTextViewTitle.setText(viewHolder.mGroup.name);

                    if (!viewHolder.mGroup.messages.isEmpty()) {
                        Message message = viewHolder.mGroup.messages.get(0);
                        Message.Sender sendFrom = viewHolder.mGroup.messages.get(0).sender;

                        // A message with no sender is labelled with the app name.
                        if (sendFrom == null) {
                            viewHolder.mTextViewName.setText(mContext.getString(R.string.app_name));
                        } else {
                            viewHolder.mTextViewName.setText(sendFrom.name);
                        }

                        viewHolder.mTextViewDatetime.setText(formatDate(message.createdAt));

                        if (message.isSystem == 1) {
                            switch (MyApplication.getInstance().getAppLanguage()) {
                                case "en":
                                    if (message.contentEn != null) {
                                        viewHolder.mTextViewDetail.setText(Html.fromHtml(message.contentEn));
                                    }
                                    break;
                                case "tc":
                                    if (message.contentTc != null) {
                                        viewHolder.mTextViewDetail.setText(Html.fromHtml(message.contentTc));
                                    }
                                    break;
                            }

                        } else  if (message.content != null) {
                            viewHolder.mTextViewDetail.setText(Html.fromHtml(message.content));
                        }

                    } else {
                        viewHolder.mTextViewName.setText("");
                        viewHolder.mTextViewDetail.setText("");
                        viewHolder.mTextViewDatetime.setText("");
                    }

                    viewHolder.mTextViewName.setVisibility(View.VISIBLE);

                    viewHolder.mTextViewDetail.setTextColor(ContextCompat.getColor(mContext, viewHolder.mGroup.unreadCount > 0 ? R.color.colorTextPrimary : R.color.colorTextSecondary));
                    viewHolder.mTextViewDetail.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/" + mContext.getString(viewHolder.mGroup.unreadCount > 0 ? R.string.font_family_demibold : R.string.font_family_regular)));

                    viewHolder.mTextViewUnread.setText(String.valueOf(viewHolder.mGroup.unreadCount));
                    viewHolder.mTextViewUnread.setVisibility(viewHolder.mGroup.unreadCount > 0 ? View.VISIBLE : View.GONE);

                    break;
            }

            // Applied for every group type, including types matched by neither case. Unread groups
            // get the main background colour and the rest get white.
            viewHolder.mView.setBackgroundColor(ContextCompat.getColor(mContext, viewHolder.mGroup.unreadCount > 0 ? R.color.colorBackgroundMain : android.R.color.white));

            // The listener receives the adapter position, so its index into mGroups is position -
            // 1.
            viewHolder.mView.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The header always counts, so an empty group list still shows one row.
        return 1 + mGroups.size();
    }

    /**
     * createdAt is in seconds since the epoch. For example, 1500000000 becomes 1500000000000 ms.
     * Only the short time of day in the default locale and time zone is returned, with no date.
     */
    private String formatDate(long createdAt) {
        Calendar calendar = Calendar.getInstance();
        // createdAt is a long, so the multiplication is done in long arithmetic.
        calendar.setTimeInMillis(createdAt*1000);
        DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        return dateFormat.format(calendar.getTime());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        public final CircleImageView mCircleImageViewAvatar;
        public final TextView mTextViewTitle;
        public final TextView mTextViewName;
        public final TextView mTextViewDetail;
        public final TextView mTextViewDatetime;
        public final TextView mTextViewUnread;

        public Group mGroup;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mCircleImageViewAvatar = (CircleImageView) mView.findViewById(R.id.image_view_avatar);
            mTextViewTitle = (TextView) mView.findViewById(R.id.text_view_title);
            mTextViewName = (TextView) mView.findViewById(R.id.text_view_name);
            mTextViewDetail = (TextView) mView.findViewById(R.id.text_view_detail);
            mTextViewDatetime = (TextView) mView.findViewById(R.id.text_view_datetime);
            mTextViewUnread = (TextView) mView.findViewById(R.id.text_view_unread);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public final View mView;

        public HeaderViewHolder(View view) {
            super(view);
            mView = view;
        }
    }

    /**
     * Every position after 0 is a chat row.
     */
    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            default:
                return 3;
        }
    }
}
