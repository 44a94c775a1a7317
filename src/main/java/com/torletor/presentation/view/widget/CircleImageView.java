/*
 * Image view that draws its current drawable as a circle by painting a circle with a shader of
 * that bitmap. The bitmap is stretched to the whole view. The circle's radius comes from the
 * padded area, but its centre is the view's centre. The base onDraw is not called, so the image is
 * drawn only through this circle.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public  class CircleImageView extends ImageView {


    public CircleImageView(Context context) {
        this(context,null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Non-bitmap drawables are rasterized at their current bounds; those bounds must be non-empty,
     * since Bitmap.createBitmap needs a positive width and height.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getBounds().width(), drawable.getBounds().height(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.draw(canvas);
            return bitmap;
        } else {
            return ((BitmapDrawable) drawable).getBitmap();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null){
            Bitmap bitmap = getBitmapFromDrawable(getDrawable());

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Matrix matrix = new Matrix();
            int width = getWidth();
            int height = getHeight();
            // Scales each axis separately, so aspect ratio is not kept; e.g. a 100×50 bitmap in a
            // 200×200 view scales by 2 and 4.
            matrix.setScale((float) width / (float) bitmap.getWidth(),
                    (float) height / (float) bitmap.getHeight());
            try {
                BitmapShader bitmapShader = new BitmapShader(bitmap,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                bitmapShader.setLocalMatrix(matrix);
                paint.setShader(bitmapShader);
            } catch (Exception e) {
                e.printStackTrace();
            }

            float widthPadding = getWidth()-getPaddingLeft()-getPaddingRight();
            float heightPadding = getHeight()-getPaddingTop()-getPaddingBottom();
            // Radius is half the smaller padded side; e.g. 200×150 with 10 px padding on every
            // side gives min(90, 65) = 65.
            float radius = widthPadding/2>heightPadding/2?heightPadding/2:widthPadding/2;

            canvas.drawCircle(getWidth()/2f,getHeight()/2f, radius, paint);
        }

    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }


}
