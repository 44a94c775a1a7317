package com.telnevan.network;

import com.telnevan.IAuthorizer;
import com.telnevan.IConnectionListener;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;

import java.io.IOException;

/**
 * a connection between two peers of the network.
 * 
 */
public abstract class PeerConnection {

	/**
	 * May stay null; authorize then accepts every token and peer.
	 */
	protected IAuthorizer authorizer;

	protected IConnectionListener listener;

	protected HZHPeer peer;

	protected boolean opened;

	protected long receivedEventCount;

	protected HZHPeer remotePeer;

	protected long sentEventCount;
	protected String token;

	/**
	 * Only the local peer is set here. Remote peer, token, listener and authorizer stay null until
	 * their setters run, opened starts false and both counters start at zero.
	 */
	public PeerConnection(HZHPeer localPeer) {
		peer = localPeer;
	}

	/**
	 * With no authorizer every request passes; otherwise the authorizer's answer alone decides.
	 */
	protected boolean authorize(String token, HZHPeer peer) {
		if (authorizer != null) {
			return authorizer.authorize(token, peer);
		}
		return true;
	}

	/**
	 * close the connection
	 */
	public abstract void close();

	/**
	 * dispose the connection,and release all associate resources
	 */
	public abstract void dispose();

	public IAuthorizer getAuthorizer() {
		return authorizer;
	}

	/**
	 * get the connection listener
	 * 
	 * @return
	 */
	public IConnectionListener getListener() {
		return listener;
	}

	/**
	 * get local address information
	 * 
	 * @return
	 */
	public abstract String getLocalAddress();

	/**
	 * get local peer information
	 * 
	 * @return
	 */
	public HZHPeer getLocalPeer() {
		return peer;
	}

	/**
	 * get count of received events
	 * 
	 * @return
	 */
	public long getReceivedEventCount() {
		return receivedEventCount;
	}

	/**
	 * get connected remote address information
	 * 
	 * @return
	 */
	public abstract String getRemoteAddress();

	/**
	 * get the connected remote peer information
	 * 
	 * @return
	 */
	public HZHPeer getRemotePeer() {
		return remotePeer;
	}

	/**
	 * get count of sent events
	 * 
	 * @return
	 */
	public long getSentEventCount() {
		return sentEventCount;
	}

	/**
	 * get the <code>token</code> used for connection
	 * 
	 * @return
	 */
	public String getToken() {
		return token;
	}

	/**
	 * check if the connection is opened
	 * 
	 * @return
	 */
	public boolean isOpened() {
		return opened;
	}

	/**
	 * invoked when a new event is received,this method is designated to be
	 * invoked by subclass
	 */
	protected void onEventReceived(HZHEvent event) {
		// The base class never calls this itself, so the count covers only events a subclass
		// reports here.
		receivedEventCount++;
	}

	/**
	 * invoked when a new event is sent,this method is designated to be invoked
	 * by subclass
	 * 
	 * @param event
	 */
	protected void onEventSent(HZHEvent event) {
		// pushEvent does not call this, so the sent count rises only when a subclass reports a
		// send.
		sentEventCount++;
	}

	/**
	 * push an event to remote connected position
	 * 
	 * @param event
	 * @throws IOException
	 */
	public abstract void pushEvent(HZHEvent event) throws IOException;

	/**
	 * set an authorizer to the connection
	 * 
	 * @param authorizer
	 */
	public void setAuthorizer(IAuthorizer authorizer) {
		this.authorizer = authorizer;
	}

	/**
	 * set the listener for this connection
	 * 
	 * @param listener
	 */
	public void setListener(IConnectionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only subclasses can change the opened state.
	 */
	protected void setOpened(boolean opened) {
		this.opened = opened;
	}

	/**
	 * set the remote peer information
	 * 
	 * @param remotePeer
	 */
	protected void setRemotePeer(HZHPeer remotePeer) {
		this.remotePeer = remotePeer;
	}

	/**
	 * set the <code>token</code> used to open the connection
	 * 
	 * @param token
	 */
	public void setToken(String token) {
		this.token = token;
	}

}
