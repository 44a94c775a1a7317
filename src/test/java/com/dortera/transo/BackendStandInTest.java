/*
 * Runs the SDK's client side against a StubServer on the loopback address, with Robolectric
 * hosting TransoService. setUp starts the server on two free ports, puts the same connection
 * settings into TransoContext options and into the service's intent extras, binds the service,
 * records login broadcasts and blocks until the requester sees the server; tearDown undoes this in
 * reverse order. The helpers make asynchronous results blocking: call and done for socket
 * requests, login for the login broadcast, and Result for HTTP gate callbacks. Each test drives
 * one flow and checks what came back or what the server's database holds.
 */
package com.dortera.transo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.MD5Util;
import com.dortera.transo.weibo.IWeiboAgent;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.stub.server.StubServer;
import com.telnevan.BuiltInTypesCoderFactory;
import com.telnevan.IConnector;
import com.telnevan.IDGenerator;
import com.telnevan.Scheduler;
import com.telnevan.event.EventFactory;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHError;
import com.telnevan.model.HZHEvent;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHPeer;
import com.telnevan.model.HZHRequest;
import com.telnevan.model.HZHResponse;
import com.telnevan.network.PeerConnection;
import com.telnevan.network.SocketChannelConnector;
import com.telnevan.task.IFuture;
import com.torletor.data.bean.social.weibo.PublishWeiboParam;
import com.torletor.data.bean.social.weibo.PublishWeiboReslut;
import com.torletor.data.bean.user.RegisterParam;
import com.torletor.data.http.SocialHttpGate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.pelvovio.AppHost.waitFor;

