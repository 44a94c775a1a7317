/*
 * A single shared adapter whose getView returns null for every position; the private constructor
 * leaves getInstance as the only way to obtain it.
 */
package com.torletor.presentation.view.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.widget.adapterview.adapter.AbstractAdapter;

public class EmptyAdapter extends AbstractAdapter<Object> {

    private static final EmptyAdapter INSTANCE = new EmptyAdapter();

    private EmptyAdapter() {}

    public static EmptyAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
