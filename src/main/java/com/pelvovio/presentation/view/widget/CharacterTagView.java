/*
 * Draws an array of string tags straight onto the canvas in rows with a fixed number of columns,
 * spacing the tags in each row by a computed gap. onDraw calls drawTags, which chooses a layout by
 * render mode: MODE_ADJUST goes to drawAdjust, and every other mode goes to drawFix. drawFix
 * splits the tags into rows and calls drawRowFix for each row. drawRowFix gets tag widths and the
 * gap from measureHorizonGap, then draws the tags from left to right. Most setters store a value
 * and request a redraw; setMaxHorizontalSpace only stores its value.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

/**
 * 渲染一组字符串标签。
 *
 */
public class CharacterTagView extends View {

    /**
     * These modes are passed to setRenderMode. MODE_FIX_HORIZONTAL_SPACE lays tags out like
     * MODE_FIX but uses mHorizontalSpace as the gap.
     */
    public static final int MODE_FIX = 0;
    public static final int MODE_ADJUST = 1;
    public static final int MODE_FIX_HORIZONTAL_SPACE = 2;

    /**
     * Width is the padded, scaled width from measureTagWidth; it stays 0 when a row holds only one
     * tag.
     */
    private class TagInfo {
        String Tag;
        float Width;

        public TagInfo(String tag) {
            this(tag, 0);
        }

        public TagInfo(String tag, float width) {
            Tag = tag;
            Width = width;
        }
    }

    private String[] mTags;
    private Paint mPaint;
    private int mRenderMode = MODE_FIX;
    /**
     * Upper limit, in pixels, on the computed gap between tags.
     */
    private float mMaxGap = 20;
    private float mHorizontalSpace = 0;
    private float mVerticalSpace = 0;
    private int mColumnCount = 4;
    private Drawable mBGDrawable;

    /**
     * Padding in pixels around each tag's text. It is added to the measured width and height and
     * shifts where the text is drawn.
     */
    private Rect mTagPaddingRect = new Rect(2, 2, 2, 2);
    /**
     * One Rect reused by every measureTagHeight call, so drawing creates no new Rect for this.
     */
    private Rect mTempRect = new Rect();

