// Plain stand-in for the Baidu Location SDK's LocationClient (not served). It is a device that
// reports the location a setting gives, through the registered listeners on the main thread:
// the system property "baidu.location" or else the manifest <meta-data> of the same name, as
// "latitude,longitude[,city[,cityCode]]" in GCJ-02 (the SDK's default frame). Without a setting it
// reports TypeCriteriaException (no fix). A scan span of 1000 ms or more repeats the report.
package com.baidu.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationClient {
    private static final String SETTING = "baidu.location";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (BDLocationListener l : new ArrayList<>(listeners)) {
                l.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String[] parts = setting() == null ? new String[0] : setting().split(",");
        if (parts.length >= 2) {
            location.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
            location.radius = 30;
            location.hasRadius = true;
            location.city = parts.length > 2 ? parts[2].trim() : null;
            location.cityCode = parts.length > 3 ? parts[3].trim() : null;
            location.addrStr = location.city;
        }
        return location;
    }

    private String setting() {
        String value = System.getProperty(SETTING);
        if (value != null) {
            return value;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(SETTING);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
