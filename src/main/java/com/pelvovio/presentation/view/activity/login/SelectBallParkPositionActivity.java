/*
 * Lets the user tick field positions, each shown as a check box tagged with a bit flag (1, 2, 4,
 * 8). mPositionValue holds the OR of the ticked flags and mPositionStr holds its text. The
 * intent's type selects the flow. FIRST_LOGIN and the default REQUEST_LOCATION save the choice to
 * the user profile through EditUserDataViewModel, allowing at most MAX_COUNT positions.
 * CHOOSE_LOCATION has no limit and returns the flag value and its text as the activity result. On
 * a successful TASK_EDIT_LOCATION the cached current user is updated, and a TASK_TYPE_USER success
 * either continues to shirt-number selection on first login or finishes with RESULT_OK.
 */
package com.pelvovio.presentation.view.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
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
 * 选择球场位置
 *
 */
public class SelectBallParkPositionActivity extends ActionBarActivity
        implements CompoundButton.OnCheckedChangeListener, EditUserDataViewModel.EditUserDataObesever {

    /**
     * 选择码
     */
    public final static int FIRST_LOGIN = 1000;
    /**
     * Values for the LOCATION_TYPE extra; REQUEST_LOCATION applies when the extra is absent.
     */
    public final static int REQUEST_LOCATION = 2000;
    public final static int CHOOSE_LOCATION = 3000;

    public static final String LOCATION_TYPE = "type";
    /**
     * Extra carrying a comma-separated position string; when present, it takes precedence over the
     * integer "data" extra.
     */
    public static final String KEY_SELECTED_POSITION = "select_position";

    /**
     * 当前选中位置的字符串
     */
    private String mPositionStr;
    /**
     * 数据提交使用的位置字符串,用逗号分隔
     */
    private String mSelectStr = "";

    /**
     * 最多选择2个球场位置
     */
    private final int MAX_COUNT = 2;
    /**
     * Number of ticked boxes, kept by onCheckedChanged; boxes ticked in initView are counted too.
     */
    private int mCount;
    /**
     * OR of the tags of the ticked boxes; for example, forward and defenders give 1|4 = 5.
     */
    private int mPositionValue;

    private CheckBox mForward;
    private CheckBox mMidfield;
    private CheckBox mDefenders;
    private CheckBox mGoalkeeper;

    private EditUserDataViewModel mViewModel;

    private int mType;

    @Override
    public Context getViewContext() {
        return SelectBallParkPositionActivity.this;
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

    @Override
    protected void initViewModel() {
        if (mViewModel == null) {
            mViewModel = new EditUserDataViewModel(this);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_loaction_simple);

        Intent intent = getIntent();
        mType = intent.getIntExtra(LOCATION_TYPE,REQUEST_LOCATION);
        mPositionStr = intent.getStringExtra(KEY_SELECTED_POSITION);
        if (mPositionStr != null) {
            // 字符串-》值
            mPositionValue = ConvertUtil.getGamePositionValue(this, mPositionStr);
        } else {
            // 值-》字符串
            mPositionValue = intent.getIntExtra("data", 0);
            // Negative input, such as the -1 sent by CreateWantedActivity, is treated as no
            // position.
            if (mPositionValue < 0) {
                mPositionValue = 0;
            }

            mPositionStr = ConvertUtil.convertGamePositionText(this, mPositionValue);
        }

        if(isFirstLogin()) {
            setRightText(getString(R.string.select_location_next));
        }
        else {
            if(mType==CHOOSE_LOCATION) setTitleText("选择球场位置");
            showLeftImage();
            setRightText(getString(R.string.select_location_finish));
        }

        initView();
        initViewModel();
    }

    private boolean isFirstLogin() {
        return FIRST_LOGIN==mType;
    }

    /**
     * 初始化页面
     */
    private void initView() {
        mForward = (CheckBox) findViewById(R.id.forward);
        mMidfield = (CheckBox) findViewById(R.id.midfield);
        mDefenders = (CheckBox) findViewById(R.id.defenders);
        mGoalkeeper = (CheckBox) findViewById(R.id.goalkeeper);

        // Each tag is a distinct power of two, so enableFlag can set or clear each position
        // independently within mPositionValue.
        mForward.setTag(1);
        mMidfield.setTag(2);
        mDefenders.setTag(4);
        mGoalkeeper.setTag(8);

        // Listeners are attached before the boxes are ticked below, so the initial selection also
        // goes through onCheckedChanged and updates mCount and mPositionValue.
        mForward.setOnCheckedChangeListener(this);
        mMidfield.setOnCheckedChangeListener(this);
        mDefenders.setOnCheckedChangeListener(this);
        mGoalkeeper.setOnCheckedChangeListener(this);

        if (!TextUtils.isEmpty(mPositionStr)) {
            // Each comma-separated name is matched against the four position string resources;
            // names that match none are ignored.
            String[] position = mPositionStr.split(",");
            if (position != null) {
                for (String posi : position) {
                    if (TextUtils.equals(posi, getString(R.string.forward))) {
                        mForward.setChecked(true);
                    } else if (TextUtils.equals(posi, getString(R.string.midfield))) {
                        mMidfield.setChecked(true);
                    } else if (TextUtils.equals(posi, getString(R.string.defenders))) {
                        mDefenders.setChecked(true);
                    } else if (TextUtils.equals(posi, getString(R.string.goalkeeper))) {
                        mGoalkeeper.setChecked(true);
                    }
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mCount++;

            // Outside CHOOSE_LOCATION, a tick beyond MAX_COUNT is undone and reported, and the
            // method returns before its flag is applied.
            if(mType!=CHOOSE_LOCATION && mCount > MAX_COUNT) {
                buttonView.setChecked(false);
                showToast("最多选择" + MAX_COUNT + "个位置");
                mCount--;
                return;
            }
        }
        else {
            mCount--;
        }

        // Sets or clears this box's bit; for example, a value of 1 with midfield (2) ticked
        // becomes 3, and then unticking forward leaves 2.
        int tag = (Integer) buttonView.getTag();
        mPositionValue = DataUtils.enableFlag(mPositionValue, tag, isChecked);
        mPositionStr = ConvertUtil.convertGamePositionText(this, mPositionValue);
    }

    @Override
    public void rightTextClick(TextView view) {
        super.rightTextClick(view);
        if(isFirstLogin()) {
            firstLoginDisplay();
        }
        else {
            if(mType==CHOOSE_LOCATION) {
                Intent intent = new Intent();
                // The flag sum goes back as "data" and its text under the same key as
                // KEY_SELECTED_POSITION; CreateWantedActivity reads only "data".
                intent.putExtra("data", mPositionValue);
                intent.putExtra("select_position", ConvertUtil.convertGamePositionText(this, mPositionValue));
                setResult(RESULT_OK, intent);
                finish();
            }
            else editLocationDisplay();
        }
    }

    /**
     * 第一次登录显示
     */
    private void firstLoginDisplay() {
        // First login needs at least one position; a count above MAX_COUNT does nothing.
        if (mCount == 0) {
            showToast("请至少选择一个擅长位置");
        } else if (mCount > 0 && mCount <= MAX_COUNT) {
            modifyBallParkPosition();
        }
    }

    /**
     * 编辑资料显示
     */
    private void editLocationDisplay() {
        // When editing with nothing ticked, the screen closes without saving and without setting a
        // result.
        if (mCount == 0) {
            finish();
        } else if (mCount > 0 && mCount <= MAX_COUNT) {
            modifyBallParkPosition();
        }
    }

    /**
     * 修改擅长位置
     */
    private void modifyBallParkPosition() {
        // Rebuilds the string from scratch, joining the labels shown on the ticked boxes in the
        // fixed order forward, midfield, defenders, goalkeeper; for example, ticking forward and
        // goalkeeper gives "forward label,goalkeeper label".
        mSelectStr = "";
        if (mForward.isChecked()) {
            addStr(mForward.getText() + "");
        }
        if (mMidfield.isChecked()) {
            addStr(mMidfield.getText() + "");
        }
        if (mDefenders.isChecked()) {
            addStr(mDefenders.getText() + "");
        }
        if (mGoalkeeper.isChecked()) {
            addStr(mGoalkeeper.getText() + "");
        }

        ModifyUserParam param = new ModifyUserParam();
        param.setPosition(mSelectStr);
        // TASK_EDIT_LOCATION must match the case in onExecuteSuccess.
        mViewModel.editInfo(param, TASK_EDIT_LOCATION);
    }

    /**
     * 拼接字符串
     */
    private void addStr(String str) {
        // The first label is added without a leading comma, so the result never starts with a
        // separator.
        if (TextUtils.isEmpty(mSelectStr)) {
            mSelectStr += str;
        } else {
            mSelectStr += ("," + str);
        }
    }

    /**
     * Starts without a position preset and without expecting a result, so initView begins with no
     * box ticked.
     */
    public static void startActivity(Context context, int type) {
        Intent intent = new Intent(context, SelectBallParkPositionActivity.class);
        intent.putExtra(LOCATION_TYPE, type);
        context.startActivity(intent);
    }

    //<editor-fold defaultstate="collapsed" desc="EditUserDataObesever">
    @Override
    public void onExecuteFail(int loaderId, Throwable err) {
        hideLoading();
        // TASK_TYPE_USER failing logs the user out and opens login.
        if (TASK_TYPE_USER == loaderId) {
            RuntimeContext.getInstance().logout(SelectBallParkPositionActivity.this, true);

            SocialNavigator.getInstance().goLogin(SelectBallParkPositionActivity.this, true);
        } else {
            showError(err);
        }
    }

    @Override
    public void onExecuteSuccess(int loaderId, Object... params) {
        switch (loaderId) {
            case TASK_EDIT_LOCATION:
                // Stores in the cached user the same comma-separated string that was sent to the
                // server, then persists it with updateUser.
                SocialContext.getInstance().getCurrentUser().setPosition(mSelectStr);
                SocialContext.getInstance().updateUser();
                break;
            case TASK_TYPE_USER:
                hideLoading();
                if (isFirstLogin()) {
                    goSelectShirtNum();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void goSelectShirtNum() {
        // (int)(Math.random()*100) yields a shirt number from 0 to 99, passed as a string; this
        // screen then closes so Back does not return to it.
        SelectShirtNumActivity.startActivity(this,FIRST_LOGIN,""+(int)(Math.random()*100));
        finish();
    }

    /**
     * No loading indicator is shown when a task starts.
     */
    @Override
    public void onStartExecuting(int loaderId) {

    }
    //</editor-fold>
}
