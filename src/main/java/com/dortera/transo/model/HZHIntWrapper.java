/*
 * Makes HZHInt values parcelable: writeToParcel stores the value as one int, and CREATOR rebuilds
 * a wrapper by reading it back through the Parcel constructor.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHInt;
import com.dortera.transo.IAndroidCoder;

public class HZHIntWrapper extends HZHInt implements IAndroidCoder {

    public static final Parcelable.Creator<HZHIntWrapper> CREATOR = new Creator<HZHIntWrapper>() {
        public HZHIntWrapper[] newArray(int size) {
            return new HZHIntWrapper[size];
        }

        public HZHIntWrapper createFromParcel(Parcel in) {
            return new HZHIntWrapper(in);
        }

    };

    public HZHIntWrapper() {
    }

    public HZHIntWrapper(final int value) {
        this.setValue(value);
    }

    public HZHIntWrapper(Parcel in) {
        // Must read the same type, in the same order, that writeToParcel writes, or every later
        // read from the parcel shifts.
        this.setValue(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.getValue());
    }
}
