/*
 * Loads the user's own activity lists into one shared PageRequestContext: getMyAppoint fetches
 * appointments and getScatter runs team-match searches. Both methods record their param in that
 * same context, feed responses into it and report under the single code TASK_GET_APPOINTS. As a
 * result, the observer cannot tell which of the two finished, and interleaved calls share the same
 * paging state.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.pelvovio.data.bean.appoint.AppointListResp;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

public class MyAppointModel extends BaseViewModel<MyAppointObserver> {

    /**
     * Shared by both query methods; it is handed to the observer on success and inside the
     * ExtraThrowable on failure.
     */
    private PageRequestContext<Appointment> mRequestContext = new PageRequestContext<>();

    public MyAppointModel(MyAppointObserver observer) {
        super(observer);
    }

    /**
     * 用户的活动-约赛
     * @param queryAppointParam
     */
    public void getMyAppoint(QueryAppointParam queryAppointParam){
        mRequestContext.handleParam(queryAppointParam);
        PBHttpGate.getInstance().queryAppoints(queryAppointParam, new ICallback<AppointListResp>() {
            @Override
            public void onSuccess(AppointListResp resp) {
                mRequestContext.handleResponse(resp);
                mObserver.onExecuteSuccess(MyAppointObserver.TASK_GET_APPOINTS ,
                                            mRequestContext);
            }

            @Override
            public void onFail(Throwable throwable) {
                // The error is wrapped together with the shared context before it reaches the
                // observer.
                mObserver.onExecuteFail(MyAppointObserver.TASK_GET_APPOINTS ,
                                        new ExtraThrowable(throwable, mRequestContext));
            }
        });
    }

    /**
     * 用户的活动-面球
     * @param param
     */
    public void getScatter(SearchTeamMatchParam param) {

        // Unlike in MyAppointModelNew, the search type is left as the caller set it.
        mRequestContext.handleParam(param);
        PBHttpGate.getInstance().searchTeamMatchs(param, new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onSuccess(TeamMatchArrayResp resp) {
                mRequestContext.handleResponse(resp);
                mObserver.onExecuteSuccess(MyAppointObserver.TASK_GET_APPOINTS,
                                            mRequestContext);
            }

            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(MyAppointObserver.TASK_GET_APPOINTS,
                                        new ExtraThrowable(throwable, mRequestContext));
            }
        });
    }

    public PageRequestContext<Appointment> getRequestContext() {
        return mRequestContext;
    }
}
