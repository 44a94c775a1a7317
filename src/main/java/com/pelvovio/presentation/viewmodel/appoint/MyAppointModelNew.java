/*
 * Builds one combined activity list from two sources, appointments first and then
 * challenge-activity team matches, both fed into a single PageRequestContext of IAppoint.
 * getMyAppoint always requests the first 100 of each. When a team-match param is given, it chains
 * into getScatter whether the appointment request succeeded or failed, so the observer hears once,
 * from the last step. After team matches arrive, the combined list is sorted by appointment time,
 * newest first.
 */
package com.pelvovio.presentation.viewmodel.appoint;

import com.pelvovio.data.bean.appoint.AppointListResp;
import com.pelvovio.data.bean.appoint.IAppoint;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

import java.util.Collections;
import java.util.Comparator;

public class MyAppointModelNew extends BaseViewModel<MyAppointObserver> {

    private PageRequestContext<IAppoint> mRequestContext = new PageRequestContext<>();

    public MyAppointModelNew(MyAppointObserver observer) {
        super(observer);
    }

    /**
     * 用户的活动-约赛
     * @param queryAppointParam
     */
    public void getMyAppoint(QueryAppointParam queryAppointParam,  final SearchTeamMatchParam param){
        // handleParam sees the caller's param before it is forced to offset 0 and limit 100, so
        // every request fetches the same fixed first window rather than a following page.
        mRequestContext.handleParam(queryAppointParam);
        queryAppointParam.setOffset(0);
        queryAppointParam.setLimit(100);

        if(param != null) {
            param.setOffset(0);
            param.setLimit(100);
        }

        PBHttpGate.getInstance().queryAppoints(queryAppointParam, new ICallback<AppointListResp>() {
            @Override
            public void onSuccess(AppointListResp resp) {
                mRequestContext.handleResponse(resp);
                if(param != null){
                    getScatter(param);
                }else {
                    mObserver.onExecuteSuccess(MyAppointObserver.TASK_GET_APPOINTS,
                            mRequestContext);
                }
            }

            @Override
            public void onFail(Throwable throwable) {
                // With a team-match param, an appointment failure is only printed and the chain
                // still runs. A later team-match success is then reported as success with whatever
                // the context holds.
                if(param != null) {
                    if(throwable != null){
                        throwable.printStackTrace();
                    }
                    getScatter(param);
                }else {
                    mObserver.onExecuteFail(MyAppointObserver.TASK_GET_APPOINTS,
                            new ExtraThrowable(throwable, mRequestContext));
                }
            }
        });
    }

    /**
     * 用户的活动-面球
     * @param param
     */
    public void getScatter(SearchTeamMatchParam param) {
        // When called directly it does not record the param, so the context's last param stays the
        // one from the previous appointment query.
        param.setType("challenge_activity");
        PBHttpGate.getInstance().searchTeamMatchs(param, new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onSuccess(TeamMatchArrayResp resp) {
                mRequestContext.handleResponse(resp);
                if(resp != null && resp.getCount() > 0){
                    // Sorts by appointment time in descending order: times 100, 300, 200 end up as
                    // 300, 200, 100. The sort is skipped when no team match came back.
                    Collections.sort(mRequestContext.getList(), new Comparator<IAppoint>() {
                        @Override
                        public int compare(IAppoint lhs, IAppoint rhs) {
                            return Long.compare(rhs.getAppointTime(), lhs.getAppointTime());
                        }
                    });
                }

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

    public PageRequestContext<IAppoint> getRequestContext() {
        return mRequestContext;
    }
}
