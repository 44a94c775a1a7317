/*
 * Implements the event protocol that runs over a connection's input and output: an open handshake,
 * heartbeats, an idle timeout, channel tokens and a two-step close. Incoming events enter at
 * onNewEvent, which appends the local peer id to their route. Events whose type carries the system
 * bit go to handleSystemEvent; other events reach the listener only once the connection is open.
 * The client sends OPEN_REQUEST, the server checks the token and answers with OPEN_RESPONSE, and
 * both sides then call onOpen. All writes go through pushEvent under writeLock; subclasses supply
 * input, output and closeSocket.
 */
package com.telnevan.network;

import com.telnevan.ICoder;
import com.telnevan.ICoderFactory;
import com.telnevan.IInput;
import com.telnevan.IOutput;
import com.telnevan.IScheduler;
import com.telnevan.event.EventTypes;
import com.telnevan.event.IEventFactory;
import com.telnevan.io.SocketChannelBufferInput;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHPeer;
import com.telnevan.util.StringUtils;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NetworkConnectionBase extends PeerConnection {

    /**
     * Type bit for protocol events handled in handleSystemEvent. REQUEST_EVENT_MASK contains this
     * bit, so a request type such as 0x03000005 also takes the system path: 0x03000005 &
     * 0x01000000 = 0x01000000.
     */
    public static final int SYSTEM_EVENT_MASK = 0x01000000;
    /**
     * Both bits must be set for setChannelToken to fill in a token.
     */
    public static final int REQUEST_EVENT_MASK = 0x03000000;

    protected static Logger logger = LoggerFactory.getLogger(NetworkConnectionBase.class);

    /**
     * Token received in UPLOAD_CHANNEL_TOKEN. tokenSet becomes true once a non-empty token
     * arrives, and nothing in this class sets it back.
     */
    protected String channelToken;
    protected boolean tokenSet;

    /**
     * Handle of the repeating TimeoutChecker task, kept so onOpen can cancel it and schedule a new
     * one.
     */
    protected long scheduleTicket;

    protected boolean isClient;

    protected ICoderFactory coderFactory;
    protected IScheduler scheduler;
    protected IEventFactory eventFactory;

    protected IInput input;
    protected IOutput output;

    /**
     * Serializes writes from callers, heartbeats and scheduled close tasks so their events do not
     * interleave in the output.
     */
    protected Object writeLock = new Object();

    protected ExecutorService executor;

    /**
     * Updated for every incoming event in onNewEvent and read by TimeoutChecker on the scheduler's
     * thread, hence volatile.
     */
    private volatile long lastEvent = System.currentTimeMillis();

    public NetworkConnectionBase(HZHPeer localpeer, boolean isClient, ICoderFactory coderFactory, IScheduler scheduler, IEventFactory eventFactory) {
        super(localpeer);

        this.tokenSet = false;
        this.isClient = isClient;
        this.coderFactory = coderFactory;
        this.scheduler = scheduler;
        this.eventFactory = eventFactory;
    }

    /**
     * Timeouts are in seconds. Example: a remote timeout of 30 and a local one of 60 give min(30,
     * 60) * 1000 = 30000 ms between checks. This replaces the checker that was scheduled with the
     * local timeout alone.
     */
    private void onOpen() {
        setOpened(true);

        if (isClient) {
            scheduler.cancel(scheduleTicket);

            long interval = Math.min(getRemotePeer().getTimeout().intValue(),
                    getLocalPeer().getTimeout().intValue()) * 1000;

            scheduleTicket = scheduler.schedule(new TimeoutChecker(this), interval, interval, -1);
        }

        if (listener != null) {
            listener.onConnected(this);
        }
    }

    /**
     * Reason 3 marks a close started on this side. The request is written with closeOnFailure
     * false, so a failed write reaches the direct closeSocket call below instead of closing twice.
     */
    public void close() {
        resetLocalPeerTimestamp();
        if (!writeEvent(eventFactory.create(EventTypes.CLOSE_REQUEST,
                getLocalPeer().getId(), getLocalPeer()), false)) {

            closeSocket(3);

        } else {

            /*
             * 5秒后仍没有接到socket关闭事件，则强制调用底层通道的close，
             * 否则的话，正常情况下会通过CLOSE_CONFIRM事件来关闭连接
             */
            scheduler.scheduleOnce(new Runnable() {
                public void run() {
                    closeSocket(3);
                }
            }, 5000);
        }
    }

    /**
     * 关闭底层socket,正常close时,主动调用该方法,请参照上下文中的scheduleOnce调度
     */
    protected abstract void closeSocket(int reason);

    public ExecutorService getExecutor() {
        return executor;
    }

    protected String getRemotePeerId() {
        if (getRemotePeer() != null) {
            return getRemotePeer().getId();
        }
        return null;
    }

    /**
     * Answers a remote CLOSE_REQUEST with CLOSE_RESPONSE and closes with reason 2. The close is
     * immediate if the reply cannot be written; otherwise it waits 2000 ms so the reply goes out
     * first.
     */
    protected void handleCloseRequest() {
        resetLocalPeerTimestamp();
        if (!writeEvent(
                eventFactory.create(EventTypes.CLOSE_RESPONSE,
                        getLocalPeer().getId(), getLocalPeer()), false)) {

            closeSocket(2);

        } else {
            scheduler.scheduleOnce(new Runnable() {
                public void run() {
                    closeSocket(2);
                }
            }, 2000);
        }

    }

    /**
     * Client side of the handshake: the response data is the server's peer, stored as the remote
     * peer before onOpen reads its timeout. Data that is not a peer is ignored, and the connection
     * stays unopened until TimeoutChecker closes it.
     */
    protected void handleOpenResponse(HZHEvent event) {
        if (event.getData() instanceof HZHPeer) {
            setRemotePeer((HZHPeer) event.getData());
            onOpen();
        }
    }

    /**
     * Server side of the handshake. The remote peer is stored before the token check, and a
     * rejected token closes with reason 4 without any response. The response is written with
     * closeOnFailure true, so a failed write closes with reason 1 and onOpen is skipped.
     */
    protected void handleOpenResquest(HZHEvent event) {
        if (event.getData() instanceof HZHPeer) {
            HZHPeer local = getLocalPeer();
            local.setTimestamp(new Date().getTime());
            setRemotePeer((HZHPeer) event.getData());
            HZHEvent response = eventFactory.create(
                    EventTypes.OPEN_RESPONSE, local.getId(),
                    local);

            if (!authorize(event.getToken(), local)) {
                closeSocket(4);
                return;
            }

            if (writeEvent(response, true)) {
                onOpen();
            }
        }
    }

    protected void handleSystemEvent(HZHEvent event) {
        switch (event.getType()) {
            case EventTypes.CLOSE_RESPONSE:

                closeSocket(3);

                break;

            case EventTypes.CLOSE_REQUEST:

                handleCloseRequest();

                break;

            case EventTypes.HEARTBEAT:

                if (logger.isDebugEnabled()) {
                    logger.debug("heart beat message arrived from " + getRemotePeerId());
                }

                // Only the server answers a heartbeat, while the client's heartbeats come from
                // TimeoutChecker. Each client beat thus gets exactly one echo, and no loop forms.
                if (!isClient) {
                    writeHeartBeatEvent();
                }
                break;

            case EventTypes.OPEN_REQUEST:

                handleOpenResquest(event);

                break;

            case EventTypes.OPEN_RESPONSE:

                handleOpenResponse(event);

                break;

            case EventTypes.UPLOAD_CHANNEL_TOKEN:

                handleUploadChannelToken(event);

                break;

            // System-bit types without their own case, such as request-typed events, are treated
            // like normal events: the token is filled in and they are delivered only when the
            // connection is open.
            default:
                if (isOpened()) {
                    setChannelToken(event);
                    throwEvent(event);
                } else {
                    logger.warn("discarding event of type " + event.getType() + " received before the connection was opened");
                }
        }
    }

    /**
     * The acknowledgement echoes the stored token back and uses an empty source when peer is null.
     * An empty token leaves tokenSet unchanged.
     */
    protected void handleUploadChannelToken(HZHEvent event) {
        channelToken = event.getToken();

        if (StringUtils.hasText(channelToken)) {
            tokenSet = true;
        }

        HZHEvent ack = eventFactory.create(
                EventTypes.UPLOAD_CHANNEL_TOKEN_RESP,
                peer == null ? "" : peer.getId(), null);

        ack.setToken(channelToken);

        writeEvent(ack, false);

    }

    protected void onClose(int reason) {
        setOpened(false);

        if (listener != null) {
            listener.onDisconnected(this, new HZHError(reason, null));
        }
    }

    /**
     * Every incoming event counts as activity for the idle timeout, including events that are
     * later discarded or fail validate.
     */
    protected void onNewEvent(HZHEvent event) {
        this.lastEvent = System.currentTimeMillis();

        setRouteInfo(event);

        if (validate(event)) {

            if ((event.getType() & SYSTEM_EVENT_MASK) == SYSTEM_EVENT_MASK) {

                handleSystemEvent(event);

            } else if (isOpened()) {

                setChannelToken(event);

                throwEvent(event);

            } else {

                logger.warn("discarding event of type " + event.getType() + " received before the connection was opened");

            }

        }

    }

    /**
     * Reports a failed write to the listener as an INNER_WRITE_EVENT_FAILED event. That event
     * carries the original event as its data and is addressed to the remote peer when one is
     * known.
     */
    public void onWriteEventFailed(HZHEvent event) {
        HZHEvent errorEvent = eventFactory.create(EventTypes.INNER_WRITE_EVENT_FAILED, getLocalPeer()
                .getId(), event);

        if (getRemotePeer() != null) {
            errorEvent.setDest(getRemotePeer().getId());
        }

        if (listener != null) {
            listener.onEvent(errorEvent, this);
        }
    }

    /**
     * Events without a source get the local peer id. Flushing inside the lock sends each event
     * completely before the next writer starts.
     */
    public void pushEvent(HZHEvent event) throws IOException {
        synchronized (writeLock) {
            if (!StringUtils.hasText(event.getSource())) {
                event.setSource(getLocalPeer().getId());
            }

            output.writeRoot(event);
            output.flush();
        }
    }

    /**
     * Returns null when input is not set yet or the channel has no data, so callers must treat
     * null as nothing to read.
     */
    protected ICoder readFromInput() throws IOException {
        try {
            if (input != null) {
                return input.readRootObject();
            }
        } catch (SocketChannelBufferInput.NoDataAvailableException e) {
            logger.debug("no data available in this channel");
        }

        return null;
    }

    protected void resetLocalPeerTimestamp() {
        getLocalPeer().setTimestamp(new Date().getTime());
    }

    /**
     * The local timeout in seconds times 1000; for example, 60 gives a 60000 ms first delay and
     * period. On the client, onOpen replaces this schedule.
     */
    protected void scheduleTimeoutChecker() {
        long interval = getLocalPeer().getTimeout().intValue() * 1000;

        scheduleTicket = scheduler.schedule(new TimeoutChecker(this), interval,
                interval, -1);
    }

    /**
     * Sent with closeOnFailure true, so a failed write closes the socket with reason 1.
     */
    protected void sendOpenRequest() {
        HZHPeer local = getLocalPeer();
        local.setTimestamp(new Date().getTime());
        HZHEvent event = eventFactory.create(
                EventTypes.OPEN_REQUEST, local.getId(), local);
        event.setToken(getToken());

        writeEvent(event, true);
    }

    /**
     * Fills the channel token only into request-typed events that have no token of their own, and
     * only after a channel token was uploaded.
     */
    protected void setChannelToken(HZHEvent event) {
        if (tokenSet && (event.getType() & REQUEST_EVENT_MASK) == REQUEST_EVENT_MASK) {
            if (StringUtils.isEmpty(event.getToken())) {
                event.setToken(channelToken);
            }
        }
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Appends the local peer id to a comma-separated route. Example: with local id "B", an empty
     * route becomes "B" and a route "A" becomes "A,B".
     */
    protected void setRouteInfo(HZHEvent event) {
        String route = event.getRoute();

        route = !StringUtils.hasText(route) ? "" : route + ",";

        event.setRoute(route + getLocalPeer().getId());
    }

    /**
     * onEventReceived runs before the listener sees the event.
     */
    protected void throwEvent(HZHEvent event) {
        onEventReceived(event);
        if (listener != null) {
            listener.onEvent(event, this);
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + " [remoteAddress=" + getRemoteAddress()
                + ", localAddress=" + getLocalAddress() + ", remotePeer="
                + getRemotePeerId() + "]";
    }

    protected boolean validate(HZHEvent event) {
        return true;
    }

    /**
     * Catches every Exception from the push, and onEventSent runs only after a successful write.
     * Reason 1 marks a write failure.
     */
    protected boolean writeEvent(HZHEvent event, boolean closeOnFailure) {
        try {
            pushEvent(event);
            onEventSent(event);
            return true;
        } catch (Exception e) {
            logger.error("writing event failed", e);
            if (closeOnFailure) {
                closeSocket(1);
            }
            return false;
        }

    }

    /**
     * Sent with closeOnFailure true, so a heartbeat that cannot be written closes the socket.
     */
    protected void writeHeartBeatEvent() {
        resetLocalPeerTimestamp();
        writeEvent(eventFactory.create(EventTypes.HEARTBEAT,
                getLocalPeer().getId(), getLocalPeer()), true);
    }

    public static interface IConnectionPolicy {

        public void register(NetworkConnectionBase connection);

        public void registerReadThread(Runnable thread);

        public void submitWriteThread(Runnable thread);

        public void unregister(NetworkConnectionBase connection);
    }

    /**
     * Periodic task run by the scheduler, allowing the local timeout plus 5000 ms; a 60 second
     * timeout gives 65000 ms. An unopened connection is closed on the first run. On an open one,
     * the client first sends a heartbeat, and the connection is closed if no event arrived within
     * the allowance.
     */
    protected static class TimeoutChecker implements Runnable {

        private NetworkConnectionBase connection;
        private long timeout;

        public TimeoutChecker(NetworkConnectionBase connection) {
            super();
            this.connection = connection;
            this.timeout = connection.getLocalPeer().getTimeout().intValue() * 1000
                    + 5000;
        }

        public void run() {
            if (!connection.isOpened()) {
                logger.warn("haven't received open request for " + timeout
                        + " ms,so close it,remote:" + connection.getRemoteAddress());

                connection.close();
            } else {
                if (connection.isClient) {
                    connection.writeHeartBeatEvent();
                }

                // Measured from the last incoming event rather than the last sent heartbeat, so
                // the server's echoes are what keep a client connection alive.
                long duration = System.currentTimeMillis() - connection.lastEvent;

                boolean isTooLong = duration > timeout;

                if (isTooLong) {
                    logger.warn("haven't receive any event from peer for " + duration + " ms,so try to close it."
                            + "peer id:" + connection.getRemotePeer().getId());

                    connection.close();
                }
            }
        }
    }
}
