/*
 * Makes HZHString values parcelable: the inherited value field travels as one string, written by
 * writeToParcel and read back by the Parcel constructor that CREATOR calls.
 */
package com.dortera.transo.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.HZHString;
import com.dortera.transo.IAndroidCoder;

public class HZHStringWrapper extends HZHString implements IAndroidCoder {

    public static final Parcelable.Creator<HZHStringWrapper> CREATOR = new Creator<HZHStringWrapper>() {
        public HZHStringWrapper[] newArray(int size) {
            return new HZHStringWrapper[size];
        }

        public HZHStringWrapper createFromParcel(Parcel in) {
            return new HZHStringWrapper(in);
        }

    };

    public HZHStringWrapper() {
    }

    public HZHStringWrapper(Parcel in) {
        // readString can yield null, so a null value survives the round trip instead of turning
        // into an empty string.
        this.value = in.readString();
    }

    public HZHStringWrapper(final String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.value);
    }
}
