/*
 * A vertical layout that collapses long content to three lines. It holds a content text and a
 * toggle text, declared in XML as its first and second children. setContent or a toggle click sets
 * mRelayout, and the next measure pass then decides whether the toggle shows and what it says. For
 * list rows, the three-argument setContent keeps each position's collapsed state in a
 * SparseBooleanArray owned by the caller.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torletor.presentation.view.widget.text.AtMovementMethod;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private TextView mContent;
    private TextView mShowCont;

    /**
     * Starts false, so content set through the one-argument setContent on a new view starts
     * expanded.
     */
    private boolean mCollapsed;
    private boolean mRelayout;

    private int mMaxCollapsedLines;
    private SparseBooleanArray mCollapsedStatus;
    private int mPosition;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);

        mMaxCollapsedLines = 3;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    public void addView(View child, int width, int height) {
        super.addView(child, width, height);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the toggle is hidden, which is the case for short content.
        if (mShowCont.getVisibility() != VISIBLE) {
            return;
        }
        mCollapsed = !mCollapsed;
        // The map comes from the three-argument setContent. State is stored per list position so
        // reused rows restore it.
        if (mCollapsedStatus != null) {
            mCollapsedStatus.put(mPosition, mCollapsed);
        }
        mRelayout = true;
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the XML must put the content TextView first and the
        // toggle TextView second.
        mContent = (TextView) getChildAt(0);
        mShowCont = (TextView) getChildAt(1);
        mShowCont.setOnClickListener(this);
        mContent.setMovementMethod(AtMovementMethod.getInstance());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Cleared first, so later measure passes take the plain path and keep the toggle and the
        // line limit set here.
        mRelayout = false;
        mShowCont.setVisibility(GONE);
        // Unlimited lines and a hidden toggle give the true line count of the full text.
        mContent.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Short content, for example 2 lines against a limit of 3, keeps the toggle hidden and
        // shows the full text.
        if (mContent.getLineCount() <= mMaxCollapsedLines) {
            return;
        }

        // For example, with 5 lines the expanded state shows all 5 with the collapse label. The
        // collapsed state cuts to 3 lines with the show-full-text label.
        if (!mCollapsed) {
            mShowCont.setText("收起");
        } else {
            mContent.setMaxLines(mMaxCollapsedLines);
            mShowCont.setText("显示全文");
        }

        mShowCont.setVisibility(VISIBLE);

        // Measured again because the toggle's visibility and the content's line limit have
        // changed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setContent(CharSequence content) {
        mRelayout = true;
        mContent.setText(content);
    }

    public void setContent(CharSequence content, SparseBooleanArray array, int position) {
        mCollapsedStatus = array;
        mPosition = position;
        // Positions not yet stored default to collapsed.
        mCollapsed = array.get(position, true);
        setContent(content);
        // Setting the height back to WRAP_CONTENT lets the row grow or shrink to fit the new
        // content.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }
}
