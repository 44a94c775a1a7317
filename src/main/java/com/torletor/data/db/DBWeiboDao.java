/*
 * Maps DBWeibo rows to the DBWEIBO table. rowId is the local autoincrement key, remoteId and
 * status are NOT NULL integers held in primitive fields, and the other nine columns are nullable
 * text. bindValues writes an entity into a statement at parameter index ordinal + 1, readEntity
 * builds or refills an entity from cursor columns starting at offset, and updateKeyAfterInsert
 * stores the id SQLite assigned. createTable and dropTable are static, so DaoMaster and
 * BaseDB.upgradeDB can call them without an instance.
 */
package com.torletor.data.db;

import android.database.Cursor;

import com.torletor.data.db.entity.DBWeibo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DBWEIBO".
*/
public class DBWeiboDao extends AbstractDao<DBWeibo, Long> {

    /**
     * The same name that the CREATE and DROP statements quote.
     */
    public static final String TABLENAME = "DBWEIBO";

    /**
     * Properties of entity DBWeibo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * rowId is the primary key mapped to _id and is distinct from remoteId; getKey, hasKey and
         * updateKeyAfterInsert all use rowId.
         */
        public final static Property RowId = new Property(0, Long.class, "rowId", true, "_id");
        /**
         * Declared as a primitive long, matching the NOT NULL REMOTE_ID column, so it has no null
         * state.
         */
        public final static Property RemoteId = new Property(1, long.class, "remoteId", false, "REMOTE_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property OwnerAvatar = new Property(3, String.class, "ownerAvatar", false, "OWNER_AVATAR");
        public final static Property OwnerName = new Property(4, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property Description = new Property(5, String.class, "description", false, "DESCRIPTION");
        /**
         * A primitive int like remoteId, so an unset status is stored as 0.
         */
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property CreateTime = new Property(8, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Auth = new Property(9, String.class, "auth", false, "AUTH");
        public final static Property LongLat = new Property(10, String.class, "longLat", false, "LONG_LAT");
        /**
         * Ordinals run from 0 to 11 and must match the column order of createTable and the offsets
         * readEntity uses.
         */
        public final static Property AreaCode = new Property(11, String.class, "areaCode", false, "AREA_CODE");
    };


    public DBWeiboDao(DaoConfig config) {
        super(config);
    }
    
    public DBWeiboDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing a row id, even after the highest row is deleted,
        // unlike the COMMENT_LIKE key.
        db.execSQL("CREATE TABLE " + constraint + "\"DBWEIBO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: rowId
                "\"REMOTE_ID\" INTEGER NOT NULL ," + // 1: remoteId
                "\"USER_ID\" TEXT ," + // 2: userId
                "\"OWNER_AVATAR\" TEXT ," + // 3: ownerAvatar
                "\"OWNER_NAME\" TEXT ," + // 4: ownerName
                "\"DESCRIPTION\" TEXT ," + // 5: description
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"TYPE\" TEXT ," + // 7: type
                "\"CREATE_TIME\" TEXT ," + // 8: createTime
                "\"AUTH\" TEXT ," + // 9: auth
                "\"LONG_LAT\" TEXT ," + // 10: longLat
                "\"AREA_CODE\" TEXT);"); // 11: areaCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true lets BaseDB.upgradeDB and DevOpenHelper drop a table that may not exist
        // yet.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBWEIBO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBWeibo entity) {
        // Null text fields are skipped below, which leaves their parameters unbound. After
        // clearBindings those read as NULL instead of a value bound for an earlier entity.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            // Parameter indices are ordinal + 1, so rowId, ordinal 0, binds at 1. A null rowId
            // lets SQLite choose the key.
            stmt.bindLong(1, rowId);
        }
        // Bound unconditionally, since a primitive can't be null and the column is NOT NULL.
        stmt.bindLong(2, entity.getRemoteId());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String ownerAvatar = entity.getOwnerAvatar();
        if (ownerAvatar != null) {
            stmt.bindString(4, ownerAvatar);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(5, ownerName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        // The int is widened to a long, so for example status 2 binds as 2L at parameter 7.
        stmt.bindLong(7, entity.getStatus());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(10, auth);
        }
 
        String longLat = entity.getLongLat();
        if (longLat != null) {
            stmt.bindString(11, longLat);
        }
 
        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            // areaCode, ordinal 11, takes the last parameter, 12.
            stmt.bindString(12, areaCode);
        }
    }

    @Override
    protected final void bindValues(android.database.sqlite.SQLiteStatement stmt, DBWeibo entity) {
        // Same binding for an Android SQLiteStatement; a new column must be added to both
        // overloads.
        stmt.clearBindings();
 
        Long rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindLong(2, entity.getRemoteId());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
 
        String ownerAvatar = entity.getOwnerAvatar();
        if (ownerAvatar != null) {
            stmt.bindString(4, ownerAvatar);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(5, ownerName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(6, description);
        }
        stmt.bindLong(7, entity.getStatus());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(9, createTime);
        }
 
        String auth = entity.getAuth();
        if (auth != null) {
            stmt.bindString(10, auth);
        }
 
        String longLat = entity.getLongLat();
        if (longLat != null) {
            stmt.bindString(11, longLat);
        }
 
        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindString(12, areaCode);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, so with offset 3 it is read from
        // column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DBWeibo readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column order. For
        // example, with offset 0, OWNER_NAME comes from column 4.
        DBWeibo entity = new DBWeibo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
            cursor.getInt(offset + 6),
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11)
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBWeibo entity, int offset) {
        // Overwrites every field of the existing entity, nulls included, so no stale value
        // remains.
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // remoteId and status are read directly, without an isNull check, since their columns are
        // NOT NULL.
        entity.setRemoteId(cursor.getLong(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwnerAvatar(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOwnerName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDescription(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAuth(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLongLat(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAreaCode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DBWeibo entity, long rowId) {
        // Stores the SQLite row id in rowId so the entity can be updated or deleted by key
        // afterwards.
        entity.setRowId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBWeibo entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getRowId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBWeibo entity) {
        // Dereferences entity directly; true once rowId is set by the caller or by an insert.
        return entity.getRowId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Lets update calls write entities of this DAO.
        return true;
    }
    
}
