/*
 * Backs a RecyclerView adapter with a generic list and hands each row's item to a view holder of
 * type VH. Binding runs through onBindViewHolder, which passes the item and its position to the
 * holder's bindData, so holders do all row rendering. The list is created on the first insert or
 * the first getItems call and is changed in place. None of the mutators notify the RecyclerView,
 * so callers do that after changing data.
 */
package com.widget.adapterview.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.widget.adapterview.viewholder.BaseRecyclerViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <pre>
 * 功    能: 基RecyclerViewAdapter 泛型DATA(数据的类型) VH(ViewHolder的实现类)
 * ───────────────────────────
 * 
 * ***************************
 * </pre>
 */
public abstract class AbstractRecyclerAdapter<DATA, VH extends BaseRecyclerViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * 数据
     */
    protected List<DATA> mList;

    /**
     * 加载器
     */
    protected LayoutInflater mInflater;

    /**
     * 条目点击事件
     */
    protected ItemClickListener mListener;

    /**
     * 检查并创建 mList
     */
    private void ensureList() {
        // The double check builds the list once and skips the lock after it exists.
        if (mList == null) {
            synchronized (this) {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position as the id, so ids are tied to rows rather than to the items in
        // them.
        return position;
    }

    public DATA getItem(int position) {
        return (mList != null) ? mList.get(position) : null;
    }

    @Override
    public void onBindViewHolder(VH vh, int position) {
        // Delegates all row rendering to the holder, giving it the item currently stored at this
        // position.
        vh.bindData(getItem(position), position);
    }

    /**
     * {@link LayoutInflater}
     */
    protected LayoutInflater getInflater(Context context) {
        if (mInflater == null) {
            // Caches the inflater of the first context passed in; later contexts are ignored.
            mInflater = LayoutInflater.from(context);
        }
        return mInflater;
    }

    /**
     * {@link View#findViewById}
     */
    @SuppressWarnings("unchecked")
    protected <V extends View> V obtainView(View v, @IdRes int id) {
        return (v != null) ? (V) v.findViewById(id) : null;
    }

    /**
     * 获取 mList 的引用
     */
    public List<DATA> getItems() {
        // Never returns null: a missing list is first replaced by an empty one, even after
        // setData(null).
        ensureList();
        return mList;
    }

    /**
     * 设置 mList
     */
    public void setData(List<DATA> list) {
        // Keeps the given list itself rather than a copy, so outside changes to it show up here.
        mList = list;
    }

    /**
     * 追加数据
     */
    public void add(DATA data) {
        ensureList();
        mList.add(data);
    }

    /**
     * 追加集合数据
     */
    public void add(Collection<DATA> list) {
        ensureList();
        mList.addAll(list);
    }

    /**
     * 根据位置追加数据
     */
    public void add(int position, DATA data) {
        ensureList();
        mList.add(position, data);
    }

    /**
     * 根据位置追加集合数据
     */
    public void add(int position, Collection<DATA> list) {
        ensureList();
        mList.addAll(position, list);
    }

    /**
     * 追加数据
     */
    public void add(DATA[] data) {
        ensureList();
        for (DATA aData : data) {
            mList.add(aData);
        }
    }

    /**
     * 删除数据
     */
    public void remove(DATA data) {
        if (mList != null) {
            mList.remove(data);
        }
    }

    /**
     * 删除一个集合数据
     */
    public void remove(Collection<DATA> list) {
        if (mList != null) {
            mList.removeAll(list);
        }
    }

    /**
     * 清空数据
     */
    public void removeAll() {
        if (mList != null) {
            mList.clear();
        }
    }

    /**
     * 设置条目点击事件
     */
    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }
}
