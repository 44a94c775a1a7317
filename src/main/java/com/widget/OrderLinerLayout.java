package com.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose children can set an order that changes only which child is drawn on top.
 * Measuring and layout stay those of LinearLayout.
 */
public class OrderLinerLayout extends LinearLayout{

    public static final int NO_ORDER = -1;

    public OrderLinerLayout(Context context) {
        this(context,null);
    }

    public OrderLinerLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OrderLinerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 该viewgroup重写了子view的绘制顺序，这里必须开启自定义顺序方法
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Also used below as a type test before reading order. Children added in code with other
        // params are converted by LinearLayout to its own params and count as having no order.
        return p instanceof LayoutParams;
    }

    @Override
    public LinearLayout.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // 按order从小到大绘制子view，order相同时按下标先后；没设置order的view为-1，最先绘制。
        // Returns the child with drawingPosition children before it in that order, so each child
        // is drawn once. Three children with orders 2, 1, 0 are drawn in reverse.
        for (int i = 0; i < childCount; i++) {
            int position = 0;
            for (int j = 0; j < childCount; j++) {
                if (getOrder(j) < getOrder(i) || getOrder(j) == getOrder(i) && j < i) {
                    position++;
                }
            }
            if (position == drawingPosition) {
                return i;
            }
        }
        return super.getChildDrawingOrder(childCount, drawingPosition);
    }

    private int getOrder(int index) {
        ViewGroup.LayoutParams p = getChildAt(index).getLayoutParams();
        return checkLayoutParams(p) ? ((LayoutParams) p).order : NO_ORDER;
    }

    /**
     * 实现一个自定义的LayoutParams，参考LinearLayout的实现方法
     */
    public static class LayoutParams extends LinearLayout.LayoutParams {
        // view的绘制顺序，如果没设置则默认-1,先于设置了order的view绘制
        public int order = NO_ORDER;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(int width, int height, int order) {
            super(width, height);
            this.order = order;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);

            // 获取自定义的属性
            TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.OrderLinerLayout);
            order = a.getInteger(R.styleable.OrderLinerLayout_order, NO_ORDER);
            //回收
            a.recycle();
        }

        /**
         * The LinearLayout.LayoutParams copy constructor called here needs API 19.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public LayoutParams(LayoutParams source) {
            super(source);
            order = source.order;
        }
    }
}
