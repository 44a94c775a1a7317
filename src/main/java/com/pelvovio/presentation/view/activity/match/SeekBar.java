/*
 * Draws a horizontal bar from the layered drawable seek_bar, with a cyan circle thumb on top. The
 * constructor wraps each layer in a ClipDrawable and sets every layer except id_progress to full
 * level, so they draw whole. The progress layer's level, scale times 10000, clips it to the filled
 * part. onDraw fits the layers between the thumb edges, then draws the thumb at the position given
 * by scale. setScale only updates the view, while onChangeScale also notifies the registered
 * listener.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.pelvovio.R;

/**
 * 自定义一个SeekBar
 */
public class SeekBar extends View {
	
	private LayerDrawable layer;
	
	/**
	 * Full ClipDrawable level; a level of 10000 draws the whole layer.
	 */
	private static final int MAX_LEVEL = 10000;
	
	/**
	 * Fill fraction; only the upper bound is clamped to 1.0 by the setters.
	 */
	float scale;
	
	/**
	 * Used directly as pixels, both for the thumb size and for the bar's side insets.
	 */
	private int thumbRadius = 10;
	
	private int barHeight = 5;
	
	private OnChangeScaleListener mScaleListener;
	
	public SeekBar(Context context) {
        this(context, null);
    }
	
	public SeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
	
	public SeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layer = (LayerDrawable) getResources().getDrawable(R.drawable.seek_bar);
		convert();
	}

	/**
	 * 修改Drawable内部的结构，将Drawable设置为ClipDrawable
	 */
	private void convert() {
        // Rebuilds the layer list so every layer can be clipped by level, then swaps it in for the
        // original.
        int n = layer.getNumberOfLayers();
        Drawable[] arrayDrawable = new Drawable[n];
        for (int i = 0; i < n; i++) {
            int id = layer.getId(i);
            Drawable drawable = layer.findDrawableByLayerId(id);
            if (drawable instanceof ClipDrawable) {
                arrayDrawable[i] = drawable;
            } else {
                ClipDrawable clipDrawable = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
                arrayDrawable[i] = clipDrawable;
            }
            // Background layers get full level so they are never clipped; only the progress layer
            // follows the scale.
            if (id != R.id.id_progress) {
                arrayDrawable[i].setLevel(MAX_LEVEL);
            }
        }
        LayerDrawable layerDrawable = new LayerDrawable(arrayDrawable);
        // The layer ids are copied so findDrawableByLayerId(R.id.id_progress) still finds the
        // progress layer in the new list.
        for (int i = 0; i < n; i++) {
            layerDrawable.setId(i, layer.getId(i));
        }
        layer = layerDrawable;
    }
	
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setDrawableBounds();
        layer.draw(canvas);
        drawThumb(canvas);
    }

	private void drawThumb(Canvas canvas) {
        canvas.save();
        // The thumb centre moves between the two inset ends: width 200, radius 10 and scale 0.5
        // give 180 * 0.5 + 10 = 100.
        float thumbX = (getWidth() - thumbRadius * 2) * scale + thumbRadius;
        float thumbY = getHeight() / 2;
        float radius = thumbRadius;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.CYAN);
        canvas.drawCircle(thumbX, thumbY, radius, paint);
        canvas.restore();
    }

    private void setDrawableBounds() {
        int left = thumbRadius;
        // Centres the bar vertically: height 40 and barHeight 5 give top 17 and bottom 22.
        int top = (getHeight() - barHeight) / 2;
        int right = getWidth() - thumbRadius;
        int bottom = top + barHeight;
        layer.setBounds(left, top, right, bottom);
    }

    public float getScale() {
        return scale;
    }
    
    public void setScale(float scale) {
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        this.scale = scale;
        // Converts the fraction to a clip level: a scale of 0.25 gives level 2500.
        setProgress((int) (MAX_LEVEL * scale));
    }
    
    public void setProgress(int level) {
        // Assumes the rebuilt layer list contains a layer with id_progress.
        Drawable drawable = layer.findDrawableByLayerId(R.id.id_progress);
        drawable.setLevel(level);
        invalidate();
    }

    /**
     * Same update as setScale, and then forwards the clamped value to the listener if one is set.
     */
    public void onChangeScale(float scale) {
        Log.d("setScale", "scale = " + scale);
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        this.scale = scale;
        int progress = (int) (MAX_LEVEL * scale);
        setProgress(progress);
        if (mScaleListener != null) {
            mScaleListener.onChangeScale(scale);
        }
    }

    public int getThumbRadius() {
        return thumbRadius;
    }

    public void setOnChangeScaleListener(OnChangeScaleListener l) {
        this.mScaleListener = l;
    }
	
	public interface OnChangeScaleListener {

        public void onChangeScale(float scale);
    }
}
