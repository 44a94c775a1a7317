/*
 * Singleton accessor for the team table that combines stored rows with the user's own team list,
 * kept as a JSON id array in preferences. getMyTeamIds parses that list. getMyTeams, getNearlyTeam
 * and hasTeam all start from it and treat a missing or empty list as no teams. The search and
 * paging methods build a greenDAO query and hand it to queryList, which packs the total and the
 * returned rows into a TeamArrayResp. Writes use insertOrReplace, so a team with an existing id
 * replaces the stored row.
 */
package com.pelvovio.data.DaoAccess;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.pelvovio.consts.PBSPKeys;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.bean.team.TeamMemberArrayResp;
import com.pelvovio.data.db.TeamDao;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.torletor.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * 球队数据库操作类
 *
 */
public class TeamAccess extends PBDataAccess<TeamDao> {

    private static TeamAccess instance;

    private TeamAccess() {
    }

    public static TeamAccess getInstance() {
        if (instance == null) {
            instance = new TeamAccess();
        }
        return instance;
    }

    /**
     * Deletes by primary key, which is the team id string.
     */
    public void deleteTeam(String teamId) {
        getDao().deleteByKey(teamId);
    }

    public List<String> getMyTeamIds() {
        String json_team_ids = PBSPHelper.getInstance().getString(PBSPKeys.KEY_MY_TEAM, null);
        // A missing or empty preference means there is no list, so callers get null rather than an
        // empty list.
        if (TextUtils.isEmpty(json_team_ids)) {
            return null;
        }

        // The TypeToken keeps the List<String> element type so Gson builds strings; for example,
        // ["a","b"] gives two ids.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        return GsonUtil.fromJson(json_team_ids, type);
    }

    public TeamArrayResp getMyTeams(int offset, int limit) {
        List<String> team_ids = getMyTeamIds();
        // With no saved ids, returns an empty response instead of running an IN query with no
        // values.
        if (team_ids == null || team_ids.size() == 0) {
            return new TeamArrayResp();
        }

        QueryBuilder<Team> queryBuilder = getDao().queryBuilder();
        queryBuilder.where(TeamDao.Properties.Id.in(team_ids)).offset(offset).limit(limit);
        return queryList(queryBuilder);
    }

    public Team getNearlyTeam() {
        List<String> team_ids = getMyTeamIds();
        if (team_ids == null || team_ids.size() == 0) {
            return null;
        }

        QueryBuilder<Team> queryBuilder = getDao().queryBuilder();
        // No ordering is set, so which of my teams comes first depends on the database's row
        // order.
        queryBuilder.where(TeamDao.Properties.Id.in(team_ids)).offset(0).limit(1);
        return queryBuilder.unique();
    }

    /**
     * 根据球队id获得球队信息
     *
     * @param teamId 球队id
     * @return
     */
    public Team getTeamById(String teamId) {
        // A null id returns null without querying.
        if (teamId != null) {
            QueryBuilder<Team> queryBuilder = getDao().queryBuilder();
            queryBuilder.where(TeamDao.Properties.Id.eq(teamId));
            return queryBuilder.unique();
        } else {
            return null;
        }

    }

