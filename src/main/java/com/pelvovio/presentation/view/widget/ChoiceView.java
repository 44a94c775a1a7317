/*
 * A FrameLayout subclass that only passes each constructor's arguments to the matching FrameLayout
 * constructor and adds no behavior of its own.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ChoiceView extends FrameLayout {
    public ChoiceView(Context context) {
        super(context);
    }

    public ChoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
