/*
 * Drives phone registration and third-party sign-in on one screen. Three text watchers re-check
 * the number, password and code fields after every edit and enable the send-code and register
 * buttons. The send-code button asks RegisterModel to check the number, and that success stores
 * isCheck; a TASK_SEND_CODE success starts a countdown on the same button. Once isCheck is set,
 * the register button sends all three fields. The QQ, WeChat and Weibo icons authorize through
 * ShareSDK and ThreeAccountHelper, and the callback hands the account to mModel.loginPlatform,
 * whose TASK_LOGIN success switches to the home screen.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.TransoException;
import com.pelvovio.R;
import com.pelvovio.presentation.utils.SwitchHomeHelper;
import com.pelvovio.presentation.view.handler.ThreeLoginHandler;
import com.pelvovio.presentation.viewmodel.RegisterModel;
import com.pelvovio.utils.PelvoVioCountTimer;
import com.pelvovio.utils.ThreeAccountHelper;
import com.torletor.data.bean.http.keys.HttpErrorCodeKeys;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.NumberUtils;

public class RegisterActivity extends ActionBarActivity implements RegisterModel.IRegisterObserver,
        CompoundButton.OnCheckedChangeListener {
    private EditText mNumberEt;
    private EditText mPwdEt;
    private EditText mCodeEt;
    private Button mRegisterBtn, mSendCodeBtn;
    private ImageView loginQQ, loginWeChat, loginWeiBo;
    /**
     * Read from the "bool" intent extra in onCreate and passed to SwitchHomeHelper.switchHome
     * after a third-party login succeeds. It is false when the extra is absent.
     */
    private boolean mInitial;
    /**
     * A new timer is created on each TASK_SEND_CODE success and stopped on a TASK_REGISTER
     * success. It stays null until a code has been sent.
     */
    private PelvoVioCountTimer mCountTimer;
    private static final String TAG = "RegisterActivity";
    /**
     * Holds the most recent hint dialog; each showHintDialog call replaces it.
     */
    private CommonDialog mDialog;

    /**
     * Created once in initViewModel and returned by getViewModel.
     */
    private RegisterModel mModel;

    @Override
    public Context getViewContext() {
        return RegisterActivity.this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setBackground(getResources().getColor(R.color.login_bg));
        setLeftImageSrc(R.drawable.btn_black_back);
        hideTitle();
    }

    /**
     * Must run after setContentView, because every lookup reads the inflated activity_register
     * layout. Button and icon clicks go to this activity's onClick, and the checkbox goes to
     * onCheckedChanged.
     */
    private void initView() {
        mNumberEt = (EditText) findViewById(R.id.number_et);
        mPwdEt = (EditText) findViewById(R.id.pwd_et);
        mCodeEt = (EditText) findViewById(R.id.verification_code_et);
        mRegisterBtn = (Button) findViewById(R.id.regist_btn);
        mSendCodeBtn = (Button) findViewById(R.id.verification_code_btn);
        CheckBox showPwdCb = (CheckBox) findViewById(R.id.show_pwd_cb);
        // Each watcher re-reads all three fields, so the register button ends up in the same state
        // whichever field was edited last.
        mCodeEt.addTextChangedListener(new CodeWatcher());
        mNumberEt.addTextChangedListener(new NumberWatcher());
        mPwdEt.addTextChangedListener(new PWDWatcher());
        loginQQ = (ImageView) findViewById(R.id.login_qq);
        loginWeChat = (ImageView) findViewById(R.id.login_wchat);
        loginWeiBo = (ImageView) findViewById(R.id.login_weibo);
        mRegisterBtn.setOnClickListener(this);
        mSendCodeBtn.setOnClickListener(this);
        loginQQ.setOnClickListener(this);
        loginWeChat.setOnClickListener(this);
        loginWeiBo.setOnClickListener(this);
        showPwdCb.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initViewModel() {
        // The null check keeps an existing model if this is called again.
        if (mModel == null) {
            mModel = new RegisterModel(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation method can move the cursor, so it is put back at the end of
        // the text. For example, with an 8-character password it lands after the 8th character.
        mPwdEt.setSelection(mPwdEt.getText().length());
    }

    @Override
    public void onClick(View v) {
        // The superclass sees every click first; the switch below then handles only the ids this
        // screen registered in initView.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.regist_btn:
                // isCheck stays -1 until TASK_VERIFY_NUM succeeds, so registering is refused until
                // the number check has returned a non-negative value.
                if (isCheck < 0) {
                    showToast("请先获取验证码");
                    return;
                }
                String numberStr = mNumberEt.getText().toString();
                String pwdStr = mPwdEt.getText().toString();
                String codeStr = mCodeEt.getText().toString();
                mModel.register(numberStr, pwdStr, codeStr);
                // Both buttons stay disabled while the request runs, which stops double
                // submission; only a TASK_REGISTER failure re-enables the register button.
                mSendCodeBtn.setEnabled(false);
                mRegisterBtn.setEnabled(false);
                break;

            case R.id.verification_code_btn:
                String number = mNumberEt.getText().toString();
                mModel.verifyNumber(number);
                // Re-enabled by a TASK_VERIFY_NUM or TASK_SEND_CODE failure; after a TASK_SEND_CODE
                // success the countdown timer is given the button.
                mSendCodeBtn.setEnabled(false);
                break;
            case R.id.login_qq:
                // Each platform button sets platformType before authorizing, because the
                // authorization callback reads it later to tell mModel which platform the account
                // came from. mHandler is registered with the shared helper under LOGIN_INVOKE
                // before authorize is called. The loading indicator is hidden when TASK_LOGIN
                // succeeds.
                showLoading();
                Platform qq = ShareSDK.getPlatform(QQ.NAME);
                platformType = "qq";
                ThreeAccountHelper.getHelper().setHandler(mHandler, ThreeAccountHelper.LOGIN_INVOKE);
                ThreeAccountHelper.getHelper().authorize(qq);
                break;
            case R.id.login_wchat:
                showLoading();
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
                platformType = "wecat";
                ThreeAccountHelper.getHelper().setHandler(mHandler, ThreeAccountHelper.LOGIN_INVOKE);
                ThreeAccountHelper.getHelper().authorize(wechat);
                break;
            case R.id.login_weibo:
                showLoading();
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                platformType = "weibo";
                ThreeAccountHelper.getHelper().setHandler(mHandler, ThreeAccountHelper.LOGIN_INVOKE);
                ThreeAccountHelper.getHelper().authorize(weibo);
                break;
            default:
                break;
        }
    }

    /**
     * -1 means the number check has not succeeded yet; TASK_VERIFY_NUM replaces it with its first
     * result argument.
     */
    private int isCheck = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initActionBar();
        initView();
        initViewModel();
        // ShareSDK is started here and stopped in onDestroy, so the ShareSDK.getPlatform calls in
        // onClick run while it is started.
        ShareSDK.initSDK(this);
        mInitial = getIntent().getBooleanExtra("bool", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
    }

    /**
     * Nothing is shown when a task starts; onClick disables the buttons instead.
     */
    @Override
    public void onStartExecuting(int task) {

    }

    /**
     * Results may arrive off the UI thread, so all view changes are posted with runOnUiThread.
     * TASK_VERIFY_NUM is the number check, TASK_SEND_CODE sends the code and TASK_REGISTER
     * registers.
     */
    @Override
    public void onExecuteFail(final int task, final Throwable error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (task) {
                    case TASK_LOGIN:
                        showError(error);
                        break;
                    case TASK_VERIFY_NUM:
                        // A TASK_VERIFY_NUM failure with a null error shows the already-registered
                        // hint rather than an error message.
                        if (error == null) {
                            showHintDialog(R.layout.dialog_regist_registed);
                        } else {
                            showError(error);
                        }
                        mSendCodeBtn.setEnabled(true);
                        break;
                    case TASK_SEND_CODE:
                        // This branch casts error to TransoException, so a TASK_SEND_CODE failure
                        // must carry one; code 613 gets its own dialog.
                        if (HttpErrorCodeKeys.CODE_NOT_SEND == ((TransoException) error).getCode()) {
                            showHintDialog(R.layout.dialog_regist_code_not_success);
                        } else {
                            showError(error);
                        }
                        mSendCodeBtn.setEnabled(true);
                        break;
                    case TASK_REGISTER:
                        // The same cast applies to TASK_REGISTER; any code other than 614 shows the
                        // generic failure dialog.
                        if (614 == ((TransoException) error).getCode()) {
                            showHintDialog(R.layout.dialog_regist_code_error);
                        } else {
                            showHintDialog(R.layout.dialog_regist_failed);
                        }
                        mRegisterBtn.setEnabled(true);
                        break;
                    default:
                        hideLoading();
                        showError(error);
                        break;
                }
            }
        });
    }

    private String platformType;
    /**
     * Must be declared before mHandler. Field initializers run in order, so mHandler receives this
     * callback only because callBack is already assigned. success forwards the account details
     * with the platformType chosen by the last platform click.
     */
    private ThreeLoginHandler.AuthorizationCallBack callBack = new ThreeLoginHandler.AuthorizationCallBack() {
        @Override
        public void success(String openId, String uid, String nickname, String avatar) {
            mModel.loginPlatform(platformType, openId, uid, nickname, avatar);
        }
    };
    private ThreeLoginHandler mHandler = new ThreeLoginHandler(callBack, this);

    @Override
    public void onExecuteSuccess(final int task, final Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (task) {
                    case TASK_LOGIN:
                        // TASK_LOGIN is the third-party login started from the callback. On
                        // success, SwitchHomeHelper picks the home screen using mInitial.
                        new SwitchHomeHelper().switchHome(RegisterActivity.this,
                                mInitial);
                        hideLoading();
                        break;
                    case TASK_VERIFY_NUM:
                        // args[0] must be an Integer, or the cast throws ClassCastException. Any
                        // non-negative value lets the register click go through.
                        isCheck = (int) (args[0]);
                        break;
                    case TASK_SEND_CODE:
                        // The timer is given mSendCodeBtn, the same button onClick disabled. A new
                        // timer is created for every successful send.
                        mCountTimer = new PelvoVioCountTimer(PelvoVioCountTimer.TOTAL_TIME,
                                PelvoVioCountTimer.SPACE_TIME, mSendCodeBtn);
                        mCountTimer.start();
                        break;
                    case TASK_REGISTER:
                        showLoading();
                        // The timer is null if no code was ever sent. Otherwise its finish step
                        // runs at once and then it is cancelled, so the countdown ends now rather
                        // than at its full length.
                        if (mCountTimer != null) {
                            mCountTimer.onFinish();
                            mCountTimer.cancel();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows a layout in a CommonDialog and dismisses it 2000 ms later on the UI thread. The
     * delayed task reads mDialog when it runs, so it dismisses whichever dialog was shown last.
     */
    public void showHintDialog(int resourceId) {
        mDialog = new CommonDialog(this, null);
        mDialog.setContentView(resourceId);
        mDialog.show();
        ThreadExecutor.getInstance().executeOnUIDelay(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.getDialog().dismiss();
                }
            }
        }, 2000);
    }

    private class NumberWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = mNumberEt.getText() + "";
            String pwd = mPwdEt.getText() + "";
            String code = mCodeEt.getText().toString();
            // The number's length check with 11 runs only when isMobileNum is true; otherwise it
            // stays false, which keeps both buttons disabled.
            boolean isMobileNum = NumberUtils.isMobileNum(number);
            boolean isLengthRightNum = false;
            if (isMobileNum) {
                isLengthRightNum = NumberUtils.isLengthRight(number, 11);
            }
            boolean isLengthRightPwd = NumberUtils.isLengthRight(pwd, 6);
            boolean isLengthRightCode = NumberUtils.isLengthRight(code, 6);
            // Every edit of the number resets the send-code label and sets the button enabled
            // exactly when the number passes both checks. Editing the number therefore overrides
            // any earlier disabled state on that button.
            mSendCodeBtn.setText(R.string.register_identifying_code);
            mSendCodeBtn.setEnabled(isLengthRightNum);
            // The register button needs a number passing both checks, a password passing the
            // length check with 6 and a code passing the length check with 6. Any field that fails
            // disables it.
            if (isMobileNum && isLengthRightNum && isLengthRightPwd) {
                if (isLengthRightCode) {
                    mRegisterBtn.setEnabled(true);
                } else {
                    mRegisterBtn.setEnabled(false);
                }
            } else {
                mRegisterBtn.setEnabled(false);
            }

        }
    }

    /**
     * Applies the same register-button rule as NumberWatcher but leaves the send-code button
     * alone, since the password does not decide whether a code can be sent.
     */
    private class PWDWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = mNumberEt.getText() + "";
            String pwd = mPwdEt.getText() + "";
            String code = mCodeEt.getText().toString();
            boolean isMobileNum = NumberUtils.isMobileNum(number);
            boolean isLengthRightNum = false;
            if (isMobileNum) {
                isLengthRightNum = NumberUtils.isLengthRight(number, 11);
            }
            boolean isLengthRightPwd = NumberUtils.isLengthRight(pwd, 6);
            boolean isLengthRightCode = NumberUtils.isLengthRight(code, 6);

            if (isMobileNum && isLengthRightNum && isLengthRightPwd) {
                if (isLengthRightCode) {
                    mRegisterBtn.setEnabled(true);
                } else {
                    mRegisterBtn.setEnabled(false);
                }
            } else {
                mRegisterBtn.setEnabled(false);
            }

        }
    }

    /**
     * Applies the same register-button rule as a single condition; the send-code button is not
     * touched.
     */
    private class CodeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String number = mNumberEt.getText() + "";
            String pwd = mPwdEt.getText() + "";
            String code = mCodeEt.getText().toString();
            boolean isMobileNum = NumberUtils.isMobileNum(number);
            boolean isLengthRightNum = false;
            if (isMobileNum) {
                isLengthRightNum = NumberUtils.isLengthRight(number, 11);
            }
            boolean isLengthRightPwd = NumberUtils.isLengthRight(pwd, 6);
            boolean isLengthRightCode = NumberUtils.isLengthRight(code, 6);

            if (isMobileNum && isLengthRightNum && isLengthRightPwd && isLengthRightCode) {
                mRegisterBtn.setEnabled(true);
            } else {
                mRegisterBtn.setEnabled(false);
            }
        }
    }
}
