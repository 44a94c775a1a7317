/*
 * Base of paged responses: the count, total and has_more flag come from the server. Each subclass
 * supplies the page items as an array through getResult.
 */
package com.torletor.data.bean.http.resp;

import com.telnevan.model.utils.HZHField;

public abstract class BasePageResp<DATA> extends BaseResponse {

    protected int count;
    /**
     * There is no setter here; the value arrives under the name has_more or is set by a subclass.
     */
    @HZHField("has_more")
    protected boolean hasMore;
    protected int total;


    public BasePageResp() {
        super();
    }

    public int getCount() {
        return count;
    }

    public abstract DATA[] getResult();

    public int getTotal() {
        return total;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
