package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * ScrollView with pull-down refresh: setuoContainer puts a ScrollHeader, hidden by a negative top
 * margin, above the given content. Pulled down from the top, the header follows the finger; released
 * once it shows whole (pulled past its height), the listener gets onRefresh.
 */
public class RefalshScrollView extends ScrollView {

    /** A pull moves the header by the finger's travel divided by this, as XListView does. */
    private static final float OFFSET_RADIO = 1.8f;

    private ScrollHeader mHeader;
    private int mHeaderHeight;
    private boolean mEnableReflsh = false;
    private float mLastY = -1;
    private int mTouchSlop;
    private OnRefreshScrollViewListener mListener;

    public RefalshScrollView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public RefalshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnableReflsh(boolean enable) {
        mEnableReflsh = enable;
    }

    /** Lays the header and the content into the scroll view, the header hidden above the content. */
    public void setuoContainer(Context context, View content) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        mHeader = new ScrollHeader(context);
        container.addView(mHeader, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mHeader.measure(0, 0);
        mHeaderHeight = mHeader.getMeasuredHeight();
        mHeader.updateMargin(-mHeaderHeight);
        container.addView(content);
        addView(container);
    }

    public void setOnRefreshScrollViewListener(OnRefreshScrollViewListener listener) {
        mListener = listener;
    }

    private boolean canPull() {
        return mEnableReflsh && mHeader != null && getScrollY() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A downward move from the top is taken from the content, so a pull may start on it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && canPull() && ev.getRawY() - mLastY > mTouchSlop) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (canPull() && (mHeader.getTopMargin() > -mHeaderHeight || deltaY > 0)) {
                    int margin = Math.max(-mHeaderHeight, mHeader.getTopMargin() + (int) (deltaY / OFFSET_RADIO));
                    mHeader.updateMargin(margin);
                    mHeader.setState(margin >= 0 ? ScrollHeader.STATUS_READ : ScrollHeader.STATUS_NORMAL);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (mHeader != null && mHeader.getTopMargin() > -mHeaderHeight) {
                    if (mHeader.getTopMargin() >= 0) {
                        mHeader.setState(ScrollHeader.STATUS_REFLASH);
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    }
                    // Nothing ends a refresh from outside, so the header folds away once the listener is told.
                    mHeader.updateMargin(-mHeaderHeight);
                    mHeader.setState(ScrollHeader.STATUS_NORMAL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public interface OnRefreshScrollViewListener {
        void onRefresh();
    }
}
