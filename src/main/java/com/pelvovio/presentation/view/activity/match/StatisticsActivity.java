/*
 * Shows match statistics as summary totals in text fields and as two line charts, one for distance
 * and one for average velocity per match. initView styles both charts before initViewModel asks
 * the StatisticsModel for the summary and for the per-match records. Each answer arrives in
 * onExecuteSuccess or onExecuteFail by request code. The summary fills the text fields and
 * mSummaryInfo, and the records become chart points. checkEmpty then chooses between the empty
 * panel and the stats layout.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.widget.LineView;
import com.pelvovio.presentation.viewmodel.match.StatisticsModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.List;

public class StatisticsActivity extends ActionBarActivity implements LineView.DataListener, StatisticsModel.IObserver {
    public static final int test = 30;

    private LineView mDistance, mVelocity;
    private MatchSummary mSummaryInfo;
    private List<MatchRecord> mMatchData;
    private StatisticsModel mModel;

    @Override
    public List<PointF> getData(LineView view, int type) {

        // Points reach both charts through setData in fillMatchData, so this listener hands back
        // nothing for either chart or type.
        return null;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("统计");
        showLeftImage();
    }

    @Override
    protected void initViewModel() {
        mModel = new StatisticsModel(this);
        // Two requests are sent, and each reports back under its own request code, so showLoading
        // and hideLoading can run once per request.
        mModel.getSummaryInfo();
        mModel.getMatchInfos();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        initView();
        initViewModel();
    }

    @Override
    public void onStartExecuting(int requestCode) {
        showLoading();
    }

    @Override
    public void onExecuteFail(int requestCode, Throwable e) {
        // Only a failed summary request shows a toast and rechecks emptiness. A failed
        // match-record request just hides the loading indicator.
        switch (requestCode){
            case TASK_GET_SUMMARY_INFO:
                showToast("获取数据出错，请稍后重试");
                checkEmpty();
                break;

        }
        hideLoading();
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... result) {
        switch (requestCode) {
            case TASK_GET_SUMMARY_INFO:
                // An empty result shows the toast and leaves mSummaryInfo as it was.
                if (result.length > 0) {
                    fillSummaryData((MatchSummary) result[0]);
                } else {
                    showToast("获取数据出错，请稍后重试");
                }
                break;

            case TASK_GET_MATCH_INFO:
                // An empty result leaves both charts untouched.
                if (result.length > 0) {
                    fillMatchData((List<MatchRecord>)result[0]);
                }
                break;
        }

        hideLoading();
        // checkEmpty runs after every success, including the match-record one, and reads
        // mSummaryInfo at that moment.
        checkEmpty();
    }

    private void initView() {
        mDistance = (LineView) findViewById(R.id.distance_lv);
        mDistance.setDataListener(this);
        // Colors are ARGB strings. The fill fades from alpha 0x66 at its start to fully
        // transparent at its end, and the tip rectangle runs the other way. The velocity chart
        // below uses the same scheme in another hue.
        mDistance.setFillStartColor(Color.parseColor("#660BC860"));
        mDistance.setFillEndColor(Color.parseColor("#000BC860"));
        mDistance.setTipRectStartColor(Color.parseColor("#000BC860"));
        mDistance.setTipRectEndColor(Color.parseColor("#660BC860"));
        mDistance.setDefaultCircleColor(Color.parseColor("#BEBEBE"));
        mDistance.setActivatedCircleColor(Color.parseColor("#FF0BC860"));

        mVelocity = (LineView) findViewById(R.id.velocity_lv);
        mVelocity.setDataListener(this);
        mVelocity.setFillStartColor(Color.parseColor("#66EE641E"));
        mVelocity.setFillEndColor(Color.parseColor("#00EE641E"));
        mVelocity.setTipRectStartColor(Color.parseColor("#00EE641E"));
        mVelocity.setTipRectEndColor(Color.parseColor("#66EE641E"));
        mVelocity.setDefaultCircleColor(Color.parseColor("#BEBEBE"));
        mVelocity.setActivatedCircleColor(Color.parseColor("#FFEE641E"));

    }


    private void checkEmpty() {

        // runOnUiThread makes the view changes run on the UI thread even if the callback arrives
        // on another thread. On the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A missing summary or a total duration of zero counts as empty. A summary with a
                // nonzero match count but duration 0 still shows the empty panel.
                boolean isEmpty = mSummaryInfo == null || mSummaryInfo.getTotalDuration() == 0;
                showView(R.id.EmptyPanel, isEmpty);
                showView(R.id.StatsLayout, !isEmpty);
            }
        });

    }

    private void fillSummaryData(MatchSummary summary) {
        // The field is set even to null, which makes the next checkEmpty show the empty panel.
        mSummaryInfo = summary;
        if (mSummaryInfo != null) {
            TextView distance = (TextView) findViewById(R.id.distance_tv);
            TextView duration = (TextView) findViewById(R.id.duration_tv);
            TextView matchCount = (TextView) findViewById(R.id.matchCount_tv);
            distance.setText(ConvertUtil.convertKM(summary.getTotalRange()));
            duration.setText(ConvertUtil.convertHoursByMillisecond(summary.getTotalDuration()));
            // The count becomes text by string concatenation, because passing an int to setText
            // would treat it as a resource id.
            matchCount.setText(summary.getMatchCount()+"");
        }
    }

    private void fillMatchData(List<MatchRecord> data) {
        // mMatchData is kept even when null or empty, but only a non-empty list updates the
        // charts.
        mMatchData = data;
        if(data != null && data.size() > 0){
            List<PointF> distance = new ArrayList<>(data.size());
            List<PointF> velocity = new ArrayList<>(data.size());
            for(int i=0; i<data.size(); i++){
                MatchRecord record = data.get(i);
                PointF point = new PointF();
                // X is the record's index, so the third record plots at x = 2. Y is the record's
                // value passed through convertMeterByCentimeter.
                point.x = (float) i;
                point.y = ConvertUtil.convertMeterByCentimeter(record.getDistance());
                distance.add(point);
                PointF point2 = new PointF();
                point2.x = (float) i;
                point2.y = ConvertUtil.convertMeterByCentimeter(record.getAverageVelocity());
                velocity.add(point2);
            }

            mDistance.setData(distance);
            mVelocity.setData(velocity);
        }
    }

}
