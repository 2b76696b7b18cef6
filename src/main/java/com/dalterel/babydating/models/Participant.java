/*
 * A participant tied to a user: an adult count, an infant count, a list of child integers and the
 * user record, plus a locally generated identity string. getTotal sums the people, and equals
 * compares only userId. The parcel carries identity, so a rebuilt instance keeps its original
 * string.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Participant extends BaseObject {

    public String identity = "";

    @SerializedName("user_id")
    public int userId = 0;

    /**
     * Starts at 1, so a new participant totals 1.
     */
    public int adults = 1;

    @SerializedName("kids")
    public List<Integer> children = new ArrayList<>();

    public int infants = 0;
    public User user = new User();

    /**
     * A counter appended to every identity; it only grows while the process runs.
     */
    private static int sCount = 0;

    public Participant() {
        // identity is the creation time in milliseconds and a count, so two participants made in
        // the same millisecond (a list parsed at once) still differ.
        this.identity = System.currentTimeMillis() + "-" + (sCount++);
    }

    public Participant(int userId) {
        this();
        this.userId = userId;
    }

    /**
     * Each entry in children counts as one person whatever its value. For example, 2 adults,
     * children [3, 5] and 1 infant give 2 + 2 + 1 = 5.
     */
    public int getTotal() {
        return adults + children.size() + infants;
    }

    /**
     * Two participants with the same userId are equal even when their counts or identity differ.
     */
    @Override
    public boolean equals(Object obj) {
        Participant participant = (Participant) obj;
        return userId == participant.userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.identity);
        dest.writeInt(this.userId);
        dest.writeInt(this.adults);
        // children is written as a generic list and read back into a fresh ArrayList with the
        // Integer class loader.
        dest.writeList(this.children);
        dest.writeInt(this.infants);
        dest.writeParcelable(this.user, flags);
    }

    protected Participant(Parcel in) {
        super(in);
        // identity comes from the parcel and is not regenerated, because this constructor does not
        // call this().
        this.identity = in.readString();
        this.userId = in.readInt();
        this.adults = in.readInt();
        this.children = new ArrayList<Integer>();
        in.readList(this.children, Integer.class.getClassLoader());
        this.infants = in.readInt();
        this.user = in.readParcelable(User.class.getClassLoader());
    }

    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {
            return new Participant(source);
        }

        @Override
        public Participant[] newArray(int size) {
            return new Participant[size];
        }
    };
}
