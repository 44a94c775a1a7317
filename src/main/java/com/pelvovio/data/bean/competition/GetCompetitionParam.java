/*
 * Paged request parameters for listing competitions, filtered by area code, area level, name and
 * rule, plus a fill flag. The class is Parcelable: CREATOR rebuilds instances through the Parcel
 * constructor, which must read the same fields in the same order that writeToParcel writes them.
 * The fill flag is stored as a byte and exposed to callers as a boolean.
 */
package com.pelvovio.data.bean.competition;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

public class GetCompetitionParam extends BasePageParam implements Parcelable {
    public static final Creator<GetCompetitionParam> CREATOR = new Creator<GetCompetitionParam>() {
        @Override
        public GetCompetitionParam createFromParcel(Parcel in) {
            return new GetCompetitionParam(in);
        }

        @Override
        public GetCompetitionParam[] newArray(int size) {
            return new GetCompetitionParam[size];
        }
    };

    @HZHField("area_code")
    private String areaCode;
    @HZHField("area_level")
    private Integer areaLevel;

    private String name;
    private Integer rule;

    /**
     * Kept as a byte so it can go through writeByte and readByte; setFill stores 1 for true and 0
     * for false.
     */
    @HZHField("fill")
    private byte fill;

    public GetCompetitionParam() {
    }

    /**
     * Reads areaCode, rule, areaLevel, name and fill in the order writeToParcel writes them; rule
     * and areaLevel use readValue so a null Integer comes back as null.
     */
    protected GetCompetitionParam(Parcel in) {
        areaCode = in.readString();
        rule = (Integer) in.readValue(Integer.class.getClassLoader());
        areaLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        fill = in.readByte();
    }

    public String getAreaCode() {
        return areaCode;
    }

    public Integer getAreaLevel() {
        return areaLevel;
    }

    public String getName() {
        return name;
    }

    public Integer getRule() {
        return rule;
    }

    public boolean isFill() {
        // Only the byte 1 counts as true; 0 or any other byte read from a parcel gives false.
        return fill == 1;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setAreaLevel(Integer areaLevel) {
        this.areaLevel = areaLevel;
    }

    public void setFill(boolean fill) {
        this.fill = (byte) (fill ? 1 : 0);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRule(Integer rule) {
        this.rule = rule;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(areaCode);
        dest.writeValue(rule);
        dest.writeValue(areaLevel);
        dest.writeString(name);
        dest.writeByte(fill);
    }
}
