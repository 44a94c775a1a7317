/*
 * A featured item in the choice list. Its scope and scopeId say what it points at, and an image,
 * link, title, content, remark and area code go with it. mExtra holds caller data of any type;
 * unlike the other fields it is transient and marked HZHIgnore.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;
import com.telnevan.model.utils.HZHIgnore;

public class Choiceness {

	/*******************
	 * 字段说明
	 */
	public static final String SCOPE_WEIBO = "weibo";
	public static final String SCOPE_GAME = "game";
	public static final String SCOPE_USER = "user";

	private long id;
	/**
	 * Scope takes strings such as SCOPE_WEIBO, SCOPE_GAME or SCOPE_USER. setScope does no check,
	 * so other values are stored as given.
	 */
	private String scope;

	/**
	 * 精选对象的ID
	 */
	@HZHField(value = "scope_id")
	private String scopeId;
	/**
	 * 图片的链接
	 */
	private String image;
	/**
	 * 点击去到具体的比赛
	 */
	private String url;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 描述
	 */
	private String content;
	/**
	 * 备注
	 */
	private String remark;

	@HZHField("area_code")
	private String areaCode;

	@HZHIgnore
	private transient Object mExtra;

	/*************** 字段定义 end *******************/

	public String getAreaCode() {
		return areaCode;
	}

	public String getContent() {
		return content;
	}

	@SuppressWarnings("unchecked")
	public <T> T getExtra() {
		// The unchecked cast lets the caller choose T. A mismatched type fails with
		// ClassCastException where the caller uses the result, not inside this method.
		return (T) mExtra;
	}

	public long getId() {
		return id;
	}

	public String getImage() {
		return image;
	}

	public String getRemark() {
		return remark;
	}

	public String getScope() {
		return scope;
	}

	public String getScopeId() {
		return scopeId;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setExtra(Object extra) {
		mExtra = extra;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
