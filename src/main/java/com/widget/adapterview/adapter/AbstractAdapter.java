/*
 * Backs a ListView-style BaseAdapter with a generic list that subclasses render. Count and item
 * lookups stay safe while the list is null. The mutators create the list on first insert and
 * change it in place without notifying observers, so callers call notifyDataSetChanged afterwards;
 * only updateNewInfo notifies by itself. Subclasses build rows with the cached inflater and
 * obtainView, and can report clicks through mListener.
 */
package com.widget.adapterview.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * <pre>
 * 功    能: 基Adapter 泛型T
 * ───────────────────────────
 * 
 * ***************************
 * </pre>
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {

    /**
     * 数据
     */
    protected List<T> mList;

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
        // Creates the empty list only on first insert. The outer check skips locking once the list
        // exists, and the inner check keeps two threads that both saw null from each creating a
        // list.
        if (mList == null) {
            synchronized (this) {
                if (mList == null) {
                    mList = new ArrayList<>();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return (mList != null) ? mList.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return (mList != null) ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the item, so an item's id changes when rows before it
        // are added or removed.
        return position;
    }

    /**
     * {@link LayoutInflater}
     */
    protected LayoutInflater getInflater(Context context) {
        if (mInflater == null) {
            // Keeps the inflater from the first context passed in and ignores the context argument
            // on later calls.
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
    public List<T> getItems() {
        return mList;
    }

    /**
     * 设置 mList
     */
    public void setData(List<T> list) {
        // Keeps the caller's list itself, so changes made through either reference are shared;
        // passing null empties the adapter until the next add.
        mList = list;
    }

    /**
     * 通过 index 获取指定数据
     */
    public T get(int index) {
        return (mList != null) ? mList.get(index) : null;
    }

    /**
     * 追加数据
     */
    public void add(T data) {
        ensureList();
        mList.add(data);
    }

    /**
     * 追加集合数据
     */
    public void add(Collection<T> list) {
        if (list != null) {
            ensureList();
            mList.addAll(list);
        }
    }

    /**
     * 根据位置追加数据
     */
    public void add(int position, T data) {
        ensureList();
        mList.add(position, data);
    }

    /**
     * 根据位置追加集合数据
     */
    public void add(int position, Collection<T> list) {
        ensureList();
        mList.addAll(position, list);
    }

    /**
     * 追加数据
     */
    public void add(T[] data) {
        ensureList();
        for (T aData : data) {
            mList.add(aData);
        }
    }

    /**
     * 删除数据
     */
    public void remove(T data) {
        if (mList != null) {
            mList.remove(data);
        }
    }

    /**
     * 删除一个集合数据
     */
    public void remove(Collection<T> list) {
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
     * 更新数据
     */
    public void updateNewInfo(T item) {
        if (getItems() != null && item != null) {
            // indexOf matches by equals, so an edited copy that equals an existing entry replaces
            // the first match. For example, with [a, b] and b2 equal to b, index 1 becomes b2 and
            // the view refreshes; an item with no match changes nothing.
            int index = getItems().indexOf(item);
            if (index >= 0) {
                getItems().set(index, item);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 设置条目点击事件
     */
    public void setItemClickListener(ItemClickListener listener) {
        mListener = listener;
    }
}
