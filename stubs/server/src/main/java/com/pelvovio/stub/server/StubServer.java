/*
 * Stands in for the app's backend (the real one can't be had here): a gateway on 127.0.0.1 speaking the app's HZH
 * protocol through the project's own com.telnevan codec and connector, plus an HTTP listener (HttpFiles).
 * Facts: ../shared/notes/network.md. Start: see README ("Stand-ins").
 */
package com.pelvovio.stub.server;

import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.ICoder;
import com.telnevan.IConnector;
import com.telnevan.IDGenerator;
import com.telnevan.Options;
import com.telnevan.Scheduler;
import com.telnevan.event.EventFactory;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHPeer;
import com.telnevan.model.HZHRequest;
import com.telnevan.model.HZHResponse;
import com.telnevan.model.HZHString;
import com.telnevan.network.PeerConnection;
import com.telnevan.network.SocketChannelConnector;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class StubServer implements IConnector.IListener {

    public static final int EVENT_PUSH = 0x02000008;
    public static final String ANONYMOUS = "sys-anonymous";

    /** An error answer: code != 200 with the message as data. */
    public static class Fault extends RuntimeException {
        final int code;

        public Fault(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One operation: params (and the caller) in, result out. */
    public interface Op {
        ICoder run(Call c);
    }

    /** A request being served. */
    public static class Call {
        public final StubServer s;
        public final Store db;
        public final HZHMap p;
        public final String uid;

        Call(StubServer s, HZHMap p, String uid) {
            this.s = s;
            this.db = s.db;
            this.p = p;
            this.uid = uid;
        }

        public String str(String k) {
            return Store.s(p.get(k));
        }

        public long lng(String k) {
            return p.getLong(k, 0);
        }

        /** The caller, who must be a registered user, not the anonymous one. */
        public String me() {
            if (ANONYMOUS.equals(uid)) {
                throw new Fault(403, "请先登录");
            }
            return uid;
        }
    }

    final String platform;
    final String secretKey;
    final int port;
    final int httpPort;
    public final Store db;
    final String dataFile;
    final Map<String, Op> ops = new HashMap<>();
    /** token -> userId; seeded tokens come from the data file (the app's built-in anonymous token among them). */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** connection -> token of the session logged in on it; pushes go only to these. */
    final Map<PeerConnection, String> sessions = new ConcurrentHashMap<>();
    final IDGenerator ids = new IDGenerator();
    final Queue<Object[]> outbox = new ConcurrentLinkedQueue<>();
    SocketChannelConnector connector;
    HttpFiles http;

    public StubServer(String platform, String secretKey, int port, int httpPort, String dataFile) throws IOException {
        this.platform = platform;
        this.secretKey = secretKey;
        this.port = port;
        this.httpPort = httpPort;
        this.dataFile = dataFile;
        this.db = new Store(dataFile, httpBase());
        for (HZHMap t : db.t("tokens")) {
            tokens.put(t.getString("token"), t.getString("userId"));
        }
        for (HZHMap t : db.t("teams")) {
            // a seeded team has its invitation code, as a new one gets it (TEAM add)
            if (t.getString("invitation_code") == null) {
                t.put("invitation_code", Ops.invitationCode(db));
            }
        }
        Ops.register(this);
    }

    /** Reads ip/port/platform/secretkey/weiboIndexPath from the app's own config.hzh (asset). */
    public static void main(String[] args) throws Exception {
        Options o = Options.open(new FileInputStream(args.length > 0 ? args[0] : "src/main/assets/config.hzh"));
        int httpPort = new URL(o.getValue("weiboIndexPath")).getPort();
        StubServer s = new StubServer(o.getValue("platform"), o.getValue("secretkey"), o.getInt("port", 0), httpPort,
                args.length > 1 ? args[1] : Store.DEFAULT_DATA);
        s.start();
        System.out.println("backend stand-in listening on 127.0.0.1:" + s.port + " (http " + httpPort + ")");
    }

    void on(int code, String method, Op op) {
        ops.put(Integer.toHexString(code) + "." + method, op);
    }

    public void start() throws IOException {
        HZHPeer peer = new HZHPeer();
        peer.setId("GT-stub");
        peer.setOs("stub");
        peer.setVersion("1");
        peer.setTimeout(30);
        peer.setTimestamp(System.currentTimeMillis());
        connector = new SocketChannelConnector(port, peer, new BuiltInTypesCoderFactory(), new Scheduler(),
                new EventFactory(ids)) {
            @Override
            protected boolean doStart() throws IOException {
                // as the base class, but bound to the loopback address only
                if (server != null) {
                    return false;
                }
                server = ServerSocketChannel.open();
                server.configureBlocking(true);
                server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
                return true;
            }
        };
        connector.setAuthorizer((token, p) -> (platform + ":" + secretKey).equals(token));
        connector.setListener(this);
        connector.start(port);
        http = new HttpFiles(this, httpPort);
    }

    public void stop() throws IOException {
        http.stop();
        connector.stop();
        connector.dispose();
    }

    public String httpBase() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    @Override
    public void onConnected(PeerConnection connection) {
    }

    @Override
    public void onDisconnected(PeerConnection connection, HZHError e) {
        sessions.remove(connection);
    }

    @Override
    public void onStart(IConnector connector) {
    }

    @Override
    public void onStop(IConnector connector) {
    }

    /** One request at a time: its answer, then the pushes it made. */
    @Override
    public synchronized void onEvent(HZHEvent event, PeerConnection connection) {
        if (!(event.getData() instanceof HZHRequest)) {
            return;
        }
        HZHRequest request = (HZHRequest) event.getData();
        HZHMap p = request.getData() instanceof HZHMap ? (HZHMap) request.getData() : new HZHMap();
        HZHResponse response;
        try {
            response = HZHResponse.success(serve(event.getType(), request.getType(), p, event.getToken(), connection));
        } catch (Fault f) {
            response = HZHResponse.create(f.code, new HZHString(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            response = HZHResponse.create(500, new HZHString(String.valueOf(e)));
        }
        response.setId(ids.generate(0));
        response.setRequestId(request.getId());
        HZHEvent answer = HZHEvent.create((event.getType() & 0xFFFFFF) | 0x04000000, "GT-stub", response);
        answer.setId(ids.generate(0));
        send(connection, answer);
        if ("login".equals(request.getType()) && response.getCode() == 200) {
            redeliver(connection);
        }
        flush();
    }

    ICoder serve(int type, String method, HZHMap p, String token, PeerConnection connection) {
        Op op = ops.get(Integer.toHexString(type) + "." + method);
        if (op == null) {
            throw new Fault(404, "unknown operation " + Integer.toHexString(type) + " " + method);
        }
        if ("login".equals(method)) {
            return login(p, connection);
        }
        String session = sessions.get(connection);
        if (session == null || !session.equals(token) || !tokens.containsKey(token)) {
            throw new Fault(510, "token无效，请重新登录");
        }
        if ("logout".equals(method)) {
            sessions.remove(connection);
            if (!ANONYMOUS.equals(tokens.get(token))) {
                tokens.remove(token);
            }
            return null;
        }
        return op.run(new Call(this, p, tokens.get(token)));
    }

    ICoder login(HZHMap p, PeerConnection connection) {
        if (!platform.equals(p.getString("appKey"))) {
            throw new Fault(511, "appKey错误");
        }
        String type = p.getString("type");
        HZHMap user;
        String token = null;
        if ("common".equals(type)) {
            String name = p.getString("loginName");
            user = db.first("users", u -> name != null && (name.equals(u.getString("loginName"))
                    || name.equals(u.getString("telephone"))));
            if (user == null || !String.valueOf(user.getString("pwd")).equalsIgnoreCase(p.getString("password"))) {
                throw new Fault(512, "用户名或密码错误");
            }
        } else if ("token".equals(type)) {
            token = p.getString("token");
            user = db.byId("users", tokens.get(token));
            if (user == null) {
                throw new Fault(510, "token无效，请重新登录");
            }
        } else if ("platform".equals(type)) {
            String openId = p.getString("openId");
            String pf = p.getString("platform");
            user = db.first("users", u -> openId != null && openId.equals(u.getString("openId"))
                    && pf.equals(u.getString("platform")));
            if (user == null) {
                user = db.add("users", new HZHMap().put("openId", openId).put("platform", pf)
                        .put("nickName", p.getString("nickname")).put("avatar", p.getString("avatar")));
            }
        } else {
            throw new Fault(400, "unsupported login type " + type);
        }
        if (token == null) {
            token = UUID.randomUUID().toString();
            tokens.put(token, user.getString("id"));
        }
        sessions.put(connection, token);
        return Store.publicUser(user).put("token", token).put("userId", user.getString("id"));
    }

    /**
     * Sends a push to every connection where the user is logged in; kept until reported (pushReport). A group's
     * message keeps its group id as "to" (the app files it under the group); the user is its recipient.
     */
    public void push(String userId, HZHMap message) {
        if (!message.containsKey("pushId")) {
            message.put("pushId", ids.generate(0));
        }
        if (!"group".equals(message.getString("scope"))) {
            message.put("to", userId);
        }
        message.put("timestamp", System.currentTimeMillis());
        db.t("pushes").add(new HZHMap().put("recipient", userId).put("message", message));
        for (Map.Entry<PeerConnection, String> e : sessions.entrySet()) {
            if (userId.equals(tokens.get(e.getValue()))) {
                outbox.add(new Object[]{e.getKey(), HZHEvent.create(EVENT_PUSH, "GT-stub", message)});
            }
        }
    }

    /** Pushes made while serving a request go out after its response. */
    public void flush() {
        for (Object[] o; (o = outbox.poll()) != null; ) {
            send((PeerConnection) o[0], (HZHEvent) o[1]);
        }
    }

    /** A push command (new_game, join_team, out_team, transfer_captain) with its JSON message. */
    public void command(String userId, String messageType, String json) {
        push(userId, new HZHMap().put("type", "command").put("messageType", messageType).put("message", json)
                .put("from", "system").put("scope", "user"));
    }

    void redeliver(PeerConnection connection) {
        String userId = tokens.get(sessions.get(connection));
        List<HZHMap> pending = new ArrayList<>();
        for (HZHMap m : db.all("pushes", m -> m.getString("recipient").equals(userId))) {
            pending.add((HZHMap) m.get("message"));
        }
        for (HZHMap m : pending) {
            send(connection, HZHEvent.create(EVENT_PUSH, "GT-stub", m));
        }
    }

    void send(PeerConnection connection, HZHEvent event) {
        try {
            connection.pushEvent(event);
        } catch (IOException e) {
            connection.close();
        }
    }
}
