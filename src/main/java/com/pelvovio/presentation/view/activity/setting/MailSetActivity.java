/*
 * Lets the user set an email address, checking it in stages before binding it. A tap on the finish
 * button reads the field and runs the format regex on a ThreadExecutor worker. The boolean result
 * comes back through checkHandelr, and a valid address locks the button and field while
 * MailSetViewModel checks whether the address is already in use. The view model answers through
 * the MailSetObserver callbacks. An unused address is then bound, a completed binding finishes the
 * screen, and a failure or an address already in use unlocks the inputs again. ifWaitCheck and the
 * locked inputs stop a second tap from starting another run in the meantime.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.MailSetViewModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class MailSetActivity extends ActionBarActivity implements MailSetViewModel.MailSetObserver {

    private MailSetViewModel mViewModel;

    private TextView hint;
    private EditText edtMail;
    private Button btn;
    private String mailStr;

    /**
     * Tag for the format-check message; handleMessage ignores messages with any other what.
     */
    private final int WHAT = 0;
    /**
     * True from emailValidation until checkHandelr gets its result. Both sides run on the main
     * thread, so onClick always sees the current value.
     */
    private boolean ifWaitCheck;
    private boolean ifAgain = false;
    private int sendLimit = 5;

    private void initView() {
        hint = (TextView) findViewById(R.id.tv_hint);
        edtMail = (EditText) findViewById(R.id.edt_mail);
        btn = (Button) findViewById(R.id.btn_finish);
        btn.setOnClickListener(this);
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, MailSetActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adding "" turns the Editable into a String. An empty field gives "", which the regex rejects
     * because it needs a word character before the @, so the user just sees the format-error
     * toast.
     */
    public void checkMail() {
        String mail = edtMail.getText() + "";
        mailStr = mail;
        emailValidation(mail);
    }

    // Receives the result of the background format check
    private Handler checkHandelr = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Cleared first, for any message, so a rejected address lets the next tap check again.
            ifWaitCheck = false;
            if (msg.what == WHAT) {
                if ((boolean) msg.obj) {
                    // The inputs stay locked until onExecuteFail, a TASK_IF_EXIST result of true
                    // or the bind result re-enables them.
                    btn.setClickable(false);
                    edtMail.setEnabled(false);
                    sendClick();
                } else {
                    showToast(getString(R.string.set_mail_format_error));
                }
            }
        }
    };

    public void emailValidation(final String email) {
        ifWaitCheck = true;
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.obj = email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
                msg.what = WHAT;
                // The worker only builds the message; the views are touched in handleMessage on
                // the main thread.
                checkHandelr.sendMessage(msg);
            }
        });
    }

    @Override
    public Context getViewContext() {
        return MailSetActivity.this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.set_mail_title));
    }

    @Override
    protected void initViewModel() {
        // Built once; later calls keep the same view model.
        if (mViewModel == null) {
            mViewModel = new MailSetViewModel(this);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_finish:
                // Taps made while a check is running are dropped.
                if (!ifWaitCheck)
                    checkMail();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_set);
        initView();
        initViewModel();
    }

    @Override
    public void onExecuteFail(int type, Throwable error) {
        // Unlocks the inputs disabled in handleMessage so the user can try again after the error
        // is shown.
        edtMail.setEnabled(true);
        btn.setClickable(true);
        showError(error);
    }

    @Override
    public void onExecuteSuccess(int type, Object... params) {
        switch (type) {
            case TASK_IF_EXIST:
                // Result of the "mail already exists" check
                if ((boolean) params[0]) {
                    showToast(getString(R.string.mail_is_exist));
                    btn.setClickable(true);
                    edtMail.setEnabled(true);
                } else {
                    mailStr = edtMail.getText() + "";
                    // An unused address goes straight to binding, and the reply arrives here as
                    // TASK_BIND_MAIL.
                    mViewModel.bindMail(edtMail.getText() + "", edtMail.getText() + "");
                }
                break;
            // TASK_BIND_MAIL shows the success toast, then falls through into TASK_TYPE_USER so
            // both finish the screen.
            case TASK_BIND_MAIL:
                btn.setClickable(true);
                edtMail.setEnabled(true);
                AccountPwdActivity.ifUpadte = true;
                showToast(getString(R.string.set_mail_success));
                // falls through
            case TASK_TYPE_USER:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartExecuting(int type) {

    }

    private Handler sendHandler = new Handler();
    private Runnable sendRunnable = new Runnable() {
        @Override
        public void run() {
            sendLimit--;
            if (sendLimit == 0) {
                sendLimit = 5;
                sendHandler.removeCallbacks(this);
            }
            sendHandler.postDelayed(this, 1000);
        }
    };

    public void sendClick() {
        // Sends the address stored by checkMail, not a fresh read of the field; the answer returns
        // as TASK_IF_EXIST.
        mViewModel.ifExistMailNum(mailStr);
    }
}
