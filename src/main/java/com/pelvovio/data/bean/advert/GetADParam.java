package com.pelvovio.data.bean.advert;

import android.text.TextUtils;

import com.dortera.transo.model.HZHData;
import com.torletor.data.bean.http.param.BaseParam;

public class GetADParam extends BaseParam {

	private String platform;

	public String getAd_pos() {
		return ad_pos;
	}

	private String ad_pos;

	/**
	 * Positions accumulate as a comma-separated list, so adding "a" then "b" gives "a,b". Null or
	 * empty input is ignored.
	 */
	public void addAdPosition(String pos) {
		if(TextUtils.isEmpty(pos)){
			return;
		}
		
		if(TextUtils.isEmpty(this.ad_pos)){
			ad_pos=pos;
		}else{
			ad_pos=ad_pos+","+pos;
		}
		
	}
	/**
	 * Missing defaults are filled in before the base class builds the data: platform "pelvovio"
	 * and position "b1". They stay set on this object afterwards.
	 */
	@Override
	public HZHData getParamData() {
		if(platform==null){
			platform="pelvovio";
		}
		if(ad_pos==null){
			ad_pos="b1";
		}
		return super.getParamData();
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

}
