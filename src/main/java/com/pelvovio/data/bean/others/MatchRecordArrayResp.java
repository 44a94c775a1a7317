/*
 * One page of MatchRecord results. Unlike the other array responses, it passes MatchRecord as the
 * BasePageResp type argument, and its result field carries the HZHField name array.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.bean.match.MatchRecord;
import com.torletor.data.bean.http.resp.BasePageResp;

public class MatchRecordArrayResp extends BasePageResp<MatchRecord> {

	/***********
	 * 接口返回字段定义
	 */
	@HZHField("array")
	MatchRecord[] result;

	/***********
	 * 接口返回字段定义 end
	 */

	@Override
	public MatchRecord[] getResult() {
		return result;
	}

	public void setResult(MatchRecord[] result) {
		this.result = result;
	}
}
