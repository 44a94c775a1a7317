/*
 * Holds the settings a location request uses: an interval in milliseconds, a minimum distance, and
 * whether GPS and network sources are used. Each setter returns the same object, so calls can be
 * chained.
 */
package com.torletor.location;

public class LocOptions {
	// 如果设置的值0，则定位在启动或者触发请求后将立刻返回1个缓存的位置或者进行一个默认的定位返回
	// 默认是0，即立即返回
	private long    mUpdateInterval = 0l;
	// 变化距离
	private long    mUpdateDistance = 0l;
	// 是否使用GPS
	private boolean mUseGPS         = false;
	// 是否使用网络（基站等）
	private boolean mUseNetwork     = true;

	public long getUpdateDistance() {
		return mUpdateDistance;
	}

	public long getUpdateInterval() {
		return mUpdateInterval;
	}

	public boolean isUseGPS() {
		return mUseGPS;
	}

	public boolean isUseNetwork() {
		return mUseNetwork;
	}

	public LocOptions setUpdateDistance(long updateDistance) {
		// Distance stays 0 unless a positive value is given; zero or negative input throws instead
		// of being stored.
		if (updateDistance <= 0l) {
			throw new UnsupportedOperationException("Update distance must >0");
		}
		mUpdateDistance = updateDistance;
		return this;
	}

	/**
	 * 设置更新时间间隔，以毫秒为单位
	 * @param updateInterval 如果<=0则立即进行一次定位，即返回一个缓存的位置信息，
	 *                       或者返回一个默认值
	 */
	public LocOptions setUpdateInterval(long updateInterval) {
		mUpdateInterval = updateInterval;
		return this;
	}

	public LocOptions setUseGPS(boolean useGPS) {
		mUseGPS = useGPS;
		return this;
	}

	public LocOptions setUseNetwork(boolean useNetwork) {
		mUseNetwork = useNetwork;
		return this;
	}
}
