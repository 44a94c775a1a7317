/*
 * Shows a team's bill account, made up of its balance and a paged, pull-to-refresh list of bills.
 * TeamBillAccountModel is created with the team id from the Intent and with this activity as
 * observer. It runs two requests and reports each through onExecuteSuccess or onExecuteFail, told
 * apart by TASK_GET_ACCOUNT and TASK_GET_BILLS. Bill results are kept in the model's
 * PageRequestContext: a refresh resets it before fetching, while load-more fetches without
 * resetting. After each bills result the adapter is rebuilt from the context's whole list. Two
 * buttons open AddBillActivity for the same account with type 0 or 1.
 */
package com.pelvovio.presentation.view.activity.bill;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.bill.Bill;
import com.pelvovio.data.bean.bill.BillAccount;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.BillAdapter;
import com.pelvovio.presentation.viewmodel.team.TeamBillAccountModel;
import com.pelvovio.presentation.viewmodel.team.TeamBillAccountObserver;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class TeamBillAccountActivity extends ActionBarActivityBase implements TeamBillAccountObserver, ItemClickListener,
        XListView.IXListViewListener {

    private BillAdapter mAdapter = new BillAdapter();
    private XListView mListView;
    private TextView mBalanceView;
    private TeamBillAccountModel mModel;

    @Override
    protected IViewModel getViewModel() {
        // Null until onCreate creates the model, and it stays null if onCreate finished early for
        // a missing id.
        return mModel;
    }

    @Override
    public void handleItemClick(View v, int position, int type) {
        // Bills without a URL ignore taps.
        Bill bill = mAdapter.get(position);
        if (!TextUtils.isEmpty(bill.getUrl())) {
            SocialNavigator.getInstance().goActionUri(this, Uri.parse(bill.getUrl()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AddBillInBTN:
                // Type 0 opens the In form and type 1 the Out form, matching AddBillActivity's
                // mType.
                PBNavigator.getInstance().goAddBill(this, mModel.getAccountId(), 0);
                break;
            case R.id.AddBillOutBTN:
                PBNavigator.getInstance().goAddBill(this, mModel.getAccountId(), 1);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_bill_account);
        setTitle(R.string.Title_TeamBillAccount);

        Intent data = getIntent();
        String id = data.getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            showToast("无效的球队ID");
            finish();
            return;
        }

        mBalanceView = (TextView) findViewById(R.id.BalanceView);
        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setAdapter(mAdapter);
        // Pull-to-load stays off until a bills result reports more pages.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setAutoLoadEnable(true);

        mAdapter.setItemClickListener(this);

        // Both requests start at once, so their results can arrive in either order.
        mModel = new TeamBillAccountModel(this, id);
        mModel.getAccount();
        loadBills(true);
    }

    @Override
    public void onExecuteFail(int what, Throwable exception) {
        switch (what) {
            // account request
            case TASK_GET_ACCOUNT:
                // A failed account request leaves the balance view unchanged.
                break;
            // bills request
            case TASK_GET_BILLS:
                checkEmpty();
                stopListView();
                break;
            default:
                super.onExecuteFail(what, exception);
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int what, Object... objects) {
        switch (what) {
            // account request
            case TASK_GET_ACCOUNT:
                // UI updates are posted through runOnUiThread so they run on the main thread,
                // whichever thread the model calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The account arrives as the first result object.
                        updateAccount((BillAccount) objects[0]);
                    }
                });
                break;
            // bills request
            case TASK_GET_BILLS:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateBills();
                        stopListView();
                    }
                });
                break;
            default:
                super.onExecuteSuccess(what, objects);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        loadBills(false);
    }

    @Override
    public void onRefresh() {
        loadBills(true);
    }

    private void loadBills(boolean fromStart) {
        // Guards the list callbacks for the case where onCreate returned before creating the
        // model.
        if (mModel == null) {
            return;
        }
        if (fromStart) {
            // Resetting the page request context makes the fetch start again from the beginning
            // instead of continuing after the loaded pages.
            mModel.getRequestContext().reset();
        }
        mModel.getBills();
    }

    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both indicators are stopped because this runs after either a refresh or a
                // load-more.
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    private void updateAccount(BillAccount account) {
        if (account == null) {
            return;
        }
        mBalanceView.setText(ConvertUtil.convertFee(this, account.getBalance(), false));
    }

    private void updateBills() {
        PageRequestContext<Bill> context = mModel.getRequestContext();
        BillAdapter adapter = mAdapter;
        // The adapter is cleared and refilled from the context's full list rather than appended
        // to, so the list mirrors what the context holds.
        adapter.removeAll();

        if (context.getCount() > 0) {
            adapter.add(context.getList());
        }
        adapter.notifyDataSetChanged();
        // Pull-to-load is enabled only while the context reports more pages.
        mListView.setPullLoadEnableStrictly(context.isHasMore());

        checkEmpty();
    }

    /**
     * 检查空值
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BillAdapter adapter = mAdapter;
                // A missing or empty adapter shows the empty panel. Pull-to-load is then turned
                // off so an empty list does not ask for more pages.
                boolean show = adapter == null || adapter.getCount() == 0;
                showView(R.id.EmptyPanel, show);
                if (show) {
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }
}
