/*
 * Models a recurring availability slot, a list of day numbers with start and end times in epoch
 * seconds, mapped to JSON through Gson and passed through a Parcel. Each instance built by the
 * constructor gets a distinct identity string, and equality depends only on that string.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AvailableTime extends BaseObject {

    public String identity;
    public List<Integer> days;

    @SerializedName("start_time")
    public long startTime;
    @SerializedName("end_time")
    public long endTime;

    public boolean isShow;

    /**
     * Last identity handed out; it is read and written only inside the synchronized accessor.
     */
    private static long sLastIdentity;

    private static synchronized long nextIdentity() {
        // Example: if the clock reads 5000 and 5000 was already issued, 5001 is returned; once the
        // clock passes the counter, the clock value is used again.
        sLastIdentity = Math.max(System.currentTimeMillis(), sLastIdentity + 1);
        return sLastIdentity;
    }

    public AvailableTime() {
        super();
        // Instances created in the same millisecond get successive values, so identities stay
        // distinct.
        identity = String.valueOf(nextIdentity());
        days = new ArrayList<>();
        // A new slot starts with the single day value 1 and a one-hour window from now.
        days.add(1);
        Calendar c = Calendar.getInstance();
        startTime = c.getTimeInMillis() / 1000; // milliseconds to seconds
        c.add(Calendar.HOUR, 1);
        // Example: created at 7,200,500 ms, startTime is 7200 and endTime is 10800.
        endTime = c.getTimeInMillis() / 1000;

        isShow = false;
    }

    public AvailableTime(boolean isShow) {
        this();
        this.isShow = isShow;
    }

    @Override
    public boolean equals(Object obj) {
        // Two slots with the same identity are equal whatever their days or times.
        AvailableTime object = (AvailableTime)obj;
        return identity.equals(object.identity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(identity);
        dest.writeList(days);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        // isShow travels as 1 or 0 and reads back true only for 1.
        dest.writeInt(isShow ? 1 : 0);
    }

    protected AvailableTime(Parcel in) {
        super(in);

        identity = in.readString();
        days = new ArrayList<>();
        in.readList(days, Integer.class.getClassLoader());
        startTime = in.readLong();
        endTime = in.readLong();
        isShow = in.readInt() == 1;
    }

    public static final Parcelable.Creator<AvailableTime> CREATOR
            = new Parcelable.Creator<AvailableTime>() {
        @Override
        public AvailableTime createFromParcel(Parcel source) {
            return new AvailableTime(source);
        }

        @Override
        public AvailableTime[] newArray(int size) {
            return new AvailableTime[size];
        }
    };
}
