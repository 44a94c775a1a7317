/*
 * Immutable value for one popup menu row: the constructor stores the id, icon, label, label size
 * and label color as given, and the getters only read them back.
 */
package com.widget.pupupmenu;

import android.graphics.drawable.Drawable;

/**
 * One row of {@link PopupMenu}: id, optional icon, label and the label's size and color.
 */
public class PopupMenuItem {
    private int id;
    private Drawable icon;
    private String label;
    private int labelSize;
    private int labelColor;

    public PopupMenuItem(int id, Drawable icon, String label, int labelSize, int labelColor) {
        this.id = id;
        this.icon = icon;
        this.label = label;
        this.labelSize = labelSize;
        this.labelColor = labelColor;
    }

    public int getId() {
        return id;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public int getLabelSize() {
        return labelSize;
    }

    public int getLabelColor() {
        return labelColor;
    }
}
