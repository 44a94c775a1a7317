/*
 * Runs the post-login sync end to end against a local stub server loaded from a seed file. Setup
 * starts the server on free ports and points both the transport context and its bound service at
 * it. It then waits until the server is reachable, logs in, waits for a successful login
 * broadcast, and only after that logs the runtime context in. An event recorder then collects the
 * sync's event types. The test checks that the user's teams land in the per-user database as "my
 * teams", and that members fetched over HTTP are stored locally.
 */
package com.pelvovio.data.misc;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoOptions;
import com.dortera.transo.TransoService;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.DaoAccess.TeamMemberAccess;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamMemberArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.stub.server.StubServer;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;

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
 * The sync after login, against the backend stand-in: the user's teams go into the user's
 * database and become "my teams"; members found are stored too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataRefreshHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private TransoService service;
    /**
     * Filled from the event hub's handler and polled by waitFor, so it only ever holds event type
     * numbers.
     */
    private final List<Integer> events = new ArrayList<Integer>();
    private final EventHandler recorder = new EventHandler() {
        @Override
        public int handle(Event event) {
            events.add(event.Type);
            return 0;
        }
    };

    /**
     * Binding to port 0 lets the system choose a free port, and closing the socket frees that
     * number for the stub server to take.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void setUp() throws Exception {
        int port = freePort(), httpPort = freePort();
        server = new StubServer("pelvovio", "stand-in", port, httpPort, "stubs/server/src/main/resources/seed.json");
        server.start();
        // The context options and the intent extras below carry the same key, host, port and plain
        // channel, so the service and the context talk to the same stub.
        TransoContext.setOptions(TransoOptions.create().appKey("pelvovio").secretKey("stand-in").server("127.0.0.1")
                .port(port).useSecureChannel(false));
        Intent intent = new Intent("com.dortera.transo.TransoService").putExtra("ip", "127.0.0.1")
                .putExtra("port", String.valueOf(port)).putExtra("platform", "pelvovio").putExtra("secretkey", "stand-in")
                .putExtra("securemode", "false");
        service = Robolectric.buildService(TransoService.class, intent).create().get();
        // Robolectric only creates the service, so binding is done by hand, as Android would do
        // for a bound service.
        service.onBind(intent);
        final List<Intent> logins = new ArrayList<Intent>();
        TransoContext.registerLoginReceiver(app, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                logins.add(i);
            }
        });
        // Login is only attempted once the requester reports the server as available.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
        TransoContext.getInstance().login("13800000001", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the first login broadcast is checked, and it must carry status 1 before the
                // app-level login runs.
                return !logins.isEmpty() && logins.get(0).getIntExtra("status", 0) == 1;
            }
        });
        // preInit must come before login, and both come after the transport login, so the runtime
        // context sees a logged-in user.
        RuntimeContext.getInstance().preInit(app);
        RuntimeContext.getInstance().login();
        // Registering after login means events raised during login are not recorded; only those
        // from the refresh are.
        AppEventHub.getInstance().register(recorder, 20004, 20005, 20006, 20007, 20008, 20009);
    }

    @After
    public void tearDown() throws Exception {
        // Teardown undoes setup in reverse, so the next test starts a new context, service and
        // server.
        AppEventHub.getInstance().unregister(recorder);
        TransoContext.destroy();
        service.onDestroy();
        server.stop();
    }

    @Test
    public void theUsersTeamsBecomeMyTeamsInTheUsersDatabase() throws Exception {
        // After login the runtime context must already have the current user's database session
        // open.
        assertTrue(RuntimeContext.getInstance().isRightDBSession());
        DataRefreshHelper.getInstance().refreshAll();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends on either member of each pair, 20006 or 20007 and 20008 or 20009,
                // so a failing branch stops the wait too. The assertions below then require 20006
                // and 20008.
                return events.contains(20004) && (events.contains(20006) || events.contains(20007))
                        && (events.contains(20008) || events.contains(20009));
            }
        });
        assertTrue(events.contains(20006));
        assertTrue(events.contains(20008));
        // The first of my teams must be the seeded team t2001, with its name and captain.
        Team mine = TeamAccess.getInstance().getMyTeams(0, 10).getResult()[0];
        assertEquals("t2001", mine.getId());
        assertEquals("朝阳猛虎", mine.getName());
        assertEquals("u1001", mine.getCaptain());

        final TeamMemberArrayResp[] found = new TeamMemberArrayResp[1];
        SearchTeamMemberParam param = new SearchTeamMemberParam();
        param.setTeamId("t2001");
        // The members search runs asynchronously. The empty onFail leaves found[0] null, so the
        // wait below only ends on success.
        PBHttpGate.getInstance().searchTeamMembers(param, new ICallback<TeamMemberArrayResp>() {
            @Override
            public void onSuccess(TeamMemberArrayResp r) {
                found[0] = r;
            }

            @Override
            public void onFail(Throwable e) {
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return found[0] != null;
            }
        });
        SearchTeamMemberParam local = new SearchTeamMemberParam();
        local.setTeamId("t2001");
        // Reading the member table directly shows that the search result was written to the local
        // store.
        assertEquals("10", TeamMemberAccess.getInstance().getTeamMemberDetailInfo(local).getResult()[0].getShirtNumber());
    }
}
