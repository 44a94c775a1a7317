/*
 * Runs the SDK end to end inside one Robolectric process. startWithGateway opens a LoopbackGateway
 * whose answer callback returns canned replies by method name and records every method it
 * receives. It then points TransoContext at that gateway, starts TransoService from the intent the
 * client queued, and waits until the requester reports the server available. The tests send
 * requests, log in, receive pushes, and use the chat, user-cache and data services, polling with
 * waitFor until each asynchronous result appears. tearDown then destroys whatever the test
 * created.
 */
package com.dortera.transo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.dortera.transo.cache.IObjectAgent;
import com.dortera.transo.chat.ChatMessage;
import com.dortera.transo.chat.IChatManger;
import com.dortera.transo.clientlib.ClientPeer;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.uds.IUDSEngine;
import com.dortera.transo.uds.SearchResult;
import com.dortera.transo.util.FileUtil;
import com.dortera.transo.util.TransoSerializationUtil;
import com.telnevan.ICoder;
import com.telnevan.Scheduler;
import com.telnevan.async.IContext;
import com.telnevan.async.IDelegate;
import com.telnevan.db.Search;
import com.telnevan.model.HZHArray;
import com.telnevan.model.HZHLong;
import com.telnevan.model.HZHMap;
import com.telnevan.model.HZHPeer;
import com.telnevan.model.HZHResponse;
import com.telnevan.model.HZHString;
import com.telnevan.network.SslSocketConnector;
import com.telnevan.task.IFuture;
import com.telnevan.uds.QueryBuilder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.pelvovio.AppHost.waitFor;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs through TransoContext, its requester and TransoService, against a loopback
 * gateway built from the project's own connector and codec.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransoContextTest {

    /**
     * Payload for getUser requests; the gateway takes its id from the request map and echoes it
     * back, which the typed-response and binder tests check.
     */
    public static class UserQuery {
        public String id;

        public UserQuery() {
        }

        UserQuery(String id) {
            this.id = id;
        }
    }

    /**
     * Typed target for replies and records: toObject(User.class) fills it from a reply map, and
     * the users engine maps it in both directions.
     */
    public static class User {
        public String id;
        public String nickName;
        public int age;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Method names in the order the gateway received them; the gateway's callback writes this list
     * and the test's polls and asserts read it, so it uses a thread-safe copy-on-write list.
     */
    private final List<String> methods = new CopyOnWriteArrayList<String>();
    private LoopbackGateway gateway;
    private ServiceController<TransoService> service;

    /**
     * Canned server that dispatches on the method name; methods it doesn't know get an empty 200
     * reply. The slow case returns null, and the timeout test expects that request to fail with
     * 509.
     */
    private final LoopbackGateway.Answer answer = new LoopbackGateway.Answer() {
        @Override
        public HZHResponse answer(String method, HZHMap data) {
            methods.add(method);
            if ("getUser".equals(method))
                return HZHResponse.success(new HZHMap().put("id", data.get("id")).put("nickName", "Tom").put("age", 3));
            if ("login".equals(method)) {
                // Only this exact password string yields token tk1 and user u1; any other password
                // gets 403, which loginThenLogout sees as login status -1.
                if ("5eb65d433a752f20d1da4eb86c784c8a".equals(data.getString("password"))) // md5 of "secret"
                    return HZHResponse.success(new HZHMap().put("token", "tk1").put("userId", "u1").put("nickName", "Tom"));
                return HZHResponse.create(403, new HZHString("wrong password"));
            }
            // Chat replies with pushId 77, which the chat test later finds as the sent message's
            // id.
            if ("chat".equals(method))
                return HZHResponse.success(new HZHMap().put("currentTime", 5000L).put("pushId", 77L));
            if ("query".equals(method))
                return HZHResponse.success(new HZHMap().put("result", HZHArray.fromList(Arrays.<ICoder>asList(
                        new HZHMap().put("id", "u5").put("nickName", "Ann")))));
            // Insert answers with the number of fields in the record map, so a User with id,
            // nickName and age yields 3.
            if ("insert".equals(method))
                return HZHResponse.success(new HZHLong(((HZHMap) data.get("data")).size()));
            // Find answers only for the users schema; other schemas fall through to the empty 200
            // reply.
            if ("find".equals(method) && "users".equals(data.getString("schema")))
                return HZHResponse.success(new HZHMap().put("count", 1L).put("total", 1L).put("result",
                        HZHArray.fromList(Arrays.<ICoder>asList(new HZHMap().put("id", "u3").put("nickName", "Lee")))));
            if ("slow".equals(method))
                return null;
            return HZHResponse.create(200, null);
        }
    };

    /**
     * The host's part, as Android does in one process: the client's startService creates and
     * starts TransoService with the client's intent; the service then takes over TransoContext and
     * the client's binding is dropped before it connects, so no binder is handed out.
     */
    private void startWithGateway() throws Exception {
        gateway = new LoopbackGateway(answer);
        // Secure channel is off so the client speaks plain socket to the gateway's port; the small
        // requestTimeout lets the slow request reach its timeout within the test.
        TransoContext.setOptions(TransoOptions.create().appKey("test").secretKey("key").server("127.0.0.1")
                .port(gateway.port).useSecureChannel(false).requestTimeout(1));
        // These shadow settings must be in place before initlialize, because initialization starts
        // the service and tries to bind to it.
        shadowOf(app).declareActionUnbindable("com.dortera.transo.TransoService");
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        TransoContext.initlialize(app);
        // getNextStartedService returns the intent that initlialize passed to startService;
        // building the service from it and running create and then startCommand copies the
        // system's start sequence.
        service = Robolectric.buildService(TransoService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The requester connects asynchronously, so a test continues only once it sees the
        // gateway.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // Service and gateway stay null in tests that never call startWithGateway, such as the 508
        // and secure-mode tests, hence the guards.
        TransoContext.destroy();
        if (service != null)
            service.destroy();
        if (gateway != null)
            gateway.close();
    }

    /**
     * Polls until the future has either succeeded or holds a cause, then returns it so the caller
     * can read getNow or cause directly.
     */
    private static <T> IFuture<T> done(final IFuture<T> f) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return f.isSuccess() || f.cause() != null;
            }
        });
        return f;
    }

    /**
     * Assumes the future failed with a TransoException; a different cause type would throw
     * ClassCastException, and a null cause NullPointerException.
     */
    private static int failureCode(IFuture<Response> f) {
        return ((TransoException) f.cause()).getCode();
    }

    @Test
    public void requestGetsTypedResponse() throws Exception {
        startWithGateway();
        IFuture<Response> f = done(TransoContext.getInstance().getRequester()
                .send(new RequestEvent(0x3070002, "getUser", HZHData.fromObject(new UserQuery("u9")))));
        assertTrue(f.isSuccess());
        User user = ((HZHData) f.getNow().getData()).toObject(User.class);
        assertEquals("u9", user.id);
        assertEquals("Tom", user.nickName);
        assertEquals(3, user.age);
    }

    @Test
    public void unansweredRequestTimesOutWith509() throws Exception {
        startWithGateway();
        // The gateway returns null for slow, so the future can only settle through the requester's
        // timeout.
        IFuture<Response> f = done(TransoContext.getInstance().getRequester().send(new RequestEvent(0x3070002, "slow", new HZHData())));
        assertEquals(509, failureCode(f));
    }

    @Test
    public void requestBeforeServiceIsBoundFailsWith508() throws Exception {
        // No gateway and no started service: the requester has no service connection yet, so send
        // fails at once with 508, and the test checks it without waiting.
        TransoContext.setOptions(TransoOptions.create().appKey("test").server("127.0.0.1").port(1).useSecureChannel(false));
        TransoContext.initlialize(app);
        IFuture<Response> f = TransoContext.getInstance().getRequester().send(new RequestEvent(0x3070002, "getUser", new HZHData()));
        assertEquals(508, failureCode(f));
    }

    @Test
    public void peerConnectsWithTheSecureModeSetAfterItIsBuilt() {
        // The peer is built without a secure flag and switched to secure afterwards; connect must
        // read the flag at connect time and pick the SSL connector. Only the connector type is
        // checked, and dispose in finally releases the peer.
        ClientPeer peer = new ClientPeer(new HZHPeer(), "127.0.0.1", 1);
        peer.setSecureMode(true);
        peer.connect(60000);
        try {
            assertTrue(peer.getConnector() instanceof SslSocketConnector);
        } finally {
            peer.dispose();
        }
    }

    @Test
    public void boundClientGetsStatusAndResponsesThroughTheBinder() throws Exception {
        startWithGateway();
        Scheduler scheduler = new Scheduler();
        // A second requester with its own Scheduler, reaching the running service through its
        // binder instead of through TransoContext.
        TransoRequester2 client = new TransoRequester2(app, scheduler);
        final List<Integer> seen = new CopyOnWriteArrayList<Integer>();
        client.onStatusChange(new IDelegate<Integer>() {
            @Override
            public void call(IContext<Integer> context) {
                seen.add(context.getValue());
            }
        });
        // the host connects the client to the running service, as Android does for another process
        client.serviceConnection.onServiceConnected(new ComponentName(app, TransoService.class), service.get().onBind(null));
        // Waits for a single status value that has the service, server and network bits all set
        // together.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return seen.contains(IRequester.STATUS_SERVICE_AVAILABLE | IRequester.STATUS_SERVER_AVAILABLE
                        | IRequester.STATUS_NETWORK_AVAILABLE);
            }
        });
        IFuture<Response> f = done(client.send(new RequestEvent(0x3070002, "getUser", HZHData.fromObject(new UserQuery("u4")))));
        assertEquals("u4", ((HZHData) f.getNow().getData()).getString("id"));
        // The client is disposed before the scheduler it was built with.
        client.dispose();
        scheduler.dispose();
    }

    /**
     * Login statuses from broadcasts: 1 after success, -1 after a failed login, 0 after logout,
     * and -9 when the status extra is missing.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<Integer>();

    private void listenToLoginStatus() {
        TransoContext.registerLoginReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("status", -9));
            }
        });
    }

    /** Returns once the login broadcast is out, by when the service also has its push manager. */
    private void loginAsTom() throws Exception {
        listenToLoginStatus();
        TransoContext.getInstance().login("tom", "secret");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.contains(1);
            }
        });
    }

    @Test
    public void loginThenLogout() throws Exception {
        startWithGateway();
        listenToLoginStatus();
        // The wrong password makes the gateway answer 403, which must come back as broadcast
        // status -1 and leave the user logged out.
        TransoContext.getInstance().login("tom", "wrong");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.contains(-1);
            }
        });
        assertFalse(TransoContext.getInstance().isLoggedIn());

        TransoContext.getInstance().login("tom", "secret");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.contains(1);
            }
        });
        assertTrue(TransoContext.getInstance().isLoggedIn());
        assertEquals("u1", TransoContext.getInstance().getCurrentUserId());
        assertEquals("Tom", TransoContext.getInstance().getUserInfo().getString("nickName"));
        // A successful login persists the reply to configs/user.hzh in internal storage, token
        // included; logout must delete this file.
        File saved = new File(FileUtil.getInternalDataFileDir(app, "/configs/"), "user.hzh");
        assertEquals("tk1", ((HZHData) TransoSerializationUtil.readFromFile(saved)).getString("token"));

        TransoContext.getInstance().logout();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for both the gateway's logout call and the status-0 broadcast, since
                // neither is guaranteed to come first.
                return methods.contains("logout") && statuses.contains(0);
            }
        });
        assertFalse(TransoContext.getInstance().isLoggedIn());
        assertNull(TransoContext.getInstance().getUserInfo());
        assertFalse(saved.exists());
    }

    /**
     * Receiver for pushes of type command; received is static so the test can read what the
     * registered instance collected, and the test clears it before use.
     */
    static class CommandReceiver extends PushMessageReceiver {
        static final List<PushMessage> received = new ArrayList<PushMessage>();

        @Override
        protected String[] getInterests() {
            return new String[]{"command"};
        }

        @Override
        protected boolean handle(PushMessage m) {
            received.add(m);
            return false;
        }
    }

    @Test
    public void pushReachesPushClientAndReceiver() throws Exception {
        startWithGateway();
        loginAsTom();
        final List<PushMessage> lowerPriority = new ArrayList<PushMessage>();
        // Two listeners on command at priorities 1 and 5; the test expects the priority-5 listener
        // to run, mark the message handled, and thereby keep it from the priority-1 listener.
        TransoContext.getInstance().getPushClient().register("command", new PushClient.IListener() {
            @Override
            public void handle(PushMessage message, PushClient.PushContext context) {
                lowerPriority.add(message);
            }
        }, 1);
        final List<PushMessage> handled = new ArrayList<PushMessage>();
        TransoContext.getInstance().getPushClient().register("command", new PushClient.IListener() {
            @Override
            public void handle(PushMessage message, PushClient.PushContext context) {
                handled.add(message);
                context.setHandled(true);
            }
        }, 5);
        CommandReceiver.received.clear();
        // The receiver listens on the push manager's broadcast action, so it gets the push as well
        // as the push client.
        app.registerReceiver(new CommandReceiver(), new IntentFilter(PushManager.BROADCAST_ACTION));

        // Addressed to u1, the user loginAsTom signs in as.
        HZHMap push = new HZHMap().put("pushId", 7L).put("type", "command").put("messageType", "new_game")
                .put("message", "{\"game_id\":\"g1\"}").put("from", "sys").put("to", "u1");
        gateway.push(push);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return handled.size() == 1 && CommandReceiver.received.size() == 1;
            }
        });
        assertEquals("new_game", handled.get(0).getMessageType());
        assertEquals(7L, CommandReceiver.received.get(0).getId());
        assertTrue(lowerPriority.isEmpty());

        gateway.push(push); // the same pushId again is dropped
        // Sleeping and then draining the main looper lets any duplicate delivery be posted and run
        // before the count is checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handled.size());
    }

    /**
     * Each call opens a fresh history and reads up to 10 messages, so repeated polls always start
     * again from the newest.
     */
    private static List<ChatMessage> history(String chatId) {
        IChatManger.IChatHistory history = TransoContext.getInstance().getChatManager().openHistory(chatId);
        List<ChatMessage> messages = history.retrieve(10);
        history.close();
        return messages;
    }

    @Test
    public void chatMessagesAreStoredAndQueried() throws Exception {
        startWithGateway();
        loginAsTom();
        // the app's push receiver reads the user's notification switches, as after the app's own login
        com.torletor.SocialContext.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        com.torletor.utils.SPHelper.getInstance().rebuild();
        // A chat push from u2 to u1, stamped 1000, which the chat manager must store under u2's
        // conversation.
        gateway.push(new HZHMap().put("pushId", 8L).put("type", "chat").put("scope", "user").put("from", "u2")
                .put("to", "u1").put("message", "[txt]hi[/txt]").put("messageType", "txt").put("timestamp", 1000L));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return history("u2").size() == 1;
            }
        });

        final List<ChatMessage> sent = new CopyOnWriteArrayList<ChatMessage>();
        // sendMessage goes out through the gateway's chat method, whose reply supplies pushId 77
        // and currentTime 5000.
        TransoContext.getInstance().getChatManager().sendMessage("txt", "[txt]yo[/txt]", "u2", new ICallback<ChatMessage>() {
            @Override
            public void onSucceed(ChatMessage result) {
                sent.add(result);
            }

            @Override
            public void onFailed(Throwable t, Object attach) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return sent.size() == 1;
            }
        });
        // Newest first, so the sent message comes before the received one stamped 1000.
        List<ChatMessage> history = history("u2");
        assertEquals(2, history.size());
        assertEquals("[txt]yo[/txt]", history.get(0).getMessage());
        assertEquals(ChatMessage.STATUS_SENT, history.get(0).getStatus());
        assertEquals(77L, history.get(0).getId());
        assertEquals("[txt]hi[/txt]", history.get(1).getMessage());
        assertEquals(ChatMessage.STATUS_RECEIVED, history.get(1).getStatus());
    }

    @Test
    public void userAgentFetchesOnceThenServesFromCache() throws Exception {
        startWithGateway();
        final List<List<IObjectAgent.Entry<String, HZHData>>> results = new CopyOnWriteArrayList<List<IObjectAgent.Entry<String, HZHData>>>();
        ICallback<List<IObjectAgent.Entry<String, HZHData>>> cb = new ICallback<List<IObjectAgent.Entry<String, HZHData>>>() {
            @Override
            public void onSucceed(List<IObjectAgent.Entry<String, HZHData>> result) {
                results.add(result);
            }

            @Override
            public void onFailed(Throwable t, Object attach) {
            }
        };
        // The first lookup misses the cache and goes to the gateway's query method, which returns
        // Ann for u5.
        TransoContext.getInstance().getUserAgent().get("u5", cb);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return results.size() == 1;
            }
        });
        // Asserted right after the call without waiting, so this lookup must call back
        // synchronously from the cache.
        TransoContext.getInstance().getUserAgent().get("u5", cb);
        assertEquals(2, results.size());
        assertEquals("Ann", results.get(1).get(0).getValue().getString("nickName"));
        // Equal first and last positions mean the gateway saw query at most once.
        assertEquals(methods.indexOf("query"), methods.lastIndexOf("query"));
    }

    @Test
    public void dataServiceInsertsAndFindsTypedRecords() throws Exception {
        startWithGateway();
        IUDSEngine<User> users = TransoContext.getInstance().getDataService().openEngine(User.class, "users");
        User user = new User();
        user.id = "u3";
        user.nickName = "Lee";
        // The reply is the gateway's field count: id, nickName and age (age defaulting to 0) give
        // 3.
        assertEquals(Long.valueOf(3), done(users.insert(user)).getNow());

        // Total and the record both come from the gateway's fixed find reply for the users schema.
        SearchResult<User> found = done(users.find(new QueryBuilder(new Search("users")))).getNow();
        assertEquals(1, found.getTotal());
        assertEquals("Lee", found.getResult().get(0).nickName);
    }
}
