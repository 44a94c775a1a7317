/*
 * Adapts a ClientPeer to IClient. It registers itself as the peer's listener, forwards sends and
 * cancels to the peer, and relays peer callbacks to one IClient listener with itself as the
 * source. Connect failures and disconnects call the subclass's reconnect with a 5000 ms timeout,
 * so the subclass sets the retry policy.
 */
package com.dortera.transo.client;

import android.util.Log;

import com.telnevan.Assert;
import com.telnevan.model.HZHEvent;
import com.dortera.transo.IClient;
import com.dortera.transo.Request;
import com.dortera.transo.clientlib.ClientPeer;
import com.dortera.transo.clientlib.Response;
import com.dortera.transo.util.HZHWrapperUtil;

abstract public class TransoBasedClient implements IClient, ClientPeer.IListener{
	protected final static String TAG = "TransoBasedClient";
	protected ClientPeer peer;
	protected IClient.IListener listener;
	public TransoBasedClient(ClientPeer newPeer){		
		Log.d(TAG, "peer:"+newPeer+","+this);
		// Checked before use, because the next lines register this object on the peer.
		Assert.notNull(newPeer, "Peer can't be null");
		peer = newPeer;
		peer.setListener(this);
	}
	@Override
	public boolean cancel(long id) {
		return peer.cancel(id);
	}

	public ClientPeer getPeer() {
		return peer;
	}

	@Override
	public boolean isAvailable() {
		if(peer==null)return false;
		return peer.isConnected();
	}

	/**
	 * Hook for subclasses to refuse types; by default every code and subtype is accepted.
	 */
	protected boolean isSupport(int code, String subtype) {
		return true;
	}

	@Override
	public void onCancelledResponse(HZHEvent event, ClientPeer client) {
		if (listener != null) {
			// Callbacks pass this client rather than the ClientPeer, so listeners only see the
			// IClient.
			listener.onCancelledResponse(event, this);
		}

	}

	@Override
	public void onConnectFailed(ClientPeer client) {
		Log.d(TAG, "client peer connect failed");
		if (listener != null) {
			listener.statusChanged(Status.ConnectFailed, this);
		}
		// The listener is told the status before reconnect is tried.
		reconnect(Status.ConnectFailed, 5000);
	}

	@Override
	public void onConnected(ClientPeer client) {
		Log.d(TAG, "client peer connected");
		if (listener != null) {
			listener.statusChanged(Status.Connected, this);
		}
	}

	@Override
	public void onDisconnected(ClientPeer client) {
		Log.d(TAG, "client peer disconnected");
		if (listener != null) {
			listener.statusChanged(Status.Disconnected, this);
		}
		reconnect(Status.Disconnected, 5000);
	}

	@Override
	public void onEvent(HZHEvent event, ClientPeer client) {
		if (listener != null) {
			listener.onEvent(event, this);
		}
	}

	@Override
	public void onResponse(Response response, ClientPeer client) {
		if (listener != null) {
			// Responses are converted with wrap here, matching the unwrap applied to request data
			// in sendRequest.
			listener.onResponse(HZHWrapperUtil.wrap(response), this);
		}
	}

	protected abstract void reconnect(Status oldStatus, long timeout);

	@Override
	public boolean sendEvent(HZHEvent event) {
		if (!isSupport(event.getType(),null))
			return false;
		peer.sendEvent(event);
		// Returns true once the event is handed to the peer; delivery is not confirmed.
		return true;
	}

	@Override
	public long sendRequest(Request request) {
		if (!isSupport(request.getEventType(),request.getSubType()))
			return -1;
		return peer.sendRequest(request.getEventType(), request.getSubType(), HZHWrapperUtil.unwrap(request.getData()));
	}

	@Override
	public void setListener(IClient.IListener listener) {
		// Only one listener is held, so a later call replaces the earlier one.
		this.listener = listener;
	}

}
