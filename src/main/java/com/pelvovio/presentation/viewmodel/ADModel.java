/*
 * Requests the advert list for the given params through the shared HTTP gate and reports the
 * response or the error to the inherited observer under TASK_GET_ADVERT.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.advert.ADListResp;
import com.pelvovio.data.bean.advert.GetADParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;

public class ADModel extends BaseViewModel<ADObserver> {

    public ADModel(ADObserver observer) {
        super(observer);
    }

    public void getAdverts(GetADParam params) {
        // Nothing is processed here: the ADListResp and the throwable are passed on as received.
        PBHttpGate.getInstance().getADList(params, new ICallback<ADListResp>() {
            @Override
            public void onSuccess(ADListResp data) {
                mObserver.onExecuteSuccess(ADObserver.TASK_GET_ADVERT, data);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(ADObserver.TASK_GET_ADVERT, e);
            }
        });
    }

}
