/*
 * Measures the layout with an AT_MOST height of Integer.MAX_VALUE >> 2, so its height comes from
 * its children alone. The parent's height spec is ignored, and the width spec passes through
 * unchanged.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxLinearLayout extends LinearLayout {
	public MaxLinearLayout(Context context) {
		super(context);
	}

	public MaxLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifting by 2 keeps the size out of the MeasureSpec's two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
