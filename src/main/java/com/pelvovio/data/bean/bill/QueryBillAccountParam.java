/*
 * Carries only an account id, with the @HZHField name account_id, on top of whatever BaseParam
 * holds.
 */
package com.pelvovio.data.bean.bill;

import com.pelvovio.data.http.HttpKeys;
import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class QueryBillAccountParam extends BaseParam implements HttpKeys {

    @HZHField("account_id")
    private String account;

    public QueryBillAccountParam() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}
