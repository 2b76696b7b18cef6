/*
 * A chat message parsed by Gson. It holds sender and receiver ids, a system flag, a message type,
 * an optional image URL, text in three variants, a creation time and a nested Sender summary. The
 * type and image URL are private and exposed through getters, and getImageAsPhoto wraps the URL in
 * a Photo. Message and Sender each parcel their own fields after the base fields, in a fixed order
 * shared with their Parcel constructors.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Message extends BaseObject {

    @SerializedName("sender_id")
    public int senderId = 0;

    @SerializedName("receiver_id")
    public int receiverId = 0;

    @SerializedName("is_system")
    public int isSystem = 0;

    /**
     * Gson maps "user" to USER_MESSAGE and "user_image" to USER_IMAGE through the constant
     * annotations; an absent or unknown value leaves null.
     */
    @SerializedName("chat_message_type")
    private Type type;

    @SerializedName("image")
    private String imageUrl;

    public String content = "";

    @SerializedName("content_en")
    public String contentEn = "";

    @SerializedName("content_tc")
    public String contentTc = "";

    @SerializedName("created_at")
    public long createdAt = 0;

    /**
     * A reduced user record, holding the image URL and username, nested in each message.
     */
    public Sender sender = new Sender();

    public Message() {
        this.id = 0;
    }

    public Type getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Builds a new Photo from the URL on every call; nothing is cached.
     */
    public Photo getImageAsPhoto() {
        return new Photo(imageUrl);
    }

    /**
     * The parcel stores these constants by ordinal, so their order must stay fixed for reading
     * back.
     */
    public enum Type {
        @SerializedName("user") USER_MESSAGE,
        @SerializedName("user_image") USER_IMAGE
    }

    public static class Sender extends BaseObject {

        @SerializedName("image_url")
        public String image = "";

        @SerializedName("username")
        public String name = "";

        public Sender() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Base fields come first, then image and name, matching the read order in the
            // constructor below.
            super.writeToParcel(dest, flags);
            dest.writeString(this.image);
            dest.writeString(this.name);
        }

        protected Sender(Parcel in) {
            super(in);
            this.image = in.readString();
            this.name = in.readString();
        }

        public static final Parcelable.Creator<Sender> CREATOR = new Parcelable.Creator<Sender>() {
            @Override
            public Sender createFromParcel(Parcel source) {
                return new Sender(source);
            }

            @Override
            public Sender[] newArray(int size) {
                return new Sender[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.senderId);
        dest.writeInt(this.receiverId);
        dest.writeInt(this.isSystem);
        if (type == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(type.ordinal());
        }
        dest.writeString(this.imageUrl);
        dest.writeString(this.content);
        dest.writeString(this.contentEn);
        dest.writeString(this.contentTc);
        dest.writeLong(this.createdAt);
        // The sender is nested as a Parcelable and read back with the Sender class loader.
        dest.writeParcelable(this.sender, flags);
    }

    protected Message(Parcel in) {
        super(in);
        this.senderId = in.readInt();
        this.receiverId = in.readInt();
        this.isSystem = in.readInt();
        // Indexes values() with the stored ordinal; a value outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        this.type = Type.values()[in.readInt()];
        this.imageUrl = in.readString();
        this.content = in.readString();
        this.contentEn = in.readString();
        this.contentTc = in.readString();
        this.createdAt = in.readLong();
        this.sender = in.readParcelable(Sender.class.getClassLoader());
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
