/*
 * Loads nearby sites through the inherited nearby search. getSites restarts paging, forces the
 * "site" scope and fills in a missing area code from the runtime region before searching.
 */
package com.pelvovio.presentation.viewmodel;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.place.SiteArrayResp;
import com.branebex.bean.FullRegion;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.presentation.viewmodel.NearbyModel;

public class PickSiteModel extends NearbyModel<Site, PickSiteObserver>{

	public PickSiteModel(PickSiteObserver observer) {
		super(observer);
	}
	
	public void getSites(SearchNearbyParam param){
		getRequestContext().reset();
		param.setScope("site");
		if (param.getAreaCode() == null) {
			FullRegion region = RuntimeContext.getInstance().getRegion();
			// With no known region the area code stays null, and the search runs without one.
			param.setAreaCode(region != null ? region.cityCode : null);
		}
		searchNearby(param, SiteArrayResp.class);
	}

}
