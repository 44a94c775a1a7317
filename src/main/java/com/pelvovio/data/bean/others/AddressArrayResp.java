/*
 * Holds one page of Address results, with getResult overriding the BasePageResp method to return
 * the typed array.
 */
package com.pelvovio.data.bean.others;

import com.torletor.data.bean.http.resp.BasePageResp;

import java.util.Arrays;

/**
 * 地址信息数组
 */
public class AddressArrayResp extends BasePageResp {

	/***********
	 * 接口返回字段定义
	 */
	Address[] result;

	/***********
	 * 接口返回字段定义 end
	 */

	@Override
	public Address[] getResult() {
		return result;
	}

	public void setResult(Address[] result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// Prints each Address through its toString, or null if no result was set.
		return "AddressInfoArray{" + "result=" + Arrays.toString(result) + '}';
	}
}
