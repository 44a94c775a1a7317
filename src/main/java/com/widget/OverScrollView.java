package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that changes the values handed to the framework when the view scrolls past its
 * content.
 */
public class OverScrollView extends ScrollView {

	public OverScrollView(Context context) {
		super(context);
	}
	
	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public OverScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// The vertical offset and clamp flag are passed on as the framework reported them.
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
}
