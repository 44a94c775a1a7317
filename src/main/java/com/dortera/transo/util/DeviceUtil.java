/*
 * Builds device and app identity strings on Android. getDeviceId creates an id once per process
 * and persists it in private SharedPreferences. It prefers a stored value, then ANDROID_ID, then a
 * UUID derived from the IMEI or a random one, and it prefixes a new id with the "devicePrefix"
 * option read through loadOptions. loadOptions merges the bundled config.hzh asset into a writable
 * copy under the app's data directory. getPlatform and getVersionInfo format Build fields and
 * package information into single strings.
 */
package com.dortera.transo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.telnevan.Options;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Set;
import java.util.UUID;

public class DeviceUtil {
    protected static final String PREFS_FILE = "device_id.xml";
    protected static final String PREFS_DEVICE_ID = "device_id";
    private static final String TAG = "DeviceUtil";
    /**
     * Process-wide cache of the id; once it is set, later calls return it whatever context they
     * pass.
     */
    private static String deviceId;

    /**
     * Keeps the low digits*4 bits of val, sets the bit just above them, formats the result with
     * NumberUtil in MAX_RADIX and drops the first character. Example: digits 4 gives hi = 0x10000,
     * so the mask is 0xFFFF.
     */
    private static String digits(long val, int digits) {
        long hi = 1L << (digits * 4);
        return NumberUtil.toString(hi | (val & (hi - 1)), NumberUtil.MAX_RADIX).substring(1);
    }

    public static String getDeviceId(Context context) {
        if (context.getApplicationContext() != null) {
            context = context.getApplicationContext();
        }
        if (deviceId == null) {
            // Double-checked locking lets only one thread read or create the id; the second null
            // test catches a thread that filled it in while this one waited for the lock.
            synchronized (DeviceUtil.class) {
                if (deviceId == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    // A stored id always wins, so the id stays the same across restarts until the
                    // app's data is cleared.
                    String id = prefs.getString(PREFS_DEVICE_ID, null);

                    if (id == null) {
                        // If neither a usable Android ID nor an IMEI exists, generate a random id.
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        try {
                            // Known shared ANDROID_ID value; fall back to the IMEI instead
                            if ("9774d56d682e549c".equals(androidId)) {
                                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                                String imei = telephonyManager.getDeviceId();
                                byte[] bytes = null;
                                if (imei != null) {
                                    bytes = imei.getBytes("utf8");
                                }
                                // TelephonyManager.getDeviceId can return null, which leaves bytes
                                // null and makes uuid produce a random value instead of a
                                // name-based one.
                                id = uuid(bytes);
                            } else {
                                id = androidId;
                            }
                        } catch (UnsupportedEncodingException e) {
                            throw new RuntimeException(e);
                        }

                        Options loadOptions = loadOptions(context);
                        // Example: with no "devicePrefix" option, the stored id is "AD" followed
                        // by the Android id or the UUID text.
                        id = loadOptions.getValue("devicePrefix", "AD") + id;
                        // commit immediately
                        prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
                        deviceId = id;
                    } else {
                        deviceId = id;
                    }
                }
            }
        }
        return deviceId;
    }

    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            // A failure is only printed, so every caller must handle a null result.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    /**
     * Produces text shaped like "Maker_Brand_board display_release Vversion"; a null Build field
     * becomes an empty string through trim. With no package info the tail is "Vunknown", and with
     * an empty versionName it is just "unknown".
     */
    public static String getPlatform(Context context) {
        StringBuilder sb = new StringBuilder();

        // manufacturer_brand_board display_release VproductVersion
        sb.append(trim(Build.MANUFACTURER)).append("_").append(trim(Build.BRAND)).append("_").append(trim(Build.BOARD)).append(" ").append(trim(Build.DISPLAY)).append("_").append(trim(Build.VERSION.RELEASE))
                .append(" ");
        PackageInfo packageInfo = getPackageInfo(context);
        if (packageInfo == null) {
            sb.append("V").append("unknown");
        } else {
            if (!TextUtils.isEmpty(packageInfo.versionName)) {
                sb.append("V").append(trim(packageInfo.versionName));
            } else {
                sb.append("unknown");
            }
        }

        return sb.toString();
    }

    public static String getVersionInfo(Context context) {
        ApplicationInfo ai = null;
        PackageInfo packageInfo = null;
        ai = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        packageInfo = getPackageInfo(context);
        String version = "unknown";
        version = packageInfo == null ? version : packageInfo.versionName;
        // Result is the app label, a space and the versionName, for example "App 1.2"; the label
        // part becomes "unknown" when ApplicationInfo is null.
        return (ai == null ? "unknown" : (String) pm.getApplicationLabel(ai)) + " " + version;
    }

    /**
     * The bundled asset supplies defaults: only keys missing from the writable copy in the
     * "configs" data directory are copied in, so values already stored there are kept. A missing
     * asset is logged, and the writable options are returned without defaults.
     */
    public static Options loadOptions(Context context) {
        Options options = null;
        try {
            options = Options.open(context.getAssets().open("config.hzh"));
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "reading configuration file failed,config.hzh is missing from asset path", e);
        }
        Options optionsWrite;
        optionsWrite = Options.openWrite(FileUtil.getDataFileDir(context, "configs").getAbsolutePath() + "/config.hzh");
        if (options != null) {
            Set<String> assetKeys = options.keySet();
            for (String key : assetKeys) {
                if (!optionsWrite.containsKey(key)) {
                    optionsWrite.put(key, options.getValue(key));
                }
            }
        }

        return optionsWrite;

    }

    private static String trim(String s) {
        return s != null ? s.trim() : "";
    }

    /**
     * Non-null bytes give a name-based UUID from UUID.nameUUIDFromBytes, so the same IMEI always
     * yields the same id; null gives a random UUID. The text joins five digits() pieces covering
     * 32, 16, 16, 16 and 48 bits of the UUID.
     */
    public static String uuid(byte[] name) {
        UUID id;

        if (name != null) {
            id = UUID.nameUUIDFromBytes(name);
        } else {
            id = UUID.randomUUID();
        }
        return digits(id.getMostSignificantBits() >> 32, 8) + digits(id.getMostSignificantBits() >> 16, 4) + digits(id.getMostSignificantBits(), 4) + digits(id.getLeastSignificantBits() >> 48, 4)
                + digits(id.getLeastSignificantBits(), 12);
    }
}
