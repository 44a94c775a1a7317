/*
 * Draws a horizontally scrollable line chart of PointF data: a gradient area under the polyline,
 * the polyline itself, a circle on each point, and a highlight band that stays at a fixed spot on
 * screen. Each onDraw recomputes the largest x and y, derives the vertical pixel step, and maps
 * data to pixels: x times mXStep, and y times mYStep flipped by convertY so that 0 sits on the
 * bottom edge. Horizontal drags run short Scroller animations that computeScroll applies. On
 * release, the view springs back if the content was dragged past either end. A point whose circle
 * lies inside the band is drawn larger, gets a value tip, and is reported to MarkListener. Drags
 * near the right end ask DataListener for more points and append them.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.pelvovio.R;

import java.util.ArrayList;
import java.util.List;

public class LineView extends View {
    public static final boolean DEBUG = true;
    /**
     * Shared by every instance's Scroller. At t = 0.5 it gives (-0.5)^5 + 1 = 0.96875, so almost
     * all of a scroll's movement happens early.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float t) {
            // quintic ease-out: (t - 1)^5 + 1
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };

    /**
     * A drag asks for more data once fewer than this many view widths of content remain to the
     * right of the scroll position.
     */
    private int mPreloadPage;
    private DataListener mDataListener;
    private float mLastMotionX;
    private float mLastMotionY;
    private float mInitialMotionX;
    private float mInitialMotionY;
    private int mSlop;
    private int mMinVelocity;
    private int mMaxVelocity;
    private VelocityTracker mVelocityTracker;

    /**
     * Pixels per x unit, fixed at 150 by init. Content x of a point is point.x * mXStep.
     */
    private int mXStep;
    /**
     * Pixels per y unit. onDraw overwrites it through computeYStep on every frame.
     */
    private int mYStep;

    private Scroller mScroller;
    private Paint mPaint;

    /**
     * Data in drawing order. Drag loading appends to this list, so it grows while the user scrolls
     * right.
     */
    private List<PointF> mPoints;
    /**
     * Largest x and y over mPoints, rebuilt on each draw. mMax.x * mXStep is the content's right
     * end, and the drag-release snap-back uses it as the limit.
     */
    private PointF mMax;

    private int mLineCol;
    private int mFillStartCol;
    private int mFillEndCol;
    private int mFgCircleCol;
    private int mBgCircleCol;
    private int mDefCircleCol;
    private int mActCircleCol;
    private int mFixMarkWidth;  // point can be got among this width
    /**
     * View-space x of the band centre, set to width - 300 on each draw. Because getScrollX() is
     * added when drawing, the band stays still on screen while the chart scrolls under it.
     */
    private int mFixMarkXLen;

    private int mTipBgCol;
    private int mTipFgCol;
    private int mTipRectStartCol;
    private int mTipRectEndCol;

    /**
     * Space reserved above the tallest point, together with mTipHeight, so that the tip box fits
     * in the view.
     */
    private int mTopOffset;
    private int mTipHeight;
    /**
     * The visible content range recorded at the last drag. Release reads these values rather than
     * the live scroll position to decide whether to spring back.
     */
    private float mLeftEdge;
    private float mRightEdge;

    private MarkListener mMarkListener;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Sets mMax to the largest x and y seen. mMax is reset to (0, 0) first, so points at or below
     * zero never lower it, and replacing the data shrinks it as needed.
     */
    private void computeMax() {
        mMax.set(0, 0);
        for (PointF point : mPoints) {
            if (point.x > mMax.x) {
                mMax.x = point.x;
            }
            if (point.y > mMax.y) {
                mMax.y = point.y;
            }
        }
    }

    /**
     * compute the y axis step
     * @param height the view height
     */
    private void computeYStep(int height) {
        // Splits the height left after the top offset and tip across the tallest y, truncated to
        // int. For example, height 500, offset 40, tip 60 and max y 5 give 400 / 5 = 80 px per
        // unit. Math.max with 1 keeps the divisor at least 1, which covers an empty list or data
        // whose y never goes above zero.
        mYStep = (int) ((height - mTopOffset - mTipHeight) / Math.max(mMax.y, 1));
    }

    private void drawAxis(Canvas canvas) {
    }

    private void drawCircle(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(3);

        canvas.save();

        for (int i = 0; i < mPoints.size(); i++) {
            PointF point = mPoints.get(i);
            // The point's horizontal distance in screen terms from the band centre: content x
            // minus scroll minus the band offset. A value near 0 means the point sits under the
            // band.
            float x = point.x * mXStep - getScrollX() - mFixMarkXLen;
            float cY = point.x * mXStep; // actual cx
            float cX = convertY(point.y * mYStep); // actual cy
            // With the band width at 100, the integer half is 50. A point counts as marked when
            // its centre is strictly within 50 px of the band centre.
            if (Math.abs(x) < mFixMarkWidth / 2) {
                // draw fixed and large forgroud circle
                paint.setStyle(Paint.Style.STROKE);
                // Each circle is a white ring drawn first, with a filled disc 1 px smaller drawn
                // over it. This leaves a 1 px white outline.
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawCircle(cY, cX, 8, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mActCircleCol);
                canvas.drawCircle(cY, cX, 7, paint);

                drawTip(cY, cX, i, canvas);

                if (mMarkListener != null) {
                    // The coordinates are passed in content pixels as drawn, and the index is the
                    // point's position in mPoints. The call comes on every draw where a point is
                    // in the band, so it repeats throughout scrolling and animation.
                    mMarkListener.passMark((int)cY, (int)cX, i);
                }
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.parseColor("#ffffff"));
                canvas.drawCircle(cY, cX, 6, paint);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(mDefCircleCol);
                canvas.drawCircle(cY, cX, 5, paint);
            }
        }

        canvas.restore();
    }

    private void drawFillArea(Canvas canvas) {
        // The polygon starts and ends on the baseline below the first and last points, so an
        // empty list has no area to fill.
        if (mPoints.isEmpty()) {
            return;
        }
        canvas.save();
        Path path = new Path();
        // The polygon drops from the baseline under the first point, runs through every point, and
        // climbs back down to the baseline under the last point. close() then seals it along the
        // bottom edge.
        path.moveTo(mPoints.get(0).x * mXStep, convertY(0));

        for (PointF point : mPoints) {
            path.lineTo(point.x * mXStep, convertY(point.y * mYStep));
        }
        path.lineTo(mPoints.get(mPoints.size() - 1).x * mXStep, convertY(0));
        path.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        int start = Color.parseColor("#660BC860");
        int end = Color.parseColor("#000BC860");

        // A vertical gradient from the height of the tallest point to the baseline. CLAMP keeps
        // the end colours beyond that range. The equal x values make only y matter.
        paint.setShader(new LinearGradient(getWidth() / 2, convertY(mMax.y * mYStep)
                , getWidth() / 2, convertY(0)
                , new int[]{mFillStartCol, mFillEndCol}
                , new float[] {0f, 1f}
                , Shader.TileMode.CLAMP));

        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void drawLine(Canvas canvas) {
        // The path starts at the first point, so an empty list has no line.
        if (mPoints.isEmpty()) {
            return;
        }
        canvas.save();

        Path path = new Path();
        PointF point = mPoints.get(0);
        // The path starts at the first point, so the first lineTo in the loop targets that same
        // spot and adds no visible length.
        path.moveTo(point.x * mXStep, convertY(point.y * mYStep));

        for (int i = 0; i < mPoints.size(); i++) {
            point = mPoints.get(i);
            path.lineTo(point.x * mXStep, convertY(point.y * mYStep));
        }

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mLineCol);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    private void drawRect(Canvas canvas) {
        canvas.save();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        int start = Color.parseColor("#000BC860");
        int end = Color.parseColor("#660BC860");

        paint.setShader(new LinearGradient(getWidth() / 2, convertY(mMax.y * mYStep)
                , getWidth() / 2, convertY(0)
                , new int[]{mTipRectStartCol, mTipRectEndCol}
                , new float[] {0f, 1f}
                , Shader.TileMode.CLAMP));
        // The band is centred at the same scroll-adjusted x as the mark test in drawCircle. It
        // spans from 30 px above the tallest point down to the baseline. It is drawn last in
        // onDraw, so it paints over the line and circles.
        float left = getScrollX() + mFixMarkXLen - mFixMarkWidth / 2;
        float right = getScrollX() + mFixMarkXLen + mFixMarkWidth / 2;
        float top = convertY(mMax.y * mYStep + 30);
        float bottom = convertY(0);
        canvas.drawRect(new RectF(left, top, right, bottom), paint);
        canvas.restore();
    }

    private void drawTip(float x, float y, int i, Canvas canvas) {
        canvas.save();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(mTipBgCol);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(DataTextView.FONT_FACE);
        float left = getScrollX() + mFixMarkXLen - mFixMarkWidth / 2;
        float right = getScrollX() + mFixMarkXLen + mFixMarkWidth / 2;
        // The tip box sits directly on top of the band: its bottom is the band's top (max y plus
        // 30), and it rises another mTipHeight.
        float top = convertY(mMax.y * mYStep + 30 + mTipHeight);
        float bottom = convertY(mMax.y * mYStep + 30);

        canvas.drawRoundRect(new RectF(left, top, right, bottom)
                , 5, 5, paint);

        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.sp_16));
        // Shows the point's y as Java prints a float, for example "3.0" for a y of 3.
        String point = "" + mPoints.get(i).y;
        float tipTextWidth = measureTextWidth(paint, point);
        float tipTextHeight = measureTextHeight(paint, point);
        paint.setColor(mTipFgCol);
        // Centres the text in the box. For a 60 px tall box and 20 px text height, the baseline
        // lands at top + 20 + 20 = top + 40.
        canvas.drawText(point
                , left + (right - left - tipTextWidth) / 2
                , top + (bottom - top - tipTextHeight) / 2 + tipTextHeight
                , paint);
        canvas.restore();
    }

    private GestureDetector mDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

        private int startX;

        @Override
        public boolean onDown(MotionEvent e) {
            startX = getScrollX();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mScroller.fling((int) mInitialMotionX, 0, (int) velocityX, 0, 0
                    , (int) (mMax.x * mXStep), 0, 0);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }
    });

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // The custom interpolator gives both drag steps and the release spring-back the same
        // ease-out curve.
        mScroller = new Scroller(context, sInterpolator);
        mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXStep = 150;
        mYStep = 80;
        mPreloadPage = 2;
        mTopOffset = 40;
        mFixMarkWidth = 100;
        mTipHeight = 60;
        mLineCol = Color.WHITE;
        mTipBgCol = Color.WHITE;
        mTipFgCol = Color.BLACK;

        mMax = new PointF();
        mPoints = new ArrayList<>();
        // Seeds the chart with 15 points at x = 1..15. Each y is a whole number from 1 to 5, so
        // something is drawn before setData is called.
        for (int i = 0; i < 15; i++) {
            PointF point = new PointF(i + 1, (int) (Math.random() * 5 + 1));
            mPoints.add(point);
        }

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Uses the tight glyph bounds from getTextBounds rather than font metrics, so the result
     * depends on the actual characters, such as digits versus a decimal point.
     */
    private int measureTextHeight(Paint paint, String text) {
        int count = text.length();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, count, bounds);
        return bounds.height();
    }

    private int measureTextWidth(Paint paint, String text) {
        int count = text.length();
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, count, bounds);
        return bounds.width();
    }

    private void performDrag(float x, float y) {
        int scrollX = getScrollX();
        int width = getWidth();

        // Float division gives the number of view widths still ahead. For example, 15 points at
        // 150 px give 2250 px of content. At scroll 1000 and width 1080 that is (2250 - 1000) /
        // 1080 ≈ 1.16, which is below 2, so more data is requested. The listener gets the current
        // count, and a null or empty result adds nothing. New points only affect mMax on the next
        // draw.
        if ((mMax.x * mXStep - scrollX) / width < mPreloadPage && mDataListener != null) {
            List<PointF> data = mDataListener.getData(this, mPoints.size());
            if (data != null && data.size() > 0) {
                mPoints.addAll(data);
            }
        }

        mLeftEdge = scrollX;
        mRightEdge = scrollX + width;

        float initialMotionX = mInitialMotionX;
        float initialMotionY = mInitialMotionY;

        // Uses the delta since the last drag step, not since touch down. The content moves with
        // the finger: moving right (dx > 0) makes the scroll negative, which lowers scrollX.
        final float dx = x - mLastMotionX;
        int scroll = (int)(-1 * dx);
        // A 5 ms animation applies the step almost at once. invalidate leads to computeScroll,
        // which moves the view.
        mScroller.startScroll(getScrollX(), 0, scroll, 0, 5);
        invalidate();

        // Updated only here, so vertical-dominant moves that skip performDrag keep measuring from
        // the last drag position.
        mLastMotionX = x;
        mLastMotionY = y;
    }

    private void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        final ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    public void computeScroll() {
        Log.e("mLeftEdge", mScroller.getCurrX() + " ****  " + mScroller.getCurrY() + "****" + mScroller.isFinished());
        // computeScrollOffset is true only while an animation is running. The scrollTo/invalidate
        // pair keeps asking for frames until the animation ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    protected float convertY(float y) {
        // Flips y so that 0 maps to the bottom edge and larger values move up the screen.
        return getHeight() - y;
    }

    public int getDataCount() {
        return mPoints.size();
    }

    /**
     * computes the max point and the y step, then draws the chart
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeMax();
        computeYStep(getHeight());
        // For a 1080 px wide view, the band centre sits at 780 px from the left of the visible
        // area.
        mFixMarkXLen = getWidth() - 300;

        // The order sets the stacking: fill under the line, then circles and tip, then the band
        // over everything.
        drawAxis(canvas);
        drawFillArea(canvas);
        drawLine(canvas);
        drawCircle(canvas);
        drawRect(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running drag step or spring-back, so the new gesture starts from a
                // settled scroll position.
                mScroller.abortAnimation();
                mInitialMotionX = getScrollX();
                mInitialMotionY = getScrollY();
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                final float xDiff = Math.abs(x - mLastMotionX);
                final float yDiff = Math.abs(y - mLastMotionY);
                // Drags only when the move is more horizontal than vertical. It then stops parents
                // from intercepting the rest of the gesture, so a vertically scrolling parent does
                // not take it.
                if (xDiff > yDiff) {
                    requestDisallowInterceptTouchEvent(true);
                    performDrag(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();

                int dx = 0;
                boolean scroll = false;
                // Past the left end, the view scrolls back by -scrollX to land on 0.
                if (mLeftEdge < 0) {
                    dx = -getScrollX();
                    scroll = true;
                } else if (mRightEdge > mMax.x * mXStep) {
                    // Past the right end, the view scrolls back until the right edge meets the
                    // content end. For example, scroll 1500, width 1080 and content 2250 give dx =
                    // -(1500 + 1080 - 2250) = -330, ending at 1170.
                    dx = (int) -(getScrollX() + getWidth() - mMax.x * mXStep);
                    scroll = true;
                }

                if (scroll) {
                    mScroller.startScroll(getScrollX(), 0, dx, 0, 500);
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returns true for every action so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    public void setActivatedCircleColor(int actCircleCol) {
        this.mActCircleCol = actCircleCol;
    }

    public void setData(List<PointF> data) {
        // Keeps the caller's list object itself, so points appended during drags go into that same
        // list.
        mPoints = data;
        invalidate();
    }

    public void setDataListener(DataListener dataListener) {
        this.mDataListener = dataListener;
    }

    public void setDefaultCircleColor(int defCircleCol) {
        this.mDefCircleCol = defCircleCol;
    }

    public void setFillEndColor(int fillEndCol) {
        this.mFillEndCol = fillEndCol;
    }

    public void setFillStartColor(int fillStartCol) {
        this.mFillStartCol = fillStartCol;
    }

    public void setForegroundCirleColor(int fgCircleCol) {
        this.mFgCircleCol = fgCircleCol;
    }

    public void setLineColor(int lineCol) {
        this.mLineCol = lineCol;
    }

    public void setMarkListener(MarkListener markListener) {
        this.mMarkListener = markListener;
    }

    public void setTipForegroundColor(int tipFgCol) {
        this.mTipFgCol = tipFgCol;
    }

    public void setTipRectEndColor(int tipRectEndCol) {
        this.mTipRectEndCol = tipRectEndCol;
    }

    public void setTipRectStartColor(int tipRectStartCol) {
        this.mTipRectStartCol = tipRectStartCol;
    }

    public void setmBackgrounCirleColor(int bgCircleCol) {
        this.mBgCircleCol = bgCircleCol;
    }

    public void setmTipBackgroundColor(int tipBgCol) {
        this.mTipBgCol = tipBgCol;
    }

    public interface DataListener {
        /**
         * Called from drags with the current point count. Returned points are appended after the
         * existing ones.
         */
        List<PointF> getData(LineView lineView, int size);
    }

    public interface MarkListener {
        /**
         * Receives the marked point's content-pixel position and its index in the data list.
         */
        void passMark(int x, int y, int position);
    }

}
