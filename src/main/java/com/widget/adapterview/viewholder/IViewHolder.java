package com.widget.adapterview.viewholder;

/**
 * <pre>
 *     desc   : 共同ViewHolder实现父类
 * </pre>
 */

public interface IViewHolder<DATA> {
    /**
     * 更新数据
     */
    void bindData(DATA p_data,int position);
    /**
     *  卸载数据
     */
    void unbindData();
}
