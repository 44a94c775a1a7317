/*
 * Tracks paged loading of one list. Call handleParam before each request to stamp the current
 * offset onto it. Call handleResponse after it arrives to advance offset and count and append the
 * results, passed through an optional filter. add and remove keep offset and realCount in step
 * with local changes, and reset starts paging over.
 */
package com.torletor.utils;

import com.torletor.data.bean.http.param.BasePageParam;
import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Paging Request Container
 *
 */
public class PageRequestContext<DATA> {

    private BasePageParam lastParam;
    private BasePageResp  lastResponse;
    private Object tag;
    /**
     * Offset sent with the next request. It grows by the server's count even when the filter drops
     * items.
     */
    private int    offset;
    /**
     * Total as last reported by the server.
     */
    private int    total;
    /**
     * Number of items actually kept. It can fall below offset when the filter rejects items.
     */
    private int    realCount;
    private ArrayList<DATA> mList = new ArrayList<>();
    private DataFilter<DATA> mDataFilter;
    private boolean hasMore = false;
    /**
     * Fixed identity for this context, null when the no-argument constructor is used.
     */
    public final Object Id;

    public PageRequestContext() {
        Id = null;
    }

    public PageRequestContext(Object id) {
        Id = id;
    }

    /**
     * Insert Data
     *
     * @param index Insert position
     * @param data
     */
    public void add(int index, DATA data) {
        // An item already present by equals is skipped, and then offset and count do not change.
        // An index outside 0..size makes ArrayList throw.
        if (!mList.contains(data)) {
            mList.add(index, data);
            onAddData(1);
        }
    }

    /**
     * Add data
     */
    public void add(DATA data) {
        if (!mList.contains(data)) {
            mList.add(data);
            onAddData(1);
        }
    }

    public int getCount() {
        return realCount;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
     * assignment.
     */
    public <T extends BasePageParam> T getLastParam() {
        return (T) lastParam;
    }

    public <T extends BasePageResp> T getLastResponse() {
        return (T) lastResponse;
    }

    /**
     * Returns the live list; changing it directly bypasses offset and count tracking.
     */
    public ArrayList<DATA> getList() {
        return mList;
    }

    public int getOffset() {
        return offset;
    }

    public <T> T getTag() {
        return (T) tag;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Preprocessing Requests
     *
     * @param p
     */
    public void handleParam(BasePageParam p) {
        // A null param is neither stamped nor stored, so lastParam keeps the previous one.
        if (p != null) {
            p.setOffset(getOffset());
            this.lastParam = p;
        }
    }

    /**
     * Post-processing responses
     *
     * @param response
     */
    public synchronized void handleResponse(BasePageResp response) {
        if (response != null) {
            this.lastResponse = response;
            // Offset and count first rise by the full server count. Example: count 10 with 3
            // rejected leaves offset +10 and realCount +7.
            onAddData(response.getCount());
            total = response.getTotal();
            hasMore = response.isHasMore();
            DATA[] result = (DATA[]) response.getResult();
            if (result != null) {
                ArrayList<DATA> list = mList;
                DataFilter<DATA> filter = mDataFilter;
                if (filter != null) {
                    for (DATA data : result) {
                        // A rejected item only lowers realCount, so offset still points past it on
                        // the server.
                        if (!filter.accept(data)) {
                            realCount--;
                        } else {
                            list.add(data);
                        }
                    }
                } else {
                    // Unlike add, items are appended here without a contains check.
                    list.addAll(Arrays.asList(result));
                }
            }
        }
    }

    public boolean isHasMore() {
        return hasMore;
    }

    /**
     * Increases offset and count by the number of added items
     *
     * @param count
     */
    synchronized protected void onAddData(int count) {
        this.offset += count;
        this.realCount += count;
    }

    /**
     * Decreases offset and count by the number of removed items, not below zero
     *
     * @param count
     */
    synchronized protected void onRemoveData(int count) {
        this.offset -= count;
        this.realCount -= count;
        // Both are clamped at zero. Example: offset 1 and removing 2 gives 0, not -1.
        if (offset < 0) {
            offset = 0;
        }
        if (this.realCount < 0) {
            this.realCount = 0;
        }
    }

    /**
     * Delete Data
     */
    public void remove(DATA data) {
        if (mList.remove(data)) {
            onRemoveData(1);
        }
    }

    /**
     * Clears data and resets offset and count
     */
    public void reset() {
        // Clears only offset, count and list; total, hasMore and the last param and response are
        // kept.
        offset = 0;
        realCount = 0;
        if (mList != null) {
            mList.clear();
        }
    }

    public void setDataFilter(DataFilter<DATA> filter) {
        mDataFilter = filter;
    }

    /**
     * Sets offset directly without touching realCount or the list.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public <T> void setTag(T tag) {
        this.tag = tag;
    }

    /**
     * Data Filter
     *
     * @param <DATA>
     */
    public interface DataFilter<DATA> {

        /**
         * Return false to drop an item from the list; a dropped item still counts toward the
         * offset.
         */
        boolean accept(DATA data);
    }
}
