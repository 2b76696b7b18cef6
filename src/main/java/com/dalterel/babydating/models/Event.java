/*
 * Models an event that is read from JSON through Gson, shown as a map cluster item at its
 * coordinates, and passed through a Parcel. The no-argument constructor gives every field a
 * non-null default. update copies another event into this one and reuses the existing lists.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Event extends BaseObject implements ClusterItem {

    /**
     * Transient, so Gson skips these two flags; only noLimit is also parceled, and hasDetails
     * comes back false from a Parcel.
     */
    transient public boolean hasDetails;
    transient public boolean noLimit;

    @SerializedName("user_id")
    public int userId;
    @SerializedName("image_url")
    public List<Photo> photos;
    @SerializedName("start_time")
    public long startDatetime;
    @SerializedName("end_time")
    public long endDatetime;
    public int district;
    public String venue;
    public String address;
    /**
     * JSON uses the keys long and lat for the coordinates.
     */
    @SerializedName("long")
    public double longitude;
    @SerializedName("lat")
    public double latitude;
    public int interest;
    @SerializedName("age_group")
    public int age;
    @SerializedName("age_groups")
    public List<Integer> ages;
    public int price;
    @SerializedName("price_adult")
    public int priceAdult;
    @SerializedName("price_kid")
    public int priceKid;
    @SerializedName("language_of_speaking")
    public int language;
    @SerializedName("max_people")
    public int people;
    public String about;
    public String notes;
    @SerializedName("is_bookmarked")
    public int isBookmark;
    @SerializedName("is_new")
    public int isNew;
    public String url;

    @SerializedName("user")
    public User host;
    public List<Participant> participants;
    @SerializedName("created_at")
    public long createdAt;

    public Event() {
        super();
        hasDetails = false;
        noLimit = false;
        userId = 0;
        photos = new ArrayList<>();
        startDatetime = 0;
        endDatetime = 0;
        district = 0;
        venue = "";
        address = "";
        // The default position is a fixed non-zero point, not 0,0.
        longitude = 114.1721535;
        latitude = 22.298785;
        interest = 0;
        age = 0;
        ages = new ArrayList<>();
        price = 0;
        priceAdult = 0;
        priceKid = 0;
        language = 0;
        people = 0;
        about = "";
        notes = "";
        isBookmark = 0;
        isNew = 0;
        url = "";
        // host starts as an empty User rather than null.
        host = new User();
        participants = new ArrayList<>();
        createdAt = 0;
    }

    public Event(int id) {
        this();
        this.id = id;
    }

    /**
     * Copies every field except hasDetails; photos, ages and participants are cleared and refilled
     * in place, while host is shared with object rather than copied.
     */
    public void update(Event object) {
        super.update(object);
        userId = object.userId;
        if (photos == null) {
            photos = new ArrayList<>();
        } else {
            photos.clear();
        }
        photos.addAll(object.photos);
        startDatetime = object.startDatetime;
        endDatetime = object.endDatetime;
        district = object.district;
        venue = object.venue;
        address = object.address;
        longitude = object.longitude;
        latitude = object.latitude;
        interest = object.interest;
        age = object.age;
        if (ages == null) {
            ages = new ArrayList<>();
        } else {
            ages.clear();
        }
        ages.addAll(object.ages);
        price = object.price;
        priceAdult = object.priceAdult;
        priceKid = object.priceKid;
        language = object.language;
        people = object.people;
        about = object.about;
        notes = object.notes;
        isBookmark = object.isBookmark;
        isNew = object.isNew;
        url = object.url;
        host = object.host;
        if (participants == null) {
            participants = new ArrayList<>();
        } else {
            participants.clear();
        }
        participants.addAll(object.participants);
        createdAt = object.createdAt;
        noLimit = object.noLimit;
    }

    @Override
    public LatLng getPosition() {
        // LatLng takes latitude first, the reverse of the field order above.
        return new LatLng(latitude, longitude);
    }

    /**
     * No title or snippet is supplied to the clustering library.
     */
    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Compares the start time in seconds with now plus four hours, so events that have already
     * started or ended also count. Example: at 10,000 s the limit is 24,400; a start of 20,000
     * gives true and a start of 30,000 gives false.
     */
    public boolean startsWithin4Hours() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, 4);
        return startDatetime < c.getTimeInMillis() / 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the base fields and the fields below are written; age, isBookmark, isNew, url, host
        // and participants are not, so a copy read from a Parcel has 0 or null for them.
        super.writeToParcel(dest, flags);

        dest.writeInt(userId);
        // Photos go as a typed list and are read back with Photo.CREATOR.
        dest.writeTypedList(photos);
        dest.writeLong(startDatetime);
        dest.writeLong(endDatetime);
        dest.writeInt(district);
        dest.writeString(venue);
        dest.writeString(address);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeInt(interest);
        dest.writeList(ages);
        dest.writeInt(price);
        dest.writeInt(priceAdult);
        dest.writeInt(priceKid);
        dest.writeInt(language);
        dest.writeInt(people);
        dest.writeString(about);
        dest.writeString(notes);
        dest.writeLong(createdAt);
        // noLimit travels as one byte and reads back true for any non-zero value.
        dest.writeByte((byte) (noLimit ? 1 : 0));
    }

    protected Event(Parcel in) {
        super(in);
        // This constructor does not run the no-argument one, so the two transient flags get their
        // defaults here before the parceled values are read.
        hasDetails = false;
        noLimit = false;

        userId = in.readInt();
        photos = in.createTypedArrayList(Photo.CREATOR);
        startDatetime = in.readLong();
        endDatetime = in.readLong();
        district = in.readInt();
        venue = in.readString();
        address = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
        interest = in.readInt();
        ages = new ArrayList<>();
        in.readList(ages, Integer.class.getClassLoader());
        price = in.readInt();
        priceAdult = in.readInt();
        priceKid = in.readInt();
        language = in.readInt();
        people = in.readInt();
        about = in.readString();
        notes = in.readString();
        createdAt = in.readLong();
        noLimit = in.readByte() != 0;
    }

    public static final Parcelable.Creator<Event> CREATOR
            = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };
}
