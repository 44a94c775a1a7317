/*
 * Chat settings screen for one friend. ChatSetActivityModel, built from the "friendId" extra,
 * supplies the pin and shield states shown in two checkboxes and receives every checkbox change
 * and row tap. User details arrive later through onExecuteSuccess and fill in the avatar, nickname
 * and description.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.data.bean.http.keys.ChatKeys;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ChatSetActivityModel;
import com.torletor.utils.glide.GlideUtil;

public class ChatSetActivity extends ActionBarActivity implements ChatSetActivityModel.IChatSetObserver, CompoundButton.OnCheckedChangeListener, ChatKeys {


    private ChatSetActivityModel mViewModel;
    private CheckBox mTopChatCb;
    private CheckBox mShieldCb;

    /**
     * initView has already attached the checkbox listeners, so a stored state that differs from a
     * checkbox's current state also reaches onCheckedChanged and the view model.
     */
    private void initData() {
        initViewModel();
        mTopChatCb.setChecked(mViewModel.isTopChat());
        mShieldCb.setChecked(mViewModel.isShield());
    }


    /**
     * Registers this activity for both click and checked-change events; onClick and
     * onCheckedChanged then dispatch by view id.
     */
    private void initView() {
        ((RelativeLayout) findViewById(R.id.set_detail_rl)).setOnClickListener(this);
        mTopChatCb = (CheckBox)findViewById(R.id.set_top_cb);
        mTopChatCb.setOnCheckedChangeListener(this);
        mShieldCb = (CheckBox) findViewById(R.id.set_shield_cb);
        mShieldCb.setOnCheckedChangeListener(this);
        ((TextView)findViewById(R.id.clear_tv)).setOnClickListener(this);
        ((TextView)findViewById(R.id.black_tv)).setOnClickListener(this);
    }

    /**
     * initViewModel reads the friendId extra to build the model.
     */
    public static void startActivity(Context context,String friendId){
        Intent intent = new Intent(context,ChatSetActivity.class);
        intent.putExtra("friendId",friendId);
        context.startActivity(intent);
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
        showLeftImage();
        setTitleText(getString(R.string.chat_setting));
    }

    @Override
    protected void initViewModel() {
        // Each call builds a new model from the "friendId" extra.
        mViewModel = new ChatSetActivityModel(this,getIntent().getStringExtra("friendId"));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards the new state of the pin or shield box to the view model, chosen by view id.
        int id = buttonView.getId();
        if (id == R.id.set_top_cb) {
            mViewModel.onTopChatClick(isChecked);
        } else if (id == R.id.set_shield_cb) {
            mViewModel.onShieldClick(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then the view id picks the view model action.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.set_detail_rl) {
            mViewModel.onDetailClick();
        } else if (id == R.id.clear_tv) {
            mViewModel.onClearRecordClick();
        } else if (id == R.id.black_tv) {
            mViewModel.onAddBlackClick();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_setting);

        // initView must come before initData, since initData sets the checkboxes that initView
        // finds.
        initView();
        initData();
        initViewModel();
    }


    @Override
    public void onExecuteSuccess(int what, Object... args) {

        // Results without a first argument are ignored.
        if (args == null || args.length == 0 || args[0] == null) {
            return;
        }

        switch (what) {

            case TASK_USER_INFO:
                User user = (User) (args[0]);
                ImageView imageView = (ImageView) findViewById(R.id.set_head_pic_iv);
                TextView nicknameTv = (TextView) findViewById(R.id.nickname_tv);
                TextView descTv = (TextView) findViewById(R.id.set_desc_tv);

                // The avatar is loaded only for a non-empty URL; otherwise the layout's default
                // image stays.
                if (!TextUtils.isEmpty(user.getAvatar())) {
                    GlideUtil.displayAvatar(user.getAvatar(), imageView);
                }
                nicknameTv.setText(user.getNickName());
                descTv.setText(user.getDescription());
                break;
        }
    }

    /**
     * Failures leave the screen unchanged.
     */
    @Override
    public void onExecuteFail(int what, Throwable exception) {

    }
    @Override
    public void onStartExecuting(int what) {

    }

}
