/*
 * Makes HZHLong values parcelable: writeToParcel stores the inherited value field as one long, and
 * CREATOR rebuilds a wrapper from it via the Parcel constructor.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHLong;
import com.dortera.transo.IAndroidCoder;

public class HZHLongWrapper extends HZHLong implements IAndroidCoder {

    public static final Parcelable.Creator<HZHLongWrapper> CREATOR = new Creator<HZHLongWrapper>() {
        public HZHLongWrapper[] newArray(int size) {
            return new HZHLongWrapper[size];
        }

        public HZHLongWrapper createFromParcel(Parcel in) {
            return new HZHLongWrapper(in);
        }

    };

    public HZHLongWrapper() {
    }

    public HZHLongWrapper(final long value) {
        this.value = value;
    }

    public HZHLongWrapper(Parcel in) {
        // Reads back the single long written by writeToParcel; reading and writing must stay
        // symmetric for any field added later.
        this.value = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.value);
    }
}
