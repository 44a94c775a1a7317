/*
 * Sends the current user's last real location to the server as a long/lat string with a city area
 * code. The area code comes from the region found for the location, or from the user's stored area
 * code when no region matches. It fails when the location is missing, invalid or is the service's
 * default location, and also when either value is null. On success the server's response is passed
 * on as this task's result.
 */
package com.pelvovio.data.task;

import android.util.Log;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.utils.DataUtils;

public class ReportLocTask extends BaseTask {

    @Override
    protected void doExecute() {
        DLocation location = LocationService.getInstance().getLastLocationIgnoreDefault();
        if (location == null || !location.isValid() || location == LocationService.getInstance().getDefaultLocation()) {
            onExecuteFail(new IllegalStateException("Invalid location info: " + location));
            return;
        }
        // A logged-in user is needed. Without one, the user dereferences below throw inside
        // doExecute, and BaseTask.execute turns that into a failure.
        final User user = SocialContext.getInstance().getCurrentUser();
        String longLatStr, areaCode;
        if (location == null) {
            FullRegion region = RuntimeContext.getInstance().getRegion();
            if (region == null) {
                onExecuteFail(new IllegalStateException("No default region"));
                return;
            } else {
                longLatStr = region.getCityLongLat();
                areaCode = region.cityCode;
            }
        } else {
            longLatStr = DataUtils.getLongLat(location);
            FullRegion region = ConvertUtil.getLocatedRegion(location);
            // If the coordinates match no known region, the area code already stored on the user
            // is reported instead.
            if (region != null) {
                areaCode = region.cityCode;
            } else {
                areaCode = user.getAreaCode();
            }
        }
        Log.i("Loc", "Report: " + longLatStr + "  code: " + areaCode);
        // Both the coordinates and an area code are needed; a null in either one fails the task
        // without a request.
        if (longLatStr == null || areaCode == null) {
            onExecuteFail(new IllegalStateException("Invalid location info: longLat: " + longLatStr + "  areaCode: " + areaCode));
        } else {
            PBHttpGate.getInstance().uploadLocation(longLatStr, areaCode, "user", user.getId(), new ICallback() {
                @Override
                public void onFail(Throwable e) {
                    onExecuteFail(e);
                }

                @Override
                public void onSuccess(Object data) {
                    // The server data becomes the chain's final result when this task is the tail.
                    onExecuteSuccess(data);
                }
            });
        }
    }

}