    /**
     * Each filter that is set is added with where, and greenDAO ANDs them together; unset fields
     * (empty strings, null times, an empty id list) add nothing.
     */
    public TeamArrayResp getTeams(SearchTeamParam searchTeamParam) {
        TeamArrayResp teamArrayResp = new TeamArrayResp();
        QueryBuilder<Team> queryBuilder = getDao().queryBuilder();

        if (!TextUtils.isEmpty(searchTeamParam.getName())) {
            // The name goes into LIKE as given, so the caller supplies any % wildcards; without
            // them it matches only the whole name.
            queryBuilder.where(TeamDao.Properties.Name.like(searchTeamParam.getName()));
        }

        if (!TextUtils.isEmpty(searchTeamParam.getCreator())) {
            queryBuilder.where(TeamDao.Properties.Creator.eq(searchTeamParam.getCreator()));
        }

        if (searchTeamParam.getCreateStartTime() != null) {
            queryBuilder.where(TeamDao.Properties.CreateTime.ge(searchTeamParam.getCreateStartTime()));
        }

        if (searchTeamParam.getCreateEndTime() != null) {
            queryBuilder.where(TeamDao.Properties.CreateTime.le(searchTeamParam.getCreateEndTime()));
        }

        // For a user id, looks up that user's membership records and restricts the result to the
        // team ids found in them.
        if (!TextUtils.isEmpty(searchTeamParam.getUserId())) {
            SearchTeamMemberParam searchTeamMemberParam = new SearchTeamMemberParam();
            searchTeamMemberParam.setUserId(searchTeamParam.getUserId());
            TeamMemberArrayResp allTeamMembers = TeamMemberAccess.getInstance().getTeamMemberDetailInfo(searchTeamMemberParam);
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < allTeamMembers.getTotal(); i++) {
                ids.add(allTeamMembers.getResult()[i].getTeamId());
            }
            queryBuilder.where(TeamDao.Properties.Id.in(ids));
        }

        if (searchTeamParam.getIds() != null && searchTeamParam.getIds().size() > 0) {
            // Builds a raw IN clause with one placeholder per id, and the trailing comma is
            // removed before the clause is closed; three ids give "T.ID IN (?,?,?)". T is
            // greenDAO's alias for the queried table, and the ids are bound as arguments.
            StringBuilder inClause = new StringBuilder();
            inClause.append("T.ID IN (");
            for (int i = 0; i < searchTeamParam.getIds().size(); i++) {
                inClause.append("?,");
            }

            inClause.deleteCharAt(inClause.length() - 1);
            inClause.append(")");
            WhereCondition whereCondition = new WhereCondition.StringCondition(inClause.toString(), searchTeamParam.getIds().toArray());
            queryBuilder.where(whereCondition);
        }

        // Offset and limit come from the param and apply after all filters.
        queryBuilder.offset(searchTeamParam.getOffset()).limit(searchTeamParam.getLimit());

        teamArrayResp = queryList(queryBuilder);
        return teamArrayResp;
    }

    public boolean hasTeam() {
        List<String> team_ids = getMyTeamIds();
        return team_ids != null && team_ids.size() > 0;
    }

    public void insertOrReplace(Team team) {
        if (team != null) {
            TeamDao teamDao = getDao();
            teamDao.insertOrReplace(team);
        }
    }

    // 保存球队信息列表
    public void insertOrReplace(Team[] teams) {
        if (teams != null) {
            TeamDao teamDao = getDao();
            for (Team team : teams) {
                // insertOrReplace returns the row id; a value of zero or below is logged with the
                // team, and the loop continues.
                long result = teamDao.insertOrReplace(team);
                if (result <= 0) {
                    Log.w("Info", "Fail to insert team data." + team);
                }
            }
        }
    }

    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    public Team[] listToArray(List<Team> ms) {
        int count = 0;
        if (ms != null) {
            count = ms.size();
        }
        if (count > 0) {
            Team[] res = new Team[count];
            ms.toArray(res);
            return res;
        }
        return null;
    }

    /**
     * 查询这一条件下的数据列表
     *
     * @param queryBuilder
     * @return
     */
    public TeamArrayResp queryList(QueryBuilder<Team> queryBuilder) {
        TeamArrayResp teamArrayResp = new TeamArrayResp();

        // total comes from a count query on the same builder, while count is the number of rows
        // that list() actually returned.
        long total = queryBuilder.count();
        teamArrayResp.setTotal((int) total);

        List<Team> list = queryBuilder.list();
        int count = 0;
        if (list != null) {
            count = list.size();
        }
        teamArrayResp.setCount(count);
        // When no rows come back, the result array is left unset.
        if (count > 0) {
            Team[] res = listToArray(list);
            teamArrayResp.setResult(res);
        }
        return teamArrayResp;
    }

}
