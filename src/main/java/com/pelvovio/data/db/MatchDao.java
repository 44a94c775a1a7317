/*
 * Maps Match objects to the MATCH table for greenDAO: six columns whose order is shared by
 * Properties, the CREATE statement, bind positions and cursor offsets. Unlike the device and
 * record tables, the key here is a nullable Long, so a Match can be inserted without an id and
 * receive the one SQLite assigns.
 */
package com.pelvovio.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvovio.data.bean.match.Match;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MATCH".
*/
public class MatchDao extends AbstractDao<Match, Long> {

    public static final String TABLENAME = "MATCH";

    /**
     * Properties of entity Match.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Boxed Long key, so null means the entity has not been stored yet; hasKey tests exactly
         * this.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property DataPath = new Property(1, String.class, "data_path", false, "DATA_PATH");
        public final static Property DeviceId = new Property(2, long.class, "device_id", false, "DEVICE_ID");
        public final static Property Status = new Property(3, long.class, "status", false, "STATUS");
        public final static Property GetTime = new Property(4, long.class, "get_time", false, "GET_TIME");
        public final static Property UploadUrl = new Property(5, String.class, "upload_url", false, "UPLOAD_URL");
    };


    public MatchDao(DaoConfig config) {
        super(config);
    }
    
    public MatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is INTEGER PRIMARY KEY without NOT NULL, so inserting a NULL id lets SQLite pick the
        // next rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"MATCH\" (" +
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"DATA_PATH\" TEXT," + // 1: data_path
                "\"DEVICE_ID\" INTEGER NOT NULL ," + // 2: device_id
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"GET_TIME\" INTEGER NOT NULL ," + // 4: get_time
                "\"UPLOAD_URL\" TEXT);"); // 5: upload_url
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATCH\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Match entity) {
        // Clearing first matters: a skipped slot must end up NULL, not keep a value bound for an
        // earlier entity on a reused statement.
        stmt.clearBindings();
 
        // A null id leaves position 1 unbound, that is NULL, so SQLite assigns the key and
        // updateKeyAfterInsert writes it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String data_path = entity.getData_path();
        if (data_path != null) {
            stmt.bindString(2, data_path);
        }
        stmt.bindLong(3, entity.getDevice_id());
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getGet_time());
 
        String upload_url = entity.getUpload_url();
        if (upload_url != null) {
            stmt.bindString(6, upload_url);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Match entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key may be NULL, so it is read with an isNull check, unlike in the device and record
        // DAOs.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public Match readEntity(Cursor cursor, int offset) {
        // Columns 0, 1 and 5 are nullable and checked with isNull; device_id, status and get_time
        // are NOT NULL and read directly.
        Match entity = new Match(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // data_path
            cursor.getLong(offset + 2), // device_id
            cursor.getLong(offset + 3), // status
            cursor.getLong(offset + 4), // get_time
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // upload_url
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Match entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setData_path(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevice_id(cursor.getLong(offset + 2));
        entity.setStatus(cursor.getLong(offset + 3));
        entity.setGet_time(cursor.getLong(offset + 4));
        entity.setUpload_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Match entity, long rowId) {
        // For example, a Match with a null id inserted into a table whose largest rowid is 7
        // normally gets rowId 8, which is stored back into the entity here.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Match entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Match entity) {
        // Returns true only for a non-null id, so a fresh Match counts as unsaved. Unlike getKey,
        // a null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
