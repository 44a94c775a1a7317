/*
 * Replays a time-stamped track of points over a background image on a SurfaceView, either as a
 * growing curve or as a moving dot. setCoordinates loads the track and derives its start, end and
 * total time. start() schedules run() at a fixed rate on a background executor, and each tick
 * advances the playback clock by the interval times the speed multiple, reports progress and draws
 * the points whose time has passed. Drawing builds up in an offscreen bitmap holding the
 * background and the trail, which is copied to the surface each tick with the current point drawn
 * on top. pause() keeps the clock so the next start() resumes, while stop(), also reached when the
 * clock hits the end time, rewinds to the start time and marks the trail for clearing. Status and
 * progress callbacks run inline on the thread that built the view, or are posted through a Handler
 * from the executor thread.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Coordinate;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own surface callback and as the Runnable the executor runs each tick; the surface
 * callbacks create the offscreen bitmap and paint that draw() needs.
 */
public class LocusView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    private static final boolean DEBUG = false;

    /**
     * Speed values for setMultiple; run() multiplies the tick interval by this, so at MULTIPLE_X3
     * each 50 ms tick advances the track clock by 150 ms.
     */
    public static final int MULTIPLE_X1 = 1;
    public static final int MULTIPLE_X3 = 3;
    public static final int MULTIPLE_X5 = 5;

    /**
     * Values for setDrawType: DRAW_PATH adds a curve through newly reached points to the cached
     * trail each tick, while any other value shows only the moving dot.
     */
    public static final int DRAW_CIRCLE = 0;
    public static final int DRAW_PATH = 1;

    /**
     * Playback states held in mStatus and reported to OnStatusChangeListener.
     */
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_ERROR = 3;

    /**
     * Message codes for mHandler; neither carries a payload, so the handler reads mStatus or the
     * clock fields at the moment it runs.
     */
    private static final int WHAT_STATUS = 0;
    private static final int WHAT_RUNTIME = 1;

    private SurfaceHolder mHolder;

    /**
     * Track to replay, expected in ascending curTime order because the index searches and
     * computeAddCount stop at the first later point; read by the executor thread while playing.
     */
    private List<Coordinate> mCoordinates;

    private int mMultiple;//播放倍速

    private int mDrawType;

    private int mStatus;

    /*ui 时间*/
    private long mCurrentTime;

    private RuntimeListener mListener;

    /**
     * Set by stop() so that no further drawing happens once playback has ended; cleared by
     * start().
     */
    private boolean mIsFinished;

    /**
     * Delay before the first tick; pause() and stop() store the time left until the next tick
     * here, so a resume keeps the same rhythm.
     */
    private long mInitialDelay;

    private long mDrawInterval;//执行任务间隔时间

    private ScheduledFuture mScheduledFuture;

    private ScheduledExecutorService mExecutorService;

    private int mAddPointCount;//每次绘制增加点数

    private int mCurPointPos;//当前点的索引

    /**
     * Index of the last point already drawn; each draw() starts its curve segments here and then
     * moves it up to mCurPointPos.
     */
    private int mPrePointPos;

    /**
     * Last index playback may reach; setCoordinates sets it to the point count, and start()
     * narrows it with findEndIndex.
     */
    private int mEndPointPos;

    private int mTotalPoint;//点个数

    /**
     * Absolute track time, on the same scale as Coordinate.curTime, where playback begins.
     */
    private long mStartTime;

    private long mRelativeTime; //ui 显示的开始时间

    private long mTotalTime;

    /**
     * Absolute track time at which the clock is clamped and playback stops.
     */
    private long mEndTime;

    /**
     * When true, the next start() seeks to mStartTime instead of resuming from mCurrentTime; set
     * by setCoordinates, setStartTime and stop, cleared by pause.
     */
    private boolean mStartTimeFindIndex;

    private boolean mEndTimeFindIndex;

    /**
     * Set by stop() so the next start() wipes the old trail back to the plain background.
     */
    private boolean mClearScreen;

    private int drawCount;

    /**
     * One-shot flag: drawBG(Canvas) paints the background only while it is true and then clears
     * it, so callers set it right before each repaint.
     */
    private boolean drawBG;

    private Bitmap mBg;

    private int mWidth, mHeight;

    /**
     * Offscreen bitmap at view size that keeps the background and every drawn trail segment
     * between ticks; replaced by surfaceCreated and clearScreen.
     */
    private Bitmap mCacheCanvas;

    /**
     * Width-to-height ratio used by onMeasure and by the background's destination rect; starts as
     * the background image's own ratio.
     */
    private float mRatio;

    /**
     * Id of the thread that constructed the view; callbacks are invoked inline only when the
     * caller is on that thread.
     */
    private long mUiThreadId;

    private Paint mPaint;
    private Path mPath;

    private OnStatusChangeListener mChangeListener;

    public LocusView(Context context) {
        this(context, null);
    }

    public LocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    public interface RuntimeListener {
        /**
         * 播放进度回调
         *
         * @param curTime 已播放时间
         * @param total   总时间
         */
        void runtime(long curTime, long total);
    }

    public interface OnStatusChangeListener {
        void onStatusChange(int status);
    }

    /**
     * Registers for surface callbacks and sets playback defaults: normal speed, a 50 ms tick and
     * zeroed positions. The background image is decoded once here and its aspect ratio seeds
     * mRatio.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        mHolder = getHolder();
        mHolder.addCallback(this);

        mMultiple = MULTIPLE_X1;
        mDrawType = DRAW_CIRCLE;
        mStatus = STATUS_IDLE;

        mCurrentTime = 0L;
        mIsFinished = false;
        mInitialDelay = 0L;
        mDrawInterval = 50L;
        mAddPointCount = 10;
        mCurPointPos = 0;
        mPrePointPos = 0;
        mEndPointPos = 0;
        mTotalPoint = 0;
        mStartTime = 0L;
        mEndTime = 0L;


        mBg = BitmapFactory.decodeResource(getResources(), R.drawable.test_phtooball);
        mRatio = (float) mBg.getWidth() / mBg.getHeight();

        mUiThreadId = Thread.currentThread().getId();
    }

    /**
     * Derives the height from the measured width and mRatio, e.g. width 1080 with ratio 1.5 gives
     * 720. An unspecified parent gets exactly that height, an AT_MOST parent the smaller of it and
     * the limit, and an exact parent keeps its own height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = (int) (widthSize / mRatio);

        switch (heightMode) {
            case MeasureSpec.UNSPECIFIED:
                heightMode = MeasureSpec.EXACTLY;
                break;

            case MeasureSpec.AT_MOST:
                height = Math.min(height, heightSize);
                break;

            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;

            default:
                break;
        }
        heightSize = MeasureSpec.makeMeasureSpec(height, heightMode);
        super.onMeasure(widthMeasureSpec, heightSize);
    }

    /**
     * The cache takes the view's laid-out size, and mPaint is created only here, so draw() depends
     * on this having run.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCacheCanvas = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.text_white_fg));
    }

    /**
     * Records the surface size used by convertX, convertY and drawBG, then forces a background
     * repaint into the cache and onto the surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mWidth = width;
        mHeight = height;
        drawBG = true;
        drawBG();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Does nothing without a listener. From the executor thread it posts WHAT_STATUS, and the
     * handler then reports whatever mStatus holds when the message is handled.
     */
    private void updateStatus(int status) {
        if (null != mChangeListener) {
            if (mUiThreadId == Thread.currentThread().getId()) {
                mChangeListener.onStatusChange(status);
            } else {
                mHandler.obtainMessage(WHAT_STATUS).sendToTarget();
            }
        }
    }

    /**
     * Returns false for null or empty lists; setCoordinates ignores such input and start() returns
     * early on it.
     */
    public boolean checkCoordinate(List<Coordinate> coordinate) {
        if (null == coordinate || coordinate.size() == 0) {
            return false;
        }
        return true;
    }

    /**
     * 获取播放倍速
     */
    public int getMultiple() {
        return mMultiple;
    }

    /**
     * 设置播放倍速
     *
     * @param pMultiple
     */
    public void setMultiple(int pMultiple) {
        this.mMultiple = pMultiple;
    }

    public int getDrawType() {
        return mDrawType;
    }

    /**
     * 设置绘制类型, 点或者线
     *
     * @param pDrawType
     */
    public void setDrawType(int pDrawType) {
        this.mDrawType = pDrawType;
    }


    public void setOnStatusChangeListener(OnStatusChangeListener pListener) {
        this.mChangeListener = pListener;
    }

    /**
     * 获取状态
     */
    public int getStatus() {
        return mStatus;
    }

    /**
     * 获取开始时间
     */
    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long startTime) {
        // Takes an offset from the first point's time, e.g. 5000 with a first point at 1000 gives
        // 6000; setCoordinates overwrites it, so call this after loading the track. mTotalTime is
        // not recomputed.
        this.mStartTime = mRelativeTime + startTime;
        this.mStartTimeFindIndex = true;
    }

    /**
     * 获取结束时间
     */
    public long getEndTime() {
        return mEndTime;
    }

    /**
     * 设置结束时间
     *
     * @param pEndTime
     */
    public void setEndTime(long pEndTime) {
        // Also an offset from the first point's time; start() turns it into mEndPointPos through
        // findEndIndex.
        this.mEndTime = mRelativeTime + pEndTime;
        mEndTimeFindIndex = true;
    }

    /**
     * 获取总共时间
     */
    public long getTotalTime() {
        return mTotalTime;
    }

    public void setRuntimeListener(RuntimeListener pListener) {
        this.mListener = pListener;
    }

    /**
     * Ignores null or empty lists. The first and last points' times become the track bounds, e.g.
     * times 1000 to 61000 give mTotalTime 60000, and the seek flags make the next start() begin at
     * the first point.
     */
    public void setCoordinates(List<Coordinate> pCoordinates) {
        if (!checkCoordinate(pCoordinates)) return;
        this.mCoordinates = pCoordinates;
        this.mTotalPoint = mCoordinates.size();
        this.mRelativeTime = mCoordinates.get(0).curTime;
        this.mStartTime = mRelativeTime;
        this.mEndTime = mCoordinates.get(mTotalPoint - 1).curTime;
        this.mTotalTime = mEndTime - mStartTime;
        this.mStartTimeFindIndex = true;
        this.mEndTimeFindIndex = true;
        // One past the last index; findEndIndex keeps this value only when no point reaches
        // mEndTime.
        this.mEndPointPos = mTotalPoint;
    }

    /**
     * 开始播放
     */
    public void start() {

        // A stop() since the last run leaves the old trail in the cache, so wipe it before
        // replaying.
        if (mClearScreen) {
            clearScreen();
        }

        if (!checkCoordinate(mCoordinates)) return;

        // When already playing, no new schedule is made and only the status is reported again.
        if (mStatus != STATUS_PLAYING) {
            mIsFinished = false;
            // Seek to mStartTime after new data, setStartTime or stop; after pause, resume from
            // the saved clock.
            if (mStartTimeFindIndex) {
                mPrePointPos = findStartIndex(mStartTime);
                mCurrentTime = mStartTime;
            } else {
                mPrePointPos = findStartIndex(mCurrentTime);
            }
            // Must follow the assignment of mPrePointPos, because findEndIndex searches from
            // there.
            mEndPointPos = findEndIndex(mEndTime);
            mCurPointPos = mPrePointPos;
            // pause() and stop() shut the pool down, so each start builds a fresh one; the saved
            // mInitialDelay shortens the first tick after a pause.
            mExecutorService = Executors.newScheduledThreadPool(2);
            mScheduledFuture = mExecutorService.scheduleAtFixedRate(this, mInitialDelay, mDrawInterval, TimeUnit.MILLISECONDS);
        }
        mStatus = STATUS_PLAYING;
        updateStatus(mStatus);
    }

    /**
     * Returns the first index whose time is at or after the given time, e.g. times 1000, 1050,
     * 1100 with 1020 give 1; a time past the last point gives 0.
     */
    private int findStartIndex(long pStartTime) {
        for (int i = 0; i < mCoordinates.size(); i++) {
            Coordinate curPoint = mCoordinates.get(i);
            if (curPoint.curTime >= pStartTime) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Searches from mPrePointPos for the first point at or after the end time; if none is found,
     * the current mEndPointPos is kept.
     */
    private int findEndIndex(long pEndTime) {
        for (int i = mPrePointPos; i < mCoordinates.size(); i++) {
            Coordinate curPoint = mCoordinates.get(i);
            if (curPoint.curTime >= pEndTime) {
                return i;
            }
        }
        return mEndPointPos;
    }

    /**
     * cancel(false) lets a tick already running finish. The remaining delay is saved for the next
     * start(), and clearing mStartTimeFindIndex makes that start resume from mCurrentTime instead
     * of seeking.
     */
    public synchronized void pause() {
        if (mExecutorService != null) {
            mScheduledFuture.cancel(false);
            mInitialDelay = mScheduledFuture.getDelay(TimeUnit.MILLISECONDS);
            mScheduledFuture = null;
            if (mExecutorService != null && !mExecutorService.isShutdown()) {
                mExecutorService.shutdownNow();
            }
            mExecutorService = null;
        }
        mStartTimeFindIndex = false;
        mStatus = STATUS_PAUSE;
        updateStatus(mStatus);
    }

    /**
     * Interrupts any running tick and rewinds the clock to mStartTime. run() calls this on the
     * executor thread when the end is reached, so the status then goes out through the handler.
     * mIsFinished blocks further drawing, and mClearScreen defers wiping the trail to the next
     * start().
     */
    public synchronized void stop() {
        if (mExecutorService != null) {
            mScheduledFuture.cancel(true);
            mInitialDelay = mScheduledFuture.getDelay(TimeUnit.MILLISECONDS);
            mScheduledFuture = null;
            if (mExecutorService != null && !mExecutorService.isShutdown()) {
                mExecutorService.shutdownNow();
            }
            mExecutorService = null;
        }
        mCurrentTime = mStartTime;
        mCurPointPos = 0;
        mIsFinished = true;
        mStartTimeFindIndex = true;
        mStatus = STATUS_IDLE;
        updateStatus(mStatus);
        mClearScreen = true;
    }

    /**
     * The ratio drives both the measured height and the background's destination rect, so layout
     * is requested and the cache is repainted.
     */
    public void setRatio(float ratio) {
        mRatio = ratio;
        requestLayout();
        clearScreen();
        clearScreen();
    }

    /**
     * Replaces the cache with a blank bitmap at the view's current size, repaints the background
     * into it and onto the surface, and clears the pending-clear flag.
     */
    public void clearScreen() {
        mCacheCanvas = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawBG = true;
        drawBG();
        mClearScreen = false;
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread
     * constructing the view, which is where posted callbacks run.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STATUS:
                    mChangeListener.onStatusChange(mStatus);
                    break;
                case WHAT_RUNTIME:
                    // Elapsed time is measured from the first point, e.g. clock 6000 with a first
                    // point at 1000 reports 5000 of mTotalTime.
                    mListener.runtime(mCurrentTime - mRelativeTime, mTotalTime);
                    break;
            }
        }
    };

    @Override
    public void run() {

        // Advances the track clock by interval times speed, e.g. 50 ms at MULTIPLE_X3 adds 150;
        // clamping to mEndTime lets the equality test below end playback exactly.
        mCurrentTime += mDrawInterval * mMultiple;
        if (mCurrentTime > mEndTime) {
            mCurrentTime = mEndTime;
        }
        if (null != mListener) {
            if (mUiThreadId == Thread.currentThread().getId()) {
                mListener.runtime(mCurrentTime - mRelativeTime, mTotalTime);
            } else {
                mHandler.obtainMessage(WHAT_RUNTIME).sendToTarget();
            }
        }

        // Once stop() has run, ticks no longer draw.
        if (!mIsFinished) {
            computeAddCount();
            draw();
        }

        if (mCurrentTime == mEndTime) {
            stop();
        }
    }

    /**
     * Counts the points after mPrePointPos, up to mEndPointPos, whose time is not later than the
     * current playback time. Counting stops at the first later point, so the list is assumed to be
     * in time order.
     */
    private void computeAddCount() {
        int count = 0;
        long temp = mCurrentTime;
        temp = temp > mEndTime ? mEndTime : temp;
        // Example: mPrePointPos 4, points 5 to 7 at 1100, 1150 and 1300, and clock 1200 give a
        // count of 2.
        for (int i = mPrePointPos + 1; i <= mEndPointPos; i++) {
            Coordinate point = mCoordinates.get(i);
            if (point.curTime <= temp) {
                count++;
            } else {
                break;
            }
        }
        mAddPointCount = count;
    }

    /**
     * Maps the point's xRatio to a y pixel measured up from the bottom, e.g. height 400 with ratio
     * 0.25 gives 300.
     */
    private float convertY(Coordinate coordinate) {
        return mHeight - mHeight * coordinate.xRatio;
    }

    /**
     * Maps the point's yRatio across the surface width, e.g. width 1080 with ratio 0.5 gives 540.
     */
    private float convertX(Coordinate coordinate) {
        return mWidth * coordinate.yRatio;
    }

    /**
     * Advances mCurPointPos by the count from computeAddCount, capped at mEndPointPos. The trail
     * goes into the persistent cache, while the moving dot is drawn only on the surface frame so
     * it leaves no copies behind; at the end point the dot is drawn into the cache so it stays.
     */
    protected void draw() {
        drawCount++;
        mCurPointPos += mAddPointCount;
        if (mCurPointPos > mEndPointPos) {
            mCurPointPos = mEndPointPos;
        }

        // lockCanvas may return null while no surface is available; the cache is still updated and
        // shown on a later tick.
        Canvas surfaceCanvas = mHolder.lockCanvas();
        // Reset each tick because the dot drawing below switches the paint to FILL.
        mPaint.setStrokeWidth(3.0f);
        mPaint.setStyle(Paint.Style.STROKE);
        Canvas canvas = new Canvas(mCacheCanvas);
        // One cubic segment per newly reached point, from mPrePointPos to mCurPointPos; with no
        // new points the loop is skipped and an empty path is drawn.
        if (mDrawType == DRAW_PATH) {
            Path cubicPath = new Path();
            for (int i = mPrePointPos; i < mCurPointPos; i++) {
                Coordinate preCubPoint = mCoordinates.get(i);
                Coordinate curCubPoint = mCoordinates.get(i + 1);
                if (i == mPrePointPos) {
                    cubicPath.moveTo(convertX(preCubPoint), convertY(preCubPoint));
                }
                // A rate of 0.2 for both control points; larger rates bend the curve further from
                // the straight line.
                CubicBezierControl control = computeBezierControl(mCoordinates, i, 0.2f, 0.2f);
                cubicPath.cubicTo(control.firstCX, control.firstCY, control.secondCX, control.secondCY,
                        convertX(curCubPoint), convertY(curCubPoint));

            }
            canvas.drawPath(cubicPath, mPaint);
        }
        Coordinate mCurPoint = mCoordinates.get(mCurPointPos);
        if (mCurPointPos == mEndPointPos) {
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(convertX(mCurPoint), convertY(mCurPoint), 10.0f, mPaint);
        }
        if (surfaceCanvas != null) {
            surfaceCanvas.drawBitmap(mCacheCanvas, 0, 0, null);
            mPaint.setStyle(Paint.Style.FILL);
            if (mCurPointPos < mEndPointPos) {
                surfaceCanvas.drawCircle(convertX(mCurPoint), convertY(mCurPoint), 10.0f, mPaint);
            }
            mHolder.unlockCanvasAndPost(surfaceCanvas);
        }
        // The next tick's segments start where this one ended, so the curve stays continuous.
        mPrePointPos = mCurPointPos;
        Log.e("mCurPointPos", "mCurPointPos = " + mCurPointPos);
    }

    /**
     * The two control points of one cubic segment, in pixels.
     */
    static class CubicBezierControl {
        private float firstCX;
        private float firstCY;

        private float secondCX;
        private float secondCY;
    }

    /**
     * Places the first control point at the segment start plus rate times (next minus previous),
     * and the second at the end minus rate times (point after next minus current). The first point
     * serves as its own previous point, and at the second-to-last index the last point serves as
     * the point after next. Example: x at 0, 100, 200 and curIndex 0 give firstCX 0 + 0.2 × 100 =
     * 20 and secondCX 100 − 0.2 × 200 = 60.
     */
    private CubicBezierControl computeBezierControl(List<Coordinate> touchPoints, int curIndex, float firstRate, float secondRate) {
        CubicBezierControl control = new CubicBezierControl();
        int preIndex = curIndex - 1;
        int nextIndex = curIndex + 1;
        int nextNextIndex = curIndex + 2;
        if (curIndex == 0)
            preIndex = curIndex;//如果是起始点preIndex等于curIndex
        if (curIndex == touchPoints.size() - 2)
            nextNextIndex = nextIndex;//如果nextIndex是end，那么下一个点也是end
        float x = convertX(touchPoints.get(curIndex));
        float diffX = convertX(touchPoints.get(nextIndex)) - convertX(touchPoints.get(preIndex));
        control.firstCX = x + diffX * firstRate;

        float y = convertY(touchPoints.get(curIndex));
        float diffY = convertY(touchPoints.get(nextIndex)) - convertY(touchPoints.get(preIndex));
        control.firstCY = y + diffY * firstRate;

        float x1 = convertX(touchPoints.get(nextIndex));
        float diffX1 = convertX(touchPoints.get(nextNextIndex)) - convertX(touchPoints.get(curIndex));
        control.secondCX = x1 - diffX1 * secondRate;

        float y1 = convertY(touchPoints.get(nextIndex));
        float diffY1 = convertY(touchPoints.get(nextNextIndex)) - convertY(touchPoints.get(curIndex));
        control.secondCY = y1 - diffY1 * secondRate;

        return control;
    }

    /**
     * Scales the whole background image to the surface width and a height of width over mRatio,
     * e.g. 1080 and 1.5 give a 1080×720 rect, matching onMeasure's height.
     */
    private void drawBG(Canvas pCanvas) {
        if (drawBG) {
            int bw = mBg.getWidth();
            int bh = mBg.getHeight();
            float ratio = (float) bw / bh;
            Rect s = new Rect(0, 0, bw, bh);
            Rect d = new Rect(0, 0, mWidth, (int) (mWidth / mRatio));
            pCanvas.drawBitmap(mBg, s, d, null);
        }
        drawBG = false;
    }

    /**
     * Called from surfaceChanged and clearScreen; after the optional background paint, copies the
     * whole cache onto the surface.
     */
    private void drawBG() {
        Canvas canvas1 = new Canvas(mCacheCanvas);
        drawBG(canvas1);
        Canvas canvas = mHolder.lockCanvas(new Rect(0, 0, mWidth, mHeight));
        canvas.drawBitmap(mCacheCanvas, 0, 0, null);
        mHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Returns 1 unless the bounds in outHeight and outWidth exceed the request in some dimension;
     * otherwise the smaller of the rounded height and width ratios, e.g. height 3000 and width
     * 4000 against 1000×1000 give min(3, 4) = 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio;
            if (heightRatio > widthRatio)
                inSampleSize = widthRatio;
        }
        return inSampleSize;
    }
}
