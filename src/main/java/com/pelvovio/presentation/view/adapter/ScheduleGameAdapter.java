/*
 * Declares a list adapter built on AbstractAdapter whose items are TeamMatch records, supplying
 * getView, the hook the list calls for each row.
 */
package com.pelvovio.presentation.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.pelvovio.data.bean.match.TeamMatch;
import com.widget.adapterview.adapter.AbstractAdapter;

public class ScheduleGameAdapter extends AbstractAdapter<TeamMatch>{

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
