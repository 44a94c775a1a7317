/*
 * Shows one match record's run statistics as formatted text. The record is read from the "data"
 * argument in initView, and each value is formatted by DateUtil or ConvertUtil before it is set.
 * No view model is used.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.utils.DateUtil;
import com.torletor.presentation.viewmodel.IViewModel;

public class RunDetailFragment extends BaseMatchFragment {

    private IMatchRecord mMatchRecord;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_run_detail;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initView() {
        // The record must be present under "data", since it is used with no null check.
        mMatchRecord = (IMatchRecord) getArguments().get("data");
        TextView matchTimeView = (TextView) mRootView.findViewById(R.id.matchTime_tv);
        TextView distanceView = (TextView) mRootView.findViewById(R.id.distance_tv);
        TextView durationView = (TextView) mRootView.findViewById(R.id.duration_tv);
        TextView avgVelocityView = (TextView) mRootView.findViewById(R.id.avgVelocity_tv);
        TextView maxVelocityView = (TextView) mRootView.findViewById(R.id.maxVelocity_tv);
        TextView calorieView = (TextView) mRootView.findViewById(R.id.calorie_tv);
        TextView maxRushView = (TextView) mRootView.findViewById(R.id.maxRush_tv);

        // The start time shows year, month, day, hour and minute, and the distance goes through
        // convertKM. The duration is converted from milliseconds, and the velocities and max rush
        // go through convertM. Calories are shown as the raw number through string concatenation.
        matchTimeView.setText(DateUtil.getSpecifyingFormat(mMatchRecord.getStartTime(), DateUtil.FORMAT_YYYY_M_D_H_M));
        distanceView.setText(ConvertUtil.convertKM(mMatchRecord.getDistance()));
        durationView.setText(ConvertUtil.convertHoursByMillisecond(mMatchRecord.getDuration()));
        avgVelocityView.setText(ConvertUtil.convertM(mMatchRecord.getAverageVelocity()));
        maxVelocityView.setText(ConvertUtil.convertM(mMatchRecord.getMaxVelocity()));
        calorieView.setText(mMatchRecord.getCalories() + "");
        maxRushView.setText(ConvertUtil.convertM(mMatchRecord.getMaxRush()));
    }
}
