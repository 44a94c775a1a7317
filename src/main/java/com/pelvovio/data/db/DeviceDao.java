/*
 * Maps Device objects to the DEVICE table for greenDAO. The static createTable and dropTable
 * methods hold the table SQL. bindValues writes an entity into a statement for insert or update,
 * and readEntity and readKey turn a cursor row back into a Device or its key. Eight columns in a
 * fixed order tie Properties, the CREATE statement, bind positions and cursor offsets together, so
 * a column change must touch all four.
 */
package com.pelvovio.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvovio.data.bean.others.Device;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DEVICE".
*/
public class DeviceDao extends AbstractDao<Device, Long> {

    public static final String TABLENAME = "DEVICE";

    /**
     * Properties of entity Device.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primitive long key device_id; each Property ordinal equals the cursor
         * offset used when reading that column.
         */
        public final static Property DeviceId = new Property(0, long.class, "device_id", true, "DEVICE_ID");
        public final static Property DeviceName = new Property(1, String.class, "device_name", false, "DEVICE_NAME");
        public final static Property DeviceType = new Property(2, long.class, "device_type", false, "DEVICE_TYPE");
        public final static Property DeviceAddress = new Property(3, String.class, "device_address", false, "DEVICE_ADDRESS");
        public final static Property BindTime = new Property(4, long.class, "bind_time", false, "BIND_TIME");
        public final static Property DeviceVerifyCode = new Property(5, long.class, "device_verify_code", false, "DEVICE_VERIFY_CODE");
        /**
         * Only device_electricity uses boxed Long, matching the only numeric column that may hold
         * NULL.
         */
        public final static Property DeviceElectricity = new Property(6, Long.class, "device_electricity", false, "DEVICE_ELECTRICITY");
        public final static Property UserId = new Property(7, String.class, "user_id", false, "USER_ID");
    };


    public DeviceDao(DaoConfig config) {
        super(config);
    }
    
    public DeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // DEVICE_ID as INTEGER PRIMARY KEY aliases the SQLite rowid, so the device id is the row's
        // rowid.
        db.execSQL("CREATE TABLE " + constraint + "\"DEVICE\" (" +
                "\"DEVICE_ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: device_id
                "\"DEVICE_NAME\" TEXT," + // 1: device_name
                "\"DEVICE_TYPE\" INTEGER NOT NULL ," + // 2: device_type
                "\"DEVICE_ADDRESS\" TEXT," + // 3: device_address
                "\"BIND_TIME\" INTEGER NOT NULL ," + // 4: bind_time
                "\"DEVICE_VERIFY_CODE\" INTEGER NOT NULL ," + // 5: device_verify_code
                "\"DEVICE_ELECTRICITY\" INTEGER," + // 6: device_electricity
                "\"USER_ID\" TEXT);"); // 7: user_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Device entity) {
        // Clears earlier bindings first because greenDAO reuses prepared statements. A null field
        // is skipped below and would otherwise keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
        // Bind positions are 1-based while Property ordinals are 0-based, so ordinal 0 binds at 1
        // and user_id, ordinal 7, binds at 8.
        stmt.bindLong(1, entity.getDevice_id());
 
        String device_name = entity.getDevice_name();
        if (device_name != null) {
            stmt.bindString(2, device_name);
        }
        stmt.bindLong(3, entity.getDevice_type());
 
        String device_address = entity.getDevice_address();
        if (device_address != null) {
            stmt.bindString(4, device_address);
        }
        stmt.bindLong(5, entity.getBind_time());
        stmt.bindLong(6, entity.getDevice_verify_code());
 
        Long device_electricity = entity.getDevice_electricity();
        if (device_electricity != null) {
            stmt.bindLong(7, device_electricity);
        }
 
        String user_id = entity.getUser_id();
        if (user_id != null) {
            stmt.bindString(8, user_id);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Device entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is NOT NULL, so it is read without a null check.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public Device readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, one per column from offset through
        // offset + 7. Nullable columns are tested with isNull so that a NULL becomes null.
        Device entity = new Device(
            cursor.getLong(offset + 0), // device_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // device_name
            cursor.getLong(offset + 2), // device_type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // device_address
            cursor.getLong(offset + 4), // bind_time
            cursor.getLong(offset + 5), // device_verify_code
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // device_electricity
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // user_id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Device entity, int offset) {
        // Fills an existing Device in place with the same column mapping as the constructor form
        // above.
        entity.setDevice_id(cursor.getLong(offset + 0));
        entity.setDevice_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDevice_type(cursor.getLong(offset + 2));
        entity.setDevice_address(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBind_time(cursor.getLong(offset + 4));
        entity.setDevice_verify_code(cursor.getLong(offset + 5));
        entity.setDevice_electricity(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setUser_id(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(Device entity, long rowId) {
        // Copies the insert's rowId into device_id. Because the key column aliases the rowid, this
        // equals the id that was bound; for example, binding 42 yields rowId 42.
        entity.setDevice_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(Device entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getDevice_id();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Device entity) {
        // Throws on every call; with a primitive key there is no unset state to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
