/*
 * Turns the app's data operations into server requests, each named by an integer event and a
 * string action. Every public method either hands a BaseParam to request or fills an HZHData map
 * and hands it to doRequest. Both paths build a RequestEvent, wrap the caller's ICallback in an
 * HttpCallback together with the expected result class, and send it through the requester held by
 * TransoContext. Some methods insert an adapter callback first: it turns a null result into an
 * empty array, wraps a bare array in a response object, or stores a created team locally before
 * the caller hears of it. A single eagerly created instance is shared through getInstance.
 */
package com.pelvovio.data.http;

import android.text.TextUtils;

import com.telnevan.util.HZHArrayUtil;
import com.dortera.transo.RequestEvent;
import com.dortera.transo.TransoContext;
import com.dortera.transo.model.HZHData;
import com.dortera.transo.util.MD5Util;
import com.pelvovio.data.DaoAccess.TeamAccess;
import com.pelvovio.data.bean.advert.ADListResp;
import com.pelvovio.data.bean.advert.GetADParam;
import com.pelvovio.data.bean.appoint.AddAppointParam;
import com.pelvovio.data.bean.appoint.AppointListResp;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.appoint.QueryAppointParam;
import com.pelvovio.data.bean.appoint.UpdateAppointParam;
import com.pelvovio.data.bean.bill.Bill;
import com.pelvovio.data.bean.bill.BillAccount;
import com.pelvovio.data.bean.bill.BillArrayResp;
import com.pelvovio.data.bean.bill.CreateBillParam;
import com.pelvovio.data.bean.bill.QueryBillAccountParam;
import com.pelvovio.data.bean.bill.QueryBillParam;
import com.pelvovio.data.bean.competition.CompetitionArrayResp;
import com.pelvovio.data.bean.competition.GetCompPlayerRankParam;
import com.pelvovio.data.bean.competition.GetCompetitionParam;
import com.pelvovio.data.bean.competition.GetScheduleParam;
import com.pelvovio.data.bean.competition.GetSectionParam;
import com.pelvovio.data.bean.competition.GetSessionParam;
import com.pelvovio.data.bean.competition.GetTeamCompetitionParam;
import com.pelvovio.data.bean.competition.GetTeamRanksParam;
import com.pelvovio.data.bean.competition.GetTeamSessionParam;
import com.pelvovio.data.bean.competition.PlayerRank;
import com.pelvovio.data.bean.competition.PlayerRankArrayResp;
import com.pelvovio.data.bean.competition.ScheduleArrayResp;
import com.pelvovio.data.bean.competition.Section;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.SessionArrayResp;
import com.pelvovio.data.bean.competition.TeamRank;
import com.pelvovio.data.bean.competition.TeamRankArrayResp;
import com.pelvovio.data.bean.match.ApplyMatchParam;
import com.pelvovio.data.bean.match.CommitTeamMatchParam;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.GetMatchStatsParam;
import com.pelvovio.data.bean.match.GetSingleMatchRecordParam;
import com.pelvovio.data.bean.match.Match;
import com.pelvovio.data.bean.match.MatchRecord;
import com.pelvovio.data.bean.match.MatchStats;
import com.pelvovio.data.bean.match.SearchMatchRecordParam;
import com.pelvovio.data.bean.match.SearchTeamMatchParam;
import com.pelvovio.data.bean.match.SearchTeamMatchRecordParam;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.match.TeamMatchRecordArrayResp;
import com.pelvovio.data.bean.notice.Notice;
import com.pelvovio.data.bean.notice.NoticeArrayResp;
import com.pelvovio.data.bean.notice.PublishNoticeParam;
import com.pelvovio.data.bean.notice.SearchNoticeParam;
import com.pelvovio.data.bean.operate.AddOperateParam;
import com.pelvovio.data.bean.operate.AuditOperateParam;
import com.pelvovio.data.bean.operate.OperateRecord;
import com.pelvovio.data.bean.operate.OperateRecordArrayResp;
import com.pelvovio.data.bean.operate.SearchOperateParam;
import com.pelvovio.data.bean.others.AccountBindInfo;
import com.pelvovio.data.bean.others.Achievement;
import com.pelvovio.data.bean.others.ChoiceArrayResp;
import com.pelvovio.data.bean.others.GetChoiceParam;
import com.pelvovio.data.bean.others.GetPlayerRankParam;
import com.pelvovio.data.bean.others.MatchRecordArrayResp;
import com.pelvovio.data.bean.others.MatchSummary;
import com.pelvovio.data.bean.others.MemberRankingArrayResp;
import com.pelvovio.data.bean.others.NetDevice;
import com.pelvovio.data.bean.others.SearchRecommendParam;
import com.pelvovio.data.bean.others.SearchSiteParam;
import com.pelvovio.data.bean.place.Ground;
import com.pelvovio.data.bean.place.SiteArrayResp;
import com.pelvovio.data.bean.resource.ResourceArrayResp;
import com.pelvovio.data.bean.resource.SearchResourceParam;
import com.pelvovio.data.bean.resource.UploadResourceParam;
import com.pelvovio.data.bean.team.AddTeamMemberParam;
import com.pelvovio.data.bean.team.CreateEditTeamParam;
import com.pelvovio.data.bean.team.ModifyTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamMemberParam;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.bean.team.TeamBadgeArrayResp;
import com.pelvovio.data.bean.team.TeamMember;
import com.pelvovio.data.bean.team.TeamMemberArrayResp;
import com.pelvovio.data.bean.team.TeamSelectedJerseyNo;
import com.pelvovio.data.bean.team.album.AddAlbumParam;
import com.pelvovio.data.bean.team.album.Album;
import com.pelvovio.data.bean.team.album.AlbumArrayResp;
import com.pelvovio.data.bean.team.album.ModifyAlbumParam;
import com.pelvovio.data.bean.team.album.SearchAlbumParam;
import com.torletor.data.bean.http.param.AuthParam;
import com.torletor.data.bean.http.param.BaseParam;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.http.HttpCallback;
import com.torletor.data.http.ICallback;

