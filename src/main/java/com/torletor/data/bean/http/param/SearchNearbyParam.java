/*
 * Request for a paged nearby search: an area code, a coordinate string sent as long_lat, and a
 * scope naming what to look for.
 */
package com.torletor.data.bean.http.param;

import com.telnevan.model.utils.HZHField;

public class SearchNearbyParam extends BasePageParam {

    public static final String SCOPE_SITE = "site";
    public static final String SCOPE_TEAM = "team";
    public static final String SCOPE_USER = "user";
    public static final String SCOPE_WEIBO = "weibo";

    /**
     * HZHField gives the wire name, so the Java field name can differ from the key sent.
     */
    @HZHField("area_code")
    private String areaCode;

    @HZHField("long_lat")
    private String longLat;

    /**
     * Meant to hold one of the SCOPE_ constants; setScope accepts any string.
     */
    private String scope;

    public String getAreaCode() {
        return areaCode;
    }

    public String getLongLat() {
        return longLat;
    }

    public String getScope() {
        return scope;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
