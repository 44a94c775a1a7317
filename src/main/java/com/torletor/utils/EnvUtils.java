/*
 * Stateless helpers for the device and app environment. They open the dialer, check whether
 * packages are installed, read display metrics and this app's version name, and probe whether the
 * camera opens.
 */
package com.torletor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.dortera.transo.util.DeviceUtil;

public class EnvUtils {
    /**
     * Opens the dialer with the number.
     */
    public static void dialTo(Context context, String phone) {
        // ACTION_DIAL only fills in the dialer; no call is placed until the user presses call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from a context that is not an activity requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception is the false case.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Like isAppInstalled, telling the user when the app is missing.
     */
    public static boolean checkInstall(Context context, String packageName) {
        boolean installed = isAppInstalled(context, packageName);
        if (!installed) {
            // Toast needs a thread with a Looper, so callers should stay on the main thread.
            Toast.makeText(context, "您尚未安装该应用", Toast.LENGTH_SHORT).show();
        }
        return installed;
    }

    public static DisplayMetrics getScreenInfo(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String getVersion(Context context) {
        try {
            // This looks up the app's own package, so the null branch is reached only if its own
            // package info cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPlatform(Context context) {
        return DeviceUtil.getPlatform(context);
    }

    /**
     * Whether the camera can be opened (the permission may be refused on some systems without
     * telling the app).
     */
    public static boolean checkCameraPermissions() {
        Camera camera = null;
        try {
            // Camera.open returns null on a device with no back camera and throws when the camera
            // is busy or access is refused; both cases count as false.
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            return false;
        } finally {
            // Releasing in finally frees the camera after a successful probe too, so the real
            // camera user can open it afterwards.
            if (camera != null) {
                camera.release();
            }
        }
    }
}
