/*
 * Holds one page of Bill records as an array, returned through the overridden getResult and
 * replaced with setResult.
 */
package com.pelvovio.data.bean.bill;

import com.torletor.data.bean.http.resp.BasePageResp;

public class BillArrayResp extends BasePageResp<Bill> {
    Bill[] result;

    @Override
    public Bill[] getResult() {
        return result;
    }

    public void setResult(Bill[] result) {
        this.result = result;
    }
}
