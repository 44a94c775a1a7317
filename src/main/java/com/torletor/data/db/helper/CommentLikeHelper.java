package com.torletor.data.db.helper;

import android.text.TextUtils;

import com.torletor.data.DataAccess;
import com.torletor.data.db.CommentLikeDao;
import com.torletor.data.db.entity.CommentLike;

/**
 * Helper of the relation table of likes
 */

public class CommentLikeHelper extends DataAccess<CommentLikeDao> {

    /**
     * Created eagerly; the private constructor keeps this the only instance.
     */
    private static final CommentLikeHelper INSTANCE = new CommentLikeHelper();

    private CommentLikeHelper() {

    }


    public static CommentLikeHelper getInstance() {
        return INSTANCE;
    }


    /**
     * Returns null when no DAO is available or no row matches. greenDAO's unique() throws if more
     * than one row has the same scope and scopeId.
     */
    public CommentLike getLikeRecord(String scope, String scopeId) {
        CommentLikeDao dao = getDao();
        if (dao == null) {
            return null;
        }

        return dao.queryBuilder().where(CommentLikeDao.Properties.Scope.eq(scope),
                CommentLikeDao.Properties.ScopeId.eq(scopeId)).build().unique();
    }

    /**
     * Query if user has liked the object of the given scope
     *
     * @param scope   The object type
     * @param scopeId ID of comment, football, player etc.
     * @return true if user has liked the object, false otherwise
     */
    public boolean hasLiked(String scope, String scopeId) {
        CommentLikeDao dao = getDao();
        if (dao == null) {
            return false;
        }

        // Counts matching rows rather than loading them. Any count above zero means liked.
        return !(dao.queryBuilder().where(CommentLikeDao.Properties.Scope.eq(scope),
                CommentLikeDao.Properties.ScopeId.eq(scopeId)).buildCount().count() <= 0);
    }

    /**
     * @param like     Like relation, must not be null
     * @param noDelete Let the system know to insert or delete relation record: if noDelete == true, insert; otherwise, delete
     */
    public void setLike(CommentLike like, boolean noDelete) {
        CommentLikeDao dao = getDao();
        if (dao == null) {
            return;
        }

        // A positive id deletes that row by key. Otherwise scope and scopeId must both be
        // non-empty, and every row with that pair is removed.
        if (!noDelete) {
            if (like.getId() > 0) {
                dao.delete(like);

            } else if (TextUtils.isEmpty(like.getScope()) || TextUtils.isEmpty(like.getScopeId())) {
                throw new IllegalArgumentException("You must provide scope and scopeId at the same time.");

            } else {
                // A bulk delete leaves already-loaded CommentLike entities attached to the DAO's
                // identity scope.
                dao.queryBuilder().where(CommentLikeDao.Properties.Scope.eq(like.getScope()),
                        CommentLikeDao.Properties.ScopeId.eq(like.getScopeId())).buildDelete()
                        .executeDeleteWithoutDetachingEntities();
            }

        } else {
            dao.insert(like);
        }
    }
}
