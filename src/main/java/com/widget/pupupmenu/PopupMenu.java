/*
 * Builds a dropdown-style popup window whose content is a PopupMenuLayout holding one horizontal
 * row per menu item. Builder gathers items and appearance values, and build() copies them into a
 * new PopupMenu and then calls initMenu, which must run last because it reads every one of those
 * fields. initMenu creates the layout, adds a row per item, gives each row a pressed or normal
 * background rounded according to its position, and wires clicks so that they dismiss the window
 * before notifying the listener. The layout builder is never given a direction, so its default of
 * 0 (DIRECTION_TOP) puts the pointer above the rows.
 */
package com.widget.pupupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup menu window
 */
public class PopupMenu extends PopupWindow {
    public static final int DEFAULT_ID = 0x8F000000;

    // Appearance
    private int mMenuBackground;
    /**
     * Color of the pressed-state drawable for every row; mMenuBackground colors both the normal
     * state and the layout's painted shape.
     */
    private int mMenuForeground;
    private int mCornerRadius;
    /**
     * Per-row padding in raw pixels (left, top, right, bottom), applied unchanged to each item
     * view.
     */
    private int mPL;
    private int mPT;
    private int mPR;
    private int mPB;
    private int mTriangleWidth;
    private int mTriangleHeight;
    /**
     * Passed to PopupMenuLayout, which places the triangle's left edge at width divided by this
     * value.
     */
    private float mTriangleProportion;

    // Params
    private OnMenuItemClickListener mMenuItemClickListener;
    /**
     * The builder's own list object, not a copy; rows are created once in initMenu, so items added
     * to the builder later never appear in this menu.
     */
    private List<PopupMenuItem> mMenuItems;

