/*
 * Shows one match record as three tabbed pages: run detail, run area and playback. onCreate reads
 * the "data", "id" and "index" extras. A passed record builds the pages at once; otherwise a
 * positive id fetches the record through PBHttpGate and builds the pages on the UI thread; with
 * neither, the screen shows a toast and closes. The SingleMatchModel observer callbacks for
 * TASK_INIT toggle the loading layout and also build the pages from the returned record. Every
 * page gets the same record in its arguments under the key "data".
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.GetSingleMatchRecordParam;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.view.adapter.match.SingleMatchPagerAdapter;
import com.pelvovio.presentation.view.fragment.match.BaseMatchFragment;
import com.pelvovio.presentation.view.fragment.match.PlaybackFragment;
import com.pelvovio.presentation.view.fragment.match.RunAreaFragment;
import com.pelvovio.presentation.view.fragment.match.RunDetailFragment;
import com.pelvovio.presentation.viewmodel.match.SingleMatchModel;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.view.activity.ActionBarActivityBase;
import com.torletor.presentation.view.widget.ActionBar;
import com.torletor.presentation.viewmodel.IViewModel;

public class MatchRecordActivity extends ActionBarActivityBase implements SingleMatchModel.IObserver {

    /**
     * Set from the "id" extra, which defaults to -1 when absent; replaced by the record's own id
     * when a record is passed in.
     */
    private long mMatchId;

    /**
     * Page to open first, from the "index" extra (default 0); initView applies it after the
     * adapter is attached.
     */
    private int mPagePos;

    private BaseMatchFragment[] mFragments;

    private SingleMatchPagerAdapter mPagerAdapter;

    private ViewPager mContent;

    private SingleMatchModel mModel;

    private IMatchRecord mMatchRecord;

    /**
     * Fetches the record by id while the loading indicator is shown; both outcomes hide the
     * indicator again.
     */
    private void getRecord(final long id) {
        showLoading();
        GetSingleMatchRecordParam param = new GetSingleMatchRecordParam();
        param.setId(id);
        PBHttpGate.getInstance().getSingleMatchRecord(param, new ICallback<MatchRecord>() {
            @Override public void onFail(Throwable point) {
                if (point != null) {
                    point.printStackTrace();
                }
                hideLoading();
                showToast("获取数据失败");
            }

            @Override public void onSuccess(final MatchRecord record) {
                if (record != null) {
                    // The pages are built through runOnUiThread, so view work runs on the main
                    // thread whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            initView(record);
                        }
                    });
                } else {
                    // A successful call with no record is routed to onFail, so the user gets the
                    // same failure toast as for a network error.
                    onFail(new NullPointerException("Get null record for id: " + id));
                }
                hideLoading();
            }
        });
    }

    /**
     * Builds the three pages and attaches them to the pager; all three share one Bundle holding
     * the record.
     */
    private void initView(IMatchRecord record) {
        mContent = (ViewPager) findViewById(R.id.content_vp);
        // A limit of 3 keeps every one of the three pages alive, so switching tabs does not
        // recreate fragments.
        mContent.setOffscreenPageLimit(3);
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", record);
        mFragments = new BaseMatchFragment[] {
                new RunDetailFragment(),
                new RunAreaFragment(),
                new PlaybackFragment()
        };
        mFragments[0].setArguments(bundle);
        mFragments[1].setArguments(bundle);
        mFragments[2].setArguments(bundle);
        mPagerAdapter = new SingleMatchPagerAdapter(getSupportFragmentManager(), mFragments);
        mContent.setAdapter(mPagerAdapter);
        // The current item is set after setAdapter, because the pager has no pages before that;
        // the TabLayout is wired last so its tabs come from the attached adapter.
        mContent.setCurrentItem(mPagePos);
        ((TabLayout) findViewById(R.id.TabLayout)).setupWithViewPager(mContent);
    }

    @Override public Context getViewContext() {
        return this;
    }

    @Override protected IViewModel getViewModel() {
        return mModel;
    }

    @Override protected void initViewModel() {

    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_match);
        ActionBar mActionBar = this.mActionBar;
        mActionBar.setTheme(1);
        mActionBar.setTitle("个人数据记录");
        mActionBar.setShowRightImage(false);
        mActionBar.setShowLeftImage(true);
        View rightIv = mActionBar.findViewById(R.id.IV_Right);
        if (rightIv != null) {
            int px = getResources().getDimensionPixelSize(R.dimen.dp_10);
            rightIv.setPadding(px, px, px, px);
        }
        Intent intent = getIntent();
        mMatchId = intent.getLongExtra("id", -1);
        mPagePos = intent.getIntExtra("index", 0);
        mMatchRecord = intent.getParcelableExtra("data");
        mModel = new SingleMatchModel(this);
        // Precedence is record extra, then id, then exit: with no "data" extra and the default id
        // of -1, the screen toasts that match data is missing and finishes.
        if (mMatchRecord != null) {
            mMatchId = mMatchRecord.getId();
            initView(mMatchRecord);
        } else if (mMatchId > 0) {
            getRecord(mMatchId);
        } else {
            showToast("缺少比赛数据");
            finish();
        }
    }

    @Override public void onExecuteFail(int requestCode, Throwable e) {
        // Only TASK_INIT gets its own handling: a toast and hiding the loading layout; every code
        // then reaches the base class.
        switch (requestCode) {
            case TASK_INIT:
                showToast("获取比赛记录失败");
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                break;
        }
        super.onExecuteFail(requestCode, e);
    }

    @Override public void onExecuteSuccess(int requestCode, Object... results) {
        switch (requestCode) {
            case TASK_INIT:
                // A null first result is treated as a failure: it shows the toast and falls
                // through to the base handling without building pages.
                if (results[0] != null) {
                    findViewById(R.id.layoutLoading).setVisibility(View.GONE);
                    mMatchRecord = (MatchRecord) results[0];
                    initView(mMatchRecord);
                    break;
                }
                showToast("获取比赛记录失败");
                // falls through to the base handling
            default:
                super.onExecuteSuccess(requestCode, results);
                break;
        }
    }

    @Override public void onStartExecuting(int requestCode) {
        // Shown for every request code; only the TASK_INIT branches above hide it again.
        findViewById(R.id.layoutLoading).setVisibility(View.VISIBLE);
    }
}
