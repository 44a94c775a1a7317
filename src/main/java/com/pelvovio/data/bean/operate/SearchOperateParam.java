/*
 * Paging query for operation records, built on BasePageParam. It combines optional filters
 * (creator, target, type, status, scope, a time window and a keyword) with a sort value. Each
 * filter is a reference left null until its setter runs. Type and status take the same values as
 * OperateKeys: "invitation" or "apply", and 0, 1 or 2.
 */
package com.pelvovio.data.bean.operate;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BasePageParam;

public class SearchOperateParam extends BasePageParam implements HttpKeys {

    /**
     * 创建时间 排序
     */
    public static final String SORT_CREATE_TIME = "create_time";
    /**
     * <p>
     * 操作创建者ID
     */
    protected String creator;
    /**
     * <p>
     * 操作对象ID，如battle（挑战赛）
     */
    @HZHField("target_id")
    protected String targetId;
    /**
     * <p>
     * 操作类型，如invitation（约战请求），team（球队申请），friend（粉丝）
     */
    protected String type;
    /**
     * <p>
     * 审核结果：0(申请中),1(拒绝),2(通过)
     */
    protected Integer status;
    /**
     * <p>
     * 范围ID，如team（球队），battle（挑战赛）
     */
    @HZHField("scope_id")
    protected String scopeId;
    /**
     * <p>
     * 范围，如team（球队），battle（挑战赛）
     */
    protected String scope;
    /**
     * <p>
     * 时间段开始
     */
    @HZHField("time_start")
    protected String timeStart;
    /**
     * <p>
     * 时间段结束
     */
    @HZHField("time_end")
    protected String timeEnd;
    /**
     * <p>
     * 搜索关键词
     */
    private String keyword;
    /**
     * <p>
     * 排序
     */
    private Integer sort;

    public String getCreator() {
        return creator;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getScope() {
        return scope;
    }

    public String getScopeId() {
        return scopeId;
    }

    public Integer getSort() {
        return sort;
    }

    /**
     * Null when no status filter is set.
     */
    public Integer getStatus() {
        return status;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public String getType() {
        return type;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setKeyword(String keyword) {
        // The keyword is stored as given; an empty string is kept like any other value.
        this.keyword = keyword;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setScopeId(String scopeId) {
        this.scopeId = scopeId;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(int status) {
        // Takes a primitive int, so every call sets a status filter. Nothing in this class sets
        // status back to null, so a search without a status filter needs a fresh instance.
        this.status = status;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void setTimeStart(String timeStart) {
        // timeStart and timeEnd are plain strings with no format or ordering check, so a start
        // later than the end is kept as given.
        this.timeStart = timeStart;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints status and sort without quotes, so an unset filter shows as status=null or
        // sort=null.
        return "SearchOperateParam{" + "creator='" + creator + '\''
                + ", targetId='" + targetId + '\'' + ", type='" + type + '\''
                + ", status=" + status + ", scopeId='" + scopeId + '\''
                + ", scope='" + scope + '\'' + ", timeStart='" + timeStart
                + '\'' + ", timeEnd='" + timeEnd + '\'' + ", keyword='"
                + keyword + '\'' + ", sort=" + sort + '}';
    }
}
