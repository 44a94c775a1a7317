/*
 * Request parameters for auditing an existing operation. They name it by ID and creator, repeat
 * its type and scope, and carry the reply remark, the review field and the result in status. The
 * status codes 0, 1 and 2 match STATUS_VERIFYING, STATUS_REFUSED and STATUS_PASSED in OperateKeys.
 */
package com.pelvovio.data.bean.operate;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;
import com.torletor.data.bean.http.param.BaseParam;

/**
 * Only operationId and scopeId carry an explicit HZHField name; the other fields have no
 * annotation.
 */
public class AuditOperateParam extends BaseParam implements HttpKeys {

	/**
	 * <p>
	 * 操作创建者ID
	 */
	protected String creator;
	/**
	 * <p>
	 * 操作ID
	 */
	@HZHField("operation_id")
	protected String operationId;
	/**
	 * <p>
	 * 操作类型，如
	 * <p>
	 * invitation（约战请求），
	 * <p>
	 * team（球队申请），
	 * <p>
	 * friend（粉丝）
	 */
	protected String type;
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
	 * 备注/回复内容
	 */
	protected String remark;
	/**
	 * <p>
	 * 复核内容
	 */
	protected String review;
	/**
	 * <p>
	 * 审核结果：0(申请中),1(拒绝),2(通过)
	 */
	protected Integer status;

	public String getCreator() {
		return creator;
	}

	public String getOperationId() {
		return operationId;
	}

	public String getRemark() {
		return remark;
	}

	public String getReview() {
		return review;
	}

	public String getScope() {
		return scope;
	}

	public String getScopeId() {
		return scopeId;
	}

	public Integer getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setReview(String review) {
		this.review = review;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public void setScopeId(String scopeId) {
		this.scopeId = scopeId;
	}

	public void setStatus(Integer status) {
		// Status is a boxed Integer, so null means no result has been set. Any other integer is
		// stored as given, with no check against the three codes.
		this.status = status;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "AuditOperateParam{" + "creator='" + creator + '\''
				+ ", operationId='" + operationId + '\'' + ", type='" + type
				+ '\'' + ", scopeId='" + scopeId + '\'' + ", scope='" + scope
				+ '\'' + ", remark='" + remark + '\'' + ", review='" + review
				+ '\'' + ", status='" + status + '\'' + '}';
	}

}
