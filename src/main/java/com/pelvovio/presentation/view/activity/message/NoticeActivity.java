/*
 * Lists a team's notices and lets the user post a new one. The team id from the "team_id" extra
 * goes to a NoticeModel, which reports each load back through onExecuteSuccess or onExecuteFail;
 * those callbacks fill the NoticeAdapter, toggle load-more and update the empty panel. Pulling up
 * on the XListView asks the model for another page. Tapping the right action starts
 * PublishNoticeActivity for a result, and a posted notice is put at the top of the list without
 * reloading.
 */
package com.pelvovio.presentation.view.activity.message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.consts.PBActions;
import com.pelvovio.data.bean.notice.Notice;
import com.pelvovio.data.bean.notice.NoticeArrayResp;
import com.pelvovio.presentation.view.adapter.message.NoticeAdapter;
import com.pelvovio.presentation.viewmodel.NoticeModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class NoticeActivity extends ActionBarActivity implements ItemClickListener,
        NoticeModel.IObserver, XListView.IXListViewListener {

    private XListView mContent;
    private NoticeAdapter mAdapter;

    private NoticeModel mModel;

    /**
     * Posted to the UI thread so the model callbacks can call it from any thread. The empty panel
     * shows when the adapter is missing or holds no rows, and load-more is then forced off.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, isEmpty);
                if(isEmpty) {
                    mContent.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    private void initView() {
        mContent = (XListView) findViewById(R.id.content_lv);
        // Load-more starts off until a non-empty first page arrives, and pull-to-refresh stays off
        // for this screen.
        mContent.setPullLoadEnableStrictly(false);
        mAdapter = new NoticeAdapter();
        mAdapter.setItemClickListener(this);
        mContent.setAdapter(mAdapter);
        mContent.setPullRefreshEnable(false);
        mContent.setXListViewListener(this);
    }

    /**
     * Ends both the load-more and the refresh spinner, posted to the UI thread like checkEmpty.
     */
    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContent.stopLoadMore();
                mContent.stopRefresh();
            }
        });
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        // This is null until initViewModel has run.
        return mModel;
    }

    @Override
    public void handleItemClick(View v, int pos, int id) {
        switch(id) {
            case R.id.content_rl:
                // A notice whose link is null or empty ignores the tap; otherwise the link is
                // opened as a URI with the app's view action.
                if(TextUtils.isEmpty(mAdapter.getItem(pos).getLink())) {
                    return;
                }
                Intent intent = new Intent(PBActions.ACTION_VIEW);
                intent.setData(Uri.parse(mAdapter.getItem(pos).getLink()));
                this.startActivity(intent);

                break;
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("球队公告");
        setRightText("发公告");
        showLeftImage();
        showRightText();
    }

    @Override
    protected void initViewModel() {
        // initNotice starts the first-page load, and the callbacks below handle its result.
        mModel = new NoticeModel(this, this.getIntent().getStringExtra("team_id"));
        mModel.initNotice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches rightTextClick, and result code 1 is what PublishNoticeActivity
        // sets on success. A cancelled publish returns RESULT_CANCELED (0), so the null data it
        // carries is never read.
        if(requestCode == 1 && resultCode == 1) {
            Notice notice = (Notice) data.getSerializableExtra("notice_info");
            mAdapter.add(0, notice);
            mAdapter.notifyDataSetChanged();
            mContent.setSelection(0);
            mContent.setPullLoadEnable(true);
            // The new notice is now in the list but was not loaded from the model, so the model's
            // count is shifted by one here.
            mModel.offsetCount(1);
            checkEmpty();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_notice);

        // The view is built before the model so that mAdapter and mContent exist when the first
        // load reports back.
        initView();

        initViewModel();
    }

    @Override
    public void onExecuteFail(int what, Throwable error) {
        // A failed load shows the error, stops both spinners and rechecks whether the list is
        // empty.
        showError(error);
        stopListView();
        checkEmpty();
    }

    @Override
    public void onExecuteSuccess(int what, Object... args) {
        // TASK_INIT_NOTICE replaces the list with the first page, TASK_GET_NOTICE appends a further
        // page, and TASK_NOT_DATA means there is no more data. Load-more is turned on only by a
        // non-empty first page. Every code ends by stopping the list's spinners.
        NoticeArrayResp result = null;
        switch(what) {
            case TASK_INIT_NOTICE:
                // The first page clears the old rows first, so a reload does not duplicate
                // notices.
                mAdapter.removeAll();
                if(args != null && args.length > 0) {
                    result = (NoticeArrayResp) args[0];
                }
                if(result != null && result.getResult() != null && result.getResult().length > 0) {
                    mAdapter.add(result.getResult());
                    mAdapter.notifyDataSetChanged();
                    mContent.setPullLoadEnableStrictly(true);
                }else {
                    mContent.setPullLoadEnableStrictly(false);
                }
                checkEmpty();
                break;
            case TASK_GET_NOTICE:
                if(args != null && args.length > 0) {
                    result = (NoticeArrayResp) args[0];
                }
                if(result != null && result.getResult() != null && result.getResult().length > 0) {
                    mAdapter.add(result.getResult());
                    mAdapter.notifyDataSetChanged();
                }
                checkEmpty();
                break;
            // No rows change here, only a toast; the checks after the switch still run.
            case TASK_NOT_DATA:
                showToast("没有更多数据了");
                break;
        }
        // This also covers TASK_NOT_DATA and any unknown code, since neither calls checkEmpty
        // inside the switch.
        checkEmpty();
        stopListView();
    }

    @Override
    public void onLoadMore() {
        // The next page arrives through onExecuteSuccess, or through onExecuteFail on error.
        mModel.moreNotice();
    }

    @Override
    public void onRefresh() {
        // This reloads the first page, which replaces every row in the adapter.
        mModel.initNotice();
    }

    @Override
    public void onStartExecuting(int what) {

    }

    @Override
    public void rightTextClick(TextView text) {
        super.rightTextClick(text);
        Intent intent = new Intent(this, PublishNoticeActivity.class);
        // The same team id is forwarded to the publish screen. Request code 1 is the one
        // onActivityResult checks for.
        intent.putExtra("team_id", this.getIntent().getStringExtra("team_id"));
        startActivityForResult(intent, 1);
    }
}
