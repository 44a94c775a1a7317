package com.pelvovio;

import com.dortera.transo.util.MD5Util;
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

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Another user of the backend on a device of their own: a second connection (the project's own connector) to the
 * stand-in, logged in with a seeded account, that sends requests and keeps the pushes it receives.
 */
public class OtherUser implements IConnector.IListener {
    /**
     * Data of each push event in arrival order; tests poll it to see what reached this user.
     */
    public final BlockingQueue<HZHMap> pushes = new LinkedBlockingQueue<HZHMap>();
    /**
     * Answers are not matched to their requests: request takes whichever answer arrives next, so
     * requests must not overlap.
     */
    private final BlockingQueue<HZHResponse> answers = new LinkedBlockingQueue<HZHResponse>();
    private final SocketChannelConnector connector;
    private String token;

    public OtherUser(int port, String phone, String password) throws Exception {
        HZHPeer peer = new HZHPeer();
        peer.setId("AD-" + phone);
        peer.setTimeout(30);
        connector = new SocketChannelConnector(0, peer, new BuiltInTypesCoderFactory(), new Scheduler(),
                new EventFactory(new IDGenerator()));
        connector.setListener(this);
        connector.connect("127.0.0.1", port, "pelvovio:stand-in");
        while (!connector.hasPeer("GT-stub")) {
            Thread.sleep(20);
        }
        // token is still null while the login itself is sent. The password goes as the upper-cased
        // MD5Util.MD5 of the given one, and the returned token is set on every later request.
        token = request(0x03010001, "login", new HZHMap().put("type", "common").put("appKey", "pelvovio")
                .put("loginName", phone).put("password", MD5Util.MD5(password).toUpperCase())).getString("token");
    }

    /** Sends a request as this user and returns the answer's data. */
    public HZHMap request(int type, String method, HZHMap data) throws Exception {
        HZHRequest request = new HZHRequest();
        request.setType(method);
        request.setData(data);
        HZHEvent event = HZHEvent.create(type, "AD-other", request);
        event.setToken(token);
        connector.writeEvent("GT-stub", event);
        HZHResponse answer = answers.poll(60, TimeUnit.SECONDS);
        // No answer within 60 s, or any code other than 200, fails the test with the method name
        // and the answer's data.
        if (answer == null || answer.getCode() != 200) {
            throw new AssertionError(method + ": " + (answer == null ? "no answer" : answer.getData()));
        }
        // Data of any other type, including null, comes back as null.
        return answer.getData() instanceof HZHMap ? (HZHMap) answer.getData() : null;
    }

    public void close() {
        connector.dispose();
    }

    @Override
    public void onEvent(HZHEvent event, PeerConnection connection) {
        if (event.getData() instanceof HZHResponse) {
            answers.add((HZHResponse) event.getData());
        } else if (event.getType() == 0x02000008) {
            pushes.add((HZHMap) event.getData());
        }
    }

    @Override
    public void onConnected(PeerConnection connection) {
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
