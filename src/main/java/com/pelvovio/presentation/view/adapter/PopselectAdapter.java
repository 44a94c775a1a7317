/*
 * Shows a list of strings as popup rows, inflating a new row on every call with no view reuse.
 * Clicks on a row's text view report the position and the id of that text view. newSelection and
 * cancelSelection switch a view between the selected and normal backgrounds. cancelSelection acts
 * on the public field lastView.
 */
package com.pelvovio.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.R;
import com.widget.adapterview.adapter.AbstractAdapter;

public class PopselectAdapter extends AbstractAdapter {

    public View lastView = null;

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mode_popup, parent, false);
        // Items are cast to String, so the list may hold only strings.
        String name = (String) mList.get(position);
        TextView textview = (TextView) convertView.findViewById(R.id.TV_ModeText);
        textview.setText(name);

        textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The third argument is the text view's id, not the position.
                    mListener.handleItemClick(view, position, view.getId());
                }
            }
        });
        return convertView;
    }


    public void newSelection(View v) {
        v.setBackgroundResource(R.drawable.pop_item_selection);
    }

    public void cancelSelection() {
        lastView.setBackgroundResource(R.drawable.pop_item_normal);
    }
}
