/*
 * Lets the user edit a free-text description, either of their own profile or of a team; the
 * boolean TYPE extra chooses which. onCreate reads the starting text from the extras. initView
 * fills the field and adds a watcher that keeps the remaining-character counter and the finish
 * button in step with the input, and rightTextClick submits the text. A user description is sent
 * through EditUserDataViewModel, whose results come back in onExecuteSuccess and onExecuteFail. A
 * team description is not sent anywhere here but is handed back to the caller as a result extra.
 */
package com.pelvovio.presentation.view.activity.own;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.presentation.viewmodel.EditUserDataViewModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class EditUserDescriptionActivity extends ActionBarActivity implements EditUserDataViewModel.EditUserDataObesever {

    /**
     * Besides serving as the log tag, this value is the extra key that carries the team
     * description both into and out of this screen.
     */
    public static final String TAG = "DescriptionActivity";
    private EditUserDataViewModel mViewModel;
    private EditText descritiption;
    private TextView numLimit;
    /**
     * Used only for the counter display, where remaining equals 50 minus the current length; this
     * code does not stop input beyond it, so the counter can show a negative number.
     */
    private final int TOTAL_LIMIT = 50 ;
    private String content;
    private boolean isTeamDescripTion;
    public static final String TYPE = "TYPE";

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getResources().getString(R.string.edit_description));
        showRightText();
        setRightText(getResources().getString(R.string.edit_finish));
        // Finish starts disabled, and the text watcher enables it once the field holds at least
        // one character.
        getRightText().setEnabled(false);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_description);
        // The launching intent must carry extras; a missing TYPE reads as false, which selects the
        // user-description path.
        Bundle bd = getIntent().getExtras();
        isTeamDescripTion = bd.getBoolean(TYPE);
        if (isTeamDescripTion) {
            // In team mode the starting text comes from the TAG key rather than "description", and
            // the title text is switched to the team title.
            content = (String) bd.get(TAG);
            setTitleText(getString(R.string.edit_team_info_description_title));
        } else {
            content = (String) bd.get("description");
        }
        initView();
        initViewModel();
    }

    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new EditUserDataViewModel(this);
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    private void initView() {
        descritiption = (EditText) findViewById(R.id.edt_nic);
        numLimit = (TextView) findViewById(R.id.tv_num);
        // A missing text and the placeholder shown for an empty description both start as an empty
        // field, so the placeholder is never edited as if it were real text. After this step
        // content is non-null, which the counter line below relies on.
        if (TextUtils.isEmpty(content)) {
            content = "";
        } else if (content.equals(getString(R.string.edit_not_description))) {
            content = "";
        }
        descritiption.setText(content);
        // For example, a starting text of "Hello" (5 characters) shows 45.
        numLimit.setText("" + (TOTAL_LIMIT - content.length()));
        descritiption.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Measures the whole field rather than using the callback arguments, and does not
                // trim, so a field holding only spaces still enables finish.
                int length = ("" + descritiption.getText()).length();
                if (length > 0) {
                    getRightText().setEnabled(true);
                } else {
                    getRightText().setEnabled(false);
                }
                numLimit.setText("" + (TOTAL_LIMIT - length));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onStartExecuting(int resultCode) {

    }

    @Override
    public void onExecuteSuccess(int resultCode, Object... params) {
        switch (resultCode) {
            //update succ
            case TASK_EDIT_DESCRIPTION:
                // Stores the submitted text on the cached current user and saves that user; this
                // case neither sets a result nor finishes, which happens only on a TASK_TYPE_USER
                // success.
                SocialContext.getInstance().getCurrentUser().setDescription(content);
                SocialContext.getInstance().updateUser();
                break;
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
        // For TASK_TYPE_USER, a failure to save the cached login user is only logged and no error
        // is shown.
        if (TASK_TYPE_USER == resultCode) {
            Log.e(TAG, "onExecuteFail:登录用户缓存数据更新保存失败");
            return;
        }
        showError(error);
    }

    @Override
    public void rightTextClick(TextView rightTextView) {
        super.rightTextClick(rightTextView);
        // The text is trimmed first, so leading and trailing spaces are never sent or returned.
        content = ("" + descritiption.getText()).trim();
        //差异化处理
        if (!isTeamDescripTion) {
            //update user info
            if (TextUtils.isEmpty(content)) {
                // An empty user description is stored as the placeholder string, which initView
                // turns back into an empty field the next time the screen opens.
                content = getString(R.string.edit_not_description);
            }
            ModifyUserParam modityUser = new ModifyUserParam();
            modityUser.setDescription(content);
            showLoading();
            mViewModel.editInfo(modityUser, TASK_EDIT_DESCRIPTION);
        } else {
            //update team info
            Intent intent = new Intent();
            // The team text is returned as it is, possibly empty, under the TAG key for the caller
            // to save.
            intent.putExtra(TAG, content);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
