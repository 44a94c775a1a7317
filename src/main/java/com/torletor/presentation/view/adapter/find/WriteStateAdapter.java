/*
 * Inflates the item_write_state layout for each row, reusing a recycled row when one is given. It
 * binds no item data, so every row looks the same.
 */
package com.torletor.presentation.view.adapter.find;

import android.view.View;
import android.view.ViewGroup;

import com.torletor.R;
import com.widget.adapterview.adapter.AbstractAdapter;

public class WriteStateAdapter extends AbstractAdapter<String> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView==null){
            convertView=getInflater(parent.getContext()).inflate(R.layout.item_write_state,parent,false);
        }
        return convertView;
    }

}
