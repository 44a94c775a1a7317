/*
 * Pages through nearby sites for the current position. The location is read once, at construction,
 * and turned into a long-lat string. Both public calls share one private request that adds paging,
 * a "site" scope and the city code of the current region. Results come back under an initial-load
 * or a load-more task id, so the observer can replace its list or append to it.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.place.SiteArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.branebex.bean.FullRegion;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.http.ICallback;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.DataUtils;

public class NearGroundModel extends BaseViewModel<NearGroundModel.IObserver> {
    /**
     * Null when there was no last known location at construction; it is never refreshed
     * afterwards.
     */
    private String mLatLong;

    public NearGroundModel(IObserver observer) {
        // No login/logout relay: their task ids 1 and 2 would be read as this model's requests.
        super(observer, false);
        DLocation location = LocationService.getInstance().getLastLocation();
        if (location != null) {
            mLatLong = DataUtils.getLongLat(location);
        }
    }

    //region interface
    public interface IObserver extends ITaskObserver {
        int TASK_INIT_NEAR_GROUND = 1;
        int TASK_MORE_NEAR_GROUND = 2;
        int TASK_LOCATION_FAIL = 3;
    }
    //endregion

    //region get and set

    private void getNearGround(int offset, int limit, final int task) {
        // Without a position the failure is reported under TASK_LOCATION_FAIL, not the caller's
        // task, so the observer can prompt about location permission instead of treating it as a
        // paging error.
        if (mLatLong == null) {
            mObserver.onExecuteFail(IObserver.TASK_LOCATION_FAIL, new LocateException("获取位置失败，请查看是否开启定位权限"));
            return;
        }

        SearchNearbyParam param = new SearchNearbyParam();
        param.setLongLat(mLatLong);
        param.setOffset(offset);
        param.setLimit(limit);
        param.setScope("site");

        FullRegion region = RuntimeContext.getInstance().getRegion();
        // Stays null when no region is set, and null is then passed as the area code.
        String regionCode = null;
        if (region != null){
            regionCode = region.cityCode;
        }

        param.setAreaCode(regionCode);

        PBHttpGate.getInstance().searchNearby(param, new ICallback<SiteArrayResp>() {
            @Override
            public void onSuccess(SiteArrayResp data) {
                mObserver.onExecuteSuccess(task, data);
            }

            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(task, t);
            }
        }, SiteArrayResp.class);
    }

    public void getNearGround(int offset, int limit) {
        getNearGround(offset, limit, IObserver.TASK_INIT_NEAR_GROUND);
    }

    public void moreNearGround(int offset, int limit) {
        getNearGround(offset, limit, IObserver.TASK_MORE_NEAR_GROUND);
    }
    //endregion

    //region 内部类
    public class LocateException extends Throwable {
        public LocateException() {
            super();
        }

        public LocateException(String detailMessage) {
            super(detailMessage);
        }

        public LocateException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public LocateException(Throwable throwable) {
            super(throwable);
        }
    }
    //endregion
}
