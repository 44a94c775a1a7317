/*
 * Replays the movement data of one match record on a MatchPlayerView. initView takes the record
 * from the arguments, and initViewModel asks ReviewMatchModel for its ground. On success a
 * MatchDataLoader fetches the record's data URL, and once it loads, setupPlayer gives the player
 * the ground ratio and the sources. While playback is in state 4, a Handler refreshes the time
 * text and seek bar every second. The drag bar sets the playback range or previews a time, and the
 * buttons toggle play and pause, cycle the rate and switch the draw type.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.player.BaseSource;
import com.pelvovio.player.FileSource;
import com.pelvovio.player.MatchDataLoader;
import com.pelvovio.player.MatchPlayer;
import com.pelvovio.player.MatchPlayerView;
import com.pelvovio.player.PlaybackState;
import com.pelvovio.presentation.view.activity.match.DragSeek;
import com.pelvovio.presentation.viewmodel.match.ReviewMatchModel;
import com.pelvovio.utils.DateUtil;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.List;

public class NewRunLocusFragment extends BaseMatchFragment implements ReviewMatchModel.IObserver, MatchPlayer.PlaybackListener, View.OnClickListener, PlaybackState, MatchDataLoader.DataListener, DragSeek.OnDragListener {
    /**
     * The rates the rate button cycles through: 1 to 3 to 5, then back to 1.
     */
    public static final int MULTIPLE_X1 = 1;
    public static final int MULTIPLE_X3 = 3;
    public static final int MULTIPLE_X5 = 5;

    private TextView mMultiple;
    private TextView mTimeView;
    private ImageView mPlayOrPause;
    private ImageView mDrawType;
    private MatchPlayerView mPlayerView;
    private MatchRecord mMatch;
    private ReviewMatchModel mModel;
    private Ground mSiteInfo;
    private DragSeek mDragBar;

    private final int UPDATE_TIME = 1;
    private final int UPDATE_TIME_INTERVAL = 1000;

    /**
     * Each UPDATE_TIME message reads the player's time, updates the views and schedules the next
     * message a second later. One message therefore keeps the tick going until removeMessages
     * stops it or the player is null.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    MatchPlayer player = mPlayerView.getPlayer();
                    if (player != null) {
                        long currentTime = player.getTime();
                        long totalTime = player.getDuration();
                        updateTime(currentTime, totalTime);
                        mHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_TIME_INTERVAL);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Does nothing without a player. Auto-destroy is turned off, and destroy is called explicitly
     * in onDestroy. The rate starts at 1x, and the sources are set before initPlayback is called.
     */
    private void setupPlayer(Ground siteInfo, List<? extends BaseSource> sources) {
        MatchPlayer player = mPlayerView.getPlayer();
        if (player == null) {
            return;
        }
        mPlayerView.setAutoDestroy(false);
        mPlayerView.setRatio(siteInfo.getRatio());
        player.setRate(MULTIPLE_X1);
        mPlayerView.setSources(sources);
        player.initPlayback();
    }

    /**
     * 画线类型
     */
    private void switchDrawType(int drawType) {
        // Toggles the type: 0 becomes 1 with the circle icon, and 1 becomes 0 with the path icon.
        // Any other value changes nothing.
        switch (drawType) {
            case 0:
                mPlayerView.getPlayer().setDrawType(1);
                mDrawType.setImageResource(R.drawable.ic_circle);
                break;
            case 1:
                mPlayerView.getPlayer().setDrawType(0);
                mDrawType.setImageResource(R.drawable.ic_path);
                break;
        }
    }

    /**
     * 切换播放倍速
     */
    private void switchMultiple(int rate) {
        // Advances from the given rate, so 3 becomes 5. An unknown rate is left as it is, and the
        // label always shows the player's rate afterwards, such as "5X".
        switch (rate) {
            case MULTIPLE_X1:
                mPlayerView.getPlayer().setRate(MULTIPLE_X3);
                break;
            case MULTIPLE_X3:
                mPlayerView.getPlayer().setRate(MULTIPLE_X5);
                break;
            case MULTIPLE_X5:
                mPlayerView.getPlayer().setRate(MULTIPLE_X1);
                break;
        }
        mMultiple.setText(mPlayerView.getPlayer().getRate() + "X");
    }

    /**
     * Hides the spinner and shows the message in the tips view; every load failure path ends here.
     */
    private void onDataPrompt(CharSequence pText) {
        findViewById(R.id.ProgressBar).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.TipsView)).setText(pText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playOrPause_fl:
                if (mPlayerView.getPlayer().isPlaying()) {
                    mPlayerView.getPlayer().pause();
                } else {
                    mPlayerView.getPlayer().start();
                }
                break;
            case R.id.multiple_fl:
                int rate = mPlayerView.getPlayer().getRate();
                switchMultiple(rate);
                break;
            case R.id.drawType_fl:
                int type = mPlayerView.getPlayer().getDrawType();
                switchDrawType(type);
                break;
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_run_locus_new;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayerView != null) {
            mPlayerView.destroy();
        }
    }

    @Override
    public void onDragBar(float scale) {
        long total = mPlayerView.getPlayer().getDuration();
        long currentTime = (long) (total * scale);
        mTimeView.setText(DateUtil.getTimeByMillisecond(currentTime));
    }

    @Override
    public void onDragLeft(float scale, int width) {
        long total = mPlayerView.getPlayer().getDuration();
        long currentTime = (long) (total * scale);
        mPlayerView.getPlayer().setRangeStart(currentTime);
    }

    @Override
    public void onDragRight(float scale, int width) {
        long total = mPlayerView.getPlayer().getDuration();
        long currentTime = (long) (total * scale);
        mPlayerView.getPlayer().setRangeEnd(currentTime);
    }

    @Override
    protected void initView() {
        // The record is read from the argument key "data"; initViewModel uses its ground id.
        mMatch = (MatchRecord) getArguments().get("data");
        mPlayerView = (MatchPlayerView) findViewById(R.id.playerView);
        mPlayerView.setPlaybackListener(this);
        mTimeView = (TextView) findViewById(R.id.currentTime);
        mPlayOrPause = (ImageView) findViewById(R.id.playOrPause_iv);
        mMultiple = (TextView) findViewById(R.id.multiple_tv);
        mDrawType = (ImageView) findViewById(R.id.drawType_iv);

        mDragBar = (DragSeek) mRootView.findViewById(R.id.dragBar);
        mDragBar.setOnDragListener(this);
        findViewById(R.id.playOrPause_fl).setOnClickListener(this);
        findViewById(R.id.multiple_fl).setOnClickListener(this);
        findViewById(R.id.drawType_fl).setOnClickListener(this);
    }

    @Override
    protected void initViewModel() {
        mModel = new ReviewMatchModel(this);
        mModel.getGroundInfoById(mMatch.getGroundId());
    }

    @Override
    public void onExecuteFail(int pCode, Throwable pErrorMsg) {
        onDataPrompt("加载出错");
    }

    @Override
    public void onExecuteSuccess(int pCode, Object... args) {
        switch (pCode) {
            case TASK_GET_GROUND_INFO:
                mSiteInfo = (Ground) args[0];
                MatchDataLoader loader = new MatchDataLoader();
                if (TextUtils.isEmpty(mMatch.getDataUrl())) {
                    onDataPrompt("获取数据出错");
                    break;
                }
                FileSource source = new FileSource(mMatch.getDataUrl(), "", "");
                loader.setDataListener(this);
                loader.loadData(source);
                break;
        }
    }

    @Override
    public void onFailure(MatchDataLoader loader, List<BaseSource> sources) {
        onDataPrompt("获取数据出错");
    }

    @Override
    public void onLoaded(List<BaseSource> sources) {
        setupPlayer(mSiteInfo, sources);
        findViewById(R.id.layoutLoading).setVisibility(View.GONE);
    }

    @Override
    public void onStartExecuting(int pCode) {
    }

    /**
     * 更新时间进度
     */
    private void updateTime(long currentTime, long totalTime) {
        mTimeView.setText(DateUtil.getTimeByMillisecond(currentTime));
        mDragBar.setScale(totalTime > 0 ? (float) currentTime / totalTime : 0f);
    }

    /**
     * 响应回放状态变化
     */
    @Override
    public void onStateChange(MatchPlayer player, int state) {
        switch (state) {
            case 4:
                mHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_TIME_INTERVAL);
                mPlayOrPause.setImageResource(R.drawable.ic_pause);
                break;
            case 5:
            case 6:
            case -1:
                mHandler.removeMessages(UPDATE_TIME);
                mPlayOrPause.setImageResource(R.drawable.ic_play);
                updateTime(player.getTime(), player.getDuration());
                break;
            case 1:
                    long totalTime = player.getDuration();
                    mTimeView.setText(DateUtil.getTimeByMillisecond(totalTime));
                break;
        }
    }

}
