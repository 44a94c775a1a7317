/*
 * Binds each Achievement in the inherited list to a row inflated from achieve_item, showing its
 * image, name, converted value, unit and converted time. Each row keeps a holder in its tag, so
 * view lookups happen once per inflated row and recycled rows only rebind text and image.
 */
package com.pelvovio.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.others.Achievement;
import com.widget.adapterview.adapter.AbstractAdapter;

public class AchievementAdapter extends AbstractAdapter<Achievement> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its five child views are cached in a holder stored as the
        // tag; a recycled row gets its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.achieve_item, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.achieve_item_iv);
            holder.title = (TextView) convertView.findViewById(R.id.achieve_item_title_tv);
            holder.time = (TextView) convertView.findViewById(R.id.achieve_item_time_tv);
            holder.data = (TextView) convertView.findViewById(R.id.achieve_item_data_tv);
            holder.unit = (TextView) convertView.findViewById(R.id.achieve_item_unit_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row is rebound on every call, new or recycled, so all five fields are set each time
        // and no value from a previous item stays visible.
        Achievement sb = mList.get(position);
        holder.iv.setImageResource(sb.getImageRes());
        holder.title.setText(sb.getName());
        holder.data.setText(sb.convertValue());
        holder.unit.setText(sb.getUnit());
        holder.time.setText(sb.conversionTime());
        return convertView;
    }

    /**
     * Holds the five child views found when the row is first inflated.
     */
    private class ViewHolder {
        ImageView iv;
        TextView title;
        TextView time;
        TextView data;
        TextView unit;

    }
}
