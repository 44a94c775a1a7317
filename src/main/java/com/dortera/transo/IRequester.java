/*
 * Requester contract: two ways to send a RequestEvent, status as STATUS_* bit flags, and
 * registration of delegates that receive those flags.
 */
package com.dortera.transo;

import com.telnevan.async.IDelegate;
import com.telnevan.task.IFuture;

import java.lang.ref.WeakReference;

public interface IRequester {

	/**
	 * Flags are single bits from 2 through 64, ORed together; STATUS_INITIALIZED is no bits set.
	 */
	public static final int STATUS_INITIALIZED = 0;
	public static final int STATUS_NETWORK_AVAILABLE = 1 << 2;
	public static final int STATUS_SERVICE_AVAILABLE = 1 << 1;
	public static final int STATUS_SERVER_AVAILABLE = 1 << 3;
	public static final int STATUS_SESSION_LOGGEDIN = 1 << 4;
	public static final int STATUS_SESSION_LOGGINFAILED = 1 << 6;
	public static final int STATUS_SERVER_UNREACHABLE = 1 << 5;
	
	/**
	 * user should always give a weak reference to the responseHandler<br>
	 *
	 * @param requestEvent
	 * @param responseHandler
	 */
	@Deprecated
	void send(RequestEvent requestEvent,
			WeakReference<IResponseHandler> responseHandler);

	/**
	 * Returns a future for the response instead of taking a handler.
	 */
	IFuture<Response> send(RequestEvent requestEvent);

	int getStatus();
	
	void dispose();
	
	void onStatusChange(IDelegate<Integer> delegate);
	
	void unregisterDelegate(IDelegate<Integer> delegate);
	
	boolean isServerAvailable();
}
