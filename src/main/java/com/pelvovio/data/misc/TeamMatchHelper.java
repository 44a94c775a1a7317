/*
 * Static helpers that keep the user's own team ids and recently viewed team ids as JSON string
 * lists in shared preferences. They answer membership and admin questions from those lists and the
 * local team store, and fetch team matches over HTTP. A match search hands its match array to
 * loadTeams, which issues a second request for every distinct home and away team id.
 * MapTeamDetailICallBack then joins the matches and the resulting id-to-team map into one
 * TeamMatchResult for the caller. Local match and team reads and writes go straight to the DAO
 * singletons.
 */
package com.pelvovio.data.misc;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.DaoAccess.TeamMatchRecordAccess;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchResult;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.PBSPHelper;
import com.torletor.data.http.ICallback;
import com.torletor.utils.GsonUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamMatchHelper {
    /**
     * Lock taken only inside saveMyTeamIds(List), so writes of the "my_team" preference happen one
     * at a time.
     */
    private static final Object sync = new Object();

    public static void addHistoryTeam(String teamId) {
        if (TextUtils.isEmpty(teamId))
            return;
        // The default "[]" makes a missing history parse to an empty list, so the remove/add below
        // need no null check on first use.
        String history = PBSPHelper.getInstance().getString("history_team", "[]");
        Type type = new TypeToken<List<String>>() {
        }.getType();
        List<String> teams = GsonUtil.fromJson(history, type);
        // remove(Object) drops the first equal entry, so re-adding an existing id moves it to the
        // front instead of duplicating it: ["a","b"] with "b" becomes ["b","a"].
        teams.remove(teamId);
        teams.add(0, teamId);
        PBSPHelper.getInstance().putCommit("history_team", GsonUtil.toJson(teams, type));
    }

    public static void addMyTeamId(String id) {
        if (TextUtils.isEmpty(id))
            return;
        // getMyTeamIds returns null when nothing is stored, hence the fresh list.
        List<String> ids = getMyTeamIds();
        if (ids == null)
            ids = new ArrayList<String>(1);
        // New ids go to index 0, which makes them the team getLastTeam returns; an id already
        // present keeps its place.
        if (!ids.contains(id))
            ids.add(0, id);
        saveMyTeamIds(ids);
    }

    public static void deleteMatch(TeamMatch match) {
        if (match != null)
            TeamMatchAccess.getInstance().delete(match);
    }

    public static void deleteMatch(String matchId) {
        if (!TextUtils.isEmpty(matchId))
            TeamMatchAccess.getInstance().delete(matchId);
    }

    public static Team getLastTeam() {
        // Looks up the first stored id in the local team store only; no network request is made.
        List<String> ids = getMyTeamIds();
        if (ids != null && ids.size() != 0) {
            return TeamAccess.getInstance().getTeamById(ids.get(0));
        }
        return null;
    }

    public static TeamMatchRecord getLocalMatchRecordInfo() {

        return TeamMatchRecordAccess.getInstance().getMyNearRecordInfo();
    }

    public static TeamArrayResp getLocalTeam() {
        return TeamAccess.getInstance().getMyTeams(0, Integer.MAX_VALUE);
    }

    public static TeamMatchArrayResp getLocalTeamMatchDetailInfoResp() {
        return TeamMatchAccess.getInstance().getAllMatch();
    }

    public static int getMyTeamCount() {
        List<String> ids = getMyTeamIds();
        return ids == null ? 0 : ids.size();
    }

    public static List<String> getMyTeamIds() {
        // The stored value is a JSON string array, or "" after saveMyTeamIds with an empty list;
        // both that and a missing key give null rather than an empty list, so every caller here
        // checks for null.
        String ids = PBSPHelper.getInstance().getString("my_team", null);
        if (TextUtils.isEmpty(ids)) {
            return null;
        }
        return GsonUtil.fromJson(ids, new TypeToken<List<String>>() {
        }.getType());
    }

    public static boolean hasTeam() {
        List<String> list = getMyTeamIds();
        return list != null && list.size() > 0;
    }

    public static boolean isMyTeam(String teamId) {
        if (TextUtils.isEmpty(teamId))
            return false;
        List<String> ids = getMyTeamIds();
        return ids != null && ids.contains(teamId);
    }

    public static boolean isTeamAdmin(Team team, String userId) {
        if (team == null || TextUtils.isEmpty(userId))
            return false;
        String admin = team.getAdmin();
        if (TextUtils.isEmpty(admin))
            return false;
        // The admin field is tested both as a list of ids and as a single id, so "42" and
        // "[\"7\",\"42\"]" both match user "42".
        return containsId(admin, userId) || TextUtils.equals(admin, userId);
    }

    private static boolean containsId(String list, String id) {
        // Runs of whitespace, commas, semicolons, square brackets and double quotes count as
        // separators. For example, "[\"7\",\"9\"]" splits into "", "7" and "9", so a leading empty
        // element can appear, but it never matches because callers reject an empty id.
        for (String ele : list.split("[\\s,;\\[\\]\"]+")) {
            if (TextUtils.equals(ele, id))
                return true;
        }
        return false;
    }

    /**
     * 是否是某个球队的管理员
     */
    public static boolean isTeamAdmin(String teamId, String userId) {
        if (TextUtils.isEmpty(teamId) || TextUtils.isEmpty(userId))
            return false;
        // Only the locally stored team is consulted; an unknown id yields a null team and
        // therefore false.
        Team team = TeamAccess.getInstance().getTeamById(teamId);
        return isTeamAdmin(team, userId);
    }

    public static void loadMatch(SearchTeamMatchParam param, final ICallback<TeamMatchResult> callback) {
        // ResultMatchICallBack fetches team details for the found matches before the caller's
        // callback fires.
        PBHttpGate.getInstance().searchTeamMatchs(param, new ResultMatchICallBack(callback));
    }

    /**
     * Same flow as loadMatch, but the response is rebuilt so that count and total describe only
     * the returned array.
     */
    public static void loadMatchesByIds(final SearchTeamMatchParam param, final ICallback<TeamMatchResult> cb) {
        PBHttpGate.getInstance().searchTeamMatchs(param, new ICallback<TeamMatchArrayResp>() {

            @Override
            public void onFail(Throwable e) {
                cb.onFail(e);
            }

            @Override
            public void onSuccess(TeamMatchArrayResp resp) {
                if (resp.getResult() == null) {
                    cb.onSuccess(null);
                    return;
                }
                TeamMatch[] newRes = resp.getResult();
                TeamMatchArrayResp newResp = new TeamMatchArrayResp();
                newResp.setResult(newRes);
                // For example, 3 returned matches give count 3 and total 3, whatever paging values
                // the server sent.
                newResp.setCount(newRes.length);
                newResp.setTotal(newRes.length);
                loadTeams(newRes, new MapTeamDetailICallBack(cb, newResp));
            }
        });
    }

    public static void loadMatchsByUserId(SearchTeamMatchParam param, ICallback<TeamMatchResult> callback) {
        PBHttpGate.getInstance().searchTeamMatchsByUserId(param, new ResultMatchICallBack(callback));
    }

    public static void loadTeams(TeamMatch[] matchs, final ICallback<Map<String, Team>> cb) {
        int len = matchs == null ? 0 : matchs.length;
        // The keys first act as a set of distinct team ids: matches A-B and B-C give {A, B, C} and
        // one request for three ids.
        final Map<String, Team> map = new HashMap<String, Team>();
        // A null or empty array succeeds at once with an empty map and no request.
        if (len == 0) {
            cb.onSuccess(map);
            return;
        }
        for (TeamMatch ele : matchs) {
            if (!TextUtils.isEmpty(ele.getHomeId()))
                map.put(ele.getHomeId(), null);
            if (!TextUtils.isEmpty(ele.getAwayId()))
                map.put(ele.getAwayId(), null);
        }
        // All home and away ids were empty, so nothing is requested.
        if (map.size() == 0) {
            cb.onSuccess(map);
            return;
        }
        List<String> ids = new ArrayList<String>(map.keySet());
        SearchTeamParam param = new SearchTeamParam();
        param.setIds(ids);
        PBHttpGate.getInstance().searchTeamById(param, new ICallback<TeamArrayResp>() {

            @Override
            public void onFail(Throwable e) {
                cb.onFail(e);
            }

            @Override
            public void onSuccess(TeamArrayResp resp) {
                // The null placeholders are cleared, so the map ends up holding only teams the
                // server returned; a missing id reads as null either way.
                map.clear();
                if (resp == null || resp.getResult() == null
                        || resp.getResult().length == 0) {
                    cb.onSuccess(map);
                    return;
                }

                Team[] teams = resp.getResult();
                for (Team team : teams) {
                    // Keyed by the returned team's own id; if the response repeats an id, the
                    // later team wins.
                    map.put(team.getId(), team);
                }
                cb.onSuccess(map);
            }
        });
    }

    public static void saveMyTeamIds(List<String> ids) {
        synchronized (sync) {
            String myTeams = "";
            // A null or empty list stores "", which getMyTeamIds reads back as null.
            if (ids != null && ids.size() > 0) {
                myTeams = GsonUtil.toJson(ids, new TypeToken<ArrayList<String>>(){}.getType());
            }
            PBSPHelper.getInstance().putCommit("my_team", myTeams);
        }
    }

    public static void saveMyTeamIds(Team[] teams) {
        if (teams != null && teams.length > 0) {
            // Ids keep the array order, so teams[0] becomes the team getLastTeam returns.
            List<String> ids = new ArrayList<String>();
            for (Team team : teams) {
                ids.add(team.getId());
            }
            saveMyTeamIds(ids);
        } else {
            saveMyTeamIds((List<String>) null);
        }
    }

    public static void updateMatch(TeamMatch match) {
        if (match != null)
            TeamMatchAccess.getInstance().update(match);
    }

    /**
     * Joins the match response captured at construction with the team map that arrives later; a
     * failure is passed on unchanged.
     */
    private static class MapTeamDetailICallBack implements ICallback<Map<String, Team>> {
        ICallback<TeamMatchResult> callback;
        TeamMatchArrayResp infoResult;

        public MapTeamDetailICallBack(ICallback<TeamMatchResult> callback, TeamMatchArrayResp infoResult) {
            this.callback = callback;
            this.infoResult = infoResult;
        }

        @Override
        public void onFail(Throwable e) {
            callback.onFail(e);
        }

        @Override
        public void onSuccess(Map<String, Team> newMap) {
            TeamMatchResult result = new TeamMatchResult();
            result.setTeamMatchDetailInfoResp(infoResult);
            result.setTeamMap(newMap);
            callback.onSuccess(result);
        }
    }

    /**
     * Unlike loadMatchesByIds, it forwards the server's response object itself, so its count and
     * total are kept.
     */
    private static class ResultMatchICallBack implements ICallback<TeamMatchArrayResp> {
        private ICallback<TeamMatchResult> cb;

        public ResultMatchICallBack(ICallback<TeamMatchResult> cb) {
            this.cb = cb;
        }

        @Override
        public void onFail(Throwable e) {
            cb.onFail(e);
        }

        @Override
        public void onSuccess(TeamMatchArrayResp resp) {
            // A null match array reports success with a null result and skips the team lookup.
            if (resp.getResult() == null) {
                cb.onSuccess(null);
            } else {
                loadTeams(resp.getResult(), new MapTeamDetailICallBack(cb, resp));
            }
        }
    }
}
