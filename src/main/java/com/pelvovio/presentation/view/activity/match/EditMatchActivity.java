/*
 * Lets the user change a match's site and its planned start and end times, then hands the changes
 * back to the caller. initParams reads the incoming values and copies them into mEditMatch, which
 * serves as both the baseline for spotting changes and the object returned. initView must run
 * after initParams because it displays those values. One shared time picker serves both time rows,
 * and mClickStart records which row opened it. A site picked on another screen arrives through
 * onActivityResult, and the complete button sets result code 2 only when a value differs from the
 * baseline.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.pelvovio.R;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.TimeUtils;

import java.util.Date;

@Deprecated
public class EditMatchActivity extends ActionBarActivity implements TimePickerView.OnTimeSelectListener {
    private TextView mStartTime, mEndTime, mMatchGround;
    private long mStartDate, mEndDate;
    private TimePickerView mPickerView;
    private boolean mClickStart;
    private String mGround;
    /**
     * Holds the values as first received. The site id is written here as soon as a site is picked,
     * while the name and times are copied in only when the complete button is pressed.
     */
    private CreateEditMatchParam mEditMatch;

    private void initParams(){
        Intent intent = getIntent();
        mClickStart = true;
        mEditMatch = new CreateEditMatchParam();
        mGround = intent.getStringExtra("data");
        mStartDate = intent.getLongExtra("match_start_time", System.currentTimeMillis());
        // With no end extra, the default end is two hours after the current time, computed
        // independently of any start extra that was passed.
        mEndDate = intent.getLongExtra("match_end_time", System.currentTimeMillis() + 2 * 3600 * 1000);
        mEditMatch.setSiteName(mGround);
        mEditMatch.setPlanStartTime(mStartDate);
        mEditMatch.setPlanEndTime(mEndDate);
    }

    private void initView(){
        mPickerView = new GameTimePicker(this, TimePickerView.Type.ALL);
        mPickerView.setCyclic(true);
        mPickerView.setOnTimeSelectListener(this);

        mStartTime = (TextView) findViewById(R.id.startTime_tv);
        mStartTime.setText(TimeUtils.convertToTimeAndWeek(mStartDate));
        mEndTime = (TextView) findViewById(R.id.endTime_tv);
        mEndTime.setText(TimeUtils.convertToTimeAndWeek(mEndDate));
        mMatchGround = (TextView) findViewById(R.id.matchGround_tv);
        mMatchGround.setText(mGround);

        // Clicks on these four views are routed to onClick below.
        findViewById(R.id.complete_btn).setOnClickListener(this);
        findViewById(R.id.startTimeLayout).setOnClickListener(this);
        findViewById(R.id.endTimeLayout).setOnClickListener(this);
        findViewById(R.id.matchGroundLayout).setOnClickListener(this);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar(){
        super.initActionBar();
        setTitleText("编辑比赛");
        showLeftImage();
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // true only when both request and result code are 1
        if((requestCode|resultCode) == 1 && (requestCode&resultCode) != 0){
            Site site = data.getParcelableExtra("data");
            mGround = site.getName();
            mMatchGround.setText(site.getName());
            mEditMatch.setGroundId(site.getId());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.startTimeLayout:
                mClickStart = true;
                mPickerView.setTime(new Date(mStartDate));
                mPickerView.show();
                break;
            case R.id.endTimeLayout:
                mClickStart = false;
                mPickerView.setTime(new Date(mEndDate));
                mPickerView.show();
                break;
            case R.id.matchGroundLayout:
                // Opens site selection; the chosen Site comes back through onActivityResult, which
                // reads it from the "data" extra.
                PBNavigator.getInstance().goPickSite(this, true, 1);
                break;
            case R.id.complete_btn:
                // A change is detected by comparing the current values with the baseline in
                // mEditMatch. If nothing differs, finish runs without setResult, so the caller
                // gets Android's default canceled result.
                if(!mGround.equals(mEditMatch.getSiteName()) || mStartDate != mEditMatch.getPlanStartTime() || mEndDate != mEditMatch.getPlanEndTime()){
                    mEditMatch.setSiteName(mGround);
                    mEditMatch.setPlanStartTime(mStartDate);
                    mEditMatch.setPlanEndTime(mEndDate);
                    Intent intent = new Intent();
                    intent.putExtra("match_edit", mEditMatch);
                    setResult(2, intent);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_match);
        initParams();
        initView();
    }

    @Override
    public void onTimeSelect(Date date) {
        long newTime = date.getTime();
        if(mClickStart){
            // A start earlier than the current time, as TimeUtils gives it to the minute, is
            // refused with a toast and leaves both times unchanged.
            if(newTime < TimeUtils.getCurrentTimeOfAccurateMinutes()){
                showToast("开始时间不能小于当前时间");
                return;
            }
            mStartDate = newTime;
            mStartTime.setText(TimeUtils.convertToTimeAndWeek(mStartDate));
            // Choosing a start always resets the end to two hours later and discards any end
            // picked before; a start of 14:00 gives an end of 16:00.
            mEndDate = mStartDate + 2 * 60 * 60 * 1000;
            mEndTime.setText(TimeUtils.convertToTimeAndWeek(mEndDate));
        }else{
            // An end earlier than the start is refused, while an end equal to the start is
            // accepted.
            if(newTime < mStartDate){
                showToast("结束时间不能大于开始时间");
                return;
            }
            mEndDate = newTime;
            mEndTime.setText(TimeUtils.convertToTimeAndWeek(mEndDate));
        }
    }
}
