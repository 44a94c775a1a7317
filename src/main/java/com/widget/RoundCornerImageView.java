/*
 * Draws the image with some or all corners rounded, using the radius, margin, corner type and
 * scaling mode read from XML attributes. onDraw turns the drawable into a bitmap, wraps it in a
 * BitmapShader on a paint, and sets the shader's matrix from either the ImageView's image matrix
 * or a stretch to the content area. drawRoundRect then picks a helper for the corner type. Each
 * helper layers round rects, which give the curved corners, under plain rects that square off
 * every corner meant to stay sharp. All helpers share mRadius, mDiameter and mMargin.
 */
package com.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A widget to draw round corner image. */
public class RoundCornerImageView extends ImageView { 
    
    /** The diameter of round corner. */
    private int mDiameter;
    
    /** The radius of round corner. */
    private int mRadius;
    
    /** The margin of round corner. */
    private int mMargin;
    
    /**
     * Selects which corners are rounded; it is decoded from the XML integer by matching an enum
     * ordinal.
     */
    private CornerType mCornerType;
    
    /** Decide the way to draw the source image, true to scale or false to keep source image size. */
    private boolean mScalable = true;
    
    /** The type of round corners. */
    public static enum CornerType { ALL, TOP, BOTTOM, LEFT, RIGHT, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, OTHER_TOP_LEFT, OTHER_TOP_RIGHT, OTHER_BOTTOM_LEFT, OTHER_BOTTOM_RIGHT, DIAGONAL_FROM_TOP_LEFT, DIAGONAL_FROM_TOP_RIGHT }
    
    /**
     * Default attribute value, the ordinal of ALL (0).
     */
    private final int DEFAULT_ROUND = CornerType.ALL.ordinal();

    public RoundCornerImageView(Context context) {
    	this(context, null);
    }
    
    public RoundCornerImageView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
    
