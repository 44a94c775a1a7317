/*
 * Both outgoing connections (connect) and incoming ones (start) are looked up by peer id string.
 * IListener adds start and stop notices on top of the per-connection callbacks. setListener takes
 * that listener, and the local peer is set or read separately from connecting. The interface
 * extends IDisposable, so it also has dispose next to stop.
 */
package com.telnevan;

import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;
import com.telnevan.network.PeerConnection;

import java.io.IOException;

/**
 * Opens connections to peers (connect) and accepts them (start), and writes events to a peer by
 * its id.
 */
public interface IConnector extends IDisposable {

	public static interface IListener extends IConnectionListener {

		void onStart(IConnector connector);

		void onStop(IConnector connector);

	}

	void connect(String host, int port) throws IOException;

	/**
	 * Same as the two-argument connect but also passes a token.
	 */
	void connect(String host, int port, String token) throws IOException;

	PeerConnection getConnection(String peerId);

	HZHPeer getLocalPeer();

	int getLocalPort();

	IChain<String> getPeers();

	boolean hasPeer(String peerId);

	void setListener(IConnector.IListener listener);

	void setLocalPeer(HZHPeer peer);

	void start(int port) throws IOException;

	void stop() throws IOException;

	void writeEvent(String peerId, HZHEvent event) throws IOException;

}
