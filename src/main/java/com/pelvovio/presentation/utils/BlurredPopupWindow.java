/*
 * Shows a popup that covers the screen below the status bar. Its background is a blurred bitmap of
 * that area, and its content sits in an inflated layout with a close button. init measures the
 * screen and sizes the window, resetContentView moves the caller's view into the layout, and show
 * sets the blurred background before displaying the popup at the bottom. Opening and closing slide
 * every child except the close button, using staggered posts on one shared Handler, and closing
 * ends with a delayed dismiss.
 */
package com.pelvovio.presentation.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.pelvovio.R;
import com.torletor.utils.BlurUtil;

public class BlurredPopupWindow extends PopupWindow {

    private String TAG = BlurredPopupWindow.class.getSimpleName();

    private int statusBarHeight;
    private int mWidth;
    private int mHeight;
    private int displayHeight;
    private Handler mHandler = new Handler();
    private ViewGroup rootView;
    ImageView closeButton;

    Activity mContext;

    public BlurredPopupWindow(Activity context, View contentView) {
        this.mContext = context;
        init(contentView);
    }

    /**
     * Passes the region starting at y = displayHeight - getHeight(), which equals statusBarHeight,
     * with the popup's own size, so only the area under the status bar is blurred.
     */
    private Bitmap blur() {
        return BlurUtil.doBlur(mContext, 0, displayHeight - getHeight(), getWidth(), getHeight());
    }

    protected void init(View contentView) {

        Rect frame = new Rect();
        // The top of the visible frame is taken as the status bar height and subtracted from the
        // window height below.
        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;// 状态栏高度

        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels;
        mHeight = dm.heightPixels;
        displayHeight = mHeight;
        setWidth(mWidth);
        setHeight(mHeight - statusBarHeight);

        resetContentView(contentView);

        // Pre-initialize the blur utility with a tiny bitmap
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                BlurUtil.doBlur(mContext, Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8), 1, true);
            }
        });
    }

    public void resetContentView(View contentView) {

        rootView = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.blurred_popup_window, null);

        setContentView(rootView);

        // A View can have only one parent, so it is detached first; otherwise addView would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup)contentView.getParent();
        if (parent != null) {
            parent.removeView(contentView);
        }
        contentView.setBackgroundColor(Color.TRANSPARENT);
        // Index 0 places the content first, so it is drawn beneath the layout's other children,
        // such as the close button.
        rootView.addView(contentView, 0);

        closeButton = (ImageView)rootView.findViewById(R.id.center_music_window_close);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores clicks while the popup is not showing, so the close animation and
                // dismiss are not posted again.
                if (!isShowing()) {
                    return;
                }
                closeAnimation(rootView);
            }
        });
    }

    public void show(View parent, int offset) {

        // The animation only hides children and posts their reveal, so it can run before the
        // window is shown.
        showAnimation(rootView);

        setOutsideTouchable(true);
        setFocusable(true);

        // The blur is taken before showAtLocation, so the bitmap shows the activity without the
        // popup over it.
        Bitmap mBitmap = blur();
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), mBitmap));

        showAtLocation(parent, Gravity.BOTTOM, 0, offset);

    }

    public void close() {
        closeAnimation(rootView);
    }

    private void showAnimation(final ViewGroup layout) {

        for (int i = 0; i < layout.getChildCount(); i++) {
            final View child = layout.getChildAt(i);
            if (child.getId() == R.id.center_music_window_close) {
                continue;
            }
            // Hidden at once so children do not appear in their final place before their staggered
            // slide starts. Child i starts after i * 50 ms, for example 100 ms for child 2.
            child.setVisibility(View.INVISIBLE);
            final int index = i;
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    child.setVisibility(View.VISIBLE);
                    final ValueAnimator bounceAnimator = ObjectAnimator.ofFloat(child, "translationY", 600.0f,
                            0.0f);
                    bounceAnimator.setDuration(300);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(150.0f);
                    // With this evaluator, the slide from 600 px to 0 overshoots slightly past 0
                    // before settling.
                    bounceAnimator.setEvaluator(kickAnimator);
                    bounceAnimator.start();
                }
            }, index * 50);
        }

    }

    private void closeAnimation(final ViewGroup layout) {
        int dismissDelay = 0;
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = layout.getChildAt(i);
            if (child.getId() == R.id.center_music_window_close) {
                continue;
            }
            final int index = i;
            // Reverse stagger: the last child leaves first. With 3 children, child 1 starts at 30
            // ms and child 0 at 60 ms.
            dismissDelay = (layout.getChildCount() - index - 1) * 30;
            mHandler.postDelayed(new Runnable() {

                public void run() {
                    child.setVisibility(View.VISIBLE);
                    final ValueAnimator bounceAnimator = ObjectAnimator.ofFloat(child, "translationY", 0.0f,
                            600.0f);
                    bounceAnimator.setDuration(200);
                    KickBackAnimator kickAnimator = new KickBackAnimator();
                    kickAnimator.setDuration(100.0f);
                    bounceAnimator.setEvaluator(kickAnimator);
                    bounceAnimator.start();
                    bounceAnimator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            child.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                }
            }, dismissDelay);

            // Dismiss is posted only from the child at index childCount - 2, after (childCount -
            // index) * 30 + 80 ms, for example 140 ms for 3 children.
            if (childCount - 2 == index) {
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismiss();
                    }
                }, (layout.getChildCount() - index) * 30 + 80);
            }
        }
    }

    /**
     * The classes that completes the kick back
     */
    private static class KickBackAnimator implements TypeEvaluator<Float> {

        /**
         * mCurrentT / mTotalT equals fraction, so the curve depends only on fraction. setDuration
         * must set a non-zero value first; otherwise t / d is 0 / 0 and yields NaN.
         */
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            float mCurrentT = fraction * mDuration;
            float mTotalT = mDuration;
            float mStartFrom = startValue;
            float mEndTo = endValue;
            return calculate(mCurrentT, mStartFrom, mEndTo - mStartFrom, mTotalT);
        }

        private final float s = 1.70158f;
        float mDuration = 0.0f;

        public Float calculate(float t, float b, float c, float d) {
            float s = this.s;
            // Back ease-out with overshoot s: at t = 0 it returns b, at t = d it returns b + c,
            // and in between it passes beyond b + c before coming back.
            return c * ((t = t / d - 1) * t * ((s + 1) * t + s) + 1) + b;
        }

        public void setDuration(float duration) {
            this.mDuration = duration;
        }
    }
}
