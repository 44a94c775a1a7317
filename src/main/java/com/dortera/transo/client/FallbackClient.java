/*
 * Routes traffic between a main and a backup client by an event-type bit mask. Types that carry
 * every mask bit try the backup first. If the backup fails, events fall back to the main client,
 * while requests are rewritten to a fixed type that carries the original type in their data. All
 * other traffic, and availability, uses the main client.
 */
package com.dortera.transo.client;

import com.telnevan.model.HZHEvent;
import com.dortera.transo.IClient;
import com.dortera.transo.Request;
import com.dortera.transo.model.HZHData;

public class FallbackClient implements IClient {
	private int mask;
	protected IClient mainClient;
	protected IClient backupClient;
	public FallbackClient(IClient mainClient, IClient backupClient, int mask) {
		this.mainClient = mainClient;
		this.backupClient = backupClient;
		this.mask = mask;
	}
	@Override
	public boolean cancel(long id) {
		return backupClient.cancel(id) || mainClient.cancel(id);
	}

	@Override
	public void dispose() {
		mainClient.dispose();
		backupClient.dispose();
		mainClient = null;
		backupClient = null;
	}

	@Override
	public boolean isAvailable() {
		return mainClient.isAvailable();
	}

	@Override
	public boolean sendEvent(HZHEvent event) {
		int type = event.getType();
		// All mask bits must be set: with mask 0x6, type 0x7 matches but 0x5 does not.
		if((type & mask)==mask && backupClient.sendEvent(event)){
			return true;
		}
		return mainClient.sendEvent(event);
	}

	@Override
	public long sendRequest(Request request) {
		int type = request.getEventType();
		if((type & mask)==mask){
			long id = backupClient.sendRequest(request);
			// Any non-negative id counts as accepted by the backup.
			if(id>=0)return id;
			// resend through the main client, keeping the original event type in the data
			HZHData data = request.getData();
			if(data==null){
				data = new HZHData();
				request.setData(data);
			}
			// The original type is stored before it is overwritten below, and the caller's request
			// object itself is changed.
			data.put("_eventtype", request.getEventType());
			data.put("targetType","RT");
			request.setEventType(50397444);
		}
		return mainClient.sendRequest(request);
	}

	@Override
	public void setListener(IListener listener) {
		mainClient.setListener(listener);
		backupClient.setListener(listener);
	}

	@Override
	public void start() {
		mainClient.start();
		backupClient.start();
	}


}
