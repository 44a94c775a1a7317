/*
 * Checkable row that shows or hides a check icon as its state changes, for use where a list
 * toggles rows through Checkable.
 */
package com.torletor.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 选中状态的文本框
 */
public class CheckedTextView extends LinearLayout implements Checkable {
    private boolean mChecked;
    private TextView mbriefAddr;
    private ImageView mCheckedIcon;
    private TextView mDetailAddr;

    public CheckedTextView(Context context) {
        super(context);
    }

    public CheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    /**
     * 设置点中与否的状态以及做相应的显示操作
     */
    public void setChecked(boolean checked) {
        // Expects child 0 to be a ViewGroup holding a TextView then the icon, and child 1 to be a
        // TextView. Children are looked up on first call, since they are not yet attached when the
        // constructors run.
        mChecked = checked;
        if (mbriefAddr == null) {
            mbriefAddr = (TextView) ((ViewGroup) getChildAt(0)).getChildAt(0);
        }
        if (mCheckedIcon == null) {
            mCheckedIcon = (ImageView) ((ViewGroup) getChildAt(0)).getChildAt(1);
        }

        if (mDetailAddr == null) {
            mDetailAddr = (TextView) getChildAt(1);
        }

        // Only the icon's visibility reflects the state; the two texts are left unchanged.
        if (!checked) {
            if (mCheckedIcon != null) {
                mCheckedIcon.setVisibility(View.GONE);
            }
        } else {
            if (mCheckedIcon != null) {
                mCheckedIcon.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void toggle() {
        // Flips the field, then setChecked stores the same value again and updates the icon.
        mChecked = !mChecked;
        setChecked(mChecked);
    }

}
