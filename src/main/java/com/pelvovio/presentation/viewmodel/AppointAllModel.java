/*
 * Loads paged appointment lists for several appointment types at once, keeping one
 * PageRequestContext per type. queryAppoint records the request in that type's context and calls
 * PBHttpGate. It then reports to the observer under TASK_GET_APPOINTS, passing either the filled
 * context or an ExtraThrowable that carries it. From construction until destroy the model listens
 * on AppEventHub for APPOINT_CREATED. On such an event it resets the matching type's context, and
 * refetches page one if that type is the one on screen.
 */
package com.pelvovio.presentation.viewmodel;

import android.os.Bundle;
import android.util.SparseArray;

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

public class AppointAllModel extends BaseViewModel<AppointAllObserver> implements EventHandler{

    /**
     * Keyed by appointment type; an entry appears only after the first queryAppoint for that type,
     * and the initial capacity of 3 is only a sizing hint.
     */
    SparseArray<PageRequestContext<Appointment>> mContextMap = new SparseArray<>(3);

    public AppointAllModel(AppointAllObserver observer) {
        super(observer);

        AppEventHub.getInstance().register(this, PBEvent.APPOINT_CREATED);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Undoes the registration made in the constructor.
        AppEventHub.getInstance().unregister(this);
    }


    /**
     * Returns null for a type that has not been queried yet.
     */
    public PageRequestContext<Appointment> getRequestContext(int type) {
        return mContextMap.get(type);
    }

    @Override
    public int handle(Event event) {
        switch (event.Type) {
            // 新约会创建后刷新对应类型的列表
            case PBEvent.APPOINT_CREATED:
                Bundle extra = event.getExtra();
                Appointment app = extra.getParcelable("data");
                if (app == null) return 0;

                PageRequestContext<Appointment> requestContext = mContextMap.get(app.getType());
                if (requestContext != null) {
                    requestContext.reset();
                    // The matching context is always reset, but only the type the observer
                    // currently shows is refetched; the last param is reused with offset 0 so that
                    // type's list is loaded again from its first page.
                    if (mObserver.getCurrentType() == app.getType()) {
                        QueryAppointParam lastParam = (QueryAppointParam) requestContext.getLastParam();
                        if (lastParam != null) {
                            lastParam.setOffset(0);
                            queryAppoint(lastParam);
                        }
                    }
                }
                break;
        }
        return 0;
    }

    public void queryAppoint(QueryAppointParam param) {

        final int type = param.getType();

        PageRequestContext<Appointment> requestContext = mContextMap.get(type);
        if (requestContext == null) {
            requestContext = new PageRequestContext<>(type);
            mContextMap.put(type, requestContext);
        }
        requestContext.handleParam(param);

        // The callback reports against the context of this call's type, so responses for different
        // types fill different contexts.
        final PageRequestContext<Appointment> finalRequestContext = requestContext;
        PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(AppointAllObserver.TASK_GET_APPOINTS, new
                        ExtraThrowable(throwable, finalRequestContext));
            }

            @Override
            public void onSuccess(AppointListResp result) {
                finalRequestContext.handleResponse(result);
                mObserver.onExecuteSuccess(AppointAllObserver.TASK_GET_APPOINTS, finalRequestContext);
            }
        });
    }

}
