/*
 * Registers the three social DAOs against one database and creates sessions that share their
 * configs. OpenHelper creates all tables when a database file is first created. DevOpenHelper
 * drops and recreates them on a version change, unless a subclass overrides onUpgrade, as
 * SocialDB's does. Tables are created and dropped in the same order: CommentLike, DBWeibo,
 * MapResource.
 */
package com.torletor.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of the social schema (version 1): CommentLike, DBWeibo and MapResource.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this sends existing files at version 1 through onUpgrade on their next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CommentLikeDao.createTable(db, ifNotExists);
        DBWeiboDao.createTable(db, ifNotExists);
        MapResourceDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        CommentLikeDao.dropTable(db, ifExists);
        DBWeiboDao.dropTable(db, ifExists);
        MapResourceDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a plain Android database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered DAO gets a config in daoConfigMap, which every session built below
        // reuses.
        registerDaoClass(CommentLikeDao.class);
        registerDaoClass(DBWeiboDao.class);
        registerDaoClass(MapResourceDao.class);
    }

    public DaoSession newSession() {
        // The session identity scope caches loaded entities per session, so one row maps to one
        // object until the session is cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls createAllTables on the first open. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists false is enough here, since onCreate runs only for a new file.
            createAllTables(db, false);
        }
    }

    /** Drops all tables on upgrade (unless overridden). */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            // Recreating right after dropping leaves empty tables, so every stored row is lost on
            // upgrade.
            onCreate(db);
        }
    }
}
