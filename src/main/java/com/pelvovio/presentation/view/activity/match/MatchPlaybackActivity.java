/*
 * Replays a recorded match, either one person's or a group's, on a drawn ground. The mode and the
 * match records come from the launching intent. The ground is then fetched over HTTP, and locus
 * data is loaded into sources that go to the MatchPlayer owned by MatchPlayerView. Player state
 * callbacks drive the play button, time label, seek bar, score and mileage, while a Handler polls
 * the time every 300 ms during play and delays user seeks by 500 ms. Rate, source and share popups
 * pause playback through storePlayState and resume it on dismiss through restorePlayState.
 * mToPlay, mToSeek and mRange carry play state, position and range across popups, lifecycle pauses
 * and source reloads.
 */
package com.pelvovio.presentation.view.activity.match;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dortera.transo.ThreadExecutor;
import com.pelvovio.R;
import com.pelvovio.consts.Config;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.MatchEvent;
import com.pelvovio.data.bean.match.MatchStats;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.LocusData;
import com.pelvovio.data.misc.LocusDataService;
import com.pelvovio.data.misc.LocusLoader;
import com.pelvovio.player.BaseSource;
import com.pelvovio.player.MatchPlayer;
import com.pelvovio.player.MatchPlayer.PlaybackListener;
import com.pelvovio.player.MatchPlayerView;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.ScreenShoter;
import com.pelvovio.presentation.view.adapter.match.MatchSourceAdapter;
import com.pelvovio.presentation.view.widget.PlaybackShareView;
import com.pelvovio.presentation.view.widget.RangeSeekBar;
import com.pelvovio.presentation.view.widget.RangeSeekBar.OnProgressChangeListener;
import com.pelvovio.presentation.view.widget.RangeSeekBar.ProgressDrawable;
import com.pelvovio.utils.DateUtil;
import com.torletor.data.bean.ShareContext;
import com.torletor.data.http.ICallback;
import com.torletor.data.share.ShareService;
import com.torletor.presentation.view.activity.BaseActivity;
import com.torletor.presentation.view.widget.ShareProvider;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.BitmapHelper;
import com.torletor.utils.BlurUtil;
import com.torletor.utils.EnvUtils;
import com.torletor.utils.FileUtil;
import com.torletor.utils.SDKUtils;
import com.torletor.utils.glide.GlideUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MatchPlaybackActivity extends BaseActivity implements PlaybackListener,OnProgressChangeListener {

    /**
     * Values of the intent's "type" extra; a missing extra selects personal mode.
     */
    public static final int MODE_PERSONAL = 0;
    public static final int MODE_GROUP = 1;
    private static final String TAG = "Playback";

    private TextView mRightTextView;
    private TextView mLeftTextView;
    private TextView mDurationView;
    private ImageView mDrawTypeView;
    private RangeSeekBar mSeekBar;
    private ImageView mPlayBTN;
    private TextView mTimeView;
    private TextView mRateView;
    private View mProgressPanel;
    private TextView mScoreView;
    private MatchPlayerView mPlayerView;
    private ViewGroup mOverlayContainer;

    private MatchPlayer mPlayer;
    private PopupWindow mRatePop;
    private Bitmap mFloatingBG;
    private TeamMatch mMatch;
    /**
     * Records from the "extra_data" extra; initDataContext finishes the activity when this list is
     * null or empty.
     */
    private List<IMatchRecord> mRecords;
    private LocusLoader mLocusLoader;
    private Ground mGround;
    private List<BaseSource> mHomeSources;
    private List<BaseSource> mAwaySources;
    /**
     * Sources last handed to the player; in personal mode its first entry feeds the mileage and
     * speed labels.
     */
    private List<BaseSource> mSelectSourceList;
    /**
     * Set only in group mode, for a source whose team id matches neither team and which
     * BaseSource.isBall accepts; updateSources always appends it to the new selection.
     */
    private BaseSource mBallSource;
    private PopupWindow mSharePop;
    private PopupWindow mSourcePop;
    private ScreenShoter mScreenShoter;
    private int mMode;
    private MatchStats mStats; // 比赛统计
    /**
     * Kept even while no player exists, so setupPlayer can apply the chosen rate later.
     */
    private int mRate;
    /**
     * Loaded in onCreate before initDataContext reads index 0; the four rate buttons read indexes
     * 0 to 3, so the array needs at least four entries.
     */
    private int[] mRateArray;
    private View mContentView;

    /**
     * The UPDATE_TIME message re-posts itself every UPDATE_TIME_INTERVAL milliseconds while
     * playing, so the time label refreshes about three times a second.
     */
    private final int UPDATE_TIME = 1;
    private final int UPDATE_TIME_INTERVAL = 300;
    /**
     * SEEK_TO messages carry the target position as a Long and fire SEEK_TO_DELAY ms after the
     * last user drag.
     */
    private static final int SEEK_TO = 2;
    private final int SEEK_TO_DELAY = 500;
    /**
     * Set first in onDestroy; processSources checks it on every loop pass so source preparation
     * stops once the activity is gone.
     */
    private volatile boolean mTerminated = false;

    private long mToSeek = 0; // seek of last played
    private boolean mToPlay = true; // play or not of last state
    /**
     * Saved by storeProgress and consumed once by restoreProgress, which then clears it to null.
     */
    private long[] mRange;

    /**
     * Set by updateSources before a reload; state 1 in onStateChange reads it to decide whether to
     * resume playback.
     */
    private boolean mSourceReset = false;
    /**
     * Blocks a second share while a screenshot is in progress; both screenshot callbacks clear it.
     */
    private boolean mSharing = false;
    /**
     * Makes the group-mode poster be captured once per share, even if the layout listener fires
     * more than once.
     */
    private boolean mProcessImage = false;

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    /**
     * setContentView must run before any findViewById, and the layout differs by mode. Each
     * failure branch calls finish() and then returns, so no view lookups run on a layout without
     * data.
     */
    protected void initDataContext(Intent intent) {
        mMode = intent.getIntExtra("type", MODE_PERSONAL);
        if (mMode == MODE_GROUP) {
            setContentView(R.layout.activity_match_playback);
            mMatch = intent.getParcelableExtra("data");
            mRecords = intent.getParcelableArrayListExtra("extra_data");
            mStats = intent.getParcelableExtra("tag");
            
            // Group mode also needs the match, because badges, names, events and team ids all come
            // from it.
            if (mMatch == null || mRecords == null || mRecords.size() == 0) {
                showToast("缺少数据");
                finish();
                return;
            }
            
            showView(R.id.Item_HomeTeam, true);
            showView(R.id.Item_AwayTeam, true);
            showView(R.id.SourceView, true);
            showView(R.id.DrawTypeView, false);
            
            ImageView homeBadge = (ImageView) findViewById(R.id.HomeBadgeView);
            ImageView awayBadge = (ImageView) findViewById(R.id.AwayBadgeView);
            TextView homeName = (TextView) findViewById(R.id.HomeNameView);
            TextView awayName = (TextView) findViewById(R.id.AwayNameView);
            // Assigned only in group mode; updateScore is only reached from updateTime in group
            // mode.
            mScoreView = (TextView) findViewById(R.id.MiddleTextView);
            if (!TextUtils.isEmpty(mMatch.getHomeBadge())) {
                GlideUtil.displayImage(mMatch.getHomeBadge(), homeBadge);
            }
            if (!TextUtils.isEmpty(mMatch.getAwayBadge())) {
                GlideUtil.displayImage(mMatch.getAwayBadge(), awayBadge);
            }
            homeName.setText(ConvertUtil.getDisplayText(this, mMatch.getHomeName()));
            awayName.setText(ConvertUtil.getDisplayText(this, mMatch.getAwayName()));
            
        } else {
            setContentView(R.layout.activity_match_playback_personal);
            
            mRecords = intent.getParcelableArrayListExtra("extra_data");
            if (mRecords == null || mRecords.size() == 0) {
                showToast("缺少数据");
                finish();
                return;
            }
            
            showView(R.id.Item_HomeTeam, false);
            showView(R.id.Item_AwayTeam, false);
            showView(R.id.SourceView, false);
            showView(R.id.DrawTypeView, true);
            
            // Assigned only in personal mode, the only mode that shows DrawTypeView and so can
            // trigger switchDrawType.
            mDrawTypeView = (ImageView) findViewById(R.id.DrawTypeView);
        }
        
        mOverlayContainer = (ViewGroup) findViewById(R.id.PlaybackOverlay);
        findViewById(R.id.divider).setAlpha(0.4f);
        findViewById(R.id.GroundBG).setAlpha(0.65f);
        mRateView = (TextView) findViewById(R.id.RateView);
        mPlayerView = (MatchPlayerView) findViewById(R.id.PlayerView);
        mTimeView = (TextView) findViewById(R.id.TimeView);
        mProgressPanel = findViewById(R.id.ProgressPanel);
        mPlayBTN = (ImageView) findViewById(R.id.PlayBTN);
        mSeekBar = (RangeSeekBar) findViewById(R.id.SeekBar);
        mDurationView = (TextView) findViewById(R.id.DurationView);
        mLeftTextView = (TextView) findViewById(R.id.LeftTextView);
        mRightTextView = (TextView) findViewById(R.id.RightTextView);
        final View contentView = findViewById(R.id.Item_Content);
        mContentView = contentView;

        // No player exists yet, so this only stores the first rate and sets the label; updateRate
        // returns before touching the player.
        updateRate(mRateArray[0]);
        mSeekBar.setOnSeekBarChangeListener(this);
        
        // The blurred background is built once layout has happened. The listener is never removed,
        // but createFloatingBG does nothing once mFloatingBG is set.
        ViewTreeObserver vto = contentView.getViewTreeObserver();
        if (vto != null) {
            vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                    if (mFloatingBG == null) {
                        createFloatingBG(contentView);
                    }
                }
            });
        }
        
        // Starts the ground request; everything about playback follows from its callbacks.
        initPlayback();
    }
    
    /**
     * Personal mode has no match, so callers get an empty list and no markers or score changes.
     */
    private List<MatchEvent> getEvents() {
        return mMatch == null ? Collections.<MatchEvent>emptyList() : mMatch.getMatchEvents();
    }
    
    /**
     * The first record with a positive ground id wins; for records with ids 0, 0 and 7, groundId
     * ends as 7. Records after that one are not checked.
     */
    private void initPlayback() {
        long groundId = 0;
        
        for (IMatchRecord record : mRecords) {
            groundId = record.getGroundId();
            if (groundId > 0) {
                break;
            }
        }
        
        // Debug builds fall back to a fixed ground id. Release builds show a toast and stop here,
        // so no ground, sources or markers are loaded.
        if (groundId <= 0) {
            if (Config.DEBUG) {
                groundId = 2; // for test
            }
            else {
                showToast("缺少球场数据");
                return;
            }
        }
        
        getGround(groundId);
        // Markers are built at once from the match events and do not wait for the ground request.
        initProgressEvent();
    }
    
    /**
     * Builds the seek bar markers from EVENT_PROGRESS events. Each marker's Progress is the event
     * Time in the same units as player time, because updateDuration sets the seek bar max from
     * player.getDuration(). An event at 45000 therefore sits at progress 45000.
     */
    private void initProgressEvent() {
        List<MatchEvent> list = getEvents();
        int size = list == null ? 0 : list.size();
        
        if (size == 0) {
            return;
        }
        
        // Sized for the worst case, in which every event yields a marker.
        List<ProgressDrawable> drawableList = new ArrayList<>(size);
        
        for (MatchEvent event : list) {
            // Only EVENT_PROGRESS events get seek bar markers; EVENT_SCORE_CHANGE events carry the
            // score used by updateScore. Any other first parameter gives no drawable and is
            // skipped.
            if (event.Type == MatchEvent.EVENT_PROGRESS) {
                ProgressDrawable drawable;
                switch (event.getIntParam(0)) {
                case 1: // 射门
                    drawable = new ProgressDrawable(this, R.drawable.ic_playback_ball);
                    break;
                case 4: // 最高速度
                    drawable = new ProgressDrawable(this, R.drawable.ic_avg_speed);
                    break;
                case 2: // 最长跑动
                    drawable = new ProgressDrawable(this, R.drawable.ic_far_distance);
                    break;
                case 3: // 荣誉
                    drawable = new ProgressDrawable(this, R.drawable.ic_achieve);
                    break;
                default:
                    drawable = null;
                    break;
                }
                
                if (drawable != null) {
                    // Every marker gets the same pixel width from the W_ProgressDrawable
                    // dimension.
                    drawable.Width = getResources().getDimensionPixelSize(R.dimen.W_ProgressDrawable);
                    // Cast to int to match the int progress scale of the seek bar; updateTime
                    // makes the same cast.
                    drawable.Progress = (int) event.Time;
                    drawableList.add(drawable);
                }
            }
        }
        
        // Also runs with an empty list when no event has a known first parameter.
        mSeekBar.setProgressDrawableList(drawableList);
    }
    
    /**
     * Posts the blur to the UI thread and checks mFloatingBG again there, because several layout
     * passes can each queue a run before the first finishes. The blur covers the full screen size
     * from EnvUtils.getScreenInfo. A null result leaves mFloatingBG null, so a later layout pass
     * tries again.
     */
    private void createFloatingBG(final View view) {
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (mFloatingBG != null) {
                    return;
                }
                
                Log.i(TAG, "Create floating bg");
                
                Activity context = MatchPlaybackActivity.this;
                DisplayMetrics metrics = EnvUtils.getScreenInfo(context);
                
                mFloatingBG = BlurUtil.doBlur(context, 0, 0, metrics.widthPixels, metrics.heightPixels, 40, 30);
                if (mFloatingBG == null) {
                    return;
                }
                
                // Already on the UI thread here, so this runs at once; PlayerView is made visible
                // only after the blurred background exists.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        findViewById(R.id.FloatingView).
                            setBackgroundDrawable(
                                new BitmapDrawable(getResources(),mFloatingBG)
                            );
                        showView(R.id.PlayerView, true);
                    }
                });
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Local copy so the play button branch checks and uses the same player reference.
        MatchPlayer player = mPlayer;
        switch (v.getId()) {
        case R.id.IV_Left:
            onBackPressed();
            break;
            
        // Tapping the floating background acts like dismissing a popup: it restores play state and
        // fades the content back in.
        case R.id.FloatingView:
            onPopDismiss(null);
            break;
            
        case R.id.DrawTypeView:
            switchDrawType();
            break;
            
        case R.id.SourceView:
            showSourcePop();
            break;
            
        // The four rate rows in the rate popup map in order to entries 0 to 3 of mRateArray.
        case R.id.RateView_1:
            updateRate(mRateArray[0]);
            break;
            
        case R.id.RateView_2:
            updateRate(mRateArray[1]);
            break;
            
        case R.id.RateView_3:
            updateRate(mRateArray[2]);
            break;
            
        case R.id.RateView_4:
            updateRate(mRateArray[3]);
            break;
            
        case R.id.RateView:
            showRatePop();
            break;
            
        case R.id.ShareBTN:
            showSharePop();
            break;
            
        case R.id.PlaybackPanel:
            switchProgressPanel();
            break;
            
        // Does nothing until setupPlayer has run after the sources load.
        case R.id.PlayBTN:
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
            break;
            
            
            // Ids not handled here are passed to BaseActivity.
            default:
                super.onClick(v);
        }
    }
    
    /**
     * Returns early until setupPlayer has attached a player.
     */
    private void switchDrawType() {
        MatchPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        
        int type = player.getDrawType();
        switch (type) {
        // Only the point and path types are toggled; any other draw type is left unchanged, and so
        // is the icon.
        case MatchPlayer.DRAW_POINT:
            player.setDrawType(MatchPlayer.DRAW_PATH);
            mDrawTypeView.setImageResource(R.drawable.ic_switch_route_s);
            break;
            
        case MatchPlayer.DRAW_PATH:
            player.setDrawType(MatchPlayer.DRAW_POINT);
            mDrawTypeView.setImageResource(R.drawable.ic_switch_route);
            break;

        default:
            break;
        }
    }
    
    /**
     * Fades the progress panel out or in over 400 ms, after clearing any running view animation.
     * On fade-out, GONE is set at both end and cancel, so an interrupted fade-out still hides the
     * panel. On fade-in, VISIBLE is set at start, so the panel shows while its alpha rises.
     */
    private void switchProgressPanel() {
        final View view = mProgressPanel;
        view.clearAnimation();
        
        if (view.getVisibility() == View.VISIBLE) {
            view.animate().alpha(0).setDuration(400).setListener(new AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            }).start();
        } else {
            view.animate().alpha(1).setDuration(400).setListener(new AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            }).start();
        }
    }
    
    /**
     * The source popup is built once, and its constructor copies the home and away lists as they
     * are at first open. Each later open only re-marks the current selection. It reads mMatch, and
     * SourceView is shown only in group mode.
     */
    protected void showSourcePop() {
        PopupWindow pop = mSourcePop;
        if (pop == null) {
            mSourcePop = pop = new SourcePopWindow(this);
            pop.setOutsideTouchable(true);
        }
        
        ((SourcePopWindow)pop).initSelection(mSelectSourceList);
        pop.showAtLocation(mContentView, Gravity.NO_GRAVITY, 0, 0);
        onPopShow(pop);
    }
    
    /**
     * Attaches the activity to ShareService on every open, but builds the popup and its grid
     * adapter only on first use.
     */
    protected void showSharePop() {
        PopupWindow pop = mSharePop;
        ShareService.getInstance().attachActivity(this);
        if (pop == null) {
            mSharePop = pop = new PopupWindow(this);
            pop.setFocusable(true);
            // An empty background drawable lets outside touches and back dismiss the popup on
            // older platform versions.
            pop.setBackgroundDrawable(new BitmapDrawable());
            
            View content = LayoutInflater.from(this).inflate(R.layout.dialog_playback_share, null);
            pop.setContentView(content);
            pop.setWidth(LayoutParams.WRAP_CONTENT);
            pop.setHeight(LayoutParams.WRAP_CONTENT);
            
            // Share
            GridView shareGridView = (GridView) content.findViewById(R.id.share_grid);
            final ShareProvider.SharedAdapter shareAdapter = ShareService.getInstance().getShareAdapter(R.layout.share_item_playback);
            shareGridView.setAdapter(shareAdapter);
            shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // onPopShow has already stored play state; storePlayState is called again only
                    // when mToPlay is false. share then starts before dismiss runs the dismiss
                    // listener set in onPopShow.
                    if (!MatchPlaybackActivity.this.mToPlay) {
                        MatchPlaybackActivity.this.storePlayState();
                    }
                    MatchPlaybackActivity.this.share(shareAdapter.getItem(position).Id);
                    MatchPlaybackActivity.this.mSharePop.dismiss();
                }
            });
        }
        
        pop.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
        onPopShow(pop);
    }
    
    /**
     * A lazily built rate popup, 200 px wide, shown below the rate label at offsets from dimension
     * resources. The four rate rows use the activity's onClick, so each selection goes through
     * updateRate.
     */
    protected void showRatePop() {
        PopupWindow pop = mRatePop;
        
        if (pop == null) {
            mRatePop = pop = new PopupWindow(this);
            pop.setFocusable(true);
            pop.setBackgroundDrawable(new BitmapDrawable());
            
            View content = LayoutInflater.from(this).inflate(R.layout.dialog_playback_rate, null);
            pop.setContentView(content);
            pop.setWidth(200);
            pop.setHeight(LayoutParams.WRAP_CONTENT);
            
            View view1 = content.findViewById(R.id.RateView_1);
            View view2 = content.findViewById(R.id.RateView_2);
            View view3 = content.findViewById(R.id.RateView_3);
            View view4 = content.findViewById(R.id.RateView_4);
            
            view1.setOnClickListener(this);
            view2.setOnClickListener(this);
            view3.setOnClickListener(this);
            view4.setOnClickListener(this);
            
            View cancelBTN = content.findViewById(R.id.CancelBTN);
            cancelBTN.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    mRatePop.dismiss();
                }
            });
        }
        
        pop.showAsDropDown(mRateView, 
                getResources().getDimensionPixelSize(R.dimen.RatePopXOffset), 
                getResources().getDimensionPixelSize(R.dimen.RatePopYOffset));
        onPopShow(pop);
    }
    
    /**
     * Stores the rate and updates the label before the player check, so the choice survives until
     * setupPlayer applies mRate. The popup is dismissed only when a player exists; without one,
     * the method returns first.
     */
    private void updateRate(int rate) {
        mRate = rate;
        mRateView.setText(getString(R.string.PlaybackRate, rate));
        
        MatchPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        player.setRate(rate);
        
        if (mRatePop != null && mRatePop.isShowing()) {
            mRatePop.dismiss();
        }
    }
    
    /**
     * Pauses playback and records in mToPlay whether it was playing. It sets the shared dismiss
     * listener so every way of closing the popup restores state, and fades the content out over
     * 300 ms.
     */
    protected void onPopShow(PopupWindow pop) {
        storePlayState();
        
        if (pop != null) {
            pop.setOnDismissListener(mPopDismissListener);
        }
        mContentView.animate().alpha(0).setDuration(300).start();
    }
    
    /**
     * One listener shared by all popups; it ignores which popup closed.
     */
    private OnDismissListener mPopDismissListener = new OnDismissListener() {
        
        @Override
        public void onDismiss() {
            onPopDismiss(null);
        }
    };
    
    /**
     * restorePlayState(false) resumes only if playback was running when the popup opened and the
     * player now reports state 5.
     */
    protected void onPopDismiss(PopupWindow pop) {
        restorePlayState(false);
        mContentView.animate().alpha(1).setDuration(300).start();
    }
    
    /**
     * Keeps the screen on during playback. mRateArray must be loaded before initDataContext, which
     * reads its first entry.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mRateArray = getResources().getIntArray(R.array.PlaybackRate);
        initDataContext(getIntent());
    }
    
    /**
     * Records and pauses play state so onResume can resume it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        storePlayState();
    }
    
    /**
     * Pauses without touching mToPlay, so the state saved in onPause stays in place for onResume.
     */
    protected void pausePlayback() {
        if (mPlayer != null) {
            mPlayer.pause();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        pausePlayback();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        restorePlayState(false);
    }
    
    /**
     * Sets the flag first so any running processSources loop stops, then recycles the blurred
     * bitmap. The player view must be destroyed here because setupPlayer turned off its
     * auto-destroy, and any pending locus load is cancelled.
     */
    @Override
    protected void onDestroy() {
        mTerminated = true;
        
        if (mFloatingBG != null) {
            mFloatingBG.recycle();
            mFloatingBG = null;
        }
        if (mPlayerView != null) {
            mPlayerView.destroy();
        }
        if (mScreenShoter != null) {
            mScreenShoter.release();
            mScreenShoter = null;
        }
        if (mLocusLoader != null) {
            mLocusLoader.cancel();
        }
        
        super.onDestroy();
    }
    
    /**
     * Shows loading until the ground request fails or, after success, until the locus callbacks
     * hide it.
     */
    protected void getGround(long groundId) {
        showLoading();
        
        PBHttpGate.getInstance().getGroundInfo(groundId, new ICallback<Ground>() {
            
            @Override
            public void onSuccess(Ground data) {
                onGroundInited(data);
            }

            @Override
            public void onFail(Throwable e) {
                if (e != null) {
                    e.printStackTrace();
                }
                
                showToast("获取球场场地信息失败");
                hideLoading();
            }
        });
    }
    
    /**
     * Applies the ground's ratio to the player view, then loads locus data for all records. In
     * group mode the home team id is passed; in personal mode null is passed.
     */
    protected void onGroundInited(Ground ground) {
        mGround = ground;
        
        mPlayerView.setRatio(ground.getRatio());
        
        // Kept so onDestroy can cancel a load that is still running.
        mLocusLoader = LocusDataService.getInstance().loadLocusData(mRecords, mMatch != null ? mMatch.getHomeId() : null, 
                new ICallback<LocusData>() {
                    
                    @Override
                    public void onSuccess(LocusData data) {
                        try {
                            // A load where no source succeeded is thrown and caught below, so it
                            // takes the same onFail path as a network failure.
                            if (!data.hasSuccess()) {
                                throw new IllegalStateException("No source loaded.");
                            }
                            
                            processSources(data.SourceList);
                            setSources(data.SourceList);
                            
                            if (data.hasFail()) { // some source load failed
                                showToast("部分数据初始化失败");
                            }
                            
                        } catch (Exception e) {
                            onFail(e);
                        }
                        
                        // Runs after both success and the caught failure, so loading is always
                        // hidden when this callback returns.
                        hideLoading();
                    }
                    
                    @Override
                    public void onFail(Throwable e) {
                        showToast("初始化数据失败");
                        if (e != null) {
                            e.printStackTrace();
                        }
                        
                        hideLoading();
                    }
                });
    }
    
    /**
     * Prepares each source against the ground and, in group mode, splits sources into home and
     * away lists by team id. Group sources compute mileage but not speed. Personal sources draw
     * paths and compute both mileage and speed, with preInit called after those setters. Sizes are
     * read null-safely, so a null list prepares nothing.
     */
    protected void processSources(List<BaseSource> sources) throws IOException {
        Ground ground = mGround;
        int size = sources == null ? 0 : sources.size();
        
        if (mMode == MODE_GROUP) {
            mHomeSources = null;
            mAwaySources = null;
            String homeId = mMatch.getHomeId();
            String awayId = mMatch.getAwayId();
            BaseSource source;
            
            // Stops early once onDestroy has set mTerminated.
            for (int i = 0; i < size && !mTerminated; ++i) {
                source = sources.get(i);
                source.preInit(ground);
                source.setCalcMile(true).setCalcSpeed(false);
                
                // A source is checked against the home id, then the away id, then isBall. A source
                // matching a team is never taken as the ball.
                if (TextUtils.equals(source.getTeamId(), homeId)) {
                    if (mHomeSources == null) {
                        // Capacity guesses an even split between the two teams.
                        mHomeSources = new ArrayList<>(size/2);
                    }
                    mHomeSources.add(source);
                } else if (TextUtils.equals(source.getTeamId(), awayId)) {
                    if (mAwaySources == null) {
                        mAwaySources = new ArrayList<>(size/2);
                    }
                    mAwaySources.add(source);
                } else if (BaseSource.isBall(source)) {
                    mBallSource = source;
                }
            }
        } else {
            for (int i = 0; i < size && !mTerminated; ++i) {
                sources.get(i).setDrawPath(true).setCalcMile(true).setCalcSpeed(true).preInit(ground);
            }
        }
    }
    
    /**
     * Stores the selection, makes sure a player exists, and updates the ball's path drawing before
     * handing the list over. initPlayback then leads to the state callbacks that restore progress
     * and play state.
     */
    protected void setSources(List<BaseSource> sources) {
        mSelectSourceList = sources;
        setupPlayer();
        checkBallSource();
        
        if (mPlayer != null) {
            mPlayer.setSource(sources);
            mPlayer.initPlayback();
        } else {
            showToast("播放失败");
        }
    }
    
    /**
     * The ball draws its path when any selected source draws a path; with no selection it draws
     * none. The loop stops at the first source whose DrawPath is true.
     */
    private void checkBallSource() {
        if (mBallSource == null) {
            return;
        }
        
        boolean draw = false;
        
        if (mSelectSourceList == null) {
            mBallSource.setDrawPath(false);
            return;
        }
        
        for (BaseSource source : mSelectSourceList) {
            draw |= source.DrawPath;
            
            if (draw) { // 只要其中有一个需要画轨迹
                break;
            }
        }
        
        mBallSource.setDrawPath(draw);
    }
    
    /**
     * Runs once, and only after MatchPlayerView can return a player. It registers this activity
     * for state callbacks and applies any rate chosen before the player existed.
     */
    private void setupPlayer() {
        if (mPlayer != null) {
            return;
        }
        
        MatchPlayer player = mPlayerView.getPlayer();
        if (player == null) {
            return;
        }
        
        mPlayer = player;
        player.setListener(this);
        mPlayerView.setAutoDestroy(false);
        player.setRate(mRate);
        if (mMode == MODE_GROUP) {
            // Group mode starts with the path draw type. Personal mode keeps the player's default
            // until the user toggles it.
            player.setDrawType(MatchPlayer.DRAW_PATH);
        }
    }
    
    /**
     * Source picker for group mode, built from the activity's home and away lists. Ball sources
     * are kept out of both lists and are always added back by updateSources.
     */
    class SourcePopWindow extends PopupWindow implements OnClickListener {
        
        private MatchSourceAdapter mHomeAdapter;
        private MatchSourceAdapter mAwayAdapter;
        
        public SourcePopWindow(Context context){
            super(context);
            setFocusable(true);//获取焦点
            setBackgroundDrawable(new BitmapDrawable());
            
            View content = LayoutInflater.from(context).inflate(R.layout.dialog_playback_source, null);
            this.setContentView(content);
            setWidth(LayoutParams.MATCH_PARENT);
            setHeight(LayoutParams.MATCH_PARENT);
            
            View view = content.findViewById(R.id.okBtn);
            view.setOnClickListener(this);
            view = content.findViewById(R.id.CancelBTN);
            view.setOnClickListener(this);
            
            ImageView homeBadge = (ImageView) content.findViewById(R.id.HomeBadgeView);
            ImageView awayBadge = (ImageView) content.findViewById(R.id.AwayBadgeView);
            
            if (!TextUtils.isEmpty(mMatch.getHomeBadge())) {
                GlideUtil.displayImage(mMatch.getHomeBadge(), homeBadge);
            }
            if (!TextUtils.isEmpty(mMatch.getAwayBadge())) {
                GlideUtil.displayImage(mMatch.getAwayBadge(), awayBadge);
            }
            
            ListView homeListView = (ListView) content.findViewById(R.id.HomeSourceList);
            ListView awayListView = (ListView) content.findViewById(R.id.AwaySourceList);
            
            // An adapter exists only for a side with at least one source, so the null checks in
            // updateSources and initSelection cover a missing side.
            if (mHomeSources != null) {
                mHomeAdapter = new MatchSourceAdapter(true);
                for (BaseSource source : mHomeSources) {
                    if (!BaseSource.isBall(source)) {
                        mHomeAdapter.add(source);
                    }
                }
                homeListView.setAdapter(mHomeAdapter);
            }
            
            if (mAwaySources != null) {
                mAwayAdapter = new MatchSourceAdapter(false);
                for (BaseSource source : mAwaySources) {
                    if (!BaseSource.isBall(source)) {
                        mAwayAdapter.add(source);
                    }
                }
                awayListView.setAdapter(mAwayAdapter);
            }
        }
        
        /**
         * Saves time and range first so a reload keeps the position. It sets mSourceReset, gathers
         * the selected home and away sources plus the ball, and reloads the player with them.
         */
        private void updateSources() {
            storeProgress();
            mSourceReset = true;
            
            List<BaseSource> selectList = new ArrayList<>();
            List<BaseSource> temp = mHomeAdapter != null ? mHomeAdapter.getSelectList() : null;
            if (temp != null) {
                selectList.addAll(temp);
            }
            temp = mAwayAdapter != null ? mAwayAdapter.getSelectList() : null;
            if (temp != null) {
                selectList.addAll(temp);
            }
            if (mBallSource != null) {
                selectList.add(mBallSource);
            }
            
            setSources(selectList);
        }
        
        /**
         * Marks the sources in the given list as selected in both adapters and refreshes the
         * lists.
         */
        public void initSelection(List<BaseSource> selectSourceList) {
            if (mHomeAdapter != null) {
                mHomeAdapter.initSelect(selectSourceList);
                mHomeAdapter.notifyDataSetChanged();
            }
            if (mAwayAdapter != null) {
                mAwayAdapter.initSelect(selectSourceList);
                mAwayAdapter.notifyDataSetChanged();
            }
        }
        
        /**
         * Any click closes the popup, but only the OK button applies the selection. Closing runs
         * the activity's dismiss listener, which restores play state.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.okBtn:
                updateSources();
                break;
            }
            
            dismiss();
        }
    }
    
    /**
     * Captures the content view's drawing cache, draws the player snapshot at its top-left corner,
     * and writes a PNG to the external storage root. The drawing cache is always destroyed before
     * the toast.
     */
    @Deprecated
    private void screenshot() {
        
        View view = mContentView;
        view.setDrawingCacheEnabled(true);  
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();  
        
        MatchPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        
        Bitmap snapshot = player.getSnapshot();
        if (snapshot != null) {
            int[] location = new int[2];
            mPlayerView.getLocationOnScreen(location);
            
            Canvas canvas = new Canvas(bitmap);
            mPlayerView.getVideoSize();
            canvas.drawBitmap(snapshot, 0, 0, null);
        }
        
        if (bitmap != null) {
            try {
                BitmapHelper.compressToFile(bitmap, new File(Environment.getExternalStorageDirectory(), 
                        "screenshot_all_" + System.currentTimeMillis() + ".png"), 200);
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(TAG, "Fail to screenshot");
            }
        }
        view.destroyDrawingCache();
        showToast("截屏完成");
    }
    
    /**
     * Shows the first selected source's mileage and its speed to two decimals; a speed of 3.456
     * shows as "3.46 m/s". An empty selection leaves the labels unchanged.
     */
    private void updatePersonal() {
        final List<BaseSource> list = mSelectSourceList;
        BaseSource source = list == null || list.size() == 0 ? null : list.get(0);
        if (source == null) {
            return;
        }
        
        mLeftTextView.setText(ConvertUtil.convertMile(source.getMile()));
        mRightTextView.setText(String.format("%.2f m/s", source.getSpeed()));
    }
    
    /**
     * Screen capture through ScreenShoter needs Lollipop, matching the requirement on
     * onActivityResult. The ScreenShoter is created once and reused, and each share installs a new
     * callback on it.
     */
    private void share(final String platform) {
        if (!SDKUtils.hasLollipop()) {
            showToast("暂只支持安卓5.0及以上的设备的分享");
            return;
        }
        
        if (mSharing) {
            showToast("请等待上一次分享完成");
            return;
        }
        
        mSharing = true;
        mProcessImage = false;
        
        if (mScreenShoter == null) {
            mScreenShoter = new ScreenShoter(this);
        }
        
        final long startTime = System.currentTimeMillis();
        mScreenShoter.setCallback(new ICallback<Bitmap>() {
            
            @Override
            public void onSuccess(final Bitmap bitmap) {
                mSharing = false;
                Log.i(TAG, "Screenshot cost: " + (System.currentTimeMillis() - startTime));
                
                if (bitmap == null) {
                    Log.w(TAG, "Fail to screenshot");
                    return;
                }
                
                // Crops the capture to the window's visible frame. For a frame of (0, 72, 1080,
                // 1920) the result is 1080 by 1848 starting 72 px down.
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                final Bitmap screenBitmap = Bitmap.createBitmap(bitmap, frame.left, frame.top, 
                    frame.right - frame.left, frame.bottom - frame.top);
                
                // Personal mode shares the cropped screen at once. Group mode first composes a
                // poster view with stats and match info in the overlay container.
                if (mMode == MODE_PERSONAL) {
                    doShare(platform, screenBitmap);
                } else {
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run() {
                            getLayoutInflater().inflate(R.layout.lt_playback_share_view, mOverlayContainer);
                            // Reads child 0 of the overlay, which is the inflated share view
                            // because doShare clears the overlay after each share.
                            final PlaybackShareView shareView = (PlaybackShareView) mOverlayContainer.getChildAt(0);
                            final ViewTreeObserver viewTreeObserver = shareView.getViewTreeObserver();
                            
                            if (viewTreeObserver == null) {
                                showToast("分享失败");
                                return;
                            }
                            
                            shareView.drawContent(screenBitmap, mStats, mMatch);
                            // Waits for the poster to be laid out before capturing it. The
                            // listener removes itself on API 16 and above, and mProcessImage also
                            // blocks repeat captures. The poster is captured on the UI thread,
                            // while the file write and share run on ThreadExecutor.
                            viewTreeObserver.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                                
                                @Override
                                public void onGlobalLayout() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                                    }
                                    
                                    if (mProcessImage) {
                                        return;
                                    }
                                    
                                    showToast("正在准备分享数据，请稍后...");
                                    mProcessImage = true;
                                    
                                    final ScrollView contentView = (ScrollView) shareView.findViewById(R.id.ScrollView);
                                    
                                    final Bitmap poster = BitmapHelper.getScrollViewBitmap(contentView);
                                    ThreadExecutor.getInstance().execute(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            doShare(platform, poster);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
                
            }
            
            @Override
            public void onFail(Throwable t) {
                mSharing = false;
                t.printStackTrace();
                Log.w(TAG, "Fail to screenshot");
                
                showToast("分享失败：截图出错");
                // Resumes playback if it was running and the player is paused, since no doShare
                // follows to do it.
                restorePlayState(false);
            }
        }).screenShot();
    }
    
    /**
     * Writes the bitmap to a temp PNG and hands its path to ShareService with type 2 and the
     * chosen platform. The bitmap is recycled in finally, so it is freed even when writing or
     * sharing throws. Afterwards the overlay is cleared on the UI thread and play state is
     * restored.
     */
    private void doShare(final String platform, Bitmap bitmap) {
        try {
            File file = FileUtil.createTempFile(".png");
            BitmapHelper.compressToFile(bitmap, file, 0);
            
            ShareContext shareContext = new ShareContext();
            shareContext.setType(2);
            shareContext.setPlatform(platform);
            shareContext.setImage(file.getAbsolutePath());
            ShareService.getInstance().share(shareContext);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Fail to screenshot");
            showToast("分享失败");
        } finally {
            bitmap.recycle();
        }
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MatchPlaybackActivity.this.mOverlayContainer.removeAllViews();
            }
        });
        restorePlayState(false);
    }

    /**
     * Maps player states to UI updates and wraps UI work in runOnUiThread, so it works whichever
     * thread reports the state. State 1 sets the duration and restores saved progress. States 2
     * and 3 show and hide loading, and 3 also resumes play. State 4 starts time polling and shows
     * the pause icon. Every other state falls through to the default branch, which stops polling,
     * shows the play icon and updates the time.
     */
    @Override
    public void onStateChange(final MatchPlayer player, final int state) {
        Log.i(TAG, "State changed: " + state);
        
        boolean complete = false;
        boolean reset = true;
        
        switch (state) {
        case 1:
            final long duration = player.getDuration();
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    updateDuration(duration);
                }
            });
            // Applies any position and range saved by storeProgress before a source reload.
            restoreProgress(); 
            
            if (!mSourceReset) { // 还原播放状态
                mSourceReset = false;
                restorePlayState(true); // 如果不需要reset,则加载完自动播放
            }
            return;
        case 2:
            showLoading();
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    updateTime();
                }
            });
            break;
        case 3:
            hideLoading();
            // Passing true skips the state check, so playback starts if mToPlay is set.
            restorePlayState(true); // 缓冲好之后自动开始播放（可能cancel）
            break;
            
        case 4:
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_TIME_INTERVAL);
                    mPlayBTN.setImageResource(R.drawable.ic_pause);
                }
            });
            return;
        // Falls through: state 6 sets complete, 5 copies it into reset, and -1 adds a toast. State
        // 6 therefore shows the range start, state 5 the current time, and -1 or any unlisted
        // state the range start, since reset begins as true.
        case 6:
            complete = true;
        case 5:
            // completed: jump back to the range start; paused: keep the current time
            reset = complete;
        case -1:
            if (state == -1) {
                showToast("播放出错");
            }
        default:
            // Final copy so the Runnable can read the value.
            final boolean reset2 = reset;
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    mHandler.removeMessages(UPDATE_TIME);
                    mPlayBTN.setImageResource(R.drawable.ic_play);
                    updateTime(reset2 ? player.getRange()[0] : player.getTime(), player.getDuration());
                }
            });
            return;
        }
    }
    
    /**
     * Runs on the thread that built the activity. UPDATE_TIME refreshes the time and re-posts
     * itself until the stop branch of onStateChange removes it. SEEK_TO seeks, refreshes the time,
     * and restarts polling from a clean queue.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case UPDATE_TIME:
                updateTime();
                mHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_TIME_INTERVAL);
                break;
                
            case SEEK_TO:
                // mPlayer is set here, because onProgressChanged posts SEEK_TO only when a player
                // exists.
                mPlayer.seekTo((Long) msg.obj);
                updateTime();

                mHandler.removeMessages(UPDATE_TIME);
                mHandler.sendEmptyMessageDelayed(UPDATE_TIME, UPDATE_TIME_INTERVAL);
                break;

            default:
                break;
            }
            // Returning false also lets the Handler's own handleMessage run, which does nothing
            // here.
            return false;
        }    
    });
    
    private void updateTime() {
        MatchPlayer player = mPlayer;
        if (player == null) {
            return;
        }
        
        updateTime(player.getTime(), player.getDuration());
    }
    
    /**
     * Moves the label and seek bar to the given position, then refreshes the per-mode figures,
     * which read the sources' current values.
     */
    private void updateTime(long currentPosition, long duration) {
        mTimeView.setText(DateUtil.getTimeByMillisecond(currentPosition));
        mSeekBar.setProgress((int)currentPosition);
        
        if (mMode == MODE_GROUP) {
            updateGroup();
            updateScore(currentPosition);
        } else {
            updatePersonal();
        }
    }

    /**
     * Scans every event and keeps the last score change at or before the position, so it depends
     * on events being in time order. With "1:0" at 60000 and "1:1" at 120000, position 90000 shows
     * "1:0", and anything before 60000 shows "0:0".
     */
    private void updateScore(long currentPosition) {
        List<MatchEvent> events = getEvents();
        int size = events == null ? 0 : events.size();
        
        String score = "0:0";
        if (size > 0) {
            for (MatchEvent event : events) {
                if (event.Type == MatchEvent.EVENT_SCORE_CHANGE && currentPosition >= event.Time) {
                    score = event.getStringParam();
                }
            }
        }
        
        mScoreView.setText(score);
    }
    
    /**
     * Adds the mileage of selected sources, with the home team on the left and any other non-empty
     * team id on the right. Sources with an empty team id are skipped.
     */
    private void updateGroup() {
        List<BaseSource> sources = mSelectSourceList;
        String homeTeamId = mMatch.getHomeId();
        long leftMile = 0;
        long rightMile = 0;
        
        if (sources != null) {
            for (BaseSource source : sources) {
                if (!TextUtils.isEmpty(source.getTeamId())) {
                    if (TextUtils.equals(source.getTeamId(), homeTeamId)) {
                        leftMile += source.getMile();
                    } else {
                        rightMile += source.getMile();
                    }
                }
            }
        }
        
        mLeftTextView.setText(ConvertUtil.convertMile(leftMile));
        mRightTextView.setText(ConvertUtil.convertMile(rightMile));
    }
    
    /**
     * A zero or negative duration leaves the label and the seek bar max unchanged.
     */
    private void updateDuration(long duration) {
        if (duration > 0) {
            mDurationView.setText(DateUtil.getTimeByMillisecond(duration));
            mSeekBar.setMax((int) duration);
        }
    }

    /**
     * The two range thumbs of the seek bar set the player's play range directly, with no delay.
     */
    @Override
    public void onStartProgressChanged(RangeSeekBar seekBar, int progress) {
        MatchPlayer player = mPlayer;
        if (player != null) {
            player.setRangeStart(progress);
        }
    }

    @Override
    public void onEndProgressChanged(RangeSeekBar seekBar, int progress) {
        MatchPlayer player = mPlayer;
        if (player != null) {
            player.setRangeEnd(progress);
        }
    }
    
    /**
     * Reacts only to user drags and cancels any pending seek and time polling. A seek fires 500 ms
     * after the last change: dragging through 10000, 12000 and 15000 within that time seeks once,
     * to 15000. With no duration, polling stays stopped and nothing is scheduled.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        
        MatchPlayer player = mPlayer;
        
        if (player != null) {
            long duration = player.getDuration();
            
            mHandler.removeMessages(SEEK_TO);
            mHandler.removeMessages(UPDATE_TIME);
            
            if (duration <= 0) {
                return;
            }
            
            Message msg = mHandler.obtainMessage(SEEK_TO, Long.valueOf(progress));
            mHandler.sendMessageDelayed(msg, SEEK_TO_DELAY);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saves range and time; without a player, earlier saved values stay in place.
     */
    protected void storeProgress() {
        MatchPlayer player = mPlayer;
        
        if (player != null) {
            mRange = player.getRange();
            mToSeek = player.getTime();
        }
    }
    
    /**
     * Pauses a playing player and sets mToPlay to true; otherwise sets it to false. A second call
     * while paused therefore overwrites a true value with false.
     */
    protected void storePlayState() {
        MatchPlayer player = mPlayer;
        
        if (player != null && player.isPlaying()) {
            player.pause();
            mToPlay = true;
        } else {
            mToPlay = false;
        }
    }
    
    /**
     * Restores values saved by storeProgress and clears each after use, so they apply once. A
     * saved position of 0 is not seeked to.
     */
    protected void restoreProgress() {
        MatchPlayer player = mPlayer;
        
        if (player == null) {
            return;
        }
        long seek = mToSeek;
        
        if (seek > 0) {
            player.seekTo(seek);
            mToSeek = 0;
        }
        
        long[] range = mRange;
        if (range != null) {
            player.setRange(range[0], range[1]);
            mRange = null;
        }
    }
    
    /**
     * With delay false it resumes only a player in state 5; state callbacks pass true to skip that
     * check. mToPlay is cleared before start, so one store leads to at most one resume.
     */
    protected void restorePlayState(boolean delay) {
        MatchPlayer player = mPlayer;
        
        // without delay, only a paused player is resumed
        if (!mToPlay || player == null || 
            (!delay && player.getState() != 5)) {
            return;
        }
        
        mToPlay = false;
        player.start();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        ScreenShoter shoter = mScreenShoter;
        // ScreenShoter handles its own capture request result first, before any other handling.
        if (shoter != null && shoter.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
    }
}