import java.util.List;

public class PBHttpGate implements HttpKeys {

    private static final String TAG = "PBHttpGate";

    /**
     * Event numbers sent as the first field of every RequestEvent built here. Together with the
     * action string they pick the server operation, so changing one value moves every method that
     * uses it.
     */
    private final int TEAM_EVENT = 0x3300004;
    private final int MATCH_EVENT = 0x3300005;
    private final int TEAM_MEMBER_EVENT = 0x3300006;
    private final int MATCH_RECORD_EVENT = 0x3300007;
    private final int GROUND_EVENT = 0x3300008;
    private final int GET_SYSTEM_BADGE = 0x3300009;
    private final int OPERATE_EVENT = 0x3070206;
    private final int ALBUM_EVENT = 0x3070203;
    private final int RESOURCE_EVENT = 0x3070205;
    private final int ANNOUNCEMENT_EVENT = 0x3070204;
    private final int NEARBY_EVENT = 0x3070210;
    private final int RECOMMEND_EVENT = 0x3070211;
    /**
     * These event numbers have package visibility rather than private, so other classes in this
     * package can read them. They are used the same way as the private ones above.
     */
    final int EVENT_APPOINT = 0x330000a;
    final int EVENT_AD = 0x3300001;
    final int EVENT_CHOICE = 0x330000b;
    final int EVENT_BILL = 0x330000d;
    final int EVENT_COMPETITION = 0x330000e;

    /**
     * Generic action strings reused under several events. For example, "query" goes out for teams,
     * albums, resources, notices and more, and only the event number tells those requests apart.
     */
    private final String REQUEST_ADD = "add";
    private final String REQUEST_DELETE = "delete";
    private final String REQUEST_QUERY = "query";
    private final String REQUEST_QUERYBYID = "queryById";
    private final String REQUEST_UPDATE = "update";
    private final String REQUEST_CANCEL = "cancel";

    /**
     * Public so other code can refer to the team-by-user action. searchTeamByUserId sends it under
     * TEAM_EVENT.
     */
    public static final String METHOD_QUERY_TEAM_BY_USER = "queryTeamByUser";

    /**
     * Created when the class initialises. With the private constructor this is the only instance,
     * and all of its fields are final constants.
     */
    private static final PBHttpGate INSTANCE = new PBHttpGate();

    private PBHttpGate() {}

    public static PBHttpGate getInstance() {
        return INSTANCE;
    }

    /**
     * Device calls go under EVENT_AD and pass Void.class as the result type. The device is
     * identified only by its numeric id.
     */
    public void unBindDevice(long deviceId, ICallback callback) {
        HZHData data = new HZHData();
        data.put("device_id", deviceId);
        doRequest(EVENT_AD, "unbindDevice", data, callback, Void.class);
    }

    /**
     * Uses the same event as unBindDevice and differs only in the action "bindDevice". Name and
     * type are sent as separate keys.
     */
    public void bindDevice(long deviceId, String deviceName, String deviceType,
                           ICallback callback) {
        HZHData data = new HZHData();
        data.put("device_id", deviceId);
        data.put("device_name", deviceName);
        data.put("device_type", deviceType);
        doRequest(EVENT_AD, "bindDevice", data, callback, Void.class);
    }

    /**
     * Looks the device up by type alone and decodes a single NetDevice, not an array.
     */
    public void getDevice(String deviceType, ICallback<NetDevice> callback) {
        HZHData data = new HZHData();
        data.put("device_type", deviceType);
        doRequest(EVENT_AD, "getDevice", data, callback, NetDevice.class);
    }

    /**
     * Takes the same SearchResourceParam type as searchResource. Only the action differs,
     * queryById instead of query.
     */
    public void searchResourceById(SearchResourceParam param, ICallback<ResourceArrayResp> cb) {
        request(RESOURCE_EVENT, REQUEST_QUERYBYID, param, cb, ResourceArrayResp.class);
    }

    /**
     * Takes the upload URL and device id from the Match and sends no remark. The overload below
     * sends the same keys plus remark to the same action, and both decode a MatchRecord.
     */
    public void uploadMatchData(Match match, ICallback<MatchRecord> callback) {
        HZHData data = new HZHData();
        data.put("tracking_data_file", match.getUpload_url());
        data.put("device_id", match.getDevice_id());
        doRequest(EVENT_AD, "uploadMatchData", data, callback, MatchRecord.class);
    }

    public void uploadMatchData(String trackingDataFile, long deviceId, String remark,
                                ICallback<MatchRecord> callback) {
        HZHData data = new HZHData();
        data.put("tracking_data_file", trackingDataFile);
        data.put("device_id", deviceId);
        data.put("remark", remark);
        doRequest(EVENT_AD, "uploadMatchData", data, callback, MatchRecord.class);
    }

    public void getSummaryInfo(String userId, ICallback<MatchSummary> callback) {
        HZHData data = new HZHData();
        data.put("user_id", userId);
        doRequest(EVENT_AD, "getSummaryInfo", data, callback, MatchSummary.class);
    }

    /**
     * The action string is plural, getAchievements, and the result is decoded as an Achievement
     * array.
     */
    public void getAchievement(String userId, ICallback<Achievement[]> callback) {
        HZHData data = new HZHData();
        data.put("user_id", userId);
        doRequest(EVENT_AD, "getAchievements", data, callback, Achievement[].class);
    }

    /**
     * Album create, edit and search go through request, so an AuthParam argument is checked there
     * before sending.
     */
    public void addAlbum(AddAlbumParam p, ICallback<Album> cb) {
        request(ALBUM_EVENT, REQUEST_ADD, p, cb, Album.class);
    }

