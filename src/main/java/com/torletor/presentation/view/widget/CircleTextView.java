/*
 * Text view whose background is a rounded rectangle in a prompt colour, red unless changed. The
 * background is built in the constructor, replacing any background from XML, and rebuilt whenever
 * setPromptColor is called.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torletor.utils.DimenUtil;

/*
 * 圆角文本
 */
public class CircleTextView extends TextView {
    /**
     * ARGB value: fully opaque red.
     */
    private int mPromptColor = 0xFFFF0000;
    public CircleTextView( Context context ) {
        this( context, null );

    }

    public CircleTextView( Context context, AttributeSet attrs ) {
        this( context, attrs, 0 );

    }

    public CircleTextView( Context context, AttributeSet attrs, int defStyle ) {
        super( context, attrs, defStyle );
        setMyBackground(getMyBackground(mPromptColor));
    }

    private void setMyBackground(Drawable drawable){
        // setBackground exists only from API 16, so older versions use the deprecated setter.
        if(Build.VERSION.SDK_INT < 16){
            setBackgroundDrawable(drawable);
        }else{
            setBackground(drawable);
        }
    }
    public Drawable getMyBackground(int color){
        PaintDrawable paintDrawable = new PaintDrawable(color);
        // 8 dp corner radius, converted to pixels for this screen.
        paintDrawable.setCornerRadius(DimenUtil.dip2px(getContext(), 8));
        return  paintDrawable;
    }

    /**
     * Builds a new drawable rather than recolouring the current one.
     */
    public void setPromptColor(int color){
        mPromptColor = color;
        setMyBackground(getMyBackground(mPromptColor));
    }

}
