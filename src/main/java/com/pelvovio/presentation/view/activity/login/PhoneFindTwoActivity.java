/*
 * Completes password recovery: it takes the phone from the ADDRESS extra, collects a new password
 * twice, and submits it through PhoneFindViewModel.findPwdTwo once both entries pass the length
 * check and match. Two check boxes switch each field between masked and plain text. On
 * TASK_FIND_TWO success a dialog is shown, and a Handler closes it and the screen two seconds
 * later.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.PhoneFindViewModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.NumberUtils;

/**
 * Listens to its own check boxes and to PhoneFindViewModel results.
 */
public class PhoneFindTwoActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener, PhoneFindViewModel.PhoneFindObserver {

    private EditText edtNew, edtQR;
    private CheckBox cbShowQR, cbShowNew;
    private Button btn;

    private CommonDialog mDialog;
    private Handler mHandler;

    /**
     * Extra key shared by startActivity and onCreate; it carries the value PhoneFindOneActivity
     * got from TASK_FIND_ONE.
     */
    public static final String ADDRESS = "address";

    /**
     * Limit passed to isLengthRight for both password fields.
     */
    private final int TEXT_MIN_LIMIT = 6;

    /**
     * Replaced in onCreate by the ADDRESS extra, which is null if the extra is absent.
     */
    private String phone = "";
    private String pwd = "";

    private PhoneFindViewModel mViewModel;

    /**
     * Recomputes the confirm button after every edit of either field.
     */
    public class PhoneFindTwoTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String fNum = edtNew.getText() + "";
            String sNum = edtQR.getText() + "";

            // Both entries must pass the check, and matching is tested only on click. Until the
            // first edit the button keeps its state from the layout, since initView never sets it.
            if (NumberUtils.isLengthRight(fNum, TEXT_MIN_LIMIT) && NumberUtils.isLengthRight(sNum, TEXT_MIN_LIMIT)) {
                btn.setEnabled(true);
            } else {
                btn.setEnabled(false);
            }
        }
    }

    private void initView() {

        edtNew = (EditText) findViewById(R.id.edt_new);
        edtQR = (EditText) findViewById(R.id.edt_qr);

        cbShowQR = (CheckBox) findViewById(R.id.cb_qr);
        cbShowNew = (CheckBox) findViewById(R.id.cb_new);

        btn = (Button) findViewById(R.id.btn_sure);

        PhoneFindTwoTextWatcher watcher = new PhoneFindTwoTextWatcher();
        edtNew.addTextChangedListener(watcher);
        edtQR.addTextChangedListener(watcher);

        btn.setOnClickListener(this);

        cbShowQR.setOnCheckedChangeListener(this);
        cbShowNew.setOnCheckedChangeListener(this);
    }

    /**
     * A new dialog is built on each call, while the Handler is made once and reused.
     */
    private void showDialog() {
        if (mHandler == null) {
            mHandler = new Handler();
        }

        mDialog = new CommonDialog(this, null);
        mDialog.setContentView(R.layout.dialog_reset_success);

        mDialog.show();
        // After 2000 ms the dialog is dismissed and the screen finished; onDestroy removes this
        // callback if the screen goes first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.getDialog().dismiss();
                finish();
            }
        }, 2000);
    }

    public static void startActivity(Context context, String address) {
        Intent intent = new Intent(context, PhoneFindTwoActivity.class);
        intent.putExtra(ADDRESS, address);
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
        setTitleText(getString(R.string.reset_title));
        setMajorBack(getResources().getColor(R.color.regist_bg));
        setLeftImageSrc(R.drawable.ic_back_black);
        setTitleTextCol(getResources().getColor(R.color.black_font));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reset_pwd);

        phone = getIntent().getStringExtra(ADDRESS);

        initView();

        initViewModel();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks stops the delayed dismiss from running after destruction, and
        // dismissing the dialog keeps its window from outliving the activity.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mDialog != null) {
            mDialog.getDialog().dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId()) {
            case R.id.cb_new: {                            // 新密码
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked) {
                    edtNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            }
            case R.id.cb_qr: {                            // 确认密码
                if (isChecked) {
                    edtQR.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    edtQR.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            }
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_sure: {                            // 点击确定按钮

                // Exact string comparison: abc123 against abc124 shows the mismatch toast and
                // sends nothing.
                boolean isSame = ("" + edtQR.getText()).equals("" + edtNew.getText());

                if (isSame) {
                    pwd = "" + edtQR.getText();
                    // The phone from the extra and the confirmed password go to the model; the
                    // result comes back as TASK_FIND_TWO or through onExecuteFail.
                    mViewModel.findPwdTwo(phone, pwd);
                } else {
                    showToast(getString(R.string.reset_two_pwd));
                }
                break;
            }
        }

    }

    @Override
    public void onStartExecuting(int code) {

    }

    @Override
    public void onExecuteSuccess(int code, Object... objects) {

        switch (code) {
            // TASK_FIND_TWO is the success of findPwdTwo. The dialog then closes the screen by
            // itself.
            case TASK_FIND_TWO: {
                showDialog();
                break;
            }
        }
    }

    @Override
    public void onExecuteFail(int code, Throwable exception) {

        // A failure only reports the error; the button and fields are left as they were, so the
        // user can retry.
        showError(exception);
    }
}
