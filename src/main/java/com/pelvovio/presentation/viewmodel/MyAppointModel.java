/*
 * Loads pages of appointments through one PageRequestContext. getMyAppoint records the param and
 * calls PBHttpGate, then hands the observer the updated context on success or an ExtraThrowable
 * wrapping it on failure. Unlike the other list models it takes the param as given, without
 * setting its type, and does not listen for new appointments.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.appoint.AppointListResp;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

public class MyAppointModel extends BaseViewModel<MyAppointObserver> {

    /**
     * Reused across calls; the observer receives this same instance in both outcomes.
     */
    private PageRequestContext<Appointment> mRequestContext = new PageRequestContext<>();

    public MyAppointModel(MyAppointObserver observer) {
        super(observer);
    }

    public void getMyAppoint(QueryAppointParam param) {

        mRequestContext.handleParam(param);

        PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(MyAppointObserver.TASK_GET_APPOINTS, new ExtraThrowable
                        (throwable, mRequestContext));
            }

            @Override
            public void onSuccess(AppointListResp result) {
                mRequestContext.handleResponse(result);
                mObserver.onExecuteSuccess(MyAppointObserver.TASK_GET_APPOINTS, mRequestContext);
            }
        });
    }

    public PageRequestContext<Appointment> getRequestContext() {
        return mRequestContext;
    }
}
