/*
 * Runs nearby searches through SocialHttpGate and collects the results in one PageRequestContext,
 * which the observer receives on success. A search first needs coordinates, either taken from the
 * param or filled in from the last known location. It also needs a response class, either given or
 * chosen from the scope. When either is missing, no request is sent and the observer gets a
 * failure instead.
 */
package com.torletor.presentation.viewmodel;

import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.bean.http.resp.BasePageResp;
import com.torletor.data.bean.social.weibo.WeiBoArrayResp;
import com.torletor.data.bean.user.UserArrayResp;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.location.DLocation;
import com.torletor.location.LocationService;
import com.torletor.utils.DataUtils;
import com.torletor.utils.PageRequestContext;

public class NearbyModel<DATA, OBSERVER extends NearbyObserver>
        extends BaseViewModel<OBSERVER> {
    /**
     * Shared by every search regardless of scope, so user and weibo searches use the same paging
     * state.
     */
    private PageRequestContext<DATA> mRequestContext;

    public NearbyModel(OBSERVER observer) {
        super(observer);
        mRequestContext = new PageRequestContext<>();
    }

    /**
     * Fills a missing long/lat in place from LocationService's last location; returns false only
     * when the param has none and no location is known.
     */
    private boolean checkLoc(SearchNearbyParam param) {
        if (param.getLongLat() == null) {
            // check current location
            DLocation loc = LocationService.getInstance().getLastLocation();
            if (loc != null) {
                param.setLongLat(DataUtils.getLongLat(loc));
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public PageRequestContext<DATA> getRequestContext() {
        return mRequestContext;
    }

    public void searchNearby(SearchNearbyParam param, Class respClass) {
        if (checkLoc(param)) {
            // A null respClass is derived from the scope: "user" maps to UserArrayResp and "weibo"
            // to WeiBoArrayResp, while any other scope leaves it null and ends in the Unknown
            // scope failure.
            if (respClass == null) {
                String scope = param.getScope();
                switch (scope) {
                    case "user":
                        respClass = UserArrayResp.class;
                        break;

                    case "weibo":
                        respClass = WeiBoArrayResp.class;
                        break;
                }
            }

            if (respClass != null) {
                // The context records the query before the request is sent, and the response is
                // merged into it on success.
                mRequestContext.handleParam(param);
                SocialHttpGate.getInstance().searchNearby(param, new ICallback<BasePageResp>() {
                    @Override
                    public void onSuccess(BasePageResp response) {
                        mRequestContext.handleResponse(response);
                        mObserver.onExecuteSuccess(NearbyObserver.TASK_SEARCH_NEARBY, mRequestContext);
                    }

                    @Override
                    public void onFail(Throwable cause) {
                        mObserver.onExecuteFail(NearbyObserver.TASK_SEARCH_NEARBY, cause);
                    }
                }, respClass);
            } else {
                mObserver.onExecuteFail(NearbyObserver.TASK_SEARCH_NEARBY, new Exception("Unknown scope"));
            }
        } else {
            // No location means no request is made; the failure is reported right away.
            mObserver.onExecuteFail(NearbyObserver.TASK_SEARCH_NEARBY, new Exception("Fail to locate"));
        }
    }
}
