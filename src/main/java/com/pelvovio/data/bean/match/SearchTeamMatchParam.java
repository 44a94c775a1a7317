/*
 * Collects optional filters for a team match search on top of the paging fields from
 * BasePageParam. Nullable boxed fields mark filters that were never set. The Long getters turn
 * null into 0L, and getSort turns a null sort into SORT_DESC from HttpKeys, so callers of those
 * getters never see null. The status filter can be built up step by step with addStatus, which
 * chains because it returns this.
 */
package com.pelvovio.data.bean.match;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BasePageParam;

import java.util.List;

public class SearchTeamMatchParam extends BasePageParam implements HttpKeys {
    /**
     * Only the annotated fields carry an explicit key string; status, keyword, sort, ids and type
     * are used under their Java names.
     */
    @HZHField("creator")
    protected String creator;
    @HZHField("team_id")
    protected List<String> teamIds;
    @HZHField("plan_start_time")
    protected Long planStartTime;
    @HZHField("plan_end_time")
    protected Long planEndTime;
    @HZHField("site_id")
    protected Long siteId;
    @HZHField("ground_id")
    protected Long groundId;
    /**
     * Either null or a comma-separated list of status numbers built by addStatus; setStatus
     * replaces the whole list.
     */
    protected String status;
    protected String keyword;
    protected Integer sort;
    protected List<String> ids;
    protected String type;
    @HZHField("user_id")
    protected String userId;
    @HZHField("area_code")
    private String areaCode;
    @HZHField("subject_type")
    protected String subjectType;
    @HZHField("game_rule")
    protected Integer gameRule;

    /**
     * The first call stores the number alone, and each later call appends ",n". For example,
     * addStatus(1).addStatus(3) gives "1,3". Repeated values are not removed, so addStatus(2)
     * twice gives "2,2".
     */
    public SearchTeamMatchParam addStatus(int status) {
        if (this.status == null) {
            this.status = String.valueOf(status);
        } else {
            this.status = this.status + "," + status;
        }

        return this;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getCreator() {
        return creator;
    }

    /**
     * Returns 0L when no ground was set, so callers cannot tell an unset filter from an explicit
     * 0; the same holds for planEndTime, planStartTime and siteId below.
     */
    public Long getGroundId() {
        return groundId == null ? 0L : groundId;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getKeyword() {
        return keyword;
    }

    public Long getPlanEndTime() {
        return planEndTime == null ? 0L : planEndTime;
    }

    public Long getPlanStartTime() {
        return planStartTime == null ? 0L : planStartTime;
    }

    public Long getSiteId() {
        return siteId == null ? 0L : siteId;
    }

    /**
     * Falls back to SORT_DESC from HttpKeys when no sort was set; setSort(null) brings the default
     * back.
     */
    public Integer getSort() {
        return sort == null ? SORT_DESC : sort;
    }

    public String getStatus() {
        return status;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public List<String> getTeamIds() {
        return teamIds;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * gameRule has only this setter, so the value is reachable only through the field itself or
     * subclasses.
     */
    public void setGameRule(Integer gameRule) {
        this.gameRule = gameRule;
    }

    public void setGroundId(Long groundId) {
        this.groundId = groundId;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPlanEndTime(Long planEndTime) {
        this.planEndTime = planEndTime;
    }

    public void setPlanStartTime(Long planStartTime) {
        this.planStartTime = planStartTime;
    }

    public void setSiteId(Long siteId) {
        this.siteId = siteId;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public void setTeamIds(List<String> teamIds) {
        this.teamIds = teamIds;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Lists the creator, team, time, site, ground, status, keyword, sort, ids and user fields as
     * stored, so unset values print as null rather than the getter defaults.
     */
    @Override
    public String toString() {
        return "SearchTeamMatchParam{" +
                "creator='" + creator + '\'' +
                ", teamIds=" + teamIds +
                ", planStartTime=" + planStartTime +
                ", planEndTime=" + planEndTime +
                ", siteId=" + siteId +
                ", groundId=" + groundId +
                ", status='" + status + '\'' +
                ", keyword='" + keyword + '\'' +
                ", sort=" + sort +
                ", ids=" + ids +
                ", userId='" + userId + '\'' +
                '}';
    }
}
