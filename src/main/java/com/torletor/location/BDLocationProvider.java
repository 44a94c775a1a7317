/*
 * Adapts the Baidu location SDK to AbsLocationProvider. startLocate creates and registers the
 * LocationClient the first time it runs and applies any options that were stored earlier, and
 * setOptions either configures that client or stores the options until then. Each SDK fix arrives
 * in onReceiveLocation. There, known location types become a DLocation with converted coordinates,
 * which the base onLocationChanged filters and forwards. Unknown types cause the SDK to be
 * reinitialized and a restart to be scheduled, up to RETRY_MAX times in a row.
 */
package com.torletor.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.SDKInitializer;
import com.dortera.transo.ThreadExecutor;
import com.torletor.SocialContext;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BDLocationProvider extends AbsLocationProvider implements
        BDLocationListener {
    /**
     * This is the scan span used when the options give a negative update interval.
     */
    private static final int UPDATE_TIME = 0;
    private static final String TAG = BDLocationProvider.class.getSimpleName();
    private Context applicationContext;
    private LocationClient mLocationClient;
    /**
     * Holds options passed to setOptions before the client exists, so startLocate can apply them
     * later.
     */
    private LocOptions locOptions;
    /**
     * sync and initialized are static, so the guard in startLocate is shared by every instance of
     * the class.
     */
    private static Object sync = new Object();
    private static boolean initialized = false;

    public BDLocationProvider(Context appContext) {
        // Only the application context is kept, so the client created later does not hold the
        // shorter-lived context passed in.
        this.applicationContext = appContext.getApplicationContext();
    }

    /**
     * Initializes the SDK with the API key from manifest meta-data when one is present. If the
     * package lookup fails, the error is only logged and initialization falls through to the call
     * without a key.
     */
    private void initSDK() {
        Context context = SocialContext.getAppContext();
        ApplicationInfo info = null;
        try {
            // GET_META_DATA is needed for info.metaData to be filled in at all.
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info != null) {
            Bundle bundle = info.metaData;
            if (bundle != null) {
                String key = bundle.getString("com.baidu.lbsapi.API_KEY");
                if (!TextUtils.isEmpty(key)) {
                    SDKInitializer.initialize(key, context);
                    // The return keeps the call without a key below from also running.
                    return;
                }
            }
        }

        // Reached when the package info, its meta-data, or the key is missing or empty.
        SDKInitializer.initialize(context);
    }

    private final int RETRY_MAX = 3;
    /**
     * Counts consecutive unrecognized fixes; it goes back to 0 each time a fix reaches the code
     * after the switch.
     */
    private int mRetryCount = 0;

    @Override
    public void onReceiveLocation(BDLocation location) {

        // A null location is dropped without notifying the listener.
        if (location != null) {
            String locationStr = locationText(location);
            Log.i(TAG, locationStr);


            String provider = null;

            final int type = location.getLocType();

            // GPS and offline results are labeled "gps", network and cache results are labeled
            // "network", and any other type goes to the retry path.
            switch (type) {
                case BDLocation.TypeGpsLocation:
                case BDLocation.TypeOffLineLocation:
                    provider = "gps";
                    break;
                case BDLocation.TypeNetWorkLocation:
                case BDLocation.TypeCacheLocation:
                    provider = "network";
                    break;
                default:
                    // The lock makes the check and the increment of mRetryCount a single step for
                    // concurrent callbacks.
                    synchronized (this) {
                        if (mRetryCount < RETRY_MAX) {
                            ++mRetryCount;
                        } else {
                            // This break leaves the switch, not just the synchronized block, so
                            // provider stays null. Trace: three unrecognized fixes each trigger a
                            // retry; the fourth falls through, is delivered with error code -1,
                            // and resets the count, so the next unrecognized fix starts a fresh
                            // cycle.
                            break;
                        }
                    }
                    //遇到不能识别的定位类型时重新初始化并重试
                    try {
                        initSDK();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The restart runs on the UI thread after 1000 ms. Stop comes first because
                    // startLocate only starts a client that is not already started.
                    ThreadExecutor.getInstance().executeOnUIDelay(new Runnable() {
                        @Override
                        public void run() {
                            stopLocate();
                            startLocate();
                        }
                    }, 1000);
                    // Returning here keeps the unrecognized fix from being delivered while a retry
                    // is pending.
                    return;
            }

            mRetryCount = 0;

            DLocation loc = new DLocation(provider);
            if (provider == null) {
                // An error code of -1 marks a fix whose type was never recognized after the
                // retries ran out.
                loc.setErrorCode(-1);
            }

            LocationService.getInstance().reportLocateInfo("BDLocationProvider", locationStr);

            long time;
            try {
                // A new SimpleDateFormat is made per call because instances are not thread-safe.
                // If the SDK time cannot be parsed, the current time is used.
                time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(location.getTime()).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                time = new Date().getTime();
            }

            // A fix without a radius reports an accuracy of 100.
            loc.setAccuracy(!location.hasRadius() ? 100 : location.getRadius());
            loc.setCity(location.getCity());
            loc.setCityCode(location.getCityCode());
            loc.setTime(time);
            loc.setAddress(location.getAddrStr());

            double[] ll;
            // Double.MIN_VALUE is treated as a missing coordinate, and conversion runs only when
            // both values are present; otherwise that marker is passed on.
            if (location.getLatitude() != Double.MIN_VALUE && location.getLongitude() != Double.MIN_VALUE) {
                // The returned array holds latitude at index 0 and longitude at index 1, as the
                // setters below read it.
                ll = Utils.gcj_To_Gps84(location.getLatitude(), location.getLongitude());

                // 转换结果不为正值时使用原始坐标
                if (ll[0] <= 0 || ll[1] <= 0) {
                    ll[0] = location.getLatitude();
                    ll[1] = location.getLongitude();
                }
            } else {
                ll = new double[]{Double.MIN_VALUE, Double.MIN_VALUE};
            }
            loc.setLatitude(ll[0]);
            loc.setLongitude(ll[1]);

            // The base method stores loc only if Utils.isBetterLocation prefers it, and then
            // notifies the listener with the stored fix.
            onLocationChanged(loc);
        }
    }


    /**
     * Builds the multi-line text used both for the log and for reportLocateInfo. Detail lines are
     * added only for the GPS, network, offline and listed error types.
     */
    private String locationText(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius()); //返回的定位结果的精度，单位为米
        if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());// 单位：公里每小时
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());// 单位：米
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            //运营商信息
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());// 位置语义化信息
        List<Poi> list = location.getPoiList();// POI数据
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        return sb.toString();
    }

    /**
     * Hotspot connection callbacks are required by the listener interface and are ignored.
     */
    @Override
    public void onConnectHotSpotMessage(String ssid, int status) {
        // Ignored.

    }

    @Override
    public void setOptions(LocOptions options) {
        // mLocationClient is non-null only after startLocate has created it, so this branch
        // applies the options right away.
        if (mLocationClient != null) { // sdk initialized
            LocationClientOption option = new LocationClientOption();

            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 定位模式：高精度,低功耗,仅设备(Battery_Saving节电模式，Device_Sensors仅设备)
            // Example: an interval of 5000 gives a scan span of 5000 ms, and an interval of -1
            // gives UPDATE_TIME. The long value is narrowed to int.
            int scanSpan = options.getUpdateInterval() >= 0 ? (int) options.getUpdateInterval() : UPDATE_TIME;
            option.setScanSpan(scanSpan);// 设置定时定位的时间间隔，单位ms
            option.setIsNeedAddress(true); //设置是否需要地址信息，默认为无地址
            option.setAddrType("all"); //设置地址类型
            option.setOpenGps(options.isUseGPS());// 设置是否使用Gps,默认false，使用Gps时，对设备要求高
            option.setLocationNotify(false);
            option.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认是不需要，即参数为false，可选
            option.setIsNeedLocationPoiList(false);//可选，是否需要POI结果，默认是不需要，即参数为false，可选


            option.setIgnoreKillProcess(true);
            option.SetIgnoreCacheException(false);
            option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果，默认需要,即使用false
            option.setPriority(1);// 定位优先级

            option.setProdName("Pelvovio");
            // The option object is built fresh each time, so a later call replaces every setting,
            // not only the ones that changed.
            mLocationClient.setLocOption(option);

        } else {
            // 尚未初始化，先保存，startLocate时再应用
            this.locOptions = options;
        }
    }

    @Override
    public void startLocate() {
        // Only the first startLocate in the class creates the client, registers this as its
        // listener and applies options.
        synchronized (sync) {
            if (!initialized) {
                initialized = true;
                mLocationClient = new LocationClient(
                        this.applicationContext);
                mLocationClient.registerLocationListener(this);

                // Because mLocationClient is set just above, setOptions takes the branch that
                // configures the client instead of storing the options again.
                setOptions(locOptions == null ? new LocOptions() : locOptions);
            }
        }
        try {
            // This runs SDKInitializer.initialize on every start. A failure is only logged, so the
            // attempt to start the client still happens.
            BaiduMapSDK.init(SocialContext.getAppContext());
        } catch(Exception e) {

            e.printStackTrace();
        }
        try {
            // The isStarted check keeps a running client from being started a second time.
            if (!mLocationClient.isStarted())
                mLocationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopLocate() {
        // The null check lets stopLocate be called before any startLocate without effect.
        if (mLocationClient != null
                && mLocationClient.isStarted())
            mLocationClient.stop();
    }

}
