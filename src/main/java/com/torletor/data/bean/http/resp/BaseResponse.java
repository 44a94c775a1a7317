/*
 * Runs the result callback only when the request's hook allows it; processResult does nothing
 * unless a subclass overrides it.
 */
package com.torletor.data.bean.http.resp;

import com.torletor.data.bean.http.param.BaseParam;

public class BaseResponse {

    public void process(BaseParam param) {
        // A null param still reaches processResult, so overrides must handle null.
        if (param == null || param.shouldProcessResult()) {
            processResult(param);
        }
    }

    public void processResult(BaseParam param) {

    }
}
