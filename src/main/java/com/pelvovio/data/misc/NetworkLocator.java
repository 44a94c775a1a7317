/*
 * Finds the city for the device's IP address through a web lookup service, on a new background
 * thread. startLocate calls locate, which sets a busy flag so that overlapping calls are ignored.
 * It then downloads the JSON text, matches its city name through RegionManager to a City with a
 * code and coordinates, and passes a DLocation to onLocationChanged. Every attempt ends in such a
 * report, with error code -1 after a failed download or any exception.
 */
package com.pelvovio.data.misc;

import android.location.LocationManager;

import com.dortera.transo.ICallback;
import com.dortera.transo.TransoContext;
import com.dortera.transo.util.HttpDownloader;
import com.branebex.RegionManager;
import com.branebex.bean.City;
import com.torletor.location.AbsLocationProvider;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.utils.DataUtils;
import com.torletor.utils.GsonUtil;

import java.util.Calendar;

/**
 * Resolves the city from an IP lookup service rather than device sensors, and reports the result
 * through onLocationChanged. The service's address is the setting "ipLookupUrl" (config.hzh), SERVICE_URL by default.
 */
public class NetworkLocator extends AbsLocationProvider {
    private boolean mLocating = false;
    private static final String SERVICE_URL = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?format=json";

    /**
     * Gson fills these fields by name from the service's JSON, so the names must match its keys.
     */
    private class Location {
        String city;
        String province;
        String country;
    }

    private DLocation createLocation() {
        DLocation location = new DLocation();
        // Each DLocation is stamped with the current time and the network provider, on success and
        // on failure alike.
        location.setTime(Calendar.getInstance().getTimeInMillis());
        location.setProvider(LocationManager.NETWORK_PROVIDER);
        return location;
    }

    private synchronized void locate() {
        // synchronized plus this flag lets only one lookup run at a time. The flag is cleared in
        // the download callbacks, not here.
        if (mLocating) {
            return;
        }

        mLocating = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = TransoContext.getInstance().getGlobalOptions().getValue("ipLookupUrl", SERVICE_URL);
                new HttpDownloader().downloadText(url, new ICallback<String>() {
                    @Override
                    public void onFailed(Throwable throwable, Object o) {
                        DLocation location = createLocation();
                        location.setErrorCode(-1);
                        onLocationChanged(location);
                        mLocating = false;
                    }

                    @Override
                    public void onSucceed(String o) {
                        try {
                            Location bean = GsonUtil.fromJson(o, Location.class);
                            City city = RegionManager.getInstance().searchCity(bean.city);
                            DLocation location = createLocation();

                            location.setAddress(bean.country + " " + bean.province + " " + bean.city);
                            if (city != null) {
                                location.setCity(city.name);
                                location.setCityCode(city.code);
                                // getLongLat yields longitude at index 0 and latitude at index 1.
                                double[] coords = DataUtils.getLongLat(city.getLongLat());
                                location.setLongitude(coords[0]);
                                location.setLatitude(coords[1]);
                                location.setErrorCode(0);
                            } else {
                                location.setCity(bean.city);
                            }

                            LocationService.getInstance().reportLocateInfo("NetworkLocator", location.toString() + "  source: " + bean.toString());
                            onLocationChanged(location);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception from parsing or lookup becomes the same -1 report as a
                            // failed download.
                            onFailed(e, null);
                        }
                        mLocating = false;
                    }
                });
            }
        }).start();
    }

    @Override
    public void startLocate() {
        locate();
    }

    @Override
    public void stopLocate() {

    }
}
