package com.torletor.utils;

import java.util.List;

/**
 * Splits a list into pages (分页) of pageSize, pages counted from 0.
 */
public class FenYeLoadUtil<T> {
    private final List<T> mList;
    private final int mPageSize;

    public FenYeLoadUtil(List<T> list, int pageSize) {
        mList = list;
        mPageSize = pageSize;
    }

    /**
     * The items of the page, or null past the last page.
     */
    public List<T> getLoadList(int page) {
        int start = page * mPageSize;
        if (mList == null || page < 0 || start >= mList.size()) {
            return null;
        }
        return mList.subList(start, Math.min(start + mPageSize, mList.size()));
    }
}
