/*
 * Lets the user confirm a match's start and end times and returns them to the caller. The times
 * arrive as extras and are edited through one shared time picker, with mClickStart holding the row
 * being edited. The right-hand action returns both values with RESULT_OK. Any start can be picked,
 * including one in the past, but an end before the start is refused.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.pelvovio.R;
import com.pelvovio.presentation.view.widget.GameTimePicker;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.TimeUtils;

import java.util.Date;

public class EnsureMatchActivity extends ActionBarActivity implements TimePickerView.OnTimeSelectListener {
    private TextView mStartTime, mEndTime;
    private long mStartDate, mEndDate;
    private TimePickerView mPickerView;
    private boolean mClickStart;

    private void initParams() {
        Intent intent = getIntent();
        mClickStart = true;
        mStartDate = intent.getLongExtra("match_start_time", System.currentTimeMillis());
        // With no end extra, the end defaults to two hours after the start, so a start of 09:00
        // gives an end of 11:00.
        mEndDate = intent.getLongExtra("match_end_time", mStartDate + 2 * 3600 * 1000);
    }

    private void initView() {
        mPickerView = new GameTimePicker(this, TimePickerView.Type.ALL);
        mPickerView.setCyclic(true);
        // The activity is its own listener, so every selection reaches onTimeSelect, which uses
        // mClickStart to choose the field.
        mPickerView.setOnTimeSelectListener(this);

        mStartTime = (TextView) findViewById(R.id.startTime_tv);
        mStartTime.setText(TimeUtils.convertToTimeAndWeek(mStartDate));
        mEndTime = (TextView) findViewById(R.id.endTime_tv);
        mEndTime.setText(TimeUtils.convertToTimeAndWeek(mEndDate));

        findViewById(R.id.startTimeLayout).setOnClickListener(this);
        findViewById(R.id.endTimeLayout).setOnClickListener(this);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("确认比赛时间");
        setRightText("确认");
        showLeftImage();
        showRightText();
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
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
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ensure_match);
        initParams();
        initView();
    }

    @Override
    public void onTimeSelect(Date date) {
        long newTime = date.getTime();
        if (mClickStart) {
            mStartDate = newTime;
            mStartTime.setText(TimeUtils.convertToTimeAndWeek(mStartDate));
            // Setting the start resets the end to two hours later, overwriting any end picked
            // earlier.
            mEndDate = mStartDate + 2 * 60 * 60 * 1000;
            mEndTime.setText(TimeUtils.convertToTimeAndWeek(mEndDate));
        } else {
            // An end before the start is refused with a toast, while an end equal to the start is
            // accepted.
            if (newTime < mStartDate) {
                showToast("结束时间不能大于开始时间");
                return;
            }
            mEndDate = newTime;
            mEndTime.setText(TimeUtils.convertToTimeAndWeek(mEndDate));
        }
    }

    @Override
    public void rightTextClick(TextView view) {
        // Returns the times as they stand, under the same extra keys the screen read them from,
        // whether or not they were changed.
        Intent intent = new Intent();
        intent.putExtra("match_start_time", mStartDate);
        intent.putExtra("match_end_time", mEndDate);
        setResult(RESULT_OK, intent);
        finish();
    }
}
