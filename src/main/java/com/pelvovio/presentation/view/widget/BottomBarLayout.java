/*
 * Builds a horizontal bar of five BottomItemView tabs, gives each an equal share of the width, and
 * routes each tab's click to setSelectItem. The selection lives in selectedPosition. setSelectItem
 * clears the old tab, marks the new one and then notifies the listener. It ignores positions that
 * are out of range or already selected. No tab is selected until setSelectItem is first called.
 * showDot and showText pass badge changes to the tab at a given index.
 */
package com.pelvovio.presentation.view.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvovio.R;

import java.util.ArrayList;
import java.util.List;

public class BottomBarLayout extends LinearLayout {
    /**
     * Marks that no tab is selected yet; selectedPosition starts at this same value, -1.
     */
    private final int NO_SELECTED_POSITION = -1;

    private int selectedPosition = -1;
    private OnItemSelectedListener mSelectedListener;

    private List<BottomItemView> items = new ArrayList<>();

    public BottomBarLayout(Context context) {
        super(context);
        initItem(context);
    }

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initItem(context);
    }

    public BottomBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItem(context);
    }

    /**
     * Every tab gets its label colors from the same color-state resource, so all tabs change label
     * color on selection in the same way.
     */
    private BottomItemView getNewItem(Context context, @DrawableRes int icon, @StringRes int labelId) {
        BottomItemView item = new BottomItemView(context);
        item.setLabel(labelId);
        item.setIcon(icon);
        item.setColorState(R.color.bg_item_bottom_bar);
        return item;
    }

    /**
     * The order of these adds fixes each tab's index, from 0 for the first to 4 for the last.
     * setSelectItem, showDot and showText all address tabs by these indices.
     */
    private void initItem(Context context) {
        items.add(getNewItem(context, R.drawable.sl_bottom_city, R.string.bottom_bar_city));
        items.add(getNewItem(context, R.drawable.btn_bottom_discover, R.string.bottom_bar_find));
        items.add(getNewItem(context, R.drawable.btn_bottom_home, R.string.bottom_bar_home));
        items.add(getNewItem(context, R.drawable.btn_bottom_message, R.string.bottom_bar_message));
        items.add(getNewItem(context, R.drawable.btn_bottom_user, R.string.bottom_bar_user));
        setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            BottomItemView view = items.get(i);
            // Each item has WRAP_CONTENT width and weight 1, so LinearLayout splits the leftover
            // horizontal space evenly among the five tabs.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            addView(view, params);
            // click
            setItemClick(view, i);
        }
    }

    private void setItemClick(View view, final int position) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a tab that is already selected does nothing, so the listener is not
                // fired again for that tab.
                if (!v.isSelected()) setSelectItem(position);
            }
        });
    }

    public void setItemSelectedListener(OnItemSelectedListener listener) {
        mSelectedListener = listener;
    }

    /**
     * For example, with tab 2 selected, setSelectItem(4) clears tab 2, selects tab 4, stores 4 and
     * calls the listener with tab 4. A second setSelectItem(4), or setSelectItem(7), returns
     * without any effect.
     */
    public void setSelectItem(int position) {
        if (position >= 0 && position < items.size()) {
            if (selectedPosition == position) return;

            if (selectedPosition != NO_SELECTED_POSITION) {
                items.get(selectedPosition).setSelected(false);
            }
            BottomItemView selected = items.get(position);
            selected.setSelected(true);
            selectedPosition = position;
            // The listener runs only after the selection state is updated, so it already sees the
            // new tab as selected.
            if (mSelectedListener != null) mSelectedListener.onSelected(selected, position);
        }

    }

    /**
     * There is no bounds check here; an index outside 0 to 4 throws IndexOutOfBoundsException from
     * the list.
     */
    public void showDot(boolean show, int postion) {
        items.get(postion).showDot(show);
    }

    public void showText(String text, int postion) {
        items.get(postion).showText(text);
    }

    public interface OnItemSelectedListener {
        void onSelected(BottomItemView view, int postion);
    }
}
