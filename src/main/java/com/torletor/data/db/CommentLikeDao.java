/*
 * Maps CommentLike entities to the COMMENT_LIKE table of three nullable columns. bindValues writes
 * an entity's fields into a statement, readEntity and readKey read them back from cursor columns,
 * and updateKeyAfterInsert stores the row id SQLite assigned. The static createTable and dropTable
 * serve DaoMaster and BaseDB.upgradeDB, which reaches them by reflection.
 */
package com.torletor.data.db;

import android.database.Cursor;

import com.torletor.data.db.entity.CommentLike;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "COMMENT_LIKE".
*/
public class CommentLikeDao extends AbstractDao<CommentLike, Long> {

    public static final String TABLENAME = "COMMENT_LIKE";

    /**
     * Properties of entity CommentLike.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position. For example, readEntity reads scope at offset
         * + 1, and bindValues binds it at index 2 because statement indices start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Scope = new Property(1, String.class, "scope", false, "SCOPE");
        public final static Property ScopeId = new Property(2, String.class, "scopeId", false, "SCOPE_ID");
    };


    public CommentLikeDao(DaoConfig config) {
        super(config);
    }
    
    public CommentLikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement skips an existing table instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse the id of a
        // deleted last row.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT_LIKE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCOPE\" TEXT ," + // 1: scope
                "\"SCOPE_ID\" TEXT);"); // 2: scopeId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT_LIKE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CommentLike entity) {
        // Null fields are skipped below, which leaves their parameters unbound. Clearing first
        // makes those parameters NULL instead of a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, id);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(2, scope);
        }
 
        String scopeId = entity.getScopeId();
        if (scopeId != null) {
            stmt.bindString(3, scopeId);
        }
    }

    /**
     * Same binding for an Android SQLiteStatement.
     */
    @Override
    protected final void bindValues(android.database.sqlite.SQLiteStatement stmt, CommentLike entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String scope = entity.getScope();
        if (scope != null) {
            stmt.bindString(2, scope);
        }
 
        String scopeId = entity.getScopeId();
        if (scopeId != null) {
            stmt.bindString(3, scopeId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, for example 0 for a plain
        // query. A NULL _id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public CommentLike readEntity(Cursor cursor, int offset) {
        CommentLike entity = new CommentLike(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, CommentLike entity, int offset) {
        // Refills an existing entity in place, mapping NULL to null as the constructor call above
        // does.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setScope(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setScopeId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(CommentLike entity, long rowId) {
        // Copies the new row id into the entity, so a CommentLike inserted with a null id has one
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(CommentLike entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CommentLike entity) {
        // True once the entity has an id, set either by the caller or by an insert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
