/*
 * Adapts the Android LocationManager to AbsLocationProvider. startLocate checks location
 * permission, picks the GPS and network sources allowed by the options, and asks for periodic or
 * single updates delivered on the main looper. It then reports the best last-known fix at once.
 * Each Android Location that arrives is copied into a DLocation and passed to the DLocation
 * overload of onLocationChanged. The mStarted flag, guarded by the instance lock, keeps periodic
 * requests from being registered twice until stopLocate clears it.
 */
package com.torletor.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.torletor.utils.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationProvider extends AbsLocationProvider implements LocationListener {
	private static final String TAG = LocationProvider.class.getSimpleName();

    private       boolean         mStarted;
    protected     Context         mContext;
    protected     LocOptions      mOptions;
    protected final LocationManager mLocManager;

    public LocationProvider(Context context) {
        mContext = context;
        mLocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns whichever fix Utils.isBetterLocation rates higher, and oldLocation wins ties; a null
     * side yields the other. Example: if oldLocation is one minute newer with equal accuracy, it
     * is newer and no less accurate, so it is returned.
     */
    protected Location getBetterLocation(Location oldLocation,
                                         Location newLocation) {
        if (newLocation != null) {
            if (oldLocation != null) {
                if (Utils.isBetterLocation(oldLocation, newLocation)) {
                    return oldLocation;
                }
                return newLocation;
            }
            return newLocation;
        }
        return oldLocation;
    }

    protected List<String> getProviders(LocOptions options) {
        ArrayList<String> providers = new ArrayList<>(2);
        // Null options select both sources; options with both flags off yield an empty list, so
        // startLocate requests nothing.
        if (options != null) {
            if (options.isUseGPS()) {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            if (options.isUseNetwork()) {
                providers.add(LocationManager.NETWORK_PROVIDER);
            }
        } else {
            providers.add(LocationManager.GPS_PROVIDER);
            providers.add(LocationManager.NETWORK_PROVIDER);
        }

        return providers;
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
	        DLocation dlocation = ReflectUtil.copyCreate(location, DLocation.class);
	        // copyCreate returns null when the copy fails; the fix is then only logged and no
	        // listener hears of it.
	        if (dlocation == null) {
		        Log.i(TAG, "Fail to convert location: " + location);
	        } else {
		        onLocationChanged(dlocation);
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void setOptions(LocOptions options) {
        mOptions = options;
    }

    @Override
    public void startLocate() {
        int conarse = ActivityCompat.checkSelfPermission(mContext, Manifest
                .permission.ACCESS_FINE_LOCATION);
        if (conarse != PackageManager.PERMISSION_GRANTED) {
            conarse = ActivityCompat.checkSelfPermission(mContext, Manifest
                    .permission.ACCESS_COARSE_LOCATION);
        }
        if (conarse == PackageManager.PERMISSION_GRANTED) {
            // Reading the field once keeps the one-shot test and the later interval and distance
            // reads on the same options object.
            final LocOptions mOptions = this.mOptions;
            // An interval of 0 or less, or no options at all, means one single update per source
            // instead of periodic updates.
            final boolean oneShot = mOptions == null || mOptions
                    .getUpdateInterval() <= 0L;
            synchronized (this) {
                // A running periodic request is left as it is; a first start or a one-shot start
                // drops earlier requests before registering again.
                if (!mStarted || oneShot) {
                    mLocManager.removeUpdates(this);
                    mStarted = true;
                } else {
                    return;
                }
            }
            List<String> providers = getProviders(mOptions);
            final int count = providers.size();
            Location bestLoc = null;
            for (int i = 0; i < count; ++i) {
                String provider = providers.get(i);
                if (!oneShot) {
                    mLocManager.requestLocationUpdates(
                            provider,
                            mOptions.getUpdateInterval(),
                            mOptions.getUpdateDistance(),
                            this, Looper.getMainLooper());
                } else {
                    mLocManager.requestSingleUpdate(
                            provider, this,
                            Looper.getMainLooper());
                }

                // Keeps the better of this source's last-known fix and the best so far, so a
                // cached fix can be reported without waiting for a new update.
                bestLoc = getBetterLocation(
                        mLocManager.getLastKnownLocation(provider),
                        bestLoc);
                Log.i("Info", "Provider: " + provider);
            }

            if (bestLoc != null) {
                // Delivered on the caller's thread, while later updates arrive on the main looper.
                onLocationChanged(bestLoc);
            }
        }
    }

    @Override
    public void stopLocate() {
        int conarse = ActivityCompat.checkSelfPermission(mContext, Manifest
                .permission.ACCESS_FINE_LOCATION);
        if (conarse != PackageManager.PERMISSION_GRANTED) {
            conarse = ActivityCompat.checkSelfPermission(mContext, Manifest
                    .permission.ACCESS_COARSE_LOCATION);
        }
        // Without permission it returns early and leaves mStarted unchanged.
        if (conarse != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        synchronized (this) {
            if (mStarted) {
                mLocManager.removeUpdates(this);
                mStarted = false;
            }
        }
    }
}
