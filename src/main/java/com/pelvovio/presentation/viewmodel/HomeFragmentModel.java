/*
 * Serves the home screen's match-record data. The record count and the latest record come straight
 * from the local MatchRecordAccess store. syncHistoryMatchRemote fetches records from the server,
 * starting from the local latest id, and stores them. Results reach the observer tagged with
 * IObserver task codes, and the lifecycle methods do nothing.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.DaoAccess.MatchRecordAccess;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.others.MatchRecordArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

public class HomeFragmentModel implements IViewModel{

    public interface IObserver extends ITaskObserver {
        int TASK_QUERY_DATA = 0;
        int TASK_SYNC = 1;
        int TASK_RECENT_MATCH = 2;
        int TASK_COUNT = 3;
        int TASK_DB_COUNT = 4;
    }



    private IObserver mObserver;
    private MatchRecordAccess mData;



    public HomeFragmentModel(IObserver observer) {
        mObserver = observer;
        mData = MatchRecordAccess.getInstance();
    }

    @Override
    public void start() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    public void getDBCount(){
        mObserver.onExecuteSuccess(IObserver.TASK_DB_COUNT, mData.getCount());
    }

    /**
     * Returns the id of the most recent local record, or 0 when the store is empty. The remote
     * sync sends this value along with its request.
     */
    public long getLastId(){
        MatchRecord record = mData.queryRecentMatch();
        if(record == null){
            return 0;
        }
        return record.getId();
    }

    public void getRecentMatch(){
        MatchRecord data = mData.queryRecentMatch();

        mObserver.onExecuteSuccess(IObserver.TASK_RECENT_MATCH, data);
    }

    public void syncHistoryMatchRemote(boolean isUp) {
        PBHttpGate.getInstance().getMatchRecords(isUp, getLastId(), Integer.MAX_VALUE, new ICallback<MatchRecordArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(IObserver.TASK_SYNC, throwable);
            }

            @Override
            public void onSuccess(MatchRecordArrayResp matchRecord) {
                // Records are stored only when the response has a positive count. The observer is
                // still told of success either way, even when the response is null.
                if(matchRecord != null && matchRecord.getCount() > 0){
                    MatchRecord[] records = matchRecord.getResult();
                    mData.insetMatchInfos(records);
                }
                mObserver.onExecuteSuccess(IObserver.TASK_SYNC, matchRecord);
            }
        });
    }
}
