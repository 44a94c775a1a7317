/*
 * Drives phone/email and third-party sign-in. initView binds the views, then initData prefills the
 * saved account and, when a password is stored, shows a fixed mask in the password field instead
 * of the real value. Tapping login calls LoginModel with either the stored password or the typed
 * one. Third-party buttons authorize through ThreeAccountHelper, whose callback forwards the token
 * to LoginModel.loginPlatform. LoginModel reports back through onExecuteSuccess or onExecuteFail,
 * which end the loading state and, on TASK_LOGIN, move to the home screen; ShareSDK is initialised
 * in onCreate and stopped in onDestroy.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.SwitchHomeHelper;
import com.pelvovio.presentation.view.handler.ThreeLoginHandler;
import com.pelvovio.presentation.viewmodel.LoginModel;
import com.pelvovio.utils.AccountManagerHelper;
import com.pelvovio.utils.ThreeAccountHelper;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.broadcast.BasePushMessageReceiver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.NumberUtils;
import com.torletor.utils.SocialNavigator;

/**
 * 登录界面
 */
public class LoginActivity extends ActionBarActivity implements LoginModel.LoginObserver,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Length passed to NumberUtils.isLengthRight when the password field is checked before login
     * is enabled.
     */
    private final int VERIFY_CODE_LIMIT = 6;

    /**
     * Mask written into the password field when a saved password exists; onClick compares the
     * field with it to choose which login call to make.
     */
    private final String CACHE_PWD = "********";
    private final static String TAG = "LoginActivity";
    private LoginModel mModel;

    private EditText mNumberEt;

    private EditText mPwdEt;

    private Button mLoginBtn;

    /**
     * Read from the "bool" extra in onCreate; it also selects the back-press path and is passed to
     * SwitchHomeHelper after login.
     */
    private boolean mInitial;// bool 为true时,从initial界面跳转过来

    /**
     * Stored password from AccountManagerHelper, kept while the field shows CACHE_PWD.
     */
    private String mPwd;

    private ImageView loginQQ;

    private ImageView loginWeChat;

    private ImageView loginWeiBo;

    private CheckBox mShowPwdCb;//显示/隐藏密码

    /**
     * Set in onClick before authorize, so that the authorization callback can report which button
     * started the login.
     */
    private String platformType;

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * 第三方登录获取到的token信息
     */
    private ThreeLoginHandler.AuthorizationCallBack callBack = new ThreeLoginHandler
            .AuthorizationCallBack() {
        // Runs after authorization and reads platformType from the field, so it reports the
        // platform of the last third-party button tapped.
        @Override
        public void success(String platType, String uid, String token, String expiresIn) {
            mModel.loginPlatform(platformType, platType, uid, token, expiresIn);
        }
    };

    /**
     * 第三方登录
     */
    private ThreeLoginHandler mHandler = new ThreeLoginHandler(callBack, this);

    /**
     * Every success ends the loading state, but only TASK_LOGIN navigates home (passing mInitial)
     * and closes this screen.
     */
    @Override
    public void onExecuteSuccess(int what, Object... value) {
        switch (what) {
            case TASK_LOGIN:
                new SwitchHomeHelper().switchHome(this, mInitial);
                finish();
                break;
            default:
                break;
        }
        hideLoading();
    }

    @Override
    public void onExecuteFail(int what, Throwable e) {
        showError(e);
        hideLoading();
    }

    @Override
    public void onStartExecuting(int what) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with stopSDK in onDestroy.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_login);
        mInitial = getIntent().getBooleanExtra("bool", false);//是否从initActivity跳转过来的
        BasePushMessageReceiver.cancelKickoutNotification();
        // initView must come before initData, which writes into the views it binds. Because the
        // text watchers are attached first, the prefill also runs the login button check.
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK(this);
    }


    /**
     * Prefills the account text when one is saved, and the password mask only when both account
     * and password are saved; otherwise mPwd stays null.
     */
    private void initData() {
        initViewModel();
        String number = AccountManagerHelper.getInstance().getAccount();
        String pwd = AccountManagerHelper.getInstance().getPassword();
        if (!TextUtils.isEmpty(number)) {
            mNumberEt.setText(number);
            if (!TextUtils.isEmpty(pwd)) {
                mPwd = pwd;
                mPwdEt.setText(CACHE_PWD);
            }
        }
    }

    private void initView() {
        mNumberEt = (EditText) findViewById(R.id.number_et);
        mPwdEt = (EditText) findViewById(R.id.pwd_et);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mShowPwdCb = (CheckBox) findViewById(R.id.show_pwd_cb);
        loginQQ = (ImageView) findViewById(R.id.login_qq);
        loginWeChat = (ImageView) findViewById(R.id.login_wchat);
        loginWeiBo = (ImageView) findViewById(R.id.login_weibo);
        LoginTextWatcher textWatcher = new LoginTextWatcher();
        mNumberEt.addTextChangedListener(textWatcher);
        mPwdEt.addTextChangedListener(textWatcher);
        findViewById(R.id.register_tv).setOnClickListener(this);
        findViewById(R.id.forget_pwd_tv).setOnClickListener(this);
        loginQQ.setOnClickListener(this);
        loginWeChat.setOnClickListener(this);
        loginWeiBo.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
        mShowPwdCb.setOnCheckedChangeListener(this);
        // Focusing the password field while it still holds the mask clears it, so the user types a
        // fresh password and onClick then takes the plain login path.
        mPwdEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && TextUtils.equals(CACHE_PWD, mPwdEt.getText().toString())) {
                    mShowPwdCb.setClickable(true);
                    mPwdEt.setText("");
                }
            }
        });
    }

    private class LoginTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Reads both fields on every change to either one. Example: a mobile number plus a
         * password that passes isLengthRight with 6 enables the button; changing the number to
         * text that is neither email nor mobile disables it again.
         */
        @Override
        public void afterTextChanged(Editable s) {
            String number = mNumberEt.getText() + "";
            String pwd = mPwdEt.getText() + "";
            if ((NumberUtils.isEmail(number) || NumberUtils.isMobileNum(number)) && NumberUtils.isLengthRight(pwd, VERIFY_CODE_LIMIT)) {
                mLoginBtn.setEnabled(true);
            } else {
                mLoginBtn.setEnabled(false);
            }
        }
    }

    @Override
    protected void initViewModel() {
        // Creates the model once; repeated calls keep the existing instance.
        if (mModel == null) {
            mModel = new LoginModel(this);
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setBackground(getResources().getColor(R.color.login_bg));//设置背景颜色
        setLeftImageSrc(R.drawable.btn_black_back);
        hideTitle();//隐藏中间的title
    }

    /**
     * Opens registration with the same mInitial flag and closes login.
     */
    public void goRegister() {
        SocialNavigator.getInstance().goRegister(this, mInitial);
        finish();
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the initial screen, this clears the activity stack
        // through RuntimeContext and switches home before the normal back handling finishes this
        // screen.
        if (mInitial) {
            RuntimeContext.getInstance().destroyActivities();
            final SwitchHomeHelper switchHomeHelper = new SwitchHomeHelper();
            switchHomeHelper.switchHome(this, true);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                showLoading();
                // While the field still shows the mask, the stored mPwd is sent through
                // loginWithMD5 and the mask text is never sent; otherwise the typed password goes
                // to login.
                if (TextUtils.equals(CACHE_PWD, String.valueOf(mPwdEt.getText()))) {
                    mModel.loginWithMD5(mNumberEt.getText().toString(), mPwd);
                } else {
                    mModel.login(mNumberEt.getText().toString(), mPwdEt.getText().toString());
                }
                break;
            case R.id.register_tv:
                goRegister();
                break;
            case R.id.forget_pwd_tv:
                PhoneFindOneActivity.startActivity(this);
                break;
            // Each third-party case shows loading, records the platform tag, routes
            // ThreeAccountHelper's result to mHandler for login, then starts authorization. The
            // tag must be set before authorize because the callback reads it.
            case R.id.login_qq:
                showLoading();
                Platform qq = ShareSDK.getPlatform(QQ.NAME);// 获取指定平台所对应的对象
                platformType = "qq";
                ThreeAccountHelper.getHelper().setHandler(mHandler, ThreeAccountHelper.LOGIN_INVOKE);
                ThreeAccountHelper.getHelper().authorize(qq);// 进行授权
                break;
            case R.id.login_wchat:
                showLoading();
                Platform wechat = ShareSDK.getPlatform(Wechat.NAME);// 获取指定平台所对应的对象
                platformType = "wecat";
                ThreeAccountHelper.getHelper().setHandler(mHandler, ThreeAccountHelper.LOGIN_INVOKE);
                ThreeAccountHelper.getHelper().authorize(wechat);// 进行授权
                break;
            case R.id.login_weibo:
                showLoading();
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);// 获取指定平台所对应的对象
                platformType = "weibo";
                ThreeAccountHelper.getHelper().setHandler(mHandler, ThreeAccountHelper.LOGIN_INVOKE);
                ThreeAccountHelper.getHelper().authorize(weibo);// 进行授权

                break;
            // Other ids fall through to ActionBarActivity's click handling.
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void registerActivity() {

    }

    @Override
    protected void unregisterActivity() {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Switches the password field between plain and masked display, then puts the cursor back at
     * the end of the text.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            //显示密码
            mPwdEt.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
        } else {
            //隐藏密码
            mPwdEt.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
        }
        mPwdEt.setSelection(mPwdEt.getText().length());
    }
}
