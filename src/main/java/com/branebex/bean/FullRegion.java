/*
 * Bundles an area, its city and its province into one Parcelable record. The inherited Region
 * fields hold the province at level PROVINCE, while twelve extra fields keep the code, trimmed
 * name, coordinates and pinyin of each of the three tiers. Instances are built from three Region
 * objects or from twelve raw strings. They cross components through the Parcel constructor and
 * writeToParcel, which must keep one field order. getCity can hand back the city tier as a City.
 */
package com.branebex.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.branebex.Utils;

public class FullRegion extends Region{
    /**
     * Reads the base Region fields first, then area, city and province in blocks of code, name,
     * coordinates and pinyin. This order must stay identical to writeToParcel, or every field
     * after a mismatch lands in the wrong slot.
     */
    protected FullRegion(Parcel in) {
        super(in);
        this.areaCode = in.readString();
        this.areaName = in.readString();
        this.areaLongLat = in.readString();
        this.areaPinyin = in.readString();

        this.cityCode = in.readString();
        this.cityName = in.readString();
        this.cityLongLat = in.readString();
        this.cityPinyin = in.readString();

        this.provCode = in.readString();
        this.provName = in.readString();
        this.provLongLat = in.readString();
        this.provPinyin = in.readString();
    }

    /**
     * Any of the three regions may be null, which leaves that tier's four fields null. Names pass
     * through Utils.trimRegionName and coordinates come from getLongLat. Because the base code is
     * the province code, Region.equals and hashCode treat two FullRegions with the same province
     * code as equal, whatever their city or area.
     */
    public FullRegion(Region prov, Region city, Region area) {
        // A null province gives a base Region with null code, name, coordinates and pinyin, still
        // at level PROVINCE.
        super(PROVINCE, prov == null ? null : prov.code,
                prov == null ? null : Utils.trimRegionName(null, prov.name),
                prov == null ? null : prov.getLongLat(),
                prov == null ? null : prov.pinyin);
        if(area != null){
            this.areaCode = area.code;
            this.areaName = Utils.trimRegionName(null, area.name);
            this.areaLongLat = area.getLongLat(); 
            this.areaPinyin = area.pinyin;
        }else {
            this.areaCode = null;
            this.areaName = null;
            this.areaLongLat = null;
            this.areaPinyin = null;
        }
        
        if(city != null){
            this.cityCode = city.code;
            this.cityName = Utils.trimRegionName(null, city.name);
            this.cityLongLat = city.getLongLat();
            this.cityPinyin = city.pinyin;
        } else {
            this.cityCode = null;
            this.cityName = null;
            this.cityLongLat = null;
            this.cityPinyin = null;
        }
        
        if(prov != null){
            this.provCode = prov.code;
            this.provName = Utils.trimRegionName(null, prov.name);
            this.provLongLat = prov.getLongLat();
            this.provPinyin = prov.pinyin;
        } else {
            this.provCode = null;
            this.provName = null;
            this.provLongLat = null;
            this.provPinyin = null;
        }
        
    }

    /**
     * Takes raw strings in area, city, province order. Only the names are trimmed; codes,
     * coordinates and pinyin are kept as given.
     */
    public FullRegion(String areaCode, String areaName, String areaLongLat, String areaPinyin, String cityCode, String cityName, String cityLongLat, String cityPinyin, String provCode, String provName, String provLongLat, String provPinyin) {
        super(PROVINCE, provCode, provName, provLongLat, provPinyin);
        this.areaCode = areaCode;
        this.areaName = Utils.trimRegionName(null, areaName);
        this.areaLongLat = areaLongLat;
        this.areaPinyin = areaPinyin;

        this.cityCode = cityCode;
        this.cityName = Utils.trimRegionName(null, cityName);
        this.cityLongLat = cityLongLat;
        this.cityPinyin = cityPinyin;

        this.provCode = provCode;
        this.provName = Utils.trimRegionName(null, provName);
        this.provLongLat = provLongLat;
        this.provPinyin = provPinyin;
    }

    /**
     * Tier fields are final except the three coordinate strings, which the setters below can
     * replace after construction.
     */
    public final String areaCode;
    public final String areaName;
    private String areaLongLat;
    public final String areaPinyin;

    public final String cityCode;
    public final String cityName;
    private String cityLongLat;
    public final String cityPinyin;

    public final String provCode;
    public final String provName;
    private String provLongLat;
    public final String provPinyin;

    public String getProvLongLat(){
        return provLongLat;
    }
    
    public String getCityLongLat(){
        return cityLongLat;
    }
    
    public String getAreaLongLat() {
        return areaLongLat;
    }
    
    /**
     * Returns a City only when both the city code and the city name are non-empty, and null
     * otherwise, so callers must check the result. The City constructor trims the name once more
     * through Region.
     */
    public City getCity() {
        if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(cityName)) {
            return new City(cityCode, cityName, cityLongLat, cityPinyin);
        }
        return null;
    }
    
    public void setProvLongLat(String provLongLat) {
        this.provLongLat = provLongLat;
    }

    public void setAreaLongLat(String areaLongLat) {
        this.areaLongLat = areaLongLat;
    }

    public void setCityLongLat(String cityLongLat) {
        this.cityLongLat = cityLongLat;
    }

    public static final Creator<FullRegion> CREATOR = new Creator<FullRegion>() {
        @Override
        public FullRegion createFromParcel(Parcel in) {
            return new FullRegion(in);
        }

        @Override
        public FullRegion[] newArray(int size) {
            return new FullRegion[size];
        }
    };

    /**
     * Writes the base fields, then the twelve tier strings in exactly the order the Parcel
     * constructor reads them. The transient tag is not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.areaCode);
        parcel.writeString(this.areaName);
        parcel.writeString(this.areaLongLat);
        parcel.writeString(this.areaPinyin);
        
        parcel.writeString(this.cityCode);
        parcel.writeString(this.cityName);
        parcel.writeString(this.cityLongLat);
        parcel.writeString(this.cityPinyin);

        parcel.writeString(this.provCode);
        parcel.writeString(this.provName);
        parcel.writeString(this.provLongLat);
        parcel.writeString(this.provPinyin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shows only the city and province names, so two records that differ only in area print alike.
     */
    @Override
    public String toString() {
        return "FullRegion{" +
                "cityName='" + cityName + '\'' +
                ", provName='" + provName + '\'' +
                '}';
    }
}
