/*
 * Holds one request record as read from JSON through Gson field names, refreshes an existing
 * instance in place from a newer copy, and passes some of its fields across Android Parcels.
 * update copies the scalar fields, refills the photo list in its existing instance and merges the
 * nested user into the current User object rather than replacing it. The Parcel constructor must
 * read fields in the same order writeToParcel writes them, after the superclass's own fields.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Request extends BaseObject {
    @SerializedName("user_id")
    public int userId = 0;

    public User user;

    @SerializedName("image_url")
    public List<Photo> photos = new ArrayList<>();

    @SerializedName("end_time")
    public long endDatetime = 0L;

    public int district = 0;

    @SerializedName("long")
    public double longitude = 114.1721535d;

    @SerializedName("lat")
    public double latitude = 22.298785d;

    @SerializedName("request_type")
    public int type = 0;

    public String about = "";

    @SerializedName("is_bookmarked")
    public int isBookmark = 0;

    @SerializedName("is_new")
    public int isNew = 0;

    public String url;

    @SerializedName("created_at")
    public long createdAt = 0L;

    /**
     * Starts url empty and user as a blank User, so a request built this way never holds null for
     * either.
     */
    public Request() {
        this.url = "";
        this.user = new User();
    }

    public Request(int id) {
        this();
        this.id = id;
    }

    /**
     * request.photos must be non-null because addAll reads it directly; the copied list shares the
     * same Photo objects.
     */
    public void update(Request request) {
        super.update(request);
        userId = request.userId;

        if (photos == null) {
            photos = new ArrayList<>();
        }
        else {
            // Clearing instead of reassigning keeps the same list instance, so anyone already
            // holding it sees the new photos.
            photos.clear();
        }
        photos.addAll(request.photos);

        endDatetime = request.endDatetime;
        district = request.district;
        longitude = request.longitude;
        latitude = request.latitude;
        type = request.type;
        about = request.about;
        isBookmark = request.isBookmark;
        isNew = request.isNew;
        url = request.url;

        if (user == null) {
            user = new User();
        }
        // A null incoming user leaves the current user unchanged rather than clearing it.
        if (request.user != null) {
            user.update(request.user);
        }

        createdAt = request.createdAt;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.userId);
        dest.writeTypedList(this.photos);
        dest.writeLong(this.endDatetime);
        dest.writeInt(this.district);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeInt(this.type);
        dest.writeString(this.about);
        dest.writeLong(this.createdAt);
    }

    /**
     * Fields that writeToParcel does not write (user, url, isBookmark, isNew) come back as null or
     * as their field initializer value.
     */
    protected Request(Parcel in) {
        super(in);
        this.userId = in.readInt();
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        this.endDatetime = in.readLong();
        this.district = in.readInt();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.type = in.readInt();
        this.about = in.readString();
        this.createdAt = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel source) {
            return new Request(source);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };
}
