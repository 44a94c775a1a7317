/*
 * Holds one page of Choiceness entries, with getResult overriding the BasePageResp method to
 * return the typed array.
 */
package com.pelvovio.data.bean.others;

import com.torletor.data.bean.http.resp.BasePageResp;

/**
 * 精选数组
 */
public class ChoiceArrayResp extends BasePageResp {

	/***********
	 * 接口返回字段定义
	 */
	Choiceness[] result;

	/***********
	 * 接口返回字段定义 end
	 */

	@Override
	public Choiceness[] getResult() {
		return result;
	}

	public void setResult(Choiceness[] result) {
		this.result = result;
	}
}
