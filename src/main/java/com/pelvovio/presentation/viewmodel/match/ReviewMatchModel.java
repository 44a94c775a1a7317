/*
 * Loads one ground's details by id and passes the result or failure to the observer under its only
 * task id.
 */
package com.pelvovio.presentation.viewmodel.match;

import android.util.Log;

import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

public class ReviewMatchModel extends BaseViewModel<ReviewMatchModel.IObserver> {

    public ReviewMatchModel(IObserver observer) {
        super(observer);
    }


    public interface IObserver extends ITaskObserver {
        int TASK_GET_GROUND_INFO = 1;
    }

    /**
     * There is no local check on the id, unlike RunLocusModel.getGroundInfo. Every call goes to
     * the server and logs its progress at debug level.
     */
    public void getGroundInfoById(long id){
        Log.d("TAG", "getGroundInfoById: ");
        PBHttpGate.getInstance().getGroundInfo(id, new ICallback<Ground>() {
            @Override
            public void onFail(Throwable t) {
                Log.d("TAG", "onFail: ");
                mObserver.onExecuteFail(IObserver.TASK_GET_GROUND_INFO,t);
            }

            @Override
            public void onSuccess(Ground data) {
                Log.d("TAG", "onPublishSuccess: ");
                mObserver.onExecuteSuccess(IObserver.TASK_GET_GROUND_INFO,data);
            }
        });
    }
}
