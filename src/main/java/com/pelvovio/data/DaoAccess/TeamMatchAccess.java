/*
 * Singleton accessor for team matches, with deletes, filtered searches, paging helpers and status
 * updates. Paged reads build a greenDAO query and pass it to queryList, which returns a
 * TeamMatchArrayResp holding the total and the rows. The past and upcoming lists both go from an
 * offset/limit overload, through a new SearchTeamMatchParam, into getMatchByPlanTime, where a
 * boolean picks the direction. Status is an int column, and the queries here test the literal
 * values 1 and 2, which equal MATCH_STATUS_CONFIRMED and MATCH_STATUS_FINISHED in GenKeys.
 */
package com.pelvovio.data.DaoAccess;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.db.TeamMatchDao;
import com.pelvovio.data.misc.TeamMatchHelper;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 球队场次数据库操作类
 *
 */
public class TeamMatchAccess extends PBDataAccess<TeamMatchDao> {

    /**
     * Created lazily on the first getInstance call.
     */
    private static TeamMatchAccess INSTANCE;

    private TeamMatchAccess() {

    }

    public static TeamMatchAccess getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TeamMatchAccess();
        }
        return INSTANCE;
    }

    public void delete(TeamMatch item) {
        if (item != null) {
            getDao().delete(item);
        }
    }

    /**
     * Deletes by primary key, which is the match id string.
     */
    public void delete(String id) {
        getDao().deleteByKey(id);
    }

    public void deleteAll() {
        getDao().deleteAll();
    }

    /**
     * 删除与有球队相关，并且状态位未结束的比赛
     *
     * @param teamId 球队的id
     */
    public void deleteStatusByTeamId(String teamId) {
        // Selects matches whose status is not 2 (not finished) and that have the team on either
        // side, then deletes them one at a time; greenDAO ANDs the two conditions.
        QueryBuilder<TeamMatch> queryBuilder = mDao.queryBuilder();
        queryBuilder.where(TeamMatchDao.Properties.Status.notEq(2),
                queryBuilder.or(TeamMatchDao.Properties.HomeId.eq(teamId), TeamMatchDao.Properties.AwayId.eq(teamId)));

        List<TeamMatch> teamMatchList = queryBuilder.list();
        if (teamMatchList != null && teamMatchList.size() > 0) {
            for (TeamMatch teamMatch : teamMatchList) {
                mDao.delete(teamMatch);
            }
        }
    }

    /**
     * 获得所有的比赛
     *
     * @return 全部比赛
     */
    public TeamMatchArrayResp getAllMatch() {
        // With no conditions, returns every stored match, with the total and rows from queryList.
        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();
        return queryList(queryBuilder);
    }

    public TeamMatchArrayResp getAllMatch(SearchTeamMatchParam param) {
        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();
        return queryList(queryBuilder);
    }

    /**
     * 获得我的球队作为主队最近结束的比赛
     *
     * @return 最新完成的比赛
     */
    public TeamMatch getLastFinishedMatch() {
        // Takes my team ids from TeamMatchHelper; if there are none, there is no match to return.
        List<String> team_ids = TeamMatchHelper.getMyTeamIds();
        if (team_ids == null || team_ids.size() == 0) {
            return null;
        }

        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();
        // Only matches where one of my teams is at home count here; the one with the greatest
        // EndTime is returned, and no status filter is applied.
        queryBuilder.where(TeamMatchDao.Properties.HomeId.in(team_ids)).orderDesc(TeamMatchDao.Properties.EndTime).limit(1);
        return queryBuilder.unique();
    }

    public TeamMatchArrayResp getLastFinishedMatch(int offset, int limit) {
        // Wraps offset and limit in a new param so the paged past-match list goes through
        // getMatchByPlanTime.
        SearchTeamMatchParam param = new SearchTeamMatchParam();
        param.setOffset(offset);
        param.setLimit(limit);
        return getLastFinishedMatch(param);
    }

    public TeamMatchArrayResp getLastFinishedMatch(SearchTeamMatchParam param) {
        // true selects matches whose planned start has already passed.
        return getMatchByPlanTime(param, true);
    }

    /**
     * 查询某个球队最近的一场比赛
     *
     * @param team_id
     * @return
     */
    public TeamMatch getLastTeamMatch(String team_id) {
        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();
        // Keeps statuses up to 2 except -1. whereOr adds the home-or-away test, which greenDAO
        // ANDs with these, and the match with the latest planned start is returned.
        queryBuilder.where(TeamMatchDao.Properties.Status.notEq(-1), TeamMatchDao.Properties.Status.le(2));
        queryBuilder.whereOr(TeamMatchDao.Properties.HomeId.eq(team_id), TeamMatchDao.Properties.AwayId.eq(team_id))
                .orderDesc(TeamMatchDao.Properties.PlanStartTime).limit(1);
        return queryBuilder.unique();
    }

    public TeamMatchArrayResp getMatchByStatus(List<Integer> status_list, int offset, int limit) {
        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();
        // Orders by actual StartTime, newest first, rather than by planned time.
        queryBuilder.where(TeamMatchDao.Properties.Status.in(status_list)).orderDesc(TeamMatchDao.Properties.StartTime);
        queryBuilder.offset(offset).limit(limit);
        return queryList(queryBuilder);
    }

    public TeamMatchArrayResp getNextMatch() {
        return null;
    }

    public TeamMatchArrayResp getNextMatch(int offset, int limit) {
        SearchTeamMatchParam param = new SearchTeamMatchParam();
        param.setOffset(offset);
        param.setLimit(limit);
        return getNextMatch(param);
    }

    public TeamMatchArrayResp getNextMatch(SearchTeamMatchParam param) {
        // false selects matches planned or started from now on.
        return getMatchByPlanTime(param, false);
    }

    /**
     * 获得某个球队的相关比赛
     *
     * @param team_id 球队id
     * @param start   预约开赛的开始时间
     * @param end     预约比赛结束的时间
     * @return 相关的比赛列表
     */
    public List<TeamMatch> getScheduleByTeamId(String team_id, long start, long end) {
        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();
        // A start or end of 0 or below leaves that bound open. Both bounds test PlanStartTime, so
        // end limits when a match is planned to begin, not when it ends. No paging is applied.
        if (start > 0) {
            queryBuilder.where(TeamMatchDao.Properties.PlanStartTime.ge(start));
        }
        if (end > 0) {
            queryBuilder.where(TeamMatchDao.Properties.PlanStartTime.le(end));
        }
        // The home-or-away test is ANDed with the time bounds, and results run from the latest
        // planned start.
        queryBuilder.whereOr(TeamMatchDao.Properties.HomeId.eq(team_id), TeamMatchDao.Properties.AwayId.eq(team_id)).orderDesc(TeamMatchDao.Properties.PlanStartTime);
        return queryBuilder.list();
    }

    public TeamMatchArrayResp getTeamMatchDetailInfo(SearchTeamMatchParam param) {
        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();

        // Fields that are zero or empty skip their filter; the ones that are set are ANDed.
        if (param.getSiteId() != 0) {
            queryBuilder.where(TeamMatchDao.Properties.SiteId.eq(param.getSiteId()));
        }

        if (param.getGroundId() != 0) {
            queryBuilder.where(TeamMatchDao.Properties.GroundId.eq(param.getGroundId()));
        }

        if (!TextUtils.isEmpty(param.getCreator())) {
            queryBuilder.where(TeamMatchDao.Properties.Creator.eq(param.getCreator()));
        }

        // Plan window: keeps matches planned to start at or after planStartTime and to end at or
        // before planEndTime.
        if (param.getPlanStartTime() != 0) {
            queryBuilder.where(TeamMatchDao.Properties.PlanStartTime.ge(param.getPlanStartTime()));
        }

        if (param.getPlanEndTime() != 0) {
            queryBuilder.where(TeamMatchDao.Properties.PlanEndTime.le(param.getPlanEndTime()));

        }
        if (param.getTeamIds() != null && param.getTeamIds().size() > 0) {
            // A match qualifies if any listed team is either home or away.
            queryBuilder.whereOr(TeamMatchDao.Properties.HomeId.in(param.getTeamIds()),
                    TeamMatchDao.Properties.AwayId.in(param.getTeamIds()));
        }

        if (param.getIds() != null && param.getIds().size() > 0) {
            queryBuilder.where(TeamMatchDao.Properties.Id.in(param.getIds()));
        }

        queryBuilder.offset(param.getOffset()).limit(param.getLimit());
        return queryList(queryBuilder);
    }

    // 保存球队比赛信息列表
    public void insertOrReplace(TeamMatch[] teamMathes) {
        if (teamMathes != null) {
            TeamMatchDao teamMatchHistoryDao = getDao();
            for (TeamMatch teamMatch : teamMathes) {
                // A row id of zero or below is logged, and the loop continues.
                long result = teamMatchHistoryDao.insertOrReplace(teamMatch);
                if (result <= 0) {
                    Log.w("PB", "Fail to insert team match: " + teamMatch);
                }
            }
        }
    }

    /**
     * Returns null for a null or empty list, so queryList leaves the result unset.
     */
    public TeamMatch[] listToArray(List<TeamMatch> ms) {
        int count = 0;
        if (ms != null) {
            count = ms.size();
        }
        if (count > 0) {
            TeamMatch[] res = new TeamMatch[count];
            ms.toArray(res);
            return res;
        }
        return null;
    }

    /**
     * 此处是将所有查询列表的方式提取出来
     *
     * @param queryBuilder
     * @return
     */
    public TeamMatchArrayResp queryList(QueryBuilder<TeamMatch> queryBuilder) {
        TeamMatchArrayResp teamMatchHistoryArrayResp = new TeamMatchArrayResp();

        // total comes from a count query on the builder, while count is the number of rows
        // returned by list().
        long total = queryBuilder.count();
        teamMatchHistoryArrayResp.setTotal((int) total);

        List<TeamMatch> list = queryBuilder.list();
        int count = 0;
        if (list != null) {
            count = list.size();
        }
        teamMatchHistoryArrayResp.setCount(count);
        if (count > 0) {
            TeamMatch[] res = listToArray(list);
            teamMatchHistoryArrayResp.setResult(res);
        }
        return teamMatchHistoryArrayResp;
    }

    public void update(TeamMatch item) {
        if (item != null) {
            getDao().update(item);
        }
    }

    /**
     * Returns null when the DAO is unavailable or no match has this id; otherwise stores the new
     * status and returns the updated entity.
     */
    public TeamMatch updateMatchStatus(String matchId, int status) {
        TeamMatchDao matchDao = getDao();
        if (matchDao == null) {
            return null;
        }

        TeamMatch match = null;
        QueryBuilder<TeamMatch> queryBuilder = matchDao.queryBuilder();
        queryBuilder.where(TeamMatchDao.Properties.Id.eq(matchId));
        match = queryBuilder.unique();
        if (match == null) {
            return null;
        }

        match.setStatus(status);
        matchDao.update(match);
        return match;
    }


    /**
     * 通过计划开始时间查找该时间之前的比赛
     *
     * @param param
     * @param status 是否在计划之前
     * @return
     */
    @NonNull
    private TeamMatchArrayResp getMatchByPlanTime(SearchTeamMatchParam param, boolean status) {
        QueryBuilder<TeamMatch> queryBuilder = getDao().queryBuilder();

        // true: status 1 and a planned start at or before now, with the most recent plan first.
        if (status) {
            queryBuilder.where(TeamMatchDao.Properties.Status.eq(0x1),
                    TeamMatchDao.Properties.PlanStartTime.le(System.currentTimeMillis()))
                    .orderDesc(TeamMatchDao.Properties.PlanStartTime);
        } else {
            // false: status 1 with a planned or actual start at or after now, earliest plan first.
            // With now at 1000, a status-1 match planned for 900 but started at 1100 matches here
            // through StartTime, and it also matches the true branch through its plan time. Each
            // comparison reads the clock separately.
            queryBuilder.whereOr(queryBuilder.and(TeamMatchDao.Properties.Status.eq(0x1),
                    TeamMatchDao.Properties.PlanStartTime.ge(System.currentTimeMillis())),
                    queryBuilder.and(TeamMatchDao.Properties.Status.eq(0x1),
                            TeamMatchDao.Properties.StartTime.ge(System.currentTimeMillis())))
                    .orderAsc(TeamMatchDao.Properties.PlanStartTime);
        }
        // Paging from the param is applied after the ordering.
        queryBuilder.offset(param.getOffset()).limit(param.getLimit());
        return queryList(queryBuilder);
    }

}
