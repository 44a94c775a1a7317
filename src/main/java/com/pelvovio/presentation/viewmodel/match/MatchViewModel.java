/*
 * Shared base for the match screens' view models. Each protected fetch helper takes a task id
 * chosen by the caller, sends one request through PBHttpGate or UserCenter, and reports the
 * outcome to the observer under that same id, so subclasses only pick ids and pass arguments
 * along. The public helpers are synchronous list utilities that reorder, filter or search match
 * records and users in memory. getUsersInfoByRecord feeds getUsersInfo after turning records into
 * user ids.
 */
package com.pelvovio.presentation.viewmodel.match;

import android.text.TextUtils;

import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.presentation.viewmodel.BaseViewModel;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public abstract class MatchViewModel extends BaseViewModel<MatchViewModel.MatchObserver> {
    public MatchViewModel(MatchObserver observer) {
        super(observer);
    }

    //region get and set
    public void deleteMatch(TeamMatch match) {
        TeamMatchHelper.deleteMatch(match);
    }

    protected void getMatchRecordDetail(final int task, String matchId) {
        SearchTeamMatchRecordParam param = new SearchTeamMatchRecordParam();
        param.setGameId(matchId);
        PBHttpGate.getInstance().searchMatchRecords(param, new ICallback<TeamMatchRecordArrayResp>() {
            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(task, t);
            }

            @Override
            public void onSuccess(TeamMatchRecordArrayResp data) {
                mObserver.onExecuteSuccess(task, data);
            }
        });
    }

    /**
     * Note the argument order: the id comes before the task id here, which is the reverse of
     * getMatchRecordDetail. An empty or null id fails at once, with no request. A response with no
     * teams is also a failure, with a message that the team has been disbanded, so a success
     * always carries at least one team.
     */
    protected void getTeamDetail(String teamId, final int task) {
        if (TextUtils.isEmpty(teamId)) {
            mObserver.onExecuteFail(task, new Throwable("teamId must not null"));
            return;
        }

        List<String> ids = new ArrayList<>();
        ids.add(teamId);
        SearchTeamParam param = new SearchTeamParam();
        param.setIds(ids);
        PBHttpGate.getInstance().searchTeamById(param, new ICallback<TeamArrayResp>() {
            @Override
            public void onFail(Throwable t) {
                mObserver.onExecuteFail(task, t);
            }

            @Override
            public void onSuccess(TeamArrayResp data) {
                if (data == null || data.getResult() == null || data.getResult().length <= 0) {
                    mObserver.onExecuteFail(task, new Throwable("球队已解散"));
                } else {
                    mObserver.onExecuteSuccess(task, data);
                }
            }
        });
    }

    protected void getUsersInfo(final int task, List<String> userIds) {
        UserCenter.getInstance().getUserList(userIds, false, new ICallback<List<User>>() {
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(task, e);
            }

            @Override
            public void onSuccess(List<User> data) {
                mObserver.onExecuteSuccess(task, data);
            }
        });
    }

    /**
     * Collects one user id per record, in record order, and looks them all up in one batch. For
     * null or empty records no request is made and success is reported with no data, so observers
     * must handle that call shape for the same task id.
     */
    protected void getUsersInfoByRecord(final int task, List<TeamMatchRecord> records) {
        if (records != null && records.size() > 0) {
            List<String> ids = new ArrayList<>(records.size());
            for (TeamMatchRecord record : records) {
                ids.add(record.getUserId());
            }

            getUsersInfo(task, ids);
        } else {
            mObserver.onExecuteSuccess(task);
        }
    }
    //endregion

    public boolean isBelongTeam(String teamId) {
        // A null id never matches. Otherwise it does a linear scan over the ids TeamMatchHelper
        // reports for the current user.
        if (teamId == null) return false;
        List<String> myTeamIds = TeamMatchHelper.getMyTeamIds();
        for (String id : myTeamIds) {
            if (id.equals(teamId))
                return true;
        }
        return false;
    }

    public boolean isJoinMatch(String myId, List<TeamMatchRecord> records) {
        for (TeamMatchRecord record : records) {
            if (myId.equals(record.getUserId()))
                return true;
        }
        return false;
    }

    /**
     * Moves the first record whose user id equals userId to index 0 and keeps the others in order,
     * e.g. users [A, B, C] with C become [C, A, B]. With no match it returns false and leaves the
     * list as it was. The list is changed in place, so it must be modifiable.
     */
    public boolean makeFrontByRecords(String userId, List<TeamMatchRecord> records) {
        TeamMatchRecord tempTeamMatchRecord = null;

        for (TeamMatchRecord record : records) {
            if (record.getUserId().equals(userId)) {
                tempTeamMatchRecord = record;
                // The break after the remove is needed: going on with the for-each after a
                // structural change would make a fail-fast iterator throw.
                records.remove(record);
                break;
            }
        }

        if (tempTeamMatchRecord == null) return false;

        records.add(0, tempTeamMatchRecord);
        return true;
    }

    /**
     * Same move-to-front as makeFrontByRecords, applied to users matched by id.
     */
    public boolean makeFrontByUsers(String userId, List<User> users) {
        User tempUser = null;

        for (User user : users) {
            if (user.getId().equals(userId)) {
                tempUser = user;
                users.remove(user);
                break;
            }
        }

        if (tempUser == null) return false;

        users.add(0, tempUser);
        return true;
    }

    /**
     * Returns a new list of the records whose team id equals teamId, in array order. teamId must
     * not be null, since equals is called on it.
     */
    public List<TeamMatchRecord> separateGroupByTeamId(String teamId, TeamMatchRecord[] records) {
        List<TeamMatchRecord> group = new ArrayList<>();
        for (int i = 0; i < records.length; i++) {
            if (teamId.equals(records[i].getTeamId())) {
                group.add(records[i]);
            }
        }
        return group;
    }

    public interface MatchObserver extends ITaskObserver {

    }
}
