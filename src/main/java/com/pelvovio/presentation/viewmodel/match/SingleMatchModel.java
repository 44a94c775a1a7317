/*
 * Loads one team match record for the observer, using the local database first and the server as a
 * fallback. init runs the lookup through the scheduler with no delay. A local hit is posted to the
 * UI thread, while a server result is reported straight from the HTTP callback. Both paths report
 * under TASK_INIT, either with a TeamMatchRecord or with a failure.
 */
package com.pelvovio.presentation.viewmodel.match;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoContext;
import com.pelvovio.data.DaoAccess.TeamMatchRecordAccess;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;

import java.util.ArrayList;
import java.util.List;

public class SingleMatchModel extends BaseViewModel<SingleMatchModel.IObserver> {

    public SingleMatchModel(IObserver observer) {
        super(observer);
    }

    public void getMatchRecord(long matchId) {
    }


    @Deprecated
    public void init(final long matchId) {
        TransoContext.getInstance().getScheduler().scheduleOnce(new Runnable() {
            @Override
            public void run() {
                // A null here means no local copy exists, which triggers the server lookup by id.
                final TeamMatchRecord info = TeamMatchRecordAccess.getInstance().getRecordInfoById(matchId);
                if (info == null) {
                    // The server call takes a list of ids, so a one-element list is built for this
                    // single match.
                    List<Long> ids = new ArrayList<Long>(1);
                    ids.add(matchId);
                    PBHttpGate.getInstance().searchMatchRecordByIDs(ids, new ICallback<TeamMatchRecordArrayResp>() {
                        @Override
                        public void onFail(Throwable e) {
                            mObserver.onExecuteFail(IObserver.TASK_INIT, e);
                        }

                        @Override
                        public void onSuccess(TeamMatchRecordArrayResp teamMatchRecordArrayResp) {
                            TeamMatchRecord[] result = teamMatchRecordArrayResp == null ? null : teamMatchRecordArrayResp.getResult();
                            // A null response or an empty array is reported as a failure, so the
                            // observer never gets a success without a record.
                            if (result == null || result.length == 0) {
                                mObserver.onExecuteFail(IObserver.TASK_INIT, new IllegalStateException("No match record returned"));
                                return;
                            }
                            // Only the first record is used, since only one id was asked for.
                            TeamMatchRecord record = result[0];
                            mObserver.onExecuteSuccess(IObserver.TASK_INIT, record);
                        }

                    });
                } else {
                    // The local result is delivered on the UI thread because this code runs inside
                    // the scheduled task.
                    ThreadExecutor.getInstance().executeOnUI(new Runnable() {
                        @Override
                        public void run() {
                            mObserver.onExecuteSuccess(IObserver.TASK_INIT, info);
                        }
                    });
                }
            }
        }, 0);
    }

    public interface IObserver extends ITaskObserver {

        int TASK_INIT = 0;

    }
}
