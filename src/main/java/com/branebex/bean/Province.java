/*
 * Region of kind PROVINCE. CREATOR rebuilds a Province from a Parcel through Region's Parcel
 * constructor and makes Province arrays of the asked size.
 */
package com.branebex.bean;

import android.os.Parcel;

public class Province extends Region {
    protected Province(Parcel in) {
        super(in);
    }

    public Province(String code, String name, String longLat, String pinyin) {
        super(PROVINCE, code, name, longLat, pinyin);
    }

    public static final Creator<Province> CREATOR = new Creator<Province>() {
        @Override
        public Province createFromParcel(Parcel in) {
            return new Province(in);
        }

        @Override
        public Province[] newArray(int size) {
            return new Province[size];
        }
    };
}
