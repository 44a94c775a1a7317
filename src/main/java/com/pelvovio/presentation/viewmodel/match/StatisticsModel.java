/*
 * Supplies statistics data: the locally stored match records and a server-side summary for the
 * current user. The two requests are independent and report under separate task ids.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.pelvovio.data.DaoAccess.MatchRecordAccess;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

import java.util.List;

public class StatisticsModel extends BaseViewModel<StatisticsModel.IObserver> {

    /**
     * Loaded on the first request and reused after that, so records stored later are not seen by
     * this instance.
     */
    private List<MatchRecord> infos;


    public StatisticsModel(IObserver observer) {
        super(observer);
    }

    public void getMatchInfos() {
        if (infos == null) {
            // Offset 0 with Integer.MAX_VALUE as the count reads every stored match in one query.
            infos = MatchRecordAccess.getInstance().queryMatchs(0, Integer.MAX_VALUE);
        }
        mObserver.onExecuteSuccess(IObserver.TASK_GET_MATCH_INFO, infos);
    }


    public void getSummaryInfo() {
        mObserver.onStartExecuting(IObserver.TASK_GET_SUMMARY_INFO);
        // The summary is always for the logged-in user; no user can be passed in.
        String userId = SocialContext.getInstance().getCurrentUserId();
        PBHttpGate.getInstance().getSummaryInfo(userId, new ICallback<MatchSummary>() {

            @Override
            public void onSuccess(MatchSummary matchSummary) {
                mObserver.onExecuteSuccess(IObserver.TASK_GET_SUMMARY_INFO, matchSummary);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(IObserver.TASK_GET_SUMMARY_INFO, e);
            }
        });
    }


    public interface IObserver extends ITaskObserver {

        int TASK_GET_MATCH_INFO = 1;
        int TASK_GET_SUMMARY_INFO = 0;

    }

}
