/*
 * Routes connection work to a set of underlying connectors, keyed by host patterns, and presents
 * them as one connector. connect picks the first key whose pattern matches the host; start, stop,
 * setLocalPeer and dispose go to every underlying connector. setListener registers this object as
 * each underlying connector's listener. Their connect, disconnect, event, start and stop callbacks
 * then arrive here, update the shared connection map and peer id chain, and are passed on to the
 * outer listener. Writes look up the connection by remote peer id in that map.
 */
package com.telnevan.network;

import com.telnevan.Assert;
import com.telnevan.Chain;
import com.telnevan.IChain;
import com.telnevan.IConnector;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;
import com.telnevan.util.StringUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CompositeConnector implements IConnector, IConnector.IListener {

    protected static Logger logger = LoggerFactory.getLogger(CompositeConnector.class);

    /**
     * Keys are host patterns checked by isSupport: "*" matches every host, an empty key matches
     * none, and any other key is a regular expression.
     */
    protected Map<String, IConnector> underlyingConnectors;
    protected IConnector.IListener listener;

    /**
     * Filled only by onConnected and emptied by onDisconnected, which the underlying connectors
     * call back. Keyed by remote peer id, so a later connection with the same id replaces the
     * earlier map entry.
     */
    protected Map<String, PeerConnection> connections = new HashMap<String, PeerConnection>();
    protected IChain<String> peerIds = new Chain<String>();

    private HZHPeer peer;

    public CompositeConnector(Map<String, IConnector> underlyingConnectors, HZHPeer peer) {
        super();
        this.underlyingConnectors = underlyingConnectors;
        this.peer = peer;

        // The fields are assigned before this check, but a null map still throws here rather than
        // later in connect or start.
        Assert.notNull(underlyingConnectors, "underlying connectors can not be null");
    }

    public void connect(String host, int port) throws IOException {
        connect(host, port, null);
    }

    public void connect(String host, int port, String token) throws IOException {
        for (String key : underlyingConnectors.keySet()) {
            if (isSupport(key, host)) {
                underlyingConnectors.get(key).connect(host, port, token);
                return;
            }
        }

        // Reached when no key matches, including when the map is empty.
        throw new IOException("no connector supports the  host ");
    }

    public void dispose() {
        listener = null;
        peerIds.clear();
        peerIds = null;

        if (underlyingConnectors != null) {
            for (IConnector connector : underlyingConnectors.values()) {
                connector.dispose();
            }

            underlyingConnectors.clear();
            underlyingConnectors = null;
        }

        // The listener is already null at this point, so disconnect callbacks raised by these
        // closes are not passed outward.
        if (!connections.isEmpty()) {
            for (PeerConnection connection : connections.values()) {
                connection.close();
                connection.dispose();
            }
            connections.clear();
        }
    }

    /**
     * Returns false both when no connection is registered for the peer id and when pushEvent
     * fails. On failure the connection is closed first; it leaves the map only when its disconnect
     * callback arrives.
     */
    protected boolean doWriteEvent(String peerId, HZHEvent event) {
        if (connections.containsKey(peerId)) {
            try {
                connections.get(peerId).pushEvent(event);
                return true;
            } catch (IOException e) {
                logger.error("writing event failed", e);
                connections.get(peerId).close();
                return false;
            }
        } else {
            return false;
        }
    }

    public PeerConnection getConnection(String peerId) {
        return connections.get(peerId);
    }

    public HZHPeer getLocalPeer() {
        return peer;
    }

    /**
     * A composite has no single listening socket, so it returns a fixed -1 after the warning.
     */
    public int getLocalPort() {
        logger.warn("trying to get local listening port from CompositeConnector,which is extremely dangerous,it always return -1,which means nothing");
        return -1;
    }

    public IChain<String> getPeers() {
        return peerIds;
    }

    public boolean hasPeer(String peerId) {
        return connections.containsKey(peerId);
    }

    protected boolean isSupport(String pattern, String host) {
        if (StringUtils.isEmpty(pattern)) {
            return false;
        }

        if ("*".equals(pattern)) {
            return true;
        }

        return Pattern.matches(pattern, host);
    }

    /**
     * Called by an underlying connector once a connection is open. The remote peer's id becomes
     * the key used by writeEvent, getConnection and hasPeer.
     */
    public void onConnected(PeerConnection connection) {
        String id = connection.getRemotePeer().getId();
        connections.put(id, connection);
        peerIds.add(id);

        if (listener != null) {
            listener.onConnected(connection);
        }
    }

    public void onDisconnected(PeerConnection connection, HZHError e) {
        String id = connection.getRemotePeer().getId();
        connections.remove(id);
        peerIds.remove(id);

        if (listener != null) {
            listener.onDisconnected(connection, e);
        }
    }

    public void onEvent(HZHEvent event, PeerConnection connection) {
        if (listener != null) {
            listener.onEvent(event, connection);
        }
    }

    public void onStart(IConnector connector) {
        if (listener != null) {
            listener.onStart(connector);
        }
    }

    public void onStop(IConnector connector) {
        if (listener != null) {
            listener.onStop(connector);
        }
    }

    /**
     * Installs this object, not the given listener, on every underlying connector. Each callback
     * therefore passes through the bookkeeping here before it reaches the given listener.
     */
    public void setListener(IConnector.IListener listener) {
        this.listener = listener;

        for (IConnector connector : underlyingConnectors.values()) {
            connector.setListener(this);
        }
    }

    public void setLocalPeer(HZHPeer peer) {
        this.peer = peer;
        for (IConnector connector : underlyingConnectors.values()) {
            connector.setLocalPeer(peer);
        }
    }

    /**
     * Only negative ports are accepted, and that value is passed to every underlying connector.
     * With ConnectorBase, start(-1) keeps each connector's own configured port, so each one starts
     * on its own port. A port of 0 or above throws.
     */
    public void start(int port) throws IOException {
        if (port >= 0) {
            throw new IOException("CompositeConnector doesn't support passing a specified port in start method");
        }

        for (IConnector connector : underlyingConnectors.values()) {
            connector.start(port);
        }
    }

    public void stop() throws IOException {
        for (IConnector connector : underlyingConnectors.values()) {
            connector.stop();
        }
    }

    /**
     * Turns a false result from doWriteEvent into an IOException that names the peer id.
     */
    public void writeEvent(String peerId, HZHEvent event) throws IOException {
        if (!doWriteEvent(peerId, event)) {
            throw new IOException("writing event failed,peer not connected or the connection is interrupted,peer name: "
                    + peerId);
        }
    }

}
