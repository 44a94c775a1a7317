/*
 * Extends the numeric editor with a unit string drawn inside the right edge of the field, after
 * the text area. The unit has its own Paint, copied from the text paint and then given the unit's
 * size and color state list. measureUnit turns the unit and that paint into a pixel width and
 * height. getCompoundPaddingRight widens the right padding by that width plus padding on both
 * sides, which keeps the text out of the strip, and onDraw paints the unit into it. The setters
 * for unit, size, color and padding remeasure, relayout or redraw as each change needs.
 */
package com.widget.texteditor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.widget.R;

public class UnitEditText extends NumEditText
{
    private static final String TAG = "UnitEditText";

    private String mUnit;
    private int mUnitWidth;
    private int mUnitHeight;
    private Paint mUnitPaint;
    /**
     * Gap in pixels on each side of the unit; 8 is also the fallback when no unitPadding attribute
     * is given.
     */
    private float mUnitPadding = 8.0f;
    private ColorStateList mUnitColors;

    public UnitEditText(Context context)
    {
        super(context);
        init(context, null, 0);
    }

    public UnitEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UnitEditText(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        // Copying the text paint gives the unit the same typeface and settings until its own size
        // and color are applied.
        mUnitPaint = new Paint(getPaint());
        if (attrs != null)
        {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UnitEditText, defStyle, 0);
            setUnit(a.getString(R.styleable.UnitEditText_unit));
            // Without a unitColor attribute the unit follows the text color list, so it changes
            // with the same view states.
            ColorStateList unitColors = a.getColorStateList(R.styleable.UnitEditText_unitColor);
            if (unitColors == null)
            {
                unitColors = getTextColors();
            }
            setUnitColor(unitColors);
            final int textSize = (int) getTextSize();

            // setUnit above measured with the copied paint's size; this call remeasures only if
            // the unitSize differs from it.
            setRawUnitSize(a.getDimensionPixelSize(R.styleable.UnitEditText_unitSize, textSize));
            setUnitPadding(a.getDimensionPixelSize(R.styleable.UnitEditText_unitPadding, (int)mUnitPadding));

            a.recycle();
        }
    }

    /**
     * Restyles, remeasures mUnitWidth and mUnitHeight, and relays out for the new size.
     */
    private void setRawUnitSize(float size)
    {
        // An equal size is skipped to avoid a needless remeasure and relayout.
        if (size != mUnitPaint.getTextSize())
        {
            mUnitPaint.setTextSize(size);
            measureUnit();
            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        // mUnitColors stays null until a color is set, so state changes before that are ignored.
        if (mUnitColors != null)
        {
            updateColors();
        }
    }

    private void updateColors()
    {
        boolean inval = false;
        // Falls back to 0, a fully transparent color, when the list has no entry for the current
        // state.
        int color = mUnitColors.getColorForState(getDrawableState(), 0);
        if (color != mUnitPaint.getColor())
        {
            mUnitPaint.setColor(color);
            inval = true;
        }
        if (inval)
        {
            invalidate();
        }
    }

    @Override
    public int getCompoundPaddingRight()
    {
        int unitWidth = 0;
        // Reserves the unit width plus padding on both sides, e.g. a 30 px unit with 8 px padding
        // adds 46 px; with no measured unit only the inherited padding is returned.
        if (mUnitWidth > 0)
        {
            unitWidth = (int)(mUnitWidth + mUnitPadding * 2);
        }

        return super.getCompoundPaddingRight() + unitWidth;
    }

    public float getUnitPadding()
    {
        return mUnitPadding;
    }

    public Paint getUnitPaint()
    {
        return mUnitPaint;
    }

    protected void measureUnit()
    {
        if(mUnit != null)
        {
            Paint p = getUnitPaint();

            Rect r = new Rect();
            // Tight text bounds, so an empty or missing unit gives 0, which both removes the
            // reserved strip and skips drawing.
            p.getTextBounds(mUnit, 0, mUnit.length(), r);

            mUnitWidth = r.width();
            mUnitHeight = r.height();
        }
        else
        {
            mUnitWidth = 0;
            mUnitHeight = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float unitWidth = mUnitWidth;
        float unitHeight = mUnitHeight;
        if (unitWidth <= 0 || unitHeight <= 0)
        {
            return;
        }

        // getTotalPaddingRight includes the widened compound padding, so this is the strip's left
        // edge; adding getScrollX keeps the unit in place while the text scrolls horizontally.
        int right = getScrollX() + getWidth() - getTotalPaddingRight();
        // The baseline sits a third of the unit height above the bottom of the content area, e.g.
        // height 100, bottom padding 20 and unit height 30 give 70.
        int bottom = (int) ((getHeight() - getTotalPaddingBottom()) - (unitHeight / 3f));

        canvas.drawText(mUnit, (int) (right + mUnitPadding * 0.8), bottom, getUnitPaint());
    }

    public void setUnit(@StringRes int resId)
    {
        setUnit(getContext().getText(resId));
    }

    public void setUnit(CharSequence text)
    {
        mUnit = text != null ? text.toString() : null;
        measureUnit();
        // A new width changes the compound padding, hence the relayout.
        requestLayout();
    }

    public void setUnitColor(@ColorInt int color)
    {
        mUnitColors = ColorStateList.valueOf(color);
        updateColors();
    }

    public void setUnitColor(ColorStateList colors)
    {
        mUnitColors = colors;
        updateColors();
    }

    public void setUnitPadding(float padding)
    {
        // Only the padding changes, so the unit is not remeasured.
        if (padding != mUnitPadding)
        {
            mUnitPadding = padding;
            requestLayout();
            invalidate();
        }
    }

    public void setUnitSize(float size)
    {
        // Plain numbers are taken as scaled pixels, as with TextView.setTextSize.
        setUnitSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setUnitSize(int unit, float size)
    {
        Context c = getContext();
        Resources r;
        // Falls back to system resources when there is no context.
        if (c == null)
        {
            r = Resources.getSystem();
        } else
        {
            r = c.getResources();
        }
        setRawUnitSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }
}
