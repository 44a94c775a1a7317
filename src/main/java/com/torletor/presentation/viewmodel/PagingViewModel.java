/*
 * Tracks a window over a paged list: mOffset and mLimit bound the current page, mPageSize sets the
 * step and mTotal caps the end, with Integer.MAX_VALUE meaning unknown.
 */
package com.torletor.presentation.viewmodel;

public class PagingViewModel<OBSERVER extends ITaskObserver> extends BaseViewModel<OBSERVER> {
    protected int mLimit, mPageSize, mOffset, mTotal;

    public PagingViewModel(OBSERVER observer) {
        super(observer);
        reset();
    }

    /**
     * Advances one page; with page size 10 and total 25, repeated calls give 0–10, then 10–20,
     * then 20–25.
     */
    public void computePaging() {
        mOffset = mLimit;
        mLimit += mPageSize;
        if (mLimit > mTotal) mLimit = mTotal;
    }

    public int getTotal() {
        return mTotal;
    }

    /**
     * Shifts all bounds after items are inserted or removed; a total that goes negative, such as
     * MAX_VALUE + 1, is reset to MAX_VALUE.
     */
    public void offsetCount(int offset) {
        mOffset += offset;
        mLimit += offset;
        mTotal += offset;

        if (mOffset < 0) mOffset = 0;
        if (mLimit < mPageSize) mLimit = mPageSize;
        if (mTotal < 0) mTotal = Integer.MAX_VALUE;
    }

    public void reset() {
        mOffset = 0;
        mLimit = 0;
        mTotal = Integer.MAX_VALUE;
        mPageSize = 10;
    }

    /**
     * Undoes computePaging, e.g. offset 10 and limit 20 become offset 0 and limit 10.
     */
    public void rollbackPaging() {
        mLimit = mOffset;
        mOffset -= mPageSize;
        if (mOffset < 0) mOffset = 0;
    }

    public void setTotal(int total) {
        mTotal = total;
    }
}
