/*
 * Text view whose every instance draws with the typeface loaded from the asset
 * fonts/DINCond-Bold.otf.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.pelvovio.app.RuntimeContext;

public class DataTextView extends AppCompatTextView {

    /**
     * Loaded once, when the class is initialised, through RuntimeContext's app context, so that
     * context must exist before the first use, and all instances share the Typeface.
     */
    public final static Typeface FONT_FACE = Typeface.createFromAsset(RuntimeContext.getAppContext().getAssets(), "fonts/DINCond-Bold.otf");

    public DataTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public DataTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public DataTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor ends here, so the font is applied whatever the attributes.
        setTypeface(FONT_FACE);
    }
}
