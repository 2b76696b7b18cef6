/*
 * Describes a user profile parsed from JSON, with scalar profile fields, id lists for languages,
 * parent profiles and interests, and lists of available times and children. update overwrites
 * every field from another User in place while keeping the existing list instances.
 * getDisplayPicUrl picks a picture to show, and getPosition supplies a jittered map point so the
 * object can be placed in a marker cluster. The Parcel constructor rebuilds the object by reading
 * values in exactly the order writeToParcel writes them.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;
import com.dalterel.babydating.utils.ListUtils;
import com.dalterel.babydating.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class User extends BaseObject implements ClusterItem {

    public String email = "";

    @SerializedName("username")
    public String name = "";

    @SerializedName("is_verified")
    public int isVerified = 0;

    @SerializedName("image_url")
    public String pic = "";

    @SerializedName("cover_image_url")
    public String cover = "";

    @SerializedName("role_id")
    public int role = 0;

    public int district = 0;

    @SerializedName("work_status")
    public int work = 0;

    @SerializedName("num_of_following")
    public int following = 0;

    @SerializedName("num_of_requests")
    public int request = 0;

    @SerializedName("num_of_events")
    public int event = 0;

    public String address = "";

    @SerializedName("long")
    public double longitude = 114.1721535d;

    @SerializedName("lat")
    public double latitude = 22.298785d;

    public long birthday = 0;

    public String about = "";

    @SerializedName("is_followed")
    public int isFollowed = 0;

    @SerializedName("is_new")
    public int isNew = 0;

    @SerializedName("language_ids")
    public List<Integer> languages = new ArrayList<>();

    @SerializedName("parent_profile_ids")
    public List<Integer> profiles = new ArrayList<>();

    @SerializedName("user_interest_ids")
    public List<Integer> interests = new ArrayList<>();

    @SerializedName("available_time")
    public List<AvailableTime> availableTimes = new ArrayList<>();

    @SerializedName("kids")
    public List<Child> children = new ArrayList<>();

    /**
     * Every list in user must be non-null because addAll reads it directly. List contents are
     * copied by reference, so AvailableTime and Child objects end up shared between both users.
     */
    public void update(User user) {
        super.update(user);
        email = user.email;
        name = user.name;
        isVerified = user.isVerified;
        pic = user.pic;
        cover = user.cover;
        role = user.role;
        district = user.district;
        work = user.work;
        following = user.following;
        request = user.request;
        event = user.event;
        address = user.address;
        longitude = user.longitude;
        latitude = user.latitude;
        birthday = user.birthday;
        about = user.about;
        isFollowed = user.isFollowed;
        isNew = user.isNew;

        // Each list is cleared and refilled rather than reassigned, so anything already holding it
        // keeps the same instance; a null list is recreated first.
        if (languages == null) {
            languages = new ArrayList<>();
        }
        else {
            languages.clear();
        }
        languages.addAll(user.languages);

        if (profiles == null) {
            profiles = new ArrayList<>();
        }
        else {
            profiles.clear();
        }
        profiles.addAll(user.profiles);

        if (interests == null) {
            interests = new ArrayList<>();
        }
        else {
            interests.clear();
        }
        interests.addAll(user.interests);

        if (availableTimes == null) {
            availableTimes = new ArrayList<>();
        }
        else {
            availableTimes.clear();
        }
        availableTimes.addAll(user.availableTimes);

        if (children == null) {
            children = new ArrayList<>();
        }
        else {
            children.clear();
        }
        children.addAll(user.children);
    }

    /**
     * Prefers the first child's picture, then the user's own pic, and otherwise returns null.
     * Example: with no children and pic set, it gives pic; if the first child has a non-empty pic,
     * it gives that pic even when pic is set.
     */
    public String getDisplayPicUrl() {
        if (ListUtils.isNullOrEmpty(children) || StringUtils.isNullOrEmpty(children.get(0).pic)) {
            if (StringUtils.isNullOrEmpty(pic)) {
                return null;
            }
            else {
                return pic;
            }
        }
        else {
            return children.get(0).pic;
        }
    }

    /**
     * Compares only ids, so two different objects with the same id match; a null argument gives
     * false.
     */
    public boolean isSameById(User object) {
        return object != null && object.id == id;
    }

    /**
     * Fields keep their declared defaults: empty strings, zeros, empty lists and the default
     * coordinates.
     */
    public User() {

    }

    // Randomly offsets the position slightly so overlapping markers can be told apart
    @Override
    public LatLng getPosition() {
        // Seeded with the current time and this object's identity, so users positioned in the
        // same millisecond still get different offsets.
        // Calls at other times return a different point for the same user.
        Random random = new Random();
        random.setSeed(System.currentTimeMillis() ^ ((long) System.identityHashCode(this) << 32));
        // nextDouble is in [0, 1), and both coordinates move by the same amount with the same
        // sign, so the point shifts along a diagonal. Example: random_value 0.5 adds or subtracts
        // half the constant, about 0.0009, to both latitude and longitude.
        double random_value = random.nextDouble();
        if (random.nextBoolean()) {
            return new LatLng(latitude + (0.00180001800018 * random_value), longitude + (0.00180001800018 * random_value));
        }
        else {
            return new LatLng(latitude - (0.00180001800018 * random_value), longitude - (0.00180001800018 * random_value));
        }
    }

    /**
     * The cluster marker gets no title or snippet; both methods return null.
     */
    public String getTitle() {
        return null;
    }

    public String getSnippet() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.email);
        dest.writeString(this.name);
        dest.writeInt(this.isVerified);
        dest.writeString(this.pic);
        dest.writeString(this.cover);
        dest.writeInt(this.role);
        dest.writeInt(this.district);
        dest.writeInt(this.work);
        dest.writeInt(this.following);
        dest.writeInt(this.request);
        dest.writeInt(this.event);
        dest.writeString(this.address);
        dest.writeDouble(this.longitude);
        dest.writeDouble(this.latitude);
        dest.writeLong(this.birthday);
        dest.writeString(this.about);
        dest.writeInt(this.isFollowed);
        dest.writeInt(this.isNew);
        // writeList stores the Integer values generically; the constructor reads them back into
        // fresh ArrayLists using Integer's class loader.
        dest.writeList(this.languages);
        dest.writeList(this.profiles);
        dest.writeList(this.interests);
        dest.writeTypedList(this.availableTimes);
        dest.writeTypedList(this.children);
    }

    /**
     * Reads in the same order as writeToParcel writes, after the BaseObject fields. A change to
     * one side must be made to the other, or later values are read from the wrong position.
     */
    protected User(Parcel in) {
        super(in);
        this.email = in.readString();
        this.name = in.readString();
        this.isVerified = in.readInt();
        this.pic = in.readString();
        this.cover = in.readString();
        this.role = in.readInt();
        this.district = in.readInt();
        this.work = in.readInt();
        this.following = in.readInt();
        this.request = in.readInt();
        this.event = in.readInt();
        this.address = in.readString();
        this.longitude = in.readDouble();
        this.latitude = in.readDouble();
        this.birthday = in.readLong();
        this.about = in.readString();
        this.isFollowed = in.readInt();
        this.isNew = in.readInt();
        this.languages = new ArrayList<Integer>();
        in.readList(this.languages, Integer.class.getClassLoader());
        this.profiles = new ArrayList<Integer>();
        in.readList(this.profiles, Integer.class.getClassLoader());
        this.interests = new ArrayList<Integer>();
        in.readList(this.interests, Integer.class.getClassLoader());
        this.availableTimes = in.createTypedArrayList(AvailableTime.CREATOR);
        this.children = in.createTypedArrayList(Child.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
