/*
 * Holds a row's content view for adapters that don't use RecyclerView and offers a typed lookup
 * inside it; the cast is unchecked, so a wrong target type fails where the result is assigned.
 */
package com.widget.adapterview.viewholder;

import android.support.annotation.IdRes;
import android.view.View;

/**
 * <pre>
 *     desc   : 封装的ViewHolder实现类
 * </pre>
 */
public abstract class BaseViewHolder<DATA> implements IViewHolder<DATA> {
    public final View ContentView;

    public BaseViewHolder(View p_contentView) {
        ContentView = p_contentView;
    }

    @SuppressWarnings("unchecked")
    public  <V extends View> V findViewById(@IdRes int p_viewId){
        return (V)ContentView.findViewById(p_viewId);
    }
}
