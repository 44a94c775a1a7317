/*
 * Deprecated paged response whose result is a Group array; getResult narrows the BasePageResp
 * return type, and toString prints the elements through Arrays.toString.
 */
package com.torletor.data.bean.user;

import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.Arrays;

@Deprecated
public class GroupArrayResp extends BasePageResp {

    protected Group[] result;

    @Override
    public Group[] getResult() {
        return result;
    }

    public void setResult(Group[] result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "GroupArray{" +
                "result=" + Arrays.toString(result) +
                '}';
    }
}
