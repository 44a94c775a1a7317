/*
 * Loads appointment lists page by page for a screen that switches between several appointment
 * types. It keeps a separate PageRequestContext per type, so each type's paging and results
 * survive switching. queryAppoint picks or creates the context for the param's type and records
 * the param in it. On a response it feeds the context to the observer; on an error it wraps the
 * error together with the context. It listens for APPOINT_CREATED from construction until destroy,
 * and then restarts paging of the affected type.
 */
package com.pelvovio.presentation.viewmodel.appoint;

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

public class AppointAllModel extends BaseViewModel<AppointAllObserver> implements EventHandler {

    /**
     * Keyed by appointment type and filled lazily by queryAppoint; the 3 is only an initial
     * capacity.
     */
    SparseArray<PageRequestContext<Appointment>> mContextMap = new SparseArray<>(3);

    public AppointAllModel(AppointAllObserver observer) {
        super(observer);
        AppEventHub.getInstance().register(this,PBEvent.APPOINT_CREATED);
    }

    @Override
    public void destroy() {
        super.destroy();
        AppEventHub.getInstance().unregister(this);
    }

    public PageRequestContext<Appointment> getRequestContext(int type) {
        // Returns null until queryAppoint has run at least once for that type.
        return mContextMap.get(type);
    }

    public void queryAppoint(QueryAppointParam param) {

        final int type = param.getType();
        PageRequestContext<Appointment> requestContext = mContextMap.get(type);
        if (requestContext == null) {
            requestContext = new PageRequestContext<>(type);
            mContextMap.put(type, requestContext);
        }
        requestContext.handleParam(param);
        final PageRequestContext<Appointment> finalRequestContext = requestContext;
        PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {

            @Override
            public void onFail(Throwable throwable) {
                // The context travels with the error so the observer knows which type's page
                // failed.
                mObserver.onExecuteFail(AppointAllObserver.TASK_GET_APPOINTS, new ExtraThrowable(throwable, finalRequestContext));
            }

            @Override
            public void onSuccess(AppointListResp resp) {
                finalRequestContext.handleResponse(resp);
                mObserver.onExecuteSuccess(AppointAllObserver.TASK_GET_APPOINTS, finalRequestContext);
            }
        });
    }

    @Override
    public int handle(Event event) {
        switch(event.Type){
            case PBEvent.APPOINT_CREATED:
                // Resets the context of the new appointment's type even when that type is not on
                // screen, so the next query for it starts fresh. A new request is sent only for
                // the type the observer currently shows, reusing its last param rewound to offset
                // 0.
                Appointment app = event.getExtra().getParcelable("data");
                if(app == null) return 0;
                PageRequestContext<Appointment> rc = mContextMap.get(app.getType());
                if(rc == null)
                    return 0;
                rc.reset();
                if(mObserver.getCurrentType() == app.getType()){
                    QueryAppointParam param = (QueryAppointParam)rc.getLastParam();
                    if(param != null) {
                        param.setOffset(0);
                        queryAppoint(param);
                    }
                }
                break;
        }
        return 0;
    }

}
