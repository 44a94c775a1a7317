/*
 * A vertical match-info block. The constructor inflates a layout, caches the team name, badge,
 * date, time and join-count views, then adds the inflated root as a full-size child. Text setters
 * ignore null or empty input and keep the previous text, while size setters also force their view
 * visible. Getters and the setm* setters expose or replace the cached references. Replacing one
 * changes only which view later setters write to, not what is attached on screen.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovio.R;

public class VerticalMatchInfoView extends LinearLayout {
    /**
     * Passing this value to setParentBg selects the built-in rounded background. Android never
     * assigns 0 as a resource id, so no real drawable is shadowed.
     */
    public static final int DEFAULT_CORNER_RES = 0;
    private TextView mTeamName1;
    private TextView mTeamName2;
    private ImageView mTeamIv1;
    private ImageView mTeamIv2;
    private TextView mMonthDate;
    private TextView mHourMinute;
    private TextView mJoinNum;
    private View parentView;

    public VerticalMatchInfoView(final Context context) {
        // Delegates with null attrs, so both constructors build the same children.
        this(context, null);
    }

    public VerticalMatchInfoView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no root, so the layout root's own params are dropped. addView then gives
        // it MATCH_PARENT in both directions.
        parentView = LayoutInflater.from(context).inflate(R.layout.view_match_both_vertical, null);
        mTeamName1 = (TextView) parentView.findViewById(R.id.team_one_name);
        mTeamName2 = (TextView) parentView.findViewById(R.id.team_two_name);
        mTeamIv1 = (ImageView) parentView.findViewById(R.id.team_one_iv);
        mTeamIv2 = (ImageView) parentView.findViewById(R.id.team_two_iv);
        mMonthDate = (TextView) parentView.findViewById(R.id.month_and_date);
        mHourMinute = (TextView) parentView.findViewById(R.id.hour_and_min);
        mJoinNum = (TextView) parentView.findViewById(R.id.join_match_num);
        this.addView(parentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public View getParentView() {
        return parentView;
    }

    public TextView getmHourMinute() {
        return mHourMinute;
    }

    public TextView getmJoinNum() {
        return mJoinNum;
    }

    public TextView getmMonthDate() {
        return mMonthDate;
    }

    public ImageView getmTeamIv1() {
        return mTeamIv1;
    }

    public ImageView getmTeamIv2() {
        return mTeamIv2;
    }

    public TextView getmTeamName1() {
        return mTeamName1;
    }

    public TextView getmTeamName2() {
        return mTeamName2;
    }

    /** 恢复初始样式 */
    public void resetMatchInfo() {

    }

    public void setHourMinute(String time) {
        // TextUtils.isEmpty is true for both null and "", so setHourMinute(null) leaves the
        // current text in place. The same holds for setJoinNum and setMonthDate.
        if (!TextUtils.isEmpty(time)) mHourMinute.setText(time);
    }

    public void setHourMinuteSize(float size) {
        // Each size setter also makes its view visible, so calling it shows a view even if it was
        // hidden before.
        mHourMinute.setVisibility(VISIBLE);
        mHourMinute.setTextSize(size);
    }

    public void setJoinNum(String count) {
        if (!TextUtils.isEmpty(count)) mJoinNum.setText(count);
    }

    public void setJoinNumSize(float size) {
        mJoinNum.setVisibility(VISIBLE);
        mJoinNum.setTextSize(size);
    }

    public void setMonthDate(String date) {
        if (!TextUtils.isEmpty(date)) mMonthDate.setText(date);
    }

    public void setMonthDateSize(float size) {
        mMonthDate.setVisibility(VISIBLE);
        mMonthDate.setTextSize(size);
    }

    public void setParentBg(int resId) {
        // For example, setParentBg(0) applies bg_match_both_circle_round, while any other id is
        // applied as given.
        if (resId == DEFAULT_CORNER_RES) {
            parentView.setBackgroundResource(R.drawable.bg_match_both_circle_round);
        } else {
            parentView.setBackgroundResource(resId);
        }
    }

    public void setParentView(View parentView) {
        // Only the field changes. The inflated view stays attached, and getParentView and
        // setParentBg then act on the passed view.
        this.parentView = parentView;
    }

    public void setTeamName(String name1, String name2) {
        // Both names must be non-empty. setTeamName("A", "") changes neither view, so the two
        // names never end up from different calls.
        if (!TextUtils.isEmpty(name1) && !TextUtils.isEmpty(name2)) {
            mTeamName1.setText(name1);
            mTeamName2.setText(name2);
        }
    }

    public void setTeamNameSize(float size) {
        // Both team names share one size and are both made visible.
        mTeamName1.setVisibility(VISIBLE);
        mTeamName2.setVisibility(VISIBLE);
        mTeamName1.setTextSize(size);
        mTeamName2.setTextSize(size);
    }

    public void setmHourMinute(TextView mHourMinute) {
        this.mHourMinute = mHourMinute;
    }

    public void setmJoinNum(TextView mJoinNum) {
        this.mJoinNum = mJoinNum;
    }

    public void setmMonthDate(TextView mMonthDate) {
        this.mMonthDate = mMonthDate;
    }

    public void setmTeamIv1(ImageView mTeamIv1) {
        this.mTeamIv1 = mTeamIv1;
    }

    public void setmTeamIv2(ImageView mTeamIv2) {
        this.mTeamIv2 = mTeamIv2;
    }

    public void setmTeamName1(TextView mTeamName1) {
        this.mTeamName1 = mTeamName1;
    }

    public void setmTeamName2(TextView mTeamName2) {
        this.mTeamName2 = mTeamName2;
    }

}
