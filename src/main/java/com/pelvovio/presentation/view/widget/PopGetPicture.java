/*
 * Holds two public option TextViews plus private Activity and PopupWindow fields, and has no
 * methods.
 */
package com.pelvovio.presentation.view.widget;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopGetPicture {
    public TextView optionOne;
    public TextView optionTwo;
    @SuppressWarnings("unused")
    private Activity act;
    @SuppressWarnings("unused")
    private PopupWindow popView;

}
