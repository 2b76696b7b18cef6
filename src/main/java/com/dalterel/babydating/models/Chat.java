/*
 * Holds a chat's identity and picture and passes both through a Parcel after the base fields.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Chat extends BaseObject {

    public String identity;
    public String pic;

    public Chat() {
        // The identity is the creation time in milliseconds as text, so chats built in the same
        // millisecond share it; pic starts empty.
        identity = String.valueOf(System.currentTimeMillis());
        pic = "";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(identity);
        dest.writeString(pic);
    }

    /**
     * Reads in writeToParcel's order: base fields, identity, then pic.
     */
    protected Chat(Parcel in) {
        super(in);

        identity = in.readString();
        pic = in.readString();
    }

    public static final Parcelable.Creator<Chat> CREATOR
            = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel source) {
            return new Chat(source);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
