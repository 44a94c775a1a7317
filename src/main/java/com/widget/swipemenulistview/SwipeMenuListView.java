/*
 * Each row the caller's adapter builds is wrapped in a SwipeMenuLayout, and the list drives that
 * layout's offset from touch events to slide the content aside and expose the row's SwipeMenu. A
 * gesture runs down, move, up: startTouch records the start point, the row under it and its
 * current offset; checkSwipe latches into swiping once a move is mostly horizontal; the release
 * snaps the row open or shut. mOpenView holds the row left open, so a later touch elsewhere, a
 * menu tap or recycling in getView can close it and clear the field.
 */
package com.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * ListView whose rows reveal a menu (built by a {@link SwipeMenuCreator}) when swiped left.
 * A tap on a menu button calls {@link OnMenuItemClickListener} with the adapter position; the
 * row closes unless the listener returns true.
 */
public class SwipeMenuListView extends ListView {
    /**
     * Runs only when getView makes a new row, so rows built before setMenuCreator keep menus it
     * never filled; when null, each new row gets an unfilled SwipeMenu.
     */
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private int mTouchSlop;
    /**
     * Where the current gesture went down, in list coordinates; both the swipe test and the offset
     * applied while dragging measure from here.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Set by the first qualifying move and reset only on up or cancel, so a drag that later turns
     * vertical still moves the row.
     */
    private boolean mSwiping;
    /**
     * The touched row's offset at the down, so dragging a row that is already open continues from
     * its open position instead of jumping back to zero.
     */
    private int mStartOffset;
    private SwipeMenuLayout mTouchView;
    private SwipeMenuLayout mOpenView;

    public SwipeMenuListView(Context context) {
        super(context);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inside another list (the header of 消息's list) the height comes unbounded, where a
        // ListView measures one row: the list is then as tall as all its rows.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // MeasureSpec keeps its mode in the top two bits, so the size must fit in the low 30;
            // Integer.MAX_VALUE >> 2 does, while MAX_VALUE itself would spill into the mode bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter passes through as is; anything else is wrapped, so getAdapter no longer
        // returns the caller's object and the original is reached through getWrappedAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * With no listener keepOpen stays false and the row closes; mOpenView is cleared only when it
     * pointed at this row, so another tracked row stays tracked.
     */
    private final SwipeMenuLayout.OnItemClickListener mMenuClick = new SwipeMenuLayout.OnItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuLayout layout, int index) {
            boolean keepOpen = false;
            if (mOnMenuItemClickListener != null) {
                keepOpen = mOnMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
            }
            if (!keepOpen) {
                layout.close();
                if (mOpenView == layout) {
                    mOpenView = null;
                }
            }
        }
    };

    /**
     * pointToPosition gives an adapter position, while getChildAt takes an index among visible
     * children: with position 12 under the point and 10 first visible, child 2 is read. A header
     * or footer that is not a SwipeMenuLayout yields null.
     */
    private SwipeMenuLayout rowAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down is recorded here as well, because when a row's child consumes it the list's
        // onTouchEvent never sees it; returning true on a swiping move takes the rest of the
        // gesture from that child.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        // Looked up before the open row is checked, so a touch on the open row itself leaves it
        // open and it can be dragged shut.
        mTouchView = rowAt(mDownX, mDownY);
        // A touch on another row closes the open one.
        if (mOpenView != null && mOpenView != mTouchView) {
            mOpenView.close();
            mOpenView = null;
        }
        mStartOffset = mTouchView == null ? 0 : mTouchView.getOffset();
    }

    private boolean checkSwipe(MotionEvent ev) {
        // Tested only until the swipe starts; a row whose menu width is not positive never swipes,
        // so moves on it stay with the list.
        if (!mSwiping && mTouchView != null && mTouchView.getMenuWidth() > 0) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            // Horizontal movement must beat both the slop and the vertical movement: with a slop
            // of 16, dx -30 and dy 10 start a swipe, while dx -30 and dy 40 leave the list
            // scrolling.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                mSwiping = true;
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (checkSwipe(ev)) {
                    // Dragging left makes dx negative and raises the offset: from offset 0, a
                    // finger moving from x 300 to x 180 gives dx -120 and offset 120; from an open
                    // offset of 200, moving right by 50 gives 150.
                    mTouchView.setOffset(mStartOffset - (int) (ev.getX() - mDownX));
                    // The list must not scroll, click or long-press while a row is swiped.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // Past half the menu width the row snaps open, otherwise closed.
                    if (mTouchView.getOffset() > mTouchView.getMenuWidth() / 2) {
                        // With a menu width of 200 the threshold is 100 by integer division;
                        // offset 120 opens, while exactly 100 closes because the comparison is
                        // strict.
                        mTouchView.open();
                        mOpenView = mTouchView;
                    } else {
                        mTouchView.close();
                        mOpenView = null;
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Wraps each row of the owner's adapter in a SwipeMenuLayout; everything else is passed on.
     */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled row keeps its layout and menu; the caller's adapter gets the old content
            // view to rebind, and setContentView runs only if it returned a different view.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                View content = mAdapter.getView(position, layout.getContentView(), layout);
                if (content != layout.getContentView()) {
                    layout.setContentView(content);
                }
                // Recycled rows are closed so a menu left open on one item does not show on the
                // item the row now displays.
                layout.close();
                if (mOpenView == layout) {
                    mOpenView = null;
                }
            } else {
                View content = mAdapter.getView(position, null, parent);
                // Built from the item's view type so the creator can give types different menus;
                // keeping it on recycle fits because ListView only hands back a view of the same
                // type, and getItemViewType passes the caller's type through.
                SwipeMenu menu = new SwipeMenu(getContext(), mAdapter.getItemViewType(position));
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(content, menu, mMenuClick);
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
