/*
 * Holds one master and session pair and opens it lazily. build calls the subclass's createDB once
 * until close. close shuts the database and drops both references, so the next build opens it
 * again. upgradeDB can be called by a subclass's open helper on a version change, as SocialDB
 * does.
 */
package com.torletor.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torletor.SocialContext;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;

import java.lang.reflect.Method;

/**
 * A greenDAO database of one user. build opens it (through createDB) and starts a session;
 * upgradeDB drops and recreates the tables that getTables lists.
 */
public abstract class BaseDB<MASTER extends AbstractDaoMaster, SESSION extends AbstractDaoSession> {
    private MASTER mMaster;
    private SESSION mSession;
    private String mId;

    @SuppressWarnings("unchecked")
    public synchronized void build() {
        // A non-null session means the database is already open, so repeated build calls reuse it.
        if (mSession == null) {
            mMaster = createDB(SocialContext.getAppContext());
            mSession = (SESSION) mMaster.newSession();
        }
    }

    public synchronized void close() {
        if (mMaster != null) {
            mMaster.getDatabase().close();
        }
        // Clearing both fields lets build reopen through createDB, which may then pick a different
        // user.
        mMaster = null;
        mSession = null;
    }

    /**
     * Not synchronized; returns null before build and after close.
     */
    public SESSION getSession() {
        return mSession;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    protected abstract MASTER createDB(Context context);

    /**
     * The DAO classes of this database; each has static createTable and dropTable(Database, boolean).
     */
    public abstract Class[] getTables();

    protected void upgradeDB(SQLiteDatabase db, int oldVersion, int newVersion) {
        Database database = new StandardDatabase(db);
        for (Class table : getTables()) {
            try {
                Method drop = table.getMethod("dropTable", Database.class, boolean.class);
                // The methods are static, so the receiver is null. Dropping with ifExists true
                // tolerates a missing table, and createTable with false expects the table to be
                // gone.
                drop.invoke(null, database, true);
                Method create = table.getMethod("createTable", Database.class, boolean.class);
                create.invoke(null, database, false);
            } catch (Exception e) {
                // Any reflection or SQL failure stops the upgrade at that table, for example "Fail
                // to upgrade table CommentLikeDao".
                throw new IllegalStateException("Fail to upgrade table " + table.getSimpleName(), e);
            }
        }
    }
}
