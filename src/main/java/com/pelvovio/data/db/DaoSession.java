/*
 * Per-session holder for the seven greenDAO DAOs. The constructor clones each DAO configuration
 * from the map DaoMaster built and gives each clone its own identity scope of the requested type.
 * It then builds each DAO on its clone and registers it under its entity class. Getters hand out
 * these DAO instances, and clear empties every identity scope at once.
 */
package com.pelvovio.data.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import com.pelvovio.data.bean.match.Match;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.bean.others.Device;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Clones owned by this session; their identity scopes are separate from those of other
     * sessions made by the same DaoMaster.
     */
    private final DaoConfig matchDaoConfig;
    private final DaoConfig matchRecordDaoConfig;
    private final DaoConfig teamMatchRecordDaoConfig;
    private final DaoConfig teamDaoConfig;
    private final DaoConfig teamMatchDaoConfig;
    private final DaoConfig teamMemberDaoConfig;
    private final DaoConfig deviceDaoConfig;

    private final MatchDao matchDao;
    private final MatchRecordDao matchRecordDao;
    private final TeamMatchRecordDao teamMatchRecordDao;
    private final TeamDao teamDao;
    private final TeamMatchDao teamMatchDao;
    private final TeamMemberDao teamMemberDao;
    private final DeviceDao deviceDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the master's shared config untouched, so initIdentityScope here changes
        // only this session. get returns null for a DAO class the master never registered, and
        // clone would then throw NullPointerException.
        matchDaoConfig = daoConfigMap.get(MatchDao.class).clone();
        matchDaoConfig.initIdentityScope(type);

        matchRecordDaoConfig = daoConfigMap.get(MatchRecordDao.class).clone();
        matchRecordDaoConfig.initIdentityScope(type);

        teamMatchRecordDaoConfig = daoConfigMap.get(TeamMatchRecordDao.class).clone();
        teamMatchRecordDaoConfig.initIdentityScope(type);

        teamDaoConfig = daoConfigMap.get(TeamDao.class).clone();
        teamDaoConfig.initIdentityScope(type);

        teamMatchDaoConfig = daoConfigMap.get(TeamMatchDao.class).clone();
        teamMatchDaoConfig.initIdentityScope(type);

        teamMemberDaoConfig = daoConfigMap.get(TeamMemberDao.class).clone();
        teamMemberDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        // Every DAO needs its config's identity scope set first, which the block above guarantees.
        matchDao = new MatchDao(matchDaoConfig, this);
        matchRecordDao = new MatchRecordDao(matchRecordDaoConfig, this);
        teamMatchRecordDao = new TeamMatchRecordDao(teamMatchRecordDaoConfig, this);
        teamDao = new TeamDao(teamDaoConfig, this);
        teamMatchDao = new TeamMatchDao(teamMatchDaoConfig, this);
        teamMemberDao = new TeamMemberDao(teamMemberDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);

        // Maps each entity class to its DAO so the session's generic entity calls, such as insert
        // on an entity object, find the right DAO; an unregistered class has no DAO here.
        registerDao(Match.class, matchDao);
        registerDao(MatchRecord.class, matchRecordDao);
        registerDao(TeamMatchRecord.class, teamMatchRecordDao);
        registerDao(Team.class, teamDao);
        registerDao(TeamMatch.class, teamMatchDao);
        registerDao(TeamMember.class, teamMemberDao);
        registerDao(Device.class, deviceDao);
    }
    
    /**
     * Empties the identity caches only; rows stay in the database, and later loads build fresh
     * entity objects from them.
     */
    public void clear() {
        matchDaoConfig.clearIdentityScope();
        matchRecordDaoConfig.clearIdentityScope();
        teamMatchRecordDaoConfig.clearIdentityScope();
        teamDaoConfig.clearIdentityScope();
        teamMatchDaoConfig.clearIdentityScope();
        teamMemberDaoConfig.clearIdentityScope();
        deviceDaoConfig.clearIdentityScope();
    }

    public MatchDao getMatchDao() {
        return matchDao;
    }

    public MatchRecordDao getMatchRecordDao() {
        return matchRecordDao;
    }

    public TeamMatchRecordDao getTeamMatchRecordDao() {
        return teamMatchRecordDao;
    }

    public TeamDao getTeamDao() {
        return teamDao;
    }

    public TeamMatchDao getTeamMatchDao() {
        return teamMatchDao;
    }

    public TeamMemberDao getTeamMemberDao() {
        return teamMemberDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

}
