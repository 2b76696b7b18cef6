/*
 * A notification record that Gson parses from JSON and that is parceled for passing between
 * components. It holds the target user, a related item id, text, an action string, an image URL, a
 * read flag as an int and a creation time. The Parcel constructor reads the fields back in the
 * order writeToParcel writes them, after the base fields.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Notification extends BaseObject {

    @SerializedName("user_id")
    public int userId = 0;

    @SerializedName("item_id")
    public int itemId = 0;

    public String content = "";

    public String action = "";

    @SerializedName("image_url")
    public String image = "";

    /**
     * Arrives as an int flag rather than a boolean and is parceled as an int.
     */
    @SerializedName("is_read")
    public int isRead = 0;

    /**
     * Kept as the raw number received under created_at.
     */
    @SerializedName("created_at")
    public long createdAt = 0;

    public Notification() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.userId);
        dest.writeInt(this.itemId);
        dest.writeString(this.content);
        dest.writeString(this.action);
        dest.writeString(this.image);
        dest.writeInt(this.isRead);
        dest.writeLong(this.createdAt);
    }

    protected Notification(Parcel in) {
        super(in);
        this.userId = in.readInt();
        this.itemId = in.readInt();
        this.content = in.readString();
        this.action = in.readString();
        this.image = in.readString();
        this.isRead = in.readInt();
        this.createdAt = in.readLong();
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel source) {
            return new Notification(source);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
