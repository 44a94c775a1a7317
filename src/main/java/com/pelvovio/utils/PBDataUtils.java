/*
 * Reports whether a region resolves to the given city; null inputs, or a region with an empty city
 * code, give false.
 */
package com.pelvovio.utils;

import android.text.TextUtils;

import com.branebex.bean.City;
import com.branebex.bean.FullRegion;

public class PBDataUtils {
	public static boolean isSameCity(FullRegion region, City city) {
		if(region == null || city == null)
			return false;
		City findCity = null;
		if(!TextUtils.isEmpty(region.cityCode)) {
			findCity = region.getCity();
		}
		return city.equals(findCity);
	}
}
