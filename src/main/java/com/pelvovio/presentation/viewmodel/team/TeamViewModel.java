/*
 * Runs team screen requests and reports each result to one TeamViewObserver. Most public methods
 * start one call through PBHttpGate, UserCenter, SocialHttpGate or a local DAO. Each reply goes
 * back through onExecuteSuccess or onExecuteFail with a TASK_ code, so one observer can tell the
 * results apart. Some successful writes also update the local TeamAccess/TeamMemberAccess tables
 * and dispatch AppEvent events. Remote and cached member queries both pass through
 * disposeMemberInfo, which rebuilds mFlag from the member list and mTeam's captain. isInTeam and
 * isCaptain therefore reflect only the last member query, run against whatever team mTeam held at
 * that moment.
 */
package com.pelvovio.presentation.viewmodel.team;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dortera.transo.TransoException;
import com.dortera.transo.event.Event;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.DaoAccess.TeamMemberAccess;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.operate.AuditOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.operate.OperateRecordArrayResp;
import com.pelvovio.data.bean.operate.SearchOperateParam;
import com.pelvovio.data.bean.team.AddTeamMemberParam;
import com.pelvovio.data.bean.team.CreateEditTeamParam;
import com.pelvovio.data.bean.team.ModifyTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.bean.team.TeamBadge;
import com.pelvovio.data.bean.team.TeamBadgeArrayResp;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.bean.team.TeamMemberArrayResp;
import com.pelvovio.data.bean.team.TeamSelectedJerseyNo;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.data.misc.DataRefreshHelper;
import com.pelvovio.data.misc.TeamMatchHelper;
import com.torletor.SocialContext;
import com.torletor.data.bean.social.Attention;
import com.torletor.data.bean.user.PinYinUser;
import com.torletor.data.bean.user.User;
import com.torletor.data.http.ICallback;
import com.torletor.data.http.SocialHttpGate;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.ITaskObserver;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.DataUtils;
import com.torletor.utils.EventUtils;
import com.torletor.utils.ToastUtils;
import com.torletor.utils.UserCenter;

import java.util.ArrayList;
import java.util.List;

public class TeamViewModel implements IViewModel{
    private static final String TAG = "TeamViewModel";
    public static final String KEY_TEAM_ID = "id";
    public static final String KEY_TEAM_INFO = "data";
    public static final String KEY_TEAM_MEMBER_INFO = "extra_data";

    /**
     * FLAG_IN and FLAG_CAPTAIN are separate bits, 1 and 2, combined into mFlag through
     * DataUtils.setFlag and tested with DataUtils.hasFlag. Because they never overlap, each role
     * can be checked on its own.
     */
    public static final int FLAG_IN = 1;
    public static final int FLAG_CAPTAIN = 2;

    /**
     * Receives every success and failure from this class; no method checks it for null, so the
     * constructor must be given a real observer.
     */
    private TeamViewObserver mObserver;
    /**
     * One list is reused across getFriendIds calls and handed to the observer each time, so an
     * observer that keeps the reference sees its contents replaced by the next result.
     */
    private List<String> mFriIDList;
    /**
     * Reused the same way as mFriIDList: QueryFriendsInfoCallback clears and refills it, then
     * passes the same instance to the observer.
     */
    private List<PinYinUser> mFriendInfoList;
    //设置队伍的标志
    private int mFlag;
    /**
     * The team the membership flags are judged against, set by the constructor, setTeam or a
     * successful createTeam. It may be null; disposeMemberInfo and addTeamMember both guard
     * against that.
     */
    private Team mTeam;

