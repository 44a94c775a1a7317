/*
 * Static helpers over the Baidu map SDK for initialization, coordinate conversion and distance.
 * Each conversion builds a new CoordinateConverter, sets the source type, sets the coordinate, and
 * returns the converted LatLng. The distance helpers take longitude before latitude, reorder the
 * values into LatLng(lat, lon), and pass the pair to DistanceUtil.
 */
package com.torletor.location;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.baidu.mapapi.utils.DistanceUtil;

public class BaiduMapSDK {
    public static void init(Context context){
        SDKInitializer.initialize(context);
    }

    /**
     * 删除百度地图坐标的偏移量
     */
    public static LatLng BD2GPS(double lat, double lon){
        // Wraps the raw values in a LatLng and delegates to the LatLng overload.
        return BD2GPS(new LatLng(lat, lon));
    }

    /**
     * 删除百度地图坐标的偏移量
     */
    public static LatLng BD2GPS(LatLng location){
        CoordinateConverter converter  = new CoordinateConverter();
        // The source type is set to COMMON before the coordinate is given, and convert returns the
        // result.
        converter.from(CoordinateConverter.CoordType.COMMON);

        converter.coord(location);
        return converter.convert();
    }

    /**
     * 增加百度地图坐标的偏移量
     */
    public static LatLng gps2BD(double lat, double lon){
        CoordinateConverter converter = new CoordinateConverter();
        // Same steps as BD2GPS, but the source type is GPS.
        converter.from(CoordinateConverter.CoordType.GPS);

        LatLng sourceLatLng = new LatLng(lat, lon);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * The argument order is longitude, latitude. Example: calcDistance(116.4, 39.9, 121.5, 31.2)
     * measures from LatLng(39.9, 116.4) to LatLng(31.2, 121.5).
     */
    public static double calcDistance(double lon1, double lat1, double lon2, double lat2){
        LatLng latLng1 = new LatLng(lat1, lon1);
        LatLng latLng2 = new LatLng(lat2, lon2);
        return DistanceUtil.getDistance(latLng1, latLng2);
    }

    public static double calcDistance(DLocation loc1, DLocation loc2){
        // A null location on either side returns 0, the same result as two identical points.
        if(loc1 == null || loc2 == null) return 0;

        return calcDistance(loc1.getLongitude(), loc1.getLatitude(),
                loc2.getLongitude(), loc2.getLatitude());
    }
}
