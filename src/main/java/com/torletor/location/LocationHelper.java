/*
 * Lets one caller swap its own options and listener into the shared LocationService, then put the
 * service back. Starting saves the service's current options, stops it, applies this helper's
 * options and listener, and restarts it; stopping reverses these steps. LocationService.setup must
 * run first, since getInstance returns only the instance it created.
 */
package com.torletor.location;

public class LocationHelper {
    private LocOptions                    mLastLocOptions;
    private LocOptions                    mLocOptions;
    private AbsLocationProvider.DLocationListener mDLocationListener;

    public LocationHelper() {

    }

    public LocationHelper(AbsLocationProvider.DLocationListener listener) {
        this(listener, new LocOptions());
    }

    public LocationHelper(AbsLocationProvider.DLocationListener listener, LocOptions options) {
        mDLocationListener = listener;
        mLocOptions = options;
    }

    public void setLocOptions(LocOptions options) {
        mLocOptions = options;
    }

    public void setLocationListener(AbsLocationProvider.DLocationListener listener) {
        mDLocationListener = listener;
    }

    public void startLocationService() {
        startLocationService(true);
    }

    public void startLocationService(boolean notifyIfHasLastLocation) {
        LocationService service = LocationService.getInstance();
        // The cached fix goes to this helper's listener before the restart, so the listener has a
        // position at once.
        if (notifyIfHasLastLocation) {
            DLocation location = service.getLastLocation();
            if (location != null && mDLocationListener != null) {
                mDLocationListener.onLocationChanged(location);
            }
        }
        // Saved so stopLocationService can restore it; if start never ran, null is restored and
        // the service falls back to fresh default options.
        mLastLocOptions = service.getOptions();

        // Stopping first clears each source's started flag, so the restart registers new requests
        // with the new options instead of keeping the old ones.
        service.stopLocate();
        if (mLocOptions != null) {
            service.setOptions(mLocOptions);
        }

        if (mDLocationListener != null) {
            service.addListener(mDLocationListener);
        }

        service.startLocate();
    }

    public void stopLocationService() {
        LocationService service = LocationService.getInstance();
        service.stopLocate();
        service.setOptions(mLastLocOptions);
        service.removeListener(mDLocationListener);
        service.startLocate();
    }
}
