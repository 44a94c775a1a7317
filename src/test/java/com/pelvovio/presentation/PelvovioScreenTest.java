package com.pelvovio.presentation;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovio.AppHost;
import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.team.TeamDetailActivityNew;
import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoService;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.misc.DataRefreshHelper;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.pelvovio.stub.server.Store;
import com.pelvovio.stub.server.StubServer;
import com.telnevan.model.HZHMap;
import com.torletor.data.LoginService;
import com.torletor.utils.SocialChatManager;

import cn.finalteam.galleryfinal.PhotoSelectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's screens as the app runs them: its real Application has started (RuntimeContext.preInit),
 * Android hands the app's bindService the binder of the TransoService the manifest declares, the service
 * talks to the backend stand-in on 127.0.0.1, and u1001 (张伟, 13800000001) logs in through the app's
 * LoginService, after which RuntimeContext opens the user's database. u1001 has two friends: u1003 (王五)
 * and u1004 (赵六).
 */
public abstract class PelvovioScreenTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    private ServiceController<TransoService> service;

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition);
    }

    /** The host binds the app's declared TransoService when the Application binds it at start, as Android does. */
    @BeforeClass
    public static void bindDeclaredServices() {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @Before
    public void startBackendAndLogin() throws Exception {
        int port = freePort();
        server = new StubServer("pelvovio", "stand-in", port, freePort(), Store.DEFAULT_DATA);
        server.start();
        addFriend("u1003", "王五");
        addFriend("u1004", "赵六");
        Intent intent = new Intent("com.dortera.transo.TransoService").putExtra("ip", "127.0.0.1")
                .putExtra("port", String.valueOf(port)).putExtra("platform", "pelvovio")
                .putExtra("secretkey", "stand-in").putExtra("securemode", "false")
                .putExtra("weiboIndexPath", server.httpBase() + "weibo/")
                .putExtra("ipLookupUrl", server.httpBase() + "iplookup/iplookup.php?format=json");
        service = Robolectric.buildService(TransoService.class, intent).create();
        service.get().onBind(intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TransoContext.getInstance().getRequester().isServerAvailable();
            }
        });
        LoginService.getInstance().listen();
        LoginService.getInstance().login("13800000001", "123456");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeContext.getInstance().isRightDBSession()
                        && "u1001".equals(TransoContext.getInstance().getCurrentUserId());
            }
        });
    }

    @After
    public void stopBackend() throws Exception {
        LoginService.getInstance().stopListen();
        SocialChatManager.getInstance().destroy(); // the chat store goes with the context, as on a logout
        TransoContext.destroy();
        service.get().onDestroy();
        server.stop();
    }

    /** A screen of the app to start others from, for the calls that need an activity. */
    protected Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the app's navigator just started, created and shown. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openStarted() throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null); // a reply may start it a little later
        Intent started = shadowOf(app).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(started.getComponent() != null ? started.getComponent().getClassName()
                : started.resolveActivityInfo(app.getPackageManager(), 0).name);
        return Robolectric.buildActivity(cls, started).setup().get();
    }

    /** A team's detail screen as the app opens it, once it shows the team's name. */
    protected TeamDetailActivityNew openTeam(String id, final String name) throws Exception {
        Team team = new Team();
        team.setId(id);
        PBNavigator.getInstance().goTeamDetail(caller(), team);
        final TeamDetailActivityNew detail = openStarted();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return name.equals(text(detail, R.id.NameView));
            }
        });
        return detail;
    }

    /** Answers the gallery that the app just started with two photos, as a user picks them. */
    protected void pickTwoPhotos() throws Exception {
        PhotoSelectActivity picker = openStarted();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        ClipData two = ClipData.newRawUri("photos", Uri.fromFile(AppHost.picture(app, "p1.png")));
        two.addItem(new ClipData.Item(Uri.fromFile(AppHost.picture(app, "p2.png"))));
        Intent chosen = new Intent();
        chosen.setClipData(two);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, chosen);
    }

    /** Another registered user, a mutual follower (friend) of u1001. */
    private void addFriend(String id, String name) {
        server.db.add("users", new HZHMap().put("id", id).put("loginName", id).put("nickName", name).put("type", "user"));
        server.db.add("follows", new HZHMap().put("from", "u1001").put("to", id));
        server.db.add("follows", new HZHMap().put("from", id).put("to", "u1001"));
    }

    /** Puts a friend into a team as a member, as the backend holds it. */
    protected void member(String team, String user, String nickname, String number) {
        server.db.add("members", new HZHMap().put("id", "m-" + team + "-" + user).put("team_id", team).put("user_id", user)
                .put("nickname", nickname).put("team_no", number).put("status", 1));
    }

    /** The app's sync of the user's teams (DataRefreshHelper), which makes them "my teams". */
    protected static void syncMyTeams() throws Exception {
        DataRefreshHelper.getInstance().refreshAll();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return TeamMatchHelper.getMyTeamIds() != null;
            }
        });
    }

    /** Taps the n-th (from 0) view of a screen that shows the given text. */
    protected static void clickText(Activity a, String shown, int n) {
        List<TextView> found = new ArrayList<TextView>();
        find(a.getWindow().getDecorView(), shown, found);
        found.get(n).performClick();
    }

    private static void find(View view, String shown, List<TextView> found) {
        if (view instanceof TextView && shown.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), shown, found);
        }
    }

    /** Taps the latest dialog's view of the given id. */
    protected static void clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    protected static void waitForToast(final String shown) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return String.valueOf(ShadowToast.getTextOfLatestToast()).contains(shown);
            }
        });
    }

    /** The texts that a screen shows. */
    protected static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Whether any text on the screen holds the given part. */
    protected static boolean shows(Activity a, String part) {
        for (String t : texts(a)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
