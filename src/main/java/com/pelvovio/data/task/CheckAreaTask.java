/*
 * Gives a logged-in user with no area code a city region worked out from the last real location.
 * It sets that area code and hometown on the user and sends them to the server. It succeeds
 * without doing anything when there is no user, the area code is already set, or no region matches
 * the location. It fails when the location is missing, invalid or is the service's default
 * location.
 */
package com.pelvovio.data.task;

import com.pelvovio.presentation.utils.ConvertUtil;
import com.branebex.bean.FullRegion;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.utils.DataUtils;

public class CheckAreaTask extends BaseTask {

    @Override
    protected void doExecute() {
        final User user = SocialContext.getInstance().getCurrentUser();
        // A missing user and an existing area code both count as success, so the chain goes on.
        if (user == null || user.getAreaCode() != null) {
            onExecuteSuccess(null);
        } else {
            DLocation location = LocationService.getInstance().getLastLocationIgnoreDefault();
            // The identity check rejects the service's default location object even when it
            // reports itself as valid.
            if (location == null || !location.isValid() || location == LocationService.getInstance().getDefaultLocation()) {
                onExecuteFail(new IllegalStateException("Invalid location info: " + location));
                return;
            }
            FullRegion region = ConvertUtil.getLocatedRegion(location);
            if (region == null) {
                onExecuteSuccess(null);
                return;
            }
            ModifyUserParam param = new ModifyUserParam();
            param.setUserId(user.getId());
            param.setAreaCode(region.cityCode);
            param.setHometown(region.cityName);
            // The user object is changed before the server call. If the call fails, only the area
            // code is set back to null.
            user.setAreaCode(region.cityCode);
            user.setHometown(region.cityName);
            String longLatStr = location == null ? region.getCityLongLat() : DataUtils.getLongLat(location);
            param.setLongLat(longLatStr);

            SocialHttpGate.getInstance().editUserInfo(param, new ICallback<Integer>() {
                @Override
                public void onFail(Throwable e) {
                    user.setAreaCode(null);
                    onExecuteFail(e);
                }

                @Override
                public void onSuccess(Integer data) {
                    // The updated user is saved through SocialContext before the chain continues,
                    // and only after the server accepts the edit.
                    SocialContext.getInstance().updateUser(user, null);
                    onExecuteSuccess(null);
                }

            });
        }
    }
}
