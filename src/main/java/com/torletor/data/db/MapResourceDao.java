/*
 * Maps MapResource objects to rows of a six-column SQLite table through greenDAO. Properties,
 * createTable, the bind methods and the read methods all use the same column order: id,
 * resourceId, localUrl, remoteUrl, status, createTime. A column added or moved must therefore
 * change in all of them. On insert the entity is bound to a statement and the row id SQLite
 * assigns is written back into the entity; on load a cursor row is turned back into an entity.
 */
package com.torletor.data.db;

import android.database.Cursor;

import com.torletor.data.db.entity.MapResource;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MAP_RESOURCE".
*/
public class MapResourceDao extends AbstractDao<MapResource, Long> {

    public static final String TABLENAME = "MAP_RESOURCE";

    /**
     * Properties of entity MapResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's ordinal. In the read methods it is added to the
         * cursor offset, and in bindValues the statement index is this number plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ResourceId = new Property(1, long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property LocalUrl = new Property(2, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property RemoteUrl = new Property(3, String.class, "remoteUrl", false, "REMOTE_URL");
        public final static Property Status = new Property(4, int.class, "status", false, "STATUS");
        public final static Property CreateTime = new Property(5, String.class, "createTime", false, "CREATE_TIME");
    };


    public MapResourceDao(DaoConfig config) {
        super(config);
    }
    
    public MapResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MAP_RESOURCE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RESOURCE_ID\" INTEGER NOT NULL ," + // 1: resourceId
                "\"LOCAL_URL\" TEXT ," + // 2: localUrl
                "\"REMOTE_URL\" TEXT ," + // 3: remoteUrl
                "\"STATUS\" INTEGER NOT NULL ," + // 4: status
                "\"CREATE_TIME\" TEXT);"); // 5: createTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MAP_RESOURCE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MapResource entity) {
        // Statements are reused, so clearing first keeps a null field from carrying the previous
        // entity's value, and each field skipped below is bound as NULL. Example: id null,
        // resourceId 7, localUrl set, remoteUrl null and status 0 bind only indexes 2, 3 and 5,
        // and the null id lets AUTOINCREMENT pick the key.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResourceId());
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(3, localUrl);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(4, remoteUrl);
        }
        stmt.bindLong(5, entity.getStatus());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
    }

    @Override
    protected final void bindValues(android.database.sqlite.SQLiteStatement stmt, MapResource entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResourceId());
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(3, localUrl);
        }
 
        String remoteUrl = entity.getRemoteUrl();
        if (remoteUrl != null) {
            stmt.bindString(4, remoteUrl);
        }
        stmt.bindLong(5, entity.getStatus());
 
        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(6, createTime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key column is read
        // at offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MapResource readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull so they come back as null; resourceId and status
        // are NOT NULL and are read straight into primitives.
        MapResource entity = new MapResource(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
            cursor.getInt(offset + 4),
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MapResource entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResourceId(cursor.getLong(offset + 1));
        entity.setLocalUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRemoteUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.getInt(offset + 4));
        entity.setCreateTime(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MapResource entity, long rowId) {
        // For an INTEGER PRIMARY KEY column SQLite's rowid is the _id value, so the new key is
        // stored in the entity. A later update or delete of the same object then addresses this
        // row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MapResource entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MapResource entity) {
        // True only once the entity has an id, either from the caller or from
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Lets greenDAO run UPDATE statements for this table.
        return true;
    }
    
}
