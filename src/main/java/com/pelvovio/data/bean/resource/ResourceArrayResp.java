/*
 * Paged response whose result is held as a Resource array.
 */
package com.pelvovio.data.bean.resource;

import com.torletor.data.bean.http.resp.BasePageResp;

public class ResourceArrayResp extends BasePageResp{

	Resource[] result;

	/**
	 * Covariant override: returns the stored array, null until setResult is called.
	 */
	@Override
	public Resource[] getResult() {
		return result;
	}

	public void setResult(Resource[] result) {
		this.result = result;
	}
}
