/*
 * Filter for the parent list, adding days, times, ages and profiles option groups plus an isShow
 * switch on top of the base districts. clear resets every selection and isShow. getBadge adds one
 * per group with a selection, and one more if isShow is set. Parcel writing and reading share one
 * order that ends with the isShow byte.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterParent extends Filter implements Parcelable {

    /* 日期 */
    public List<Option> days = new ArrayList<>();

    /* 時間 */
    public List<Option> times = new ArrayList<>();

    /* 年齡 */
    public List<Option> ages = new ArrayList<>();

    public List<Option> profiles = new ArrayList<>();

    /**
     * Counts toward the badge on its own, with no option list behind it.
     */
    public boolean isShow = false;

    /**
     * Sets PARENT over the ALL left by the base initializer.
     */
    public FilterParent() {
        this.type = Type.PARENT;
    }

    @Override
    public void clear() {
        super.clear();

        for (Option option : days) {
            option.isSelected = false;
        }
        for (Option option : times) {
            option.isSelected = false;
        }
        for (Option option : ages) {
            option.isSelected = false;
        }
        for (Option option : profiles) {
            option.isSelected = false;
        }
        isShow = false;
    }

    /**
     * Example: one time and two ages selected, isShow true and no district gives 0 + 1 + 1 + 1 =
     * 3. The result is at most 6.
     */
    public int getBadge() {
        int badge = super.getBadge();
        boolean reArrangeDay = false;
        boolean reArrangeTime = false;
        boolean reArrangeAge = false;
        boolean reArrangeProfile = false;
        // Copied up front; the loops below never change it.
        boolean reArrangeShow = isShow;

        for (Option option : days) {
            if (option.isSelected) {
                reArrangeDay = true;
                break;
            }
        }

        for (Option option : times) {
            if (option.isSelected) {
                reArrangeTime = true;
                break;
            }
        }

        for (Option option : ages) {
            if (option.isSelected) {
                reArrangeAge = true;
                break;
            }
        }

        for (Option option : profiles) {
            if (option.isSelected) {
                reArrangeProfile = true;
                break;
            }
        }

        if (reArrangeDay) {
            badge++;
        }

        if (reArrangeTime) {
            badge++;
        }

        if (reArrangeAge) {
            badge++;
        }

        if (reArrangeProfile) {
            badge++;
        }

        if (reArrangeShow) {
            badge++;
        }

        return badge;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.days);
        dest.writeTypedList(this.times);
        dest.writeTypedList(this.ages);
        dest.writeTypedList(this.profiles);
        // isShow is written last, after all the lists, and the constructor reads it last.
        dest.writeByte(this.isShow ? (byte) 1 : (byte) 0);
    }

    protected FilterParent(Parcel in) {
        super(in);
        this.days = in.createTypedArrayList(Option.CREATOR);
        this.times = in.createTypedArrayList(Option.CREATOR);
        this.ages = in.createTypedArrayList(Option.CREATOR);
        this.profiles = in.createTypedArrayList(Option.CREATOR);
        this.isShow = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FilterParent> CREATOR = new Parcelable.Creator<FilterParent>() {
        @Override
        public FilterParent createFromParcel(Parcel source) {
            return new FilterParent(source);
        }

        @Override
        public FilterParent[] newArray(int size) {
            return new FilterParent[size];
        }
    };
}
