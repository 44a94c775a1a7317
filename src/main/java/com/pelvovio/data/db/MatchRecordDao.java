/*
 * Maps MatchRecord objects to the MATCH_RECORD table for greenDAO: fifteen columns in a single
 * order shared by Properties, the CREATE statement, bind positions and cursor offsets. The key id
 * is a primitive long bound on every insert, so ids come from the entity rather than from SQLite.
 * Five values are ints in Java, stored in INTEGER columns and read back with getInt, and five are
 * nullable text.
 */
package com.pelvovio.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvovio.data.bean.match.MatchRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "MATCH_RECORD".
*/
public class MatchRecordDao extends AbstractDao<MatchRecord, Long> {

    public static final String TABLENAME = "MATCH_RECORD";

    /**
     * Properties of entity MatchRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Property ordinals run from 0 to 14 and double as cursor offsets; the matching bind
         * position is always ordinal + 1.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Distance = new Property(2, long.class, "distance", false, "DISTANCE");
        /**
         * Property names here are camelCase while column names are upper snake case, for example
         * uploadTime maps to UPLOAD_TIME; queries built from Properties use the column name.
         */
        public final static Property UploadTime = new Property(3, long.class, "uploadTime", false, "UPLOAD_TIME");
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        /**
         * Ordinals 5 to 9 are int properties whose columns are INTEGER NOT NULL and are read with
         * getInt. Values stay within 32-bit range because bindLong receives them from an int.
         */
        public final static Property Duration = new Property(5, int.class, "duration", false, "DURATION");
        public final static Property AverageVelocity = new Property(6, int.class, "averageVelocity", false, "AVERAGE_VELOCITY");
        public final static Property MaxVelocity = new Property(7, int.class, "maxVelocity", false, "MAX_VELOCITY");
        public final static Property Calories = new Property(8, int.class, "calories", false, "CALORIES");
        public final static Property MaxRush = new Property(9, int.class, "maxRush", false, "MAX_RUSH");
        public final static Property VelocityChartUrl = new Property(10, String.class, "velocityChartUrl", false, "VELOCITY_CHART_URL");
        public final static Property RangeChartUrl = new Property(11, String.class, "rangeChartUrl", false, "RANGE_CHART_URL");
        public final static Property DataUrl = new Property(12, String.class, "dataUrl", false, "DATA_URL");
        public final static Property GroundId = new Property(13, long.class, "groundId", false, "GROUND_ID");
        public final static Property GameId = new Property(14, String.class, "gameId", false, "GAME_ID");
    };


    public MatchRecordDao(DaoConfig config) {
        super(config);
    }
    
    public MatchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Ten columns carry NOT NULL, namely every numeric column including the id; only the five
        // text columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"MATCH_RECORD\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"DISTANCE\" INTEGER NOT NULL ," + // 2: distance
                "\"UPLOAD_TIME\" INTEGER NOT NULL ," + // 3: uploadTime
                "\"START_TIME\" INTEGER NOT NULL ," + // 4: startTime
                "\"DURATION\" INTEGER NOT NULL ," + // 5: duration
                "\"AVERAGE_VELOCITY\" INTEGER NOT NULL ," + // 6: averageVelocity
                "\"MAX_VELOCITY\" INTEGER NOT NULL ," + // 7: maxVelocity
                "\"CALORIES\" INTEGER NOT NULL ," + // 8: calories
                "\"MAX_RUSH\" INTEGER NOT NULL ," + // 9: maxRush
                "\"VELOCITY_CHART_URL\" TEXT," + // 10: velocityChartUrl
                "\"RANGE_CHART_URL\" TEXT," + // 11: rangeChartUrl
                "\"DATA_URL\" TEXT," + // 12: dataUrl
                "\"GROUND_ID\" INTEGER NOT NULL ," + // 13: groundId
                "\"GAME_ID\" TEXT);"); // 14: gameId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATCH_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MatchRecord entity) {
        // Clears bindings so that any of the five text fields that is null binds as NULL instead
        // of a value left from the statement's last use.
        stmt.clearBindings();
        // The id is always bound, so inserting two records with the same id makes the second
        // insert fail on the primary key, while insertOrReplace overwrites the row.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getDistance());
        stmt.bindLong(4, entity.getUploadTime());
        stmt.bindLong(5, entity.getStartTime());
        // int getters widen to long for bindLong; duration is bound at position 6 because its
        // ordinal is 5.
        stmt.bindLong(6, entity.getDuration());
        stmt.bindLong(7, entity.getAverageVelocity());
        stmt.bindLong(8, entity.getMaxVelocity());
        stmt.bindLong(9, entity.getCalories());
        stmt.bindLong(10, entity.getMaxRush());
 
        String velocityChartUrl = entity.getVelocityChartUrl();
        if (velocityChartUrl != null) {
            stmt.bindString(11, velocityChartUrl);
        }
 
        String rangeChartUrl = entity.getRangeChartUrl();
        if (rangeChartUrl != null) {
            stmt.bindString(12, rangeChartUrl);
        }
 
        String dataUrl = entity.getDataUrl();
        if (dataUrl != null) {
            stmt.bindString(13, dataUrl);
        }
        // groundId, ordinal 13, binds at 14 even though it follows three text fields, since
        // positions are fixed whether or not those fields were bound.
        stmt.bindLong(14, entity.getGroundId());
 
        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(15, gameId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MatchRecord entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key with getLong and no null check, as the column is NOT NULL.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public MatchRecord readEntity(Cursor cursor, int offset) {
        // Builds the entity through the all-fields constructor in column order; with offset 0, the
        // text field gameId comes from column 14, the last one.
        MatchRecord entity = new MatchRecord(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // distance
            cursor.getLong(offset + 3), // uploadTime
            cursor.getLong(offset + 4), // startTime
            cursor.getInt(offset + 5), // duration
            cursor.getInt(offset + 6), // averageVelocity
            cursor.getInt(offset + 7), // maxVelocity
            cursor.getInt(offset + 8), // calories
            cursor.getInt(offset + 9), // maxRush
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // velocityChartUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // rangeChartUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // dataUrl
            cursor.getLong(offset + 13), // groundId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // gameId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MatchRecord entity, int offset) {
        // Refreshes an existing record in place with the same offsets as the constructor form,
        // overwriting every field including the id.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDistance(cursor.getLong(offset + 2));
        entity.setUploadTime(cursor.getLong(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setDuration(cursor.getInt(offset + 5));
        entity.setAverageVelocity(cursor.getInt(offset + 6));
        entity.setMaxVelocity(cursor.getInt(offset + 7));
        entity.setCalories(cursor.getInt(offset + 8));
        entity.setMaxRush(cursor.getInt(offset + 9));
        entity.setVelocityChartUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRangeChartUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDataUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGroundId(cursor.getLong(offset + 13));
        entity.setGameId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(MatchRecord entity, long rowId) {
        // Stores the rowId in id. Because ID is INTEGER PRIMARY KEY it aliases the rowid, so this
        // equals the id that was bound.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MatchRecord entity) {
        // Returns the id boxed as a Long, or null for a null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MatchRecord entity) {
        // Always throws: a primitive long key has no unset value to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // True, so entities of this type may be updated in place through this DAO.
        return true;
    }
    
}
