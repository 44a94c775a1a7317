/*
 * Arranges children left to right and wraps to a new row whenever the next child, with its
 * horizontal margins, would go past the available width. onMeasure measures each visible child,
 * sums the row heights and takes the widest row to size the view. onLayout repeats the same
 * packing on the measured sizes, storing each row's views in mAllViews and its height in
 * mLineHeight, then places the rows top to bottom. Children must carry MarginLayoutParams for the
 * casts in both passes.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

    /**
     * Rebuilt on every onLayout pass; row i of mAllViews pairs with height i of mLineHeight.
     */
    private List<List<View>> mAllViews = new ArrayList<>();
    private List<Integer> mLineHeight = new ArrayList<>();

    public FlowLayout(Context context) {
        this(context,null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Supplies MarginLayoutParams so the casts in onMeasure and onLayout succeed for children
        // added without params.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(),attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //清空每行View的集合
        mAllViews.clear();
        //清空行高集合
        mLineHeight.clear();
        //获取当前ViewGroup宽度
        int width = getWidth();
        int lineWidth = 0;
        //行高
        int lineHeight = 0;
        //存放一行的View
        List<View> lineViews = new ArrayList<>();
        //获取子View个数
        int cCount = getChildCount();
        for(int i=0;i<cCount;i++){
            View child = getChildAt(i);
            if(child.getVisibility()==View.GONE){
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // Wraps on the view's current width. If the first child of a row is already too wide,
            // an empty zero-height row is recorded before it, and the child still ends up on a row
            // of its own.
            if(childWidth+lp.leftMargin+lp.rightMargin+lineWidth>width){
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);

                lineWidth =0;//换行
                lineHeight = 0;
                lineViews = new ArrayList<>();
            }
            // GONE children were skipped above and take no line width or height.
            lineWidth += childWidth+lp.leftMargin+lp.rightMargin;
            lineHeight = Math.max(lineHeight,childHeight+lp.topMargin+lp.bottomMargin);
            lineViews.add(child);
        }
        //处理最后一行
        mLineHeight.add(lineHeight);
        mAllViews.add(lineViews);
        int left = 0;
        int top = 0;
        //获取行数
        int lineNum = mAllViews.size();
        for(int i=0;i<lineNum;i++){
            lineViews= mAllViews.get(i);
            lineHeight = mLineHeight.get(i);
            for(int j=0;j<lineViews.size();j++){
                View child = lineViews.get(j);
                if(child.getVisibility()==View.GONE){
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                // Each child sits inside its margins. left then moves past the child and both
                // horizontal margins, matching the width counted while packing.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc,tc,rc,bc);
                left += child.getMeasuredWidth() + lp.rightMargin +lp.leftMargin;
            }
            left = 0;
            // Each row's height already includes the vertical margins, so rows stack with no extra
            // spacing.
            top += lineHeight;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The call to super sets a measured size that setMeasuredDimension below replaces.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获得它的父容器为它设置的测量模式和大小
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        //如果是wrap_content，设置为我们计算的值
        int width = 0 ;
        int height = 0;
        //记录每一行的宽度，宽度不定
        int lineWidth = 0;
        //记录每一行的高度，高度不定
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i=0;i<cCount;i++){
            View child = getChildAt(i);
            if(child.getVisibility()==View.GONE){
                // A GONE last child must still close the last row, or that row's width and height
                // would be left out.
                if(i==cCount-1){
                    width = Math.max(lineWidth,width);
                    height += lineHeight;
                }
                continue;
            }
            //测量子View的宽高
            measureChild(child,widthMeasureSpec,heightMeasureSpec);
            //得到LayoutParams
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() +lp.leftMargin+lp.rightMargin;
            int childHeight = child.getMeasuredHeight() +lp.topMargin+lp.bottomMargin;
            // Here the wrap test uses the spec size. With spec width 100 and children 60, 50 and
            // 30 wide, the 50 starts a new row (width so far 60) and the 30 joins it. That gives
            // width max(80, 60) = 80 and the height of two rows.
            if(lineWidth+childWidth>sizeWidth){//换行
                //记录最大宽度
                width = Math.max(width, Math.max(lineWidth,childWidth));
                //记录行宽
                lineWidth = childWidth;
                //记录当前行的高度，叠加
                height += lineHeight;
                //赋值新的行高
                lineHeight = childHeight;

            }else{//不需要换行
                //叠加行宽
                lineWidth += childWidth;
                //获取最大行高
                lineHeight = Math.max(lineHeight,childHeight);
            }
            //如果是最后一个，则将当前记录的最大宽度和当前lineWidth做比较
            if(i==cCount-1){
                width = Math.max(lineWidth,width);
                //叠加最后一行的行高
                height += lineHeight;
            }
        }
        // EXACTLY keeps the parent's size. AT_MOST and UNSPECIFIED take the computed size as it
        // is, with no clamp to the spec size.
        setMeasuredDimension(widthMode==MeasureSpec.EXACTLY?sizeWidth:width,
                heightMode==MeasureSpec.EXACTLY?sizeHeight:height);

    }
}
