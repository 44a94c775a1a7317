/*
 * Maps TeamMatchRecord objects to rows of the 22-column TEAM_MATCH_RECORD table, keyed by a
 * primitive long id stored in an INTEGER PRIMARY KEY column. createTable and dropTable manage the
 * schema, bindValues writes an entity into a statement, and the readEntity overloads build or
 * refresh an entity from a cursor row. The Properties ordinals, the CREATE TABLE list and the
 * cursor offsets share the same positions, and each bind index is one higher. The string-keyed
 * DAOs skip a null key, but this DAO binds the id on every call and writes the insert's row ID
 * back into the entity afterwards.
 */
package com.pelvovio.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvovio.data.bean.match.TeamMatchRecord;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TEAM_MATCH_RECORD".
*/
public class TeamMatchRecordDao extends AbstractDao<TeamMatchRecord, Long> {

    /**
     * The createTable and dropTable strings repeat this name literally, so renaming the table
     * means changing them too.
     */
    public static final String TABLENAME = "TEAM_MATCH_RECORD";

    /**
     * Properties of entity TeamMatchRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is a primitive long, so the field always holds some value and there is no
         * null-key state; that is why hasKey cannot answer.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Nickname = new Property(2, String.class, "nickname", false, "NICKNAME");
        public final static Property Distance = new Property(3, long.class, "distance", false, "DISTANCE");
        public final static Property StartTime = new Property(4, long.class, "startTime", false, "START_TIME");
        public final static Property UploadTime = new Property(5, long.class, "uploadTime", false, "UPLOAD_TIME");
        public final static Property AverageVelocity = new Property(6, int.class, "averageVelocity", false, "AVERAGE_VELOCITY");
        public final static Property MaxVelocity = new Property(7, int.class, "maxVelocity", false, "MAX_VELOCITY");
        public final static Property Calories = new Property(8, int.class, "calories", false, "CALORIES");
        public final static Property MaxSurgingRun = new Property(9, int.class, "maxSurgingRun", false, "MAX_SURGING_RUN");
        public final static Property VelocityChartUrl = new Property(10, String.class, "velocityChartUrl", false, "VELOCITY_CHART_URL");
        public final static Property RangeChartUrl = new Property(11, String.class, "rangeChartUrl", false, "RANGE_CHART_URL");
        public final static Property DataUrl = new Property(12, String.class, "dataUrl", false, "DATA_URL");
        public final static Property DeviceId = new Property(13, long.class, "deviceId", false, "DEVICE_ID");
        public final static Property GroundId = new Property(14, long.class, "groundId", false, "GROUND_ID");
        public final static Property UserId = new Property(15, String.class, "userId", false, "USER_ID");
        public final static Property Status = new Property(16, int.class, "status", false, "STATUS");
        public final static Property TeamId = new Property(17, String.class, "teamId", false, "TEAM_ID");
        public final static Property TeamPosition = new Property(18, String.class, "teamPosition", false, "TEAM_POSITION");
        public final static Property ShirtNum = new Property(19, String.class, "shirtNum", false, "SHIRT_NUM");
        public final static Property GameId = new Property(20, String.class, "gameId", false, "GAME_ID");
        public final static Property Duration = new Property(21, int.class, "duration", false, "DURATION");
    };


    public TeamMatchRecordDao(DaoConfig config) {
        super(config);
    }
    
    public TeamMatchRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is an alias for the table's rowid, so the row ID
        // passed to updateKeyAfterInsert equals the stored id. The twelve primitive-backed columns
        // are NOT NULL, and the ten String fields map to nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_MATCH_RECORD\" (" +
                "\"ID\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"NICKNAME\" TEXT," + // 2: nickname
                "\"DISTANCE\" INTEGER NOT NULL ," + // 3: distance
                "\"START_TIME\" INTEGER NOT NULL ," + // 4: startTime
                "\"UPLOAD_TIME\" INTEGER NOT NULL ," + // 5: uploadTime
                "\"AVERAGE_VELOCITY\" INTEGER NOT NULL ," + // 6: averageVelocity
                "\"MAX_VELOCITY\" INTEGER NOT NULL ," + // 7: maxVelocity
                "\"CALORIES\" INTEGER NOT NULL ," + // 8: calories
                "\"MAX_SURGING_RUN\" INTEGER NOT NULL ," + // 9: maxSurgingRun
                "\"VELOCITY_CHART_URL\" TEXT," + // 10: velocityChartUrl
                "\"RANGE_CHART_URL\" TEXT," + // 11: rangeChartUrl
                "\"DATA_URL\" TEXT," + // 12: dataUrl
                "\"DEVICE_ID\" INTEGER NOT NULL ," + // 13: deviceId
                "\"GROUND_ID\" INTEGER NOT NULL ," + // 14: groundId
                "\"USER_ID\" TEXT," + // 15: userId
                "\"STATUS\" INTEGER NOT NULL ," + // 16: status
                "\"TEAM_ID\" TEXT," + // 17: teamId
                "\"TEAM_POSITION\" TEXT," + // 18: teamPosition
                "\"SHIRT_NUM\" TEXT," + // 19: shirtNum
                "\"GAME_ID\" TEXT," + // 20: gameId
                "\"DURATION\" INTEGER NOT NULL);"); // 21: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL raise an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_MATCH_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamMatchRecord entity) {
        // Clearing first means any String left unbound below is stored as NULL instead of keeping
        // a value from a previously bound row.
        stmt.clearBindings();
        // The id is bound on every call, so the insert stores whatever value the entity holds. A
        // plain insert of a second record with an id that already exists fails the primary-key
        // constraint.
        stmt.bindLong(1, entity.getId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String nickname = entity.getNickname();
        if (nickname != null) {
            stmt.bindString(3, nickname);
        }
        stmt.bindLong(4, entity.getDistance());
        stmt.bindLong(5, entity.getStartTime());
        stmt.bindLong(6, entity.getUploadTime());
        // The int fields widen to long for binding, and readEntity narrows them back with getInt.
        stmt.bindLong(7, entity.getAverageVelocity());
        stmt.bindLong(8, entity.getMaxVelocity());
        stmt.bindLong(9, entity.getCalories());
        stmt.bindLong(10, entity.getMaxSurgingRun());
 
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
        stmt.bindLong(14, entity.getDeviceId());
        stmt.bindLong(15, entity.getGroundId());
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(16, userId);
        }
        stmt.bindLong(17, entity.getStatus());
 
        String teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindString(18, teamId);
        }
 
        String teamPosition = entity.getTeamPosition();
        if (teamPosition != null) {
            stmt.bindString(19, teamPosition);
        }
 
        String shirtNum = entity.getShirtNum();
        if (shirtNum != null) {
            stmt.bindString(20, shirtNum);
        }
 
        String gameId = entity.getGameId();
        if (gameId != null) {
            stmt.bindString(21, gameId);
        }
        // duration is the last column, at position 21, so it binds at index 22.
        stmt.bindLong(22, entity.getDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamMatchRecord entity) {
        // Wraps the raw SQLiteStatement so the DatabaseStatement overload above does all the
        // binding.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key without a NULL check because the ID column is declared NOT NULL; the
        // result is boxed to match the Long key type.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public TeamMatchRecord readEntity(Cursor cursor, int offset) {
        // The constructor arguments run in column order, from offset plus 0 to offset plus 21.
        // With offset 0, distance is read from column 3 and duration from column 21. Only String
        // columns are checked with isNull first.
        TeamMatchRecord entity = new TeamMatchRecord(
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickname
            cursor.getLong(offset + 3), // distance
            cursor.getLong(offset + 4), // startTime
            cursor.getLong(offset + 5), // uploadTime
            cursor.getInt(offset + 6), // averageVelocity
            cursor.getInt(offset + 7), // maxVelocity
            cursor.getInt(offset + 8), // calories
            cursor.getInt(offset + 9), // maxSurgingRun
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // velocityChartUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // rangeChartUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // dataUrl
            cursor.getLong(offset + 13), // deviceId
            cursor.getLong(offset + 14), // groundId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // userId
            cursor.getInt(offset + 16), // status
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // teamId
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // teamPosition
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // shirtNum
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // gameId
            cursor.getInt(offset + 21) // duration
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TeamMatchRecord entity, int offset) {
        // Overwrites every field of an existing record in place, key included, using the same
        // offsets as the constructor path.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickname(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDistance(cursor.getLong(offset + 3));
        entity.setStartTime(cursor.getLong(offset + 4));
        entity.setUploadTime(cursor.getLong(offset + 5));
        entity.setAverageVelocity(cursor.getInt(offset + 6));
        entity.setMaxVelocity(cursor.getInt(offset + 7));
        entity.setCalories(cursor.getInt(offset + 8));
        entity.setMaxSurgingRun(cursor.getInt(offset + 9));
        entity.setVelocityChartUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setRangeChartUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDataUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDeviceId(cursor.getLong(offset + 13));
        entity.setGroundId(cursor.getLong(offset + 14));
        entity.setUserId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setStatus(cursor.getInt(offset + 16));
        entity.setTeamId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTeamPosition(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setShirtNum(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setGameId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDuration(cursor.getInt(offset + 21));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TeamMatchRecord entity, long rowId) {
        // Copies the new row ID into the entity and returns it as the key. Because ID is the rowid
        // alias, an entity inserted with id 42 gets row ID 42, so the value does not change.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TeamMatchRecord entity) {
        // The primitive id is autoboxed to Long, and a null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamMatchRecord entity) {
        // Throws on every call: with a primitive key there is no null value that would show
        // whether a key has been assigned.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returns true for every record, matching the setters that the in-place readEntity
        // overload uses.
        return true;
    }
    
}
