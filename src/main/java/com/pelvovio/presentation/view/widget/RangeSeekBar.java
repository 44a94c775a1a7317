/*
 * A seek bar that keeps a start and an end value inside the inherited progress range, drawing a
 * thumb for each plus optional marker drawables placed at given progress values. An inner listener
 * installed on the base class pushes the start or end value outward when the user drags the base
 * progress past them, then forwards every event to the OnProgressChangeListener given to
 * setOnSeekBarChangeListener. With range dragging enabled, onTouchEvent picks the thumb under the
 * finger on down and moves only that value until up or cancel. updateStartProgress and
 * updateEndProgress set the thumb bounds, keep the base progress between start and end, keep start
 * no greater than end, and notify the listener. Thumb bounds depend on the view width, so
 * onSizeChanged recomputes both.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.pelvovio.R;

import java.util.ArrayList;
import java.util.Collection;

public class RangeSeekBar extends AppCompatSeekBar {
    @SuppressWarnings("unused")
    private static final String TAG = "RangeSeekBar";

    /**
     * Start and end values in base progress units, 0 to getMax(); start begins at 0 and end is set
     * to getMax() in init.
     */
    private int mStartProgress;
    private int mEndProgress;
    /**
     * Thumb sizes in pixels, used as both width and height of the square thumb bounds.
     */
    private float mStartThumbSize;
    private float mEndThumbSize;

    private OnProgressChangeListener mProgressListener;

    private Drawable mStartThumb;
    private Drawable mEndThumb;
    /**
     * Read from attribute index 4 with default true; stays false when no attributes are given, and
     * then touches go straight to the base seek bar.
     */
    private boolean mRangeDragble;

    /**
     * Set on ACTION_DOWN over a thumb and cleared on up or cancel; at most one is set because the
     * down branch checks the start thumb first.
     */
    private boolean mDragStartThumb = false;
    private boolean mDragEndThumb = false;

    /**
     * Marker drawables drawn after both thumbs; every access synchronizes on the list itself.
     */
    private ArrayList<ProgressDrawable> mDrawableList = new ArrayList<>();

    private OnSeekBarChangeListener mInnerListener = new OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user-driven changes move the range. Example: start 20, end 80, the user drags
            // the base progress to 10, so start becomes 10. The setProgress calls made inside the
            // update methods arrive with fromUser false, which stops recursion here.
            if (fromUser) {
                if (progress <= mStartProgress)
                    updateStartProgress(progress);

                if (progress >= mEndProgress)
                    updateEndProgress(progress);
            }

            // Forwarded after the range update, for user and programmatic changes alike.
            if (mProgressListener != null)
                mProgressListener.onProgressChanged(seekBar, progress, fromUser);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mProgressListener != null)
                mProgressListener.onStartTrackingTouch(seekBar);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mProgressListener != null)
                mProgressListener.onStopTrackingTouch(seekBar);
        }
    };

    //<editor-fold desc="Contructor">
    public RangeSeekBar(Context context) {
        super(context);
        init(context, null, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    //</editor-fold>

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Without attributes no thumbs are set, both sizes stay 0 and range dragging stays off.
        if (attrs != null) {
            // Indices into R.styleable.RangeSeekBar
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar, defStyle, 0);
            // The indices follow the attribute order of R.styleable.RangeSeekBar; sizes default to
            // 30 pixels.
            Drawable thumbStart = typedArray.getDrawable(0);
            float thumbStartSize = typedArray.getDimension(1, 30);
            Drawable thumbEnd = typedArray.getDrawable(2);
            float thumbEndSize = typedArray.getDimension(3, 30);
            mRangeDragble = typedArray.getBoolean(4, true);

            // Each size is set before its thumb because the thumb setters size the bounds only
            // when the size is already above 0.
            setStartThumbSize(thumbStartSize);
            setStartThumb(thumbStart);
            setEndThumbSize(thumbEndSize);
            setEndThumb(thumbEnd);

            typedArray.recycle();
        }

        mEndProgress = getMax();

        // The super setter is used because the override in this class does not install a listener;
        // it only stores the forward target.
        super.setOnSeekBarChangeListener(mInnerListener);
    }

    //<editor-fold desc="PrivateMethods">
    // Widens the drawable's bounds into a larger touch area spanning the view's height
    private Rect calcBounds(Drawable drawable, Rect rect) {
        // Fills the passed rect from the drawable and widens it. Example: bounds 100 to 130 become
        // 20 to 210 horizontally, with top -80 and bottom at height plus 80.
        drawable.copyBounds(rect);
        rect.left -= 80;
        rect.right += 80;
        rect.top = -80;
        rect.bottom = getHeight() + 80;
        return rect;
    }

    private float calcScale(int progress) {
        float max = getMax();
        // Returns the value as a fraction of max, 0 when max is 0. Example: 25 of 100 gives 0.25.
        return max > 0 ? progress / max : 0;
    }

    /**
     * Maps a touch x to 0..max across the padded track; y is ignored. Example: width 240, padding
     * 20 each side gives slideWidth 200; x 120 gives newx 100 and progress 100 * 100 / 200 = 50
     * for max 100.
     */
    private int calcTouchProgress(float scaleX, float scaleY) {
        int leftSpace = getPaddingLeft();
        int rightSpace = getPaddingRight();

        float slideWidth = getWidth() - leftSpace - rightSpace;

        float newx = scaleX - leftSpace;
        if (newx < 0)
            return 0;

        if (newx >= slideWidth)
            return getMax();

        return (int) (newx * getMax() / slideWidth);
    }

    private void updateStartProgress(int progress) {
        // The thumb is positioned first; if start passes the base progress, the base progress is
        // pulled up to it, otherwise only a repaint is requested.
        setThumbPosition(mStartThumb, mStartThumbSize, calcScale(progress));
        if (progress > getProgress())
            setProgress(progress);
        else
            invalidate();

        // Storage, the end push and notification happen only on a real change. If start moves past
        // end, updateEndProgress sets end to the same value; its own check against start then
        // fails, so the mutual calls stop after one round.
        if (mStartProgress != progress) {
            mStartProgress = progress;

            if (progress > mEndProgress)
                updateEndProgress(progress);

            if (mProgressListener != null)
                mProgressListener.onStartProgressChanged(this, progress);
        }
    }

    private void updateEndProgress(int progress) {
        // Mirrors updateStartProgress: the base progress is pulled down to end if end drops below
        // it, and start is pushed down if end crosses it.
        setThumbPosition(mEndThumb, mEndThumbSize, calcScale(progress));
        if (progress < getProgress())
            setProgress(progress);
        else
            invalidate();

        if (mEndProgress != progress) {
            mEndProgress = progress;

            if (progress < mStartProgress)
                updateStartProgress(progress);

            if (mProgressListener != null)
                mProgressListener.onEndProgressChanged(this, progress);
        }
    }

    /**
     * Accepts every value; onTouchEvent checks it before each start-thumb move, and
     * canMoveEndThumb before each end-thumb move.
     */
    private boolean canMoveStartThumb(int progress) {
        return true;
    }

    private boolean canMoveEndThumb(int progress) {
        return true;
    }

    /**
     * Bounds are relative to the track start: left is availableWidth * scale rounded, and the
     * square is vertically centered in the full view height. Example: available 200, scale 0.25,
     * size 30 and height 60 give bounds 50 to 80 horizontally and 15 to 45 vertically. Returns
     * early before layout, when width is 0; onSizeChanged repeats the positioning.
     */
    private void setThumbPosition(Drawable thumb, float thumbSize, float scale) {
        int w = getWidth();
        int h = getHeight();

        if (w == 0) {
            return;
        }

        if (thumb == null) {
            return;
        }

        int availableWidth = w - getPaddingLeft() - getPaddingRight();
        int thumbWidth = (int) thumbSize;

        int thumbPos = (int) (availableWidth * scale + 0.5f);

        int topBound = (int) ((h - thumbSize) / 2.0f);

        thumb.setBounds(thumbPos, topBound, thumbPos + thumbWidth, thumbWidth + topBound);
    }

    private void drawStartThumb(Canvas canvas) {
        int w = getWidth();

        if (mStartThumb != null && w > 0) {
            // Shifting by left padding minus half the size centers the thumb on its value; top
            // padding is added on top of the vertical centering. The canvas save and restore keep
            // the translation from leaking into later drawing.
            int left = (int) (getPaddingLeft() - mStartThumbSize / 2.0f);
            int top = getPaddingTop();

            int saveCount = canvas.save();
            canvas.translate(left, top);
            mStartThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawEndThumb(Canvas canvas) {
        int w = getWidth();

        if (mEndThumb != null && w > 0) {
            int left = (int) (getPaddingLeft() - mEndThumbSize / 2.0f);
            int top = getPaddingTop();

            int saveCount = canvas.save();
            canvas.translate(left, top);
            mEndThumb.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
    //</editor-fold>

    private void drawProgressDrawable(Canvas canvas, ProgressDrawable pd) {
        int w = getWidth();

        if (pd != null && pd.Drawable != null && w > 0) {
            // Marker bounds are recomputed on every draw from Progress and Width; Height is not
            // read.
            setThumbPosition(pd.Drawable, pd.Width, calcScale(pd.Progress));
            int left = getPaddingLeft() - pd.Width / 2;
            int top = getPaddingTop();

            int saveCount = canvas.save();
            canvas.translate(left, top);
            pd.Drawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    private void drawProgressDrawables(Canvas canvas) {
        // Returns before taking the lock when the list is empty.
        if (mDrawableList.size() == 0)
            return;

        synchronized (mDrawableList) {
            for (ProgressDrawable d : mDrawableList)
                drawProgressDrawable(canvas, d);
        }
    }

    //<editor-fold desc="InstanceMethods">
    public int getStartProgress() {
        return mStartProgress;
    }

    public int getEndProgress() {
        return mEndProgress;
    }

    protected boolean isTouchDrawable(float scaleX, float scaleY, Drawable drawable) {
        if (drawable == null) return false;

        // Applies the same offset the draw step uses to a copy of the bounds, then widens it 22
        // pixels each side; only x is tested. Example: bounds 50 to 80 with left padding 20 become
        // 55 to 85, so x from 33 to 107 hits.
        Rect drawableRect = drawable.copyBounds();
        drawableRect.offset(getPaddingLeft() - drawableRect.width() / 2, getPaddingTop());

        int touchSlop = 22;
        int left = drawableRect.left - touchSlop;
        int right = drawableRect.right + touchSlop;
        return scaleX >= left && scaleX <= right;
    }

    protected boolean isTouchStartThumb(float scaleX, float scaleY) {
        return isTouchDrawable(scaleX, scaleY, mStartThumb);
    }

    protected boolean isTouchEndThumb(float scaleX, float scaleY) {
        return isTouchDrawable(scaleX, scaleY, mEndThumb);
    }
    //</editor-fold>

    @Override
    protected void onDraw(Canvas canvas) {
        // Markers are drawn last, above both thumbs.
        super.onDraw(canvas);
        drawStartThumb(canvas);
        drawEndThumb(canvas);
        drawProgressDrawables(canvas);
    }

    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        // Lets the thumbs' own invalidation requests redraw this view.
        if (who == mStartThumb || who == mEndThumb)
            return true;

        return super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-running the updates with unchanged values recomputes bounds for the new width without
        // notifying the listener.
        updateStartProgress(mStartProgress);
        updateEndProgress(mEndProgress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled range dragging or no layout yet gives plain seek bar behaviour.
        if (!mRangeDragble || getWidth() <= 0)
            return super.onTouchEvent(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Where the hit zones overlap, the start thumb wins. A down on neither thumb falls
                // through to the base class, which moves the base progress, and the inner listener
                // may then move the range.
                int progress = calcTouchProgress(event.getX(), event.getY());
                if (canMoveStartThumb(progress) && isTouchStartThumb(event.getX(), event.getY())) {
                    mDragStartThumb = true;
                    return true;
                } else if (canMoveEndThumb(progress) && isTouchEndThumb(event.getX(), event.getY())) {
                    mDragEndThumb = true;
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int progress = calcTouchProgress(event.getX(), event.getY());
                // The event is consumed so the base class does not also move its progress.
                if (mDragStartThumb) {
                    if (canMoveStartThumb(progress))
                        updateStartProgress(progress);
                    return true;
                } else if (mDragEndThumb) {
                    if (canMoveEndThumb(progress))
                        updateEndProgress(progress);
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                int progress = calcTouchProgress(event.getX(), event.getY());
                // The drag flag is cleared only when the final move is allowed.
                if (mDragStartThumb) {
                    if (canMoveStartThumb(progress)) {
                        updateStartProgress(progress);
                        mDragStartThumb = false;
                    }
                    return true;
                } else if (mDragEndThumb) {
                    if (canMoveEndThumb(progress)) {
                        updateEndProgress(progress);
                        mDragEndThumb = false;
                    }
                    return true;
                }
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                // Both drags end, and the event still reaches the base class.
                mDragStartThumb = false;
                mDragEndThumb = false;
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        // Only stores the forward target; the inner listener stays installed. A plain listener or
        // null throws IllegalArgumentException.
        if (listener instanceof OnProgressChangeListener) {
            mProgressListener = (OnProgressChangeListener) listener;
        } else {
            throw new IllegalArgumentException("Please specify a OnProgressChangeListener");
        }
    }

    //<editor-fold desc="PublicMethods">
    public void setStartThumb(Drawable thumb) {
        mStartThumb = thumb;
        // Bounds are set to a square at the origin only when a size is known; the position comes
        // later from setThumbPosition.
        if (thumb != null && mStartThumbSize > 0) {
            int size = (int) mStartThumbSize;
            thumb.setBounds(0, 0, size, size);
        }
        invalidate();
    }

    public void setStartThumbSize(float size) {
        // Stores the size and repaints; the current bounds are resized at the next
        // setThumbPosition call.
        mStartThumbSize = size;
        if (mStartThumb != null)
            invalidate();
    }

    public void setEndThumb(Drawable thumb) {
        mEndThumb = thumb;
        if (thumb != null && mEndThumbSize > 0) {
            int size = (int) mEndThumbSize;
            thumb.setBounds(0, 0, size, size);
        }
        invalidate();
    }

    public void setEndThumbSize(float size) {
        mEndThumbSize = size;
        if (mEndThumb != null) {
            // Resets the bounds to an origin square, so the thumb sits at the track start until
            // the next end update.
            mEndThumb.setBounds(0, 0, (int) size, (int) size);
            invalidate();
        }
    }

    @Override
    public synchronized void setMax(int max) {
        /*設定最大值的時候要按比例縮放*/
        int oldMax = getMax();
        super.setMax(max);

        // The end is rescaled in proportion. Example: end 50, old max 100, new max 200 gives 0.5
        // and end 100. Start is not rescaled; a lower new end pulls it down through
        // updateEndProgress. Skipped when the old max is 0.
        if (oldMax > 0) {
            float scale = ((float) mEndProgress / (float) oldMax);
            int progress = (int) (max * scale);
            updateEndProgress(progress);
        }
    }

    public void setProgressDrawableList(Collection<ProgressDrawable> list) {
        // Replaces the list, so null or empty input leaves no markers.
        clearDrawableList();
        if (list == null || list.size() <= 0)
            return;

        synchronized (mDrawableList) {
            mDrawableList.addAll(list);
        }
        postInvalidate();
    }

    public void clearDrawableList() {
        synchronized (mDrawableList) {
            mDrawableList.clear();
        }

        postInvalidate();
    }

    //</editor-fold>

    //<editor-fold desc="Interface">
    public interface OnProgressChangeListener extends OnSeekBarChangeListener {
        /**
         * Each callback fires only when the value actually changes.
         */
        void onStartProgressChanged(RangeSeekBar seekBar, int progress);

        void onEndProgressChanged(RangeSeekBar seekBar, int progress);
    }

    //</editor-fold>

    public static class ProgressDrawable {
        /**
         * Progress is the value the marker is centered on; Width is the side of its square bounds.
         * Height is stored but never read by this class.
         */
        public Drawable Drawable;
        public int Progress;
        public int Width;
        @Deprecated public int Height;

        public ProgressDrawable(Drawable drawable) {
            // Progress and Width stay 0, so the marker gets zero-size bounds at the track start
            // until those fields are set.
            this.Drawable = drawable;
        }

        @SuppressWarnings("ConstantConditions")
        public ProgressDrawable(Context context, @DrawableRes int resId) {
            //noinspection deprecation
            this.Drawable = context.getResources().getDrawable(resId);
        }

        public ProgressDrawable(Drawable drawable, int width, int height, int progress) {
            this.Drawable = drawable;
            this.Width = width;
            this.Height = height;
            this.Progress = progress;
        }
    }
}
