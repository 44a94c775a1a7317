/*
 * Shows each string item as a text row inflated from item_select_tag.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletor.R;
import com.widget.adapterview.adapter.AbstractAdapter;

/**
 * 选择圈子的适配器
 */
public class SelectTagAdapter extends AbstractAdapter<String> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tag;
        if (convertView != null) {
            // The row's tag holds the TextView itself rather than a holder object, since the row
            // has only one view to cache.
            tag = (TextView) convertView.getTag();
        } else {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_select_tag, null);
            tag = (TextView) obtainView(convertView, R.id.tag_tv);
            convertView.setTag(tag);
        }
        tag.setText(getItem(position));
        return convertView;
    }
}