    public CharacterTagView(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public CharacterTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public CharacterTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CharacterTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /***
     * @param canvas 画布
     * @param paint 用以绘制标签的画笔
     * @param tags 要绘制的标签
     * @param count 标签数目
     */
    private void drawAdjust(Canvas canvas, Paint paint, String[] tags, int count) {

    }

    /***
     * 先确定行数，再确定列数
     *
     * @param canvas
     * @param paint
     * @param tags
     * @param count
     * @param columnCount
     * @param maxWidth
     */
    private void drawFix(Canvas canvas, Paint paint, String[] tags, int count,
            int columnCount, float maxWidth) {
        // This is ceiling division. For example, 10 tags in 4 columns give 2 full rows plus one
        // more, so 3 rows of 4, 4 and 2 tags.
        int rowCount = count / columnCount;
        if (count % columnCount != 0) {
            rowCount++;
        }
        float x = getPaddingLeft();
        float y = getPaddingTop();
        // Row height is measured from the first tag only and then used for every row.
        float tagHeight = measureTagHeight(paint, tags[0]);
        for (int i = 0; i < rowCount; i++) {
            int start = i * columnCount;
            int nextCount = start + columnCount;

            // end is capped at count, so the last row holds only the tags that remain.
            drawRowFix(canvas, tags, start, nextCount > count ? count : nextCount, paint, maxWidth, columnCount, x, y);
            y += mVerticalSpace + tagHeight;
        }
    }

    /***
     * 绘制一行数据
     *
     * @param canvas
     * @param tags
     * @param start
     * @param end
     * @param paint
     * @param maxWidth
     * @param columnCount
     * @param x
     * @param y
     */
    private void drawRowFix(Canvas canvas, String[] tags, int start, int end, Paint paint,
            float maxWidth, int columnCount, float x, float y) {
        TagInfo[] temps = new TagInfo[end - start];
        // Besides returning the gap, this fills temps with each tag and its measured width.
        float gap = measureHorizonGap(tags, start, end, paint, maxWidth, columnCount, temps);
        // Text is drawn with its top at y plus the top padding, and shifted right by the left
        // padding.
        float baseLine = y + mTagPaddingRect.top - paint.ascent();
        int left = mTagPaddingRect.left;
        for (TagInfo temp : temps) {
            canvas.drawText(temp.Tag, x + left, baseLine, paint);
            // x moves on by the padded width plus the gap, so the next tag starts after this tag's
            // padded box.
            x += temp.Width + gap;
        }
    }

    /***
     * 初始化
     *
     * @param context
     * @param attrs
     * @param defStyle
     * @param defStyleRes
     */
    private void init(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // The paint is anti-aliased and keeps its default text size and color, since nothing in
        // the class changes them.
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    /**
     * 计算水平间距
     *
     * @param tags string 标签列表
     * @param start int 参与绘制的起始Index
     * @param end int 参与绘制的结束Index（实际绘制的结束位置为end-1）
     * @param paint Paint绘制画笔
     * @param maxWidth float 控件最大宽度
     * @param columnCount int 能容纳标签列数
     * @param temps 保存Tag的宽度
     * @return
     */
    private float measureHorizonGap(String[] tags, int start, int end, Paint paint, float maxWidth,
            int columnCount, TagInfo[] temps) {
        // A full row has one gap fewer than it has columns.
        int gapCount = columnCount - 1;
        int count = end - start;
        if (gapCount > 0 && count > 1) {
            float total = 0;
            int tempIndex = 0;
            // The loop advances start directly, which is safe because it is a local copy of the
            // argument.
            while (start < end) {
                String tag = tags[start];
                float width = measureTagWidth(paint, tag);
                temps[tempIndex] = new TagInfo(tag, width);
                tempIndex++;
                start++;
                total += width;
            }
            // This mode returns only after the widths are measured, so temps is still filled. The
            // max-gap cap is not applied to this gap.
            if (mRenderMode == MODE_FIX_HORIZONTAL_SPACE) {
                return mHorizontalSpace;
            }
            // A short last row is scaled up to a full row's width using its average tag width, so
            // its gap matches the spacing of a full row. For example, 2 tags totalling 100 in 4
            // columns become 200; with maxWidth 320 the gap is (320-200)/3 = 40, which is then
            // capped to mMaxGap, 20.
            if (count < columnCount) {
                total = total / count * columnCount;
            }
            float gap = (maxWidth - total) / gapCount;
            return gap > mMaxGap ? mMaxGap : gap;
        }
        // With one column, or one tag in the row, the row stores only tags[start], with width 0,
        // and the gap is 0.
        temps[0] = new TagInfo(tags[start]);
        return 0;
    }

    /***
     *  计算tag的高度
     *
     * @param paint 画笔
     * @param tag 字符串
     * @return
     */
    private float measureTagHeight(Paint paint, String tag) {
        Rect rect = mTempRect;
        paint.getTextBounds(tag, 0, tag.length(), rect);
        // The height of the text bounds is scaled by 1.1 and then the top and bottom padding are
        // added.
        return (rect.bottom - rect.top) * 1.1f + mTagPaddingRect.top + mTagPaddingRect.bottom;// padding
    }

    /***
     *  计算tag的宽度
     *
     * @param tag string 字符串
     * @param paint Paint 画笔
     * @return
     */
    private float measureTagWidth(Paint paint, String tag) {
        // The measured text width is scaled by 1.1 and then the left and right padding are added.
        return paint.measureText(tag) * 1.1f + mTagPaddingRect.left + mTagPaddingRect.right;
    }

    protected void drawTags(Canvas canvas) {
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight(); // 最大宽度
        float maxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // This returns early only when both the width and the height left after padding are zero
        // or less.
        if (maxWidth <= 0 && maxHeight <= 0) {
            return;
        }
        int count = 0;
        String[] tags = mTags;
        if (tags != null) {
            count = tags.length;
        }
        if (count == 0) {
            return;
        }
        // MODE_FIX_HORIZONTAL_SPACE has no case of its own, so it reaches drawFix through default.
        switch (mRenderMode) {
            case MODE_ADJUST:
                drawAdjust(canvas, mPaint, tags, count);
                break;
            case MODE_FIX:
            default:
                drawFix(canvas, mPaint, tags, count, mColumnCount, maxWidth);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The tags are drawn before super.onDraw runs.
        drawTags(canvas);
        super.onDraw(canvas);
    }

    /***
     * 设置要显示的列数
     *
     * @param count
     */
    public CharacterTagView setColumnCount(int count) {
        // A count of zero or less, or the current count, is ignored and causes no redraw.
        if (count > 0 && count != mColumnCount) {
            mColumnCount = count;
            invalidate();
        }
        return this;
    }

    public CharacterTagView setHorizontalSpace(float horizontalSpace) {
        mHorizontalSpace = horizontalSpace;
        postInvalidate();
        return this;
    }

    /**
     * 设置渲染模式
     *
     * @param mode int 渲染模式
     */
    public CharacterTagView setRenderMode(int mode) {
        if (mRenderMode != mode) {
            mRenderMode = mode;
            invalidate();
        }
        return this;
    }

    /***
     * 设置要显示的标签并重绘
     *
     * @param tags
     */
    public void setTags(String[] tags) {
        // The array is kept by reference, not copied, so later changes to its elements show up at
        // the next redraw.
        mTags = tags;
        invalidate();
    }

    public CharacterTagView setMaxHorizontalSpace(float space) {
        // No redraw is requested here; the new limit applies at the next draw.
        mMaxGap = space;
        return this;
    }

    public CharacterTagView setVerticalSpace(float verticalSpace) {
        mVerticalSpace = verticalSpace;
        postInvalidate();
        return this;
    }
}
