/*
 * Spreads IClient calls over a non-empty list in list order. Sending, cancelling and availability
 * stop at the first client that succeeds, while listener, start and dispose reach every client.
 */
package com.dortera.transo.client;

import com.telnevan.model.HZHEvent;
import com.dortera.transo.IClient;
import com.dortera.transo.Request;

import java.util.List;

public class CompositeClient implements IClient {
	private List<IClient> clientList;
	public CompositeClient(List<IClient> list) {
		clientList = list;
		// A null or empty list throws, since every method iterates the list.
		if(list==null || list.size()==0)
			throw new RuntimeException("list can not be empty");
	}

	@Override
	public boolean cancel(long id) {
		boolean success = false;
		for(IClient client:clientList){
			success = client.cancel(id);
			// When no client succeeds, the last client's answer is returned, so false means all of
			// them refused.
			if(success)break;
		}
		return success;
	}

	@Override
	public void dispose() {
		for(IClient client:clientList){
			client.dispose();
		}	
		clientList.clear();
		// After dispose the list reference is null, so any further call throws
		// NullPointerException.
		clientList = null;
	}

	@Override
	public boolean isAvailable() {
		boolean success = false;
		for(IClient client:clientList){
			success = client.isAvailable();
			if(success)break;
		}
		return success;
	}

	@Override
	public boolean sendEvent(HZHEvent event) {
		boolean success = false;
		for(IClient client:clientList){
			success = client.sendEvent(event);
			if(success)break;
		}
		return success;
	}

	@Override
	public long sendRequest(Request request) {
		long id = -1;
		for(IClient client:clientList){
			id = client.sendRequest(request);
			// Only a positive id counts as accepted. Otherwise the last client's id is returned,
			// so 0 from every client yields 0.
			if(id>0)break;
		}
		return id;
	}

	@Override
	public void setListener(IListener listener) {
		for(IClient client:clientList){
			client.setListener(listener);
		}		
	}

	@Override
	public void start() {
		for(IClient client:clientList){
			 client.start();
		}		
	}

}
