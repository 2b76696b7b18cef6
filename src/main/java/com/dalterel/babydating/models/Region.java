/*
 * A region record holding its district options, with a copy constructor and a Parcel round trip
 * that writes the districts after the base fields.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Region extends BaseObject {

    public List<Option> districts = new ArrayList<>();

    public Region() {
    }

    /**
     * The base part is copied by super(item). The copy gets its own list but holds the same Option
     * objects as item, so selecting a district through one region shows in the other.
     */
    public Region(Region item) {
        super(item);
        if (this.districts == null) {
            this.districts = new ArrayList<>();
        } else {
            this.districts.clear();
        }
        this.districts.addAll(item.districts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.districts);
    }

    protected Region(Parcel in) {
        super(in);
        // The districts are rebuilt as new Option instances through Option.CREATOR.
        this.districts = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Parcelable.Creator<Region> CREATOR = new Parcelable.Creator<Region>() {
        @Override
        public Region createFromParcel(Parcel source) {
            return new Region(source);
        }

        @Override
        public Region[] newArray(int size) {
            return new Region[size];
        }
    };
}
