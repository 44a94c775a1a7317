/*
 * Paged response whose result is an Advert array, stored by setResult and returned by getResult.
 */
package com.pelvovio.data.bean.advert;

import com.torletor.data.bean.http.resp.BasePageResp;

public class ADListResp extends BasePageResp {

	Advert[] result;

	@Override
	public Advert[] getResult() {
		return result;
	}

	public void setResult(Advert[] result) {
		this.result = result;
	}

}
