/*
 * Client contract that sends events and requests; sendRequest returns a long id that cancel takes.
 * It reports availability and pushes events, responses, cancelled events and Status changes to the
 * single IListener given through setListener.
 */
package com.dortera.transo;

import com.telnevan.IDisposable;
import com.telnevan.model.HZHEvent;

public interface IClient extends IDisposable {
	boolean sendEvent(HZHEvent event);
	
	long sendRequest(Request request);
	
	boolean cancel(long requestId);
	
	boolean isAvailable();
	
	void setListener(IListener listener);

	void start();

	public static interface IListener {
		void onEvent(HZHEvent event, IClient client);
		
		void onResponse(Response response, IClient client);
		
		void onCancelledResponse(HZHEvent event, IClient client);

		void statusChanged(Status status, IClient client);
	}
	
	enum Status {
		Connected, Disconnected, ConnectFailed, LoggedIn, LoginFailed
	}
}
