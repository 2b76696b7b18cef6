/*
 * Models a child profile mapped from JSON through Gson. It has empty defaults, an in-place update
 * from another instance, and Parcel transfer of all its fields after the base fields.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Child extends BaseObject {

    @SerializedName("parent_id")
    public int parentId;
    public int gender;
    /**
     * Gson fills pic from the image_url key and interests from kid_interest_ids.
     */
    @SerializedName("image_url")
    public String pic;
    public long birthday;
    public String about;
    @SerializedName("kid_interest_ids")
    public List<Integer> interests;

    /**
     * Strings and the interest list start empty rather than null, so readers need no null checks.
     */
    public Child() {
        super();
        parentId = 0;
        gender = 0;
        pic = "";
        birthday = 0;
        about = "";
        interests = new ArrayList<>();
    }

    /**
     * Copies each field from object after the base update; interests is cleared and refilled in
     * place, so any holder of the old list reference sees the new ids.
     */
    public void update(Child object) {
        super.update(object);
        parentId = object.parentId;
        gender = object.gender;
        pic = object.pic;
        birthday = object.birthday;
        about = object.about;
        if (interests == null) {
            interests = new ArrayList<>();
        } else {
            interests.clear();
        }
        interests.addAll(object.interests);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeInt(parentId);
        dest.writeInt(gender);
        dest.writeString(pic);
        dest.writeLong(birthday);
        dest.writeString(about);
        dest.writeList(interests);
    }

    protected Child(Parcel in) {
        super(in);

        parentId = in.readInt();
        gender = in.readInt();
        pic = in.readString();
        birthday = in.readLong();
        about = in.readString();
        interests = new ArrayList<>();
        // Integer's class loader lets readList rebuild the boxed ids.
        in.readList(interests, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Child> CREATOR
            = new Parcelable.Creator<Child>() {
        @Override
        public Child createFromParcel(Parcel source) {
            return new Child(source);
        }

        @Override
        public Child[] newArray(int size) {
            return new Child[size];
        }
    };
}
