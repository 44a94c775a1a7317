/*
 * Asks for a jersey number and saves it to the user's profile, either as the last step of first
 * login or as an edit from elsewhere. startActivity passes the mode in NUMBER_TYPE and a starting
 * number in NUMBER_DATA. The start button and the right-hand text both lead to modifyJerseyNo,
 * which sends the number as TASK_EDIT_NUMBER. On that success the cached user gets the same
 * number, and a TASK_TYPE_USER success either goes home or returns RESULT_OK.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.SwitchHomeHelper;
import com.pelvovio.presentation.viewmodel.EditUserDataViewModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.SocialNavigator;

public class SelectShirtNumActivity extends ActionBarActivity implements EditUserDataViewModel.EditUserDataObesever {

    private EditText mInputNum;
    private Button mStart;
    private EditUserDataViewModel mViewModel;

    public static final String NUMBER_TYPE = "type";
    public static final String NUMBER_DATA = "number";
    private int mType;
    /**
     * FIRST_LOGIN shows the start button. Any other value, including the default EDIT_NUMBER,
     * hides it and uses the right-hand text and the back image instead.
     */
    public static final int FIRST_LOGIN = 1000;
    public static final int EDIT_NUMBER = 2000;

    private static final String TAG = "SelectShirtNumActivity";

    @Override
    public Context getViewContext() {
        return SelectShirtNumActivity.this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.select_num_title));
    }

    /**
     * Reads mType through isFirstLogin, so onCreate must set mType first.
     */
    private void initView() {
        mInputNum = (EditText) findViewById(R.id.number_et);
        mStart = (Button) findViewById(R.id.start_btn);
        mStart.setOnClickListener(this);
        if (!isFirstLogin()) {
            mStart.setVisibility(View.GONE);
            showRightText();
            setRightText(getString(R.string.select_num_finish));
            showLeftImage();
        }
    }

    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new EditUserDataViewModel(this);
        }
        // Prefills the field with the number from the intent. This needs mInputNum, so onCreate
        // calls initView before initViewModel.
        if (!TextUtils.isEmpty(inputStr)) {
            mInputNum.setText(inputStr);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.start_btn:
                modifyJerseyNo();
                break;
            default:
                break;
        }
    }

    /**
     * Starting number from NUMBER_DATA, replaced by the entered text when the number is saved.
     */
    private String inputStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shirt_num);
        Intent intent = getIntent();
        mType = intent.getIntExtra(NUMBER_TYPE, EDIT_NUMBER);
        inputStr = intent.getStringExtra(NUMBER_DATA);
        initView();
        initViewModel();
    }

    private boolean isFirstLogin() {
        return FIRST_LOGIN == mType;
    }

    /**
     * Only reached on first login; it passes true to switchHome.
     */
    private synchronized void goHomeAct() {
        SwitchHomeHelper helper = new SwitchHomeHelper();
        helper.switchHome(this, true);
    }

    @Override
    public void onStartExecuting(int task) {

    }

    @Override
    public void onExecuteFail(int task, Throwable error) {
        hideLoading();
        // A failure of TASK_TYPE_USER means the cached user data could not be saved, so the user is
        // logged out.
        if (TASK_TYPE_USER == task) {
            Log.e(TAG, "onExecuteFail:" + "登录用户缓存数据更新保存失败");
            RuntimeContext.getInstance().logout(SelectShirtNumActivity.this, true);
            SocialNavigator.getInstance().goLogin(SelectShirtNumActivity.this, true);
        } else {
            showError(error);
        }
    }

    @Override
    public void onExecuteSuccess(int task, Object... args) {
        switch (task) {
            case TASK_EDIT_NUMBER:
                SocialContext.getInstance().getCurrentUser().setJerseyNo(inputStr);
                SocialContext.getInstance().updateUser();
                break;
            case TASK_TYPE_USER:
                // Hides the loading indicator shown in modifyJerseyNo.
                hideLoading();
                if (isFirstLogin()) {
                    goHomeAct();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void modifyJerseyNo() {
        // inputStr is overwritten so that the TASK_EDIT_NUMBER success handler stores this exact
        // value.
        inputStr = mInputNum.getText().toString();
        if (!TextUtils.isEmpty(inputStr)) {
            showLoading();
            // A single digit is padded, so "7" is sent as "07"; longer input such as "23" goes
            // unchanged.
            if (1 == inputStr.length()) {
                inputStr = "0" + inputStr;
            }
            ModifyUserParam param = new ModifyUserParam();
            param.setJerseyNo(inputStr);
            mViewModel.editInfo(param, TASK_EDIT_NUMBER);
        } else {
            showToast("请输入您喜欢的球衣号");
        }
    }

    @Override
    public void rightTextClick(TextView v) {
        super.rightTextClick(v);
        modifyJerseyNo();
    }

    /**
     * Works with any Context. The type is FIRST_LOGIN or EDIT_NUMBER, and jerseyno prefills the
     * input field.
     */
    public static void startActivity(Context activity, int type, String jerseyno) {
        Intent intent = new Intent(activity, SelectShirtNumActivity.class);
        intent.putExtra(NUMBER_TYPE, type);
        intent.putExtra(NUMBER_DATA, jerseyno);
        activity.startActivity(intent);
    }
}
