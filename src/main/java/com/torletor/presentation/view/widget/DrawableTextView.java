/*
 * A text view whose compound drawables can all be resized to one width and height. The size comes
 * from the drawableWidth and drawableHeight attributes or from a call to setDrawableSize. The
 * superclass constructor applies the XML drawables first, so init can resize them afterwards.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.torletor.R;

public class DrawableTextView extends AppCompatTextView {
    public DrawableTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DrawableTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DrawableTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView, defStyleAttr, 0);
        // -1 marks an absent attribute. Both attributes must be present, so giving only one leaves
        // the drawables at their own size. Zero is accepted.
        int width = typedArray.getDimensionPixelOffset(R.styleable.DrawableTextView_drawableWidth, -1);
        int height = typedArray.getDimensionPixelOffset(R.styleable.DrawableTextView_drawableHeight, -1);
        if (width >= 0 && height >= 0) {
            setDrawableSize(width, height);
        }
        typedArray.recycle();
    }

    public void setDrawableSize(int width, int height) {
        Drawable[] drawables = getCompoundDrawables();

        if (drawables != null) {
            for (Drawable drawable : drawables) {
                if (drawable != null) {
                    // Every drawable gets the same bounds, for example 40 by 40 pixels whatever
                    // its intrinsic size.
                    drawable.setBounds(0, 0, width, height);
                }
            }
            // setCompoundDrawables keeps the bounds just set, so the new size takes effect. The
            // array order is left, top, right, bottom.
            setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        }
    }
}