    /**
     * Passes Void.class and a raw ICallback, so no typed body is expected back from the update.
     */
    public void editAlbum(ModifyAlbumParam p, ICallback cb) {
        request(ALBUM_EVENT, REQUEST_UPDATE, p, cb, Void.class);
    }

    public void searchAlbum(SearchAlbumParam p, ICallback<AlbumArrayResp> cb) {
        request(ALBUM_EVENT, REQUEST_QUERY, p, cb, AlbumArrayResp.class);
    }

    public void searchAlbumByIds(SearchAlbumParam p, ICallback<AlbumArrayResp> cb) {
        request(ALBUM_EVENT, REQUEST_QUERYBYID, p, cb, AlbumArrayResp.class);
    }

    /**
     * The account-binding and password operations all use the literal event number 50397185 rather
     * than a named field. They are told apart only by their action strings.
     */
    public void getAccountBindInfo(String relationId, ICallback<AccountBindInfo> cb) {
        HZHData data = new HZHData();
        data.put("relationId", relationId);
        doRequest(50397185, "bindRelation", data, cb, AccountBindInfo.class);
    }

    /**
     * The password is optional. TextUtils.isEmpty is true for both null and "", so in either case
     * no pwd key is sent. A non-empty value goes through MD5Util.MD5 first, so the plain text is
     * never put into the map.
     */
    public void bindPhoneOrMail(String type, String address, String pwd, String verify,
                                ICallback<Integer> cb) {
        HZHData data = new HZHData();
        data.put("type", type);
        data.put("address", address);
        data.put("verify", verify);
        if (!TextUtils.isEmpty(pwd)) {
            data.put("pwd", MD5Util.MD5(pwd));
        }
        doRequest(50397185, "bind", data, cb, Integer.class);
    }

    /**
     * Identifies the linked account by openId and relationId and decodes the answer as an Integer,
     * like the other account actions.
     */
    public void unBindThreeAccount(String openId, String relationId, ICallback<Integer> cb) {
        HZHData data = new HZHData();
        data.put("openId", openId);
        data.put("relationId", relationId);
        doRequest(50397185, "platformUnbind", data, cb, Integer.class);
    }

    /**
     * Puts relationId into the map the caller passed in, so the caller's own HZHData object gains
     * that key too. Reusing one map for later calls carries the value along.
     */
    public void bindThreeAccount(HZHData data, String relationId, ICallback<Integer> cb) {
        data.put("relationId", relationId);
        doRequest(50397185, "platformBind", data, cb, Integer.class);
    }

    /**
     * Sends checkVerify with the address and verification code. findPwdTwo sends resetPwd
     * separately, and the two calls share no state in this class.
     */
    public void findPwdOne(String address, String verify, ICallback<Integer> cb) {
        HZHData data = new HZHData();
        data.put("address", address);
        data.put("verify", verify);
        doRequest(50397185, "checkVerify", data, cb, Integer.class);
    }

    /**
     * The new password is passed through MD5Util.MD5 unconditionally, unlike bindPhoneOrMail,
     * which skips empty values.
     */
    public void findPwdTwo(String address, String pwd, ICallback<Integer> cb) {
        HZHData data = new HZHData();
        data.put("address", address);
        data.put("pwd", MD5Util.MD5(pwd));
        doRequest(50397185, "resetPwd", data, cb, Integer.class);
    }

    /**
     * Both the old and new passwords go through MD5Util.MD5, the same encoding used by bind and
     * resetPwd.
     */
    public void changePwd(String originPwd, String newPwd, ICallback<Integer> cb) {
        HZHData data = new HZHData();
        data.put("originPwd", MD5Util.MD5(originPwd));
        data.put("newPwd", MD5Util.MD5(newPwd));
        doRequest(50397185, "changePwd", data, cb, Integer.class);
    }

    /**
     * Deletes build a map with one entity-specific id key (album_id, resource_id, announcement_id)
     * and go through doRequest. That path has no AuthParam check.
     */
    public void deleteAlbum(String id, ICallback cb) {
        HZHData data = new HZHData();
        data.put("album_id", id);
        doRequest(ALBUM_EVENT, REQUEST_DELETE, data, cb, Void.class);
    }

    /**
     * The add action for resources decodes a ResourceArrayResp, not a single resource.
     */
    public void uploadResource(UploadResourceParam p, ICallback<ResourceArrayResp> cb) {
        request(RESOURCE_EVENT, REQUEST_ADD, p, cb, ResourceArrayResp.class);
    }

    public void deleteResource(String id, ICallback cb) {
        HZHData data = new HZHData();
        data.put("resource_id", id);
        doRequest(RESOURCE_EVENT, REQUEST_DELETE, data, cb, Void.class);
    }

    public void searchResource(SearchResourceParam p, ICallback<ResourceArrayResp> cb) {
        request(RESOURCE_EVENT, REQUEST_QUERY, p, cb, ResourceArrayResp.class);
    }

    /**
     * Publishing maps to the generic add action under ANNOUNCEMENT_EVENT and decodes one Notice.
     */
    public void publishAnnounment(PublishNoticeParam p, ICallback<Notice> cb) {
        request(ANNOUNCEMENT_EVENT, REQUEST_ADD, p, cb, Notice.class);
    }

    public void deleteAnnoucement(String id, ICallback cb) {
        HZHData d = new HZHData();
        d.put("announcement_id", id);
        doRequest(ANNOUNCEMENT_EVENT, REQUEST_DELETE, d, cb, Void.class);
    }

    public void searchAnnouncementByIds(SearchNoticeParam p, ICallback<NoticeArrayResp> cb) {
        request(ANNOUNCEMENT_EVENT, REQUEST_QUERYBYID, p, cb, NoticeArrayResp.class);
    }

