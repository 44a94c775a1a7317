/*
 * Plays back recorded team match data in a MatchPlayerView, with controls for play/pause, playback
 * rate, draw style and a draggable time range. Home and away record lists arrive through
 * setRecordData, and team ids through initMatchInfo or setTeamData. When the ground info task
 * succeeds, each record becomes a FileSource tagged with its team id and jersey number, and a
 * MatchDataLoader loads them together. onLoaded stores the sources, configures the player and
 * switches between the player and an empty panel. Player state changes start or stop a Handler
 * loop that refreshes the time label and drag bar once per second while playing.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.player.BaseSource;
import com.pelvovio.player.FileSource;
import com.pelvovio.player.MatchDataLoader;
import com.pelvovio.player.MatchPlayer;
import com.pelvovio.player.MatchPlayerView;
import com.pelvovio.player.MatchSource;
import com.pelvovio.player.PlaybackState;
import com.pelvovio.presentation.view.activity.match.DragSeek;
import com.pelvovio.presentation.viewmodel.match.ReviewMatchModel;
import com.pelvovio.utils.DateUtil;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 回顾比赛
 * 
 */
public class ReviewMatchFragment extends BaseMatchDetailFragment implements ReviewMatchModel.IObserver,
        MatchPlayer.PlaybackListener, View.OnClickListener, PlaybackState,
        MatchDataLoader.DataListener, DragSeek.OnDragListener {

    /**
     * Playback rate multipliers. switchMultiple cycles through them in the order 1, 3, 5, then
     * back to 1.
     */
    public static final int MULTIPLE_X1 = 1;
    public static final int MULTIPLE_X3 = 3;
    public static final int MULTIPLE_X5 = 5;

    private ReviewMatchModel mModel;

    private MatchPlayerView mPlayerView;
    private TextView mTimeView;
    private DragSeek mDragBar;
    private ImageView mPlayOrPause;
    private TextView mMultiple;
    private ImageView mDrawType;

    /**
     * Message code for the periodic time refresh, and the delay in milliseconds between refreshes.
     */
    private final int UPDATE_TIME = 0x1;
    private final int UPDATE_TIME_INTERVAL = 1000;

    /**
     * Per-player records for each side, set by setRecordData. The home list is iterated without a
     * null check when ground info arrives, so it must be set before then.
     */
    private List<TeamMatchRecord> mHomeData;
    private List<TeamMatchRecord> mAwayData;

    private Ground mSiteInfo;

    /**
     * Sources currently given to the player. It starts as an empty list, so initView's call to
     * onLoaded shows the empty panel until real data loads, and play/pause is ignored while it is
     * empty.
     */
    private List<BaseSource> mSourceList = new ArrayList<>();

    /**
     * Team ids passed into each FileSource for the home and away records.
     */
    private String mHomeId, mAwayId;

    /**
     * Posts its view changes to the UI thread. A null or empty source list shows the empty panel
     * and ground image and hides both player views; a non-empty list does the reverse.
     */
    private void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = false;

                if (mSourceList == null || mSourceList.size() == 0) {
                    isEmpty = true;
                }

                if (isEmpty) {
                    showView(R.id.EmptyPanel, true);
                    showView(R.id.PlayerView, false);
                    showView(R.id.PlayerLayout, false);

                    showView(R.id.GroundView, true);
                    ImageView iv = (ImageView) findViewById(R.id.GroundView);
                    // The placeholder ground image is set only once, and later empty checks keep
                    // the existing drawable. Its size is capped at the view's measured width and
                    // the drawable's intrinsic height.
                    if (iv.getDrawable() == null) {
                        Drawable draw = getResources().getDrawable(R.drawable.test_phtooball);
                        iv.setMaxWidth(iv.getMeasuredWidth());
                        iv.setMaxHeight(draw.getIntrinsicHeight());
                        iv.setImageDrawable(draw);
                    }

                }
                else {
                    showView(R.id.EmptyPanel, false);
                    showView(R.id.PlayerView, true);
                    showView(R.id.PlayerLayout, true);

                    showView(R.id.GroundView, false);
                }

            }
        });
    }

    /**
     * Fills in team names and ids from the match supplied by the base class, and does nothing when
     * there is no match. setTeamData can later overwrite the same views and ids.
     */
    private void initMatchInfo() {
        TeamMatch match = getMatch();

        if (match == null) {
            return;
        }

        TextView v = (TextView) findViewById(R.id.homeName);
        v.setText(match.getHomeName());

        v = (TextView) findViewById(R.id.awayName);
        v.setText(match.getAwayName());

        mHomeId = match.getHomeId();

        // A null away id is replaced by a generated one, so away sources still carry a team id.
        if (match.getAwayId() == null) {
            mAwayId = MatchSource.createTeamId();
        }
        else {
            mAwayId = match.getAwayId();
        }

    }

    /**
     * Hides the progress bar and shows the given message in the tips view. It is used for both
     * load error paths.
     */
    private void onDataPrompt(CharSequence text) {
        findViewById(R.id.ProgressBar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.TipsView)).setText(text);
    }

    /**
     * Does nothing if the view has no player yet. The rate is reset to 1 on every setup.
     * Auto-destroy is turned off because this fragment destroys the player view itself in
     * onDestroy.
     */
    private void setupPlayer(Ground siteInfo, List<BaseSource> sources) {
        MatchPlayer player = mPlayerView.getPlayer();

        if (player == null) {
            return;
        }

        if (siteInfo == null) {
            siteInfo = new Ground();
        }

        mPlayerView.setAutoDestroy(false);

        player.setRate(MULTIPLE_X1);
        mPlayerView.setSources(sources);

        // Called after the sources are set. The player then reports state 1 when ready, which
        // shows the total duration.
        player.initPlayback();
    }

    /**
     * Toggles the draw style from the player's current value. Type 0 becomes 1 with the circle
     * icon, and type 1 becomes 0 with the path icon; any other value is left unchanged.
     */
    private void switchDrawType(int type) {

        switch (type) {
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
     * Steps the rate from the current one: 1 goes to 3, 3 to 5, and 5 back to 1. The label is read
     * back from the player, so an unlisted rate stays as it is but the label still refreshes, for
     * example to "3X".
     */
    private void switchMultiple(int multiple) {
        switch (multiple) {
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

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_review_match;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    /**
     * Binds the views and keeps the player view hidden. Calling onLoaded with the initial empty
     * list sets up the player with no sources, hides the loading layout and shows the empty panel
     * until data arrives.
     */
    @Override
    protected void initView() {
        mPlayerView = (MatchPlayerView) findViewById(R.id.playerView);
        mPlayerView.setPlaybackListener(this);
        mPlayerView.setVisibility(View.GONE);
        mTimeView = (TextView) findViewById(R.id.currentTime);
        mPlayOrPause = (ImageView) findViewById(R.id.playOrPause_iv);
        mMultiple = (TextView) findViewById(R.id.multiple_tv);
        mDrawType = (ImageView) findViewById(R.id.drawType_iv);
        mDragBar = (DragSeek) mRootView.findViewById(R.id.dragBar);
        mDragBar.setOnDragListener(this);

        findViewById(R.id.playOrPause_fl).setOnClickListener(this);
        findViewById(R.id.multiple_fl).setOnClickListener(this);
        findViewById(R.id.drawType_fl).setOnClickListener(this);

        initMatchInfo();

        showView(R.id.EmptyPanel, false);
        onLoaded(mSourceList);

    }

    @Override
    protected void initViewModel() {
        mModel = new ReviewMatchModel(this);
    }

    /**
     * Play/pause toggles on the player's isPlaying state and is ignored while there are no
     * sources. The rate and draw-type buttons step from the player's current values.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playOrPause_fl:
                if (mSourceList == null || mSourceList.size() == 0) {
                    return;
                }

                if (mPlayerView.getPlayer().isPlaying()) {
                    mPlayerView.getPlayer().pause();
                }
                else {
                    mPlayerView.getPlayer().start();
                }
                break;
            case R.id.multiple_fl:
                switchMultiple(mPlayerView.getPlayer().getRate());
                break;
            case R.id.drawType_fl:
                switchDrawType(mPlayerView.getPlayer().getDrawType());
                break;
        }
    }

    /**
     * Releases the player view, whose auto-destroy was turned off in setupPlayer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayerView != null) {
            mPlayerView.destroy();
        }
    }

    /**
     * While the bar is dragged, shows the time at that fraction of the duration. For example, a
     * scale of 0.25 on 3,600,000 ms shows 900,000 ms.
     */
    @Override
    public void onDragBar(float scale) {
        long time = mPlayerView.getPlayer().getDuration();
        mTimeView.setText(DateUtil.getTimeByMillisecond((long) (time * scale)));
    }

    /**
     * The left and right handles set the start and end of the playback range as the same fraction
     * of the total duration. The type argument is not used.
     */
    @Override
    public void onDragLeft(float scale, int type) {
        long totalTime = mPlayerView.getPlayer().getDuration();
        long time = (long) (totalTime * scale);
        mPlayerView.getPlayer().setRangeStart(time);
    }

    @Override
    public void onDragRight(float scale, int type) {
        long totalTime = mPlayerView.getPlayer().getDuration();
        long time = (long) (totalTime * scale);
        mPlayerView.getPlayer().setRangeEnd(time);
    }

    /**
     * Any failed view model task shows the load error prompt.
     */
    @Override
    public void onExecuteFail(int tag, Throwable error) {
        onDataPrompt("加载出错");
    }

    /**
     * The arrival of ground info triggers the data load. Each home record becomes a FileSource
     * with the home id and its jersey number. Away records are added only when the away list is
     * non-null. Records without a data URL fall back to a fixed data file. The loader reports back
     * through onLoaded or onFailure.
     */
    @Override
    public void onExecuteSuccess(int tag, Object... arguments) {
        switch (tag) {
            case TASK_GET_GROUND_INFO:
                mSiteInfo = (Ground) arguments[0];

                MatchDataLoader loader = new MatchDataLoader();
                loader.setDataListener(this);

                List<BaseSource> sources = new ArrayList<BaseSource>();

                FileSource source;

                for (TeamMatchRecord item : mHomeData) {
                    String url = item.getDataUrl();

                    if (TextUtils.isEmpty(url)) {
                        url = "http://files.example/pelvovio-web/data/20161129/265_1342177684.data";
                    }
                     source = new FileSource(url, mHomeId, item.getJerseyNumber());
                    sources.add(source);
                }

                if (mAwayData != null) {
                    for (TeamMatchRecord item : mAwayData) {
                        String url = item.getDataUrl();

                        if (TextUtils.isEmpty(url)) {
                            url = "http://files.example/pelvovio-web/data/20161129/265_1342177684.data";
                        }
                        source = new FileSource(url, mAwayId, item.getJerseyNumber());

                        sources.add(source);
                    }
                }

                loader.loadData(sources);
                break;
        }
    }

    /**
     * A loader failure shows the fetch error prompt and leaves the player as it was.
     */
    @Override
    public void onFailure(MatchDataLoader loader, List<BaseSource> sources) {
        onDataPrompt("获取数据出错");

    }

    /**
     * Called from initView with the empty list and from the loader with the loaded sources. The
     * player is set up on the calling thread, and only the hiding of the loading layout is posted
     * to the UI thread.
     */
    @Override
    public void onLoaded(List<BaseSource> sources) {
        mSourceList = sources;
        setupPlayer(mSiteInfo, sources);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.layoutLoading).setVisibility(View.GONE);
            }
        });

        checkEmpty();
    }

    @Override
    public void onStartExecuting(int tag) {
    }

    /**
     * Status -1, 5 and 6 stop the refresh loop, show the play icon and draw the final position.
     * Status 1 shows the total duration, and status 4 starts the refresh loop and shows the pause
     * icon. Other codes are ignored.
     */
    @Override
    public void onStateChange(MatchPlayer player, int status) {
        switch (status) {
            // 停止播放
            case -1:
            case 5:
            case 6:
                mHandler.removeMessages(UPDATE_TIME);
                mPlayOrPause.setImageResource(R.drawable.ic_play);
                updateTime(player.getTime(), player.getDuration());
                break;
            case 1:// 初始化完成可以播放
                long time = player.getDuration();
                mTimeView.setText(DateUtil.getTimeByMillisecond(time));
                break;
            case 4:// 正在播放
                // Queues only the first refresh. The handler then reschedules itself until a stop
                // state removes the message.
                mHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_TIME_INTERVAL);
                mPlayOrPause.setImageResource(R.drawable.ic_pause);
                break;
        }

    }

    /**
     * Stores the record lists, which are read when ground info arrives.
     */
    @Override
    public void setRecordData(List<TeamMatchRecord> home, List<TeamMatchRecord> away) {

        mHomeData = home;
        mAwayData = away;

        if (mHomeData != null) {
            int size = mHomeData.size();
        }

    }

    /**
     * Overwrites the names and ids from the Team objects, so both must be non-null. A null away id
     * is replaced by a generated one, as in initMatchInfo.
     */
    @Override
    public void setTeamData(Team homeTeam, Team awayTeam) {
        TextView tv = (TextView) findViewById(R.id.homeName);
        tv.setText(homeTeam.getName());

        tv = (TextView) findViewById(R.id.awayName);
        tv.setText(awayTeam.getName());

        mHomeId = homeTeam.getId();

        if (awayTeam.getId() == null) {
            mAwayId = MatchSource.createTeamId();
        }
        else {
            mAwayId = awayTeam.getId();
        }

    }

    /**
     * Shows the current time and moves the drag bar to time divided by total. For example, 30,000
     * of 120,000 ms gives a scale of 0.25.
     */
    private void updateTime(long time, long total) {
        mTimeView.setText(DateUtil.getTimeByMillisecond(time));
        float scale = (float) time / (float) total;
        mDragBar.setScale(scale);

    }

    /**
     * Each tick reads the time and duration from the player, updates the display and queues the
     * next tick one second later. The loop ends when a stop state removes the message or the
     * player is null. Returning false lets Handler fall through to its own handleMessage.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    MatchPlayer player = mPlayerView.getPlayer();
                    if (player == null) {
                        break;
                    }
                    long time = player.getTime();
                    long total = player.getDuration();
                    updateTime(time, total);
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_TIME_INTERVAL);
                    break;
            }
            return false;
        }
    });

}
