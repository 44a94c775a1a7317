/*
 * Clears local data for a team the user has left, then announces it. exitTeamClearCache deletes
 * the team, its match statuses and its members from local storage, and drops the id from the saved
 * list of the user's team ids. exitTeamClearDispatch runs that on ThreadExecutor and then
 * dispatches a GROUP_EXIT event.
 */
package com.pelvovio.utils;

import android.os.Bundle;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.DaoAccess.TeamMemberAccess;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;

import java.util.List;

/**
 * 退队，强制退队通用方法
 */

public class ExitTeamHelper {
    public static void exitTeamClearCache(String teamId){
        TeamAccess.getInstance().deleteTeam(teamId);
        TeamMatchAccess.getInstance().deleteStatusByTeamId(teamId);
        TeamMemberAccess.getInstance().deleteByTeamId(teamId);
        List<String> teamIds = TeamMatchHelper.getMyTeamIds();
        // remove(Object) drops the first equal id. An absent id leaves the list unchanged before
        // it is saved back.
        teamIds.remove(teamId);
        TeamMatchHelper.saveMyTeamIds(teamIds);
    }

    public static void exitTeamClearDispatch(final Team detailInfo){
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The cache is cleared before the event is dispatched, so listeners reading local
                // data see the team gone. The bundle carries the team under "data" and its group
                // id under "id".
                exitTeamClearCache(detailInfo.getId());
                Bundle bundle = new Bundle();
                bundle.putParcelable("data", detailInfo);
                bundle.putString("id", detailInfo.getGroupId());
                Event event = new Event(AppEvent.GROUP_EXIT, bundle);
                AppEventHub.getInstance().dispatch(event);
            }
        });
    }
}
