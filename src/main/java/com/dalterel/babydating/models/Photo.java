package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A photo of an event, a request or a chat. A server photo has an id above 0 and a URL in pic; a
 * photo picked on the device has id 0 and a file path in pic.
 */
public class Photo extends BaseObject {

    @SerializedName("image_url")
    public String pic = "";

    public Photo() {
    }

    public Photo(String pic) {
        this();
        this.pic = pic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.pic);
    }

    protected Photo(Parcel in) {
        super(in);
        this.pic = in.readString();
    }

    public static final Parcelable.Creator<Photo> CREATOR = new Parcelable.Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel source) {
            return new Photo(source);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
