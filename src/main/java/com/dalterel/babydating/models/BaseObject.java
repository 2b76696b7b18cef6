package com.dalterel.babydating.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the models: the server id and the name. Two objects are equal when their ids are, so a
 * copy parsed again from the server finds the original in a list.
 */
public class BaseObject implements Parcelable {

    public int id = 0;

    public String name = "";

    public BaseObject() {
    }

    public BaseObject(BaseObject item) {
        this.id = item.id;
        this.name = item.name;
    }

    protected BaseObject(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public void update(BaseObject item) {
        this.id = item.id;
        this.name = item.name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o != null && getClass() == o.getClass() && id == ((BaseObject) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }
}
