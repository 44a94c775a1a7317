/*
 * City-level Region built with level CITY; it adds no fields, so it writes and restores the same
 * five base fields through Region.
 */
package com.branebex.bean;

import android.os.Parcel;

public class City extends Region {
    protected City(Parcel in) {
        super(in);
    }

    public City(String code, String name, String longLat, String pinyin) {
        super(CITY, code, name, longLat, pinyin);
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    /**
     * True only for a non-null name beginning with one of four fixed prefixes.
     */
    public boolean isProvince() {
        return name != null && (name.startsWith("北京") || name.startsWith("天津") || name.startsWith("上海") || name.startsWith("重庆"));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
