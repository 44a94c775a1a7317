/*
 * Region of kind AREA. CREATOR rebuilds an Area from a Parcel through Region's Parcel constructor
 * and makes Area arrays of the asked size.
 */
package com.branebex.bean;

import android.os.Parcel;

public class Area extends Region {
    protected Area(Parcel in) {
        super(in);
    }

    public Area(String code, String name, String longLat, String pinyin) {
        super(AREA, code, name, longLat, pinyin);
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
