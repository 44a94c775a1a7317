/*
 * Abstract base for administrative regions. It stores a level, a code, a trimmed name, pinyin and
 * a mutable coordinate string, and serialises them through Parcel for its subclasses. Identity
 * rests on level and code alone, and an untyped tag can be attached in memory.
 */
package com.branebex.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.branebex.Utils;

public abstract class Region implements Parcelable {
    /**
     * Level values; City passes CITY and FullRegion passes PROVINCE to the constructor.
     */
    public final static int COUNTRY = 1;
    public final static int PROVINCE = 2;
    public final static int CITY = 3;
    public final static int AREA = 4;
    
    public final int level;
    public final String code;
    public final String name;
    private String longLat;
    /**
     * Kept in memory only, since neither writeToParcel nor the Parcel constructor touches it, so a
     * region restored from a Parcel has a null tag.
     */
    private transient Object tag;
    public final String pinyin;

    public Region(int level, String code, String name, String longLat, String pinyin) {
        this.level = level;
        this.code = code;
        this.name = Utils.trimRegionName(null, name);
        this.longLat = longLat;
        this.pinyin = pinyin;
    }

    /**
     * Reads in the order level, code, name, pinyin, longLat. This differs from the constructor's
     * argument order but must match writeToParcel. The name is taken as written and is not trimmed
     * again.
     */
    protected Region(Parcel in) {
        this.level = in.readInt();
        this.code = in.readString();
        this.name = in.readString();
        this.pinyin = in.readString();
        this.longLat = in.readString();
    }

    public String getLongLat() {
        return this.longLat;
    }

    /**
     * Unchecked cast to whatever type the caller expects, so a mismatched type fails with
     * ClassCastException at the caller's assignment rather than here.
     */
    public <T> T getTag() {
        return (T) this.tag;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Name, pinyin, coordinates and tag are ignored. The classes must match exactly, so instances
     * of different subclasses never compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Region region = (Region) o;

        if (level != region.level) return false;
        return code != null ? code.equals(region.code) : region.code == null;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.level);
        parcel.writeString(this.code);
        parcel.writeString(this.name);
        parcel.writeString(this.pinyin);
        parcel.writeString(this.longLat);
    }

    /**
     * Uses the same two fields as equals, so equal regions always produce equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = level;
        result = 31 * result + (code != null ? code.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "Region{" +
                "code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", longLat='" + longLat + '\'' +
                '}';
    }
}
