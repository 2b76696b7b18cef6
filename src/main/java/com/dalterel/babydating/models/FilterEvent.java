/*
 * Filter for the event list, adding five selectable option groups (days, times, interests, ages,
 * prices) on top of the base districts. clear deselects every option in these groups. getBadge
 * adds one to the base count for each group with any selection. The parcel methods append the five
 * lists after the base fields, in one fixed order that both directions share.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterEvent extends Filter implements Parcelable {

    /* 日期 */
    public List<Option> days = new ArrayList<>();

    /* 時間 */
    public List<Option> times = new ArrayList<>();

    /* 興趣 */
    public List<Option> interests = new ArrayList<>();

    /* 年齡 */
    public List<Option> ages = new ArrayList<>();

    /* 價格 */
    public List<Option> prices = new ArrayList<>();

    /**
     * Sets EVENT over the ALL left by the base initializer; the Parcel constructor does not do
     * this and keeps whatever type the parcel holds.
     */
    public FilterEvent() {
        this.type = Type.EVENT;
    }

    /**
     * super.clear removes the districts, while these lists keep their options with isSelected
     * reset, so the choices stay available for the next selection.
     */
    @Override
    public void clear() {
        super.clear();

        for (Option option : days) {
            option.isSelected = false;
        }

        for (Option option : times) {
            option.isSelected = false;
        }

        for (Option option : interests) {
            option.isSelected = false;
        }

        for (Option option : ages) {
            option.isSelected = false;
        }

        for (Option option : prices) {
            option.isSelected = false;
        }
    }

    /**
     * Overrides Filter.getBadge and counts groups, not options. For example, two days and one
     * price selected with no district gives 0 + 1 + 1 = 2. The result is at most 6.
     */
    public int getBadge() {
        int badge = super.getBadge();
        boolean reArrangeDay = false;
        boolean reArrangeTime = false;
        boolean reArrangeInterest = false;
        boolean reArrangeAge = false;
        boolean reArrangePrice = false;

        // Each loop stops at the first selected option, since only the presence of a selection
        // matters.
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

        for (Option option : interests) {
            if (option.isSelected) {
                reArrangeInterest = true;
                break;
            }
        }

        for (Option option : ages) {
            if (option.isSelected) {
                reArrangeAge = true;
                break;
            }
        }

        for (Option option : prices) {
            if (option.isSelected) {
                reArrangePrice = true;
                break;
            }
        }

        if (reArrangeDay) {
            badge++;
        }

        if (reArrangeTime) {
            badge++;
        }

        if (reArrangeInterest) {
            badge++;
        }

        if (reArrangeAge) {
            badge++;
        }

        if (reArrangePrice) {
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
        // Order is base fields, then days, times, interests, ages and prices; the constructor
        // below must read them in the same order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.days);
        dest.writeTypedList(this.times);
        dest.writeTypedList(this.interests);
        dest.writeTypedList(this.ages);
        dest.writeTypedList(this.prices);
    }

    /**
     * The lists come from the parcel and replace the field initializers' empty lists.
     */
    protected FilterEvent(Parcel in) {
        super(in);
        this.days = in.createTypedArrayList(Option.CREATOR);
        this.times = in.createTypedArrayList(Option.CREATOR);
        this.interests = in.createTypedArrayList(Option.CREATOR);
        this.ages = in.createTypedArrayList(Option.CREATOR);
        this.prices = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Parcelable.Creator<FilterEvent> CREATOR = new Parcelable.Creator<FilterEvent>() {
        @Override
        public FilterEvent createFromParcel(Parcel source) {
            return new FilterEvent(source);
        }

        @Override
        public FilterEvent[] newArray(int size) {
            return new FilterEvent[size];
        }
    };
}
