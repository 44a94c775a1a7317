/*
 * Plays back timed coordinate tracks from a list of BaseSource objects as an animation on an
 * Android Surface. setSource builds a loader task that runs on the single-thread executor,
 * initialises the sources and derives the shared time range. start then schedules mPlaybackRunner
 * at a fixed rate on a separate scheduler thread. Each tick advances mCurTime by one window
 * (refresh interval times rate) and hands DrawRunner to the executor, which paints each source's
 * points in that window onto two offscreen bitmaps and copies both to the surface. The caller,
 * scheduler and executor threads share the clock, range, endpoint map and bitmaps, so drawing,
 * screen resets and clock updates hold the player's lock, and state changes go out to
 * PlaybackListener as integer codes.
 */
package com.pelvovio.player;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Surface;

import com.pelvovio.R;
import com.pelvovio.consts.Config;
import com.pelvovio.data.bean.place.Coordinate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MatchPlayer implements PlaybackState
{
	private final static String TAG = "MatchPlayer";
	/**
	 * Frame rates for setFps; the tick interval is 1000 divided by the rate, truncated to whole
	 * milliseconds.
	 */
	public final static float FPS_10 = 10F;
	public final static float FPS_15 = 15F;
	public final static float FPS_25 = 25F;
	public final static float FPS_30 = 29.973F;
	/**
	 * One scheduler thread fires mPlaybackRunner. It only computes the time window and leaves the
	 * drawing to mExecuteService.
	 */
	private ScheduledExecutorService mScheduleService;
	private ScheduledFuture mScheduleFuture;
	/**
	 * One worker thread runs the loader, seek and scheduled draw tasks, so these never overlap
	 * each other.
	 */
	private ExecutorService mExecuteService;
	private Future<?> mDrawFuture;
	/**
	 * One reused instance; draw(boolean) overwrites its parameters before every submit or direct
	 * run.
	 */
	private DrawRunner mDrawRunner;
	private ArrayList<BaseSource> mSourceList;
	/**
	 * Last coordinate drawn per source, so the next window's path continues from it and a source
	 * with no new points keeps its marker. Guarded by its own lock.
	 */
	private HashMap<BaseSource, Coordinate> mEndPointMap;
	private PlaybackListener mPlaybackListener;
	/**显示表面*/
	private Surface mSurface;
	/**帧率*/
	private float mFPS = FPS_15;
	/**当前刷新间隔*/
	private long mRefreshInterval = 0;
	/**播放倍速*/
	private int mRate;
	/**刷新调度延迟*/
	private long mScheduleDelay = 0;
	/**采样频率*/
	private int mSampleRate = 0;
	/**显示宽度*/
	private int mDisplayWidth = 0;
	/**显示高度*/
	private int mDisplayHeight = 0;
	/**显示边缘填充*/
	private int mDisplayPadding = 0;
	private int mDrawType = 0;
	/**画点*/
	public final static int DRAW_POINT = 0;
	/**画轨迹*/
	public final static int DRAW_PATH = DRAW_POINT + 1;
	/**画笔*/
	private Paint mPaint;
	private Paint mTextPaint;
	private Canvas mTempCanvas1;
	private Canvas mTempCanvas2;
	private PorterDuffXfermode mDrawModeSRC;
	private PorterDuffXfermode mDrawModeCLEAR;
	private Drawable mBackgroundDrawable;
	private Drawable mBallDrawable;
	private float mNumberSize;
	private float mCircleRadius;
	private float mLineWidth;
	/**状态*/
	private volatile int mState;
	/**
	 * Persistent layer holding the background, trails and markers of sources at their last point.
	 * mCacheCanvas2 is cleared every frame and holds the moving markers; both are copied to the
	 * surface in that order.
	 */
	private Bitmap mCacheCanvas1;
	private Bitmap mCacheCanvas2;
	private long mDuration;
	/**
	 * Absolute bounds in source time; public methods take and return times relative to
	 * mRelativeTime, the earliest source start.
	 */
	private long mRangeStart;
	private long mRangeEnd;
	private long mRelativeTime;
	/**
	 * Absolute playback clock, moved to the end of each window before that window is drawn.
	 */
	private volatile long mCurTime;
	/**请求重置屏幕*/
	private boolean mReqResetScreen = false;
	private Rect mTempRect;
	/**Path*/
	private Path mPath;
	private Point[] mPointArray;
	/**等待播放*/
	private boolean mWaitingPlay = false;
	private boolean mReleased = false;
	private int mDrawIndex = 0;
	/**
	 * Runs on the scheduler thread; logs the gap since the previous tick, then starts the next
	 * frame.
	 */
	private Runnable mPlaybackRunner = new Runnable()
	{
		long mLastTime;

		@Override
		public void run()
		{
			long time = System.currentTimeMillis();
			Log.i(TAG, "Request draw: " + (time - mLastTime));
			mLastTime = time;
			draw(true);
		}
	};
	private class DrawRunner implements Runnable
	{
		private long mStartTime;
		private long mEndTime;
		private long mDuration;

		/**
		 * IllegalArgumentException is dropped and the frame is skipped; any other failure stops
		 * playback and sets state -1 through error.
		 */
		@Override
		public void run()
		{
			try
			{
				draw(mStartTime, mEndTime, mDuration);
			}
			catch (java.lang.IllegalArgumentException e)
			{
			}
			catch (Exception e)
			{
				if (Config.DEBUG)
				{
					e.printStackTrace();
				}
				error(e);
			}
		}

		public Runnable setParam(long startTime, long endTime, long duration)
		{
			mStartTime = startTime;
			mEndTime = endTime;
			mDuration = duration;
			return this;
		}
	}
	/**
	 * Loader shared by every initPlayback call. mFinish stays false when init throws, so a later
	 * call retries the load.
	 */
	private abstract class PlaybackInit implements Runnable
	{
		private boolean mFinish = false;

		protected abstract void init();

		public boolean isFinish()
		{
			return mFinish;
		}

		@Override
		public void run()
		{
			try
			{
				// The first run loads the sources. A repeated run returns early if the state is
				// already 1 or beyond; otherwise it only sets state 1 again.
				if (!mFinish)
				{
					init();
					mFinish = true;
				}
				else if (mState >= 1)
				{
					return;
				}
				// 状态: 可开始播放
				updateState(1);
				// A start() call made before loading finished leaves mWaitingPlay set, so playback
				// begins as soon as state 1 is reached.
				if (mWaitingPlay)
				{
					doStart(false);
					return;
				}
			}
			catch (Exception e)
			{
				Log.i(TAG, "Init playback error");
				e.printStackTrace();
				// 状态: 错误
				updateState(-1);
				return;
			}
			mFinish = true;
		}
	}
	private PlaybackInit mPlaybackInit;

	/**
	 * 构造函数
	 * @param context Context
	 */
	public MatchPlayer(Context context)
	{
		mScheduleService = Executors.newScheduledThreadPool(1);
		mExecuteService = Executors.newSingleThreadExecutor();
		mDrawRunner = new DrawRunner();
		mSourceList = new ArrayList<BaseSource>();
		mEndPointMap = new HashMap<BaseSource, Coordinate>();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#FFFFFF"));
		mPaint.setDither(true);
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.parseColor("#FFFFFF"));
		mTempCanvas1 = new Canvas();
		mTempCanvas2 = new Canvas();
		mDrawModeSRC = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		mDrawModeCLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
		Resources res = context.getResources();
		mBackgroundDrawable = res.getDrawable(R.drawable.bg_player);
		mBallDrawable = res.getDrawable(R.drawable.ic_ball);
		mRate = 1;
		mCircleRadius = res.getDimension(R.dimen.CircleRadius);
		mNumberSize = res.getDimension(R.dimen.NumberSize);
		mLineWidth = res.getDimension(R.dimen.LineWidth);
		mDisplayPadding = res.getDimensionPixelSize(R.dimen.Padding);
		reset();
	}

	/**
	 * 1000 divided by a float rate, then truncated: FPS_15 gives 66 ms and FPS_30 gives 33 ms. A
	 * changed interval drops the saved delay, so the next schedule fires at once.
	 */
	protected long calcRefreshInterval()
	{
		long interval = (long) (1000 / mFPS);
		if (mRefreshInterval != interval)
		{
			mScheduleDelay = 0;
			mRefreshInterval = interval;
		}
		return interval;
	}

	/**
	 * Interrupts a draw that is still running; a finished future is left in place.
	 */
	protected synchronized void cancelLastDraw()
	{
		if (mDrawFuture != null)
		{
			if (!mDrawFuture.isDone())
			{
				mDrawFuture.cancel(true);
				mDrawFuture = null;
			}
		}
	}

	protected synchronized void cancelSchedule()
	{
		if (mScheduleFuture != null)
		{
			// Keeps the time left until the next tick, so resuming after a pause fires at the same
			// phase rather than at once.
			mScheduleDelay = mScheduleFuture.getDelay(TimeUnit.MILLISECONDS);
			mScheduleFuture.cancel(true);
			mScheduleFuture = null;
		}
		cancelLastDraw();
	}

	private Point convertPoint(Coordinate coord)
	{
		return Utils.convertPoint(coord, mDisplayWidth, mDisplayHeight, mDisplayPadding);
	}

	/**
	 * If the clock is at or past the range end, it is first rewound to the range start. A restart
	 * after a seek sets state 4 without notifying the listener.
	 */
	protected synchronized void doStart(boolean fromSeek)
	{
		if (mCurTime >= mRangeEnd)
		{
			reset(false);
		}
		mWaitingPlay = false;
		long interval = calcRefreshInterval();
		// 状态: 开始播放
		updateState(4, !fromSeek);
		Log.i(TAG, "Start play, fps:" + mFPS + " interval: " + interval);
		mScheduleFuture = mScheduleService.scheduleAtFixedRate(mPlaybackRunner
			, mScheduleDelay, interval, TimeUnit.MILLISECONDS);
	}

	protected void draw(long startTime, long endTime, long duration)
	{
		Surface surface = mSurface;
		if (surface == null)
		{
			return;
		}
		Log.i(TAG, "Draw [" + startTime + "," + endTime + "]");
		// Negative sample rates are passed on as 0.
		int sampleRate = mSampleRate > 0 ? mSampleRate : 0;
		Canvas canvas1 = mTempCanvas1;
		Canvas canvas2 = mTempCanvas2;
		Paint paint = mPaint;
		synchronized (this)
		{
			mDrawIndex = 0;
			// State 2 is allowed so that the frame requested by seekTo is rendered before playback
			// resumes.
			if (!mReleased && (mState == 4 || mState == 2))
			{
				// A window that starts at or beyond the end means the range is used up, so
				// playback pauses and the last frame stays on screen.
				if (startTime >= duration)
				{
					pause();
					return;
				}
				// After a reset request both layers are cleared and the background is redrawn.
				// Otherwise only the moving-marker layer is cleared, so trails build up.
				if (mReqResetScreen)
				{
					mReqResetScreen = false;
					resetScreen();
				}
				else
				{
					paint.setXfermode(mDrawModeCLEAR);
					canvas2.drawPaint(paint);
					paint.setXfermode(mDrawModeSRC);
				}
				drawMatches(canvas1, canvas2, startTime, endTime, sampleRate);
				Canvas canvas = surface.lockCanvas(null);
				canvas.drawBitmap(mCacheCanvas1, 0, 0, null);
				canvas.drawBitmap(mCacheCanvas2, 0, 0, null);
				surface.unlockCanvasAndPost(canvas);
				Log.i(TAG, " Draw finished [" + startTime + "," + endTime + "]");
			}
		}
	}

	/**
	 * Takes the next window from the shared clock and moves the clock to the window's end before
	 * drawing. Example: clock 1000, interval 66, rate 2 gives the window [1000, 1132], clamped to
	 * mRangeEnd. A scheduled call draws on the executor; false draws on the calling thread.
	 */
	protected void draw(boolean fromSchedule)
	{
		cancelLastDraw();
		long startTime;
		long endTime;
		long duration;
		duration = mRangeEnd;
		startTime = mCurTime;
		endTime = startTime + mRefreshInterval * mRate;
		if (endTime > duration)
		{
			endTime = duration;
		}
		updateCurTime(endTime);
		mDrawRunner.setParam(startTime, endTime, duration);
		if (fromSchedule)
		{
			mDrawFuture = mExecuteService.submit(mDrawRunner);
		}
		else
		{
			mDrawRunner.run();
		}
	}

	/**
	 * Paints the background into the persistent layer and shows that layer alone. An
	 * IllegalArgumentException from the surface is dropped; any other failure flags a screen reset
	 * for the next frame.
	 */
	private void drawBG()
	{
		Surface surface = mSurface;
		if (surface == null)
		{
			return;
		}
		if (mBackgroundDrawable != null)
		{
			mBackgroundDrawable.setBounds(0, 0, mDisplayWidth, mDisplayHeight);
			mBackgroundDrawable.draw(mTempCanvas1);
		}
		try
		{
			synchronized (this)
			{
				Canvas canvas = surface.lockCanvas(null);
				canvas.drawBitmap(mCacheCanvas1, 0, 0, null);
				surface.unlockCanvasAndPost(canvas);
			}
		}
		catch (java.lang.IllegalArgumentException e)
		{
		}
		catch (Exception e)
		{
			e.printStackTrace();
			mReqResetScreen = true;
		}
	}

	protected void drawMatches(Canvas canvas1, Canvas canvas2, long startTime, long endTime,
		int sampleRate)
	{
		Paint paint = mPaint;
		ArrayList<BaseSource> sourceList = mSourceList;
		int size = sourceList.size();
		// With no sources, playback is stopped and the loop below draws nothing.
		if (size == 0)
		{
			stop();
		}
		for (int v = 0; v < size; v++)
		{
			drawSingleMatch(canvas1, canvas2, paint, sourceList.get(v), startTime, endTime, sampleRate);
		}
	}

	/**
	 * Draws one source's points for the window onto the layers and records the last coordinate
	 * drawn in mEndPointMap.
	 */
	protected void drawSingleMatch(
		Canvas canvas1, Canvas canvas2, Paint paint
		, BaseSource source, long startTime, long endTime, int sampleRate
		)
	{
		int i;
		int size;
		Coordinate lastCoord = null;
		List<Coordinate> pointList = source.getPoints(startTime, endTime, sampleRate);
		size = pointList == null ? 0 : pointList.size();
		synchronized (mEndPointMap)
		{
			// With no new points, the marker is redrawn at the stored position, or nothing is
			// drawn if the source has never been drawn.
			if (size == 0)
			{
				lastCoord = mEndPointMap.get(source);
				if (lastCoord == null)
				{
					return;
				}
			}
			mDrawIndex++;
			paint.setColor(source.getColor());
			// Path mode needs both draw type DRAW_PATH and the source's DrawPath flag; otherwise
			// only the marker is drawn.
			if (size > 0 && mDrawType == DRAW_PATH && source.DrawPath)
			{
				int p;
				Point point;
				Point pointStart;
				paint.setStrokeWidth(mLineWidth);
				paint.setStyle(Paint.Style.STROKE);
				ensurePathEnv();
				mPath.reset();
				Point[] pointArray = mPointArray;
				lastCoord = mEndPointMap.get(source);
				// Starting from the previous window's end point joins the new path to the existing
				// trail.
				if (lastCoord != null)
				{
					pointStart = convertPoint(lastCoord);
					mPath.moveTo(pointStart.x, pointStart.y);
				}
				Coordinate endCoord = null;
				for (i = 0; i < size; i++)
				{
					endCoord = pointList.get(i);
					point = convertPoint(endCoord);
					pointArray[1] = point;
					if (lastCoord != null)
					{
						pointStart = convertPoint(lastCoord);
						pointArray[0] = pointStart;
					}
					else
					{
						// 第一个点开始
						// 起点==终点
						pointArray[0] = point;
						mPath.moveTo(point.x, point.y);
					}
					// Each point adds a cubic curve from the point through the next one to the one
					// after, repeating the last point when the list runs out. With points a, b, c:
					// i=0 gives cubicTo(a, b, c), i=1 gives (b, c, c) and i=2 gives (c, c, c).
					p = i + 1;
					if (p < size)
					{
						point = convertPoint(pointList.get(p));
						pointArray[2] = point;
						p = i + 2;
						if (p < size)
						{
							point = convertPoint(pointList.get(p));
						}
						pointArray[3] = point;
					}
					else
					{
						pointArray[2] = point;
						pointArray[3] = point;
					}
					mPath.cubicTo(pointArray[1].x, pointArray[1].y, pointArray[2].x,
						pointArray[2].y, pointArray[3].x, pointArray[3].y);
					lastCoord = endCoord;
					// Stops adding segments once the clock has moved beyond this window, which
					// happens when later ticks overtake a slow draw.
					if (mCurTime > endTime)
					{
						break;
					}
				}
				canvas1.drawPath(mPath, paint);
			}
			// In point mode the marker goes to the window's last point. The list is non-empty
			// here, because an empty window with no stored end point has already returned.
			if (lastCoord == null)
			{
				lastCoord = pointList.get(size - 1);
			}
			mEndPointMap.put(source, lastCoord);
			Point point = convertPoint(lastCoord);
			// Sources other than the ball get a filled circle with their number; the ball is drawn
			// with mBallDrawable.
			if (!BaseSource.isBall(source))
			{
				paint.setStyle(Paint.Style.FILL);
				// 未到最后一个点时画在每帧清理的图层上
				canvas1 = lastCoord.index < source.getPointsCount() - 1 ? canvas2 : canvas1;
				canvas1.drawCircle(point.x, point.y, mCircleRadius, paint);
				String text = source.getNumber();
				if (text != null)
				{
					Paint textPaint = mTextPaint;
					textPaint.setTextSize(mNumberSize);
					textPaint.setTextAlign(Paint.Align.CENTER);
					ensureRect();
					Rect bounds = mTempRect;
					textPaint.getTextBounds(text, 0, text.length(), bounds);
					// The paint centres the text horizontally. Adding 45% of the bound height
					// lowers the baseline so the digits sit about the circle centre, with a small
					// left shift of 4.5% of the width.
					canvas1.drawText(text, point.x - bounds.width() * 0.045F, point.y
						+ bounds.height() * 0.45F, textPaint);
				}
			}
			else
			{
				Drawable drawable = mBallDrawable;
				if (drawable == null)
				{
					return;
				}
				// Half the drawable's intrinsic height, capped by the circle radius. For example,
				// intrinsic height 40 and radius 12.5 give a 24 by 24 square around the point.
				i = drawable.getIntrinsicHeight() / 2;
				if (i > (int) mCircleRadius)
				{
					i = (int) mCircleRadius;
				}
				drawable.setBounds(point.x - i, point.y - i, point.x + i, point.y + i);
				// Same layer rule as for circles: a moving ball is cleared every frame, and the
				// final one stays.
				drawable.draw(lastCoord.index < source.getPointsCount() - 1 ? canvas2 : canvas1);
			}
		}
	}

	private void ensurePathEnv()
	{
		if (mPath == null)
		{
			mPath = new Path();
			mPointArray = new Point[4];
		}
	}

	private void ensureRect()
	{
		if (mTempRect == null)
		{
			mTempRect = new Rect();
		}
	}

	/**
	 * Cancels the schedule, rewinds to the range start and reports state -1; the sources stay
	 * loaded.
	 */
	protected void error(Throwable t)
	{
		mWaitingPlay = false;
		cancelSchedule();
		reset(false);
		updateState(-1);
	}

	public int getDrawType()
	{
		return mDrawType;
	}

	public Drawable getBackgroundDrawable()
	{
		return mBackgroundDrawable;
	}

	/**
	 * Span from the earliest source start to the latest end, never negative.
	 */
	public long getDuration()
	{
		long duration = mDuration - mRelativeTime;
		return duration < 0 ? 0 : duration;
	}

	/**
	 * The range in relative times; for example, absolute [1800, 4000] with offset 800 gives [1000,
	 * 3200].
	 */
	public long[] getRange()
	{
		return new long[]
		{ mRangeStart - mRelativeTime, mRangeEnd - mRelativeTime };
	}

	public int getRate()
	{
		return mRate;
	}

	/**
	 * 获取快照
	 * @return Bitmap
	 */
	public Bitmap getSnapshot()
	{
		// Copies the persistent layer and draws the moving layer over it, giving the last
		// composited frame. Returns null before a display size is set or after release.
		int width = mDisplayWidth;
		int height = mDisplayHeight;
		if (width > 0 && height > 0 && mCacheCanvas1 != null)
		{
			Bitmap bitmap = Bitmap.createBitmap(mCacheCanvas1);
			Canvas canvas = new Canvas(bitmap);
			if (mCacheCanvas2 != null)
			{
				canvas.drawBitmap(mCacheCanvas2, 0, 0, null);
			}
			return bitmap;
		}
		return null;
	}

	public int getState()
	{
		return mState;
	}

	public long getTime()
	{
		long time = mCurTime - mRelativeTime;
		return time < 0 ? 0 : time;
	}

	/**
	 * Runs the loader on the executor, after any draw or seek task already queued.
	 */
	public void initPlayback()
	{
		if (mPlaybackInit != null)
		{
			mExecuteService.execute(mPlaybackInit);
		}
		else
		{
			Log.w(TAG, "No source set.");
		}
	}

	public boolean isPlaying()
	{
		return mState == 4;
	}

	public void pause()
	{
		pause(false);
	}

	/**
	 * Cancels ticks and any running draw. Only states 2 to 5 move to 5, and a pause made by a seek
	 * does not notify the listener.
	 */
	protected void pause(boolean fromSeek)
	{
		mWaitingPlay = false;
		cancelSchedule();
		if (mState >= 2 && mState < 6)
		{
			updateState(5, !fromSeek);
		}
	}

	/**
	 * 释放
	 */
	public void release()
	{
		// The lock makes release run once and stops the bitmaps from being recycled in the middle
		// of a draw.
		synchronized (this)
		{
			if (mReleased)
			{
				return;
			}
			mReleased = true;
			releaseCanvasCache();
		}
		if (mScheduleService != null)
		{
			mScheduleService.shutdown();
			mScheduleService = null;
		}
		if (mExecuteService != null)
		{
			mExecuteService.shutdown();
			mExecuteService = null;
		}
		reset();
	}

	private void releaseCanvasCache()
	{
		if (mCacheCanvas1 != null)
		{
			mCacheCanvas1.recycle();
			mCacheCanvas1 = null;
		}
		if (mCacheCanvas2 != null)
		{
			mCacheCanvas2.recycle();
			mCacheCanvas2 = null;
		}
	}

	private void releaseSources()
	{
		synchronized (this)
		{
			ArrayList<BaseSource> sourceList = mSourceList;
			for (BaseSource source : sourceList)
			{
				source.release();
			}
			sourceList.clear();
		}
	}

	/**
	 * 重置播放器
	 */
	public void reset()
	{
		reset(true);
	}

	/**
	 * true clears the range, the clock and the sources and sets state 0 without notifying. false
	 * resets each source and rewinds the clock to the range start. Both clear the layers unless
	 * the player is released.
	 */
	protected void reset(boolean reset)
	{
		if (reset)
		{
			mRangeStart = 0;
			mRangeEnd = 0;
			mDuration = 0;
			updateCurTime(0);
			mState = 0;
			releaseSources();
		}
		else
		{
			resetSources();
			updateCurTime(mRangeStart);
		}
		if (!mReleased)
		{
			resetScreen();
		}
		mScheduleDelay = 0;
		mReqResetScreen = false;
	}

	protected synchronized void resetScreen()
	{
		int width = mDisplayWidth;
		int height = mDisplayHeight;
		// No cache exists until a positive display size is set. The first call allocates two
		// ARGB_8888 layers of 4 bytes per pixel, about 8.3 MB each at 1080×1920. Later calls with
		// the same size only clear them; a new size allocates them again.
		if (width <= 0 || height <= 0)
		{
			return;
		}
		if (mCacheCanvas1 != null && mCacheCanvas1.getWidth() == width
			&& mCacheCanvas1.getHeight() == height)
		{
			Paint paint = mPaint;
			//清理
			paint.setXfermode(mDrawModeCLEAR);
			mTempCanvas1.drawPaint(paint);
			mTempCanvas2.drawPaint(paint);
			paint.setXfermode(mDrawModeSRC);
		}
		else
		{
			releaseCanvasCache();
			mCacheCanvas1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCacheCanvas2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mTempCanvas1.setBitmap(mCacheCanvas1);
			mTempCanvas2.setBitmap(mCacheCanvas2);
		}
		drawBG();
	}

	private void resetSources()
	{
		synchronized (this)
		{
			for (BaseSource source : mSourceList)
			{
				source.reset();
			}
		}
		synchronized (mEndPointMap)
		{
			mEndPointMap.clear();
		}
	}

	/**
	 * Accepted only after loading and never while a seek is pending (state 2). The target time is
	 * relative and must lie inside the current range.
	 */
	public void seekTo(final long time)
	{
		if (mState < 1 || mState == 2)
		{
			return;
		}
		final long realTime = mRelativeTime + time;
		if (realTime >= mRangeStart && realTime <= mRangeEnd)
		{
			final boolean isPlaying = isPlaying();
			if (isPlaying)
			{
				// Paused without notifying, so the listener sees state 2 and then 3 rather than a
				// pause.
				pause(true);
			}
			cancelLastDraw();
			updateCurTime(realTime);
			updateState(2);
			mReqResetScreen = true;
			mDrawFuture = mExecuteService.submit(new Runnable()
			{
				@Override
				public void run()
				{
					// Sources are reset and end points cleared, so the frame starts a fresh trail
					// at the target time.
					resetSources();
					calcRefreshInterval();
					updateCurTime(realTime);
					draw(false);
					updateState(3);
					// Restarts if playback was running and no stop came in meanwhile, or if
					// start() was called during the seek. At or beyond the end it pauses instead.
					if ((isPlaying && mState < 6) || mWaitingPlay)
					{
						if (realTime < mDuration)
						{
							doStart(true);
						}
						else
						{
							pause();
						}
					}
				}
			});
		}
	}

	/**
	 * 设置背景图片
	 * @param drawable Drawable
	 */
	public void setBackgroundDrawable(Drawable drawable)
	{
		mBackgroundDrawable = drawable;
	}
	
	/**
	 * 设置球
	 * @param ballDrawable Drawable
	 */
	public void setBallDrawable(Drawable ballDrawable)
	{
		mBallDrawable = ballDrawable;
	}

	public void setCircleRadius(float radius)
	{
		mCircleRadius = radius;
	}

	public void setDisplay(Surface surface)
	{
		mSurface = surface;
		resetScreen();
	}

	public void setDisplay(Surface surface, int width, int height)
	{
		mSurface = surface;
		setDisplaySize(width, height);
	}

	public synchronized void setDisplaySize(int width, int height)
	{
		mDisplayWidth = width;
		mDisplayHeight = height;
		resetScreen();
	}

	/**
	 * Requests a full clear, so trails from the previous mode are removed at the next frame.
	 */
	public void setDrawType(int type)
	{
		mDrawType = type;
		mReqResetScreen = true;
	}

	/**
	 * duration here is an absolute end time; the range runs from start to it, and getDuration
	 * turns it into a relative length.
	 */
	protected void setDuration(long duration, long start)
	{
		mRangeStart = start;
		mDuration = duration;
		mRangeEnd = duration;
		mRelativeTime = start;
	}

	public void setFps(float fps)
	{
		mFPS = fps;
	}

	public void setLineWidth(float lineWidth)
	{
		mLineWidth = lineWidth;
	}

	public void setListener(PlaybackListener listener)
	{
		mPlaybackListener = listener;
	}

	public void setNumberSize(float numberSize)
	{
		mNumberSize = numberSize;
	}

	public void setPadding(float padding)
	{
		mDisplayPadding = (int) padding;
	}

	public void setRange(long start, long end)
	{
		setRangeStart(start);
		setRangeEnd(end);
	}

	/**
	 * Ignored when the new end is past the latest source end. If it falls below the clock, the
	 * clock moves back and the screen is cleared.
	 */
	public void setRangeEnd(long endTime)
	{
		long time = mRelativeTime + endTime;
		if (time <= mDuration)
		{
			mRangeEnd = time;
			if (time < mCurTime)
			{
				updateCurTime(time);
				mReqResetScreen = true;
			}
		}
	}

	/**
	 * If the new start is at or after the clock, the clock jumps to it and the screen is cleared.
	 */
	public void setRangeStart(long startTime)
	{
		mRangeStart = mRelativeTime + startTime;
		if (mRangeStart >= mCurTime)
		{
			updateCurTime(mRangeStart);
			mReqResetScreen = true;
		}
	}

	public void setRate(int rate)
	{
		mRate = rate;
	}

	public void setSampleRate(int rate)
	{
		mSampleRate = rate;
	}

	/**
	 * Stops and clears the player, then prepares the loader; nothing loads until start or
	 * initPlayback is called. A null or empty list leaves the player empty.
	 */
	public void setSource(final List<BaseSource> sources)
	{
		stop();
		reset();
		if (sources == null || sources.size() == 0)
		{
			return;
		}
		mPlaybackInit = new PlaybackInit()
		{
			@Override
			protected void init()
			{
				/**数据源列表*/
				ArrayList<BaseSource> sourceList = mSourceList;
				long start = -1;
				long end = -1;
				try
				{
					int size = sources.size();
					for (int v = 0; v < size; v++)
					{
						BaseSource source = sources.get(v);
						if (source == null)
						{
							continue;
						}
						source.init();
						// Sources without a positive duration are dropped. The range runs from the
						// earliest start to the latest end: spans [1000, 5000] and [800, 4000]
						// give start 800 and end 5000, so getDuration returns 4200.
						if (source.getDuration() > 0)
						{
							sourceList.add(source);
							if (end == -1 || end < source.getEndTime())
							{
								end = source.getEndTime();
							}
							if (start <= -1 || source.getStartTime() < start)
							{
								start = source.getStartTime();
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// Sources already loaded are discarded and the failure is rethrown, so
					// PlaybackInit sets state -1.
					sourceList.clear();
					throw new RuntimeException(e);
				}
				setTime(start, start);
				setDuration(end, start);
			}
		};
	}

	protected void setTime(long time, long start)
	{
		updateCurTime(time);
		mRangeStart = start;
		mRelativeTime = start;
	}

	/**
	 * During a seek (state 2) the request is handed to the seek task. Before loading, it triggers
	 * initPlayback, and playback begins once state 1 is set.
	 */
	public void start()
	{
		if (isPlaying())
		{
			return;
		}
		if (mState == 2)
		{
			mWaitingPlay = true;
		}
		else if (mState >= 1)
		{
			doStart(false);
		}
		else
		{
			mWaitingPlay = true;
			initPlayback();
		}
	}

	/**
	 * Rewinds to the range start and keeps the sources loaded; only a playing or paused player
	 * reports state 6.
	 */
	public void stop()
	{
		mWaitingPlay = false;
		cancelSchedule();
		reset(false);
		if (mState >= 4 && mState < 6)
		{
			updateState(6);
		}
	}

	protected synchronized void updateCurTime(long time)
	{
		mCurTime = time;
	}

	protected void updateState(int state)
	{
		updateState(state, true);
	}

	/**
	 * Codes set in this class: 0 reset, 1 loaded, 2 seeking, 3 seek frame drawn, 4 playing, 5
	 * paused, 6 stopped and -1 error. Setting the current code again does nothing, and the
	 * listener runs on whichever thread made the change.
	 */
	protected void updateState(int state, boolean fire)
	{
		if (mState == state)
		{
			return;
		}
		mState = state;
		if (fire)
		{
			notifyStateChange(state);
		}
	}

	private void notifyStateChange(int state)
	{
		if (mPlaybackListener != null)
		{
			mPlaybackListener.onStateChange(this, state);
		}
	}

	/**
	 * Derives the range from the loaded list the same way the loader does; with an empty list,
	 * start and end stay -1.
	 */
	private void initDuration()
	{
		ArrayList<BaseSource> sourceList = mSourceList;
		BaseSource source;
		int size = sourceList.size();
		long start = -1;
		long end = -1;
		for (int v = 0; v < size; v++)
		{
			source = sourceList.get(v);

			if (end == -1 || end < source.getEndTime())
			{
				end = source.getEndTime();
			}
			if (start <= -1 || source.getStartTime() < start)
			{
				start = source.getStartTime();
			}
		}
		setDuration(end, start);
		setTime(start, start);
	}

	public interface PlaybackListener
	{
		void onStateChange(MatchPlayer player, int state);
	}
}
