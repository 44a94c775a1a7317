/*
 * Listens on a loopback port with the project's SocketChannelConnector so a test can script the
 * server side. onEvent hands each request's type and data to the Answer, copies the request id
 * onto the response and writes it back to the requesting peer after a short pause, under a type
 * derived from the request's. push sends unprompted events to the last client that connected, and
 * close stops and disposes the connector.
 */
package com.dortera.transo;

import com.telnevan.BuiltInTypesCoderFactory;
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
import com.telnevan.network.PeerConnection;
import com.telnevan.network.SocketChannelConnector;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * Test peer on 127.0.0.1: the project's own connector in server mode. Each request goes to the
 * answer function; a null answer leaves the request unanswered.
 */
class LoopbackGateway implements IConnector.IListener {
    interface Answer {
        HZHResponse answer(String method, HZHMap data);
    }

    /**
     * Picked by opening a ServerSocket on port 0, reading its number and closing it, so the
     * connector can start listening there.
     */
    final int port;
    private final SocketChannelConnector connector;
    private final Answer answer;
    /**
     * Set in onConnected and null until a client connects; with several clients only the latest is
     * kept, and push writes to that one.
     */
    private volatile String clientId;

    LoopbackGateway(Answer answer) throws IOException {
        this.answer = answer;
        ServerSocket probe = new ServerSocket(0);
        port = probe.getLocalPort();
        probe.close();
        HZHPeer peer = new HZHPeer();
        peer.setId("GT-test");
        connector = new SocketChannelConnector(port, peer, new BuiltInTypesCoderFactory(), new Scheduler(),
                new EventFactory(new IDGenerator()));
        connector.setListener(this);
        connector.start(port);
    }

    void push(HZHMap data) throws IOException {
        connector.writeEvent(clientId, HZHEvent.create(0x02000008, "GT-test", data));
    }

    void close() throws IOException {
        connector.stop();
        connector.dispose();
    }

    @Override
    public void onEvent(HZHEvent event, PeerConnection connection) {
        if (!(event.getData() instanceof HZHRequest))
            return;
        HZHRequest request = (HZHRequest) event.getData();
        HZHResponse response = answer.answer(request.getType(), (HZHMap) request.getData());
        if (response == null)
            return;
        // The copied request id lets the client match the response to the request it sent.
        response.setRequestId(request.getId());
        try {
            // a real gateway is a network hop away: BaseRequester files a request under its id
            // only after the send returns, so an instant loopback answer could overtake that
            Thread.sleep(50);
            // The reply goes to the peer on this connection, not to clientId. Its type keeps the
            // low 24 bits of the request's type and sets the top byte to 0x04: a request of type
            // 0x03010001 is answered as 0x04010001.
            connector.writeEvent(connection.getRemotePeer().getId(),
                    HZHEvent.create((event.getType() & 0xFFFFFF) | 0x04000000, "GT-test", response));
        } catch (Exception e) {
            // Checked exceptions from the sleep or the write are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onConnected(PeerConnection connection) {
        clientId = connection.getRemotePeer().getId();
    }

    @Override
    public void onDisconnected(PeerConnection connection, HZHError e) {
    }

    @Override
    public void onStart(IConnector connector) {
    }

    @Override
    public void onStop(IConnector connector) {
    }
}
