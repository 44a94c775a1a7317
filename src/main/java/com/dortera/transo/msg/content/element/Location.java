/*
 * An element of type TYPE_LOCATION holding latitude, longitude and altitude as doubles. Each is
 * 0.0 until set, and all three are exposed as parameters.
 */
package com.dortera.transo.msg.content.element;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地理位置类
 */
public class Location extends Element {
    private double mLatitude;
    private double mLongitude;
    private double mAltitude;

    public Location(String source) {
        super(TYPE_LOCATION, source);
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public double getAltitude() {
        return mAltitude;
    }

    public void setAltitude(double altitude) {
        mAltitude = altitude;
    }

    @Override
    public Map<String, Object> getParamsMap() {
        // A LinkedHashMap keeps the order latitude, longitude, altitude when the map is iterated.
        // The values are boxed as Double, and unset ones appear as 0.0, not as missing keys.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put(KEY_LATITUDE, mLatitude);
        params.put(KEY_LONGITUDE, mLongitude);
        params.put(KEY_ALTITUDE, mAltitude);
        return params;
    }
}
