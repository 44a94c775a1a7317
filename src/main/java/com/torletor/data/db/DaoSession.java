/*
 * Builds one greenDAO session over a database for three entity types: CommentLike, DBWeibo and
 * MapResource. The constructor copies each DAO's shared config and gives the copy an identity
 * scope of the requested type. It then builds the DAO on that copy and registers it under its
 * entity class, so the session's generic entity calls can find it. clear() empties those three
 * scopes, and the getters hand out the DAOs built here.
 */
package com.torletor.data.db;

import com.torletor.data.db.entity.CommentLike;
import com.torletor.data.db.entity.DBWeibo;
import com.torletor.data.db.entity.MapResource;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {
    private final DaoConfig commentLikeDaoConfig;
    private final DaoConfig dBWeiboDaoConfig;
    private final DaoConfig mapResourceDaoConfig;

    private final CommentLikeDao commentLikeDao;
    private final DBWeiboDao dBWeiboDao;
    private final MapResourceDao mapResourceDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // daoConfigMap must hold an entry for each of the three DAO classes, or get returns null
        // and clone throws. Cloning keeps this session's identity scope apart from other sessions
        // built from the same map.
        commentLikeDaoConfig = daoConfigMap.get(CommentLikeDao.class).clone();
        commentLikeDaoConfig.initIdentityScope(type);
        dBWeiboDaoConfig = daoConfigMap.get(DBWeiboDao.class).clone();
        dBWeiboDaoConfig.initIdentityScope(type);
        mapResourceDaoConfig = daoConfigMap.get(MapResourceDao.class).clone();
        mapResourceDaoConfig.initIdentityScope(type);

        commentLikeDao = new CommentLikeDao(commentLikeDaoConfig, this);
        dBWeiboDao = new DBWeiboDao(dBWeiboDaoConfig, this);
        mapResourceDao = new MapResourceDao(mapResourceDaoConfig, this);

        registerDao(CommentLike.class, commentLikeDao);
        registerDao(DBWeibo.class, dBWeiboDao);
        registerDao(MapResource.class, mapResourceDao);
    }

    public void clear() {
        commentLikeDaoConfig.clearIdentityScope();
        dBWeiboDaoConfig.clearIdentityScope();
        mapResourceDaoConfig.clearIdentityScope();
    }

    public CommentLikeDao getCommentLikeDao() {
        return commentLikeDao;
    }

    public DBWeiboDao getDBWeiboDao() {
        return dBWeiboDao;
    }

    public MapResourceDao getMapResourceDao() {
        return mapResourceDao;
    }
}
