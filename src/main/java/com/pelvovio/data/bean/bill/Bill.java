/*
 * Carries one account entry between Android components as a Parcelable. Outside code can only read
 * the fields. In the shown code they are filled only by the Parcel constructor, and writeToParcel
 * writes them back out.
 */
package com.pelvovio.data.bean.bill;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a team account. type 0 is income, 1 is expense; amount is signed.
 */
public class Bill implements Parcelable {

    private int amount;
    private String category;
    private String description;
    private long time;
    private int type;
    private String url;

    public Bill() {
    }

    public int getAmount() {
        return amount;
    }

    public String getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads must follow writeToParcel's order and types exactly: an int, two strings, a long, an
     * int and then a string. If they drift, every later field gets the wrong value.
     */
    protected Bill(Parcel in) {
        amount = in.readInt();
        category = in.readString();
        description = in.readString();
        time = in.readLong();
        type = in.readInt();
        url = in.readString();
    }

    /**
     * Returning 0 means no file descriptors are among the written values.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(amount);
        dest.writeString(category);
        dest.writeString(description);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(url);
    }

    /**
     * Android uses CREATOR to rebuild a Bill, or an array of Bills, from a Parcel.
     */
    public static final Creator<Bill> CREATOR = new Creator<Bill>() {
        @Override
        public Bill createFromParcel(Parcel source) {
            return new Bill(source);
        }

        @Override
        public Bill[] newArray(int size) {
            return new Bill[size];
        }
    };

}
