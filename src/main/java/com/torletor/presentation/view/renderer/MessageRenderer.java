/*
 * Contract for building a row view from one message, given an inflater and a possibly recycled
 * view.
 */
package com.torletor.presentation.view.renderer;

import android.view.LayoutInflater;
import android.view.View;

import com.dortera.transo.msg.Message;

public interface MessageRenderer<T extends Message> {
    View render(T message, LayoutInflater inflater, View convertView);
}
