/*
 * Pages through appointments of one type fixed at construction, storing paging state in a single
 * PageRequestContext. Every queryAppoint overwrites the param's type with that fixed type before
 * the request. Results, or errors wrapped with the context, go to the observer under
 * TASK_GET_APPOINTS. While the model is registered for APPOINT_CREATED, a newly created
 * appointment of the same type restarts paging from offset 0.
 */
package com.pelvovio.presentation.viewmodel.appoint;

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

public class AppointQueryModel extends BaseViewModel<AppointQueryObserver> implements EventHandler {

    PageRequestContext<Appointment> mRequestContext = new PageRequestContext<>();
    private int mAppointType;

    public AppointQueryModel(AppointQueryObserver observer, int appointType) {
        super(observer);
        AppEventHub.getInstance().register(this, PBEvent.APPOINT_CREATED);
        mAppointType = appointType;
    }

    @Override
    public void destroy() {
        super.destroy();
        AppEventHub.getInstance().unregister(this);
    }

    public PageRequestContext<Appointment> getRequestContext() {
        return mRequestContext;
    }

    public void queryAppoint(QueryAppointParam param) {
        // Callers cannot query another type through this model; whatever type the param carried is
        // replaced.
        param.setType(mAppointType);
        mRequestContext.handleParam(param);
        
        PBHttpGate.getInstance().queryAppoints(param, new ICallback<AppointListResp>() {

            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(AppointQueryObserver.TASK_GET_APPOINTS,
                        new ExtraThrowable(throwable, mRequestContext));
            }

            @Override
            public void onSuccess(AppointListResp resp) {
                mRequestContext.handleResponse(resp);
                mObserver.onExecuteSuccess(AppointQueryObserver.TASK_GET_APPOINTS,
                        mRequestContext);
            }
        });
    }

    @Override
    public int handle(Event event) {
        boolean shouldQuery = false;
        // Before the first queryAppoint there is no last param, so events are ignored and the
        // event data is not read.
        QueryAppointParam param = (QueryAppointParam) mRequestContext.getLastParam();
        if(param == null)
            return 0;
        switch(event.Type){
            case PBEvent.APPOINT_CREATED:
                Appointment app = event.getExtra().getParcelable("data");
                // Only an appointment of this model's type triggers a reload. For example, with
                // mAppointType 2, a created appointment of type 3 leaves the list as it is.
                shouldQuery = (mAppointType == app.getType());
                break;

        }
        if(shouldQuery) {
            mRequestContext.reset();
            param.setOffset(0);
            queryAppoint(param);
        }
        return 0;
    }

}
