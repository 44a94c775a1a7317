package com.torletor.utils;

import com.widget.pulltorefresh.XListView;

/**
 * Paging of an XListView: counts the rows loaded (the offset of the next page) and enables "load
 * more" while the total is not reached.
 */
public class ShowPagingListHelper {
    public interface SecondPagingCallBack {
        void init();

        void load();

        void refresh();
    }

    private SecondPagingCallBack mCallBack;
    private int mCount;

    public void setSecondPagingCallBack(SecondPagingCallBack callBack) {
        mCallBack = callBack;
    }

    public void initXListView(XListView listView, XListView.IXListViewListener listener) {
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(listener);
        if (mCallBack != null) {
            mCallBack.init();
        }
    }

    public void secondLoad() {
        if (mCallBack != null) {
            mCallBack.load();
        }
    }

    public void refresh() {
        mCount = 0;
        if (mCallBack != null) {
            mCallBack.refresh();
        }
    }

    /**
     * After a page of count rows out of total.
     */
    public void isCanLoad(int count, int total, XListView listView) {
        mCount += count;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setPullLoadEnable(mCount < total);
    }

    public void loadError(XListView listView) {
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    public int getmCount() {
        return mCount;
    }

    public void setmCount(int count) {
        mCount = count;
    }
}
