/*
 * Loads a paged appointment list restricted to one type fixed at construction, through a single
 * PageRequestContext. queryAppoint stamps that type onto the param, records it and calls
 * PBHttpGate. It reports the context on success, or an ExtraThrowable wrapping it on failure. From
 * construction until destroy it listens for APPOINT_CREATED and reloads page one when the created
 * appointment has its type.
 */
package com.pelvovio.presentation.viewmodel;

import android.os.Bundle;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.appoint.AppointListResp;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

public class AppointQueryModel extends BaseViewModel<AppointQueryObserver> implements EventHandler{

    /**
     * Shared by every query and by handle; the observer receives this same instance in both
     * outcomes.
     */
    PageRequestContext<Appointment> mRequestContext = new PageRequestContext<>();

    private int mAppointType;

    public AppointQueryModel(AppointQueryObserver observer, int appointType) {
        super(observer);

        AppEventHub.getInstance().register(this, PBEvent.APPOINT_CREATED);

        this.mAppointType = appointType;
    }

    @Override
    public void destroy() {
        super.destroy();

        AppEventHub.getInstance().unregister(this);
    }


    public PageRequestContext<Appointment> getRequestContext() {
        return mRequestContext;
    }

    @Override
    public int handle(Event event) {
        // Before the first queryAppoint there is no param to repeat, so events are ignored.
        QueryAppointParam lastParam = (QueryAppointParam) mRequestContext.getLastParam();
        if (lastParam == null) return 0;

        boolean handle = false;
        switch (event.Type) {
            // 新约会创建后刷新对应类型的列表
            case PBEvent.APPOINT_CREATED:
                Bundle extra = event.getExtra();
                Appointment app = extra.getParcelable("data");
                // Matches on the type fixed in the constructor, so creations of other types leave
                // the list alone.
                if (mAppointType == app.getType()) {
                    handle = true;
                }
                break;
        }

        if (handle) {
            mRequestContext.reset();
            // Reuses the last param from offset 0, after reset, so the list is reloaded from its
            // first page.
            lastParam.setOffset(0);
            queryAppoint(lastParam);
        }

        return 0;
    }

    public void queryAppoint(QueryAppointParam param) {
        // Overrides any type the caller set.
        param.setType(mAppointType);

        mRequestContext.handleParam(param);

        PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(AppointQueryObserver.TASK_GET_APPOINTS, new
                        ExtraThrowable(throwable, mRequestContext));
            }

            @Override
            public void onSuccess(AppointListResp result) {
                mRequestContext.handleResponse(result);
                mObserver.onExecuteSuccess(AppointQueryObserver.TASK_GET_APPOINTS, mRequestContext);
            }
        });
    }

}
