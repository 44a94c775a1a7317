/*
 * Opens a per-user greenDAO database and wires its DAOs into the app's singleton access objects.
 * BaseDB drives the life cycle: createDB opens the file for the logged-in user, build binds each
 * DAO from the session to its access object, and close clears the session before closing. Schema
 * upgrades go through the base class's upgradeDB.
 */
package com.pelvovio.data.misc;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dortera.transo.util.MD5Util;
import com.pelvovio.data.DaoAccess.MatchAccess;
import com.pelvovio.data.DaoAccess.MatchRecordAccess;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.DaoAccess.TeamMatchRecordAccess;
import com.pelvovio.data.DaoAccess.TeamMemberAccess;
import com.pelvovio.data.db.DaoMaster;
import com.pelvovio.data.db.DaoSession;
import com.pelvovio.data.db.DeviceDao;
import com.pelvovio.data.db.MatchDao;
import com.pelvovio.data.db.MatchRecordDao;
import com.pelvovio.data.db.TeamDao;
import com.pelvovio.data.db.TeamMatchDao;
import com.pelvovio.data.db.TeamMatchRecordDao;
import com.pelvovio.data.db.TeamMemberDao;
import com.torletor.SocialContext;
import com.torletor.data.db.BaseDB;

import org.greenrobot.greendao.database.Database;

public class PelvovioDB extends BaseDB<DaoMaster, DaoSession> {
    private static final String DB_NAME_SUFFIX = "pelvovio";

    @Override
    public void build() {
        super.build();

        // After the base build, the session's DAOs go to six access singletons. DeviceDao is
        // listed in getTables but is not bound here.
        DaoSession session = getSession();
        MatchAccess.getInstance().setDao(session.getMatchDao());
        MatchRecordAccess.getInstance().setDao(session.getMatchRecordDao());
        TeamMatchRecordAccess.getInstance().setDao(session.getTeamMatchRecordDao());

        TeamAccess.getInstance().setDao(session.getTeamDao());
        TeamMatchAccess.getInstance().setDao(session.getTeamMatchDao());
        TeamMemberAccess.getInstance().setDao(session.getTeamMemberDao());
    }

    @Override
    public synchronized void close() {
        try {
            DaoSession session = getSession();
            if (session != null) {
                // Clearing the session drops its cached entities, so none outlive the database
                // they came from.
                session.clear();
            }
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected DaoMaster createDB(Context context) {
        String userId = SocialContext.getInstance().getCurrentUserId();
        // With no logged-in user this throws IllegalStateException, so createDB needs a login
        // first.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalStateException("Null userId, not login");
        }
        setId(userId);
        // setId keeps the raw id, but the file is named by its MD5 plus "pelvovio". This gives
        // each user a separate file without the id in the name.
        userId = MD5Util.MD5(userId) + DB_NAME_SUFFIX;
        DBInitHelper helper = new DBInitHelper(context, userId);
        return new DaoMaster(helper.getWritableDb());
    }

    @Override
    public Class[] getTables() {
        return new Class[] { MatchDao.class, MatchRecordDao.class, TeamMatchRecordDao.class,
                TeamDao.class, TeamMatchDao.class, TeamMemberDao.class, DeviceDao.class };
    }

    private class DBInitHelper extends DaoMaster.DevOpenHelper {

        public DBInitHelper(Context context, String name) {
            super(context, name);
        }

        public DBInitHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Replaces DevOpenHelper's default upgrade, which drops and recreates every table, with
         * the base class's upgradeDB on the raw Android database.
         */
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            upgradeDB((SQLiteDatabase) db.getRawDatabase(), oldVersion, newVersion);
        }
    }
}
