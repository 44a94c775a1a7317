/*
 * Maps Team objects to rows of the 25-column TEAM table through greenDAO's AbstractDao, using a
 * text ID as the key. The static createTable and dropTable methods manage the schema. bindValues
 * copies an entity's fields into an insert or update statement, and the two readEntity overloads
 * copy a cursor row into a new or an existing Team. Each column has one position that is shared by
 * four things: the Properties ordinal, its place in the CREATE TABLE list, its cursor offset, and
 * its bind index, which is the position plus one. A column that is added or moved must change in
 * all four places. The database never generates the key; the entity must carry it before it is
 * inserted.
 */
package com.pelvovio.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvovio.data.bean.team.Team;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TEAM".
*/
public class TeamDao extends AbstractDao<Team, String> {

    /**
     * The createTable and dropTable SQL strings spell out this same name literally, so renaming
     * the table means editing those strings as well.
     */
    public static final String TABLENAME = "TEAM";

    /**
     * Properties of entity Team.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes a column position, a Java type, a field name, a primary-key flag and
         * a column name. Id is the only one flagged true. The position is the cursor offset that
         * readEntity uses and is one less than the bind index in bindValues.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Badge = new Property(2, String.class, "badge", false, "BADGE");
        public final static Property Creator = new Property(3, String.class, "creator", false, "CREATOR");
        /**
         * Primitive long and int properties like this one map to INTEGER NOT NULL columns, because
         * the field can never hold null.
         */
        public final static Property CreateTime = new Property(4, long.class, "createTime", false, "CREATE_TIME");
        public final static Property Admin = new Property(5, String.class, "admin", false, "ADMIN");
        public final static Property Captain = new Property(6, String.class, "captain", false, "CAPTAIN");
        public final static Property CaptainName = new Property(7, String.class, "captainName", false, "CAPTAIN_NAME");
        public final static Property AreaCode = new Property(8, String.class, "areaCode", false, "AREA_CODE");
        public final static Property LongLat = new Property(9, String.class, "longLat", false, "LONG_LAT");
        public final static Property SiteId = new Property(10, long.class, "siteId", false, "SITE_ID");
        public final static Property SiteName = new Property(11, String.class, "siteName", false, "SITE_NAME");
        public final static Property HomeUniform = new Property(12, int.class, "homeUniform", false, "HOME_UNIFORM");
        public final static Property AwayUniform = new Property(13, int.class, "awayUniform", false, "AWAY_UNIFORM");
        public final static Property EstablishmentTime = new Property(14, long.class, "establishmentTime", false, "ESTABLISHMENT_TIME");
        public final static Property Introduction = new Property(15, String.class, "introduction", false, "INTRODUCTION");
        public final static Property TeamNumber = new Property(16, int.class, "teamNumber", false, "TEAM_NUMBER");
        public final static Property TeamType = new Property(17, int.class, "teamType", false, "TEAM_TYPE");
        public final static Property Tag = new Property(18, String.class, "tag", false, "TAG");
        public final static Property InvitationCode = new Property(19, String.class, "invitationCode", false, "INVITATION_CODE");
        public final static Property Win = new Property(20, String.class, "win", false, "WIN");
        public final static Property Draw = new Property(21, String.class, "draw", false, "DRAW");
        public final static Property Lose = new Property(22, String.class, "lose", false, "LOSE");
        public final static Property Count = new Property(23, int.class, "count", false, "COUNT");
        public final static Property Home = new Property(24, String.class, "home", false, "HOME");
    };


    public TeamDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This overload hands the owning DaoSession to AbstractDao along with the config.
     */
    public TeamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "TEAM" (...), so running
        // it against a database that already has the table does nothing instead of raising an
        // error. The trailing space keeps the clause apart from the table name.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID and the primitive-backed columns are NOT NULL. Every String field maps to a
        // nullable TEXT column, which matches the null checks in bindValues and the isNull checks
        // in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"BADGE\" TEXT," + // 2: badge
                "\"CREATOR\" TEXT," + // 3: creator
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 4: createTime
                "\"ADMIN\" TEXT," + // 5: admin
                "\"CAPTAIN\" TEXT," + // 6: captain
                "\"CAPTAIN_NAME\" TEXT," + // 7: captainName
                "\"AREA_CODE\" TEXT," + // 8: areaCode
                "\"LONG_LAT\" TEXT," + // 9: longLat
                "\"SITE_ID\" INTEGER NOT NULL ," + // 10: siteId
                "\"SITE_NAME\" TEXT," + // 11: siteName
                "\"HOME_UNIFORM\" INTEGER NOT NULL ," + // 12: homeUniform
                "\"AWAY_UNIFORM\" INTEGER NOT NULL ," + // 13: awayUniform
                "\"ESTABLISHMENT_TIME\" INTEGER NOT NULL ," + // 14: establishmentTime
                "\"INTRODUCTION\" TEXT," + // 15: introduction
                "\"TEAM_NUMBER\" INTEGER NOT NULL ," + // 16: teamNumber
                "\"TEAM_TYPE\" INTEGER NOT NULL ," + // 17: teamType
                "\"TAG\" TEXT," + // 18: tag
                "\"INVITATION_CODE\" TEXT," + // 19: invitationCode
                "\"WIN\" TEXT," + // 20: win
                "\"DRAW\" TEXT," + // 21: draw
                "\"LOSE\" TEXT," + // 22: lose
                "\"COUNT\" INTEGER NOT NULL ," + // 23: count
                "\"HOME\" TEXT);"); // 24: home
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL raises an SQL error when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Team entity) {
        // A statement may be reused from one row to the next, so clearing first makes every
        // parameter skipped below go in as NULL instead of keeping the previous row's value. For
        // example, a Team with a null badge bound after one that had a badge stores NULL in BADGE.
        stmt.clearBindings();
 
        // Bind indices are one-based: id has position 0 and binds at index 1. A null id leaves the
        // parameter NULL, and the ID column's NOT NULL constraint then rejects the insert.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String badge = entity.getBadge();
        if (badge != null) {
            stmt.bindString(3, badge);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(4, creator);
        }
        // Primitive fields are bound every time, since there is no null case to skip.
        stmt.bindLong(5, entity.getCreateTime());
 
        String admin = entity.getAdmin();
        if (admin != null) {
            stmt.bindString(6, admin);
        }
 
        String captain = entity.getCaptain();
        if (captain != null) {
            stmt.bindString(7, captain);
        }
 
        String captainName = entity.getCaptainName();
        if (captainName != null) {
            stmt.bindString(8, captainName);
        }
 
        String areaCode = entity.getAreaCode();
        if (areaCode != null) {
            stmt.bindString(9, areaCode);
        }
 
        String longLat = entity.getLongLat();
        if (longLat != null) {
            stmt.bindString(10, longLat);
        }
        stmt.bindLong(11, entity.getSiteId());
 
        String siteName = entity.getSiteName();
        if (siteName != null) {
            stmt.bindString(12, siteName);
        }
        // The int uniform values widen to long for bindLong, and readEntity reads them back with
        // getInt.
        stmt.bindLong(13, entity.getHomeUniform());
        stmt.bindLong(14, entity.getAwayUniform());
        stmt.bindLong(15, entity.getEstablishmentTime());
 
        String introduction = entity.getIntroduction();
        if (introduction != null) {
            stmt.bindString(16, introduction);
        }
        stmt.bindLong(17, entity.getTeamNumber());
        stmt.bindLong(18, entity.getTeamType());
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(19, tag);
        }
 
        String invitationCode = entity.getInvitationCode();
        if (invitationCode != null) {
            stmt.bindString(20, invitationCode);
        }
 
        String win = entity.getWin();
        if (win != null) {
            stmt.bindString(21, win);
        }
 
        String draw = entity.getDraw();
        if (draw != null) {
            stmt.bindString(22, draw);
        }
 
        String lose = entity.getLose();
        if (lose != null) {
            stmt.bindString(23, lose);
        }
        stmt.bindLong(24, entity.getCount());
 
        String home = entity.getHome();
        if (home != null) {
            stmt.bindString(25, home);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Team entity) {
        // Wrapping the raw SQLiteStatement lets the DatabaseStatement overload above do the
        // binding for both statement types.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, and returns null when ID is NULL in that
        // row.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public Team readEntity(Cursor cursor, int offset) {
        // The arguments follow the Team constructor's parameter order, which must match the column
        // positions. The offset shifts every read so a row can be read from a later column: with
        // offset 5, id comes from column 5 and name from column 6. Primitive columns skip the
        // isNull check because the schema declares them NOT NULL.
        Team entity = new Team(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // badge
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // creator
            cursor.getLong(offset + 4), // createTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // admin
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // captain
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // captainName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // areaCode
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // longLat
            cursor.getLong(offset + 10), // siteId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // siteName
            cursor.getInt(offset + 12), // homeUniform
            cursor.getInt(offset + 13), // awayUniform
            cursor.getLong(offset + 14), // establishmentTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // introduction
            cursor.getInt(offset + 16), // teamNumber
            cursor.getInt(offset + 17), // teamType
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tag
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // invitationCode
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // win
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // draw
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // lose
            cursor.getInt(offset + 23), // count
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // home
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Team entity, int offset) {
        // Uses the same column mapping as the constructor path but overwrites every field of an
        // existing Team in place, including its key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBadge(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreator(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCreateTime(cursor.getLong(offset + 4));
        entity.setAdmin(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCaptain(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCaptainName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAreaCode(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLongLat(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSiteId(cursor.getLong(offset + 10));
        entity.setSiteName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setHomeUniform(cursor.getInt(offset + 12));
        entity.setAwayUniform(cursor.getInt(offset + 13));
        entity.setEstablishmentTime(cursor.getLong(offset + 14));
        entity.setIntroduction(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTeamNumber(cursor.getInt(offset + 16));
        entity.setTeamType(cursor.getInt(offset + 17));
        entity.setTag(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setInvitationCode(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setWin(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setDraw(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLose(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCount(cursor.getInt(offset + 23));
        entity.setHome(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Team entity, long rowId) {
        // The entity supplies the text key, so the SQLite row ID from the insert is ignored and
        // the entity is left unchanged.
        return entity.getId();
    }
    
    @Override
    public String getKey(Team entity) {
        // Returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Team entity) {
        // True only once the entity carries an id, since this DAO has no way to produce a text key
        // itself.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // The constant true applies to every Team, whatever state it is in; it pairs with the
        // setters that the in-place readEntity overload calls.
        return true;
    }
    
}
