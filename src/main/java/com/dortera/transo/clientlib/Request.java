/*
 * Holds one request's event type, sub-type, payload and id, and stamps its creation time, from
 * which ClientPeer measures its timeout.
 */
package com.dortera.transo.clientlib;

import com.telnevan.model.HZHMap;

import java.util.Date;

/**
 * @desp 请求数据对象.
 */
public class Request {
	private int eventType;
	
	private String subType;
	
	/**
	 * Held by reference: ClientPeer.send removes the _token and _dest keys from this same map, and
	 * restores them if the write fails.
	 */
	private HZHMap data;
	
	private Date created = new Date();
	
	private long requestId;
	
	/**
	 * @param eventType
	 * @param subType
	 * @param data
	 */
	public Request(int eventType, String subType, HZHMap data,
			long requestId) {
		this.eventType = eventType;
		this.subType = subType;
		this.data = data;
		this.requestId = requestId;
	}

	public Date getCreated() {
		return created;
	}

	public HZHMap getData() {
		return data;
	}

	public int getEventType() {
		return eventType;
	}

	public long getRequestId() {
		return requestId;
	}

	public String getSubType() {
		return subType;
	}
}
