/*
 * Collects a phone number and verification code for password recovery and drives its two buttons
 * from a shared text watcher and from task results. Clicks call PhoneFindViewModel and disable the
 * buttons involved, and results come back to onExecuteSuccess or onExecuteFail keyed by task code.
 * Once a code is sent, a PelvoVioCountTimer takes over the code button, and a verified code opens
 * PhoneFindTwoActivity with the first result value.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.PhoneFindViewModel;
import com.pelvovio.utils.PelvoVioCountTimer;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.NumberUtils;

/**
 * First step of password recovery: check that the phone is registered (TASK_IF_EXIST), request a
 * code (TASK_GET_VERIFICATION), verify it (TASK_FIND_ONE), then open step two.
 */
public class PhoneFindOneActivity extends ActionBarActivity implements PhoneFindViewModel.PhoneFindObserver {

    private EditText inputPhone, inputVerify;
    private Button mBtnCode, mBtnNext;

    /**
     * Length limits passed to NumberUtils.isLengthRight for the code and phone fields.
     */
    private final int VERIFYCODE_LIMIT = 6;
    private final int PHONE_LIMIT = 11;

    private PelvoVioCountTimer mCountTimer;

    private PhoneFindViewModel mViewModel;

    private void initView() {

        inputPhone = (EditText) findViewById(R.id.number_et);
        inputVerify = (EditText) findViewById(R.id.verification_code_et);
        mBtnCode = (Button) findViewById(R.id.verification_code_btn);
        mBtnNext = (Button) findViewById(R.id.next_btn);

        mBtnCode.setOnClickListener(this);
        mBtnNext.setOnClickListener(this);

        // Both buttons start disabled; the text watcher enables them once the input passes its
        // checks.
        mBtnNext.setEnabled(false);
        mBtnCode.setEnabled(false);

        // One watcher on both fields, so editing either one re-evaluates both buttons.
        FindPwdTextWatcher watcher = new FindPwdTextWatcher();
        inputPhone.addTextChangedListener(watcher);
        inputVerify.addTextChangedListener(watcher);
    }


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, PhoneFindOneActivity.class);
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
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new PhoneFindViewModel(this);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();

        showLeftImage();
        setTitleText(getString(R.string.phone_find_pwd_title));
        setMajorBack(getResources().getColor(R.color.regist_bg));
        setLeftImageSrc(R.drawable.ic_back_black);
        setTitleTextCol(getResources().getColor(R.color.black_font));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_find_pwd);

        initView();

        initViewModel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.verification_code_btn:

                String phone = inputPhone.getText() + "";

                // The code is requested in two steps: the existence check here, then
                // getVerification on a TASK_IF_EXIST success. Disabling the button stops duplicate
                // requests.
                mViewModel.ifExistPhoneNum(phone);
                // A TASK_GET_VERIFICATION failure gives the button back; otherwise it returns only
                // when the watcher re-enables it.
                mBtnCode.setEnabled(false);

                break;
            case R.id.next_btn:

                String pNum = "" + inputPhone.getText();
                String veNum = "" + inputVerify.getText();

                mViewModel.findPwdOne(pNum, veNum);
                // Both buttons are disabled while verifying; a TASK_FIND_ONE failure restores only
                // Next.
                mBtnNext.setEnabled(false);
                mBtnCode.setEnabled(false);

                break;
        }
    }

    private class FindPwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = "" + inputPhone.getText();
            String vCode = "" + inputVerify.getText();

            // 当输入框数量达到限制的时候即可点击下一步
            if (NumberUtils.isMobileNum(phone) && NumberUtils.isLengthRight(phone, PHONE_LIMIT)) {

                // 如果此时验证码按钮为判断是否存在,即可获取验证码
                if (getString(R.string.register_identifying_code).equals(mBtnCode.getText() + "")) {
                    // The code button is re-enabled only while it shows its original label; while
                    // it shows any other label, typing leaves it disabled.
                    mBtnCode.setEnabled(true);
                }

                // Next also needs the code to pass the VERIFYCODE_LIMIT check; an invalid phone
                // disables both buttons in the else branch.
                if (NumberUtils.isLengthRight(vCode, VERIFYCODE_LIMIT)) {
                    mBtnNext.setEnabled(true);
                } else {
                    mBtnNext.setEnabled(false);
                }
            } else {
                mBtnNext.setEnabled(false);
                mBtnCode.setEnabled(false);
            }
        }
    }

    @Override
    public void onStartExecuting(int code) {

    }

    @Override
    public void onExecuteSuccess(int code, Object... objects) {

        switch (code) {
            case TASK_IF_EXIST: {

                // 如果用户存在
                if ((boolean) objects[0]) {
                    // objects[0] is unboxed as the existence flag, and the phone is read from the
                    // field again, so any edit made since the click is what gets sent.
                    mViewModel.getVerification("" + inputPhone.getText());
                } else {
                    // The code button stays disabled from the click until the next edit lets the
                    // watcher re-enable it.
                    showToast(getString(R.string.phone_find_is_not_exist));
                }
                break;
            }
            case TASK_FIND_ONE: {
                // objects[0] is forwarded as the ADDRESS extra; finishing removes this step from
                // the back stack.
                PhoneFindTwoActivity.startActivity(this, (String) objects[0]);
                finish();
                break;
            }
            case TASK_GET_VERIFICATION: {
                // 计时器设置,60秒
                mCountTimer = new PelvoVioCountTimer(PelvoVioCountTimer.TOTAL_TIME, PelvoVioCountTimer.SPACE_TIME, mBtnCode);
                // The timer receives mBtnCode and drives the button from here on.
                mCountTimer.start();

                break;
            }
        }

    }

    /**
     * The error is always shown. Only TASK_FIND_ONE and TASK_GET_VERIFICATION give their button
     * back; other codes leave the buttons as they are.
     */
    @Override
    public void onExecuteFail(int code, Throwable exception) {

        // A TASK_IF_EXIST failure leaves the code button disabled until the next edit.
        showError(exception);

        switch (code) {
            case TASK_FIND_ONE: {
                mBtnNext.setEnabled(true);
                break;
            }
            case TASK_GET_VERIFICATION: {
                mBtnCode.setEnabled(true);
                break;
            }
        }

    }
}
