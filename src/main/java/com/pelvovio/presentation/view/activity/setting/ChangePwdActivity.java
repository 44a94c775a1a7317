/*
 * Changes the account password from two fields, old and new, each with a checkbox that shows or
 * hides its text. The text watcher copies both fields into oldPwd and newPwd after every edit. It
 * enables the confirm button when both values pass the length check with TEXT_MIN_LIMIT. A click
 * rejects equal values, disables the button and calls changePwd. Success closes the screen one
 * second later, and failure shows the error and re-enables the button.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.ChangePwdViewModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.NumberUtils;

public class ChangePwdActivity extends ActionBarActivity implements ChangePwdViewModel.ChangePwdObsever, CompoundButton.OnCheckedChangeListener
{
    private ChangePwdViewModel mViewModel;

    /**
     * Passed to NumberUtils.isLengthRight for both the old and the new password.
     */
    private final int TEXT_MIN_LIMIT = 6;

    /**
     * Set only by ChangePwdTextWatcher, so onClick sends the text as of the last edit.
     */
    private String oldPwd, newPwd;

    private CheckBox cbShowOld, cbShowNew;

    private EditText edtOld, edtNew;

    private Button btn;

    private void initView()
    {
        edtOld = (EditText) findViewById(R.id.edt_old);
        edtNew = (EditText) findViewById(R.id.edt_new);
        cbShowOld = (CheckBox) findViewById(R.id.cb_old);
        //密码显示框
        cbShowNew = (CheckBox) findViewById(R.id.cb_new);
        btn = (Button) findViewById(R.id.btn_sure);

        cbShowNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        cbShowOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        ChangePwdTextWatcher mChangePwdTextWatcher = new ChangePwdTextWatcher();

        edtNew.addTextChangedListener(mChangePwdTextWatcher);
        edtOld.addTextChangedListener(mChangePwdTextWatcher);

        btn.setOnClickListener(this);

        // Starts disabled until the watcher sees two values that pass the length check.
        btn.setEnabled(false);

        cbShowNew.setOnCheckedChangeListener(this);
        cbShowOld.setOnCheckedChangeListener(this);
    }

    public static void startActivity(Context context)
    {
        Intent intent = new Intent(context, ChangePwdActivity.class);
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
        setTitleText(getString(R.string.change_pwd_title));
    }

    @Override
    protected void initViewModel()
    {
        if (mViewModel == null)
        {
            mViewModel = new ChangePwdViewModel(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        // Each checkbox controls only its own field, chosen by the checkbox id.
        switch (compoundButton.getId())
        {
            case R.id.cb_old:

                if (b)
                {
                    edtOld.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else
                {
                    edtOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            break;
            case R.id.cb_new:
                if (b)
                {
                    edtNew.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else
                {
                    edtNew.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);
        switch (view.getId())
        {
            case R.id.btn_sure:
                // 新旧密码不能相同
                if (TextUtils.equals(oldPwd, newPwd))
                {
                    showToast(getString(R.string.change_pwd_name_equal));
                    return;
                }
                // The button is disabled here; onExecuteFail enables it again after an error.
                btn.setEnabled(false);
                mViewModel.changePwd(oldPwd, newPwd);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        initView();
        initViewModel();
    }

    @Override
    public void onExecuteFail(int task, Throwable error)
    {
        showError(error);
        btn.setEnabled(true);
    }

    @Override
    public void onExecuteSuccess(int task, Object... objects)
    {
        switch (task)
        {
            case TASK_CHANGE_PWD:
                showToast(getString(R.string.change_pwd_success));
                // finish is delayed by 1000 ms through ThreadExecutor, so the screen stays up for
                // a second after the success toast.
                ThreadExecutor.getInstance().executeDelay(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        finish();
                    }
                }, 1000L);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStartExecuting(int i)
    {

    }


    public class ChangePwdTextWatcher implements TextWatcher
    {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {

        }

        /**
         * Both fields are reread on every edit, whichever one changed. Example: old "123456" with
         * new "12345" disables the button if "12345" fails isLengthRight with 6, and one more
         * character enables it.
         */
        @Override
        public void afterTextChanged(Editable editable)
        {

            oldPwd = edtOld.getText() + "";
            newPwd = edtNew.getText() + "";

            if (NumberUtils.isLengthRight(newPwd, TEXT_MIN_LIMIT)
                    && NumberUtils.isLengthRight(oldPwd, TEXT_MIN_LIMIT))
            {
                btn.setEnabled(true);
            } else
            {
                btn.setEnabled(false);
            }
        }
    }
}
