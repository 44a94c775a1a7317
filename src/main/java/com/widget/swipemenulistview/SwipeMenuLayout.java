/*
 * Stacks a row's content view and a horizontal strip of menu buttons in a FrameLayout, and slides
 * both sideways by a single offset. The constructor builds one TextView per SwipeMenuItem, adds up
 * their widths into mMenuWidth, and wires each click to the listener together with the button's
 * index. setOffset places the strip just past the right edge when closed and fully in view when
 * open. setContentView swaps the row view while keeping the current offset.
 */
package com.widget.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of {@link SwipeMenuListView}: the adapter's row view with the menu buttons to its right,
 * hidden until the row is swiped left.
 */
class SwipeMenuLayout extends FrameLayout {
    private View mContentView;
    private LinearLayout mMenuView;
    private SwipeMenu mMenu;
    /**
     * Sum of all item widths; the largest offset setOffset allows.
     */
    private int mMenuWidth;
    private int mOffset;
    private int mPosition;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final OnItemClickListener listener) {
        super(contentView.getContext());
        mMenu = menu;
        mContentView = contentView;
        // Clipping hides the strip while it is translated past the right edge.
        setClipChildren(true);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        Context context = getContext();
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            button.setText(item.getTitle());
            button.setTextColor(item.getTitleColor());
            // A size of 0 or less keeps the TextView's default text size.
            if (item.getTitleSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            button.setBackgroundDrawable(item.getBackground());
            // The final copy lets each click handler report its own button index.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        // Right gravity lines the strip up with the right edge, so a translation of zero shows it
        // fully.
        addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        // Places the strip off-screen at the start, with the row closed.
        setOffset(0);
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        removeView(mContentView);
        mContentView = contentView;
        // Index 0 keeps the content below the menu strip in drawing order, as the constructor
        // placed it.
        addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Reapplies the current translation to the new content view.
        setOffset(mOffset);
    }

    SwipeMenu getMenu() {
        return mMenu;
    }

    int getMenuWidth() {
        return mMenuWidth;
    }

    int getPosition() {
        return mPosition;
    }

    void setPosition(int position) {
        mPosition = position;
    }

    int getOffset() {
        return mOffset;
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /**
     * Moves the row left by offset pixels (0 closed, menu width fully open).
     */
    void setOffset(int offset) {
        // Offsets are clamped to between 0 and the menu width; e.g. with a 240 px menu, 300
        // becomes 240 and shows the whole strip, while 0 moves the strip 240 px right, past the
        // edge.
        mOffset = Math.max(0, Math.min(offset, mMenuWidth));
        mContentView.setTranslationX(-mOffset);
        mMenuView.setTranslationX(mMenuWidth - mOffset);
    }

    void open() {
        setOffset(mMenuWidth);
    }

    void close() {
        setOffset(0);
    }

    interface OnItemClickListener {
        void onItemClick(SwipeMenuLayout layout, int index);
    }
}
