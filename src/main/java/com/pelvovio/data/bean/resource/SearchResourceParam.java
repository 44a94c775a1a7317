/*
 * Holds the filters for a paged resource search: creator, name, type, owner, a time window,
 * explicit ids, keyword and sort order. Fields marked with HZHField carry a snake_case name beside
 * their Java name. The time bounds are stored as nullable Long but read and written as primitive
 * long. As a result, an unset bound reads back as 0, and a bound cannot be cleared once it is set.
 */
package com.pelvovio.data.bean.resource;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BasePageParam;

import java.util.List;

public class SearchResourceParam extends BasePageParam implements HttpKeys {

	protected String creator;
	protected String name;
	protected String type;
	@HZHField("owner_id")
	protected String ownerId;
	@HZHField("time_start")
	protected Long timeStart;
	@HZHField("time_end")
	protected Long timeEnd;
	protected List<String> ids;
	@HZHField("owner_type")
	private String ownerType;
	private String keyword;
	/**
	 * Starts at -1 until setSort is called.
	 */
	private int sort = -1;// 排序类型

	public SearchResourceParam() {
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

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public int getSort() {
		return sort;
	}

	/**
	 * Unboxes the nullable bound; when setTimeEnd was never called this returns 0L rather than
	 * null.
	 */
	public long getTimeEnd() {
		return timeEnd == null ? 0L : timeEnd;
	}
	
	public long getTimeStart() {
		return timeStart == null ? 0L : timeStart;
	}

	public String getType() {
		return type;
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

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setTimeEnd(long timeEnd) {
		this.timeEnd = timeEnd;
	}

	public void setTimeStart(long timeStart) {
		this.timeStart = timeStart;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Lists creator, name, ownerId, type, both raw time fields and ids; ownerType, keyword and
	 * sort are not included.
	 */
	@Override
	public String toString() {
		return "SearchResourceParam{" +
				"creator='" + creator + '\'' +
				", name='" + name + '\'' +
				", ownerId='" + ownerId + '\'' +
				", type='" + type + '\'' +
				", timeStart=" + timeStart +
				", timeEnd=" + timeEnd +
				", ids=" + ids +
				'}';
	}
}
