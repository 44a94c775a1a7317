/*
 * Shows a list of arbitrary items in recycled rows, using String.valueOf of each item as its text,
 * and marks one checked position. setCheckItem stores the position and asks the list to redraw,
 * after which getView restyles every visible row: the checked row gets the selected colour on
 * white, the others the unselected colour on the check background.
 */
package com.teldafen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvovio.R;

import java.util.List;

public class ListDropDownAdapter<ITEM> extends BaseAdapter {
    private Context context;
    private List<ITEM> list;
    /**
     * Starts with the first row checked; -1 skips all styling, so rows keep whatever colours they
     * last had.
     */
    private int checkItemPosition = 0;

    public ListDropDownAdapter(Context context, List<ITEM> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            // A recycled row already carries its ViewHolder as its tag, so the text view is not
            // looked up again.
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        fillValue(position, holder);
        return convertView;
    }

    private void fillValue(int position, ViewHolder holder) {
        //设置这项内容
        holder.mText.setText(String.valueOf(list.get(position)));
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                holder.mText.setTextColor(context.getResources().getColor(R.color.drop_down_selected));
                holder.mText.setBackgroundResource(R.color.white);
            } else {
                holder.mText.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
                holder.mText.setBackgroundResource(R.color.check_bg);
            }
        }
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView mText;

        ViewHolder(View view) {
            mText = (TextView) view.findViewById(com.torletor.R.id.text);
        }
    }
}
