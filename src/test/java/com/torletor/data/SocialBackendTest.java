/*
 * Runs LoginService logins and SocialHttpGate comment calls against a StubServer on 127.0.0.1.
 * setUp starts the server on two free ports and configures TransoContext for plain TCP to it. It
 * then binds a TransoService as Android would, waits until the requester reports the server as
 * available, and installs a hook whose login() calls SocialContext.onLogin(false) and a listener
 * that records each status change. Tests wait on the recorded changes, or on a callback slot,
 * because replies arrive asynchronously. tearDown undoes the setup in reverse: the listener, the
 * context, the service and the server.
 */
package com.torletor.data;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoException;
import com.dortera.transo.TransoOptions;
import com.dortera.transo.TransoService;
import com.pelvovio.stub.server.Store;
import com.pelvovio.stub.server.StubServer;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.comment.AddCommentParam;
import com.torletor.data.bean.social.comment.Comment;
import com.torletor.data.bean.social.comment.CommentArrayResp;
import com.torletor.data.bean.social.comment.QueryCommentParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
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
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.pelvovio.AppHost.waitFor;

/**
 * Logging in and out through LoginService, and SocialHttpGate's comment calls, against the backend
 * stand-in; the app's login hook opens the user's social session as RuntimeContext does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SocialBackendTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object[]> changes = new ArrayList<>();
    private StubServer server;
    private TransoService service;

    private static int freePort() throws Exception {
        // Binding port 0 lets the OS pick a free port, and try-with-resources closes the socket so
        // that the server can take the port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        int port = freePort();
        // The third argument is the SDK port that TransoContext and the intent point at. The
        // fourth, a second free port, is the server's HTTP port. The app key and secret match the
        // ones given to TransoOptions and the intent extras.
        server = new StubServer("pelvovio", "stand-in", port, freePort(), Store.DEFAULT_DATA);
        server.start();
        TransoContext.setOptions(TransoOptions.create().appKey("pelvovio").secretKey("stand-in").server("127.0.0.1")
                .port(port).useSecureChannel(false));
        Intent intent = new Intent("com.dortera.transo.TransoService").putExtra("ip", "127.0.0.1")
                .putExtra("port", String.valueOf(port)).putExtra("platform", "pelvovio")
                .putExtra("secretkey", "stand-in").putExtra("securemode", "false");
        // buildService().create() and then onBind() reproduce Android's start of the service with
        // these extras.
        service = Robolectric.buildService(TransoService.class, intent).create().get();
        service.onBind(intent);
        // Blocks until the requester can reach the server, so that no login below is sent before
        // the connection exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });

        SocialContext.getInstance().setAppContext(app).setHook(new SocialContext.Hook() {
            public void exitLogin() {}
            public void exit() {}
            // login() calls onLogin(false), so a successful login sets SocialContext's current
            // user and database session, which the first test checks.
            public void login() { SocialContext.getInstance().onLogin(false); }
            public void logout(Context context, boolean back) {}
            public void destroyActivities() {}
            public void registerActivity(Activity activity) {}
            public void unregisterActivity(Activity activity) {}
            public Activity getCurrentActivity() { return null; }
            public List<User> getGroups() { return null; }
        });
        LoginService.getInstance().setListener(new LoginService.LoginListener() {
            @Override
            public void onLoginStatusChanged(int status, Object value) {
                changes.add(new Object[]{status, value});
            }
        });
        LoginService.getInstance().listen();
    }

    @After
    public void tearDown() throws Exception {
        LoginService.getInstance().stopListen();
        // Teardown runs in reverse order of setup: stop listening, destroy the SDK context,
        // destroy the service, then stop the server.
        TransoContext.destroy();
        service.onDestroy();
        server.stop();
    }

    /**
     * Polls through AppHost.waitFor until at least count changes are recorded, because each status
     * broadcast adds one entry, possibly on another thread.
     */
    private void awaitChanges(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return changes.size() >= count;
            }
        });
    }

    @Test
    public void aPasswordLoginOpensTheUsersSocialSessionAndLogoutIsTold() throws Exception {
        // 13800000001 with password 123456 must log in as u1001 from the server's default data,
        // giving status 1 and an open database session for that user.
        LoginService.getInstance().login("13800000001", "123456");
        awaitChanges(1);
        assertEquals(1, changes.get(0)[0]);
        assertEquals("u1001", SocialContext.getInstance().getCurrentUserId());
        assertTrue(SocialContext.getInstance().isRightDBSession());

        // Logging out must produce a second change with status 0.
        LoginService.getInstance().logout();
        awaitChanges(2);
        assertEquals(0, changes.get(1)[0]);
    }

    @Test
    public void aWrongPasswordIsToldWithTheServersCode() throws Exception {
        // loginWithMD5 sends the given hex digest as the password. A digest that does not match
        // makes the server reply with code 512, which arrives as status -1 with a TransoException.
        LoginService.getInstance().loginWithMD5("13800000001", "0123456789abcdef0123456789abcdef");
        awaitChanges(1);
        assertEquals(-1, changes.get(0)[0]);
        assertEquals(512, ((TransoException) changes.get(0)[1]).getCode());
    }

    @Test
    public void aLikeAddedThroughTheGateIsFoundByItsQuery() throws Exception {
        // The anonymous login must yield the user sys-anonymous. The second login then switches to
        // 13800000002, and awaitChanges(2) waits for that second change before any comment call.
        LoginService.getInstance().loginAnonymously();
        awaitChanges(1);
        assertEquals("sys-anonymous", SocialContext.getInstance().getCurrentUserId());
        LoginService.getInstance().login("13800000002", "123456");
        awaitChanges(2);

        AddCommentParam like = new AddCommentParam();
        like.setType(Comment.TYPE_LIKE);
        like.setScope("transfer");
        like.setScopeId("7");
        // A one-element array lets the anonymous callback store its result. It holds either the
        // Comment or the Throwable, and String.valueOf in the assert message prints the error if
        // one arrived.
        final Object[] added = new Object[1];
        SocialHttpGate.getInstance().addComment(like, new ICallback<Comment>() {
            public void onSuccess(Comment data) {
                added[0] = data;
            }

            public void onFail(Throwable e) {
                added[0] = e;
            }
        });
        // Waits until either callback has filled the slot, since addComment answers
        // asynchronously.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return added[0] != null;
            }
        });
        assertTrue(String.valueOf(added[0]), added[0] instanceof Comment);

        // The query uses the same type, scope and scope id as the like added above, so it should
        // find that like.
        QueryCommentParam query = new QueryCommentParam();
        query.setType(Comment.TYPE_LIKE);
        query.setScope("transfer");
        query.setScopeId("7");
        final Object[] found = new Object[1];
        SocialHttpGate.getInstance().queryComment(query, new ICallback<CommentArrayResp>() {
            public void onSuccess(CommentArrayResp data) {
                found[0] = data;
            }

            public void onFail(Throwable e) {
                found[0] = e;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        });
        assertTrue(String.valueOf(found[0]), found[0] instanceof CommentArrayResp);
        CommentArrayResp resp = (CommentArrayResp) found[0];
        // Exactly one like must come back, with commenter u1002, which shows that addComment used
        // the account logged in second rather than the anonymous one.
        assertEquals(1, resp.getResult().length);
        assertEquals("u1002", resp.getResult()[0].getCommenterId());
    }
}
