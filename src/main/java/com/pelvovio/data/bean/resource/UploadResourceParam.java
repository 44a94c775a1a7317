/*
 * Carries the fields sent when uploading a resource: name, type, owner, remark, a list of content
 * strings, a location text and a longLat string. Several fields carry snake_case names through
 * HZHField.
 */
package com.pelvovio.data.bean.resource;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BaseParam;

import java.util.List;

public class UploadResourceParam extends BaseParam implements HttpKeys{
	protected String name;
	protected String type;
	@HZHField("owner_type")
	protected String ownerType;
	protected String remark;
	@HZHField("owner_id")
	protected String ownerId;
	/**
	 * The list is reached through getContent and setContent, not a getContentList pair; the setter
	 * stores the caller's list reference, so later changes to that list show through here.
	 */
	@HZHField("content_list")
	protected List<String> contentList;
	protected String location;
	/**
	 * Location is given as a single string under long_lat; its format is not checked here.
	 */
	@HZHField("long_lat")
	protected String longLat;
	
	public List<String> getContent() {
		return contentList;
	}

	public String getLocation() {
		return location;
	}

	public String getLongLat() {
		return longLat;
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

	public String getRemark() {
		return remark;
	}

	public String getType() {
		return type;
	}

	public void setContent(List<String> contentList) {
		this.contentList = contentList;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setLongLat(String longLat) {
		this.longLat = longLat;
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

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Labels the list as content, matching the accessor names rather than the field name.
	 */
	@Override
	public String toString() {
		return "UploadResourceParam{" +
				"content=" + contentList +
				", name='" + name + '\'' +
				", ownerType='" + ownerType + '\'' +
				", location='" + location + '\'' +
				", remark='" + remark + '\'' +
				", ownerId='" + ownerId + '\'' +
				", type='" + type + '\'' +
				", longLat='" + longLat + '\'' +
				'}';
	}
}
