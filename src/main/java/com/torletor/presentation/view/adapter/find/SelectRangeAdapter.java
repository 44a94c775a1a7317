/*
 * Lists publishing scopes as rows that each show a label, an optional brief line and a selection
 * mark. Each row is a SelectItem, which implements Checkable, so a ListView in a choice mode can
 * check rows. The checked state is kept as the selected state of the mark image.
 */
package com.torletor.presentation.view.adapter.find;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torletor.R;
import com.torletor.data.bean.social.weibo.Range;
import com.widget.adapterview.adapter.AbstractAdapter;

/**
 * 选择朋友圈发布范围
 */
public class SelectRangeAdapter extends AbstractAdapter<Range> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast back to SelectItem since this adapter returns only SelectItem
        // rows; the row itself acts as the holder, so no tag is used.
        SelectItem item = (SelectItem) convertView;
        if (item == null) {
            item = new SelectItem(parent.getContext());
        }
        Range range = getItem(position);
        item.rangeLabel.setText(range.getLabel());
        // The brief line collapses when empty, so label-only ranges take less height, and it is
        // shown again for recycled rows that need it.
        if (!TextUtils.isEmpty(range.getBrief())) {
            item.rangeBrief.setText(range.getBrief());
            item.rangeBrief.setVisibility(View.VISIBLE);
        } else {
            item.rangeBrief.setVisibility(View.GONE);
        }
        return item;
    }

    /**
     * An inner, non-static class so it can call the adapter's obtainView.
     */
    private class SelectItem extends FrameLayout implements Checkable {
        ImageView rangeSelected;
        TextView rangeLabel, rangeBrief;

        public SelectItem(Context context) {
            super(context);
            // Inflates with attachToRoot true, so the layout's children sit directly inside this
            // frame.
            LayoutInflater.from(context).inflate(R.layout.item_select_range, this, true);
            rangeSelected = (ImageView) obtainView(this, R.id.rangeSelected_iv);
            rangeLabel = (TextView) obtainView(this, R.id.rangeLabel_tv);
            rangeBrief = (TextView) obtainView(this, R.id.rangeBrief_tv);
        }

        @Override
        public boolean isChecked() {
            return rangeSelected.isSelected();
        }

        @Override
        public void setChecked(boolean checked) {
            rangeSelected.setSelected(checked);
        }

        @Override
        public void toggle() {
            rangeSelected.setSelected(!rangeSelected.isSelected());
        }
    }
}
