/*
 * A ViewPager whose swipe paging stays off until setScroll(true) is called. While it is off, it
 * neither intercepts nor consumes touches, so child views still get them. setCurrentItem is not
 * overridden, so pages can still be changed from code.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ControlScrollViewPager extends ViewPager {

    /**
     * Java's default of false means swiping is disabled from construction.
     */
    private boolean mIsScroll;

    public ControlScrollViewPager(Context context) {
        super(context);
    }

    public ControlScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if ( mIsScroll ) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if ( mIsScroll ) {
            return super.onTouchEvent( ev );
        } else {
            return false;
        }
    }

    public void setScroll ( boolean isScroll ) {
        mIsScroll = isScroll;
    }

}
