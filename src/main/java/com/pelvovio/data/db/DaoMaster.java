/*
 * Entry point to the local greenDAO database at schema version 1. It registers seven DAO classes
 * and opens DaoSession objects that share its database and its per-DAO configuration map. The
 * static createAllTables and dropAllTables helpers walk the same seven DAOs. The nested open
 * helpers use them to build the schema on first open and, in the development helper, to rebuild it
 * on upgrade.
 */
package com.pelvovio.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the base class and to both OpenHelper constructors; raising it makes an existing
     * database go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Adding an entity means adding its DAO here, in dropAllTables, in the registerDaoClass
        // list below and in DaoSession, or sessions will miss its config or its table.
        MatchDao.createTable(db, ifNotExists);
        MatchRecordDao.createTable(db, ifNotExists);
        TeamMatchRecordDao.createTable(db, ifNotExists);
        TeamDao.createTable(db, ifNotExists);
        TeamMatchDao.createTable(db, ifNotExists);
        TeamMemberDao.createTable(db, ifNotExists);
        DeviceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MatchDao.dropTable(db, ifExists);
        MatchRecordDao.dropTable(db, ifExists);
        TeamMatchRecordDao.dropTable(db, ifExists);
        TeamDao.dropTable(db, ifExists);
        TeamMatchDao.dropTable(db, ifExists);
        TeamMemberDao.dropTable(db, ifExists);
        DeviceDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MatchDao.class);
        registerDaoClass(MatchRecordDao.class);
        registerDaoClass(TeamMatchRecordDao.class);
        registerDaoClass(TeamDao.class);
        registerDaoClass(TeamMatchDao.class);
        registerDaoClass(TeamMemberDao.class);
        registerDaoClass(DeviceDao.class);
    }

    public DaoSession newSession() {
        // Defaults to a session-level identity scope, so repeated loads of the same key within one
        // session return the same cached entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false, so this expects a database with none of the seven tables; any
            // existing table makes its CREATE TABLE statement fail.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops with ifExists true so that a table missing from the old schema does not abort
            // the upgrade, then recreates every table through onCreate.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
