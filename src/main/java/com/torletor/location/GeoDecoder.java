/*
 * Wraps one Baidu GeoCoder whose results come back to this object as its listener and are turned
 * into a DecodeResult for the callback. Set the callback before starting a lookup, since a result
 * that arrives with no callback is dropped. destroy releases the coder and clears the callback, so
 * later results are dropped too. Forward lookups fill the point and address; reverse lookups fill
 * the address and nearby places, plus the point when the SDK gives one.
 */
package com.torletor.location;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.torletor.data.http.ICallback;

import java.util.List;

/**
 * Geocoding through the Baidu search SDK: a city name to its point, or a point to its address and
 * nearby places. The result goes to the callback.
 */
public class GeoDecoder implements OnGetGeoCoderResultListener {
    private GeoCoder mCoder;
    private ICallback<DecodeResult> mCallback;

    public static class DecodeResult {
        public double Latitude;
        public double Longitude;
        public String Address;
        public List<PoiInfo> PoiList;
    }

    public GeoDecoder() {
        mCoder = GeoCoder.newInstance();
        mCoder.setOnGetGeoCodeResultListener(this);
    }

    public GeoDecoder setCallback(ICallback<DecodeResult> callback) {
        mCallback = callback;
        return this;
    }

    /**
     * Reverse geocoding of a point.
     */
    public void decode(double longitude, double latitude) {
        // This method takes longitude first but LatLng wants latitude first, so the order flips
        // here; callers pass longitude before latitude.
        mCoder.reverseGeoCode(new ReverseGeoCodeOption().location(new LatLng(latitude, longitude)));
    }

    public void decodeByCity(String city) {
        // The city name serves as both the city and the address of the query.
        mCoder.geocode(new GeoCodeOption().city(city).address(city));
    }

    public void destroy() {
        mCoder.destroy();
        mCallback = null;
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {
        // The field is read once, so the check and the calls below use the same value.
        ICallback<DecodeResult> callback = mCallback;
        if (callback == null) {
            return;
        }
        // A missing result, an SDK error or a missing point all end in onFail; on success PoiList
        // stays null.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getLocation() == null) {
            callback.onFail(new IllegalStateException("geocode failed"));
            return;
        }
        DecodeResult r = new DecodeResult();
        r.Latitude = result.getLocation().latitude;
        r.Longitude = result.getLocation().longitude;
        r.Address = result.getAddress();
        callback.onSuccess(r);
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        ICallback<DecodeResult> callback = mCallback;
        if (callback == null) {
            return;
        }
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            callback.onFail(new IllegalStateException("reverse geocode failed"));
            return;
        }
        DecodeResult r = new DecodeResult();
        // Without a point, Latitude and Longitude stay 0.0.
        if (result.getLocation() != null) {
            r.Latitude = result.getLocation().latitude;
            r.Longitude = result.getLocation().longitude;
        }
        r.Address = result.getAddress();
        r.PoiList = result.getPoiList();
        callback.onSuccess(r);
    }
}
