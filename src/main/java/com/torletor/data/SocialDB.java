/*
 * Opens the current user's social database and connects its DAOs to the shared helper singletons.
 * build lets BaseDB open the file through createDB, then gives each helper its DAO from the
 * session. close clears the session's cached entities before BaseDB closes the file. Version
 * upgrades go through BaseDB.upgradeDB over the tables getTables lists.
 */
package com.torletor.data;

import android.content.Context;
import android.text.TextUtils;

import com.dortera.transo.util.MD5Util;
import com.torletor.SocialContext;
import com.torletor.data.db.BaseDB;
import com.torletor.data.db.CommentLikeDao;
import com.torletor.data.db.DBWeiboDao;
import com.torletor.data.db.DaoMaster;
import com.torletor.data.db.DaoSession;
import com.torletor.data.db.MapResourceDao;
import com.torletor.data.db.helper.CommentLikeHelper;
import com.torletor.data.db.helper.ResOperator;
import com.torletor.data.db.helper.WeiboHelper;

import org.greenrobot.greendao.database.Database;

/**
 * The social tables (likes, feed drafts and their resources) of the current user, in a file
 * named by the MD5 of the user id plus "social".
 */
public class SocialDB extends BaseDB<DaoMaster, DaoSession> {
    private static final String DB_NAME_SUFFIX = "social";

    @Override
    public void build() {
        super.build();

        DaoSession session = getSession();
        // Runs on every build call that returns normally, even when super.build kept an existing
        // session, so the helpers point at this session's DAOs.
        CommentLikeHelper.getInstance().setDao(session.getCommentLikeDao());
        WeiboHelper.getInstance().setDao(session.getDBWeiboDao());
        ResOperator.getInstance().setDao(session.getMapResourceDao());
    }

    @Override
    public synchronized void close() {
        DaoSession session = getSession();
        if (session != null) {
            session.clear();
        }
        super.close();
    }

    @Override
    protected DaoMaster createDB(Context context) {
        String userId = SocialContext.getInstance().getCurrentUserId();
        // TextUtils.isEmpty treats both a null id and an empty id as not logged in; throwing here
        // leaves build without a session.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalStateException("Null userId, not login");
        }
        // Records the owning user, which getId returns later.
        setId(userId);
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,
                MD5Util.MD5(userId) + DB_NAME_SUFFIX) {
            @Override
            public void onUpgrade(Database db, int oldVersion, int newVersion) {
                // Replaces DevOpenHelper's drop-all with upgradeDB. The cast depends on this
                // helper's raw database being an Android SQLiteDatabase.
                upgradeDB((android.database.sqlite.SQLiteDatabase) db.getRawDatabase(), oldVersion, newVersion);
            }
        };
        return new DaoMaster(helper.getWritableDb());
    }

    @Override
    public Class[] getTables() {
        return new Class[] { CommentLikeDao.class, DBWeiboDao.class, MapResourceDao.class };
    }
}
