/*
 * Loads the current user's teams and each team's matches, keeping one paging context per team id
 * and keeping those lists in step with app events. Group events reload the team list from the
 * server. A created match resets its teams' contexts and reloads the shown team. A canceled match
 * is removed from every cached context, and a changed one is replaced. After such an edit the
 * observer hears only about the context of the team it shows, found through getCurrentTeam.
 */
package com.pelvovio.presentation.viewmodel.team;

import android.text.TextUtils;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchResult;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.exception.ExtraThrowable;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.utils.PageRequestContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TeamModel extends BaseViewModel<TeamObserver> implements EventHandler {

    /**
     * Keyed by team id; each context's tag also holds a map of team id to Team gathered from all
     * pages loaded into it.
     */
    private HashMap<String, PageRequestContext<TeamMatch>> mMatchMap = new HashMap<String, PageRequestContext<TeamMatch>>();

    public TeamModel(TeamObserver observer) {
        super(observer);
        AppEventHub.getInstance().register(this, AppEvent.GROUP_CREATED, AppEvent.GROUP_JOIN_ACCEPTED, AppEvent.GROUP_EXIT,
                AppEvent.GROUP_INFO_CHANGED, PBEvent.ACTIVITY_CREATED, PBEvent.ACTIVITY_CANCELED, PBEvent.ACTIVITY_INFO_CHANGED);
    }

    /**
     * With create false a missing key returns null, which the event handler uses to reset only
     * contexts that already exist.
     */
    private PageRequestContext<TeamMatch> getMatchRequestContext(String key, boolean create) {
        PageRequestContext<TeamMatch> retVal = mMatchMap.get(key);
        if (retVal == null && create) {
            retVal = new PageRequestContext<TeamMatch>(key);
            mMatchMap.put(key, retVal);
        }
        return retVal;
    }

    public PageRequestContext<TeamMatch> getMatchRequestContext(String key) {
        return getMatchRequestContext(key, true);
    }

    @SuppressWarnings("unchecked")
    private void handleResp(PageRequestContext<TeamMatch> context, TeamMatchResult result) {
        TeamMatchArrayResp respInfo = result.getTeamMatchDetailInfoResp();
        Map<String, Team> teamMap = result.getTeamMap();

        context.handleResponse(respInfo);

        // The tag starts as the first response's team map and later pages are merged into it: page
        // 1 teams {A, B} and page 2 teams {B, C} give {A, B, C}, with page 2's B replacing page
        // 1's.
        Map<String, Team> tempMap = (Map<String, Team>) context.getTag();
        if (tempMap == null) {
            tempMap = teamMap;
        } else if (teamMap != null) {
            tempMap.putAll(teamMap);
        }
        context.setTag(tempMap);
    }

    private void removeMatch(TeamMatch match) {
        if (match == null) {
            return;
        }

        // Every context is checked because one match can be listed under both its home and away
        // team.
        Map<String, PageRequestContext<TeamMatch>> dict = mMatchMap;
        Team currenttTeam = mObserver.getCurrentTeam();
        String currentTeamId = currenttTeam == null ? null : currenttTeam.getId();
        for (PageRequestContext<TeamMatch> context : dict.values()) {
            if (removeMatchFromContext(context, match)) {
                // Only a change to the shown team's context is announced; other contexts change
                // silently and show it when next read.
                if (TextUtils.equals(currentTeamId, String.valueOf(context.Id))) {
                    mObserver.onExecuteSuccess(TeamObserver.TASK_GET_MATCHES, context);
                }
            }
        }
    }

    private boolean removeMatchFromContext(PageRequestContext<TeamMatch> context, TeamMatch match) {

        boolean removed = false;

        List<TeamMatch> matchList = context.getList();

        Iterator<TeamMatch> iter = matchList == null ? null : matchList.iterator();
        if (iter != null) {
            while (iter.hasNext()) {
                TeamMatch item = iter.next();
                // Matches are compared by id, so a different object for the same match is still
                // found.
                if (TextUtils.equals(match.getId(), item.getId())) {
                    removed = true;
                    context.remove(item);
                    // Only the first entry with that id is removed, and the loop ends before the
                    // iterator is used again.
                    break;
                }
            }
        }

        return removed;
    }

    private void replaceMatch(TeamMatch match) {
        if (match == null) {
            return;
        }

        Map<String, PageRequestContext<TeamMatch>> dict = mMatchMap;
        Team currenttTeam = mObserver.getCurrentTeam();
        String currentTeamId = currenttTeam == null ? null : currenttTeam.getId();
        for (PageRequestContext<TeamMatch> context : dict.values()) {
            // Same scan as removeMatch, but the changed match takes the place of the cached one.
            if (replaceMatchFromContext(context, match)) {
                if (TextUtils.equals(currentTeamId, String.valueOf(context.Id))) {
                    mObserver.onExecuteSuccess(TeamObserver.TASK_GET_MATCHES, context);
                }
            }
        }
    }

    private boolean replaceMatchFromContext(PageRequestContext<TeamMatch> context, TeamMatch match) {

        boolean replaced = false;

        List<TeamMatch> matchList = context.getList();
        int count = matchList == null ? 0 : matchList.size();
        TeamMatch item;
        for (int i = 0; i < count; ++i) {
            item = matchList.get(i);
            if (TextUtils.equals(match.getId(), item.getId())) {
                replaced = true;
                // The new object takes the old one's index, so the list order is kept.
                matchList.set(i, match);
                break;
            }
        }

        return replaced;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Pairs with the registration in the constructor.
        AppEventHub.getInstance().unregister(this);
    }

    public List<TeamMatch> getCachedMatches(String teamId) {
        List<TeamMatch> retVal = null;
        // An unknown team id gets a new empty context stored for it here.
        PageRequestContext<TeamMatch> context = getMatchRequestContext(teamId);
        if (context != null) {
            retVal = context.getList();
        }
        return retVal;
    }

    public void getMatchesByTeam(String teamId) {
        final PageRequestContext<TeamMatch> requestContext = getMatchRequestContext(teamId);
        SearchTeamMatchParam param = new SearchTeamMatchParam();
        ArrayList<String> teams = new ArrayList<String>(1);
        teams.add(teamId);
        param.setTeamIds(teams);
        // The context applies its paging state before the status filters are added to the query.
        requestContext.handleParam(param);
        param.addStatus(0).addStatus(1).addStatus(2).addStatus(-1);

        TeamMatchHelper.loadMatch(param, new ICallback<TeamMatchResult>() {
            @Override
            public void onSuccess(TeamMatchResult result) {
                handleResp(requestContext, result);
                mObserver.onExecuteSuccess(TeamObserver.TASK_GET_MATCHES, requestContext);
            }

            @Override
            public void onFail(Throwable e) {
                // The failure carries the context so the observer can tell which team's load
                // failed.
                mObserver.onExecuteFail(TeamObserver.TASK_GET_MATCHES, new ExtraThrowable(e, requestContext));
            }
        });
    }

    public void getTeams(boolean localOnly) {
        if (localOnly) {
            // Local mode answers at once from the database, without a start notification.
            mObserver.onExecuteSuccess(TeamObserver.TASK_GET_TEAMS, TeamAccess.getInstance().getMyTeams(0, 9999));
        } else {
            SearchTeamParam param = new SearchTeamParam();
            param.setUserId(SocialContext.getInstance().getCurrentUserId());
            PBHttpGate.getInstance().searchTeamByUserId(param, new ICallback<TeamArrayResp>() {
                @Override
                public void onSuccess(TeamArrayResp teamArrayResp) {
                    mObserver.onExecuteSuccess(TeamObserver.TASK_GET_TEAMS, teamArrayResp);
                }

                @Override
                public void onFail(Throwable e) {
                    // On a network failure stored teams are shown if there are any and the error
                    // is only printed; a failure is reported only when none are stored.
                    TeamArrayResp cachedTeams = TeamAccess.getInstance().getMyTeams(0, 9999);
                    if (cachedTeams.getCount() > 0) {
                        mObserver.onExecuteSuccess(TeamObserver.TASK_GET_TEAMS, cachedTeams);
                        if (e != null) {
                            e.printStackTrace();
                        }
                    } else {
                        mObserver.onExecuteFail(TeamObserver.TASK_GET_TEAMS, e);
                    }
                }
            });
        }
    }


    @Override
    public int handle(Event event) {
        TeamMatch m = null;

        switch (event.Type) {
            case AppEvent.GROUP_JOIN_ACCEPTED:
            case AppEvent.GROUP_EXIT:
            case AppEvent.GROUP_INFO_CHANGED:
            case AppEvent.GROUP_CREATED:
                // Any change to group membership or group info reloads the whole team list from
                // the server.
                getTeams(false);
                break;

            case PBEvent.ACTIVITY_CREATED: {
                m = event.getExtra() == null ? null : event.getExtra().<TeamMatch>getParcelable("data");
                if (m != null) {
                    // Contexts are looked up without creating them, so teams never loaded get no
                    // empty context here.
                    PageRequestContext<TeamMatch> context = getMatchRequestContext(m.getHomeId(), false);
                    if (context != null)
                        context.reset();
                    context = getMatchRequestContext(m.getAwayId(), false);
                    if (context != null)
                        context.reset();

                    // reload only when the shown team takes part in the match
                    Team currentTeam = mObserver.getCurrentTeam();
                    String currentTeamId = currentTeam == null ? null : currentTeam.getId();
                    if (!TextUtils.equals(currentTeamId, m.getHomeId()) && !TextUtils.equals(currentTeamId, m.getAwayId())) {

                    } else {
                        // Here currentTeamId equals the match's home or away id.
                        getMatchesByTeam(currentTeamId);
                    }
                }
            }
            break;

            case PBEvent.ACTIVITY_CANCELED: {
                m = event.getExtra() == null ? null : event.getExtra().<TeamMatch>getParcelable("data");
                // removeMatch returns at once when the event carries no match.
                removeMatch(m);
            }
            break;

            case PBEvent.ACTIVITY_INFO_CHANGED: {
                m = event.getExtra() == null ? null : event.getExtra().<TeamMatch>getParcelable("data");
                if (m != null) {
                    // A status of 2 removes the match from the cached lists instead of updating it
                    // in place.
                    if (m.getStatus() == 2) {
                        removeMatch(m);
                    } else {
                        replaceMatch(m);
                    }
                }
            }
            break;

            default:
                break;
        }
        // The return value is 0 for every event type.
        return 0;
    }
}
