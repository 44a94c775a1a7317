/*
 * Extends Android Location with an address, city, city code and error code, which writeToParcel
 * and CREATOR carry across a Parcel alongside the base fields. isValid combines the error code
 * with the coordinates to reject failed or unset fixes.
 */
package com.torletor.location;

import android.location.Location;
import android.os.Parcel;

/**
 * A device location (WGS-84) with the address details the providers add. Error code -1 marks a
 * failed fix.
 */
public class DLocation extends Location {
    private String address;
    private String city;
    private String cityCode;
    private int errorCode;

    public DLocation() {
        // The cast picks Location(String); an untyped null would match both that constructor and
        // the Location copy constructor.
        this((String) null);
    }

    public DLocation(String provider) {
        super(provider);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * No error, and a coordinate that is set (not Double.MIN_VALUE, not 0,0).
     */
    public boolean isValid() {
        double lat = getLatitude();
        double lng = getLongitude();
        // Example: lat 0 with lng 0 is invalid, while lat 0 with lng 116 is valid. errorCode
        // defaults to 0, so only an explicit -1 fails it.
        return errorCode != -1 && lat != Double.MIN_VALUE && lng != Double.MIN_VALUE
                && !(lat == 0 && lng == 0);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // The four extras follow the base fields in the order createFromParcel reads them back;
        // change both together.
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(cityCode);
        parcel.writeInt(errorCode);
    }

    public static final Creator<DLocation> CREATOR = new Creator<DLocation>() {
        @Override
        public DLocation createFromParcel(Parcel in) {
            Location base = Location.CREATOR.createFromParcel(in);
            DLocation loc = new DLocation(base.getProvider());
            // Location.CREATOR yields a plain Location, so its fields are copied into the subclass
            // before the extras are read.
            loc.set(base);
            loc.address = in.readString();
            loc.city = in.readString();
            loc.cityCode = in.readString();
            loc.errorCode = in.readInt();
            return loc;
        }

        @Override
        public DLocation[] newArray(int size) {
            return new DLocation[size];
        }
    };
}
