/*
 * Paging parameters for a match-record search: a count, a last id, and a descending flag that is
 * stored as a byte and exposed as a boolean.
 */
package com.pelvovio.data.bean.match;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

public class SearchMatchRecordParam extends BasePageParam {
    @HZHField("count")
    private int count;
    /**
     * Holds 1 for descending and 0 otherwise; only setIsDesc writes it, and isDesc() reports true
     * only for exactly 1.
     */
    @HZHField("is_desc")
    private byte isDesc;
    @HZHField("last_id")
    private long lastId;

    public int getCount() {
        return count;
    }

    public long getLastId() {
        return lastId;
    }

    public boolean isDesc() {
        return isDesc == 1;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIsDesc(boolean isDesc) {
        this.isDesc = isDesc ? (byte) 1 : (byte) 0;
    }

    public void setLastId(long lastId) {
        this.lastId = lastId;
    }
}
