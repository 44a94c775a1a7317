/*
 * Touch handling for text views that hold AtReplaceClickSpan mentions, which LinkMovementMethod by
 * itself does not treat as links because they are replacement spans, not ClickableSpans. A down
 * event on such a span selects its range and an up event calls its onClick, and both are consumed.
 * Any other touch clears the selection and goes to LinkMovementMethod.
 */
package com.torletor.presentation.view.widget.text;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class AtMovementMethod extends LinkMovementMethod {

    private static AtMovementMethod sInstance;

    /**
     * Creates one shared instance on the first call and returns that same instance afterwards.
     */
    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new AtMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the view-relative touch point into layout coordinates by subtracting
            // padding and then adding scroll; e.g. a touch at x=50 with 10 px left padding and no
            // scroll becomes x=40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // These are the spans covering the character at the touch offset; only the first one
            // found is used.
            AtReplaceClickSpan[] link = buffer.getSpans(off, off, AtReplaceClickSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }
                return true;
            } else {
                // A touch outside a mention drops any highlight before the superclass handles
                // ordinary ClickableSpans such as AtClickSpan.
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }
}
