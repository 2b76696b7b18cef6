/*
 * Holds a list-screen filter: a kind tag, an init flag and selectable district options. It offers
 * a badge count and a Parcel round trip, and the subclasses extend both with more option lists.
 * Subclasses call super.clear, super.getBadge and super.writeToParcel first, so the base fields
 * come first in the parcel and the district count comes first in the badge.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Filter extends BaseObject {

    /**
     * Carried through the parcel as one byte; nothing in this class reads it.
     */
    public boolean isInit = false;
    public Type type = Type.ALL;

    /* 地區 */
    public List<Option> districts = new ArrayList<>();

    public Filter() {
    }

    public Filter(Type type) {
        this();
        this.type = type;
    }

    /**
     * Removes the district options entirely, whereas the subclasses only deselect their own
     * options and keep them in place.
     */
    public void clear() {
        districts.clear();
    }

    /**
     * Returns 1 if any district is selected and 0 otherwise, so several selected districts still
     * count once.
     */
    public int getBadge() {
        boolean reArrangeDistrict = false;
        for (Option option : districts) {
            if (option.isSelected) {
                reArrangeDistrict = true;
                break;
            }
        }

        return reArrangeDistrict ? 1 : 0;
    }

    /* 篩選類型 */
    public static enum Type {
        ALL,
        EVENT,
        REQUEST,
        PARENT
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte(this.isInit ? (byte) 1 : (byte) 0);
        // A null type is written as -1, and the Parcel constructor maps -1 back to null; any other
        // value is the enum ordinal, so reordering the Type constants breaks parcels already
        // written.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeTypedList(this.districts);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected Filter(Parcel in) {
        super(in);
        this.isInit = in.readByte() != 0;
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Type.values()[tmpType];
        this.districts = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Parcelable.Creator<Filter> CREATOR = new Parcelable.Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
