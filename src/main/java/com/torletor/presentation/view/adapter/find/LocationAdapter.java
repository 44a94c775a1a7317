/*
 * Lists map place search results as rows of item_location, each row showing a place's name and its
 * address.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.torletor.R;
import com.widget.adapterview.adapter.AbstractAdapter;

/**
 * 位置搜索的结果
 */
public class LocationAdapter extends AbstractAdapter<PoiInfo> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = getInflater(parent.getContext()).inflate(R.layout.item_location, parent, false);
            // The holder is filled once at inflation through obtainView and stored as the row's
            // tag, so reused rows skip the lookups.
            holder = new ViewHolder();
            holder.briefAddr = (TextView) obtainView(convertView, R.id.briefAddr_ctv);
            holder.detailAddr = (TextView) obtainView(convertView, R.id.detailAddr_tv);
            convertView.setTag(holder);
        }
        PoiInfo entity = getItem(position);
        // name and address are public fields of the search result and are set as they are; a null
        // shows as empty text.
        holder.briefAddr.setText(entity.name);
        holder.detailAddr.setText(entity.address);
        return convertView;
    }

    static class ViewHolder {
        TextView briefAddr;
        TextView detailAddr;
    }
}
