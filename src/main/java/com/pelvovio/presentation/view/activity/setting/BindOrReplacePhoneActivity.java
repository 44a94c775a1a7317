/*
 * Binds a phone number with a password, or replaces the bound number, on one screen; an int extra
 * picks the mode. onCreate reads that mode before initView, and initView uses it to choose the
 * text watchers, title and password row, then creates the view model. The watchers enable the
 * send-code and submit buttons, and clicks pass the field values to the view model. Its results
 * come back through onExecuteSuccess and onExecuteFail, which re-enable buttons, start a countdown
 * and store the new phone on the current user. isCheck blocks submit until a TASK_IF_EXIST success
 * arrives.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.viewmodel.ReplacePhoneViewModel;
import com.pelvovio.utils.AccountManagerHelper;
import com.pelvovio.utils.PelvoVioCountTimer;
import com.torletor.SocialContext;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.NumberUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.ToastUtils;

public class BindOrReplacePhoneActivity extends ActionBarActivity implements ReplacePhoneViewModel.ReplacePhoneObserver,
        CompoundButton.OnCheckedChangeListener
{
    /**
     * Mode value for startActivity. Any value other than BIND or REPLACE, including onCreate's
     * default of -100, makes initView attach no watcher and set no title.
     */
    public final static int BIND = 100;

    public final static int REPLACE = 200;

    private static final String TAG = "BindOrReplacePhone";

    private static final String TYPE = "type";

    private EditText mNumberEt, mPwdEt, mCodeEt;

    private Button mRegistBtn, mSendCodeBtn;

    private ReplacePhoneViewModel mViewModel;

    /**
     * accout is kept after submit because a TASK_BIND_PHONE success writes it to the current
     * user's phone.
     */
    private String accout, pwd;

    /**
     * Created again on each verification-code success. It is cancelled in onDestroy and after a
     * successful bind.
     */
    private PelvoVioCountTimer mCountTimer;

    private int mType;

    // 检查结果返回前为-1
    private int isCheck = -1;

    /**
     * Hidden in REPLACE mode. onClick still reads mPwdEt, so in that mode bind receives the hidden
     * field's text.
     */
    private RelativeLayout mPwdRL;

    private void initData()
    {
        initViewModel();
    }

    private void initView()
    {
        mNumberEt = (EditText) findViewById(R.id.number_et);

        mPwdEt = (EditText) findViewById(R.id.pwd_et);

        mCodeEt = (EditText) findViewById(R.id.verification_code_et);

        mRegistBtn = (Button) findViewById(R.id.regist_btn);

        mSendCodeBtn = (Button) findViewById(R.id.verification_code_btn);

        CheckBox showCb = (CheckBox) findViewById(R.id.show_pwd_cb);

        mPwdRL = (RelativeLayout) findViewById(R.id.pwd_rl);

        // In BIND mode all three fields are watched, along with the show-password checkbox. In
        // REPLACE mode only the number and code are watched.
        if (BIND == mType)
        {
            RegisterTextWatcher mRegistTextWatcher = new RegisterTextWatcher();
            mNumberEt.addTextChangedListener(mRegistTextWatcher);
            mPwdEt.addTextChangedListener(mRegistTextWatcher);
            mCodeEt.addTextChangedListener(mRegistTextWatcher);

            showCb.setOnCheckedChangeListener(this);

            setTitleText(getString(R.string.bind_phone));
        } else if (REPLACE == mType)
        {
            ReplaceTextWatcher mReplaceTextWatcher = new ReplaceTextWatcher();
            mNumberEt.addTextChangedListener(mReplaceTextWatcher);
            mCodeEt.addTextChangedListener(mReplaceTextWatcher);
            mPwdRL.setVisibility(View.GONE);

            setTitleText(getString(R.string.replace_phone_title));
        }

        // Both buttons route to onClick below, which switches on the view id.
        mRegistBtn.setOnClickListener(this);

        mSendCodeBtn.setOnClickListener(this);
    }

    /**
     * Callers pass BIND or REPLACE. The value travels under the TYPE extra key and is read back in
     * onCreate.
     */
    public static void startActivity(Context context, int type)
    {
        Intent intent = new Intent(context, BindOrReplacePhoneActivity.class);
        intent.putExtra(TYPE, type);
        context.startActivity(intent);
    }

    @Override
    public Context getViewContext()
    {
        return this;
    }

    @Override
    protected IViewModel getViewModel()
    {
        return mViewModel;
    }

    @Override
    protected void initActionBar()
    {
        super.initActionBar();
        showLeftImage();
    }

    @Override
    protected void initViewModel()
    {
        if (mViewModel == null)
        {
            mViewModel = new ReplacePhoneViewModel(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        if (b)
        {
            mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else
        {
            mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Moves the cursor back to the end of the text after the transformation method is swapped.
        mPwdEt.setSelection(mPwdEt.getText().length());
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.verification_code_btn:
                mViewModel.onSendCodeClick(mNumberEt.getText().toString());
                // Disabled at once, so repeated taps cannot send more requests. A failure
                // re-enables it, and a success starts the countdown on it.
                mSendCodeBtn.setEnabled(false);
                break;

            case R.id.regist_btn:

                // isCheck stays -1 until a TASK_IF_EXIST success sets it. Until then submit only
                // shows the replace_first_hint toast.
                if (isCheck < 0)
                {
                    ToastUtils.showToast(getString(R.string.replace_first_hint));
                    return;
                }

                // Appending "" turns the Editable into a String.
                accout = mNumberEt.getText() + "";
                pwd = mPwdEt.getText() + "";
                mViewModel.bind(accout, pwd, mCodeEt.getText().toString());
                // Both buttons are disabled while bind runs. Only a TASK_BIND_PHONE failure
                // re-enables the submit button.
                mSendCodeBtn.setEnabled(false);
                mRegistBtn.setEnabled(false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_or_replace);
        // Defaults to -100 when the extra is absent. That value matches neither mode.
        mType = getIntent().getIntExtra(TYPE, -1 * 100);
        // Order matters: initView needs mType, and initData creates the view model after the views
        // exist.
        initActionBar();
        initView();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        // Stops the countdown so it does not keep running after the screen is destroyed.
        if (mCountTimer != null)
        {
            mCountTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onExecuteFail(final int task, final Throwable error)
    {
        // hideLoading and the TASK_TYPE_USER branch run on the calling thread; only the later cases
        // are posted to the UI thread.
        hideLoading();

        // A TASK_TYPE_USER failure clears the stored password, logs out and opens the login
        // screen, without posting to the UI thread.
        if (TASK_TYPE_USER == task)
        {
            Log.e(TAG, "onExecuteFail:登录用户缓存数据更新保存失败");
            AccountManagerHelper.getInstance().removeAccountPwd();
            RuntimeContext.getInstance().logout(this, true);
            SocialNavigator.getInstance().goLogin(this, true);
            return;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch (task)
                {
                    // A TASK_IF_EXIST failure with a null error means the number is already
                    // registered; any other error is shown as is.
                    case TASK_IF_EXIST:

                        if (error == null)
                        {
                            showToast("该手机已被注册");
                        } else
                        {
                            showError(error);
                        }
                        mSendCodeBtn.setEnabled(true);
                        break;

                    case TASK_GET_VERIFICATION:
                        showError(error);
                        mSendCodeBtn.setEnabled(true);
                        break;

                    case TASK_BIND_PHONE:
                        showError(error);
                        mRegistBtn.setEnabled(true);
                        break;

                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onExecuteSuccess(final int task, final Object... data)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                switch (task)
                {
                    case TASK_IF_EXIST:
                        // The TASK_IF_EXIST result becomes isCheck; any value of 0 or more unlocks
                        // submit.
                        isCheck = (Integer) data[0];
                        break;

                    case TASK_GET_VERIFICATION:
                        // A new countdown on mSendCodeBtn, using TOTAL_TIME and SPACE_TIME, starts
                        // after each successful code request.
                        mCountTimer = new PelvoVioCountTimer(PelvoVioCountTimer.TOTAL_TIME, PelvoVioCountTimer.SPACE_TIME, mSendCodeBtn);
                        mCountTimer.start();
                        break;

                    case TASK_BIND_PHONE:

                        showToast("操作成功");

                        // 如果定时器存在，则销毁。
                        if (mCountTimer != null)
                        {
                            // onFinish is called by hand before cancel, so the timer's
                            // end-of-count handling runs now rather than when the countdown
                            // expires.
                            mCountTimer.onFinish();
                            mCountTimer.cancel();
                        }

                        // Stores the submitted number as the current user's phone, then asks
                        // SocialContext to update the user.
                        SocialContext.getInstance().getCurrentUser().setPhone(accout);
                        SocialContext.getInstance().updateUser();
                        break;

                    case TASK_TYPE_USER:
                        // On TASK_TYPE_USER the stored password is cleared and the screen closes.
                        AccountManagerHelper.getInstance().removeAccountPwd();
                        hideLoading();
                        finish();
                        break;

                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onStartExecuting(int i)
    {

    }


    /**
     * BIND-mode watcher. Any change to any of the three fields rechecks all of them, so the order
     * in which they are typed does not matter.
     */
    private class RegisterTextWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            String phoneNum = mNumberEt.getText() + "";
            String pwdStr = mPwdEt.getText() + "";

            // The password must pass isLengthRight with 6, and the number must be a mobile number
            // that passes isLengthRight with 11. Otherwise both buttons are disabled.
            if (NumberUtils.isLengthRight(pwdStr, 6) && NumberUtils.isMobileNum(phoneNum) && NumberUtils.isLengthRight(phoneNum, 11))
            {
                // Send-code is only enabled while its label equals register_identifying_code. A
                // button showing any other text is left as it is.
                if (getString(R.string.register_identifying_code).equals(mSendCodeBtn.getText() + ""))
                {
                    mSendCodeBtn.setEnabled(true);
                }

                // Example: with a valid number and password, a code "12345" that fails the check
                // keeps submit disabled. A code that passes isLengthRight with 6 enables it.
                if (NumberUtils.isLengthRight(mCodeEt.getText().toString(), 6))
                {
                    mRegistBtn.setEnabled(true);
                } else
                {
                    mRegistBtn.setEnabled(false);
                }
            } else
            {
                mRegistBtn.setEnabled(false);
                mSendCodeBtn.setEnabled(false);
            }

        }
    }

    /**
     * REPLACE-mode watcher. It applies the same rules as RegisterTextWatcher but skips the
     * password check, since the password row is hidden.
     */
    public class ReplaceTextWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            String phoneNum = mNumberEt.getText() + "";
            String pwdStr = mPwdEt.getText() + "";

            if (NumberUtils.isMobileNum(phoneNum) && NumberUtils.isLengthRight(phoneNum, 11))
            {
                if (getString(R.string.register_identifying_code).equals(mSendCodeBtn.getText() + ""))
                {
                    mSendCodeBtn.setEnabled(true);
                }

                if (NumberUtils.isLengthRight(mCodeEt.getText().toString(), 6))
                {
                    mRegistBtn.setEnabled(true);
                } else
                {
                    mRegistBtn.setEnabled(false);
                }
            } else
            {
                mRegistBtn.setEnabled(false);
                mSendCodeBtn.setEnabled(false);
            }

        }
    }
}
