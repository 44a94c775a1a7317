/*
 * Callbacks for one PeerConnection: it was opened, it was closed with an HZHError, or an HZHEvent
 * arrived on it.
 */
package com.telnevan;

import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.network.PeerConnection;

public interface IConnectionListener {

	void onConnected(PeerConnection connection);

	void onDisconnected(PeerConnection connection, HZHError e);

	void onEvent(HZHEvent event, PeerConnection connection);

}
