/*
 * Holds a record id as a long with no annotated name, and it stays 0 if never set.
 */
package com.pelvovio.data.bean.match;

import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BaseParam;

public class GetSingleMatchRecordParam extends BaseParam implements HttpKeys {

    private long id;

    public GetSingleMatchRecordParam() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}
