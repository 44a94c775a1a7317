/*
 * Replays a timed list of coordinates as an animated track on a TextureView. setCoordinates and
 * the optional start and end offsets fix a time window, and start() maps that window to point
 * indices and schedules run() at a fixed rate on a background executor. Each tick advances a
 * playback clock by the draw interval times the speed multiple and reports progress to the UI
 * thread through a Handler. draw() then appends the newly reached points to a cached bitmap that
 * sits over a padded background image. pause() keeps the clock and index so playback continues,
 * while stop() rewinds and marks the cached trail to be cleared on the next start().
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Coordinate;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class LocusTextureView extends TextureView implements Runnable, TextureView.SurfaceTextureListener {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_PLAYING = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_ERROR = 3;

    /**
     * Speed factors: run() advances the clock by mDrawInterval times this value per tick, so X3
     * moves 150 ms of track time every 50 ms tick.
     */
    public static final int MULTIPLE_X1 = 1;
    public static final int MULTIPLE_X3 = 3;
    public static final int MULTIPLE_X5 = 5;

    /**
     * DRAW_PATH adds the Bezier trail to the cached layer; DRAW_CIRCLE draws only the point
     * markers.
     */
    public static final int DRAW_CIRCLE = 0;
    public static final int DRAW_PATH = 1;

    private static final boolean DEBUG = false;
    private static final int WHAT_STATUS = 0;
    private static final int WHAT_RUNTIME = 1;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the view, the same thread recorded in mUiThreadId. Messages carry no payload: the
     * listener gets mStatus and the clock as they are when the message is handled, which may be
     * newer than when it was sent.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_STATUS:
                    mChangeListener.onStatusChange(mStatus);
                    break;
                case WHAT_RUNTIME:
                    mListener.runtime(mCurrentTime - mRelativeTime, mTotalTime);
                    break;
            }
        }
    };
    private Surface mSurface;
    private Paint mPaint;
    private Path mPath;
    private ScheduledExecutorService mExecutorService;

    /**
     * When true, the next start() seeks to mStartTime; pause() clears it so playback continues
     * from mCurrentTime.
     */
    private boolean mStartTimeFindIndex;
    private boolean mEndTimeFindIndex;
    /**
     * Set by stop() so the next start() discards the old trail before drawing again.
     */
    private boolean mClearScreen;

    private List<Coordinate> mCoordinates;
    private int mStatus;
    /**
     * Timestamp of the first coordinate; start and end offsets and reported runtimes are relative
     * to it.
     */
    private long mRelativeTime;
    private long mCurrentTime;
    private long mEndTime;
    private long mStartTime;
    private long mTotalTime;
    private long mDrawInterval;
    private long mInitialDelay;
    private int mTotalPoint;
    /**
     * mPrePointPos is the last point already drawn, mCurPointPos the point reached this frame, and
     * mEndPointPos the last index playback may reach.
     */
    private int mPrePointPos;
    private int mCurPointPos;
    private int mEndPointPos;
    private int mAddPointCount;
    private int mPadding;
    private int mMultiple;
    private int mDrawType;
    private ScheduledFuture mScheduledFuture;
    private boolean mIsFinished;
    private RuntimeListener mListener;
    private OnStatusChangeListener mChangeListener;
    private int drawCount;
    private int mWidth;
    private int mHeight;
    private long mUiThreadId;
    /**
     * Width-to-height ratio used for both the measured height and the drawing height, as width
     * divided by this value.
     */
    private float mRatio;

    private boolean drawBG;
    private Bitmap mBg;
    /**
     * Off-screen bitmap that keeps the background and trail between frames, since each frame only
     * adds new segments.
     */
    private Bitmap mCacheCanvas;

    public LocusTextureView(Context context) {
        this(context, null);
    }

    public LocusTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocusTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setSurfaceTextureListener(this);
        mMultiple = MULTIPLE_X1;
        mDrawType = DRAW_CIRCLE;
        mStatus = STATUS_IDLE;
        mCurrentTime = 0;
        mIsFinished = false;
        mInitialDelay = 0;
        mDrawInterval = 50;
        mAddPointCount = 10;
        mCurPointPos = 0;
        mPrePointPos = 0;
        mEndPointPos = 0;
        mTotalPoint = 0;
        mStartTime = 0;
        mEndTime = 0;
        mPadding = 50;
        mBg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_ground_horizontal);
        // The default ratio comes from the ground bitmap, so the view keeps its proportions until
        // setRatio overrides it.
        mRatio = mBg.getWidth() / (float) mBg.getHeight();

        // Recorded so callbacks can tell whether they run on the constructing thread or must go
        // through mHandler.
        mUiThreadId = Thread.currentThread().getId();
    }

    private void computeAddCount() {
        int count = 0;
        // The window ends one draw step after mCurrentTime, capped at mEndTime; e.g. clock 1000,
        // interval 50 and multiple 3 admit points up to 1150.
        long time = mCurrentTime + mDrawInterval * mMultiple;
        if (time > mEndTime) {
            time = mEndTime;
        }
        // Counts only the consecutive points after the last drawn one whose time falls inside the
        // window, stopping at the first later point, so timestamps are expected in ascending
        // order.
        for (int i = mPrePointPos + 1; i <= mEndPointPos; i++) {
            if (mCoordinates.get(i).curTime <= time) {
                count++;
            } else {
                break;
            }
        }
        mAddPointCount = count;
    }

    private float computeDistance(Coordinate startPoint, Coordinate endPoint) {
        return (float) Math.sqrt(Math.pow(startPoint.x - endPoint.x, 2) + Math.pow(startPoint.y
                - endPoint.y, 2));
    }

    private float computeInstantaneousVlocity() {
        for (int i = mCurPointPos, j = i + mAddPointCount; i < j; i++) {
            Coordinate startPoint = mCoordinates.get(i);
            Coordinate endPoint = mCoordinates.get(i + 1);
        }

        return 0;
    }

    /**
     * @param points bezier control points
     * @param index  current index
     * @param rs     weight of the first control point
     * @param re     weight of the second control point
     * @return bezier control
     */
    private CubicBezierControl computeBezierControl(List<Coordinate> points, int index, float rs, float re) {
        // Control points follow a Catmull-Rom style tangent: the first is P[i] pushed along P[i+1]
        // minus P[i-1] by rs, and the second is P[i+1] pulled back along P[i+2] minus P[i] by re.
        // At the first and second-to-last index the missing neighbour is replaced by an existing
        // point, so no index leaves the list. E.g. rs 0.2 with x values 100, 200, 400 for P[i-1],
        // P[i], P[i+1] gives firstCX 200 + 300 * 0.2 = 260.
        CubicBezierControl control = new CubicBezierControl();
        int s = index - 1;
        int e = index + 1;
        int ee = index + 2;
        if (index == 0) {
            s = index;
        }
        if (index == points.size() - 2) {
            ee = e;
        }
        /** first control point */
        control.firstCX = convertX(points.get(index)) + (convertX(points.get(e)) - convertX(points.get(s))) * rs;
        control.firstCY = convertY(points.get(index)) + (convertY(points.get(e)) - convertY(points.get(s))) * rs;

        /** second control point */
        control.secondCX = convertX(points.get(e)) - (convertX(points.get(ee)) - convertX(points.get(index))) * re;
        control.secondCY = convertY(points.get(e)) - (convertY(points.get(ee)) - convertY(points.get(index))) * re;
        return control;
    }

    private float convertX(Coordinate point) {
        // Screen x comes from yRatio mapped into the padded width: width 1000 and padding 50 put
        // yRatio 0.5 at 50 + 900 * 0.5 = 500.
        return mPadding + (mWidth - mPadding * 2) * point.yRatio;
    }

    private float convertY(Coordinate point) {
        // Screen y comes from xRatio and is flipped, so 0 lands on the bottom padding edge and 1
        // on the top; with mHeight 500 and padding 50, xRatio 0.25 gives 400 - 100 + 50 = 350.
        return (mHeight - mPadding * 2) - (mHeight - mPadding * 2) * point.xRatio + mPadding;
    }

    private int findStartIndex(long time) {
        // Returns the first point at or after time, or 0 when every point is earlier.
        for (int i = 0; i < mCoordinates.size(); i++) {
            if (mCoordinates.get(i).curTime >= time) {
                return i;
            }
        }
        return 0;
    }

    private int findEndIndex(long time) {
        // Searches from the last drawn point; if no point reaches time, the current mEndPointPos
        // is returned, which start() then clamps to the last index.
        for (int i = mPrePointPos; i < mCoordinates.size(); i++) {
            if (mCoordinates.get(i).curTime >= time) {
                return i;
            }
        }
        return mEndPointPos;
    }

    private void updateStatus(int status) {
        if (mChangeListener != null) {
            // On the constructing thread the listener gets the given status at once; from the
            // executor thread the call goes through mHandler, which reads mStatus when the message
            // is delivered.
            if (mUiThreadId == Thread.currentThread().getId()) {
                mChangeListener.onStatusChange(status);
            } else {
                mHandler.obtainMessage(WHAT_STATUS).sendToTarget();
            }
        }
    }

    private void drawBG() {
        // Paints the background into the cache bitmap, then copies the cache to the surface, so
        // mSurface must already be set.
        drawBG(new Canvas(mCacheCanvas));

        Canvas canvas = mSurface.lockCanvas(null);
        canvas.drawBitmap(mCacheCanvas, 0, 0, null);
        mSurface.unlockCanvasAndPost(canvas);
    }

    private void drawBG(Canvas canvas) {
        if (drawBG) {
            int bgWidth = mBg.getWidth();
            int bgHeight = mBg.getHeight();
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.parseColor("#54C06F"));
            canvas.drawRect(0, 0, getWidth(), getHeight(), p);
            Rect src = new Rect(0, 0, bgWidth, bgHeight);
            // The ground image fills the padded width and a height derived from the ratio; width
            // 1000 and ratio 2 give dest 50, 50, 950, 450.
            Rect dest = new Rect(mPadding, mPadding, mWidth - mPadding, (int) (mWidth / mRatio) - mPadding);
            canvas.drawBitmap(mBg, src, dest, null);
        }
        // The flag is cleared whether or not anything was painted, so later calls skip the
        // background until clearScreen sets it again.
        drawBG = false;
    }

    public void clearScreen() {
        // A new bitmap the size of the view drops the old trail before the background is painted
        // again.
        mCacheCanvas = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawBG = true;
        drawBG();
        mClearScreen = false;
    }

    public boolean checkCoordinate(List<Coordinate> coordinates) {
        if (coordinates == null || coordinates.size() == 0) {
            return false;
        }
        return true;
    }

    protected void draw() {
        drawCount++;
        // Moves forward by the count from computeAddCount, capped at the end index; a count of 0
        // redraws the marker at the same point.
        mCurPointPos += mAddPointCount;
        if (mCurPointPos > mEndPointPos) {
            mCurPointPos = mEndPointPos;
        }
        Canvas canvas = mSurface.lockCanvas(null);
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);

        Canvas realCanvas = new Canvas(mCacheCanvas);
        if (mDrawType == DRAW_PATH) {
            Path path = new Path();
            // Adds one cubic segment per newly reached point to the cache, where earlier segments
            // are already stored. Stroke settings are set again each frame because the markers
            // switch mPaint to FILL.
            for (int i = mPrePointPos; i < mCurPointPos; i++) {
                Coordinate startPoint = mCoordinates.get(i);
                Coordinate endPoint = mCoordinates.get(i + 1);
                if (i == mPrePointPos) {
                    path.moveTo(convertX(startPoint), convertY(startPoint));
                }

                CubicBezierControl control = computeBezierControl(mCoordinates, i, 0.2f, 0.2f);
                path.cubicTo(control.firstCX, control.firstCY, control.secondCX, control.secondCY, convertX(endPoint), convertY(endPoint));
            }
            realCanvas.drawPath(path, mPaint);
        }
        Coordinate point = mCoordinates.get(mCurPointPos);
        // the end point stays on the cached layer
        if (mCurPointPos == mEndPointPos) {
            mPaint.setStyle(Paint.Style.FILL);
            realCanvas.drawCircle(convertX(point), convertY(point), 10, mPaint);
        }
        // The surface gets the whole cache each frame and then the moving marker on top, so that
        // marker disappears on the next frame.
        canvas.drawBitmap(mCacheCanvas, 0, 0, null);

        mPaint.setStyle(Paint.Style.FILL);
        // the moving point is drawn only on the current frame
        if (mCurPointPos < mEndPointPos) {
            canvas.drawCircle(convertX(point), convertY(point), 10, mPaint);
        }
        mSurface.unlockCanvasAndPost(canvas);
        // The next frame's segments start where this one stopped.
        this.mPrePointPos = mCurPointPos;
        Log.e("mCurPointPos", "mCurPointPos = " + mCurPointPos);
    }

    public int getDrawType() {
        return mDrawType;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public int getMultiple() {
        return mMultiple;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public int getStatus() {
        return mStatus;
    }

    public long getTotalTime() {
        return mTotalTime;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // E.g. width 1080 and ratio 1.8 ask for a height of 600; AT_MOST caps it at the offered
        // height, and an unspecified height is turned into an exact one.
        int expectedHeight = (int) (width / mRatio);
        // Height follows the width and the background ratio unless it is given exactly
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                expectedHeight = Math.min(expectedHeight, height);
                break;
            case MeasureSpec.UNSPECIFIED:
                heightMode = MeasureSpec.EXACTLY;
                break;
            case MeasureSpec.EXACTLY:
                expectedHeight = height;
                break;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(expectedHeight, heightMode));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Drawing goes through a Surface wrapped around the texture. mHeight is derived from the
        // width and ratio rather than the given height, so the track maps into the background's
        // proportions.
        mSurface = new Surface(surface);
        mWidth = width;
        mHeight = (int) (mWidth / mRatio);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.text_white_fg));
        clearScreen();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Playback is stopped before the Surface is released, so no scheduled frame locks it
        // afterwards; returning true lets the TextureView release the SurfaceTexture.
        stop();
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        mWidth = width;
        mHeight = (int) (mWidth / mRatio);
        // A new size needs a new cache bitmap, so the trail is cleared and the background redrawn.
        clearScreen();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public synchronized void pause() {
        if (mExecutorService != null) {
            // cancel(false) lets a frame that is already running finish; the remaining delay
            // becomes the initial delay for the next start().
            mScheduledFuture.cancel(false);
            mInitialDelay = mScheduledFuture.getDelay(TimeUnit.MILLISECONDS);
            mScheduledFuture = null;
            if (mExecutorService != null && !mExecutorService.isShutdown()) {
                mExecutorService.shutdownNow();
            }
            mExecutorService = null;
        }
        // Clearing this makes the next start() continue from mCurrentTime instead of seeking back
        // to mStartTime.
        mStartTimeFindIndex = false;
        mStatus = STATUS_PAUSE;
        updateStatus(mStatus);
    }

    public void resume() {

    }

    @Override
    public void run() {
        // Runs on the executor thread every mDrawInterval ms. The clock is advanced inside the
        // listener check by interval times multiple, e.g. 50 * 3 = 150 ms per tick, and capped at
        // mEndTime so the last tick lands exactly on it.
        if (mListener != null) {
            mCurrentTime += mDrawInterval * mMultiple;
            if (mCurrentTime > mEndTime) {
                mCurrentTime = mEndTime;
            }
            if (mUiThreadId == Thread.currentThread().getId()) {
                mListener.runtime(mCurrentTime - mRelativeTime, mTotalTime);
            } else {
                mHandler.obtainMessage(WHAT_RUNTIME).sendToTarget();
            }
        }
        // mIsFinished, set by stop(), keeps a tick that is already running from drawing after
        // playback has ended.
        if (!mIsFinished) {
            computeAddCount();
            draw();
        }
        // Reaching the end stops playback and rewinds the clock to mStartTime.
        if (mCurrentTime == mEndTime) {
            stop();
        }
    }

    public void setCoordinates(List<Coordinate> coordinates) {
        if (!checkCoordinate(coordinates)) {
            return;
        }
        this.mCoordinates = coordinates;
        mTotalPoint = this.mCoordinates.size();
        // Times are stored as absolute values, and the window defaults to the whole track from
        // first to last point. mEndPointPos is set one past the last index, and start() clamps it.
        mRelativeTime = this.mCoordinates.get(0).curTime;
        mStartTime = mRelativeTime;
        mEndTime = this.mCoordinates.get(mTotalPoint - 1).curTime;
        mTotalTime = this.mCoordinates.get(mTotalPoint - 1).curTime
                - this.mCoordinates.get(0).curTime;

        mStartTimeFindIndex = true;
        mEndTimeFindIndex = true;
        mEndPointPos = mTotalPoint;
    }

    public void setDrawType(int type) {
        this.mDrawType = type;
    }

    public void setEndTime(long endTime) {
        // An offset from the first point's time: a first curTime of 1000 and endTime 500 give
        // mEndTime 1500.
        mEndTime = mRelativeTime + endTime;
        mEndTimeFindIndex = true;
    }

    public void setMultiple(int multiple) {
        this.mMultiple = multiple;
    }

    public void setOnStatusChangeListener(OnStatusChangeListener listener) {
        this.mChangeListener = listener;
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
        // A new ratio changes the measured height, so layout runs again.
        requestLayout();
    }

    public void setRuntimeListener(RuntimeListener listener) {
        mListener = listener;
    }

    public void setStartTime(long startTime) {
        // An offset from the first point's time, like setEndTime; it takes effect on the next
        // start().
        mStartTime = mRelativeTime + startTime;
        mStartTimeFindIndex = true;
    }

    public synchronized void start() {
        if (mSurface == null) {
            return;
        }
        // After stop(), the previous trail is cleared before a new run.
        if (mClearScreen) {
            clearScreen();
        }
        if (!checkCoordinate(mCoordinates)) {
            return;
        }
        // Calling start() while playing only re-reports the status. Otherwise the indices are
        // rebuilt, seeking to mStartTime after stop() or continuing from mCurrentTime after
        // pause().
        if (mStatus != STATUS_PLAYING) {
            mIsFinished = false;
            if (mStartTimeFindIndex) {
                mPrePointPos = findStartIndex(mStartTime);
                mCurrentTime = mStartTime;
            } else {
                mPrePointPos = findStartIndex(mCurrentTime);
            }
            mEndPointPos = Math.min(findEndIndex(mEndTime), mCoordinates.size() - 1);
            mCurPointPos = mPrePointPos;
            // A new executor is created on each start because pause() and stop() shut the previous
            // one down; the first tick waits for the delay left from the last pause or stop.
            mExecutorService = Executors.newScheduledThreadPool(2);
            mScheduledFuture = mExecutorService.scheduleAtFixedRate(this, mInitialDelay, mDrawInterval, TimeUnit.MILLISECONDS);
        }
        mStatus = STATUS_PLAYING;
        updateStatus(mStatus);
    }

    public synchronized void stop() {
        if (mExecutorService != null) {
            // cancel(true) interrupts a running tick; the clock and index are then rewound, and
            // mIsFinished blocks further drawing.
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
        // The cached trail stays on screen until the next start() clears it.
        mClearScreen = true;
    }

    public interface RuntimeListener {
        /**
         * curTime is the time elapsed since the first point and totalTime the full track span;
         * when reported from the executor thread, both arrive through mHandler on the constructing
         * thread.
         */
        void runtime(long curTime, long totalTime);
    }

    public interface OnStatusChangeListener {
        void onStatusChange(int status);
    }

    /**
     * Holds the two control points of the cubic segment from point i to point i+1, built by
     * computeBezierControl.
     */
    static class CubicBezierControl {
        private float firstCX, firstCY, secondCX, secondCY;
    }

}
