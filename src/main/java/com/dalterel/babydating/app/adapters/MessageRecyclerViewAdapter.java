/*
 * Renders a chat as rows drawn from four layouts: own text, own image, another user's text and
 * another user's image. getItemViewType chooses among them by comparing the message's senderId
 * with the user id given at construction, and by whether the message type is USER_IMAGE.
 * onCreateViewHolder maps that code back to a LAYOUTS index and a holder class. onBindViewHolder
 * then fills the content and time, plus the avatar, name and name colour for other users'
 * messages. System messages show text in the app language. Text containing the app's custom scheme
 * goes to a second TextView that handles link taps. Avatar and photo taps are reported to the
 * listener.
 */
package com.dalterel.babydating.app.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterel.babydating.R;
import com.dalterel.babydating.app.MyApplication;
import com.dalterel.babydating.models.Message;
import com.dalterel.babydating.models.Photo;
import com.dalterel.babydating.utils.MyTransformation;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class MessageRecyclerViewAdapter extends RecyclerView.Adapter<MessageRecyclerViewAdapter.BaseMessageViewHolder> {

    /**
     * onCreateViewHolder subtracts 600 from these codes to index LAYOUTS, so the four values must
     * stay consecutive and in the same order as LAYOUTS.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 600;
    private static final int VIEW_TYPE_MESSAGE_SENT_IMAGE = 601;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 602;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED_IMAGE = 603;

    /**
     * Order must match the view type codes: sent text, sent image, received text, received image.
     */
    private static final int[] LAYOUTS = new int[] {
            R.layout.item_chat_my_text,
            R.layout.item_chat_my_image,
            R.layout.item_chat_other_text,
            R.layout.item_chat_other_image
    };

    private Context mContext;
    private List<Message> mMessages;
    /**
     * "group_chat" shows sender names and "one_to_one" hides them; any other value leaves the name
     * view's visibility as it was.
     */
    private String mType;
    /**
     * Compared with each message's senderId to decide whether the current row is a sent message.
     */
    private int mUserId;
    /**
     * Read once from R.array.group_name_colors; sender.id modulo the array length picks a sender's
     * colour.
     */
    private int[] mColors;
    private onClickListener mListener;

    public MessageRecyclerViewAdapter(Context context, String type, int userId, List<Message> messages, onClickListener listener) {
        this.mContext = context;
        this.mType = type;
        this.mUserId = userId;
        this.mMessages = messages;
        this.mListener = listener;

        // The TypedArray is copied into a plain int array and recycled, so binding never touches
        // resources; entries that aren't colours become 0.
        TypedArray arrays = context.getResources().obtainTypedArray(R.array.group_name_colors);
        mColors = new int[arrays.length()];
        for (int i = 0; i < arrays.length(); i++)
            mColors[i] = arrays.getColor(i, 0);
        arrays.recycle();
    }

    @NonNull
    @Override
    public BaseMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // For example, view type 602 gives index 2, which inflates item_chat_other_text and
        // returns OtherTextViewHolder. A code outside 600 to 603 throws on the LAYOUTS lookup
        // before reaching the switch.
        int index = viewType - 600;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LAYOUTS[index], parent, false);

        // Return layout view holder
        switch (index) {
            case (VIEW_TYPE_MESSAGE_SENT - 600):
                return new TextViewHolder(view);
            case (VIEW_TYPE_MESSAGE_SENT_IMAGE - 600):
                return new ImageViewHolder(view);
            case (VIEW_TYPE_MESSAGE_RECEIVED - 600):
                return new OtherTextViewHolder(view);
            case (VIEW_TYPE_MESSAGE_RECEIVED_IMAGE - 600):
                return new OtherImageViewHolder(view);
            default: throw new IllegalStateException("Invalid view type");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final BaseMessageViewHolder holder, int position) {
        final Message message = mMessages.get(position);

         // Set content
        if (message.isSystem == 1) {
            // The view type is still chosen by sender and image type, so a system message must
            // resolve to a text view type for this cast to hold.
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            // Clears both text views first, so a recycled row never keeps old text when the
            // localized content is null or the language is neither "en" nor "tc".
            setTextMessageToHolder(textViewHolder.mTextViewMessage, textViewHolder.mTextViewMessageLink, "", false);
            // "en" uses contentEn and "tc" uses contentTc; any other language code leaves the
            // cleared, empty text.
            switch (MyApplication.getInstance().getAppLanguage()) {
                case "en":
                    if (message.contentEn != null)
                        setTextMessageToHolder(textViewHolder.mTextViewMessage, textViewHolder.mTextViewMessageLink,
                                message.contentEn, isMessageCustomScheme(message.contentEn));
                    break;
                case "tc":
                    if (message.contentTc != null)
                        setTextMessageToHolder(textViewHolder.mTextViewMessage, textViewHolder.mTextViewMessageLink,
                                message.contentTc, isMessageCustomScheme(message.contentTc));
                    break;
            }
        } else {
            // A null type counts as text, which matches the rule getItemViewType uses to pick the
            // holder.
            if (message.getType() != null && message.getType() == Message.Type.USER_IMAGE) {
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                setImageMessageToView(imageViewHolder.mMessagePhoto, message);
            } else {
                TextViewHolder textViewHolder = (TextViewHolder) holder;
                // message.content must not be null, since both the scheme check and the newline
                // replacement call methods on it.
                setTextMessageToHolder(textViewHolder.mTextViewMessage, textViewHolder.mTextViewMessageLink,
                        message.content, isMessageCustomScheme(message.content));
            }
        }
        // Only the short time is shown, never the date.
        holder.mTextViewDate.setText(formatDate(message.createdAt));

        // Sender View setup
        switch (getItemViewType(position)) {
            case VIEW_TYPE_MESSAGE_RECEIVED:
            case VIEW_TYPE_MESSAGE_RECEIVED_IMAGE:
                // Both received view types use holders that implement OtherViewHolder, so this
                // cast holds for either.
                OtherViewHolder otherHolder = (OtherViewHolder) holder;
                // A null sender is treated as an official message: it gets the official picture,
                // the app name and the primary dark colour, and its avatar tap does nothing.
                final Message.Sender sender = message.sender;

                // Set image
                if (sender != null) {
                    if (sender.image != null && !sender.image.isEmpty())
                        Picasso.with(mContext)
                                .load(sender.image)
                                .placeholder(R.drawable.placeholder_profile_pic)
                                .transform(MyTransformation.getInstance())
                                .into(otherHolder.getSenderIconView());
                    else {
                        // Cancels any pending load so the recycled avatar shows the placeholder
                        // and not a late image.
                        Picasso.with(mContext).cancelRequest(otherHolder.getSenderIconView());
                        otherHolder.getSenderIconView().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.placeholder_profile_pic));
                    }
                } else {
                    Picasso.with(mContext).cancelRequest(otherHolder.getSenderIconView());
                    otherHolder.getSenderIconView().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.profile_pic_official));
                }

                // Set sender name visibility
                switch (mType) {
                    // mType must not be null, because a switch on a null String throws
                    // NullPointerException.
                    case "group_chat":
                        otherHolder.getSenderNameView().setVisibility(View.VISIBLE);
                        break;
                    case "one_to_one":
                        otherHolder.getSenderNameView().setVisibility(View.GONE);
                        break;
                }

                // Set sender name
                if (sender != null) {
                    otherHolder.getSenderNameView().setText(sender.name);
                    // For example, with 5 colours and a sender id of 12, index 12 % 5 = 2 is used,
                    // so the same sender keeps the same colour.
                    otherHolder.getSenderNameView().setTextColor(mColors[sender.id % mColors.length]);
                } else {
                    otherHolder.getSenderNameView().setText(mContext.getString(R.string.app_name));
                    otherHolder.getSenderNameView().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                }

                // Set listener
                otherHolder.getSenderIconView().setOnClickListener(view -> {
                    // The sender is captured at bind time; a null sender ignores the tap.
                    if (mListener != null && sender != null) mListener.onClickUser(sender.id);
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The decision uses only senderId and type, not isSystem.
        Message message = mMessages.get(position);
        // My message?
        boolean isMyMessage = false;
        // Any message whose senderId equals mUserId is drawn on the sent side.
        if (message.senderId == mUserId) isMyMessage = true;
        // Image type?
        boolean isImageType = false;
        if (message.getType() != null && message.getType() == Message.Type.USER_IMAGE) isImageType = true;

        if (isMyMessage) {
            // If the current user is the sender of the message
            return !isImageType ? VIEW_TYPE_MESSAGE_SENT : VIEW_TYPE_MESSAGE_SENT_IMAGE;
        } else {
            // If some other user sent the message
            return !isImageType ? VIEW_TYPE_MESSAGE_RECEIVED : VIEW_TYPE_MESSAGE_RECEIVED_IMAGE;
        }
    }

    @Override
    public int getItemCount() {
        return mMessages.size();
    }

    /**
     * onClickUser receives a sender id, and onImageClick receives the tapped message's photo.
     */
    public interface onClickListener {
        void onClickUser(int senderId);
        void onImageClick(Photo photo);
    }

    /**
     * Holds the date view shared by all four layouts, so each layout needs a text_view_date.
     */
    abstract class BaseMessageViewHolder extends RecyclerView.ViewHolder {

        final TextView mTextViewDate;

        BaseMessageViewHolder(View view) {
            super(view);
            mTextViewDate = view.findViewById(R.id.text_view_date);
        }
    }

    /**
     * The layout needs both text_view_message and text_view_message_link; binding shows exactly
     * one of them.
     */
    public class TextViewHolder extends BaseMessageViewHolder {

        final TextView mTextViewMessage;
        final TextView mTextViewMessageLink;

        public TextViewHolder(View view) {
            super(view);
            mTextViewMessage = view.findViewById(R.id.text_view_message);
            mTextViewMessageLink = view.findViewById(R.id.text_view_message_link);
        }
    }

    public class ImageViewHolder extends BaseMessageViewHolder {

        final ImageView mMessagePhoto;

        public ImageViewHolder(View view) {
            super(view);
            mMessagePhoto = view.findViewById(R.id.message_photo);
        }
    }

    /**
     * Lets the bind code set the avatar and name the same way for both received holder classes.
     */
    private interface OtherViewHolder {
        ImageView getSenderIconView();
        TextView getSenderNameView();
    }

    /**
     * Extends TextViewHolder so that the TextViewHolder casts in onBindViewHolder also work for
     * received text rows.
     */
    public class OtherTextViewHolder extends TextViewHolder implements OtherViewHolder {

        private final CircleImageView mSenderIconView;
        final TextView mTextViewUsername;

        OtherTextViewHolder(View view) {
            super(view);
            mSenderIconView = view.findViewById(R.id.image_view);
            mTextViewUsername = view.findViewById(R.id.text_view_username);
        }

        @Override
        public ImageView getSenderIconView() {
            return mSenderIconView;
        }

        @Override
        public TextView getSenderNameView() {
            return mTextViewUsername;
        }
    }

    /**
     * Extends ImageViewHolder so that the ImageViewHolder cast in onBindViewHolder also works for
     * received image rows.
     */
    public class OtherImageViewHolder extends ImageViewHolder implements OtherViewHolder {

        final CircleImageView mSenderIconView;
        final TextView mTextViewUsername;

        OtherImageViewHolder(View view) {
            super(view);
            mSenderIconView = view.findViewById(R.id.image_view);
            mTextViewUsername = view.findViewById(R.id.text_view_username);
        }

        @Override
        public ImageView getSenderIconView() {
            return mSenderIconView;
        }

        @Override
        public TextView getSenderNameView() {
            return mTextViewUsername;
        }
    }

    private boolean isMessageCustomScheme(String content) {
        // A plain substring test: the scheme can appear anywhere in the text.
        return content.contains("babydating://");
    }

    private void setImageMessageToView(ImageView messageImage, Message message) {
        // getImageAsPhoto is called only when the image is tapped, not at bind time.
        messageImage.setOnClickListener(view -> mListener.onImageClick(message.getImageAsPhoto()));

        // fit and centerCrop scale the image to fill the view's bounds, cropping any overflow.
        Picasso.with(mContext)
                .load(message.getImageUrl())
                .placeholder(R.drawable.placeholder_details_event)
                .fit()
                .centerCrop()
                .into(messageImage);
    }

    private void setTextMessageToHolder(TextView normalTextView, TextView richTextView, String content, boolean isCustomScheme) {
        // Newlines become <br /> before parsing, because Html.fromHtml treats raw line breaks as
        // ordinary whitespace.
        Spanned formattedContent = Html.fromHtml(content.replace("\n", "<br />"));
        if (isCustomScheme) {
            // Auto-linking is switched off so that only the HTML links stay as spans, and
            // LinkMovementMethod makes those links respond to taps.
            richTextView.setAutoLinkMask(0);
            richTextView.setText(formattedContent);
            richTextView.setMovementMethod(LinkMovementMethod.getInstance());
            // Exactly one of the two views is visible after each bind, whichever way a recycled
            // row was left.
            normalTextView.setVisibility(View.GONE);
            richTextView.setVisibility(View.VISIBLE);
        } else {
            normalTextView.setText(formattedContent);
            normalTextView.setVisibility(View.VISIBLE);
            richTextView.setVisibility(View.GONE);
        }
    }

    private String formatDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000L);
        // The timestamp is in seconds; the result is a locale-dependent short time such as hours
        // and minutes.
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
    }

}