    /**
     * Task codes the observer uses to tell results apart, so every value must stay unique.
     * modifyTeamOwnInfo, addOperate and both disposeOperateRecord overloads report back with
     * whatever code the caller passes, so any of these constants can be routed through them.
     */
    public interface TeamViewObserver extends ITaskObserver {
        public static final int TASK_CREATE_TEAM = 0x0385;
        public static final int TASK_MODIFY_TEAM = 0x0386;
        public static final int TASK_MODIFY_TEAM_BADGE = 0x0387;
        public static final int TASK_GET_SYSTEM_BADGE = 0x0388;
        public static final int TASK_GET_USER_IDS = 0x038A;
        public static final int TASK_GET_USER_INFO = 0x038B;
        public static final int TASK_TRANSFER_TEAM = 0x038C;
        public static final int TASK_DISMISS_TEAM = 0x038D;
        public static final int TASK_EDIT_TEAM_OWN_NIC = 0x038E;
        public static final int TASK_EDIT_TEAM_OWN_NUM = 0x038F;
        public static final int TASK_GET_SPECIAL_MEMBER_INFO = 0x0390;
        public static final int TASK_EXIT_TEAM = 0x0391;
        public static final int TASK_APPLY_JOIN_TEAM = 0x0392;

        public static final int TASK_GET_ADD_TEAM_APPLY = 0x0398;
        public static final int TASK_REJECT_ADD_TEAM = 0x0399;
        public static final int TASK_AGREE_ADD_TEAM = 0x039A;
        public static final int TASK_INVITE_MEMBER = 0x0393;
        public static final int TASK_GET_MULTI_MEMBER = 0x0394;
        public static final int TASK_GET_SHIRT_NUM = 0x0396;

        public static final int TASK_GET_TEAM_INFO_BY_IDS = 0x0395;
        public static final int TASK_GET_TEAM_INFO_BY_USER_ID = 0x0397;
        public static final int TASK_DELETE_MEMBER = 0x039B;
        public static final int TASK_ADD_MEMBER = 0x039C;

        public static final int TASK_FOLLOW = 0x039E;
        public static final int TASK_CANCEL_FOLLOW = 0x039F;

        public static final int TASK_GET_CACHE_MULTI_MEMBER = 0x03A0;

        public static final int TASK_GET_TEAM_MATCH = 0x039D;
        public static final int TASK_GET_CACHE_TEAM_INFO_BY_USER_ID = 0x03A1;

        public static final int TASK_EDIT_TEAM_POSITION = 0x07D0;
    }
    //------------------------------------------------------------------------------------
    //Constructors
    //------------------------------------------------------------------------------------
    public TeamViewModel(TeamViewObserver observer, Team team){
        // team may be null here; it can be supplied later through setTeam or by createTeam.
        mObserver = observer;
        mTeam = team;
    }
    //------------------------------------------------------------------------------------
    //Public Methods
    //------------------------------------------------------------------------------------