    public void searchAnouncement(SearchNoticeParam p, ICallback<NoticeArrayResp> cb) {
        request(ANNOUNCEMENT_EVENT, REQUEST_QUERY, p, cb, NoticeArrayResp.class);
    }

    /**
     * Adding a member goes through request with its typed param and decodes the created
     * TeamMember.
     */
    public void addTeamMember(AddTeamMemberParam p, ICallback<TeamMember> cb) {
        request(TEAM_MEMBER_EVENT, REQUEST_ADD, p, cb, TeamMember.class);
    }

    /**
     * Each id is added only when non-null, so the same action can target a member by any
     * combination of player, team and user ids. Passing all three as null sends an empty map.
     */
    public void deleteTeamMember(String playerId, String teamId, String userId, ICallback cb) {
        HZHData data = new HZHData();
        if (playerId != null) {
            data.put("player_id", playerId);
        }
        if (teamId != null) {
            data.put("team_id", teamId);
        }
        if (userId != null) {
            data.put("user_id", userId);
        }

        doRequest(TEAM_MEMBER_EVENT, REQUEST_DELETE, data, cb, Void.class);
    }

    /**
     * Two overloads hit the same delete action. This one identifies the record by user and game,
     * the next one by match id alone.
     */
    public void deleteMatchRecord(String userId, String gameId, ICallback cb) {
        HZHData data = new HZHData();
        data.put("user_id", userId);
        data.put("game_id", gameId);

        doRequest(MATCH_RECORD_EVENT, REQUEST_DELETE, data, cb, Void.class);
    }

    public void deleteMatchRecord(String matchId, ICallback cb) {
        HZHData data = new HZHData();
        data.put("match_id", matchId);
        doRequest(MATCH_RECORD_EVENT, REQUEST_DELETE, data, cb, Void.class);
    }

    /**
     * Wraps the caller's callback so a null result array becomes an empty TeamMember array,
     * letting callers loop over getResult() directly. Failures are passed straight through.
     */
    public void searchTeamMembers(SearchTeamMemberParam p, ICallback<TeamMemberArrayResp> cb) {
        request(TEAM_MEMBER_EVENT, REQUEST_QUERY, p, new ICallback<TeamMemberArrayResp>() {
            @Override
            public void onFail(Throwable tr) {
                cb.onFail(tr);
            }

            @Override
            public void onSuccess(TeamMemberArrayResp r) {
                if (r.getResult() == null) {
                    r.setResult(new TeamMember[0]);
                }
                cb.onSuccess(r);
            }
        }, TeamMemberArrayResp.class);
    }

    /**
     * The id list is converted with HZHArrayUtil.toHZHStringArray before it is put. No adapter is
     * used here, so the result array reaches the caller exactly as decoded.
     */
    public void searchTeamMembersById(List<String> ids, ICallback<TeamMemberArrayResp> cb) {
        HZHData d = new HZHData();
        d.put("ids", HZHArrayUtil.toHZHStringArray(ids));
        doRequest(TEAM_MEMBER_EVENT, REQUEST_QUERYBYID, d, cb, TeamMemberArrayResp.class);
    }

    public void editTeamMemberInfo(ModifyTeamMemberParam p, ICallback cb) {
        request(TEAM_MEMBER_EVENT, REQUEST_UPDATE, p, cb, Void.class);
    }

    /**
     * Dismissing a team is the generic delete action under TEAM_EVENT, keyed by team_id.
     */
    public void dismissTeam(String teamId, ICallback cb) {
        HZHData d = new HZHData();
        d.put("team_id", teamId);
        doRequest(TEAM_EVENT, REQUEST_DELETE, d, cb, Void.class);
    }

    /**
     * Sends the receiving member under transferee_id and decodes the answer as a TeamArrayResp
     * rather than a single Team.
     */
    public void transferTeam(String teamId, String transfereeId, ICallback<TeamArrayResp> cb) {
        HZHData d = new HZHData();
        d.put("team_id", teamId);
        d.put("transferee_id", transfereeId);
        doRequest(TEAM_EVENT, "transfer", d, cb, TeamArrayResp.class);
    }

    /**
     * Same null-to-empty adapter as searchTeamMembers, here filling in a Team array.
     */
    public void searchTeam(SearchTeamParam param, ICallback<TeamArrayResp> cb) {
        request(TEAM_EVENT, REQUEST_QUERY, param, new ICallback<TeamArrayResp>() {
            @Override
            public void onFail(Throwable tr) {
                cb.onFail(tr);
            }

            @Override
            public void onSuccess(TeamArrayResp r) {
                if (r.getResult() == null) {
                    r.setResult(new Team[0]);
                }
                cb.onSuccess(r);
            }
        }, TeamArrayResp.class);
    }

    /**
     * No adapter here, unlike searchTeam and searchTeamByUserId, so a null result is passed on
     * unchanged.
     */
    public void searchTeamById(SearchTeamParam param, ICallback<TeamArrayResp> cb) {
        request(TEAM_EVENT, REQUEST_QUERYBYID, param, cb, TeamArrayResp.class);
    }

    /**
     * Sends the public METHOD_QUERY_TEAM_BY_USER action and normalises a null result to an empty
     * Team array.
     */
    public void searchTeamByUserId(SearchTeamParam p, final ICallback<TeamArrayResp> cb) {
        request(TEAM_EVENT, METHOD_QUERY_TEAM_BY_USER, p, new ICallback<TeamArrayResp>() {
            @Override
            public void onFail(Throwable tr) {
                cb.onFail(tr);
            }

            @Override
            public void onSuccess(TeamArrayResp r) {
                if (r.getResult() == null) {
                    r.setResult(new Team[0]);
                }
                cb.onSuccess(r);
            }
        }, TeamArrayResp.class);
    }

