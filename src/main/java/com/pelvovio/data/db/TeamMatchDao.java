/*
 * Maps TeamMatch objects to rows of the SQLite table TEAM_MATCH through greenDAO's AbstractDao,
 * keyed by the String id column. createTable and dropTable manage the table. Both bindValues
 * overloads copy an entity's 46 fields into statement parameters 1 to 46 for inserts and updates.
 * The two readEntity methods rebuild or refresh an entity from a cursor row starting at a given
 * column offset. One column order runs through the Properties ordinals, the CREATE TABLE column
 * list, the bind indexes (ordinal plus one) and the cursor offsets (ordinal), so a column change
 * must be made in all of them at once.
 */
package com.pelvovio.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvovio.data.bean.match.TeamMatch;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TEAM_MATCH".
*/
public class TeamMatchDao extends AbstractDao<TeamMatch, String> {

    /**
     * Same name that createTable and dropTable write, quoted, into their SQL; the DAO's table name
     * comes in through the DaoConfig passed to the constructors.
     */
    public static final String TABLENAME = "TEAM_MATCH";

    /**
     * Properties of entity TeamMatch.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property with the primary-key flag set to true, which matches "ID"
         * TEXT PRIMARY KEY in createTable. Each ordinal is the column's cursor offset in
         * readEntity and is one less than its bind index: Id reads at offset + 0 and binds at
         * parameter 1.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Properties typed int or long map to INTEGER NOT NULL columns and are bound and read
         * without null checks. Properties typed String map to TEXT columns that allow NULL.
         */
        public final static Property Status = new Property(1, int.class, "status", false, "STATUS");
        public final static Property SubjectType = new Property(2, String.class, "subjectType", false, "SUBJECT_TYPE");
        /**
         * Score is held as a String and stored as TEXT, so any parsing into numbers happens
         * outside this DAO. For example, ordinal 3 binds at parameter 4 and reads at offset + 3.
         */
        public final static Property Score = new Property(3, String.class, "score", false, "SCORE");
        public final static Property HomeId = new Property(4, String.class, "homeId", false, "HOME_ID");
        public final static Property AwayId = new Property(5, String.class, "awayId", false, "AWAY_ID");
        /**
         * The four time properties from ordinal 6 to 9 are Java long values stored in INTEGER
         * columns. They bind at parameters 7 to 10.
         */
        public final static Property PlanStartTime = new Property(6, long.class, "planStartTime", false, "PLAN_START_TIME");
        public final static Property PlanEndTime = new Property(7, long.class, "planEndTime", false, "PLAN_END_TIME");
        public final static Property StartTime = new Property(8, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(9, long.class, "endTime", false, "END_TIME");
        public final static Property HomeAdmin = new Property(10, String.class, "homeAdmin", false, "HOME_ADMIN");
        public final static Property AwayAdmin = new Property(11, String.class, "awayAdmin", false, "AWAY_ADMIN");
        /**
         * SiteId and GroundId are long, unlike HomeId and AwayId, which are String. The Java type
         * chosen here decides whether bindLong or bindString is used and whether a null check
         * applies.
         */
        public final static Property SiteId = new Property(12, long.class, "siteId", false, "SITE_ID");
        public final static Property GroundId = new Property(13, long.class, "groundId", false, "GROUND_ID");
        public final static Property Creator = new Property(14, String.class, "creator", false, "CREATOR");
        public final static Property HomeName = new Property(15, String.class, "homeName", false, "HOME_NAME");
        public final static Property AwayName = new Property(16, String.class, "awayName", false, "AWAY_NAME");
        public final static Property SiteName = new Property(17, String.class, "siteName", false, "SITE_NAME");
        public final static Property ConfirmScoreId = new Property(18, String.class, "confirmScoreId", false, "CONFIRM_SCORE_ID");
        /**
         * ConfirmScore is an int stored as INTEGER NOT NULL. ConfirmScoreId at ordinal 18 is a
         * separate nullable TEXT column.
         */
        public final static Property ConfirmScore = new Property(19, int.class, "confirmScore", false, "CONFIRM_SCORE");
        public final static Property Remark = new Property(20, String.class, "remark", false, "REMARK");
        public final static Property HomeAdminPhone = new Property(21, String.class, "homeAdminPhone", false, "HOME_ADMIN_PHONE");
        public final static Property AwayAdminPhone = new Property(22, String.class, "awayAdminPhone", false, "AWAY_ADMIN_PHONE");
        public final static Property PlayerCount = new Property(23, int.class, "playerCount", false, "PLAYER_COUNT");
        public final static Property HomeBadge = new Property(24, String.class, "homeBadge", false, "HOME_BADGE");
        public final static Property AwayBadge = new Property(25, String.class, "awayBadge", false, "AWAY_BADGE");
        /**
         * Fee through GameType (ordinals 26 to 31) are six consecutive int columns. They are bound
         * back to back at parameters 27 to 32 with no null checks.
         */
        public final static Property Fee = new Property(26, int.class, "fee", false, "FEE");
        public final static Property FeeType = new Property(27, int.class, "feeType", false, "FEE_TYPE");
        public final static Property HomeUniform = new Property(28, int.class, "homeUniform", false, "HOME_UNIFORM");
        public final static Property AwayUniform = new Property(29, int.class, "awayUniform", false, "AWAY_UNIFORM");
        public final static Property GameRule = new Property(30, int.class, "gameRule", false, "GAME_RULE");
        public final static Property GameType = new Property(31, int.class, "gameType", false, "GAME_TYPE");
        public final static Property AreaCode = new Property(32, String.class, "areaCode", false, "AREA_CODE");
        /**
         * LongLat is a single TEXT column, so whatever combined coordinate format it holds is
         * neither split nor checked by this DAO.
         */
        public final static Property LongLat = new Property(33, String.class, "longLat", false, "LONG_LAT");
        public final static Property HomeFlag = new Property(34, int.class, "homeFlag", false, "HOME_FLAG");
        public final static Property AwayFlag = new Property(35, int.class, "awayFlag", false, "AWAY_FLAG");
        public final static Property Type = new Property(36, String.class, "type", false, "TYPE");
        public final static Property Tag = new Property(37, String.class, "tag", false, "TAG");
        public final static Property Name = new Property(38, String.class, "name", false, "NAME");
        public final static Property Poster = new Property(39, String.class, "poster", false, "POSTER");
        public final static Property ApplyStartTime = new Property(40, long.class, "applyStartTime", false, "APPLY_START_TIME");
        public final static Property ApplyEndTime = new Property(41, long.class, "applyEndTime", false, "APPLY_END_TIME");
        public final static Property ApplyLimit = new Property(42, int.class, "applyLimit", false, "APPLY_LIMIT");
        public final static Property Feature = new Property(43, int.class, "feature", false, "FEATURE");
        public final static Property Events = new Property(44, String.class, "events", false, "EVENTS");
        /**
         * Extra is the highest ordinal, 45, so the table has 46 columns and the statements bind
         * parameters 1 through 46. A new column would take ordinal 46 and bind index 47
         * everywhere.
         */
        public final static Property Extra = new Property(45, String.class, "extra", false, "EXTRA");
    };


