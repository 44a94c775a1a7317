/*
 * Pages through challenge-activity team matches in one PageRequestContext, reporting results or
 * wrapped errors under AppointQueryObserver.TASK_GET_APPOINTS. It listens for APPOINT_CREATED from
 * construction until destroy. Once at least one query has run, it restarts paging from offset 0
 * whenever the created item is a TeamMatch.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import android.os.Parcelable;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

public class ScatterAppointQueryModel  extends BaseViewModel<AppointQueryObserver> implements EventHandler {

    PageRequestContext<TeamMatch> mRequestContext = new PageRequestContext<>();

    public ScatterAppointQueryModel(AppointQueryObserver observer) {
        super(observer);
        AppEventHub.getInstance().register(this, PBEvent.APPOINT_CREATED);
    }

    @Override
    public void destroy() {
        super.destroy();
        AppEventHub.getInstance().unregister(this);
    }

    public PageRequestContext<TeamMatch> getRequestContext() {
        return mRequestContext;
    }

    public void queryAppoint(SearchTeamMatchParam param) {
        // The type is forced on every call, including the reloads started by handle.
        param.setType("challenge_activity");
        mRequestContext.handleParam(param);

        PBHttpGate.getInstance().searchTeamMatchs(param, new ICallback<TeamMatchArrayResp>() {

            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(AppointQueryObserver.TASK_GET_APPOINTS,
                        new ExtraThrowable(throwable, mRequestContext));
            }

            @Override
            public void onSuccess(TeamMatchArrayResp resp) {
                mRequestContext.handleResponse(resp);
                mObserver.onExecuteSuccess(AppointQueryObserver.TASK_GET_APPOINTS,
                        mRequestContext);
            }
        });
    }

    @Override
    public int handle(Event event) {
        boolean shouldQuery = false;
        // No last param means no query has run yet, so the event is ignored.
        SearchTeamMatchParam param = (SearchTeamMatchParam) mRequestContext.getLastParam();
        if(param == null)
            return 0;
        switch(event.Type){
            case PBEvent.APPOINT_CREATED:
                Parcelable data = event.getExtra().getParcelable("data");
                // Unlike AppointQueryModel, this does not compare a type: any TeamMatch in the
                // "data" extra triggers a reload. Other or missing data does not, since instanceof
                // is false for null.
                shouldQuery = data instanceof TeamMatch;
                break;
        }
        if(shouldQuery) {
            // Resets the context, then rewinds the last param to offset 0 and sends it again
            // through queryAppoint.
            mRequestContext.reset();
            param.setOffset(0);
            queryAppoint(param);
        }
        return 0;
    }

}
