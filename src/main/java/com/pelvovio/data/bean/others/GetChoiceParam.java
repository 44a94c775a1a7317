/*
 * Paging request for the choice list, narrowed by area code and scope.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;
import com.torletor.data.bean.http.param.BasePageParam;

public class GetChoiceParam extends BasePageParam {

	/**
	 * Annotated area_code, the same name Choiceness uses for its area code.
	 */
	@HZHField("area_code")
	private String areaCode;

	private String scope;

	public String getAreaCode() {
		return areaCode;
	}

	public String getScope() {
		return scope;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
