/*
 * Pages through the announcements of one team scope, using the paging state inherited from
 * PagingViewModel. initNotice resets paging before loading the first page, and moreNotice
 * continues from the current position. Both call computePaging first and then getNotice, which
 * stores the total from each response so the next end check can use it.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.data.bean.notice.NoticeArrayResp;
import com.pelvovio.data.bean.notice.SearchNoticeParam;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.PagingViewModel;

public class NoticeModel extends PagingViewModel<NoticeModel.IObserver> {

    public interface IObserver extends  ITaskObserver {
        int TASK_INIT_NOTICE = 0;
        int TASK_GET_NOTICE = 1;

        int TASK_NOT_DATA = 2;
    }

    private String mTeamId;
    public NoticeModel(IObserver observer,String teamId) {
        super(observer);
        this.mTeamId = teamId;
    }

    public void initNotice(){
        reset();
        computePaging();
        getNotice(IObserver.TASK_INIT_NOTICE);
    }

    public void moreNotice(){
        computePaging();
        getNotice(IObserver.TASK_GET_NOTICE);
    }

    private void getNotice(final int task){
        // Once the offset reaches the total, TASK_NOT_DATA is reported. For example, with offset
        // 20 and total 20, moreNotice sends nothing more. The init task still sends its request,
        // so the total is refreshed from the server.
        if(mOffset >= mTotal){
            mObserver.onExecuteSuccess(IObserver.TASK_NOT_DATA);
            if(task == IObserver.TASK_GET_NOTICE){
                return;
            }
        }
        SearchNoticeParam param = new SearchNoticeParam();
        param.setScopeId(mTeamId);
        param.setOffset(mOffset);
        param.setLimit(mLimit);
        PBHttpGate.getInstance().searchAnouncement(param, new ICallback<NoticeArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {
                mObserver.onExecuteFail(task,throwable);
            }

            @Override
            public void onSuccess(NoticeArrayResp noticeArrayResp) {
                setTotal(noticeArrayResp.getTotal());
                mObserver.onExecuteSuccess(task,noticeArrayResp);
            }
        });
    }
}
