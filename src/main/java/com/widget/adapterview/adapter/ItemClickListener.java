package com.widget.adapterview.adapter;

import android.view.View;

/**
 * <pre>
 * 功    能: 条目点击事件
 * ───────────────────────────
 * 
 * ***************************
 * </pre>
 */
public interface ItemClickListener {
    /**
     * 处理条目点击
     */
    void handleItemClick(View v, int position, int id);
}
