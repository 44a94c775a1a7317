/*
 * Paged response whose result is a User array; getResult narrows the return type of BasePageResp.
 */
package com.torletor.data.bean.user;

import com.torletor.data.bean.http.resp.BasePageResp;

public class UserArrayResp extends BasePageResp {

    private User[] result;

    @Override
    public User[] getResult() {
        return result;
    }

    public void setResult(User[] result) {
        this.result = result;
    }
}
