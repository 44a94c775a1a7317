package com.torletor.utils;

import java.util.ArrayList;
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
     * The items of the page as a list of its own (callers such as UserCenter.getUserList remove
     * from it while the whole list may be refilled), or null past the last page.
     */
    public List<T> getLoadList(int page) {
        int start = page * mPageSize;
        if (mList == null || page < 0 || start >= mList.size()) {
            return null;
        }
        return new ArrayList<>(mList.subList(start, Math.min(start + mPageSize, mList.size())));
    }
}
