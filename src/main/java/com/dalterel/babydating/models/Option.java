/*
 * A selectable choice used by the filter lists: a base record plus category and region ids, a
 * drawable resource, a selection flag and nested sub-options. The copy constructor duplicates the
 * fields. The parcel methods write and read the sub-options recursively through the same CREATOR.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Option extends BaseObject {

    @SerializedName("category")
    public int categoryId = 0;

    @SerializedName("region_id")
    public int regionId = 0;

    /**
     * Defaults to the platform transparent color resource, so an option with no icon still carries
     * a real resource id.
     */
    public int drawable = android.R.color.transparent;

    /**
     * The filters' clear methods reset this flag, and their getBadge methods test it.
     */
    public boolean isSelected = false;

    /* 次選項 */
    public List<Option> subOptions = new ArrayList<>();

    public Option() {
    }

    public Option(int id) {
        this();
        this.id = id;
    }

    public Option(int id, String name) {
        this();
        this.id = id;
        this.name = name;
    }

    public Option(int id, int drawable, String name) {
        this();
        this.id = id;
        this.drawable = drawable;
        this.name = name;
    }

    /**
     * The base part is copied by super(item). The new list holds the same sub-option objects as
     * item, so changing a sub-option's isSelected through the copy changes it in item too; only
     * the list itself is separate.
     */
    public Option(Option item) {
        super(item);
        this.categoryId = item.categoryId;
        this.regionId = item.regionId;
        this.drawable = item.drawable;
        this.isSelected = item.isSelected;
        if (this.subOptions == null) {
            this.subOptions = new ArrayList<>();
        } else {
            this.subOptions.clear();
        }
        this.subOptions.addAll(item.subOptions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.categoryId);
        dest.writeInt(this.regionId);
        dest.writeInt(this.drawable);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.subOptions);
    }

    protected Option(Parcel in) {
        super(in);
        this.categoryId = in.readInt();
        this.regionId = in.readInt();
        this.drawable = in.readInt();
        this.isSelected = in.readByte() != 0;
        // Nested options are read with the same CREATOR, so a tree of any depth makes the round
        // trip.
        this.subOptions = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Parcelable.Creator<Option> CREATOR = new Parcelable.Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel source) {
            return new Option(source);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };
}
