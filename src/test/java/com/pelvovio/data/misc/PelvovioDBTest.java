/*
 * Checks the per-user storage the app opens at start. The bound transport service and the runtime
 * context's preInit supply a current user id. A database built for that user is stored under a
 * file name derived from the user id, and teams and matches written through the DAO wrappers land
 * in it. Teams only become "my teams" after their ids are saved to the user's preference store.
 * The account helper keeps the account and password separately.
 */
package com.pelvovio.data.misc;

import android.app.Application;
import android.content.Intent;

import com.dortera.transo.TransoContext;
import com.dortera.transo.TransoService;
import com.dortera.transo.util.MD5Util;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.pelvovio.utils.AccountManagerHelper;
import com.torletor.SocialContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The per-user database and preference stores, as the app opens them at start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PelvovioDBTest {
    private TransoService service;

    @Before
    public void setUp() {
        // What Android does for the app: the TransoService declared in the manifest is bound.
        Intent intent = new Intent("com.dortera.transo.TransoService");
        // The service is created and bound by hand, as Android would bind it from the manifest.
        service = Robolectric.buildService(TransoService.class, intent).create().get();
        service.onBind(intent);
        SocialContext.getInstance().setAppContext(RuntimeEnvironment.getApplication());
        // The social context must hold the application before preInit runs, since preInit receives
        // the same application.
        RuntimeContext.getInstance().preInit(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        TransoContext.destroy();
        service.onDestroy();
    }

    @Test
    public void theUsersDatabaseAndStoresKeepMyTeams() {
        Application app = RuntimeEnvironment.getApplication();
        // The user id comes from the social context after preInit, and both the database and the
        // store names below are built from it.
        String uid = SocialContext.getInstance().getCurrentUserId();

        PelvovioDB db = new PelvovioDB();
        db.build();
        assertEquals(uid, db.getId());
        // The database file name is the MD5 of the user id followed by "pelvovio", in the app's
        // database directory.
        assertTrue(app.getDatabasePath(MD5Util.MD5(uid) + "pelvovio").exists());

        Team team = new Team();
        team.setId("t1");
        team.setName("红队");
        TeamAccess.getInstance().insertOrReplace(team);
        TeamMatch match = new TeamMatch();
        match.setId("g1");
        match.setHomeId("t1");
        TeamMatchAccess.getInstance().insertOrReplace(new TeamMatch[]{match});
        assertEquals("t1", TeamMatchAccess.getInstance().getAllMatch().getResult()[0].getHomeId());

        // Team t1 is stored, yet my teams is empty, because membership comes from the saved id
        // list, not from the team table.
        assertEquals(0, TeamAccess.getInstance().getMyTeams(0, 10).getCount());
        TeamMatchHelper.saveMyTeamIds(Arrays.asList("t1"));
        // The preference store for the user is named after the user id with "@store" appended.
        assertEquals(uid + "@store", PBSPHelper.getInstance().generateName());
        assertEquals("红队", TeamAccess.getInstance().getMyTeams(0, 10).getResult()[0].getName());
        db.close();

        AccountManagerHelper accounts = AccountManagerHelper.getInstance();
        accounts.saveAccountPwd("13800000000", "secret");
        assertEquals("13800000000", accounts.getAccount());
        // Saving an empty account makes getAccount return null, while the password saved earlier
        // stays readable.
        accounts.saveAccount("");
        assertNull(accounts.getAccount());
        assertEquals("secret", accounts.getPassword());
    }
}
