/*
 * Singleton that merges results from one or more location sources and hands each accepted fix to
 * every registered listener. Sources report through mInnerListener into onLocationChanged. There,
 * an invalid result goes to an optional standby source; otherwise the fix is kept or replaced by
 * the default location, then stored and sent out. setup must run before getInstance returns
 * anything but null. Options set here reach each source, and connectivity changes stop or restart
 * the sources.
 */
package com.torletor.location;

import android.content.Context;
import android.util.Log;

import com.dortera.transo.util.DeviceUtil;
import com.torletor.SocialContext;
import com.torletor.data.FeedbackParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.utils.NetworkMonitor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定位服务，管理定位提供者并将位置信息通知给所有监听者；
 * 网络断开时停止定位，网络连接时重新开始定位
 */
public class LocationService
		extends AbsLocationProvider implements NetworkMonitor.NetworkListener{
	private static LocationService INSTANCE;

	// 位置信息过期时间，默认5分钟
	private long           mExpireTime = 5 * 60 * 1000l;
	private DLocation      mDefaultLocation;
	private AbsLocationProvider mStandbyProvider;

	private ArrayList<DLocationListener> mListenerList = new ArrayList<DLocationListener>();

	// 定位提供者;
	private ArrayList<AbsLocationProvider> mProviders = new ArrayList<AbsLocationProvider>(2);

	private DLocationListener mInnerListener = new DLocationListener() {
		public void onLocationChanged(DLocation dLocation) {
			if (dLocation != null) {
				LocationService.this.onLocationChanged(dLocation);
			}
		}
	};

	/**
	 * Standby results skip the default-location comparison: any non-null fix whose error code is
	 * not -1 is stored and sent to listeners as it is.
	 */
	private DLocationListener mStandbyListener = new DLocationListener() {
		@Override
		public void onLocationChanged(DLocation loc) {
			if (loc == null || loc.getErrorCode() == -1) {
				return;
			}

			mLocation = loc;
			notifyLocationChanged(loc);
		}
	};

	private LocationService(Context context) {
		// Each source reports to mInnerListener, so all its results pass through
		// onLocationChanged.
		mProviders.add(new LocationProvider(context));

		int size = mProviders.size();

		for (int i = 0; i < size; ++i) {
			mProviders.get(i).setListener(mInnerListener);
		}

		NetworkMonitor.addListener(this);
	}

	/**
	 * 获取实例
	 */
	public static LocationService getInstance() {
		return INSTANCE;
	}

	/**
	 * 在使用此服务之前调用该函数先进行初始化
	 */
	public static synchronized LocationService setup(Context context) {
		// A second setup call keeps the first instance and ignores the new context.
		if (INSTANCE == null) {
			INSTANCE = new LocationService(context);
		}
		return INSTANCE;
	}

	/**
	 * 添加位置信息变化监听者;
	 * <strong>注意：该方法不应使用{@link #setListener(DLocationListener)},
	 * 那么多监听者即使内部代码也不好区分的清该监听者放在通知队列的那一位置</strong>
	 *
	 * @param listener 监听者;
	 */
	public void addListener(DLocationListener listener) {
		if (listener == null) {
			return;
		}

		// There is no duplicate check: a listener added twice is notified twice and needs two
		// removals.
		synchronized (mListenerList) {
			mListenerList.add(listener);
		}
	}

	/**
	 * 检查位置信息是否过期，如果过期或者相关没有信息则主动调用{@link #startLocate()}
	 */
	public void checkLocation() {
		DLocation loc = getLastLocation();
		// Uses getLastLocation, so a default location counts too. With the 5-minute expiry, a fix
		// taken 6 minutes ago (360000 ms > 300000 ms) is expired and a new locate starts.
		boolean expired = loc == null ||
				System.currentTimeMillis() - loc.getTime() > mExpireTime;
		if (expired) {
			startLocate();
		}
	}

	public void destroy() {
		NetworkMonitor.removeListener(this);
	}

	/**
	 * 获取默认位置地址信息
	 */
	public DLocation getDefaultLocation() {
		return mDefaultLocation;
	}

	@Override
	public DLocation getLastLocation() {
		DLocation loc = super.getLastLocation();
		// A located fix, when present, is always returned; only when there is none is the default
		// returned, and it may also be null.
		if (loc != null || Utils.isBetterLocation(loc, mDefaultLocation)) {
			return loc;
		} else {
			return mDefaultLocation;
		}
	}

	/**
	 * 获取定位得到的位置信息，不使用默认位置信息
	 */
	public DLocation getLastLocationIgnoreDefault() {
		return super.getLastLocation();
	}

	@Override
	protected void notifyLocationChanged(DLocation loc) {
		synchronized (mListenerList) {
			// Each listener is called in its own try, so an exception from one listener does not
			// skip the others. A copy is iterated, as listeners may remove themselves.
			Iterator<DLocationListener> it = new ArrayList<DLocationListener>(mListenerList).iterator();
			while (it.hasNext()) {
				DLocationListener listener = it.next();
				try {
					listener.onLocationChanged(loc);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onLocationChanged(DLocation loc) {
		// With a standby source set, an empty or invalid fix is not stored; the standby source is
		// started and its result arrives later through mStandbyListener.
		if (loc == null || !loc.isValid()) {
			if (mStandbyProvider != null) {
				// 使用备用定位
				mStandbyProvider.setListener(mStandbyListener);
				mStandbyProvider.startLocate();
				return;
			}
		}
		// Example: a fix with the default's timestamp but accuracy 50 against 20 is neither newer
		// nor more accurate, so the default replaces it; a fix three minutes newer is kept. With
		// no default, any fix is kept, and a null one is still sent to listeners.
		if (loc == null || !Utils.isBetterLocation(loc, mDefaultLocation)) {
			loc = mDefaultLocation;
		}
		mLocation = loc;
		notifyLocationChanged(loc);
	}

	public void onNetworkChange(int oldNet, int newNet) {
		// Only the current connection state matters; the old and new network codes are not used.
		if (!NetworkMonitor.isConnected()) {
			stopLocate();
		} else {
			startLocate();
		}
	}

	/**
	 * 删除位置信息变化监听者;
	 * <strong>注意：该方法不应使用{@link #setListener(DLocationListener)}
	 * ，原因见{@link #addListener(DLocationListener)}</strong>
	 *
	 * @param listener 监听者
	 */
	public void removeListener(DLocationListener listener) {
		synchronized (mListenerList) {
			mListenerList.remove(listener);
		}
	}

	/**
	 * 上报定位信息
	 */
	public void reportLocateInfo(String provider, String result) {
		// The payload is sent as feedback content; a failed request is only printed, and
		// JSONException is the only exception caught here.
		JSONObject data = new JSONObject();
		try {
			User user = SocialContext.getInstance().getCurrentUser();
			data.put("Type", "LocatingReport");
			data.put("Device id", DeviceUtil.getDeviceId(SocialContext.getAppContext()));
			data.put("Device Info", DeviceUtil.getPlatform(SocialContext.getAppContext()));
			data.put("User id", user.getId());
			data.put("LocatingProvider", provider);
			data.put("LocatingResult", result);
			FeedbackParam param = new FeedbackParam();
			param.setUserId(user.getId());
			param.setNickname(user.getNickName());
			param.setContent(data.toString());
			SocialHttpGate.getInstance().feedback(param, new ICallback<Void>() {
				@Override
				public void onFail(Throwable ex) {
					if (ex != null) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onSuccess(Void entity) {

				}
			});
			Log.i("Loc","Report location info: " + data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置默认位置信息，当定位获取的位置信息不可用或者与默认位置信息接近
	 * 取精度大的为准。此函数的值应不经常改变
	 */
	public void setDefaultLocation(DLocation loc) {
		mDefaultLocation = loc;
	}

	/**
	 * 不支持设置单个Listener，调用将抛出异常，请使用{@link #addListener(DLocationListener)}
	 */
	@Override
	public void setListener(DLocationListener listener) {
		// Sources report through mInnerListener, which the constructor and setProvider set;
		// outside callers use the listener list.
		throw new UnsupportedOperationException(
				"Use addListener instead.");
	}

	/**
	 * 设置选项，如果options为null，则使用默认设置
	 * <p>
	 * 该方法会响应{@link #setProvider(AbsLocationProvider...)}设置
	 * </p>
	 */
	@Override
	public void setOptions(LocOptions options) {
		// Null becomes fresh defaults: network only and interval 0, so each source makes one-shot
		// requests.
		if (options == null) {
			options = new LocOptions();
		}

		super.setOptions(options);
		int size = mProviders.size();
		// Only the current sources receive these options; sources added later by setProvider keep
		// their own until setOptions runs again.
		for (int i = 0; i < size; ++i) {
			mProviders.get(i).setOptions(options);
		}
	}

	/**
	 * 设置Provider，默认使用系统定位{@link LocationProvider}；
	 * <p/>
	 * 该方法调用会影响到{@link #setOptions(LocOptions)}
	 */
	public LocationService setProvider(AbsLocationProvider... providers) {
		// Null or empty input keeps the current sources.
		if (providers == null || providers.length == 0) {
			return this;
		}

		mProviders.clear();
		mProviders.addAll(Arrays.asList(providers));
		int size = mProviders.size();

		for (int i = 0; i < size; ++i) {
			mProviders.get(i).setListener(mInnerListener);
		}

		return this;
	}

	/**
	 * 设置备用定位提供者；当正常定位得到的位置信息无效时使用备用定位提供者
	 */
	public LocationService setStandbyProvider(
			AbsLocationProvider standbyProvider) {
		mStandbyProvider = standbyProvider;
		return this;
	}

	/**
	 * 设置位置信息的过期时间
	 *
	 * @param updateInterval 时间间隔，毫秒为单位
	 */
	public LocationService setUpdateInterval(long updateInterval) {
		// Sets the expiry that checkLocation uses, not the request interval sent to sources.
		if (updateInterval <= 0) {
			throw new UnsupportedOperationException(
					"Expire time interval must >0");
		}

		mExpireTime = updateInterval;
		return this;
	}

	@Override
	public void startLocate() {
		// The standby source is not started here; it starts only after an invalid result.
		int size = mProviders.size();
		for (int i = 0; i < size; ++i) {
			mProviders.get(i).startLocate();
		}
	}

	@Override
	public void stopLocate() {
		int size = mProviders.size();
		for (int i = 0; i < size; ++i) {
			mProviders.get(i).stopLocate();
		}
	}
}
