/*
 * Converts a SuggestionSearchOption into named string values at construction: keyword, city, an
 * optional location, a city-limit flag and two fixed values.
 */
package com.baidu.platform.core.f;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.platform.base.e;
import com.baidu.platform.comapi.util.CoordTrans;

public class SuggestionSearchRequest extends e {

    public SuggestionSearchRequest(SuggestionSearchOption option) {
        this.buildParams(option);
    }

    @Override
    public String a(com.baidu.platform.domain.b response) {
        return response.d();
    }

    private void buildParams(SuggestionSearchOption option) {
        this.a.a("q", option.mKeyword);
        this.a.a("region", option.mCity);
        // A null location adds no "location" entry.
        if(option.mLocation != null) {
            LatLng ptSrc = new LatLng(option.mLocation.latitude, option.mLocation.longitude);
            // Under GCJ02 the point goes through CoordTrans.gcjToBaidu first, then is written as
            // "lat,lng", e.g. "39.9,116.4".
            LatLng pt = SDKInitializer.getCoordType() == CoordType.GCJ02?CoordTrans.gcjToBaidu(ptSrc):ptSrc;
            this.a.a("location", pt.latitude + "," + pt.longitude);
        }

        // city_limit is sent in both cases, as the text "true" or "false".
        if(!option.mCityLimit) {
            this.a.a("city_limit", "false");
        } else {
            this.a.a("city_limit", "true");
        }

        this.a.a("from", "android_map_sdk");
        this.a.a("output", "json");
    }
}