/**
 * The SDK's login, requests, feed index and chat through TransoContext and TransoService against the
 * backend stand-in (stubs/server) started on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackendStandInTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private TransoService service;
    /**
     * Filled by the receiver registered in setUp; the login helper clears it first so only
     * broadcasts from the current attempt are examined.
     */
    private final List<Intent> loginBroadcasts = new ArrayList<Intent>();

    private static int freePort() throws Exception {
        // Binding port 0 makes the system pick an unused port; the socket is closed on return so
        // the server can bind that number.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The stand-in, then what Android does for the app: start the TransoService with the options. */
    @Before
    public void setUp() throws Exception {
        // port carries the socket protocol used by the SDK and the second connection; httpPort
        // goes to the server, whose httpBase then gives the feed index path.
        int port = freePort(), httpPort = freePort();
        server = new StubServer("pelvovio", "stand-in", port, httpPort, "stubs/server/src/main/resources/seed.json");
        server.start();
        // The app key and secret match those given to StubServer; the intent below repeats the
        // same settings, with every value, port and secure mode included, as a string extra.
        TransoContext.setOptions(TransoOptions.create().appKey("pelvovio").secretKey("stand-in").server("127.0.0.1")
                .port(port).useSecureChannel(false).extra("weiboIndexPath", server.httpBase() + "weibo/"));
        Intent intent = new Intent("com.dortera.transo.TransoService").putExtra("ip", "127.0.0.1")
                .putExtra("port", String.valueOf(port)).putExtra("platform", "pelvovio").putExtra("secretkey", "stand-in")
                .putExtra("securemode", "false").putExtra("weiboIndexPath", server.httpBase() + "weibo/");
        // Robolectric's create runs only onCreate, so onBind is called by hand with the same
        // intent.
        service = Robolectric.buildService(TransoService.class, intent).create().get();
        service.onBind(intent);
        TransoContext.registerLoginReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loginBroadcasts.add(intent);
            }
        });
        // Every test needs a live connection, so setUp does not return until the requester reports
        // the server available.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The context goes first, then the service, and the server last, reversing the setup
        // order.
        TransoContext.destroy();
        service.onDestroy();
        server.stop();
    }

    /**
     * Wraps the data in a RequestEvent of the given type and method, sends it through the shared
     * requester and blocks for the result.
     */
    private static IAndroidCoder call(int type, String method, HZHData data) throws Exception {
        return done(TransoContext.getInstance().getRequester().send(new RequestEvent(type, method, data)));
    }

    /**
     * Polls until the future either succeeds or carries a cause; a failure fails the test with the
     * cause as its message, otherwise the response's data is returned.
     */
    private static IAndroidCoder done(final IFuture<Response> f) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.isSuccess() || f.cause() != null;
            }
        });
        assertTrue(String.valueOf(f.cause()), f.isSuccess());
        return f.getNow().getData();
    }

    private void login(String name, String password) throws Exception {
        loginBroadcasts.clear();
        TransoContext.getInstance().login(name, password);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only a first broadcast with status 1 ends the wait, so a failed login never
                // satisfies it.
                return !loginBroadcasts.isEmpty() && loginBroadcasts.get(0).getIntExtra("status", 0) == 1;
            }
        });
    }

    @Test
    public void anonymousLoginGivesTheAnonymousUser() throws Exception {
        // Null name and password take the anonymous login.
        login(null, null);
        assertEquals("sys-anonymous", TransoContext.getInstance().getCurrentUserId());
        assertEquals("游客", TransoContext.getInstance().getUserInfo().getString("nickName"));
    }

    @Test
    public void wrongPasswordAnswersTheLoginError() throws Exception {
        // Called directly instead of through login, which waits for status 1; here the first
        // broadcast of any status is taken.
        TransoContext.getInstance().login("13800000001", "wrong");
        Intent failed = waitFor(new Callable<Intent>() {
            public Intent call() {
                // The callable yields null until a broadcast arrives.
                return loginBroadcasts.isEmpty() ? null : loginBroadcasts.get(0);
            }
        });
        assertEquals(-1, failed.getIntExtra("status", 0));
        assertEquals(512, failed.getIntExtra("code", 0));
        assertEquals("用户名或密码错误", failed.getStringExtra("message"));
        assertFalse(TransoContext.getInstance().isLoggedIn());
    }

    /** The app's gate callback, answered on the main looper. */
    static class Result<T> implements com.torletor.data.http.ICallback<T> {
        volatile T value;
        volatile Throwable error;
        volatile boolean done;

        public void onSuccess(T data) {
            value = data;
            done = true;
        }

        public void onFail(Throwable e) {
            error = e;
            done = true;
        }

        T get() throws Exception {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            assertTrue(String.valueOf(error), error == null);
            return value;
        }
    }

    @Test
    public void registerWithVerificationCodeThenLogIn() throws Exception {
        login(null, null);
        Result<Integer> sent = new Result<Integer>();
        SocialHttpGate.getInstance().getVerification("13900000009", sent);
        sent.get();
        RegisterParam param = new RegisterParam();
        param.setPhone("13900000009");
        param.setPwd("pass99");
        // No message reaches the test, so the code is read from the server's own table of sent
        // codes, keyed by phone number.
        param.setCode(server.db.codes.get("13900000009"));
        Result<Integer> registered = new Result<Integer>();
        SocialHttpGate.getInstance().register(param, registered);
        registered.get();
        login("13900000009", "pass99");
        assertEquals("13900000009", TransoContext.getInstance().getUserInfo().getString("telephone"));
    }

    @Test
    public void createdTeamIsFoundByKeyword() throws Exception {
        login("13800000001", "123456");
        // The team is created over the socket request path by the logged-in user and then found
        // over HTTP by part of its name; the captain check expects that user's id.
        call(0x3300004, "add", new HZHData().put("name", "望京闪电").put("area_code", "110100"));
        SearchTeamParam search = new SearchTeamParam();
        search.setKeyword("闪电");
        Result<TeamArrayResp> found = new Result<TeamArrayResp>();
        PBHttpGate.getInstance().searchTeam(search, found);
        assertEquals(1, found.get().getResult().length);
        // found.value is the object get returned on the line above.
        assertEquals("u1001", found.value.getResult()[0].getCaptain());
        assertEquals(1, found.value.getResult()[0].getTeamNumber());
    }

    @Test
    public void publishedPostComesBackThroughTheIndexFiles() throws Exception {
        login("13800000002", "123456");
        final IWeiboAgent agent = TransoContext.getInstance().getWeiboAgent();
        PublishWeiboParam post = new PublishWeiboParam();
        post.setDescription("#约球# 周六海淀");
        post.setUserId("u1002");
        Result<PublishWeiboReslut> published = new Result<PublishWeiboReslut>();
        SocialHttpGate.getInstance().publishWeibo(post, published);
        // The post id from the publish result must match the first entry the agent reads from the
        // index files under the server's HTTP base.
        long id = published.get().getWeiboId();
        final List<IWeiboAgent.WeiboIndex> index = new ArrayList<IWeiboAgent.WeiboIndex>();
        // This ICallback resolves to the one in this package, not the gate's ICallback that Result
        // implements; its failure branch does nothing, so a failed read leaves index empty and the
        // wait goes on.
        agent.getAllWeibos("u1002", new ICallback<IWeiboAgent.WeiboIndexResult>() {
            public void onSucceed(IWeiboAgent.WeiboIndexResult value) {
                index.addAll(value.getIndexList());
            }

            public void onFailed(Throwable e, Object tag) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !index.isEmpty();
            }
        });
        assertEquals(id, index.get(0).id);
    }

    @Test
    public void commentIsDeletedThroughTheFeedAgent() throws Exception {
        login("13800000002", "123456");
        IWeiboAgent agent = TransoContext.getInstance().getWeiboAgent();
        // The reply's id from the comment call is used to delete it; the replies table must then
        // be empty, so no other reply may remain in it either.
        HZHData reply = (HZHData) done(agent.comment(new HZHData().put("weiboId", 8001L).put("comment", "好")));
        done(agent.deleteComment(new HZHData().put("commentId", reply.getString("id"))));
        assertTrue(server.db.t("replies").isEmpty());
    }

    /** The other user is logged in on a second connection made with the project's own connector. */
    @Test
    public void chatMessageIsPushedToTheReceiversConnection() throws Exception {
        // The second connection's events land here; poll waits up to 10 seconds for each one.
        final BlockingQueue<HZHEvent> received = new LinkedBlockingQueue<HZHEvent>();
        HZHPeer peer = new HZHPeer();
        peer.setId("AD-other");
        peer.setTimeout(30);
        // Built with port 0 and used only through connect, as a client.
        SocketChannelConnector other = new SocketChannelConnector(0, peer, new BuiltInTypesCoderFactory(), new Scheduler(),
                new EventFactory(new IDGenerator()));
        other.setListener(new IConnector.IListener() {
            public void onEvent(HZHEvent event, PeerConnection connection) {
                received.add(event);
            }

            public void onConnected(PeerConnection connection) {
            }

            public void onDisconnected(PeerConnection connection, HZHError e) {
            }

            public void onStart(IConnector connector) {
            }

            public void onStop(IConnector connector) {
            }
        });
        // Same port as the SDK, read back from the global options; the last argument joins the app
        // key and secret key from setUp with a colon.
        other.connect("127.0.0.1", TransoContext.getInstance().getGlobalOptions().getInt("port"), "pelvovio:stand-in");
        HZHRequest loginRequest = new HZHRequest();
        loginRequest.setType("login");
        loginRequest.setData(new HZHMap().put("type", "common").put("appKey", "pelvovio").put("loginName", "13800000002")
                .put("password", MD5Util.MD5("123456").toUpperCase()));
        // Writing to GT-stub needs the connector to know that peer first, so this polls every 20
        // ms until it does.
        while (!other.hasPeer("GT-stub"))
            Thread.sleep(20);
        other.writeEvent("GT-stub", HZHEvent.create(0x03010001, "AD-other", loginRequest));
        // The first event back on this connection must be the login answer, with code 200.
        assertEquals(200, ((HZHResponse) received.poll(10, TimeUnit.SECONDS).getData()).getCode());

        // The sender logs in through the SDK as the other account and addresses the chat to u1002,
        // the account logged in on the second connection.
        login("13800000001", "123456");
        HZHData reply = (HZHData) call(0x03000004, "chat", new HZHData().put("to", "u1002").put("message", "周六踢球吗").put("scope", "user"));
        HZHEvent push = received.poll(10, TimeUnit.SECONDS);
        assertEquals(0x02000008, push.getType());
        HZHMap message = (HZHMap) push.getData();
        assertEquals("u1001", message.getString("from"));
        assertEquals("周六踢球吗", message.getString("message"));
        // The pushId in the sender's reply must match the one in the pushed message.
        assertEquals(reply.getLong("pushId"), message.getLong("pushId"));
        other.dispose();
    }
}
