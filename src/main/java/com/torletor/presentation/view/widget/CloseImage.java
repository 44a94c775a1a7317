/*
 * Frame holding an image with a close icon stacked above it, each set by resource id.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 带有关闭图标的图片
 * 此控件充满全部空间
 */

public class CloseImage extends FrameLayout {
    private ImageView closeView;
    private ImageView imageView;

    public CloseImage(Context context) {
        this(context, null);
    }

    public CloseImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloseImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        imageView = new ImageView(context);
        closeView = new ImageView(context);
        // Added with the frame's default params, which fill the frame.
        addView(imageView);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.RIGHT;
        // Added second, so the close icon is drawn on top of the image.
        addView(closeView, layoutParams);
    }

    public void setCloseSrc(@DrawableRes int resId) {
        closeView.setImageResource(resId);
    }

    public void setImageSrc(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

}
