/*
 * Runs two SocketChannelConnector instances in one JVM that share one Scheduler and EventFactory.
 * The server listens on a probed loopback port with an authorizer that accepts only "app:secret",
 * and the client connects with that token. Listener turns callbacks into blocking queues, so tests
 * poll with 5-second timeouts. The tests cover the open handshake and heartbeat, an error reply
 * carrying the request id, a server restart accepting a new client, and IOException on writes to
 * an unknown peer.
 */
package com.telnevan.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.IAuthorizer;
import com.telnevan.IConnector;
import com.telnevan.IDGenerator;
import com.telnevan.Scheduler;
import com.telnevan.event.EventFactory;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHPeer;
import com.telnevan.model.HZHRequest;
import com.telnevan.model.HZHResponse;
import com.telnevan.model.HZHString;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A client SocketChannelConnector talking to a server SocketChannelConnector over 127.0.0.1.
 */
public class ConnectorLoopbackTest {

    static class Listener implements IConnector.IListener {
        /**
         * Bounded to 4 connections and 16 events. add throws when a queue is full, on whichever
         * thread runs the callback.
         */
        final BlockingQueue<PeerConnection> connected = new ArrayBlockingQueue<PeerConnection>(4);
        final BlockingQueue<HZHEvent> events = new ArrayBlockingQueue<HZHEvent>(16);

        public void onConnected(PeerConnection connection) {
            connected.add(connection);
        }

        public void onDisconnected(PeerConnection connection, HZHError e) {
        }

        public void onEvent(HZHEvent event, PeerConnection connection) {
            events.add(event);
        }

        public void onStart(IConnector connector) {
        }

        public void onStop(IConnector connector) {
        }
    }

    private Scheduler scheduler = new Scheduler();
    private EventFactory eventFactory = new EventFactory(new IDGenerator());
    private SocketChannelConnector server;
    private SocketChannelConnector client;
    private Listener serverListener = new Listener();
    private Listener clientListener = new Listener();
    private int port;

    private static HZHPeer peer(String id) {
        HZHPeer peer = new HZHPeer();
        peer.setId(id);
        peer.setTimeout(1);
        return peer;
    }

    @Before
    public void setUp() throws Exception {
        ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        port = probe.getLocalPort();
        probe.close();
        server = new SocketChannelConnector(port, peer("GT-server"), new BuiltInTypesCoderFactory(), scheduler, eventFactory);
        server.setAuthorizer(new IAuthorizer() {
            public boolean authorize(String token, HZHPeer peer) {
                return "app:secret".equals(token);
            }
        });
        server.setListener(serverListener);
        // The server is started before the client connects. connect is called right after, so
        // tests wait on the onConnected queues instead of assuming the link is up.
        server.start(port);
        client = new SocketChannelConnector(0, peer("AD-client"), new BuiltInTypesCoderFactory(), scheduler, eventFactory);
        client.setListener(clientListener);
        client.connect("127.0.0.1", port, "app:secret");
    }

    @After
    public void tearDown() throws Exception {
        client.dispose();
        server.stop();
        server.dispose();
        // Order of teardown: the client is disposed first, then the server is stopped and
        // disposed, and the shared scheduler goes last.
        scheduler.dispose();
    }

    @Test
    public void handshakeOpensBothSidesAndHeartbeatIsAnswered() throws Exception {
        // Each poll returns null after 5 seconds, and a missing handshake then fails on
        // getRemotePeer.
        PeerConnection atClient = clientListener.connected.poll(5, TimeUnit.SECONDS);
        PeerConnection atServer = serverListener.connected.poll(5, TimeUnit.SECONDS);
        assertEquals("GT-server", atClient.getRemotePeer().getId());
        assertEquals("AD-client", atServer.getRemotePeer().getId());
        assertTrue(client.hasPeer("GT-server"));
        assertTrue(server.hasPeer("AD-client"));

        // the open response is the server's first write; each heartbeat from the client is echoed
        long deadline = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for the server side to have sent at least two events, the open
        // response plus at least one heartbeat echo.
        while (atServer.getSentEventCount() < 2 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(atServer.getSentEventCount() >= 2);
        assertTrue(atClient.isOpened());
    }

    @Test
    public void requestGetsErrorReplyMatchedByRequestId() throws Exception {
        clientListener.connected.poll(5, TimeUnit.SECONDS);
        serverListener.connected.poll(5, TimeUnit.SECONDS);
        HZHRequest request = new HZHRequest();
        request.setId(1234L);
        request.setType("login");
        request.setData(new HZHMap().put("loginName", "u"));
        // The event is created with a null source. The server still sees "AD-client" as the
        // source, and it uses that id to address its reply.
        client.writeEvent("GT-server", eventFactory.create(0x03010001, null, request));

        HZHEvent received = serverListener.events.poll(5, TimeUnit.SECONDS);
        HZHRequest got = (HZHRequest) received.getData();
        assertEquals("AD-client", received.getSource());
        HZHResponse reply = HZHResponse.errorAccessDenied();
        // Copying the request id into the response lets the client match the reply to request
        // 1234.
        reply.setRequestId(got.getId());
        server.writeEvent(received.getSource(), eventFactory.create(0x04010001, null, reply));

        HZHResponse answer = (HZHResponse) clientListener.events.poll(5, TimeUnit.SECONDS).getData();
        assertEquals(1234L, answer.getRequestId());
        // errorAccessDenied yields code FAILED_ACCESS_DENIED and the string data "access denied".
        assertEquals(HZHResponse.FAILED_ACCESS_DENIED, answer.getCode());
        assertEquals("access denied", ((HZHString) answer.getData()).getValue());
    }

    @Test
    public void serverAcceptsAgainAfterRestart() throws Exception {
        // Draining the first client's connection means the next item in the queue can only come
        // from the second client.
        serverListener.connected.poll(5, TimeUnit.SECONDS);
        server.stop();
        server.start(port);
        // Port 0 is passed, as for the first client.
        SocketChannelConnector second = new SocketChannelConnector(0, peer("AD-second"), new BuiltInTypesCoderFactory(), scheduler, eventFactory);
        try {
            second.connect("127.0.0.1", port, "app:secret");
            assertEquals("AD-second", serverListener.connected.poll(5, TimeUnit.SECONDS).getRemotePeer().getId());
        } finally {
            second.dispose();
        }
    }

    /**
     * The write must throw IOException, since no connection exists for the id "nobody".
     */
    @Test(expected = java.io.IOException.class)
    public void writingToUnknownPeerFails() throws Exception {
        // Waiting for the client's connection means the failure comes from the unknown id, not
        // from a link that is not open yet.
        clientListener.connected.poll(5, TimeUnit.SECONDS);
        client.writeEvent("nobody", eventFactory.create(0x03010001, null, null));
    }
}
