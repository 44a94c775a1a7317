/*
 * Request parameters that carry six strings for a notice: column, content, type, remark, scope and
 * scope_id. The class extends BaseParam and implements HttpKeys. Setters store values without
 * checks, so any field can stay null.
 */
package com.pelvovio.data.bean.notice;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BaseParam;

public class PublishNoticeParam extends BaseParam implements HttpKeys {
    protected String column;//公告栏
    protected String content;//内容
    protected String type;//类型
    protected String remark;//备注
    protected String scope;//范围
    /**
     * The HZHField name matches the field name here, whereas SearchNoticeParam tags its camelCase
     * scopeId field with the same snake_case name.
     */
    @HZHField("scope_id")
    protected String scope_id;//范围id

    public String getColumn() {
        return column;
    }

    public String getContent() {
        return content;
    }

    public String getRemark() {
        return remark;
    }

    public String getScope() {
        return scope;
    }

    public String getScope_id() {
        return scope_id;
    }

    public String getType() {
        return type;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setScope_id(String scope_id) {
        this.scope_id = scope_id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Lists every field on one line with strings in single quotes; remark comes last rather than
     * in declaration order.
     */
    @Override
    public String toString() {
        return "PublishAnnouncementParam{" +
                "column='" + column + '\'' +
                ", content='" + content + '\'' +
                ", type='" + type + '\'' +
                ", scope='" + scope + '\'' +
                ", scope_id='" + scope_id + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
