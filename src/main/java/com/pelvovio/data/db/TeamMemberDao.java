/*
 * Maps TeamMember objects to the eight-column TEAM_MEMBER table, keyed by a text ID that the
 * entity supplies. The static methods create and drop the table. bindValues fills a statement from
 * an entity and leaves null strings as NULL, and the readEntity overloads build or refresh an
 * entity from a cursor row. Positions 0 to 7 are shared by the Properties ordinals, the column
 * list and the cursor offsets, and the bind indices are the same positions shifted up by one.
 */
package com.pelvovio.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pelvovio.data.bean.team.TeamMember;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "TEAM_MEMBER".
*/
public class TeamMemberDao extends AbstractDao<TeamMember, String> {

    /**
     * The createTable and dropTable strings repeat this name literally.
     */
    public static final String TABLENAME = "TEAM_MEMBER";

    /**
     * Properties of entity TeamMember.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as the primary key, and status is the only
         * primitive-backed one.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property TeamId = new Property(1, String.class, "teamId", false, "TEAM_ID");
        public final static Property UserId = new Property(2, String.class, "userId", false, "USER_ID");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property Avatar = new Property(5, String.class, "avatar", false, "AVATAR");
        public final static Property ShirtNumber = new Property(6, String.class, "shirtNumber", false, "SHIRT_NUMBER");
        public final static Property TeamPosition = new Property(7, String.class, "teamPosition", false, "TEAM_POSITION");
    };


    public TeamMemberDao(DaoConfig config) {
        super(config);
    }
    
    public TeamMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID and STATUS are NOT NULL; the other six columns are nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"TEAM_MEMBER\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"TEAM_ID\" TEXT," + // 1: teamId
                "\"USER_ID\" TEXT," + // 2: userId
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"NICK_NAME\" TEXT," + // 4: nickName
                "\"AVATAR\" TEXT," + // 5: avatar
                "\"SHIRT_NUMBER\" TEXT," + // 6: shirtNumber
                "\"TEAM_POSITION\" TEXT);"); // 7: teamPosition
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEAM_MEMBER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TeamMember entity) {
        // Clearing first makes each skipped String parameter NULL rather than leaving a value from
        // an earlier row.
        stmt.clearBindings();
 
        // A null id leaves index 1 unbound, so the NOT NULL constraint on ID rejects the insert.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String teamId = entity.getTeamId();
        if (teamId != null) {
            stmt.bindString(2, teamId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(3, userId);
        }
        // status is a primitive int, so it is bound on every call and widened to long.
        stmt.bindLong(4, entity.getStatus());
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(6, avatar);
        }
 
        String shirtNumber = entity.getShirtNumber();
        if (shirtNumber != null) {
            stmt.bindString(7, shirtNumber);
        }
 
        String teamPosition = entity.getTeamPosition();
        if (teamPosition != null) {
            stmt.bindString(8, teamPosition);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TeamMember entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns null when the ID column is NULL at the given offset.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public TeamMember readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the column positions.
        // With offset 0 the id comes from column 0 and teamPosition from column 7.
        TeamMember entity = new TeamMember(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // teamId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userId
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // avatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shirtNumber
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // teamPosition
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TeamMember entity, int offset) {
        // Overwrites all eight fields of an existing member in place, using the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTeamId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAvatar(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShirtNumber(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTeamPosition(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    @Override
    protected final String updateKeyAfterInsert(TeamMember entity, long rowId) {
        // The text key comes from the entity, so the SQLite row ID is ignored.
        return entity.getId();
    }
    
    @Override
    public String getKey(TeamMember entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TeamMember entity) {
        // True only when the entity already carries a text id, since this DAO does not generate
        // one.
        return entity.getId() != null;
    }

    @Override    
    protected final boolean isEntityUpdateable() {
        // Returns true for every member, consistent with the in-place readEntity overload that
        // sets each field.
        return true;
    }
    
}