    /**
     * The transparent background makes the layout's drawn shape the only visible surface, and
     * wrap-content sizing fits the window to its rows.
     */
    protected PopupMenu(Context context) {
        super(context);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
        setFocusable(true);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The row takes the item's id; an icon, if present, comes first and the label follows, and a
     * row with neither is just an empty padded box.
     */
    private View createItemView(Context context, PopupMenuItem menuItem) {
        LinearLayout itemView = new LinearLayout(context);
        itemView.setId(menuItem.getId());
        itemView.setOrientation(LinearLayout.HORIZONTAL);
        itemView.setPadding(mPL, mPT, mPR, mPB);

        // The icon is fixed at 20dp square, converted to pixels for the current screen density.
        if (menuItem.getIcon() != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(menuItem.getIcon());
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(dip2px(context, 20), dip2px(context, 20));
            icon.setLayoutParams(iconParams);
            itemView.addView(icon);
        }

        // The label must be non-null because it is trimmed; a label that is blank after trimming
        // adds no TextView.
        if (!menuItem.getLabel().trim().equals("")) {
            TextView label = new TextView(context);
            label.setText(menuItem.getLabel());
            label.setTextColor(menuItem.getLabelColor());
            // TextView.setTextSize(float) reads the value as scaled pixels, so the builder default
            // of 15 becomes 15sp.
            label.setTextSize(menuItem.getLabelSize());
            itemView.addView(label);
        }

        return itemView;
    }

    /**
     * Adding 0.5 before the int cast rounds to nearest, e.g. 20dp at density 1.33 gives 26.6 + 0.5
     * = 27.1, which becomes 27.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rows get a click handler only if a listener was set before build(); without one they ignore
     * taps.
     */
    private void dispatchItemClick(View itemView, final int index, final PopupMenuItem menuItem) {
        // Forward item clicks to the listener
        if(mMenuItemClickListener != null){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The window is dismissed first, so the listener runs with the menu already
                    // closed.
                    dismiss();
                    mMenuItemClickListener.onMenuItemClick(index, menuItem);
                }
            });
        }
    }

    private void initMenu(Context context) {
        // Create the menu layout
        PopupMenuLayout popDownMenuLayout = new PopupMenuLayout.Builder(context).setBackgroundColor(mMenuBackground)
            .setCornerRadius(mCornerRadius).setTriangleWidth(mTriangleWidth).setTriangleHeight(mTriangleHeight).setTriangleProportion(mTriangleProportion).build();

        // Divider
        popDownMenuLayout.setOrientation(LinearLayout.VERTICAL);
        // mDefaultDivider is a single static drawable, so every menu draws the same 1-pixel gray
        // line between rows.
        popDownMenuLayout.setDividerDrawable(PopupMenuLayout.mDefaultDivider);
        popDownMenuLayout.setDividerPadding(10);
        // Dividers go only between rows, never above the first or below the last.
        popDownMenuLayout.setShowDividers(PopupMenuLayout.SHOW_DIVIDER_MIDDLE);

        // The layout becomes the window's content before any rows exist; rows added afterwards
        // show up in the same view.
        setContentView(popDownMenuLayout);

        // Add item
        for (int i = 0; i < mMenuItems.size(); i++) {
            View itemView = createItemView(context, mMenuItems.get(i));
            popDownMenuLayout.addView(itemView);
            setItemDrawable(itemView, i, mMenuItems.size(), mMenuItems.get(i));
            dispatchItemClick(itemView, i, mMenuItems.get(i));
        }
    }

    /**
     * Rounds the row's corners by position so its background follows the menu's outline: with 3
     * items, index 0 rounds its top corners, index 1 gets a 1px radius and index 2 rounds its
     * bottom corners.
     */
    private void setItemDrawable(View itemView, int index, int itemCount, PopupMenuItem menuItem) {
        PaintDrawable foregroundDrawable = new PaintDrawable(mMenuForeground);
        PaintDrawable backgroundDrawable = new PaintDrawable(mMenuBackground);
        StateListDrawable stateListDrawable = new StateListDrawable();
        switch (itemCount) {
            case 1:
                // Single Item
                foregroundDrawable.setCornerRadius(mCornerRadius);
                backgroundDrawable.setCornerRadius(mCornerRadius);
                // The pressed entry is added before the normal one because a StateListDrawable
                // uses the first entry whose states match.
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, foregroundDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.stateNotNeeded}, backgroundDrawable);
                break;

            default:
                // First Item
                if (index == 0) {
                    // The eight values are x/y radius pairs for top-left, top-right, bottom-right
                    // and bottom-left, so only the top two corners are rounded.
                    float[] radius = new float[]{mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius, 0, 0, 0, 0};
                    foregroundDrawable.setCornerRadii(radius);
                    backgroundDrawable.setCornerRadii(radius);
                    // Last Item
                } else if (index == (itemCount - 1)) {
                    // Mirrors the first row: only the bottom-right and bottom-left pairs are
                    // rounded.
                    float[] radius = new float[]{0, 0, 0, 0, mCornerRadius, mCornerRadius, mCornerRadius, mCornerRadius};
                    foregroundDrawable.setCornerRadii(radius);
                    backgroundDrawable.setCornerRadii(radius);
                    // Center Item
                } else {
                    foregroundDrawable.setCornerRadius(1);
                    backgroundDrawable.setCornerRadius(1);
                }
                stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, foregroundDrawable);
                stateListDrawable.addState(new int[]{android.R.attr.stateNotNeeded}, backgroundDrawable);
                break;
        }
        itemView.setBackgroundDrawable(stateListDrawable);
    }

    /**
     * The Builder Class
     */
    public static class Builder {
        private Context context;
        private int defaultLabelSize;
        private int defaultLabelColor;
        private int menuBackground;
        private int menuForeground;
        private int cornerRadius;
        private float triangleProportion;
        private OnMenuItemClickListener menuItemClickListener;
        private List<PopupMenuItem> menuItems;
        private int PL;
        private int PT;
        private int PR;
        private int PB;
        private int triangleWidth;
        private int triangleHeight;

        // Constructor
        public Builder(Context context) {
            // Defaults: 15sp labels, opaque white background, white foreground at alpha 200, and
            // padding of 80px horizontally and 30px vertically; corner radius and triangle size
            // start at 0, giving square corners and no pointer.
            this.context = context;

            // Default parameters
            defaultLabelSize = 15;
            defaultLabelColor = 0xFFFFFFFF;
            menuBackground = Color.argb(255, 255, 255, 255);
            menuForeground = Color.argb(200, 255, 255, 255);
            // With 1.33 the pointer's left edge sits at about three quarters of the width, e.g.
            // 400 * (1 / 1.33) ≈ 300.75.
            triangleProportion = 1.33f;

            this.menuItems = new ArrayList<>();
            PL = 80;
            PT = 30;
            PR = 80;
            PB = 30;
        }

        // Add item (resource style)
        public Builder addItem(int id, @DrawableRes int drawableId, String label) {
            Drawable drawable = context.getResources().getDrawable(drawableId);
            // Label size and color are copied from the current defaults when the item is added, so
            // changing those defaults affects only items added afterwards.
            menuItems.add(new PopupMenuItem(id, drawable, label, defaultLabelSize, defaultLabelColor));
            return this;
        }

        // Add item (Drawable style)
        public Builder addItem(int id, Drawable drawable, String label) {
            menuItems.add(new PopupMenuItem(id, drawable, label, defaultLabelSize, defaultLabelColor));
            return this;
        }

        public Builder addItem(int id, String label) {
            // A null icon makes createItemView skip the ImageView, leaving a text-only row.
            menuItems.add(new PopupMenuItem(id, null, label, defaultLabelSize, defaultLabelColor));
            return this;
        }

        // Build the menu window
        public PopupMenu build() {
            // Each build() call creates a fresh window, but every window built this way shares the
            // builder's item list.
            PopupMenu menu = new PopupMenu(context);
            menu.mMenuItems = menuItems;
            menu.mMenuItemClickListener = menuItemClickListener;
            menu.mMenuBackground = menuBackground;
            menu.mMenuForeground = menuForeground;
            menu.mCornerRadius = cornerRadius;
            menu.mTriangleWidth = triangleWidth;
            menu.mTriangleHeight = triangleHeight;
            menu.mTriangleProportion = triangleProportion;
            menu.mPL = PL;
            menu.mPT = PT;
            menu.mPR = PR;
            menu.mPB = PB;
            menu.initMenu(context);
            return menu;
        }

        public Builder setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setDefaultLabelColor(int defaultLabelColor) {
            this.defaultLabelColor = defaultLabelColor;
            return this;
        }

        public Builder setDefaultLableSize(int defaultLabelSize) {
            this.defaultLabelSize = defaultLabelSize;
            return this;
        }

        public Builder setMenuBackground(int menuBackground) {
            this.menuBackground = menuBackground;
            return this;
        }

        public Builder setMenuForeground(int menuForeground) {
            this.menuForeground = menuForeground;
            return this;
        }

        public Builder setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
            this.menuItemClickListener = menuItemClickListener;
            return this;
        }

        /**
         * Values are raw pixels and are not scaled by screen density.
         */
        public Builder setPadding(int PL, int PT, int PR, int PB) {
            this.PL = PL;
            this.PT = PT;
            this.PR = PR;
            this.PB = PB;
            return this;
        }

        public Builder setTriangleProportion(float triangleProportion) {
            this.triangleProportion = triangleProportion;
            return this;
        }

        public Builder setTriangleHeight(int triangleHeight) {
            this.triangleHeight = triangleHeight;
            return this;
        }

        public Builder setTriangleWidth(int triangleWidth) {
            this.triangleWidth = triangleWidth;
            return this;
        }
    }

    /**
     * Interface Class
     */
    public interface OnMenuItemClickListener {
        /**
         * index is the item's position in the order it was added; called after the menu has been
         * dismissed.
         */
        void onMenuItemClick(int index, PopupMenuItem menuItem);
    }
}
