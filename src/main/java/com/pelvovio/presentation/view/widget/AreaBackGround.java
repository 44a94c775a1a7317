/*
 * ImageView that paints a bundled drawable stretched over its whole area after the normal image
 * drawing, so this background sits on top of any image content. Each view decodes and recompresses
 * the bitmap once, at construction.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvovio.R;
import com.torletor.utils.BitmapUtil;

public class AreaBackGround extends ImageView {

    private Bitmap mBG;
    private boolean mDrawBG;

    public AreaBackGround(Context context) {
        this(context, null);
    }

    public AreaBackGround(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaBackGround(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The whole bitmap is scaled to the view bounds, on every onDraw.
     */
    private void drawBG(Canvas canvas) {
        if (mDrawBG) {
            // The source is the full bitmap and the destination is the full view, so the aspect
            // ratio is not kept; for example, a 400x200 bitmap in a 300x300 view is squeezed
            // horizontally and stretched vertically.
            int bw = mBG.getWidth();
            int bh = mBG.getHeight();
            Rect src = new Rect(0, 0, bw, bh);
            Rect dst = new Rect(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(mBG, src, dst, null);
        }
    }

    private void init(Context context) {
        mBG = BitmapFactory.decodeResource(getResources(), R.drawable.test_football_bg);
        // The decoded bitmap is recompressed through BitmapUtil at quality 30, and the result
        // replaces it.
        mBG = BitmapUtil.compressQuality(mBG, 30);
        mDrawBG = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super, so the bitmap paints over the ImageView's own drawable.
        drawBG(canvas);
    }
}
