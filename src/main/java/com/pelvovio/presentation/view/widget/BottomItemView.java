/*
 * Inflates item_bottom_bar into itself and keeps references to its icon, label, dot and text
 * views. Its setters forward images, text, colors and selection to those views. Selecting the item
 * also selects its icon and label, so their state-based images and colors switch together. The dot
 * and the text badge are switched between VISIBLE and GONE.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;

public class BottomItemView extends FrameLayout {


    private ImageView icon;

    private TextView label;
    private TextView text;
    private ImageView dot;
    public BottomItemView(Context context) {
        this(context, null);
    }

    public BottomItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Because attachToRoot is true, the inflated views become children of this FrameLayout,
        // and the findViewById calls below depend on that. Each id must exist in the layout, or
        // the matching field is null.
        LayoutInflater.from(context).inflate(R.layout.item_bottom_bar, this, true);
        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.label);
        dot = (ImageView) findViewById(R.id.dot);
        text = (TextView) findViewById(R.id.text);
    }

    public void setColorState(@ColorRes int res) {
        // The resource must be a color state list, so that the label color follows the selected
        // state set in setSelected.
        label.setTextColor(getResources().getColorStateList(res));
    }

    public void setIcon(@DrawableRes int src) {
        icon.setImageResource(src);
    }

    public void setLabel(@StringRes int resName) {
        label.setText(resName);
    }

    public void setLabel(CharSequence text) {
        label.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // The icon and label are also set explicitly, so their selector drawables and colors
        // switch along with the item.
        super.setSelected(selected);
        icon.setSelected(selected);
        label.setSelected(selected);
    }

    public void showDot(boolean show) {
        if (show) {
            dot.setVisibility(VISIBLE);
        } else {
            // The dot is set to GONE rather than INVISIBLE, so a hidden dot takes up no space.
            dot.setVisibility(GONE);
        }
    }

    public void showText(String t) {
        // A null or empty string hides the badge instead of showing an empty one; the earlier text
        // stays in the view while it is hidden.
        if (!TextUtils.isEmpty(t)) {
            text.setText(t);
            text.setVisibility(VISIBLE);
        } else {
            text.setVisibility(GONE);
        }
    }

}
