/*
 * Searches the server for users near a location and delivers the results to a NearPlayerObserver
 * under TASK_GET_PLAYER. DataUtils turns the location into a string, which is sent with the type
 * "user" and the paging parameters. UserCallBack unpacks the response.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.user.UserArrayResp;
import com.torletor.data.http.ICallback;
import com.torletor.location.DLocation;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.DataUtils;

import java.util.Arrays;

public class NearPlayerModel extends BaseViewModel<NearPlayerObserver> {


    public NearPlayerModel(NearPlayerObserver observer) {
        super(observer);
    }


    public void getNearPlayer(DLocation location, BaseParam param){
        String longLat = DataUtils.getLongLat(location);
        PBHttpGate.getInstance().searchLocationInfo(longLat,"user",param,new UserCallBack(),UserArrayResp.class);
    }


    private class UserCallBack implements ICallback<UserArrayResp> {

        @Override
        public void onFail(Throwable throwable) {
            mObserver.onExecuteFail(NearPlayerObserver.TASK_GET_PLAYER,throwable);
        }

        @Override
        public void onSuccess(UserArrayResp resp) {
            // A null or empty result array signals success with no payload. Otherwise the observer
            // gets a list view of the array, the page count and the total.
            if(resp.getResult() == null
                    || resp.getResult().length <= 0){
                mObserver.onExecuteSuccess(NearPlayerObserver.TASK_GET_PLAYER);
                return;
            }
            mObserver.onExecuteSuccess(NearPlayerObserver.TASK_GET_PLAYER, Arrays.asList(resp.getResult()), resp.getCount(),resp.getTotal());

        }
    }
}