    /**
     * Values are copied into locals before the TypedArray is recycled. mDiameter is cached as
     * twice the radius, so a radius of 8px gives a diameter of 16px for the helper rects.
     */
    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView, defStyle, 0);
        int radius = 		typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_radius, 0);
        int margin = 		typedArray.getDimensionPixelSize(R.styleable.RoundCornerImageView_margin, 0);
        // The integer is matched by ordinal, so XML values must follow the enum's declaration
        // order.
        int cornerType = 	typedArray.getInt(R.styleable.RoundCornerImageView_cornerType, DEFAULT_ROUND);
        this.mScalable = 	typedArray.getBoolean(R.styleable.RoundCornerImageView_scalable, true);
        typedArray.recycle();
        this.mRadius = radius;
        this.mMargin = margin;
        this.mDiameter = 2 * radius;
        this.mCornerType = getCornerTypeByOrdinal(cornerType);
    }

    /**
     * super.onDraw is never called, so the image appears only through the shader fill. With no
     * drawable, nothing is painted.
     */
    @Override  
    protected void onDraw(Canvas canvas) {
    	Drawable drawable = getDrawable();
        if (drawable == null) {  
        	return;
        }
        Bitmap bitmap = getBitmapFromDrawable(drawable);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);  
        paint.setShader(bitmapShader); 
        // Without scaling, the shader follows the ImageView's image matrix, so the normal
        // scaleType placement applies.
        if(!mScalable){
        	bitmapShader.setLocalMatrix(getImageMatrix());
        } else {
        	// With scaling, the bitmap is stretched to the padded content area without keeping its
        	// aspect ratio. For example, a 100x100 bitmap in a 200x100 area scales by 2.0
        	// horizontally and 1.0 vertically.
        	Matrix matrix = new Matrix();
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            matrix.setScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            bitmapShader.setLocalMatrix(matrix);
        }
        // The full view size is passed; drawRoundRect subtracts the margin from it.
        drawRoundRect(canvas, paint, getWidth(), getHeight());
    }  
  
    /**
     * Only delegates; the new drawable is used by the next onDraw.
     */
    @Override  
    public void setImageDrawable(Drawable drawable) {  
    	super.setImageDrawable(drawable);  
    }  
  
    @Override  
    public void setImageBitmap(Bitmap bm) { 
    	super.setImageBitmap(bm);  
    }
    
    /**
     * Redraws only when the value actually changes. postInvalidate can also be called off the UI
     * thread.
     */
    public void setScalable(boolean scalable){
    	if(this.mScalable != scalable){
    		this.mScalable = scalable;
    		postInvalidate();
    	}
    }
    
    /**
     * Rounds only the bottom-left corner. A diameter-sized round rect sits at that corner, a left
     * strip above it stops at height - radius, and a body rect from margin + radius fills
     * everything to its right.
     */
    private void drawBottomLeftRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, height - mDiameter, mMargin + mDiameter, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, mMargin + mDiameter, height - mRadius);
        canvas.drawRect(rect, paint);
        
        rect = new RectF(mMargin + mRadius, mMargin, width, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Rounds only the bottom-right corner. The body rect stops at width - radius, and a right
     * strip stops at height - radius, so neither covers the curve.
     */
    private void drawBottomRightRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(width - mDiameter, height - mDiameter, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, width - mRadius, height);
        canvas.drawRect(rect, paint);
        
        rect = new RectF(width - mRadius, mMargin, width, height - mRadius);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * A full-width round rect of diameter height sits at the bottom. The rect above it reaches
     * down to height - radius, which squares its two upper corners.
     */
    private void drawBottomRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, height - mDiameter, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, width, height - mRadius);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Two corner round rects, at top-left and bottom-right, are joined by two plain rects. Each
     * plain rect stops short of one curved corner, leaving exactly those two corners rounded.
     */
    private void drawDiagonalFromTopLeftRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, mMargin, mMargin + mDiameter, mMargin + mDiameter);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(width - mDiameter, height - mDiameter, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin + mRadius, width - mDiameter, height);
        canvas.drawRect(rect, paint);
        
        rect = new RectF(mMargin + mDiameter, mMargin, width, height - mRadius);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Same as the top-left diagonal, but the rounded pair is top-right and bottom-left. Each body
     * rect stops a radius short of one of those corners.
     */
    private void drawDiagonalFromTopRightRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(width - mDiameter, mMargin, width, mMargin + mDiameter);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, height - mDiameter, mMargin + mDiameter, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, width - mRadius, height - mRadius);
        canvas.drawRect(rect, paint);
        
        rect = new RectF(mMargin + mRadius, mMargin + mRadius, width, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * A full-height round rect of diameter width sits on the left. The rect from margin + radius
     * to the right covers its right-hand corners.
     */
    private void drawLeftRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, mMargin, mMargin + mDiameter, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin + mRadius, mMargin, width, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Rounds every corner except the bottom-left. A top strip and a right strip supply the curves,
     * and the body rect (margin, margin + radius, width - radius, height) squares the bottom-left
     * corner.
     */
    private void drawOtherBottomLeftRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, mMargin, width, mMargin + mDiameter);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(width - mDiameter, mMargin, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin + mRadius, width - mRadius, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Rounds every corner except the bottom-right. A top strip and a left strip supply the curves,
     * and the body rect starting at margin + radius on both axes squares the bottom-right corner.
     */
    private void drawOtherBottomRightRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, mMargin, width, mMargin + mDiameter);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, mMargin + mDiameter, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin + mRadius, mMargin + mRadius, width, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Rounds every corner except the top-left. The bottom and right strips supply the curves, and
     * the body rect ending at width - radius and height - radius squares the top-left corner.
     */
    private void drawOtherTopLeftRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, height - mDiameter, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(width - mDiameter, mMargin, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, width - mRadius, height - mRadius);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Rounds every corner except the top-right. The left and bottom strips supply the curves, and
     * the body rect from margin + radius squares the top-right corner.
     */
    private void drawOtherTopRightRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, mMargin, mMargin + mDiameter, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, height - mDiameter, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin + mRadius, mMargin, width, height - mRadius);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * Mirror of the left variant. The body rect stops at width - radius so the right-hand curves
     * stay visible.
     */
    private void drawRightRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(width - mDiameter, mMargin, width, height);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, width - mRadius, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * The helpers receive the right and bottom edges, not sizes. For a 100x80 view with margin 4
     * they get 96 and 76, so every helper rect stays inside the margin.
     */
    private void drawRoundRect(Canvas canvas, Paint paint, float width, float height){
        float left = mMargin;
        float top = mMargin;
        float right = width - mMargin;
        float bottom = height - mMargin;
        
        switch (mCornerType) {
		case ALL:
			canvas.drawRoundRect(new RectF(left, top, right, bottom), mRadius, mRadius, paint);
			break;
		case TOP_LEFT:
			drawTopLeftRoundRect(canvas, paint, right, bottom);
			break;
		case TOP_RIGHT:
			drawTopRightRoundRect(canvas, paint, right, bottom);
			break;
		case BOTTOM_LEFT:
			drawBottomLeftRoundRect(canvas, paint, right, bottom);
			break;
		case BOTTOM_RIGHT:
			drawBottomRightRoundRect(canvas, paint, right, bottom);
			break;
		case TOP:
			drawTopRoundRect(canvas, paint, right, bottom);
			break;
		case BOTTOM:
			drawBottomRoundRect(canvas, paint, right, bottom);
			break;
		case LEFT:
			drawLeftRoundRect(canvas, paint, right, bottom);
			break;
		case RIGHT:
			drawRightRoundRect(canvas, paint, right, bottom);
			break;
		case OTHER_TOP_LEFT:
			drawOtherTopLeftRoundRect(canvas, paint, right, bottom);
			break;
		case OTHER_TOP_RIGHT:
			drawOtherTopRightRoundRect(canvas, paint, right, bottom);
			break;
		case OTHER_BOTTOM_LEFT:
			drawOtherBottomLeftRoundRect(canvas, paint, right, bottom);
			break;
		case OTHER_BOTTOM_RIGHT:
			drawOtherBottomRightRoundRect(canvas, paint, right, bottom);
			break;
		case DIAGONAL_FROM_TOP_LEFT:
			drawDiagonalFromTopLeftRoundRect(canvas, paint, right, bottom);
			break;
		case DIAGONAL_FROM_TOP_RIGHT:
			drawDiagonalFromTopRightRoundRect(canvas, paint, right, bottom);
			break;
		// Reached only by a CornerType constant with no case of its own; it draws like ALL.
		default:
			canvas.drawRoundRect(new RectF(left, top, right, bottom), mRadius, mRadius, paint);
			break;
		}
    }
    
    /**
     * With radius 10 and margin 4 on a 100x80 view, this draws round rect (4,4,24,24), strip
     * (4,14,14,76) and body (14,4,96,76). Only the top-left curve of the small round rect is left
     * uncovered.
     */
    private void drawTopLeftRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, mMargin, mMargin + mDiameter, mMargin + mDiameter);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin + mRadius, mMargin + mRadius, height);
        canvas.drawRect(rect, paint);
        
        rect = new RectF(mMargin + mRadius, mMargin, width, height);
        canvas.drawRect(rect, paint);
    }
    
    private void drawTopRightRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(width - mDiameter, mMargin, width, mMargin + mDiameter);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin, width - mRadius, height);
        canvas.drawRect(rect, paint);
        
        rect = new RectF(width - mRadius, mMargin + mRadius, width, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * The rect starting at margin + radius covers the lower corners of the top round rect.
     */
    private void drawTopRoundRect(Canvas canvas, Paint paint, float width, float height){
    	RectF rect = new RectF(mMargin, mMargin, width, mMargin + mDiameter);
        canvas.drawRoundRect(rect, mRadius, mRadius, paint);
        
        rect = new RectF(mMargin, mMargin + mRadius, width, height);
        canvas.drawRect(rect, paint);
    }
    
    /**
     * A BitmapDrawable yields its own bitmap. Any other drawable is rendered on every draw into a
     * new ARGB_8888 bitmap the size of its bounds.
     */
    private Bitmap getBitmapFromDrawable(Drawable drawable) {  
        if (!(drawable instanceof BitmapDrawable)) {  
            Bitmap bitmap = Bitmap.createBitmap(drawable.getBounds().width(), drawable.getBounds().height(), Bitmap.Config.ARGB_8888);  
            Canvas canvas = new Canvas(bitmap);  
            drawable.draw(canvas);  
            return bitmap;  
        }  
        return ((BitmapDrawable) drawable).getBitmap();  
    }
    
    /**
     * Scans the enum linearly; an ordinal that matches no constant falls back to ALL.
     */
    private CornerType getCornerTypeByOrdinal(int ordinal){
    	for(CornerType cornerType : CornerType.values()){
    		if(cornerType.ordinal() == ordinal){
    			return cornerType;
    		}
    	}
    	return CornerType.ALL;
    }
}