    /**
     * 创建一个新队伍
     * @param param
     */
    public void createTeam(CreateEditTeamParam param){
        // On a non-null reply the team is cached in TeamAccess, its id is recorded through
        // TeamMatchHelper.addMyTeamId and GROUP_CREATED is dispatched, all before the observer
        // hears about it. mTeam is assigned even when the reply is null, which clears the current
        // team, and the observer then gets a null payload.
        PBHttpGate.getInstance().createTeam(param, new ICallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                if(team != null){
                    TeamAccess.getInstance().insertOrReplace(team);
                    TeamMatchHelper.addMyTeamId(team.getId());
                    AppEventHub.getInstance().dispatch(new Event(AppEvent.GROUP_CREATED));
                }
                mTeam = team;
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_CREATE_TEAM, team);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_CREATE_TEAM, e);
            }
        });
    }
    /**
     * 请求系统队徽
     */
    public void getSystemBadge(){
        PBHttpGate.getInstance().getTeamBadge(new ICallback<TeamBadgeArrayResp>() {
            @Override
            public void onSuccess(TeamBadgeArrayResp response) {
                // A non-null badge array is copied into a list, so an empty array reaches the
                // observer as an empty list. A null result only shows a toast and calls neither
                // onExecuteSuccess nor onExecuteFail.
                if(response.getResult() != null) {
                    List<TeamBadge>  badges = new ArrayList<TeamBadge>();
                    for(TeamBadge badge : response.getResult()){
                        badges.add(badge);
                    }
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_SYSTEM_BADGE, badges);
                }else{
                    ToastUtils.showToast("暂无系统队徽");
                }
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_SYSTEM_BADGE, e);
            }
        });
    }

    /**
     * 获取好友的id
     */
    public void getFriendIds(){
        // The ids arrive asynchronously in FriendIdsCallback, which reports them under
        // TASK_GET_USER_IDS.
        UserCenter.getInstance().getFriends(new FriendIdsCallback(), false);
    }
    /**
     * 好友id查询的回调
     */
    private class FriendIdsCallback implements ICallback<List<String>>{
        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(TeamViewObserver.TASK_GET_USER_IDS, e);
        }
        @Override
        public void onSuccess(List<String> ids) {
            // Created on the first call and cleared on later ones, so repeated calls replace the
            // ids instead of appending duplicates.
            if(mFriIDList == null){
                mFriIDList = new ArrayList<String>();
            }else{
                mFriIDList.clear();
            }
            mFriIDList.addAll(ids);
            mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_USER_IDS, mFriIDList);
        }
    }

    /**
     * 通过好友id查询好友的所有信息
     * @param ids
     */
    public void getFriendsInfos(List<String> ids){
        // The users arrive in QueryFriendsInfoCallback, which wraps each one as a PinYinUser and
        // reports them under TASK_GET_USER_INFO.
        UserCenter.getInstance().getUserList(ids, false, new QueryFriendsInfoCallback());
    }

    /**
     * 好友信息查询的回调
     */
    private class QueryFriendsInfoCallback implements ICallback<List<User>>{
        @Override
        public void onFail(Throwable e) {
            mObserver.onExecuteFail(TeamViewObserver.TASK_GET_USER_INFO, e);
        }
        @Override
        public void onSuccess(List<User> users) {
            // A null or empty user list reports success with no payload and leaves mFriendInfoList
            // as it was from the previous call.
            if(users == null || users.size() <= 0){
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_USER_INFO);
            }else{
                List<String> ids = new ArrayList<>();
                if (mFriendInfoList == null) {
                    mFriendInfoList = new ArrayList<>();
                } else {
                    mFriendInfoList.clear();
                }
                for (User user : users) {
                    // Each user is flagged with setReserve(true) before wrapping. A user whose
                    // pinyin comes out empty gets "#", so every entry in the list carries a
                    // non-empty pinyin value.
                    user.setReserve(true);
                    PinYinUser pinYinUser = new PinYinUser(user);
                    if(TextUtils.isEmpty(pinYinUser.getPinyin())){
                        pinYinUser.setPinyin("#");
                    }
                    mFriendInfoList.add(pinYinUser);
                }
                Log.d("QueryFriends", "onPublishSuccess: wei判断" + users.toString());
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_USER_INFO, mFriendInfoList, ids);
            }
        }
    }

    /**
     * 修改队伍信息
     */
    public void modifyTeamInfo(CreateEditTeamParam param, final Team team){
        // The server reply is ignored. The caller-supplied team is what gets cached and broadcast,
        // so it must already hold the edited values. The broadcast carries the group id, name and
        // badge, plus a Bundle holding the whole team under KEY_TEAM_INFO.
        PBHttpGate.getInstance().editTeamInfo(param, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                TeamAccess.getInstance().insertOrReplace(team);
                Bundle data = new Bundle();
                data.putParcelable(KEY_TEAM_INFO, team);
                EventUtils.dispatchGroupInfoChange(team.getGroupId(), team.getName(), team.getBadge(), data);
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_MODIFY_TEAM);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_MODIFY_TEAM, e);
            }
        });
    }

    /**
     *  成员修改自己当前的队伍信息
     */
    public void modifyTeamOwnInfo(ModifyTeamMemberParam info, final int task){
        // On success the request object itself is echoed as the payload, so the observer can apply
        // the values it sent; no local cache is touched.
        PBHttpGate.getInstance().editTeamMemberInfo(info, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                mObserver.onExecuteSuccess(task, info);
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(task, e);
            }
        });
    }

    /**
     * 队长转让队伍
     * @param userId  好友id
     * @param teamId
     */
    public void transferTeam(String teamId, String userId){
        // Only the first team of the reply is passed on. An empty or null result reports success
        // with no payload. The local cache and mTeam are left unchanged.
        PBHttpGate.getInstance().transferTeam(teamId, userId, new ICallback<TeamArrayResp>() {
            @Override
            public void onSuccess(TeamArrayResp teamArrayResp) {
                if(teamArrayResp.getResult() != null && teamArrayResp.getResult().length > 0){
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_TRANSFER_TEAM, teamArrayResp.getResult()[0]);
                }else{
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_TRANSFER_TEAM);
                }
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_TRANSFER_TEAM, e);
            }
        });
    }

    /**
     * 解散队伍
     * @param teamId
     */
    public void dismissTeam(String teamId){
        // Only notifies the observer; no cached team is removed and no event is dispatched.
        PBHttpGate.getInstance().dismissTeam(teamId, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_DISMISS_TEAM);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_DISMISS_TEAM, e);
            }
        });
    }

    /**
     * 删除队员
     * @param teamId
     */
    public void deleteMember(String teamId, String userId, String nickName){
        // Uses the same deleteTeamMember endpoint as exitTeam, reporting under TASK_DELETE_MEMBER.
        // The cached member count is not changed.
        PBHttpGate.getInstance().deleteTeamMember(teamId, userId, nickName, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_DELETE_MEMBER);
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_DELETE_MEMBER, e);
            }
        });
    }

    /**
     *
     * @param teamId  队伍的id
     * @param userId     队员的用户id
     * @param nickName   队员的昵称
     */
    public void exitTeam(String teamId, String userId, String nickName) {
        // The same server call as deleteMember, with the member's own ids; only the task code,
        // TASK_EXIT_TEAM, differs.
        PBHttpGate.getInstance().deleteTeamMember(teamId, userId, nickName, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_EXIT_TEAM);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_EXIT_TEAM, e);
            }
        });
    }

    /**
     * 获取队伍的对战信息，当前队伍 ，基本比赛信息
     * @param param
     */
    public void getTeamMatchDetailInfoResp(SearchTeamMatchParam param){
        // A non-empty result sends the match list, the reply's count and total, and a trailing
        // true. Teams without matches report success with no payload.
        PBHttpGate.getInstance().searchTeamMatchs(param, new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onSuccess(TeamMatchArrayResp response) {
                if(response.getResult() != null && response.getResult().length > 0){
                    List<TeamMatch> records = new ArrayList<TeamMatch>();
                    for(TeamMatch record : response.getResult()){
                        records.add(record);
                    }
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_TEAM_MATCH, records,
                            response.getCount(), response.getTotal(), true);
                }else{
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_TEAM_MATCH);
                }
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_TEAM_MATCH, e);
            }
        });
    }

    /**
     * 获取申请加入队伍的名单
     * @param param
     */
    public void getAddTeamApplyInfo(SearchOperateParam param){
        // Apply records are copied into a list in server order; an empty or null result reports
        // success with no payload.
        PBHttpGate.getInstance().searchOperationRecord(param, new ICallback<OperateRecordArrayResp>() {
            @Override
            public void onSuccess(OperateRecordArrayResp response) {
                if(response.getResult() != null && response.getResult().length>0){
                    List<OperateRecord> operateList = new ArrayList<>();
                    for(OperateRecord record: response.getResult()){
                        operateList.add(record);
                    }
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_ADD_TEAM_APPLY, operateList);
                }else{
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_ADD_TEAM_APPLY);
                }
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_ADD_TEAM_APPLY, e);
            }
        });
    }

    public void getSpecialTeamMemberInfo(String teamId){
        // The query is narrowed to the signed-in user in the given team, and the first matching
        // member is reported. Unlike getTeamMember, this path skips disposeMemberInfo, so mFlag is
        // not updated.
        String userId = SocialContext.getInstance().getCurrentUserId();
        SearchTeamMemberParam param = new SearchTeamMemberParam();
        param.setTeamId(teamId);
        param.setUserId(userId);
        PBHttpGate.getInstance().searchTeamMembers(param, new ICallback<TeamMemberArrayResp>() {
            @Override
            public void onSuccess(TeamMemberArrayResp response) {
                if(response.getResult() != null && response.getResult().length > 0){
                    TeamMember member = response.getResult()[0];
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_SPECIAL_MEMBER_INFO, member);
                }else{
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_SPECIAL_MEMBER_INFO);
                }
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_SPECIAL_MEMBER_INFO, e);
            }
        });
    }
    /**
     * 获取队伍中已被选用的球衣号
     */
    public void getShirtNum(String teamId){
        // A null result is replaced with an empty list, so the observer always receives a non-null
        // list of taken numbers.
        PBHttpGate.getInstance().getTeamSelectedShirtNum(teamId, new ICallback<TeamSelectedJerseyNo>() {
            @Override
            public void onSuccess(TeamSelectedJerseyNo teamSelectedShirtNumResp) {
                if(teamSelectedShirtNumResp.getResult() == null){
                    teamSelectedShirtNumResp.setResult(new ArrayList<>());
                }
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_SHIRT_NUM, teamSelectedShirtNumResp.getResult());
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_SHIRT_NUM, e);
            }
        });
    }
    /**
     * 添加操作日志到server
     * @param param
     */
    public void addOperate(AddOperateParam param, final int task){
        // The created record from the server is passed on as the payload under the caller's task
        // code.
        PBHttpGate.getInstance().addOperationRecord(param, new ICallback<OperateRecord>() {
            @Override
            public void onSuccess(OperateRecord response) {
                mObserver.onExecuteSuccess(task, response);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(task, e);
            }
        });
    }

    /**
     * 审核操作记录
     * @param param
     * @param task
     */
    public void disposeOperateRecord(AuditOperateParam param, final int task){
        // Audits through an AuditOperateParam and reports success with no payload under the
        // caller's task code.
        PBHttpGate.getInstance().auditOperateRecord(param, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                mObserver.onExecuteSuccess(task);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(task, e);
            }
        });
    }

    /**
     * 通过记录id处理操作记录
     * @param recordId
     * @param status
     * @param task
     */
    public void disposeOperateRecord(String recordId, int status, final int task){
        // The overload that needs only the record id and status; it passes null for the two
        // arguments in between.
        PBHttpGate.getInstance().verifyOperateRecord(recordId, null, null, status, new ICallback() {
            @Override
            public void onSuccess(Object o) {
                mObserver.onExecuteSuccess(task);
            }

            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(task, e);
            }
        });
    }
    /**
     * 通过队伍id信息获取队员的所有信息
     * @param param 查询参数
     */
    public void getTeamMember(SearchTeamMemberParam param){
        // Results go through disposeMemberInfo, which recomputes mFlag as well as reporting the
        // member list and their user ids.
        PBHttpGate.getInstance().searchTeamMembers(param, new ICallback<TeamMemberArrayResp>() {
            @Override
            public void onSuccess(TeamMemberArrayResp response) {
                disposeMemberInfo(response, TeamViewObserver.TASK_GET_MULTI_MEMBER);
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_MULTI_MEMBER, e);
            }
        });
    }
    /**
     * 添加队员
     * @param param
     */
    public void addTeamMember(final AddTeamMemberParam param){
        // The local side effects run only when the server returns a member and the request names a
        // team. In that case the team id is recorded as one of the user's teams, and mTeam's team
        // number goes up by one (5 becomes 6) and is re-cached. The new member is cached,
        // GROUP_MEMBER_ADDED is dispatched and match data is refreshed. The observer is told in
        // every case, even with a null response.
        PBHttpGate.getInstance().addTeamMember(param, new ICallback<TeamMember>() {
            @Override
            public void onSuccess(TeamMember response) {
                if(response != null && param.getTeamId() != null){
                    TeamMatchHelper.addMyTeamId(param.getTeamId());
                    if(mTeam != null){
                        mTeam.setTeamNumber(mTeam.getTeamNumber() + 1);
                        TeamAccess.getInstance().insertOrReplace(mTeam);
                    }
                    TeamMemberAccess.getInstance().insertOrReplace(response);
                    Event event = new Event(AppEvent.GROUP_MEMBER_ADDED);
                    AppEventHub.getInstance().dispatch(event);
                    DataRefreshHelper.getInstance().refreshMatch();
                }
                mObserver.onExecuteSuccess(TeamViewObserver.TASK_ADD_MEMBER, response);
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_ADD_MEMBER, e);
            }
        });
    }

    /**
     * Reports the members and, as a parallel list in the same order, their user ids, while working
     * out the signed-in user's role. Trace with current user "u1" in the list: if mTeam's captain
     * is "u1", temFlag becomes FLAG_CAPTAIN (2); if it is "u2", temFlag becomes FLAG_IN (1); if
     * "u1" is absent, it stays 0.
     */
    private void disposeMemberInfo(TeamMemberArrayResp response, int task) {
        if(response.getResult() != null && response.getResult().length > 0){
            List<TeamMember> teamMemberList = new ArrayList<TeamMember>();
            List<String> ids = new ArrayList<String>();
            String currentId = SocialContext.getInstance().getCurrentUserId();
            int temFlag = 0;
            for(TeamMember member : response.getResult()){
                ids.add(member.getUserId());
                teamMemberList.add(member);
                //判断当前用户是不是在里面
                if(TextUtils.equals(currentId, member.getUserId())){
                    //判断成员是不是也是队长
                    if(mTeam != null && TextUtils.equals(mTeam.getCaptain()
                            , currentId)){
                        // The captain gets only the captain bit, not FLAG_IN as well, which is why
                        // isInTeam also tests FLAG_CAPTAIN.
                        temFlag = DataUtils.setFlag(temFlag, FLAG_CAPTAIN);
                    }else{
                        //不是队长则为队员
                        temFlag = DataUtils.setFlag(temFlag, FLAG_IN);
                    }
                }
            }
            // mFlag is replaced only after the whole list is scanned, so a flag left from an
            // earlier query never mixes into the new one.
            mFlag =  temFlag;
            mObserver.onExecuteSuccess(task, teamMemberList, ids);
        }else{
            // An empty or null result resets mFlag to 0, so isInTeam and isCaptain both turn
            // false.
            mFlag = 0;
            mObserver.onExecuteSuccess(task);
        }
    }

    /**
     * 处理队伍查询结果
     * @param response
     */
    private void disposeTeamInfos(TeamArrayResp response, int task){
        // Sends the team list plus the reply's count and total for paging, without the trailing
        // boolean the match query adds. An empty or null result reports success with no payload.
        if(response.getResult() != null && response.getResult().length > 0){
            List<Team> records = new ArrayList<Team>();
            for(Team team : response.getResult()){
                records.add(team);
            }
            mObserver.onExecuteSuccess(task, records, response.getCount(),
                    response.getTotal());
        }else{
            mObserver.onExecuteSuccess(task);
        }
    }

    /**
     * 通过队伍的id查询队伍的信息
     * @param id
     */
    public void getTeamById(String id){
        // Wraps one id in a single-element list and reuses the multi-id query, so the result still
        // arrives as a list under TASK_GET_TEAM_INFO_BY_IDS.
        SearchTeamParam param = new SearchTeamParam();
        List<String> ids = new ArrayList<>();
        ids.add(id);
        param.setIds(ids);
        getTeamByIds(param);
    }

    /**
     * 通过队伍的id查询队伍的信息
     * @param param 查询队伍的信息
     */
    public void getTeamByIds(final SearchTeamParam param){
        // The observer is told that the task has started before the request goes out.
        mObserver.onStartExecuting(TeamViewObserver.TASK_GET_TEAM_INFO_BY_IDS);
        PBHttpGate.getInstance().searchTeamById(param, new ICallback<TeamArrayResp>() {
            @Override
            public void onSuccess(TeamArrayResp response) {
                if(response.getResult() != null && response.getResult().length>0){
                    Team[] teams  = response.getResult();
                    List<Team> teamList = new ArrayList<Team>();
                    for(Team team : teams){
                        teamList.add(team);
                    }
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_TEAM_INFO_BY_IDS, teamList);
                }else{
                    mObserver.onExecuteSuccess(TeamViewObserver.TASK_GET_TEAM_INFO_BY_IDS);
                }
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_TEAM_INFO_BY_IDS, e);
            }
        });
    }

    /**
     * 通过用户的id查询到用户加入的所有队伍
     * @param param
     */
    public void getTeamInfosByUserId(SearchTeamParam param){
        // The caller's param decides whose teams are listed; paging values come back through
        // disposeTeamInfos.
        PBHttpGate.getInstance().searchTeamByUserId(param, new ICallback<TeamArrayResp>() {
            @Override
            public void onSuccess(TeamArrayResp response) {
                disposeTeamInfos(response, TeamViewObserver.TASK_GET_TEAM_INFO_BY_USER_ID);
            }
            @Override
            public void onFail(Throwable e) {
                mObserver.onExecuteFail(TeamViewObserver.TASK_GET_TEAM_INFO_BY_USER_ID, e);
            }
        });
    }
    //--------------------------------------------------------------------
    //Cache Method
    //--------------------------------------------------------------------

    /**
     * 从本地查询当前用户加入的所有队伍
     * @param offset
     * @param limit 限制结果返回条数
     */
    public void getCacheTeamInfoByUserId(int offset, Integer limit){
        // A null limit falls back to 10 rows; offset is passed through unchanged.
        Integer defaultLimit = 10;
        if(limit != null){
            defaultLimit = limit;
        }
        // The local read returns directly, so the observer is called on the calling thread before
        // this method returns.
        TeamArrayResp teamArrayResp = TeamAccess.getInstance().getMyTeams(offset, defaultLimit);
        disposeTeamInfos(teamArrayResp, TeamViewObserver.TASK_GET_CACHE_TEAM_INFO_BY_USER_ID);
    }
    /**
     * 通过队伍的信息查询到所有队员的信息(本地)
     * @param param 查询参数
     */
    public void getCacheTeamMemberByTeamId(SearchTeamMemberParam param){
        // Cached members also go through disposeMemberInfo, so reading from cache updates mFlag
        // just as a server query does.
        TeamMemberArrayResp response =  TeamMemberAccess.getInstance().getTeamMemberDetailInfo(param);
        disposeMemberInfo(response, TeamViewObserver.TASK_GET_CACHE_MULTI_MEMBER);
    }

    //------------------------------------------------------------------------------------
    //Getters and Setters
    //------------------------------------------------------------------------------------
    @Override
    public void start() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void destroy() {
    }

    /**
     * Replaces the team used for the captain check; call it before a member query so the flags are
     * computed against the right team.
     */
    public void setTeam(Team team){
        mTeam = team;
    }

    public void getMultiMemberInfo(SearchTeamMemberParam param) {
        PBHttpGate.getInstance().searchTeamMembers(param, new ICallback<TeamMemberArrayResp>() {
            @Override
            public void onSuccess(TeamMemberArrayResp response) {

            }
            @Override
            public void onFail(Throwable e) {
            }
        });
    }

    /**
     * True when either bit is set. The captain carries only FLAG_CAPTAIN, so with mFlag 2 the
     * first test fails and the second succeeds.
     */
    public boolean isInTeam(){
        boolean flags = DataUtils.hasFlag(mFlag, FLAG_IN);
        if(!flags){
            flags = DataUtils.hasFlag(mFlag, FLAG_CAPTAIN);
        }
        return flags;
    }

    public boolean isCaptain(){
        // Reads only the captain bit from the last member query; it is false until such a query
        // has run.
        return  DataUtils.hasFlag(mFlag, FLAG_CAPTAIN);
    }


    /**
     * The raw bit mask from the last member query: 0, FLAG_IN or FLAG_CAPTAIN.
     */
    public int getFlag() {
        return mFlag;
    }

    /**
     * 申请关注用户
     * @param followId
     */
    public void follow(final String followId){
        // followUser gets 1 here and 0 in cancelFollow. A failure that hasFollowOrDismiss accepts
        // is handled as a success, and the observer gets no failure.
        SocialHttpGate.getInstance().followUser(followId, 1, new ICallback<Attention>() {
            @Override
            public void onSuccess(Attention relation) {
                successFollow(followId, relation);
            }

            @Override
            public void onFail(Throwable e) {
                if(hasFollowOrDismiss(e, followId, true)){
                    return;
                }
                mObserver.onExecuteFail(TeamViewObserver.TASK_FOLLOW, e);
            }
        });
    }

    /**
     * 申请取消关注的用户
     * @param followId
     */
    public void cancelFollow(final String followId){
        // Mirrors follow with 0 as the second argument and the cancel-follow success path.
        SocialHttpGate.getInstance().followUser(followId, 0, new ICallback<Attention>() {
            @Override
            public void onSuccess(Attention relation) {
                successDisFollow(followId, relation);
            }

            @Override
            public void onFail(Throwable e) {
                if(hasFollowOrDismiss(e, followId, false)){
                    return;
                }
                mObserver.onExecuteFail(TeamViewObserver.TASK_CANCEL_FOLLOW, e);
            }
        });
    }

    /**
     * 判读是不是已经关注或取消关注
     * @param e
     * @param followId
     * @param isFollow
     */
    private boolean hasFollowOrDismiss(Throwable e, String followId, boolean isFollow){
        // A TransoException with code 626 runs the matching success handler with a null Attention
        // and returns true, so the caller skips onExecuteFail. Any other error returns false and
        // is reported as a failure.
        if(e instanceof TransoException){
            TransoException ex = (TransoException) e;
            if(626 == ex.getCode()){
                if(isFollow){
                    successFollow(followId, null);
                }else{
                    successDisFollow(followId, null);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 取消关注成功后更新缓存并通知
     */
    public void successDisFollow(final String followId, Attention attention){
        // Removes the id from the in-memory follow set, then from the server-side "follows" item
        // list of the current user. The observer is notified next, and TYPE_DISFOLLOW is
        // dispatched last. attention is null when reached through hasFollowOrDismiss.
        UserCenter.getInstance().updateMemoryFollowsRemove(followId);
        delCacheItem("follows", followId);
        mObserver.onExecuteSuccess(TeamViewObserver.TASK_CANCEL_FOLLOW, attention);
        AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_DISFOLLOW));
    }

    /**
     * 关注成功后更新缓存并通知
     */
    public void successFollow(final String followId, Attention attention){
        // Mirror of successDisFollow: adds to the in-memory set and the "follows" item list,
        // notifies under TASK_FOLLOW, then dispatches TYPE_FOLLOW.
        UserCenter.getInstance().updateMemoryFollowsAdd(followId);
        addCacheItem("follows", followId);
        mObserver.onExecuteSuccess(TeamViewObserver.TASK_FOLLOW, attention);
        AppEventHub.getInstance().dispatch(new Event(AppEvent.TYPE_FOLLOW));
    }

    /**
     * 添加缓存在用户信息的itemid
     * @param cacheType
     * @param itemId
     */
    public void addCacheItem(String cacheType, String itemId){
        // The item is stored under the signed-in user's id; the result of addUserItem is not
        // checked.
        String userId = SocialContext.getInstance().getCurrentUserId();
        SocialHttpGate.getInstance().addUserItem(cacheType, userId, itemId);
    }

    /**
     * 删除缓存中用户信息的缓存itemid
     * @param cacheType
     * @param itemId
     */
    public void delCacheItem(String cacheType, String itemId){
        // Same as addCacheItem but calls removeUserItem for the signed-in user.
        String userId = SocialContext.getInstance().getCurrentUserId();
        SocialHttpGate.getInstance().removeUserItem(cacheType, userId, itemId);
    }
}
