/*
 * Holds one autocomplete place suggestion, an id, three text forms and coordinates, and passes it
 * through a Parcel.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AutoCompletePlace extends BaseObject {

    public String id;
    public String primaryText;
    public String secondaryText;
    public String fullText;

    public double longitude;
    public double latitude;

    public AutoCompletePlace() {
        super();
    }

    /**
     * Coordinates are not set here and stay 0.0 until assigned.
     */
    public AutoCompletePlace(String id, String primaryText, String secondaryText, String fullText) {
        this();
        this.id = id;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.fullText = fullText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, and the Parcel constructor reads in the same order, so a new field
        // must go at the same position in both.
        super.writeToParcel(dest, flags);

        dest.writeString(id);
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
        dest.writeString(fullText);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    protected AutoCompletePlace(Parcel in) {
        super(in);

        id = in.readString();
        primaryText = in.readString();
        secondaryText = in.readString();
        fullText = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel; it must be public, static and named
     * CREATOR.
     */
    public static final Parcelable.Creator<AutoCompletePlace> CREATOR
            = new Parcelable.Creator<AutoCompletePlace>() {
        @Override
        public AutoCompletePlace createFromParcel(Parcel source) {
            return new AutoCompletePlace(source);
        }

        @Override
        public AutoCompletePlace[] newArray(int size) {
            return new AutoCompletePlace[size];
        }
    };
}
