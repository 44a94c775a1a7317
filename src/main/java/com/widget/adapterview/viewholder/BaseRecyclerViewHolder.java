/*
 * Ties a RecyclerView row view to the IViewHolder binding contract and offers a typed findViewById
 * on that row, casting to whatever view type the caller assigns.
 */
package com.widget.adapterview.viewholder;

import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <pre>
 *     desc   : 封装的RecyclerViewHolder实现类
 * </pre>
 */
public abstract class BaseRecyclerViewHolder<DATA> extends RecyclerView.ViewHolder implements IViewHolder<DATA> {
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public  <V extends View> V findViewById(@IdRes int p_viewId){
        return (V)itemView.findViewById(p_viewId);
    }
}
