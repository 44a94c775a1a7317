/*
 * Shared base for connectors: it keeps remote connections keyed by peer id together with a chain
 * of those ids, and relays connection callbacks to one IConnector.IListener. start and stop are
 * final templates that call the subclass's doStart or doStop, and run onStart or onStop only when
 * those return true. New connections go through onNewConnection, which makes this object their
 * listener and gives outgoing ones the token and incoming ones the authorizer. It then asks the
 * subclass to initialize them. Once open, a connection reports back through onConnected, onEvent
 * and onDisconnected.
 */
package com.telnevan.network;

import com.telnevan.Chain;
import com.telnevan.IAuthorizer;
import com.telnevan.IChain;
import com.telnevan.ICoderFactory;
import com.telnevan.IConnectionListener;
import com.telnevan.IConnector;
import com.telnevan.IScheduler;
import com.telnevan.event.IEventFactory;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ConnectorBase implements IConnector, IConnectionListener {

    protected static Logger logger = LoggerFactory.getLogger(ConnectorBase.class);

    protected IConnector.IListener listener;

    protected HZHPeer peer;
    /**
     * Listening port; start only acts when it ends up greater than 0.
     */
    protected int port;

    protected ICoderFactory factory;
    protected IScheduler scheduler;
    protected IEventFactory eventFactory;

    protected IAuthorizer authorizer;

    /**
     * Set by onStart and cleared by onStop; subclasses read it to keep their accept loops running.
     */
    protected boolean started;

    protected Map<String, PeerConnection> connections;
    /**
     * Holds the same ids as the connections map, added as peers connect; dispose sets it to null.
     */
    protected IChain<String> peerIds;

    public ConnectorBase(int port, HZHPeer peer, ICoderFactory factory, IScheduler scheduler, IEventFactory eventFactory) {
        super();
        this.peer = peer;
        this.factory = factory;
        this.scheduler = scheduler;
        this.eventFactory = eventFactory;

        setPort(port);

        this.connections = new HashMap<String, PeerConnection>();
        this.peerIds = new Chain<String>();
    }

    public void connect(String host, int port) throws IOException {
        connect(host, port, null);
    }

    public void connect(String host, int port, String token) throws IOException {
        doConnect(host, port, token);
    }

    public void dispose() {
        listener = null;

        peerIds.clear();
        peerIds = null;

        // Each connection is closed and then disposed while the listener is already null, so their
        // disconnect callbacks are not passed on.
        if (!connections.isEmpty()) {
            for (PeerConnection connection : connections.values()) {
                connection.close();
                connection.dispose();
            }
            connections.clear();
        }
    }

    protected abstract void doConnect(String host, int port, String token) throws IOException;

    protected abstract boolean doStart() throws IOException;

    protected abstract boolean doStop() throws IOException;

    /**
     * A false result means either that no connection exists for that peer id or that the push
     * failed. On failure the connection is closed, and it leaves the map when its disconnect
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

    public IAuthorizer getAuthorizer() {
        return authorizer;
    }

    public PeerConnection getConnection(String peerId) {
        return connections.get(peerId);
    }

    public HZHPeer getLocalPeer() {
        return peer;
    }

    public int getLocalPort() {
        return this.port;
    }

    public IChain<String> getPeers() {
        return peerIds;
    }

    public int getPort() {
        return port;
    }

    /**
     * Hook for subclasses: returning true consumes the event, so onEvent does not pass it to the
     * listener.
     */
    protected boolean handleEvent(HZHEvent event, PeerConnection connection) {
        return false;
    }

    public boolean hasPeer(String peerId) {
        return connections.containsKey(peerId);
    }

    protected abstract void initializeConnection(PeerConnection connection);

    /**
     * A second connection for an existing peer id wins: the old one is removed, has its remote
     * peer cleared and is closed. Clearing the remote peer first makes the old connection's
     * onDisconnected skip the removal, so it cannot delete the new entry stored under the same id.
     */
    public void onConnected(PeerConnection connection) {
        logger.debug("new connection," + connection);
        String id = connection.getRemotePeer().getId();
        if (connections.containsKey(id) && connections.get(id) != connection) {
            logger.error("the peer id exists,try closing the previous one");
            PeerConnection previous = connections.remove(id);
            previous.setRemotePeer(null);
            previous.close();
        }

        connections.put(id, connection);
        peerIds.add(id);

        if (listener != null) {
            listener.onConnected(connection);
        }
    }

    /**
     * Disposes the connection on every call, but only updates the maps and notifies the listener
     * while the connection still has a remote peer. A connection replaced in onConnected is
     * therefore dropped without notice.
     */
    public void onDisconnected(PeerConnection connection, HZHError e) {
        connection.dispose();

        if (connection.getRemotePeer() != null) {
            logger.debug("connection closed,peer:" + connection.getRemotePeer() + ",reason:" + e.getCode() + ",connection:" + connection);

            String id = connection.getRemotePeer().getId();

            if (connections != null) {
                connections.remove(id);
            }

            // peerIds is null after dispose, and disconnect callbacks can still arrive then.
            if (peerIds != null) {
                peerIds.remove(id);
            }

            if (listener != null) {
                listener.onDisconnected(connection, e);
            }

        }
    }

    public void onEvent(HZHEvent event, PeerConnection connection) {
        if (!handleEvent(event, connection)) {
            if (listener != null) {
                listener.onEvent(event, connection);
            }
        }
    }

    /**
     * Outgoing connections carry the token that goes into their open request; incoming ones get
     * the authorizer that checks the token they receive. The listener is set before
     * initializeConnection, which may start the connection running.
     */
    protected void onNewConnection(PeerConnection connection, boolean incoming, String token) {
        connection.setListener(this);
        if (!incoming) {
            connection.setToken(token);
        } else {
            connection.setAuthorizer(authorizer);
        }
        initializeConnection(connection);
    }

    protected void onStart() {
        started = true;
        if (listener != null) {
            listener.onStart(this);
        }
    }

    protected void onStop() {
        started = false;
        if (listener != null) {
            listener.onStop(this);
        }
    }

    public void setAuthorizer(IAuthorizer authorizer) {
        this.authorizer = authorizer;
    }

    public void setListener(IConnector.IListener listener) {
        this.listener = listener;
    }

    public void setLocalPeer(HZHPeer peer) {
        this.peer = peer;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * A positive argument overrides the configured port; 0 or a negative value keeps it. Example:
     * constructed with port 0, start(0) only logs a warning, while start(9000) stores 9000 and
     * calls doStart.
     */
    public final void start(int port) throws IOException {
        if (port > 0) {
            this.port = port;
        }

        if (this.port > 0) {
            if (doStart()) {
                onStart();
            }
        } else {
            logger.warn("no specified port was given,the start operation will be ignored");
        }
    }

    /**
     * Unlike start, there is no port or started check here: onStop runs whenever doStop returns
     * true.
     */
    public final void stop() throws IOException {
        if (doStop()) {
            onStop();
        }
    }

    public void writeEvent(String peerId, HZHEvent event) throws IOException {
        if (!doWriteEvent(peerId, event)) {
            throw new IOException("writing event failed,peer not connected or the connection is interrupted,peer name: "
                    + peerId);
        }
    }

}
