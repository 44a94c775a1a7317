/*
 * Holds one page of operation records, with getResult overriding the BasePageResp method to return
 * the typed OperateRecord array.
 */
package com.pelvovio.data.bean.operate;

import com.torletor.data.bean.http.resp.BasePageResp;

/**
 * 操作记录数组
 */
public class OperateRecordArrayResp extends BasePageResp {

	/***********
	 * 接口返回字段定义
	 */
	OperateRecord[] result;

	/***********
	 * 接口返回字段定义 end
	 */

	@Override
	public OperateRecord[] getResult() {
		return result;
	}

	public void setResult(OperateRecord[] result) {
		this.result = result;
	}
}
