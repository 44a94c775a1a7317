/*
 * Shows a frame with a center-cropped image that fills it and a delete button pinned to the
 * top-right corner. On the first global layout, the button is sized to a quarter of the frame's
 * width and height, with padding derived from the width. The listener then unregisters itself, so
 * later size changes leave the button alone. Size or padding set before that first layout is
 * overwritten, but margins are kept.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class WithDelImageView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
    private ImageView mContent;
    private ImageView mDelBtn;

    public interface OnDelClickListener {
        void onDelClick(View view, ViewGroup viewGroup);
    }

    public WithDelImageView(Context context) {
        this(context, null);
    }

    public WithDelImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WithDelImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.mContent = new ImageView(context);
        this.mContent.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The content fills the frame and is cropped to fit.
        super.addView(this.mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.mDelBtn = new ImageView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        super.addView(this.mDelBtn, params);
        // Registered once here and removed after its first run.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public ImageView getContentView() {
        return this.mContent;
    }

    @Override
    public void onGlobalLayout() {
        int width = getWidth();
        int height = getHeight();
        LayoutParams params = (LayoutParams) this.mDelBtn.getLayoutParams();
        // Integer division is used. For a 120x80 frame the button is 30x20 and the padding is
        // (40-30)/2 = 5 on each side. For a width of 100 the padding is (33-25)/2 = 4.
        params.width = width / 4;
        params.height = height / 4;
        this.mDelBtn.setLayoutParams(params);
        // Only the width is used, so the vertical padding does not follow the height.
        int padding = ((width / 3) - (width / 4)) / 2;
        this.mDelBtn.setPadding(padding, padding, padding, padding);
        // Removing the listener here means the sizing happens once per view.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    public void setDelBtnMargin(int left, int top, int right, int bottom) {
        // This cast holds because init added the button with FrameLayout params.
        LayoutParams params = (LayoutParams) this.mDelBtn.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.rightMargin = right;
        params.bottomMargin = bottom;
        this.mDelBtn.setLayoutParams(params);
    }

    public void setDelBtnPadding(int left, int top, int right, int bottom) {
        this.mDelBtn.setPadding(left, top, right, bottom);
    }

    /**
     * If called before the first layout, these values are replaced by the quarter-size ones.
     */
    public void setDelBtnSize(int w, int h) {
        LayoutParams params = (LayoutParams) this.mDelBtn.getLayoutParams();
        params.width = w;
        params.height = h;
        this.mDelBtn.setLayoutParams(params);
    }

    /**
     * The button shows no image until this is called.
     */
    public void setDelBtnSrc(@DrawableRes int resId) {
        this.mDelBtn.setImageResource(resId);
    }

    /**
     * A null listener leaves the button unclickable, so a tap on it goes to the parent.
     */
    public void setOnDelClickListener(final OnDelClickListener delClickListener) {
        this.mDelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delClickListener != null) {
                    delClickListener.onDelClick(v, WithDelImageView.this);
                }
            }
        });
        // setOnClickListener makes the view clickable, so this call, made after it, decides the
        // final clickable state.
        this.mDelBtn.setClickable(delClickListener != null);
    }
}
