/*
 * Lets the user change their nickname. onCreate fills the field from the nicName extra, the delete
 * icon clears it, and the save action checks the length before sending a ModifyUserParam through
 * EditUserDataViewModel. The view model reports back through onExecuteSuccess and onExecuteFail.
 * On success the cached current user is updated and the screen closes with RESULT_OK.
 */
package com.pelvovio.presentation.view.activity.own;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.EditUserDataViewModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

/**
 * update usr nicname acitivty
 */

public class EditUserNicActivity extends ActionBarActivity implements EditUserDataViewModel.EditUserDataObesever {

    private final static String TAG = "EditUserNicActivity";
    private EditUserDataViewModel mViewModel;
    private EditText nicName;
    private String content;
    private ImageView del;

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getResources().getString(R.string.edit_nicName));
        showRightText();
        setRightText(getResources().getString(R.string.edit_save));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nic);
        Bundle bd = getIntent().getExtras();
        // The intent must carry extras; a missing nicName leaves content null, and setText(null)
        // shows an empty field.
        content = (String)bd.get("nicName");
        initView();
        initViewModel();
    }

    @Override
    protected void initViewModel() {
        if(mViewModel == null){
            mViewModel = new EditUserDataViewModel(this);
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    private void initView() {
        nicName = (EditText) findViewById(R.id.edt_nic);
        del= (ImageView) findViewById(R.id.delete);
        nicName.setText(content);
        // The activity itself is the click listener, and its onClick handles the delete id after
        // the base class handler has run.
        del.setOnClickListener(this);
    }

    @Override
    public void onStartExecuting(int resultCode) {

    }

    @Override
    public void onExecuteSuccess(int resultCode, Object... params) {
        switch (resultCode) {
            //update succ
            case TASK_EDIT_NIC:
                // Updates the cached user with the submitted name. With no break, execution
                // continues into TASK_TYPE_USER, so a successful rename also sets RESULT_OK and
                // finishes.
                SocialContext.getInstance().getCurrentUser().setNickName(content);
                SocialContext.getInstance().updateUser();
            case TASK_TYPE_USER:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onExecuteFail(int resultCode, Throwable error) {
        hideLoading();
        // A TASK_TYPE_USER failure means only the cached user failed to save. It is logged without
        // an error dialog.
        if(TASK_TYPE_USER == resultCode){
            Log.e(TAG,"onExecuteFail:登录用户缓存数据更新保存失败");
            return;
        }
        showError(error);
    }

    @Override
    public void rightTextClick(TextView rightTextView) {
        super.rightTextClick(rightTextView);
        //update user info
        content = "" + nicName.getText();
        // At least two characters are required: "A" shows the toast and sends nothing, while "Ab"
        // is submitted.
        if (content.length() < 2) {
            showToast(getString(R.string.edit_not_input_nic));
            return;
        }
        ModifyUserParam modityUser = new ModifyUserParam();
        modityUser.setNickName(content);
        // The loading indicator shown here is hidden in onExecuteFail; on success the screen
        // finishes instead.
        showLoading();
        mViewModel.editInfo(modityUser, TASK_EDIT_NIC);
    }
    @Override
    public void onClick(View view) {
        // The base handler runs first. Then the delete id clears the field, and other ids get no
        // extra handling here.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.delete:
                nicName.setText("");
                break;
        }
    }
}
