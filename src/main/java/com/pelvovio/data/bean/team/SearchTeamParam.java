/*
 * Filters for a paged team search: creation time window, name, creator, area code, keyword, sort,
 * user and explicit ids. Unlike SearchResourceParam, the time bounds and sort are boxed and
 * returned as they are. An unset value therefore reads back as null rather than 0 or -1.
 */
package com.pelvovio.data.bean.team;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BasePageParam;

import java.util.List;

public class SearchTeamParam extends BasePageParam implements HttpKeys{
	/**
	 * Upper bound of the creation window, annotated create_end_time; null when not set.
	 */
	@HZHField("create_end_time")
	protected Long createEndTime;
	protected String name;
	protected String creator;
	@HZHField("create_start_time")
	protected Long createStartTime;
    /**
     * Private, unlike the other fields, and not part of toString.
     */
    @HZHField("area_code")
	private String areaCode;
	protected String keyword;
	/**
	 * No default: stays null until setSort is called, where SearchResourceParam starts at -1.
	 */
	protected Integer sort;
	@HZHField("user_id")
	protected String userId;
	protected List<String> ids;

	public SearchTeamParam() {
	}

    public String getAreaCode() {
        return areaCode;
    }

    public Long getCreateEndTime() {
		return createEndTime;
	}

	public Long getCreateStartTime() {
		return createStartTime;
	}

	public String getCreator() {
		return creator;
	}

	public List<String> getIds() {
		return ids;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getName() {
		return name;
	}

	public Integer getSort() {
		return sort;
	}

	public String getUserId() {
		return userId;
	}

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public void setCreateEndTime(Long createEndTime) {
		this.createEndTime = createEndTime;
	}

	public void setCreateStartTime(Long createStartTime) {
		this.createStartTime = createStartTime;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setIds(List<String> ids) {
		this.ids = ids;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Covers every field except areaCode.
	 */
	@Override
	public String toString() {
		return "SearchTeamParam{" +
				"createEndTime=" + createEndTime +
				", name='" + name + '\'' +
				", creator='" + creator + '\'' +
				", createStartTime=" + createStartTime +
				", keyword='" + keyword + '\'' +
				", sort=" + sort +
				", userId='" + userId + '\'' +
				", ids=" + ids +
				'}';
	}
}
