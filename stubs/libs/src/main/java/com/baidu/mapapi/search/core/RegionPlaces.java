// Part of the stand-in for the Baidu Map SDK search API (not served): the places the GeoCoder and
// PoiSearch stand-ins find are the cities of the app's region database, through the app's own
// com.branebex.RegionManager (asset cities2.1.db); their "long,lat" coordinates are used as stored.
// RegionManager is reached by reflection because stubs/libs is always compiled, while the region
// code, which itself goes through GeoCoder (AreaDBProcessor -> GeoDecoder), comes in later.
package com.baidu.mapapi.search.core;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RegionPlaces {
    /** The city RegionManager.searchCity finds for a name or code; null if none or it has no point. */
    public static PoiInfo city(String nameOrCode) {
        Object city = call(manager(), "searchCity", nameOrCode);
        return city == null ? null : place(city);
    }

    /**
     * Cities nearest first, at most max of them, whose name contains keyword (any name when null)
     * and that lie within radius metres of from (any distance when radius is 0 or less). Cities
     * without coordinates are left out.
     */
    public static List<PoiInfo> near(final LatLng from, String keyword, double radius, int max) {
        List<PoiInfo> found = new ArrayList<>();
        for (Object city : (List<?>) call(manager(), "getCities")) {
            PoiInfo info = place(city);
            if (info == null || (keyword != null && !info.name.contains(keyword))
                    || (radius > 0 && DistanceUtil.getDistance(from, info.location) > radius)) {
                continue;
            }
            found.add(info);
        }
        Collections.sort(found, new Comparator<PoiInfo>() {
            @Override
            public int compare(PoiInfo a, PoiInfo b) {
                return Double.compare(DistanceUtil.getDistance(from, a.location), DistanceUtil.getDistance(from, b.location));
            }
        });
        return found.size() > max ? new ArrayList<>(found.subList(0, max)) : found;
    }

    private static PoiInfo place(Object city) {
        String longLat = (String) call(city, "getLongLat");
        if (TextUtils.isEmpty(longLat)) {
            return null;
        }
        String[] parts = longLat.split(",");
        PoiInfo info = new PoiInfo();
        try {
            info.name = (String) city.getClass().getField("name").get(city);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        info.address = info.name;
        info.location = new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim()));
        return info;
    }

    private static Object manager() {
        try {
            return Class.forName("com.branebex.RegionManager").getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object call(Object target, String method, String... args) {
        try {
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, String.class);
            return target.getClass().getMethod(method, types).invoke(target, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
