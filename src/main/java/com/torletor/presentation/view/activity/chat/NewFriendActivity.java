/*
 * Shows the new-friend list, taking it from NewFriendActivityModel when the model already holds
 * one and querying for it otherwise. Follow taps from NewFriendAdapter and the confirm in the
 * clear dialog go to the model. The TASK_FOLLOW_FRIEND and TASK_CLEAR_NEW results re-read the
 * model's list and rebuild the adapter from it. mNewFriendList mirrors whichever list was last
 * pushed into the adapter.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torletor.R;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.chat.NewFriendAdapter;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.NewFriendActivityModel;

import java.util.List;

public class NewFriendActivity extends ActionBarActivity implements NewFriendActivityModel.INewFriendObserver, NewFriendAdapter.FollowCallback {

    private NewFriendActivityModel mViewModel;
    private List<User> mNewFriendList;
    private ListView mFriendLv;
    private NewFriendAdapter mAdapter;

    private void initData() {
        initViewModel();
        mNewFriendList = mViewModel.getNewFriendList();
        // A null list and an empty list both trigger a query; the rows then arrive in
        // onExecuteSuccess under TASK_QUERY_FRIEND.
        if (null == mNewFriendList || mNewFriendList.isEmpty()) {
            mViewModel.queryNewFriends();
        } else {
            updateData();
        }
    }

    private void initView() {
        mFriendLv = (ListView) findViewById(R.id.chat_new_lv);
        mAdapter = new NewFriendAdapter(this);
        mFriendLv.setAdapter(mAdapter);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, NewFriendActivity.class);
        context.startActivity(intent);
    }

    /**
     * Appends rather than replaces, so a caller that reloads must call removeAll first or rows
     * would repeat.
     */
    private void updateData() {
        mAdapter.add(mNewFriendList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void follow(int position) {
        mViewModel.followFriend(position);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.new_friend));
        showLeftImage();
        showRightImage();
        setRightImageSrc(R.drawable.btn_dynamic_detail_del);
    }

    @Override
    protected void initViewModel() {
        // The model is created only once, so a repeat call keeps it and its cached list.
        if (null == mViewModel) {
            mViewModel = new NewFriendActivityModel(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);
        initView();
        initData();
    }

    @Override
    public void onExecuteFail(int event, Throwable tx) {
        showToast(tx.getMessage());
    }

    @Override
    public void onExecuteSuccess(int event, Object... obj) {
        switch (event) {
            case TASK_QUERY_FRIEND:
                mNewFriendList = (List<User>) obj[0];
                updateData();
                break;
            case TASK_FOLLOW_FRIEND:
                mNewFriendList = mViewModel.getNewFriendList();
                // After a follow, the model's list is taken as the new state and the adapter is
                // rebuilt from scratch.
                mAdapter.removeAll();
                updateData();
                break;
            case TASK_CLEAR_NEW:
                mNewFriendList = mViewModel.getNewFriendList();
                mAdapter.removeAll();
                updateData();
                break;
        }
    }

    @Override
    public void onStartExecuting(int event) {

    }

    @Override
    public void rightImageClick(ImageView rightImage) {
        // The clear runs only from the dialog's click callback, so the list stays until the user
        // confirms.
        new CommonDialog(this, new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                mViewModel.clearNewFriendsList();
            }
        }).setContentView(R.layout.dialog_chat_clear);
    }
}
