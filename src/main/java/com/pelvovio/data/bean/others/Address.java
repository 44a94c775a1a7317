/*
 * One saved location: an id, a scope and a coordinate string kept exactly as received, annotated
 * with the name long_lat.
 */
package com.pelvovio.data.bean.others;

import com.telnevan.model.utils.HZHField;
import com.pelvovio.data.http.HttpKeys;

/**
 * 住址信息
 *
 */
public class Address implements HttpKeys {

	/************** 我的地址字段定义 **************/

	/**
	 * 地点id
	 */
	private String id;
	/**
	 * 位处范围
	 */
	private String scope;
	/**
	 * 地点的经纬度
	 */
	@HZHField("long_lat")
	private String latLong;

	/************** 我的地址字段定义 end **************/

	public String getId() {
		return id;
	}

	public String getLatLong() {
		return latLong;
	}

	public String getScope() {
		return scope;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLatLong(String latLong) {
		this.latLong = latLong;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	@Override
	public String toString() {
		// The output labels read AddressInfo and longLat, which differ from the class and field
		// names, so anything matching on this text must use those labels.
		return "AddressInfo{" + "id='" + id + '\'' + ", scope='" + scope + '\''
				+ ", longLat='" + latLong + '\'' + '}';
	}
}
