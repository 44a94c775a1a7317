/*
 * Adds a row of dot indicators under a ViewPager, one dot per adapter page, with the current
 * page's dot in the select colour. The constructor requires a pager that has an adapter, reads the
 * current item and page count, and registers an observer that rebuilds the dots when the data
 * changes. It then calls init, which builds the dot row and places it over the pager in a
 * RelativeLayout. If the pager's parent is not a RelativeLayout, init first wraps the pager in a
 * new one. Finally init attaches a page listener that recolours dots on selection. The pager must
 * already have a parent when this is constructed, because init reads it.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torletor.utils.DimenUtil;

public class ViewPagerDot {

    private Context context;
    private ViewPager viewPager;// 需要设置指示点的ViewPager 如果不是RelativeLayout会自动设为RelativeLayout
    private int defaultColor;
    private int selectColor;

    private LinearLayout container;

    private int currentPager;// 当前下标

    private int totalPager;// 总共ViewPager 页数

    public ViewPagerDot(ViewPager viewPager) {
        // Both checks fail fast with a RuntimeException before any field is set or any listener is
        // registered.
        if (null == viewPager) {
            throw new RuntimeException("ViewPager不能为null");
        }
        if (null == viewPager.getAdapter()) {
            throw new RuntimeException("ViewPager的adapter不能为null");
        }
        this.viewPager = viewPager;
        this.currentPager = this.viewPager.getCurrentItem();
        this.totalPager = this.viewPager.getAdapter().getCount();
        this.context = viewPager.getContext();
        // Both colours are fixed here, and nothing else in the class changes them.
        this.defaultColor = Color.parseColor("#9c9c9c");
        this.selectColor = Color.parseColor("#d1432e");
        // 监听数据变化--当数据变化数据结构变化 添加小圆点
        this.viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                // Both values are read again from the pager before the rebuild, so addDotView sees
                // the new page count and current page.
                currentPager = ViewPagerDot.this.viewPager.getCurrentItem();
                totalPager = ViewPagerDot.this.viewPager.getAdapter().getCount();
                updateDotView();
            }

        });
        init();
    }

    private void addDotView() {
        // Example: with totalPager 3 and currentPager 1, the dots get the default, select and
        // default colours. With totalPager 0, no dots are added.
        for (int i = 0; i < totalPager; i++) {
            DotView dotView = new DotView(context);
            if (i != currentPager) {
                dotView.drawColor = this.defaultColor;
            } else {
                dotView.drawColor = this.selectColor;
            }
            container.addView(dotView);
        }
    }

    /** 添加页面选中监听事件 */
    private void addOnPageChangeListener() {
        // 页面选中监听器 用于切换圆点颜色
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Remembers the last selected dot so each selection recolours at most two dots. It
            // starts at the page that was current when the listener was attached.
            private int lastPosition = currentPager;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // getChildAt(position) works because addDotView adds dots in page order and the
                // container holds no other views, since the dividers are drawables.
                DotView dotView = (DotView) container.getChildAt(position);
                dotView.drawColor = selectColor;
                dotView.invalidate();
                // Selecting the same page again only repaints its dot, without resetting it to the
                // default colour.
                if (position != lastPosition) {
                    DotView lastDotView = (DotView) container.getChildAt(lastPosition);
                    lastDotView.drawColor = defaultColor;
                    lastDotView.invalidate();
                }
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    /**
     * A transparent 20-by-20 pixel spacer. With SHOW_DIVIDER_MIDDLE it is drawn only between dots,
     * so n dots get n-1 gaps.
     */
    private GradientDrawable createDivider() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.TRANSPARENT);
        gradientDrawable.setSize(20, 20);
        return gradientDrawable;
    }

    private void init() {
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setDividerDrawable(createDivider());
        container.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        addDotView();

        RelativeLayout relativeLayout = null;
        ViewGroup parent = (ViewGroup) viewPager.getParent();
        if (parent instanceof RelativeLayout) {
            relativeLayout = (RelativeLayout) parent;
        } else {
            // Finds the pager's slot so the wrapper takes the same index and layout params, which
            // keeps sibling order and sizing unchanged. The index stays 0 if the pager is not
            // found.
            int index = 0;
            int count = parent.getChildCount();
            for (int i = 0; i < count; i++) {
                if (viewPager == parent.getChildAt(i)) {
                    index = i;
                    break;
                }
            }

            relativeLayout = new RelativeLayout(context);
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            // The pager is removed first because a view can have only one parent, and adding it to
            // the wrapper while still attached would throw.
            parent.removeView(viewPager);
            parent.addView(relativeLayout, index, layoutParams);
            relativeLayout.addView(viewPager);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the dot row horizontally and pins it to the bottom edge of the RelativeLayout,
        // on top of the pager.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = DimenUtil.dip2px(context, 0);
        relativeLayout.addView(container, params);
        addOnPageChangeListener();
    }

    // 监听数据变化--当数据变化数据结构变化 添加小圆点
    private void updateDotView() {
        // The dots are rebuilt rather than patched, so their count and colours follow totalPager
        // and currentPager exactly.
        container.removeAllViews();
        addDotView();
    }

    private class DotView extends ImageView {
        private int drawColor;

        public DotView(Context context) {
            super(context);
            // Each dot is 15 by 15 pixels. The circle in onDraw fills that square.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(15, 15);
            setLayoutParams(layoutParams);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(drawColor);
            // The circle is centred with a radius of half the width, so a 15-pixel dot gets radius
            // 7 after integer division. It is drawn before super.onDraw, so any image content
            // would be drawn over it.
            canvas.drawCircle(this.getWidth() / 2, this.getHeight() / 2, this.getWidth() / 2, paint);
            super.onDraw(canvas);
        }

    }

}
