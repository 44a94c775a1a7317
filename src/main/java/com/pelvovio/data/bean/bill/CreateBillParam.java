/*
 * Holds the request parameters for creating a bill entry: account, amount, category, description,
 * scope and scope id, time, type and url. Two fields have @HZHField names in snake_case: account
 * is named account_id and scopeId is named scope_id. The rest carry no annotation, and the class
 * adds no logic beyond getters and setters.
 */
package com.pelvovio.data.bean.bill;

import com.pelvovio.data.http.HttpKeys;
import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BaseParam;

public class CreateBillParam extends BaseParam implements HttpKeys {

    @HZHField("account_id")
    private String account;
    private int amount;
    private String category;
    private String description;
    /**
     * scope and scopeId are set separately, and only scopeId has an annotated name.
     */
    private String scope;
    @HZHField("scope_id")
    private String scopeId;
    private long time;
    private int type;
    private String url;

    /**
     * Callers fill fields through setters. Any left unset keep Java defaults: 0 for amount, time
     * and type, and null for the strings.
     */
    public CreateBillParam() {
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
