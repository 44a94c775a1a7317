/*
 * Paged search parameters for notices: optional string filters (column, creator, type, scope type,
 * scope id, source), a start and end time, and a list of ids. Paging comes from BasePageParam. The
 * time bounds are stored as boxed Long fields, while their getters and setters use primitive long,
 * so reading a bound before it is set fails.
 */
package com.pelvovio.data.bean.notice;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BasePageParam;

import java.util.List;

public class SearchNoticeParam extends BasePageParam implements HttpKeys {

    protected String column;//公告栏

    protected String creator;//创建者
    protected String type;//类型

    @HZHField("scope_type")
    protected String scopeType;//范围类型

    @HZHField("scope_id")
    protected String scopeId;//范围id

    protected String source;//消息来源
    /**
     * Stays null until setTime_start is called; being boxed, an unset value is kept apart from 0.
     */
    @HZHField("time_start")
    protected Long time_start;//时间start
    @HZHField("time_end")
    protected Long time_end;//时间end

    /**
     * Stored by reference: setIds keeps the caller's list, so later changes to that list show up
     * here and in toString.
     */
    protected List<String> ids;
    public String getColumn() {
        return column;
    }

    public String getCreator() {
        return creator;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getScopeId() {
        return scopeId;
    }

    public String getScopeType() {
        return scopeType;
    }

    public String getSource() {
        return source;
    }

    /**
     * Unboxes time_end, so calling this before setTime_end throws NullPointerException.
     */
    public long getTime_end() {
        return time_end;
    }

    /**
     * Unboxes time_start, so calling this before setTime_start throws NullPointerException.
     */
    public long getTime_start() {
        return time_start;
    }

    public String getType() {
        return type;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setScopeType(String scopeType) {
        this.scopeType = scopeType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Autoboxes the given long; once set, the bound cannot be put back to null through this class.
     */
    public void setTime_end(long time_end) {
        this.time_end = time_end;
    }

    public void setTime_start(long time_start) {
        this.time_start = time_start;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * ids prints through List.toString, for example [a, b], and unset times or ids print as null.
     */
    @Override
    public String toString() {
        return "SearchAnnouncementParam{" +
                "column='" + column + '\'' +
                ", creator='" + creator + '\'' +
                ", type='" + type + '\'' +
                ", scopeType='" + scopeType + '\'' +
                ", scopeId='" + scopeId + '\'' +
                ", source='" + source + '\'' +
                ", time_start=" + time_start +
                ", time_end=" + time_end +
                ", ids=" + ids +
                '}';
    }
}