    /**
     * On success the new Team is written to TeamAccess with insertOrReplace before the caller's
     * onSuccess runs. Code reacting to the callback can therefore already read the team locally. A
     * failure writes nothing.
     */
    public void createTeam(CreateEditTeamParam param, final ICallback<Team> callback) {
        request(TEAM_EVENT, REQUEST_ADD, param, new ICallback<Team>() {
            @Override
            public void onFail(Throwable tr) {
                callback.onFail(tr);
            }

            @Override
            public void onSuccess(Team r) {
                TeamAccess.getInstance().insertOrReplace(r);
                callback.onSuccess(r);
            }
        }, Team.class);
    }

    /**
     * Asks TEAM_EVENT's queryJerseyNo action for one team and decodes a TeamSelectedJerseyNo.
     */
    public void getTeamSelectedShirtNum(String teamId, ICallback<TeamSelectedJerseyNo> callback) {
        HZHData data = new HZHData();
        data.put("team_id", teamId);
        doRequest(TEAM_EVENT, "queryJerseyNo", data, callback, TeamSelectedJerseyNo.class);
    }

    public void editTeamInfo(CreateEditTeamParam param, ICallback cb) {
        request(TEAM_EVENT, REQUEST_UPDATE, param, cb, Void.class);
    }

    /**
     * Sends the position as the single long_lat string exactly as given, along with area_code,
     * scope and scope_id, under the NEARBY_EVENT add action.
     */
    public void uploadLocation(String longlat, String areaCode, String scope,
                               String scopeId, ICallback cb) {
        HZHData d = new HZHData();
        d.put("long_lat", longlat);
        d.put("area_code", areaCode);
        d.put("scope", scope);
        d.put("scope_id", scopeId);
        doRequest(NEARBY_EVENT, REQUEST_ADD, d, cb, Void.class);
    }

    /**
     * Starts from the map returned by param.getParamData() and adds long_lat and scope to it
     * before sending. Any other fields therefore come from param.
     */
    @Deprecated
    public void searchLocationInfo(String longlat, String scope, BaseParam param,
                                   ICallback callback, Class clazz) {
        HZHData d = param.getParamData();
        d.put("long_lat", longlat);
        d.put("scope", scope);
        doRequest(NEARBY_EVENT, REQUEST_QUERY, d, callback, clazz);
    }

    /**
     * The caller chooses the result type through clazz, so one method serves different nearby
     * response shapes.
     */
    public void searchNearby(SearchNearbyParam p, ICallback callback, Class clazz) {
        request(NEARBY_EVENT, REQUEST_QUERY, p, callback, clazz);
    }

    /**
     * Goes through doRequest with param.getParamData(), so request's AuthParam check is not
     * applied on this path.
     */
    public void getRecommendInfo(SearchRecommendParam param, ICallback callback, Class clazz) {
        doRequest(RECOMMEND_EVENT, REQUEST_QUERY, param.getParamData(), callback, clazz);
    }

    public void unBind(String baseTag, String openId, String relationId) {
    }

    /**
     * Applying to a match is the add action under MATCH_RECORD_EVENT and decodes a
     * TeamMatchRecord.
     */
    public void applyMatch(ApplyMatchParam p, ICallback<TeamMatchRecord> cb) {
        request(MATCH_RECORD_EVENT, REQUEST_ADD, p, cb, TeamMatchRecord.class);
    }

    public void searchOperationRecord(SearchOperateParam p, ICallback<OperateRecordArrayResp> cb) {
        request(OPERATE_EVENT, REQUEST_QUERY, p, cb, OperateRecordArrayResp.class);
    }

    /**
     * Converts the string ids with toHZHStringArray and sends them under the single key ids.
     */
    public void searchOperationRecordByIds(List<String> ids,
                                           ICallback<OperateRecordArrayResp> cb) {
        HZHData data = new HZHData();
        data.put("ids", HZHArrayUtil.toHZHStringArray(ids));
        doRequest(OPERATE_EVENT, REQUEST_QUERYBYID, data, cb, OperateRecordArrayResp.class);
    }

    public void addOperationRecord(AddOperateParam p, ICallback<OperateRecord> cb) {
        request(OPERATE_EVENT, REQUEST_ADD, p, cb, OperateRecord.class);
    }

    /**
     * Sends the typed param's map through doRequest under the audit action.
     */
    public void auditOperateRecord(AuditOperateParam p, ICallback cb) {
        doRequest(OPERATE_EVENT, "audit", p.getParamData(), cb, Void.class);
    }

    /**
     * Builds the audit map by hand for the same audit action. status carries okOrNo as given, and
     * remark and review are added only when non-null.
     */
    public void verifyOperateRecord(String recordId, String remark, String reviewFile,
                                    int okOrNo, ICallback cb) {
        HZHData data = new HZHData();
        data.put("operation_id", recordId);
        data.put("status", okOrNo);
        if (remark != null) {
            data.put("remark", remark);
        }
        if (reviewFile != null) {
            data.put("review", reviewFile);
        }
        doRequest(OPERATE_EVENT, "audit", data, cb, Void.class);
    }

    /**
     * The length argument goes out under the key limit. For example, offset 20 and length 10 send
     * offset=20 and limit=10.
     */
    public void searchSite(String name, int offset, int length, ICallback<SiteArrayResp> cb) {
        HZHData data = new HZHData();
        data.put("name", name);
        data.put("offset", offset);
        data.put("limit", length);
        doRequest(GROUND_EVENT, REQUEST_QUERY, data, cb, SiteArrayResp.class);
    }

    /**
     * Typed variant of the search above: same event and action, with the fields taken from
     * SearchSiteParam through request.
     */
    public void searchSite(SearchSiteParam p, ICallback<SiteArrayResp> cb) {
        request(GROUND_EVENT, REQUEST_QUERY, p, cb, SiteArrayResp.class);
    }

