/*
 * Reads, writes and deletes team member rows in a greenDAO table through one shared instance.
 * Searches build a QueryBuilder with optional filters that must all hold, plus paging taken from
 * the parameter object. queryList then turns the builder into a TeamMemberArrayResp holding a
 * count-query total, the number of rows returned and those rows as an array, with no result set
 * when nothing is found.
 */
package com.pelvovio.data.DaoAccess;

import android.text.TextUtils;

import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.bean.team.TeamMemberArrayResp;
import com.pelvovio.data.db.TeamMemberDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class TeamMemberAccess extends PBDataAccess<TeamMemberDao> {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TeamMemberAccess instance;

    private TeamMemberAccess() {

    }

    public static TeamMemberAccess getInstance() {
        if (instance == null) {
            instance = new TeamMemberAccess();
        }
        return instance;
    }

    /**
     * Deletes by the member's primary key, so only getId matters; a null member throws
     * NullPointerException.
     */
    public void deleteById(TeamMember member) {
        this.getDao().deleteByKey(member.getId());
    }
    
    /**
     * Loads every member whose TeamId equals teamId and deletes them one by one; when nothing
     * matches, nothing is deleted.
     */
    public void deleteByTeamId(String teamId) {
    	Iterable<TeamMember> members = this.getDao().queryBuilder().where(TeamMemberDao.Properties.TeamId.eq(teamId)).list();
        if (members != null) {
        	for (TeamMember member : members) {
				getDao().delete(member);
			}
        }
    }

    /**
     * An empty team or user id, a null status or a null or empty id list adds no condition.
     */
    public TeamMemberArrayResp getTeamMemberDetailInfo(SearchTeamMemberParam param) {
        TeamMemberArrayResp resp = new TeamMemberArrayResp();
        QueryBuilder<TeamMember> queryBuilder = getDao().queryBuilder();
        if (!TextUtils.isEmpty(param.getTeamId())) {
            queryBuilder = queryBuilder.where(TeamMemberDao.Properties.TeamId.eq(param.getTeamId()));
        }
        if (!TextUtils.isEmpty(param.getUserId())) {
            queryBuilder = queryBuilder.where(TeamMemberDao.Properties.UserId.eq(param.getUserId()));
        }
        if (param.getStatus() != null) {
            queryBuilder = queryBuilder.where(TeamMemberDao.Properties.Status.eq(param.getStatus()));
        }
        if ((param.getIds() != null) && (param.getIds().size() > 0)) {
            queryBuilder = queryBuilder.where(TeamMemberDao.Properties.Id.in(param.getIds()));
        }
        // Paging comes from param: offset 20 and limit 10 return the 21st to 30th matching rows.
        queryBuilder.offset(param.getOffset()).limit(param.getLimit());
        resp = queryList(queryBuilder);
        return resp;
    }

    /**
     * A null member is ignored; otherwise it is inserted, or it replaces the row with the same
     * key.
     */
    public void insertOrReplace(TeamMember member) {
        if (member != null) {
            this.getDao().insertOrReplace(member);
        }
    }

    public void insertOrReplace(TeamMember[] members) {
        if (members != null) {
            TeamMemberDao dao = this.getDao();
            for (TeamMember member : members) {
                dao.insertOrReplace(member);
            }
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    public TeamMember[] listToArray(List<TeamMember> list) {
        int size = list != null ? list.size() : 0;
        if (size > 0) {
            TeamMember[] array = new TeamMember[list.size()];
            list.toArray(array);
            return array;
        }
        return null;
    }

    /**
     * Total comes from count() on the builder and count from the size of list(); setResult is
     * skipped when nothing is found.
     */
    public TeamMemberArrayResp queryList(QueryBuilder<TeamMember> queryBuilder) {
        TeamMemberArrayResp resp = new TeamMemberArrayResp();
        resp.setTotal((int)queryBuilder.count());
        List<TeamMember> list = queryBuilder.list();
        int size = list != null ? list.size() : 0;
        resp.setCount(size);
        if (size > 0) {
            resp.setResult(listToArray(list));
        }
        return resp;
    }
}
