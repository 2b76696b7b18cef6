/*
 * Filter for the request list, adding one types option group to the base districts. Its clear,
 * getBadge and parcel methods each run the base version first and then handle the types list.
 */
package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilterRequest extends Filter implements Parcelable {

    /* 類型 */
    public List<Option> types = new ArrayList<>();

    public FilterRequest() {
        // Sets REQUEST over the ALL left by the base initializer; the Parcel constructor keeps the
        // parceled type instead.
        this.type = Type.REQUEST;
    }

    @Override
    public void clear() {
        super.clear();

        for (Option option : types) {
            option.isSelected = false;
        }
    }

    /**
     * Adds 1 when any type is selected, so the result is 0 to 2. For example, one district and
     * three types selected gives 1 + 1 = 2.
     */
    public int getBadge() {
        int badge = super.getBadge();
        boolean reArrangeType = false;

        for (Option option : types) {
            if (option.isSelected) {
                reArrangeType = true;
                break;
            }
        }

        if (reArrangeType) {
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
        // types follows the base fields and is read back from the same position.
        dest.writeTypedList(this.types);
    }

    protected FilterRequest(Parcel in) {
        super(in);
        this.types = in.createTypedArrayList(Option.CREATOR);
    }

    public static final Parcelable.Creator<FilterRequest> CREATOR = new Parcelable.Creator<FilterRequest>() {
        @Override
        public FilterRequest createFromParcel(Parcel source) {
            return new FilterRequest(source);
        }

        @Override
        public FilterRequest[] newArray(int size) {
            return new FilterRequest[size];
        }
    };
}
