/*
 * Lets the user pick several friends and returns them to the caller. The users passed in the
 * "selectedUser" extra go to OwnFriendModel, which first fetches friend ids. A count of 0 shows
 * the no-friend text; otherwise friend details are requested and appended to the list. Each tap
 * enables the done text only while at least one row is checked, and the done text returns the
 * checked users as "atUser" with result code 1.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.chat.OwnFriendAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.OwnFriendModel;
import com.widget.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.Collection;

public class OwnFriendActivity extends ActionBarActivity implements OwnFriendModel.IObserver, AdapterView.OnItemClickListener {

    private OwnFriendModel mModel;
    private OwnFriendAdapter mAdapter;
    private XListView mContent;

    private void initView() {
        mAdapter = new OwnFriendAdapter();
        mContent = (XListView) findViewById(R.id.content);
        // Pull-to-refresh and load-more stay off, so the list is filled only by model results.
        mContent.setPullRefreshEnable(false);
        mContent.setPullLoadEnableStrictly(false);
        mContent.setAdapter(mAdapter);
        // Multiple choice lets the ListView track the checked rows itself, and rightTextClick
        // reads them back.
        mContent.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mContent.setOnItemClickListener(this);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("好友列表");
        setLeftText("取消");
        setRightText("完成");
        showOnlyText();
        // Disabled until a row is checked, so an empty selection cannot be returned.
        getRightText().setEnabled(false);
    }

    @Override
    protected void initViewModel() {
        mModel = new OwnFriendModel(this, getIntent().getParcelableArrayListExtra("selectedUser"));
        mModel.getFriendIds();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_friend);
        initView();
        initViewModel();
    }

    @Override
    public void onExecuteFail(int event, Throwable tx) {

    }

    @Override
    public void onExecuteSuccess(int event, Object... obj) {
        switch (event) {
            case TASK_GET_FRIEND_IDS:
                // The first argument is the friend-id count: 0 ends the flow with the no-friend
                // text, while 5 moves on to fetching details.
                if ((Integer) obj[0] == 0) {
                    findViewById(R.id.noFriend_tv).setVisibility(View.VISIBLE);
                } else {
                    mModel.getFriendInfo();
                }
                break;
            case TASK_GET_FRIEND_INFO:
                mContent.stopLoadMore();
                if (obj != null && obj.length > 0 && obj[0] != null) {
                    mAdapter.add((Collection) obj[0]);
                    mAdapter.notifyDataSetChanged();
                }
                // The second argument is a flag; when it is true, load-more is switched off.
                if ((Boolean) obj[1]) {
                    mContent.setPullLoadEnableStrictly(false);
                }
                break;
            case TASK_COMPLETED:
                mContent.setPullLoadEnableStrictly(false);
                break;
        }
    }

    @Override
    public void onStartExecuting(int event) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mContent.getCheckedItemCount() != 0) {
            getRightText().setEnabled(true);
        } else {
            getRightText().setEnabled(false);
        }
    }

    @Override
    public void rightTextClick(TextView rightText) {
        ArrayList data = new ArrayList<>();
        // The checked-position array can also hold rows that were unchecked again, stored as
        // false, so only true entries are collected.
        for (int i = 0; i < mContent.getCheckedItemPositions().size(); i ++) {
            if (mContent.getCheckedItemPositions().valueAt(i)) {
                int position = mContent.getCheckedItemPositions().keyAt(i);
                // List positions run one ahead of adapter rows here, so checked position 1 reads
                // adapter row 0.
                data.add(mAdapter.get(position - 1));
            }
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("atUser", data);
        setResult(1, intent);
        finish();
    }
}
