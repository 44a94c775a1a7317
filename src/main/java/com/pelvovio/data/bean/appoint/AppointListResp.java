/*
 * Paged response whose result is an Appointment array, stored by setResult and returned by
 * getResult.
 */
package com.pelvovio.data.bean.appoint;

import com.torletor.data.bean.http.resp.BasePageResp;

public class AppointListResp extends BasePageResp {

	Appointment[] result;

	@Override
	public Appointment[] getResult() {
		return result;
	}

	public void setResult(Appointment[] result) {
		this.result = result;
	}

}