    /**
     * Same null-to-empty adapter pattern, producing an empty TeamMatchRecord array when the result
     * is null.
     */
    public void searchMatchRecords(SearchTeamMatchRecordParam p, ICallback<TeamMatchRecordArrayResp> cb) {
        request(MATCH_RECORD_EVENT, REQUEST_QUERY, p, new ICallback<TeamMatchRecordArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {
                cb.onFail(throwable);
            }

            @Override
            public void onSuccess(TeamMatchRecordArrayResp resp) {
                if (resp.getResult() == null) {
                    resp.setResult(new TeamMatchRecord[0]);
                }

                cb.onSuccess(resp);
            }
        }, TeamMatchRecordArrayResp.class);
    }

    /**
     * The ids here are longs converted with toHZHLongArray, while the other by-id lookups convert
     * string lists.
     */
    public void searchMatchRecordByIDs(List<Long> ids, ICallback<TeamMatchRecordArrayResp> cb) {
        HZHData data = new HZHData();
        data.put("ids", HZHArrayUtil.toHZHLongArray(ids));
        doRequest(MATCH_RECORD_EVENT, REQUEST_QUERYBYID, data, cb, TeamMatchRecordArrayResp.class);
    }

    /**
     * Uses doRequest with p.getParamData(), so request and its AuthParam check are bypassed. The
     * overload below looks matches up by a list of string ids instead.
     */
    public void searchTeamMatchs(SearchTeamMatchParam p, ICallback<TeamMatchArrayResp> cb) {
        doRequest(MATCH_EVENT, REQUEST_QUERY, p.getParamData(), cb, TeamMatchArrayResp.class);
    }

    public void searchTeamMatchs(List<String> ids, ICallback<TeamMatchArrayResp> cb) {
        HZHData data = new HZHData();
        data.put("ids", HZHArrayUtil.toHZHStringArray(ids));
        doRequest(MATCH_EVENT, REQUEST_QUERYBYID, data, cb, TeamMatchArrayResp.class);
    }

    /**
     * Sends the queryGameByUser action and normalises a null result to an empty TeamMatch array
     * before calling cb.
     */
    public void searchTeamMatchsByUserId(SearchTeamMatchParam p, ICallback<TeamMatchArrayResp> cb) {
        doRequest(MATCH_EVENT, "queryGameByUser", p.getParamData(), new ICallback<TeamMatchArrayResp>() {
            @Override
            public void onFail(Throwable tr) {
                cb.onFail(tr);
            }

            @Override
            public void onSuccess(TeamMatchArrayResp r) {
                if (r.getResult() == null) {
                    r.setResult(new TeamMatch[0]);
                }

                cb.onSuccess(r);
            }
        }, TeamMatchArrayResp.class);
    }

    /**
     * Sends the score as one string together with the game and team ids. confirmScore below takes
     * only the game id.
     */
    public void applyConfirmScore(String gameId, String score, String teamId,
                                  ICallback cb) {
        HZHData data = new HZHData();
        data.put("game_id", gameId);
        data.put("score", score);
        data.put("team_id", teamId);
        doRequest(MATCH_EVENT, "applyConfirmScore", data, cb, Void.class);
    }

    public void confirmScore(String gameId, ICallback cb) {
        HZHData data = new HZHData();
        data.put("game_id", gameId);
        doRequest(MATCH_EVENT, "confirmScore", data, cb, Void.class);
    }

    public void createMatch(CreateEditMatchParam param, ICallback<TeamMatch> cb) {
        request(MATCH_EVENT, REQUEST_ADD, param, cb, TeamMatch.class);
    }

    /**
     * Cancelling maps to the delete action. The optional reason goes out under remark and is
     * omitted when null.
     */
    public void cancelMatch(String gameId, String desc, ICallback cb) {
        HZHData data = new HZHData();
        data.put("game_id", gameId);
        if (desc != null) {
            data.put("remark", desc);
        }
        doRequest(MATCH_EVENT, REQUEST_DELETE, data, cb, Void.class);
    }

    /**
     * operation_id is always sent, while remark is included only when non-null.
     */
    public void replyGame(String gameId, String operationId, String remark,
                          ICallback cb) {
        HZHData data = new HZHData();
        data.put("game_id", gameId);
        data.put("operation_id", operationId);
        if (remark != null) {
            data.put("remark", remark);
        }
        doRequest(MATCH_EVENT, "reply", data, cb, Void.class);
    }

    /**
     * Both team ids are sent as plain keys, and the matches come back as a TeamMatchArrayResp.
     */
    public void gameHistory(String teamA, String teamB, ICallback<TeamMatchArrayResp> cb) {
        HZHData data = new HZHData();
        data.put("team_a", teamA);
        data.put("team_b", teamB);
        doRequest(MATCH_EVENT, "gameHistory", data, cb, TeamMatchArrayResp.class);
    }

    public void editMatch(CreateEditMatchParam param, ICallback cb) {
        request(MATCH_EVENT, REQUEST_UPDATE, param, cb, Void.class);
    }

    /**
     * Uses the four-argument request, so HttpCallback gets a null result class. The deprecated
     * overload below sends the same action with MatchRecordArrayResp given explicitly.
     */
    public void getMatchRecords(SearchMatchRecordParam p, ICallback<MatchRecordArrayResp> cb) {
        request(EVENT_AD, "fetchMatchList", p, cb);
    }

    /**
     * The boolean is sent as a byte, 1 when desc is true and 0 otherwise, alongside last_id and
     * count.
     */
    @Deprecated
    public void getMatchRecords(boolean desc, long lastId, int count, ICallback<MatchRecordArrayResp> callback) {
        HZHData data = new HZHData();
        data.put("is_desc", desc ? (byte) 0x1 : (byte) 0x0);
        data.put("last_id", lastId);
        data.put("count", count);
        doRequest(EVENT_AD, "fetchMatchList", data, callback, MatchRecordArrayResp.class);
    }

    /**
     * Passes no result class either, leaving decoding of MatchStats to HttpCallback with clazz
     * null.
     */
    public void getMatchStats(GetMatchStatsParam param, ICallback<MatchStats> callback) {
        request(MATCH_EVENT, "getGameStatistics", param, callback);
    }

    public void getSingleMatchRecord(GetSingleMatchRecordParam param, ICallback<MatchRecord> cb) {
        request(EVENT_AD, "fetchMatchById", param, cb);
    }

    /**
     * Explicitly passes MemberRankingArrayResp, unlike getMatchRecords and getSingleMatchRecord,
     * which leave the class null.
     */
    public void getPlayerRanking(GetPlayerRankParam param, ICallback<MemberRankingArrayResp> callback) {
        request(EVENT_AD, "getSummaryList", param, callback, MemberRankingArrayResp.class);
    }

    /**
     * Adds keyword into the map returned by param.getParamData() and sends it through doRequest,
     * without request's AuthParam check.
     */
    @Deprecated
    public void getPlayerRanking(String keyword, BaseParam param, ICallback<MemberRankingArrayResp> callback) {
        HZHData data = param.getParamData();
        data.put("keyword", keyword);
        doRequest(EVENT_AD, "getSummaryList", data, callback, MemberRankingArrayResp.class);
    }

    public void getADList(GetADParam adParam, ICallback<ADListResp> callback) {
        request(EVENT_AD, "getAdList", adParam, callback);
    }

    /**
     * user_id is always sent, while game_id and team_id are added only when non-null.
     */
    @Deprecated
    public void addMatchRecord(String userId, String gameId, String teamId, ICallback<TeamMatchRecord> callback) {
        HZHData data = new HZHData();
        data.put("user_id", userId);
        if (gameId != null) {
            data.put("game_id", gameId);
        }
        if (teamId != null) {
            data.put("team_id", teamId);
        }
        doRequest(MATCH_RECORD_EVENT, REQUEST_ADD, data, callback, TeamMatchRecord.class);
    }

    /**
     * Passes a null param, so request creates an empty BaseParam for the callback and the
     * RequestEvent carries null data.
     */
    public void getTeamBadge(ICallback<TeamBadgeArrayResp> callback) {
        request(GET_SYSTEM_BADGE, REQUEST_QUERY, null, callback, TeamBadgeArrayResp.class);
    }

    /**
     * The choice, bill and appointment calls use the four-argument request, leaving the result
     * class null for HttpCallback.
     */
    public void getChoiceList(GetChoiceParam param, ICallback<ChoiceArrayResp> callback) {
        request(EVENT_CHOICE, REQUEST_QUERY, param, callback);
    }

    public void createBill(CreateBillParam param, ICallback<Bill> callback) {
        request(EVENT_BILL, "createBill", param, callback);
    }

    public void queryBillAccount(QueryBillAccountParam param, ICallback<BillAccount> callback) {
        request(EVENT_BILL, "queryAccount", param, callback);
    }

    public void addAppoint(AddAppointParam param, ICallback<Appointment> callback) {
        request(EVENT_APPOINT, REQUEST_ADD, param, callback);
    }

    public void updateAppoint(UpdateAppointParam param, ICallback<Appointment> callback) {
        request(EVENT_APPOINT, REQUEST_UPDATE, param, callback);
    }

    public void queryAppoints(QueryAppointParam param, ICallback<AppointListResp> callback) {
        request(EVENT_APPOINT, REQUEST_QUERY, param, callback);
    }

    public void queryBill(QueryBillParam param, ICallback<BillArrayResp> callback) {
        request(EVENT_BILL, "queryBill", param, callback);
    }

    /**
     * queryTeamBoard decodes a bare TeamRank array, so the adapter wraps it. With 8 ranks, for
     * example, result holds them and count and total are both 8. A null array yields a null
     * response rather than an empty one. Both branches skip the call when cb is null.
     */
    public void getTeamRanks(GetTeamRanksParam param, final ICallback<TeamRankArrayResp> cb) {
        request(EVENT_COMPETITION, "queryTeamBoard", param, new ICallback<TeamRank[]>() {
            @Override
            public void onFail(Throwable throwable) {
                if (cb != null) {
                    cb.onFail(throwable);
                }
            }

            @Override
            public void onSuccess(TeamRank[] r) {
                TeamRankArrayResp resp = null;
                if (r != null) {
                    resp = new TeamRankArrayResp();
                    resp.setResult(r);
                    resp.setCount(r.length);
                    resp.setTotal(r.length);
                }

                if (cb != null) {
                    cb.onSuccess(resp);
                }
            }
        }, TeamRank[].class);
    }

    /**
     * Competition queries that need no wrapping pass the caller's callback straight through with
     * no result class.
     */
    public void getCompetitions(GetCompetitionParam param,
                                ICallback<CompetitionArrayResp> callback) {
        request(EVENT_COMPETITION, REQUEST_QUERY, param, callback);
    }

    public void getLastSessions(GetCompetitionParam param,
                                ICallback<SessionArrayResp> callback) {
        request(EVENT_COMPETITION, "querySession", param, callback);
    }

    /**
     * Same querySessionByTeam action as getTeamSessions below, but takes a GetTeamCompetitionParam
     * and passes SessionArrayResp explicitly.
     */
    public void getTeamCompetitions(GetTeamCompetitionParam param,
                                    ICallback<SessionArrayResp> callback) {
        request(EVENT_COMPETITION, "querySessionByTeam",
                param, callback, SessionArrayResp.class);
    }

    /**
     * Same wrapping as getTeamRanks. For instance, 3 PlayerRank entries give count 3 and total 3,
     * a null array gives a null response, and a null cb is skipped.
     */
    public void getPlayerRanks(GetCompPlayerRankParam param, final ICallback<PlayerRankArrayResp> cb) {
        request(EVENT_COMPETITION, "queryPlayerList", param,
                new ICallback<PlayerRank[]>() {
                    @Override
                    public void onFail(Throwable throwable) {
                        if (cb != null) {
                            cb.onFail(throwable);
                        }
                    }

                    @Override
                    public void onSuccess(PlayerRank[] ranks) {
                        PlayerRankArrayResp resp = null;
                        if (ranks != null) {
                            resp = new PlayerRankArrayResp();
                            resp.setResult(ranks);
                            resp.setCount(ranks.length);
                            resp.setTotal(ranks.length);
                        }

                        if (cb != null) {
                            cb.onSuccess(resp);
                        }
                    }
                }, PlayerRank[].class);
    }

    public void getSchedules(GetScheduleParam param, ICallback<ScheduleArrayResp> callback) {
        request(EVENT_COMPETITION, "querySchedule", param, callback);
    }

    public void getSessions(GetSessionParam param, ICallback<SessionArrayResp> callback) {
        request(EVENT_COMPETITION, "fetchSession", param, callback);
    }

    /**
     * Unlike the two rank adapters, this always creates a response. When sections is null, the
     * caller still receives a SectionArrayResp whose count, total and result were never set.
     */
    public void getSection(GetSectionParam param, final ICallback<SectionArrayResp> cb) {
        request(EVENT_COMPETITION, "querySection", param, new ICallback<Section[]>() {
            @Override
            public void onFail(Throwable throwable) {
                if (cb != null) {
                    cb.onFail(throwable);
                }
            }

            @Override
            public void onSuccess(Section[] sections) {
                SectionArrayResp resp = new SectionArrayResp();
                if (sections != null) {
                    resp.setCount(sections.length);
                    resp.setTotal(sections.length);
                    resp.setResult(sections);
                }

                if (cb != null) {
                    cb.onSuccess(resp);
                }
            }
        }, Section[].class);
    }

    public void getTeamSessions(GetTeamSessionParam param, ICallback<SessionArrayResp> callback) {
        request(EVENT_COMPETITION, "querySessionByTeam", param, callback);
    }

    /**
     * Ground details come from EVENT_AD with a numeric ground id, while site searches use
     * GROUND_EVENT.
     */
    public void getGroundInfo(long grdId, ICallback<Ground> callback) {
        HZHData data = new HZHData();
        data.put("ground_id", grdId);
        doRequest(EVENT_AD, "getGroundInfo", data, callback, Ground.class);
    }

    /**
     * Copies appointId into the param's game id together with the start and end times, then
     * delegates to the param-based overload.
     */
    public void confirmGame(String appointId, Long startTime, Long endTime,
                            ICallback callback) {
        CommitTeamMatchParam param = new CommitTeamMatchParam();
        param.setGameId(appointId);
        param.setStartTime(startTime);
        param.setEndTime(endTime);
        confirmGame(param, callback);
    }

    public void confirmGame(CommitTeamMatchParam param, ICallback callback) {
        request(MATCH_EVENT, "confirmGame", param, callback);
    }

    /**
     * String ids are converted with toHZHStringArray and sent under ids to GROUND_EVENT's
     * queryById action.
     */
    public void searchGroundByIds(List<String> ids, ICallback<SiteArrayResp> callback) {
        HZHData data = new HZHData();
        data.put("ids", HZHArrayUtil.toHZHStringArray(ids));
        doRequest(GROUND_EVENT, REQUEST_QUERYBYID, data, callback, SiteArrayResp.class);
    }

    /**
     * Convenience form that forwards with a null result class.
     */
    public void request(int event, String action, BaseParam param, ICallback callback) {
        request(event, action, param, callback, null);
    }

    /**
     * Shared path for param-based calls. An AuthParam whose auth() returns false stops here: the
     * callback receives an Exception "Auth fail" and nothing is sent, so callback must be non-null
     * in that case. A null param is replaced by a fresh BaseParam so HttpCallback always gets one,
     * while the request data stays null.
     */
    public void request(int event, String action, BaseParam param, ICallback callback, Class clazz) {
        HZHData data = null;
        if (param != null) {
            if (param instanceof AuthParam) {
                if (!((AuthParam) param).auth()) {
                    callback.onFail(new Exception("Auth fail"));
                    return;
                }
            }
            data = param.getParamData();
        } else {
            param = new BaseParam();
        }
        // These setters change the param object the caller passed in. Reusing one param for
        // another call overwrites the event and action set here.
        param.setEvent(event);
        param.setSubEvent(action);

        // Declared final so the Runnable can capture it, and every run of that Runnable sends this
        // same event object.
        final RequestEvent requestEvent = new RequestEvent(event, action, data);
        HttpCallback<Object> cb = new HttpCallback<Object>(param, callback, clazz);
        Runnable request = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getRequester().send(requestEvent).onComplete(cb);
            }
        };

        // The runnable is attached to cb before the first run, so the callback already holds it by
        // the time onComplete delivers a response.
        cb.setRequestRunnable(request);
        // run() is called directly, so send starts on the calling thread, and the outcome reaches
        // cb through onComplete.
        request.run();
    }

    /**
     * Same send sequence as request, but it starts from a ready map. It wraps data in a new
     * BaseParam, so no caller-owned param is modified, and there is no AuthParam check.
     */
    void doRequest(int evt, String act, HZHData data, ICallback callback, Class clazz) {
        BaseParam param = new BaseParam(data);
        param.setEvent(evt);
        param.setSubEvent(act);

        final RequestEvent event = new RequestEvent(evt, act, data);
        HttpCallback<Object> cb = new HttpCallback<Object>(param, callback, clazz);
        Runnable request = new Runnable() {
            @Override
            public void run() {
                TransoContext.getInstance().getRequester().send(event).onComplete(cb);
            }
        };

        cb.setRequestRunnable(request);
        request.run();
    }
}
