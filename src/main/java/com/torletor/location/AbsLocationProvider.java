package com.torletor.location;

public abstract class AbsLocationProvider {
    protected DLocationListener mListener;
    protected DLocation mLocation;
    protected LocOptions mOptions;

    public abstract void startLocate();

    public abstract void stopLocate();

    public DLocation getLastLocation() {
        return mLocation;
    }

    public LocOptions getOptions() {
        return mOptions;
    }

    /**
     * The listener is optional. Without one, updates are dropped.
     */
    protected void notifyLocationChanged(DLocation loc) {
        if (mListener != null)
            mListener.onLocationChanged(loc);
    }

    /**
     * Stores loc when Utils.isBetterLocation accepts it over the held fix. The listener receives
     * the stored location, which may be older than loc.
     */
    protected void onLocationChanged(DLocation loc) {
			/*
             * Determine whether the new location fix is better than the
			 * currently stored fix.
			 */
            if (Utils.isBetterLocation(loc, mLocation)) {
                mLocation = loc;
            }
        notifyLocationChanged(mLocation);
    }

    public void setListener(DLocationListener listener) {
        this.mListener = listener;
    }

    public void setLocation(DLocation location) {
        this.mLocation = location;
    }

    public void setOptions(LocOptions options) {
        this.mOptions = options;
    }

    public static interface DLocationListener {
        public void onLocationChanged(DLocation loc);
    }
}
