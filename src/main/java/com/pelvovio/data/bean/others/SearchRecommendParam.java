/*
 * Paged request parameters for a recommendation search, made of a longLat string and a type
 * string.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;
import com.torletor.data.bean.http.param.BasePageParam;

public class SearchRecommendParam extends BasePageParam {

    @HZHIgnore
    public final String TYPE_USER = "user";
    @HZHIgnore
    public final String TYPE_TEAM = "team";
    @HZHIgnore
    public final String TYPE_SITE = "site";

    @HZHField("longLat")
    private String longLat;
    private String type;

    public String getLongLat() {
        return longLat;
    }

    public String getType() {
        return type;
    }

    public void setLongLat(String longLat) {
        this.longLat = longLat;
    }

    public void setType(String type) {
        this.type = type;
    }
}
