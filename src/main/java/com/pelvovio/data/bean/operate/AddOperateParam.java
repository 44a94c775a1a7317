/*
 * Request parameters for creating an operation, such as an invitation or an application, built on
 * BaseParam. Most fields are plain values. The contact, home name, home id, badge, uniform, phone,
 * QQ and WeiXin accessors have no fields of their own: they read and write named tags inside the
 * single content string through DataUtils. So content is state shared by setContent and all eight
 * tag setters, and the order of those calls decides what ends up in it.
 */
package com.pelvovio.data.bean.operate;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.utils.DataUtils;

import java.util.List;

/**
 * Để tạo ra operate
 */
public class AddOperateParam extends BaseParam implements HttpKeys {

	/**
	 * 操作内容，如 : {"home_name" : "球队名称","home_id":"球队ID", "contact_id" : "联系人ID","phone" : "电话", "home_badge" : "图片地址", "home_uniform":"#434512", "weixin":"weixin_id - pwd", "qq" : "qq_id - pwd"}
	 */
	protected String content;
	/**
	 * 操作对象ID，如battle（挑战赛）
	 */
	@HZHField("target_id")
	protected String targetId;
	/**
	 * 操作类型，如invitation（邀请）,apply（申请）
	 */
	protected String type;
	/**
	 * <p>
	 * 备注
	 */
	protected String remark;
	/**
	 * 范围ID，如team（球队），battle（挑战赛），invitation（邀请）
	 */
	@HZHField("scope_id")
	protected String scopeId;
	/**
	 * 范围，如team（球队），battle（挑战赛），invitation（邀请）
	 */
	protected String scope;
	/**
	 * 操作群发对象,邀请群发使用,如游戏邀请
	 */
	protected List<String> ids;

	public String getContactId() {
		// Reads the contact_id tag from the current content, so the result reflects the last
		// setContent call plus any tag setters run after it.
		return (String) DataUtils.getFromTag(content, "contact_id");
	}

	public String getContent() {
		return content;
	}

	public String getHomeBadge() {
		return (String) DataUtils.getFromTag(content, "home_badge");
	}

	public String getHomeId() {
		return (String) DataUtils.getFromTag(content, "home_id");
	}

	public String getHomeName() {
		return (String) DataUtils.getFromTag(content, "home_name");
	}

	/**
	 * This is the only tag getter that casts to Integer, matching setHomeUniform, which stores an
	 * int.
	 */
	public Integer getHomeUniform() {
		return (Integer) DataUtils
				.getFromTag(content, "home_uniform");
	}

	public List<String> getIds() {
		return ids;
	}

	public String getPhone() {
		return (String) DataUtils.getFromTag(content, "phone");
	}

	public String getQQ() {
		return (String) DataUtils.getFromTag(content, "qq");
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

	public String getTargetId() {
		return targetId;
	}

	public String getType() {
		return type;
	}

	public String getWeiXin() {
		return (String) DataUtils.getFromTag(content, "weixin");
	}

	public void setContactId(String contactId) {
		// Each tag setter passes the current content to putIntoTag and keeps the returned string,
		// so every tag setter works on whatever earlier calls left in content.
		content = DataUtils.putIntoTag(content, "contact_id",
				contactId);
	}

	public void setContent(String content) {
		// Replaces content outright, which drops any tags written before. When both are used, call
		// this before the tag setters, not after.
		this.content = content;
	}

	public void setHomeBadge(String homeBadge) {
		content = DataUtils
				.putIntoTag(content, "home_badge", homeBadge);
	}

	public void setHomeId(String homeId) {
		content = DataUtils.putIntoTag(content, "home_id", homeId);
	}

	public void setHomeName(String homeName) {
		content = DataUtils.putIntoTag(content, "home_name", homeName);
	}

	public void setHomeUniform(int homeUniform) {
		// Takes a primitive int, so a null uniform can't be passed here; the value is boxed on its
		// way into putIntoTag.
		content = DataUtils.putIntoTag(content, "home_uniform",
				homeUniform);
	}

	public void setIds(List<String> ids) {
		// Stores the caller's list itself, so later changes to that list show up in this object.
		this.ids = ids;
	}

	public void setPhone(String phone) {
		content = DataUtils.putIntoTag(content, "phone", phone);
	}

	public void setQQ(String qq) {
		content = DataUtils.putIntoTag(content, "qq", qq);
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

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setWeiXin(String weiXin) {
		content = DataUtils.putIntoTag(content, "weixin", weiXin);
	}

	@Override
	public String toString() {
		// Prints content as one string, not as its separate tags.
		return "AddOperateParam{" + "content='" + content + '\''
				+ ", targetId='" + targetId + '\'' + ", type='" + type + '\''
				+ ", remark='" + remark + '\'' + ", scopeId='" + scopeId + '\''
				+ ", scope='" + scope + '\'' + ", ids=" + ids + '}';
	}
}