    /**
     * Builds the DAO from the table configuration alone, without a session.
     */
    public TeamMatchDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Same as the single-argument constructor, but also attaches the owning DaoSession, which
     * AbstractDao keeps.
     */
    public TeamMatchDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing. With false, SQLite raises an error if TEAM_MATCH already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared in ordinal order. Every int or long property gets NOT NULL, and
        // String ones other than ID stay nullable. Renaming or reordering a column here without
        // matching Properties, the bind indexes and the cursor offsets would silently shift values
        // into the wrong fields.
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_MATCH\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"STATUS\" INTEGER NOT NULL ," + // 1: status
                "\"SUBJECT_TYPE\" TEXT," + // 2: subjectType
                "\"SCORE\" TEXT," + // 3: score
                "\"HOME_ID\" TEXT," + // 4: homeId
                "\"AWAY_ID\" TEXT," + // 5: awayId
                "\"PLAN_START_TIME\" INTEGER NOT NULL ," + // 6: planStartTime
                "\"PLAN_END_TIME\" INTEGER NOT NULL ," + // 7: planEndTime
                "\"START_TIME\" INTEGER NOT NULL ," + // 8: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 9: endTime
                "\"HOME_ADMIN\" TEXT," + // 10: homeAdmin
                "\"AWAY_ADMIN\" TEXT," + // 11: awayAdmin
                "\"SITE_ID\" INTEGER NOT NULL ," + // 12: siteId
                "\"GROUND_ID\" INTEGER NOT NULL ," + // 13: groundId
                "\"CREATOR\" TEXT," + // 14: creator
                "\"HOME_NAME\" TEXT," + // 15: homeName
                "\"AWAY_NAME\" TEXT," + // 16: awayName
                "\"SITE_NAME\" TEXT," + // 17: siteName
                "\"CONFIRM_SCORE_ID\" TEXT," + // 18: confirmScoreId
                "\"CONFIRM_SCORE\" INTEGER NOT NULL ," + // 19: confirmScore
                "\"REMARK\" TEXT," + // 20: remark
                "\"HOME_ADMIN_PHONE\" TEXT," + // 21: homeAdminPhone
                "\"AWAY_ADMIN_PHONE\" TEXT," + // 22: awayAdminPhone
                "\"PLAYER_COUNT\" INTEGER NOT NULL ," + // 23: playerCount
                "\"HOME_BADGE\" TEXT," + // 24: homeBadge
                "\"AWAY_BADGE\" TEXT," + // 25: awayBadge
                "\"FEE\" INTEGER NOT NULL ," + // 26: fee
                "\"FEE_TYPE\" INTEGER NOT NULL ," + // 27: feeType
                "\"HOME_UNIFORM\" INTEGER NOT NULL ," + // 28: homeUniform
                "\"AWAY_UNIFORM\" INTEGER NOT NULL ," + // 29: awayUniform
                "\"GAME_RULE\" INTEGER NOT NULL ," + // 30: gameRule
                "\"GAME_TYPE\" INTEGER NOT NULL ," + // 31: gameType
                "\"AREA_CODE\" TEXT," + // 32: areaCode
                "\"LONG_LAT\" TEXT," + // 33: longLat
                "\"HOME_FLAG\" INTEGER NOT NULL ," + // 34: homeFlag
                "\"AWAY_FLAG\" INTEGER NOT NULL ," + // 35: awayFlag
                "\"TYPE\" TEXT," + // 36: type
                "\"TAG\" TEXT," + // 37: tag
                "\"NAME\" TEXT," + // 38: name
                "\"POSTER\" TEXT," + // 39: poster
                "\"APPLY_START_TIME\" INTEGER NOT NULL ," + // 40: applyStartTime
                "\"APPLY_END_TIME\" INTEGER NOT NULL ," + // 41: applyEndTime
                "\"APPLY_LIMIT\" INTEGER NOT NULL ," + // 42: applyLimit
                "\"FEATURE\" INTEGER NOT NULL ," + // 43: feature
                "\"EVENTS\" TEXT," + // 44: events
                "\"EXTRA\" TEXT);"); // 45: extra
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table raises an SQLite error. With true, the
        // call is a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_MATCH\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamMatch entity) {
        // The statement object is reused across entities, and null String fields skip their bind
        // call. Clearing first leaves those parameters NULL. Without it, a null remark, for
        // example, would keep the previous entity's remark at index 21.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL after the clear. Because ID is declared PRIMARY KEY
        // NOT NULL, SQLite then rejects the statement with a constraint error.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        // Primitive getters are bound on every call, with int values widened to long by bindLong,
        // so these NOT NULL columns always receive a value.
        stmt.bindLong(2, entity.getStatus());
 
        String subjectType = entity.getSubjectType();
        if (subjectType != null) {
            stmt.bindString(3, subjectType);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(4, score);
        }
 
        String homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindString(5, homeId);
        }
 
        String awayId = entity.getAwayId();
        if (awayId != null) {
            stmt.bindString(6, awayId);
        }
        // The four long times go to parameters 7 through 10, one above their ordinals 6 through 9.
        stmt.bindLong(7, entity.getPlanStartTime());
        stmt.bindLong(8, entity.getPlanEndTime());
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getEndTime());
 
        String homeAdmin = entity.getHomeAdmin();
        if (homeAdmin != null) {
            stmt.bindString(11, homeAdmin);
        }
 
        String awayAdmin = entity.getAwayAdmin();
        if (awayAdmin != null) {
            stmt.bindString(12, awayAdmin);
        }
        // SiteId and GroundId are longs, so they are bound directly at 13 and 14 with no null
        // branch.
        stmt.bindLong(13, entity.getSiteId());
        stmt.bindLong(14, entity.getGroundId());
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(15, creator);
        }
 
        String homeName = entity.getHomeName();
        if (homeName != null) {
            stmt.bindString(16, homeName);
        }
 
        String awayName = entity.getAwayName();
        if (awayName != null) {
            stmt.bindString(17, awayName);
        }
 
        String siteName = entity.getSiteName();
        if (siteName != null) {
            stmt.bindString(18, siteName);
        }
 
        // ConfirmScoreId (parameter 19) and ConfirmScore (parameter 20) are bound independently. A
        // null id leaves 19 NULL while 20 still gets the int.
        String confirmScoreId = entity.getConfirmScoreId();
        if (confirmScoreId != null) {
            stmt.bindString(19, confirmScoreId);
        }
        stmt.bindLong(20, entity.getConfirmScore());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(21, remark);
        }
 
        String homeAdminPhone = entity.getHomeAdminPhone();
        if (homeAdminPhone != null) {
            stmt.bindString(22, homeAdminPhone);
        }
 
        String awayAdminPhone = entity.getAwayAdminPhone();
        if (awayAdminPhone != null) {
            stmt.bindString(23, awayAdminPhone);
        }
        stmt.bindLong(24, entity.getPlayerCount());
 
        String homeBadge = entity.getHomeBadge();
        if (homeBadge != null) {
            stmt.bindString(25, homeBadge);
        }
 
        String awayBadge = entity.getAwayBadge();
        if (awayBadge != null) {
            stmt.bindString(26, awayBadge);
        }
        // Fee, FeeType, the two uniform values, GameRule and GameType fill parameters 27 through
        // 32 in ordinal order.
        stmt.bindLong(27, entity.getFee());
        stmt.bindLong(28, entity.getFeeType());
        stmt.bindLong(29, entity.getHomeUniform());
        stmt.bindLong(30, entity.getAwayUniform());
        stmt.bindLong(31, entity.getGameRule());
        stmt.bindLong(32, entity.getGameType());
 
        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindString(33, areaCode);
        }
 
        String longLat = entity.getLongLat();
        if (longLat != null) {
            stmt.bindString(34, longLat);
        }
        stmt.bindLong(35, entity.getHomeFlag());
        stmt.bindLong(36, entity.getAwayFlag());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(37, type);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(38, tag);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(39, name);
        }
 
        String poster = entity.getPoster();
        if (poster != null) {
            stmt.bindString(40, poster);
        }
        // Apply window times and the apply limit and feature ints go to 41 through 44, matching
        // ordinals 40 through 43.
        stmt.bindLong(41, entity.getApplyStartTime());
        stmt.bindLong(42, entity.getApplyEndTime());
        stmt.bindLong(43, entity.getApplyLimit());
        stmt.bindLong(44, entity.getFeature());
 
        String events = entity.getEvents();
        if (events != null) {
            stmt.bindString(45, events);
        }
 
        // Extra is the last parameter, 46. A statement compiled for this table expects exactly 46
        // parameters, so a new column must also be appended here and in the other overload.
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(46, extra);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamMatch entity) {
        // Same binding as the DatabaseStatement overload, index for index, but for Android's
        // SQLiteStatement. The two bodies must stay identical, or rows written through one path
        // would differ from the other.
        stmt.clearBindings();
 
        // As in the other overload, a null id leaves parameter 1 NULL, and the NOT NULL primary
        // key then rejects the row.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        stmt.bindLong(2, entity.getStatus());
 
        String subjectType = entity.getSubjectType();
        if (subjectType != null) {
            stmt.bindString(3, subjectType);
        }
 
        String score = entity.getScore();
        if (score != null) {
            stmt.bindString(4, score);
        }
 
        String homeId = entity.getHomeId();
        if (homeId != null) {
            stmt.bindString(5, homeId);
        }
 
        String awayId = entity.getAwayId();
        if (awayId != null) {
            stmt.bindString(6, awayId);
        }
        stmt.bindLong(7, entity.getPlanStartTime());
        stmt.bindLong(8, entity.getPlanEndTime());
        stmt.bindLong(9, entity.getStartTime());
        stmt.bindLong(10, entity.getEndTime());
 
        String homeAdmin = entity.getHomeAdmin();
        if (homeAdmin != null) {
            stmt.bindString(11, homeAdmin);
        }
 
        String awayAdmin = entity.getAwayAdmin();
        if (awayAdmin != null) {
            stmt.bindString(12, awayAdmin);
        }
        stmt.bindLong(13, entity.getSiteId());
        stmt.bindLong(14, entity.getGroundId());
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(15, creator);
        }
 
        String homeName = entity.getHomeName();
        if (homeName != null) {
            stmt.bindString(16, homeName);
        }
 
        String awayName = entity.getAwayName();
        if (awayName != null) {
            stmt.bindString(17, awayName);
        }
 
        String siteName = entity.getSiteName();
        if (siteName != null) {
            stmt.bindString(18, siteName);
        }
 
        String confirmScoreId = entity.getConfirmScoreId();
        if (confirmScoreId != null) {
            stmt.bindString(19, confirmScoreId);
        }
        stmt.bindLong(20, entity.getConfirmScore());
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(21, remark);
        }
 
        String homeAdminPhone = entity.getHomeAdminPhone();
        if (homeAdminPhone != null) {
            stmt.bindString(22, homeAdminPhone);
        }
 
        String awayAdminPhone = entity.getAwayAdminPhone();
        if (awayAdminPhone != null) {
            stmt.bindString(23, awayAdminPhone);
        }
        // PlayerCount is an int bound at 24, right after the three nullable strings from 21 to 23.
        stmt.bindLong(24, entity.getPlayerCount());
 
        String homeBadge = entity.getHomeBadge();
        if (homeBadge != null) {
            stmt.bindString(25, homeBadge);
        }
 
        String awayBadge = entity.getAwayBadge();
        if (awayBadge != null) {
            stmt.bindString(26, awayBadge);
        }
        stmt.bindLong(27, entity.getFee());
        stmt.bindLong(28, entity.getFeeType());
        stmt.bindLong(29, entity.getHomeUniform());
        stmt.bindLong(30, entity.getAwayUniform());
        stmt.bindLong(31, entity.getGameRule());
        stmt.bindLong(32, entity.getGameType());
 
        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindString(33, areaCode);
        }
 
        String longLat = entity.getLongLat();
        if (longLat != null) {
            stmt.bindString(34, longLat);
        }
        stmt.bindLong(35, entity.getHomeFlag());
        stmt.bindLong(36, entity.getAwayFlag());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(37, type);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(38, tag);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(39, name);
        }
 
        String poster = entity.getPoster();
        if (poster != null) {
            stmt.bindString(40, poster);
        }
        stmt.bindLong(41, entity.getApplyStartTime());
        stmt.bindLong(42, entity.getApplyEndTime());
        stmt.bindLong(43, entity.getApplyLimit());
        stmt.bindLong(44, entity.getFeature());
 
        String events = entity.getEvents();
        if (events != null) {
            stmt.bindString(45, events);
        }
 
        String extra = entity.getExtra();
        if (extra != null) {
            // Last binding at index 46 mirrors the other overload.
            stmt.bindString(46, extra);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the ID column. Adding offset to each column lets the entity's columns start
        // at any position in a wider row, such as a join where other columns come first. A NULL ID
        // returns null rather than an empty string.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeamMatch readEntity(Cursor cursor, int offset) {
        // Arguments are passed positionally, so their order must match the TeamMatch constructor's
        // parameter order exactly. A mismatch between two same-typed neighbours, such as homeName
        // and awayName, would still compile but swap the values. Primitive columns are read
        // without an isNull check because createTable declares them NOT NULL.
        TeamMatch entity = new TeamMatch(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.getInt(offset + 1), // status
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subjectType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // score
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // homeId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // awayId
            cursor.getLong(offset + 6), // planStartTime
            cursor.getLong(offset + 7), // planEndTime
            cursor.getLong(offset + 8), // startTime
            cursor.getLong(offset + 9), // endTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // homeAdmin
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // awayAdmin
            cursor.getLong(offset + 12), // siteId
            cursor.getLong(offset + 13), // groundId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // creator
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // homeName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // awayName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // siteName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // confirmScoreId
            cursor.getInt(offset + 19), // confirmScore
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // remark
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // homeAdminPhone
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // awayAdminPhone
            cursor.getInt(offset + 23), // playerCount
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // homeBadge
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // awayBadge
            cursor.getInt(offset + 26), // fee
            cursor.getInt(offset + 27), // feeType
            cursor.getInt(offset + 28), // homeUniform
            cursor.getInt(offset + 29), // awayUniform
            cursor.getInt(offset + 30), // gameRule
            cursor.getInt(offset + 31), // gameType
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // areaCode
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // longLat
            cursor.getInt(offset + 34), // homeFlag
            cursor.getInt(offset + 35), // awayFlag
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // type
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // tag
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // name
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // poster
            cursor.getLong(offset + 40), // applyStartTime
            cursor.getLong(offset + 41), // applyEndTime
            cursor.getInt(offset + 42), // applyLimit
            cursor.getInt(offset + 43), // feature
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // events
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45) // extra
        );
        // A new instance is returned for each call. Any identity caching is up to AbstractDao, not
        // this method.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeamMatch entity, int offset) {
        // Fills an existing instance in place instead of allocating one, so callers holding this
        // object see the reloaded values. Every field is overwritten, including setting Strings to
        // null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setSubjectType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setScore(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHomeId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAwayId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Longs read with getLong at offsets 6 to 9, the same positions the constructor path uses.
        entity.setPlanStartTime(cursor.getLong(offset + 6));
        entity.setPlanEndTime(cursor.getLong(offset + 7));
        entity.setStartTime(cursor.getLong(offset + 8));
        entity.setEndTime(cursor.getLong(offset + 9));
        entity.setHomeAdmin(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAwayAdmin(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSiteId(cursor.getLong(offset + 12));
        entity.setGroundId(cursor.getLong(offset + 13));
        entity.setCreator(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setHomeName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAwayName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSiteName(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setConfirmScoreId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setConfirmScore(cursor.getInt(offset + 19));
        entity.setRemark(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setHomeAdminPhone(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAwayAdminPhone(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setPlayerCount(cursor.getInt(offset + 23));
        entity.setHomeBadge(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setAwayBadge(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Offsets 26 through 31 restore the six int fields bound at parameters 27 through 32.
        entity.setFee(cursor.getInt(offset + 26));
        entity.setFeeType(cursor.getInt(offset + 27));
        entity.setHomeUniform(cursor.getInt(offset + 28));
        entity.setAwayUniform(cursor.getInt(offset + 29));
        entity.setGameRule(cursor.getInt(offset + 30));
        entity.setGameType(cursor.getInt(offset + 31));
        entity.setAreaCode(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setLongLat(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setHomeFlag(cursor.getInt(offset + 34));
        entity.setAwayFlag(cursor.getInt(offset + 35));
        entity.setType(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setTag(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setName(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setPoster(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setApplyStartTime(cursor.getLong(offset + 40));
        entity.setApplyEndTime(cursor.getLong(offset + 41));
        entity.setApplyLimit(cursor.getInt(offset + 42));
        entity.setFeature(cursor.getInt(offset + 43));
        entity.setEvents(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        // The last field, Extra, is read at offset 45 from the final column of the 46.
        entity.setExtra(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(TeamMatch entity, long rowId) {
        // The key is the TEXT ID column, not SQLite's rowid. rowId is ignored, and the entity's
        // own id is returned unchanged, so ids must be assigned before insert.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TeamMatch entity) {
        // A null entity yields a null key instead of an exception. Otherwise the key is whatever
        // id the entity carries, which may itself be null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(TeamMatch entity) {
        // An entity counts as keyed only when its id is non-null. An empty-string id still counts
        // as a key here.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that TeamMatch rows may be updated through this DAO, so
        // update calls use bindValues against the existing row.
        return true;
    }
    
}
