/*
 * Shows a team's bill account: its account record and a paged list of its bills. Both are queried
 * with an account id derived from the team id. From construction until destroy it listens for
 * bill-creation events; on each one it reloads the account and restarts the bill list from its
 * first page.
 */
package com.pelvovio.presentation.viewmodel.team;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.bill.Bill;
import com.pelvovio.data.bean.bill.BillAccount;
import com.pelvovio.data.bean.bill.BillArrayResp;
import com.pelvovio.data.bean.bill.QueryBillAccountParam;
import com.pelvovio.data.bean.bill.QueryBillParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

/**
 * Both the account query and the bill query report through the task ids in
 * TeamBillAccountObserver.
 */
public class TeamBillAccountModel extends BaseViewModel<TeamBillAccountObserver> implements EventHandler {

    PageRequestContext<Bill> mRequestContext = new PageRequestContext<Bill>();
    private String mTeamId;

    public TeamBillAccountModel(TeamBillAccountObserver observer, String teamId) {
        super(observer);
        mTeamId = teamId;
        // The registration lasts until destroy, which must be called to stop this model from
        // handling events.
        AppEventHub.getInstance().register(this, PBEvent.BILL_CREATED);
    }

    @Override
    public void destroy() {
        super.destroy();
        AppEventHub.getInstance().unregister(this);
    }

    public void getAccount() {
        mObserver.onStartExecuting(TeamBillAccountObserver.TASK_GET_ACCOUNT);
        final QueryBillAccountParam param = new QueryBillAccountParam();
        param.setAccount(getAccountId());
        PBHttpGate.getInstance().queryBillAccount(param, new ICallback<BillAccount>() {
            @Override
            public void onSuccess(BillAccount object) {
                mObserver.onExecuteSuccess(TeamBillAccountObserver.TASK_GET_ACCOUNT, object);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamBillAccountObserver.TASK_GET_ACCOUNT, e);
            }
        });
    }

    public String getAccountId() {
        // Both the account and the bill queries use this derived id, so they refer to the same
        // account.
        return Team.createGroupId(mTeamId);
    }

    public void getBills() {
        mObserver.onStartExecuting(TeamBillAccountObserver.TASK_GET_BILLS);
        final QueryBillParam param = new QueryBillParam();
        param.setAccount(getAccountId());
        // The context applies its paging state to the query, and the response is merged back into
        // the same context.
        mRequestContext.handleParam(param);
        PBHttpGate.getInstance().queryBill(param, new ICallback<BillArrayResp>() {
            @Override
            public void onSuccess(BillArrayResp result) {
                mRequestContext.handleResponse(result);
                // The observer gets the context itself and reads the accumulated bills from it.
                mObserver.onExecuteSuccess(TeamBillAccountObserver.TASK_GET_BILLS, mRequestContext);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamBillAccountObserver.TASK_GET_BILLS, e);
            }
        });
    }

    public PageRequestContext<Bill> getRequestContext() {
        return mRequestContext;
    }

    public String getTeamId() {
        return mTeamId;
    }

    @Override
    public int handle(Event event) {
        if (event.Type == PBEvent.BILL_CREATED) {
            getAccount();
            // Resetting before getBills makes the reload start from the first page instead of
            // continuing after the pages already loaded.
            mRequestContext.reset();
            getBills();
        }

        return 0;
    }
}
