/*
 * Adds paging to an authenticated request: a page size that starts at 10 and an offset that starts
 * unset.
 */
package com.torletor.data.bean.http.param;

public class BasePageParam extends AuthParam {

    protected Integer limit = 10;
    /**
     * Boxed, so it stays null until setOffset is called; getOffset reports that as 0.
     */
    protected Integer offset;

    public BasePageParam() {
    }

    public int getLimit() {
        return limit != null ? limit.intValue() : 0;
    }

    public int getOffset() {
        return offset != null ? offset.intValue() : 0;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
