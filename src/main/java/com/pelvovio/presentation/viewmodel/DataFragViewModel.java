/*
 * Supplies match and player data from the network and from local match storage. Remote match lists
 * go through TeamMatchHelper. Cached lists are read synchronously and then passed to loadTeams,
 * where MapCallBack wraps the team map and the cached list into a TeamMatchResult and hands it to
 * DataMatchCallBack. That callback fills missing home and away badges from the team map, then
 * reports success with the count and total, or a bare success when the list is empty. A null cache
 * read of matches is reported as a failure with no exception.
 */
package com.pelvovio.presentation.viewmodel;

import android.util.Log;

import com.telnevan.util.StringUtils;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.DaoAccess.TeamMatchRecordAccess;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.match.TeamMatchResult;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.data.bean.http.param.BasePageParam;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataFragViewModel implements IViewModel {

    private DataFragObserver mObserver;

    public DataFragViewModel(DataFragObserver observer) {
        mObserver = observer;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void destroy() {

    }

    /**
     * Both remote match loads reuse DataMatchCallBack and differ only in the task id, which tells
     * the observer which list a result belongs to.
     */
    public void getDataMatchByUserIdStatus(SearchTeamMatchParam searchParam) {
        TeamMatchHelper.loadMatchsByUserId(searchParam, new DataMatchCallBack(DataFragObserver.TASK_GET_DATA_MATCH));
    }

    public void getDataMatchByTeamId(SearchTeamMatchParam params) {
        TeamMatchHelper.loadMatch(params, new DataMatchCallBack(DataFragObserver.TASK_GET_DATA_MATCH_TEAM));
    }

    public void getPersonInfo(SearchTeamMatchRecordParam params) {
        // The player's records come from the server. A missing or empty result array is reported
        // as a success with no data.
        PBHttpGate.getInstance().searchMatchRecords(params, new ICallback<TeamMatchRecordArrayResp>() {

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(DataFragObserver.TASK_PERSON, e);
            }

            @Override
            public void onSuccess(TeamMatchRecordArrayResp data) {
                if (data.getResult() != null && data.getResult().length > 0) {
                    // Success carries the response plus its count and total for paging.
                    mObserver.onExecuteSuccess(DataFragObserver.TASK_PERSON, data, data.getCount(), data.getTotal());
                } else {
                    mObserver.onExecuteSuccess(DataFragObserver.TASK_PERSON);
                }
            }
        });
    }

    public void getLastMatch(SearchTeamMatchParam searchParam) {
        // Read synchronously on the caller's thread, unlike the remote loads.
        TeamMatchArrayResp info = TeamMatchAccess.getInstance().getLastFinishedMatch(searchParam);
        if (info != null) {
            if (info.getResult() != null && info.getResult().length > 0) {
                // Teams for the cached matches are loaded first so that badges can be filled in.
                // The TASK_LAST_MATCH result then arrives through MapCallBack.
                TeamMatchHelper.loadTeams(info.getResult(), new MapCallBack(new DataMatchCallBack(DataFragObserver.TASK_LAST_MATCH), info));
            } else {
                mObserver.onExecuteSuccess(DataFragObserver.TASK_LAST_MATCH);
            }
        } else {
            // A null cache result is reported as a failure with a null throwable, which the
            // observer has to accept.
            mObserver.onExecuteFail(DataFragObserver.TASK_LAST_MATCH, null);
        }
    }

    /**
     * Follows the same cache-then-teams flow as getLastMatch, reported under TASK_NEXT_MATCH.
     */
    public void getNextMatch(SearchTeamMatchParam searchParam) {
        TeamMatchArrayResp info = TeamMatchAccess.getInstance().getNextMatch(searchParam);
        if (info != null) {
            if (info.getResult() != null && info.getResult().length > 0) {
                TeamMatchHelper.loadTeams(info.getResult(), new MapCallBack(new DataMatchCallBack(DataFragObserver.TASK_NEXT_MATCH), info));
            } else {
                mObserver.onExecuteSuccess(DataFragObserver.TASK_NEXT_MATCH);
            }
        } else {
            mObserver.onExecuteFail(DataFragObserver.TASK_NEXT_MATCH, null);
        }
    }

    /**
     * Cached counterpart of getDataMatchByTeamId. It reports under the same task id, so the
     * observer receives cached and remote results in the same form.
     */
    public void getCacheDataMatchByTeamId(SearchTeamMatchParam searchParam) {
        TeamMatchArrayResp info = TeamMatchAccess.getInstance().getAllMatch(searchParam);
        if (info != null) {
            if (info.getResult() != null && info.getResult().length > 0) {
                TeamMatchHelper.loadTeams(info.getResult(), new MapCallBack(new DataMatchCallBack(DataFragObserver.TASK_GET_DATA_MATCH_TEAM), info));
            } else {
                mObserver.onExecuteSuccess(DataFragObserver.TASK_GET_DATA_MATCH_TEAM);
            }
        } else {
            mObserver.onExecuteFail(DataFragObserver.TASK_GET_DATA_MATCH_TEAM, null);
        }
    }

    public void getCacheMatchInfoByStatus(BasePageParam param) {
        List<Integer> states = new ArrayList<>();
        // Only matches with status 2 are read, and the param's offset and limit set the page.
        states.add(2);
        TeamMatchArrayResp result = TeamMatchAccess.getInstance().getMatchByStatus(states, param.getOffset(), param.getLimit());
        if (result != null) {
            if (result.getResult() != null && result.getResult().length > 0) {
                TeamMatchHelper.loadTeams(result.getResult(), new MapCallBack(new DataMatchCallBack(DataFragObserver.TASK_GET_DATA_MATCH_TEAM), result));
            } else {
                mObserver.onExecuteSuccess(DataFragObserver.TASK_GET_DATA_MATCH_TEAM);
            }
        } else {
            mObserver.onExecuteFail(DataFragObserver.TASK_GET_DATA_MATCH_TEAM, null);
        }
    }

    public void getCachePersonInfo(SearchTeamMatchRecordParam searchParam) {
        // Records are paged by the param's offset and limit. A null result becomes a bare success
        // rather than a failure, unlike the cached match reads above.
        TeamMatchRecordArrayResp resp = TeamMatchRecordAccess.getInstance().getRecordsInfoByUserId(searchParam.getUserId(), searchParam.getOffset(), searchParam.getLimit());
        if (resp != null) {
            mObserver.onExecuteSuccess(DataFragObserver.TASK_PERSON, resp, resp.getCount(), resp.getTotal());
        } else {
            mObserver.onExecuteSuccess(DataFragObserver.TASK_PERSON);
        }
    }

    /**
     * Shared success path for every match load. The task id is fixed at construction and repeated
     * in every report.
     */
    public class DataMatchCallBack implements ICallback<TeamMatchResult> {
        int task;

        public DataMatchCallBack(int task) {
            this.task = task;
        }

        @Override
        public void onSuccess(TeamMatchResult data) {
            TeamMatchArrayResp info = data.getTeamMatchDetailInfoResp();

            // A badge is filled only when the team id has text, the badge is empty and the map
            // holds that team, so existing badges are never overwritten. For example, with homeId
            // set, homeBadge empty and the team in the map, homeBadge becomes that team's badge.
            if (info.getResult() != null && info.getResult().length > 0) {
                Log.d("DataFrag", "onPublishSuccess: " + info.toString());
                for (TeamMatch match :
                        info.getResult()) {
                    if (StringUtils.hasText(match.getHomeId()) && StringUtils.isEmpty(match.getHomeBadge()) && data.getTeamMap().containsKey(match.getHomeId())) {
                        Team team = data.getTeamMap().get(match.getHomeId());
                        match.setHomeBadge(team.getBadge());
                    }
                    if (StringUtils.hasText(match.getAwayId()) && StringUtils.isEmpty(match.getAwayBadge()) && data.getTeamMap().containsKey(match.getAwayId())) {
                        Team team = data.getTeamMap().get(match.getAwayId());
                        match.setAwayBadge(team.getBadge());
                    }
                }
                // The observer gets the whole TeamMatchResult, including the team map, plus the
                // page count and total.
                mObserver.onExecuteSuccess(task, data, info.getCount(), info.getTotal());
            } else {
                mObserver.onExecuteSuccess(task);
            }
        }

        @Override
        public void onFail(Throwable e) {
            // The throwable is dropped, so every failure reported here reaches the observer as
            // null.
            mObserver.onExecuteFail(task, null);
        }
    }

    /**
     * Joins the team map from loadTeams with the match list already read from the cache, so cached
     * reads reach the same DataMatchCallBack as remote ones.
     */
    public class MapCallBack implements ICallback<Map<String, Team>> {
        DataMatchCallBack callBack;
        TeamMatchArrayResp info;

        public MapCallBack(DataMatchCallBack callBack, TeamMatchArrayResp info) {
            this.callBack = callBack;
            this.info = info;
        }

        @Override
        public void onSuccess(Map<String, Team> data) {
            TeamMatchResult result = new TeamMatchResult();
            result.setTeamMatchDetailInfoResp(info);
            result.setTeamMap(data);
            callBack.onSuccess(result);
        }

        @Override
        public void onFail(Throwable e) {
            callBack.onFail(e);
        }
    }

    /**
     * Task ids that tag each DataFragViewModel report.
     */
    public interface DataFragObserver extends ITaskObserver {

        /**
         * 根据球赛的状态获取该球赛列表{@link TeamMatch}
         */
        public static final int TASK_GET_DATA_MATCH = 1203;

        /**
         * 跟球队id获取该球赛列表{@link TeamMatch}    该球队id可能为userId
         */
        public static final int TASK_GET_DATA_MATCH_TEAM = 1204;

        /**
         * 上一场比赛战绩
         */
        public static final int TASK_LAST_MATCH = 1205;

        /**
         * 下一场比赛
         */
        public static final int TASK_NEXT_MATCH = 1206;

        /**
         * 个人总数据
         */
        public static final int TASK_PERSON = 1207;
    }
}
