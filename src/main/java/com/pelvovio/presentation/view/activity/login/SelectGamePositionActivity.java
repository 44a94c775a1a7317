/*
 * Lets the user pick preferred playing positions as one combined int, then either saves them to
 * the profile or hands them back to the caller. The "type" extra picks the mode. FIRST_LOGIN saves
 * and then opens the jersey-number screen. REQUEST_LOCATION, the default, saves and returns
 * RESULT_OK. CHOOSE_LOCATION only returns the value in a "data" extra. Each checkbox carries one
 * of the values 1, 2, 4 and 8 as its tag, onCheckedChanged keeps mPositionValue and the checked
 * count mCount in step, and saving goes through EditUserDataViewModel with TASK_EDIT_LOCATION.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.viewmodel.EditUserDataViewModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.ModifyUserParam;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;

/**
 * 球场位置选择
 */
public class SelectGamePositionActivity extends ActionBarActivity implements
        CompoundButton.OnCheckedChangeListener, EditUserDataViewModel.EditUserDataObesever {

    /**
     * Combined value of the checked positions. The values 1, 2, 4 and 8 are distinct powers of
     * two, so 5, for example, can only mean 1 + 4.
     */
    private int mPositionValue;
    private CheckBox mForward, mMidfield, mDefenders, mGoalkeeper;
    private EditUserDataViewModel mViewModel;

    public static final int FIRST_LOGIN = 1000;
    public static final int REQUEST_LOCATION = 2000;// 修改用户的球场位置
    public static final int CHOOSE_LOCATION = 3000;// 选择位置
    private int mType;

    /**
     * Upper limit on checked boxes in every mode except CHOOSE_LOCATION.
     */
    private final int MAX_COUNT = 2;
    /**
     * Number of checked boxes, counted in initView and then adjusted by onCheckedChanged.
     */
    private int mCount = 0;

    @Override
    public Context getViewContext() {
        return SelectGamePositionActivity.this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.select_location_title));
        showRightText();
    }

    private void initView() {
        mForward = (CheckBox) findViewById(R.id.forward);
        mMidfield = (CheckBox) findViewById(R.id.midfield);
        mDefenders = (CheckBox) findViewById(R.id.defenders);
        mGoalkeeper = (CheckBox) findViewById(R.id.goalkeeper);
        // Reset before counting so the count matches only the boxes checked from mPositionValue.
        mCount = 0;
        int value = mPositionValue;
        int positionValues[] = new int[] {1,2,4,8};
        CheckBox checkBoxs[] = new CheckBox[] {mForward, mMidfield, mDefenders, mGoalkeeper};
        for(int i=0;i<checkBoxs.length;i++) {
            int positionValue = positionValues[i];
            CheckBox checkBox = checkBoxs[i];
            checkBox.setTag(positionValue);
            if(DataUtils.hasFlag(value, positionValue)) {
                checkBox.setChecked(true);
                mCount++;
            }
        }
        // Listeners are attached only after the initial setChecked calls, so those calls do not
        // reach onCheckedChanged and mCount is not counted twice.
        for(CheckBox checkBox:checkBoxs) {
            checkBox.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new EditUserDataViewModel(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked) {
            // With two boxes already checked, a third tap is undone. The return skips the flag
            // update, so mPositionValue keeps its old value.
            if(mType != CHOOSE_LOCATION && mCount>=MAX_COUNT) {
                buttonView.setChecked(false);
                showToast("最多选择"+MAX_COUNT+"个位置");
                return;
            }
            mCount++;
        } else {
            mCount--;
        }
        // The tag set in initView is an Integer; the cast unboxes it so enableFlag gets the box's
        // value together with the new checked state.
        int tag = (int) buttonView.getTag();
        mPositionValue = DataUtils.enableFlag(mPositionValue, tag, isChecked);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_loaction_simple);
        Intent intent = getIntent();
        // Missing extras give REQUEST_LOCATION and an empty selection of 0; a negative value is
        // also treated as 0.
        mType = intent.getIntExtra("type", REQUEST_LOCATION);
        mPositionValue = intent.getIntExtra("data", 0);
        if(mPositionValue<0) {
            mPositionValue = 0;
        }
        // First login keeps the back image hidden and labels the right text as next; the other
        // modes show the back image and label the right text as finish.
        if (isFirstLogin()) {
            setRightText(getString(R.string.select_location_next));
        } else {
            if(mType == CHOOSE_LOCATION) {
                setTitleText("选择球场位置");
            }
            showLeftImage();
            setRightText(getString(R.string.select_location_finish));
        }
        initView();
        initViewModel();
    }

    /**
     * With zero positions this only shows a toast; one or two positions are saved. A count above
     * MAX_COUNT, possible when the incoming value had more than two of the four values set, does
     * nothing.
     */
    private void firstLoginDisplay() {
        if(mCount==0) {
            showToast("请至少选择一个擅长位置");
        } else if(mCount>0 && mCount<=MAX_COUNT) {
            modifyBallParkPosition();
        }
    }

    /**
     * With nothing checked, the screen finishes without saving and without setResult, so the
     * caller receives RESULT_CANCELED.
     */
    private void editLocationDisplay() {
        if(mCount==0) {
            finish();
        } else if(mCount>0 && mCount<=MAX_COUNT) {
            modifyBallParkPosition();
        }
    }

    private boolean isFirstLogin() {
        return FIRST_LOGIN == mType;
    }

    /**
     * Passes a random starting number. Math.random() is below 1, so the cast gives 0 to 99; for
     * example, 0.427 gives "42".
     */
    private void goSelectShirtNum() {
        SelectShirtNumActivity.startActivity(this, SelectShirtNumActivity.FIRST_LOGIN,
                (int)(Math.random()*100)+"");
        finish();
    }

    @Override
    public void onStartExecuting(int task) {

    }

    @Override
    public void onExecuteFail(int task, Throwable error) {
        hideLoading();
        // A failure of TASK_TYPE_USER logs the user out and returns to login.
        if (TASK_TYPE_USER == task) {
            RuntimeContext.getInstance().logout(SelectGamePositionActivity.this, true);
            SocialNavigator.getInstance().goLogin(SelectGamePositionActivity.this, true);
        } else {
            showError(error);
        }
    }

    @Override
    public void onExecuteSuccess(final int task, final Object... args) {
        switch (task) {
            // TASK_EDIT_LOCATION is the position save; on success the cached user gets the same
            // text that was sent.
            case TASK_EDIT_LOCATION:
                SocialContext.getInstance().getCurrentUser().setPosition(getPositionText());
                SocialContext.getInstance().updateUser();
                break;
            // TASK_TYPE_USER ends the flow: on first login it moves on to the jersey number,
            // otherwise it returns RESULT_OK.
            case TASK_TYPE_USER:
                hideLoading();
                if (isFirstLogin()) {
                    goSelectShirtNum();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void modifyBallParkPosition() {
        ModifyUserParam param = new ModifyUserParam();
        param.setPosition(getPositionText());
        mViewModel.editInfo(param, TASK_EDIT_LOCATION);
    }

    /**
     * ConvertUtil turns the combined value into position text joined with ",".
     */
    private String getPositionText() {
        return ConvertUtil.convertGamePositionText(this, mPositionValue, ",");
    }

    @Override
    public void rightTextClick(TextView v) {
        super.rightTextClick(v);
        if (isFirstLogin()) {
            firstLoginDisplay();
        } else {
            // CHOOSE_LOCATION returns the combined value without saving it, even when nothing is
            // checked.
            if(mType == CHOOSE_LOCATION) {
                Intent intent = new Intent();
                intent.putExtra("data", mPositionValue);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                editLocationDisplay();
            }
        }
    }
}
