/*
 * Launches the app's screens from one stateless singleton reached through getInstance. Most go
 * methods build an explicit Intent for a target activity and pack their arguments under a small
 * shared set of extra keys ("data", "extra_data", "tag", "id", "type", "bool"). They then start it
 * with startActivity, or with startActivityForResult so the caller's onActivityResult gets the
 * outcome under the given request code. Creation flows first consult ConditionsChecker and return
 * without navigating when a check fails; some also need checkHasTeam to pass. A few methods choose
 * the target at run time: by appointment type, by a scope parsed from a code, by a site-pick type,
 * or by whether the context is an Activity; others hand off to SocialNavigator or
 * LocationActivity.
 */
package com.pelvovio.presentation.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.finalteam.galleryfinal.model.PhotoInfo;

import com.pelvovio.app.RuntimeContext;
import com.pelvovio.consts.PBActions;
import com.pelvovio.data.bean.appoint.Appointment;
import com.pelvovio.data.bean.config.AppointType;
import com.pelvovio.data.bean.competition.SectionArrayResp;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.match.IMatchRecord;
import com.pelvovio.data.bean.match.MatchStats;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.misc.ConditionsChecker;
import com.pelvovio.presentation.view.activity.CommonLikeListActivity;
import com.pelvovio.presentation.view.activity.GuideActivity;
import com.pelvovio.presentation.view.activity.PickSiteActivity;
import com.pelvovio.presentation.view.activity.SearchAllActivity;
import com.pelvovio.presentation.view.activity.SiteDetailActivity;
import com.pelvovio.presentation.view.activity.SplashActivity;
import com.pelvovio.presentation.view.activity.appoint.AppointSquareActivity;
import com.pelvovio.presentation.view.activity.appoint.CharacterTagActivity;
import com.pelvovio.presentation.view.activity.appoint.CreatePersonalAppointActivity;
import com.pelvovio.presentation.view.activity.appoint.CreateRecruitActivity;
import com.pelvovio.presentation.view.activity.appoint.CreateScatterAppointActivity;
import com.pelvovio.presentation.view.activity.appoint.CreateWantPlayerActivity;
import com.pelvovio.presentation.view.activity.appoint.CreateWantTeamActivity;
import com.pelvovio.presentation.view.activity.appoint.MatchSquadApplyActivity;
import com.pelvovio.presentation.view.activity.appoint.MyAppointActivityNew;
import com.pelvovio.presentation.view.activity.appoint.RecruitAppointDetailActivity;
import com.pelvovio.presentation.view.activity.appoint.ScatterAppointDetailActivity;
import com.pelvovio.presentation.view.activity.appoint.TeamAppointApplyActivity;
import com.pelvovio.presentation.view.activity.appoint.TeamAppointApplyListActivity;
import com.pelvovio.presentation.view.activity.appoint.TeamAppointDetailActivity;
import com.pelvovio.presentation.view.activity.appoint.WantPlayerDetailActivity;
import com.pelvovio.presentation.view.activity.appoint.WantSquareActivityNew;
import com.pelvovio.presentation.view.activity.appoint.WantTeamDetailActivity;
import com.pelvovio.presentation.view.activity.bill.AddBillActivity;
import com.pelvovio.presentation.view.activity.bill.TeamBillAccountActivity;
import com.pelvovio.presentation.view.activity.competition.CompPlayerRankActivity;
import com.pelvovio.presentation.view.activity.competition.CompPointsRankActivity;
import com.pelvovio.presentation.view.activity.competition.CompetitionDetailActivity;
import com.pelvovio.presentation.view.activity.competition.CompetitionHistoryActivity;
import com.pelvovio.presentation.view.activity.competition.CompetitionInfoActivity;
import com.pelvovio.presentation.view.activity.competition.CompetitionScheduleActivity;
import com.pelvovio.presentation.view.activity.competition.CompetitionTeamActivity;
import com.pelvovio.presentation.view.activity.competition.TeamCompScheduleActivity;
import com.pelvovio.presentation.view.activity.competition.TeamCompetitionActivity;
import com.pelvovio.presentation.view.activity.find.WeiboListActivity;
import com.pelvovio.presentation.view.activity.login.SelectGamePositionActivity;
import com.pelvovio.presentation.view.activity.match.CommonCommentActivity;
import com.pelvovio.presentation.view.activity.match.CreateScheduleActivity;
import com.pelvovio.presentation.view.activity.match.EditMatchActivityNew;
import com.pelvovio.presentation.view.activity.match.EndGameActivity;
import com.pelvovio.presentation.view.activity.match.MatchDetailActivity;
import com.pelvovio.presentation.view.activity.match.MatchPlaybackActivity;
import com.pelvovio.presentation.view.activity.match.MatchRecordActivity;
import com.pelvovio.presentation.view.activity.match.SearchSiteActivity;
import com.pelvovio.presentation.view.activity.match.StatisticsActivity;
import com.pelvovio.presentation.view.activity.match.TeamFightHistoryActivity;
import com.pelvovio.presentation.view.activity.message.GroupSessionActivity;
import com.pelvovio.presentation.view.activity.message.NoticeActivity;
import com.pelvovio.presentation.view.activity.nearby.NearbyActivity;
import com.pelvovio.presentation.view.activity.team.AddAlbumActivity;
import com.pelvovio.presentation.view.activity.team.AlbumActivity;
import com.pelvovio.presentation.view.activity.team.ClaimTeamActivity;
import com.pelvovio.presentation.view.activity.team.CreateTeamOneActivity;
import com.pelvovio.presentation.view.activity.team.TeamDetailActivityNew;
import com.pelvovio.presentation.view.activity.team.TeamScheduleActivity;
import com.branebex.bean.FullRegion;
import com.torletor.data.bean.PicInfo;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.presentation.view.activity.find.LocationActivity;
import com.torletor.utils.DataUtils;
import com.torletor.utils.SocialNavigator;

import java.util.ArrayList;

/**
 * Holds no state besides the one shared instance, so each call depends only on its arguments and
 * on the static checkers and singletons it consults.
 */
public class PBNavigator {

    /**
     * Created eagerly during class initialization, so getInstance never returns null and needs no
     * locking.
     */
    private static final PBNavigator INSTANCE = new PBNavigator();

    /**
     * Private so the eager INSTANCE stays the only object of this class.
     */
    private PBNavigator() {
    }

    public static PBNavigator getInstance() {
        return INSTANCE;
    }

    /**
     * The session goes under "data" and the section list under "extra_data", the same layout
     * goCompetitionSchedule, goPointsRank and goCompetitionTeam use; the answer comes back to the
     * caller's onActivityResult with requestCode.
     */
    public void goCompPlayerRank(Activity from, Session compSession, SectionArrayResp sections, int requestCode) {
        Intent intent = new Intent(from, CompPlayerRankActivity.class);
        intent.putExtra("data", compSession);
        intent.putExtra("extra_data", sections);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Passes the whole Session under "data", while the long overload below passes only "id", so
     * the detail screen has to accept either key.
     */
    public void goCompetitionDetail(Context from, Session session) {
        Intent intent = new Intent(from, CompetitionDetailActivity.class);
        intent.putExtra("data", session);
        from.startActivity(intent);
    }

    /**
     * Example: goCompetitionDetail(ctx, 42L) starts the screen with a single long extra "id" = 42
     * and no "data".
     */
    public void goCompetitionDetail(Context from, long compId) {
        Intent intent = new Intent(from, CompetitionDetailActivity.class);
        intent.putExtra("id", compId);
        from.startActivity(intent);
    }

    /**
     * The cast to Parcelable makes putExtra store the appointment through its Parcelable overload;
     * the list screen answers under requestCode.
     */
    public void goTeamAppointApplyList(Activity from, Appointment data, int requestCode) {
        Intent intent = new Intent(from, TeamAppointApplyListActivity.class);
        intent.putExtra("data", (Parcelable) data);
        from.startActivityForResult(intent, requestCode);
    }

    public void goEditMatch(Activity from, TeamMatch data, int requestCode) {
        Intent intent = new Intent(from, EditMatchActivityNew.class);
        intent.putExtra("data", data);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * The TeamMatch goes under "data"; the String overload below sends only an id, under
     * "match_id".
     */
    public void goMatchDetail(Context from, TeamMatch data) {
        Intent intent = new Intent(from, MatchDetailActivity.class);
        intent.putExtra("data", data);
        from.startActivity(intent);
    }

    /**
     * Also reached from goGroupDetail when a code's scope is "game".
     */
    public void goMatchDetail(Context from, String schedule_id) {
        Intent intent = new Intent(from, MatchDetailActivity.class);
        intent.putExtra("match_id", schedule_id);
        from.startActivity(intent);
    }

    /**
     * Returns without opening anything when ConditionsChecker.checkUserPhone is false; otherwise
     * the appointment goes under "data" and the applying team under "extra_data".
     */
    public void goApplyTeamAppoint(Activity from, Appointment data, Team team, int requestCode) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return;
        }
        Intent intent = new Intent(from, TeamAppointApplyActivity.class);
        intent.putExtra("data", (Parcelable) data);
        intent.putExtra("extra_data", team);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Same phone gate as the other create flows; the team goes under "data".
     */
    public void goCreateWantPlayer(Activity from, Team data) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return;
        }
        Intent intent = new Intent(from, CreateWantPlayerActivity.class);
        intent.putExtra("data", data);
        from.startActivity(intent);
    }

    /**
     * After the gate, a bare launch through startActivity with no extras.
     */
    public void goCreateWantTeam(Activity from) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return;
        }
        startActivity(from, CreateWantTeamActivity.class);
    }

    public void goCreatePersonalAppoint(Activity from) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return;
        }
        startActivity(from, CreatePersonalAppointActivity.class);
    }

    /**
     * Both checks run in order, phone first and then checkHasTeam, and nothing starts if either is
     * false. Opens the shared schedule creation screen with "type" 1, whereas goCreateMatch and
     * goAcceptTeamChallenge open the same screen with "type" 0.
     */
    public void goCreateTeamAppoint(Activity from, Team data) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return;
        }
        if (ConditionsChecker.checkHasTeam(from)) {
            Intent intent = new Intent(from, CreateScheduleActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("data", data);
            from.startActivity(intent);
        }
    }

    /**
     * Unlike the other create flows, this gate uses checkUserSession rather than checkUserPhone.
     */
    public void goCreateScatterAppoint(Activity from) {
        if (!ConditionsChecker.checkUserSession(from)) {
            return;
        }
        startActivity(from, CreateScatterAppointActivity.class);
    }

    /**
     * The match goes under "data" and the team id string under "id".
     */
    public void goCreateRecruitAppoint(Activity from, TeamMatch data, String teamId) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return;
        }
        Intent intent = new Intent(from, CreateRecruitActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("id", teamId);
        from.startActivity(intent);
    }

    /**
     * Shortcut for goCommonComment with type "game" and a null title.
     */
    public void goGameComment(Activity from, String id, boolean edit, int requestCode) {
        goCommonComment(from, "game", id, null, edit, requestCode);
    }

    /**
     * The edit flag is stored under "bool". Only an Activity can receive a result, so requestCode
     * is used only in that branch; from any other Context the screen is started plainly and
     * requestCode has no effect.
     */
    public void goCommonComment(Context from, String type, String id, String title, boolean edit, int requestCode) {
        Intent intent = new Intent(from, CommonCommentActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("bool", edit);
        if (from instanceof Activity) {
            ((Activity) from).startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    /**
     * Same type and id pair as the comment screen, with no title or edit flag.
     */
    public void goCommonLikeList(Context from, String type, String id) {
        Intent intent = new Intent(from, CommonLikeListActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        from.startActivity(intent);
    }

    /**
     * After a session check that returns early when false, defIndex is passed unchanged under the
     * "type" key.
     */
    public void goMyAppoint(Activity from, int defIndex) {
        if (!ConditionsChecker.checkUserSession(from)) {
            return;
        }
        Intent intent = new Intent(from, MyAppointActivityNew.class);
        intent.putExtra("type", defIndex);
        from.startActivity(intent);
    }

    /**
     * The long id goes under "id"; the overload below sends the record object under "data"
     * instead.
     */
    public void goMatchRecordDetail(Context ctx, long id) {
        Intent intent = new Intent(ctx, MatchRecordActivity.class);
        intent.putExtra("id", id);
        ctx.startActivity(intent);
    }

    public void goMatchRecordDetail(Context ctx, IMatchRecord data) {
        Intent intent = new Intent(ctx, MatchRecordActivity.class);
        intent.putExtra("data", data);
        ctx.startActivity(intent);
    }

    /**
     * Passes null for both match and tag, so the playback screen receives "type" 0 and only the
     * record list.
     */
    public void goPlaybackMatch(Context ctx, ArrayList<IMatchRecord> data) {
        goPlaybackMatch(ctx, null, null, data);
    }

    /**
     * "type" is derived from match: null gives 0 and anything else gives 1, e.g. a call from the
     * one-argument overload yields 0. The list goes through putParcelableArrayListExtra, which
     * compiles only because IMatchRecord is a Parcelable type.
     */
    public void goPlaybackMatch(Context ctx, TeamMatch match, MatchStats tag, ArrayList<IMatchRecord> data) {
        Intent intent = new Intent(ctx, MatchPlaybackActivity.class);
        intent.putExtra("type", match == null ? 0 : 1);
        intent.putExtra("data", match);
        intent.putParcelableArrayListExtra("extra_data", data);
        intent.putExtra("tag", tag);
        ctx.startActivity(intent);
    }

    /**
     * The region goes under "extra_data"; goWantSquare below uses the same key for its screen.
     */
    public void goAppointSquare(Context from, FullRegion region) {
        Intent intent = new Intent(from, AppointSquareActivity.class);
        intent.putExtra("extra_data", region);
        from.startActivity(intent);
    }

    public void goWantSquare(Context from, FullRegion region) {
        Intent intent = new Intent(from, WantSquareActivityNew.class);
        intent.putExtra("extra_data", region);
        from.startActivity(intent);
    }

    /**
     * Same "data" and "extra_data" layout as goCompPlayerRank, started for a result.
     */
    public void goCompetitionSchedule(Activity from, Session compSession, SectionArrayResp sections, int requestCode) {
        Intent intent = new Intent(from, CompetitionScheduleActivity.class);
        intent.putExtra("data", compSession);
        intent.putExtra("extra_data", sections);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Only the long competition id is sent, under "id".
     */
    public void goCompetitionHistory(Context from, long compId) {
        Intent intent = new Intent(from, CompetitionHistoryActivity.class);
        intent.putExtra("id", compId);
        from.startActivity(intent);
    }

    public void goCompetitionInfo(Context from, Session compInfo) {
        Intent intent = new Intent(from, CompetitionInfoActivity.class);
        intent.putExtra("data", compInfo);
        from.startActivity(intent);
    }

    /**
     * Key mapping here: teamId under "data", albumID under "id" and the flag under "bool".
     */
    public void goAlbum(Context from, String teamId, String albumID, boolean bool) {
        Intent intent = new Intent(from, AlbumActivity.class);
        intent.putExtra("data", teamId);
        intent.putExtra("id", albumID);
        intent.putExtra("bool", bool);
        from.startActivity(intent);
    }

    /**
     * Same keys as goAlbum without the flag, and started for a result so the caller learns of the
     * addition under requestCode.
     */
    public void goAddAlbum(Activity from, String teamId, String albumID, int requestCode) {
        Intent intent = new Intent(from, AddAlbumActivity.class);
        intent.putExtra("data", teamId);
        intent.putExtra("id", albumID);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * The single string argument goes under "id".
     */
    public void goTeamAccountActivity(Context from, String data) {
        Intent intent = new Intent(from, TeamBillAccountActivity.class);
        intent.putExtra("id", data);
        from.startActivity(intent);
    }

    /**
     * sessionId goes under "id" and type under "type".
     */
    public void goAddBill(Context from, String sessionId, int type) {
        Intent intent = new Intent(from, AddBillActivity.class);
        intent.putExtra("id", sessionId);
        intent.putExtra("type", type);
        from.startActivity(intent);
    }

    public void goPointsRank(Activity from, Session compSession, SectionArrayResp sections, int requestCode) {
        Intent intent = new Intent(from, CompPointsRankActivity.class);
        intent.putExtra("data", compSession);
        intent.putExtra("extra_data", sections);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * The team goes under "data"; the claim screen answers under requestCode.
     */
    public void goClaimTeam(Activity from, Team data, int requestCode) {
        Intent intent = new Intent(from, ClaimTeamActivity.class);
        intent.putExtra("data", data);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Helper for the no-argument launchers; it adds no extras and no flags, unlike goSplash, which
     * adds FLAG_ACTIVITY_NEW_TASK when needed.
     */
    public void startActivity(Context from, Class<? extends android.app.Activity> clz) {
        Intent intent = new Intent(from, clz);
        from.startActivity(intent);
    }

    /**
     * Opens the same schedule screen as goCreateMatch with "type" 0, but the team goes under
     * "data" and the prepared CreateEditMatchParam under "extra_data"; phone and team checks run
     * first.
     */
    public void goAcceptTeamChallenge(android.app.Activity from, CreateEditMatchParam data, Team team) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return;
        }
        if (ConditionsChecker.checkHasTeam(from)) {
            Intent intent = new Intent(from, CreateScheduleActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("data", team);
            intent.putExtra("extra_data", data);
            from.startActivity(intent);
        }
    }

    /**
     * Returns true only when the screen was started; false means a check failed, e.g. a user who
     * passes the phone check but has no team gets false from checkHasTeam.
     */
    public boolean goCreateMatch(android.app.Activity from, Team data) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return false;
        }
        if (ConditionsChecker.checkHasTeam(from)) {
            Intent intent = new Intent(from, CreateScheduleActivity.class);
            intent.putExtra("type", 0);
            intent.putExtra("data", data);
            from.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Returns false only when the phone check fails; there is no team check here.
     */
    public boolean goCreateTeam(android.app.Activity from) {
        if (!ConditionsChecker.checkUserPhone(from)) {
            return false;
        }
        Intent intent = new Intent(from, CreateTeamOneActivity.class);
        from.startActivity(intent);
        return true;
    }

    /**
     * "type" here holds the boolean isAppoint while most other screens get an int under "type", so
     * the receiver must read it as a boolean; isHost goes under "bool".
     */
    public void goMatchSquadApplyList(android.app.Activity from, TeamMatch data, boolean isHost, boolean isAppoint, int requestCode) {
        Intent intent = new Intent(from, MatchSquadApplyActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("bool", isHost);
        intent.putExtra("type", isAppoint);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Same layout as goCompPlayerRank, started for a result.
     */
    public void goCompetitionTeam(android.app.Activity from, Session compSession, SectionArrayResp sections, int requestCode) {
        Intent intent = new Intent(from, CompetitionTeamActivity.class);
        intent.putExtra("data", compSession);
        intent.putExtra("extra_data", sections);
        from.startActivityForResult(intent, requestCode);
    }

    public void goSearchAll(Context from) {
        startActivity(from, SearchAllActivity.class);
    }

    @Deprecated
    public void goWeiboList(Context from, String schedule_id) {
        // The schedule id goes under "id".
        Intent intent = new Intent(from, WeiboListActivity.class);
        intent.putExtra("id", schedule_id);
        from.startActivity(intent);
    }

    /**
     * The flag travels under "bool".
     */
    public void goSplash(Context from, boolean bool) {
        Intent intent = new Intent(from, SplashActivity.class);
        intent.putExtra("bool", bool);
        // Starting an activity from a Context outside any activity task requires
        // FLAG_ACTIVITY_NEW_TASK, so it is set only when RuntimeContext reports no current
        // activity; setFlags replaces any flags on this new intent.
        if (RuntimeContext.getInstance().getCurrentActivity() == null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    /**
     * data must be an Appointment or a TeamMatch: an Appointment picks its detail screen by
     * getType, and anything else is cast to TeamMatch and opened on the scatter appointment detail
     * screen.
     */
    public void goAppointDetail(Context from, Object data) {
        Intent intent = null;
        if (data instanceof Appointment) {
            Appointment appointment = (Appointment) data;
            // Three types map to dedicated screens; every other type value, including unknown
            // ones, falls to TeamAppointDetailActivity.
            switch (appointment.getType()) {
                case AppointType.RECRUIT:
                    intent = new Intent(from, RecruitAppointDetailActivity.class);
                    break;
                case AppointType.WANT_PLAYER:
                    intent = new Intent(from, WantPlayerDetailActivity.class);
                    break;
                case AppointType.WANT_TEAM:
                    intent = new Intent(from, WantTeamDetailActivity.class);
                    break;
                default:
                    intent = new Intent(from, TeamAppointDetailActivity.class);
                    break;
            }
            // The cast selects the Parcelable putExtra overload, the same as in
            // goTeamAppointApplyList.
            intent.putExtra("data", (Parcelable) appointment);
        } else {
            TeamMatch match = (TeamMatch) data;
            intent = new Intent(from, ScatterAppointDetailActivity.class);
            intent.putExtra("data", match);
        }
        if (intent != null) {
            from.startActivity(intent);
        }
    }

    /**
     * type goes under "type", and the chosen tags come back under requestCode.
     */
    public void goCharacterTagActivity(Activity from, int type, int requestCode) {
        Intent intent = new Intent(from, CharacterTagActivity.class);
        intent.putExtra("type", type);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * The flag goes under "bool"; an Activity is required because the caller waits for a result.
     */
    public void goSearchSite(Activity from, boolean bool, int requestCode) {
        Intent intent = new Intent(from, SearchSiteActivity.class);
        intent.putExtra("bool", bool);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Forwards with type 0, which lands in the default branch and opens PickSiteActivity.
     */
    public void goPickSite(Activity from, boolean sign,int requestCode) {
        goPickSite(from, sign, 0, requestCode);
    }

    /**
     * Any type other than 1, not only 0, goes to PickSiteActivity, which receives the type itself
     * under "type" and canPickAddr under "bool".
     */
    public void goPickSite(Activity from, boolean canPickAddr, int type, int requestCode) {
        switch (type) {
            // type 1 picks a location instead of a site
            case 1:
                // Hands the launch to LocationActivity.start with a true flag and the same
                // requestCode, so the caller's result handling sees one code for both branches.
                LocationActivity.start(from, true, requestCode);
                break;

            default: {
                Intent intent = new Intent(from, PickSiteActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("bool", canPickAddr);
                from.startActivityForResult(intent, requestCode);
            }
            break;
        }
    }

    /**
     * Forwards an empty Intent, so the screen starts with no extras.
     */
    public void goStatistics(Context from) {
        goStatistics(from, new Intent());
    }

    public void goStatistics(Context from, Intent extra) {
        // The copy constructor takes the caller's extras, action and flags into a new Intent, so
        // the caller's object is not changed; setClass then sets the target component, overriding
        // any the caller's intent had.
        Intent intent = new Intent(extra);
        intent.setClass(from, StatisticsActivity.class);
        from.startActivity(intent);
    }

    /**
     * The match goes under "data"; the result returns under requestCode.
     */
    public void goEndMatch(android.app.Activity from, TeamMatch data, int requestCode) {
        Intent intent = new Intent(from, EndGameActivity.class);
        intent.putExtra("data", data);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * The code is split by BaseUser.resolveScope and resolveScopeId into a scope and an id. Scope
     * "team" goes to SocialNavigator's group detail and scope "game" to goMatchDetail with the id
     * as match_id; any other scope, null included, does nothing, since TextUtils.equals accepts
     * null.
     */
    public void goGroupDetail(Context from, String code) {
        String scope = BaseUser.resolveScope(code);
        String groupId = BaseUser.resolveScopeId(code);
        if (TextUtils.equals(scope, "team")) {
            SocialNavigator.getInstance().goGroupDetail(from, groupId);
        }
        if (TextUtils.equals(scope, "game")) {
            getInstance().goMatchDetail(from, groupId);
        }
    }

    /**
     * The id is stored under "type", not "id".
     */
    public void goGroupSession(Context ctx, String id) {
        Intent intent = new Intent(ctx, GroupSessionActivity.class);
        intent.putExtra("type", id);
        ctx.startActivity(intent);
    }

    /**
     * The team id goes under "team_id", a key no other method here uses.
     */
    public void goTeamNotice(Context from, String teamId) {
        Intent intent = new Intent(from, NoticeActivity.class);
        intent.putExtra("team_id", teamId);
        from.startActivity(intent);
    }

    /**
     * The int tab goes under "data".
     */
    public void goNearBy(Context ctx, int tab) {
        Intent intent = new Intent(ctx, NearbyActivity.class);
        intent.putExtra("data", tab);
        ctx.startActivity(intent);
    }

    /**
     * The team id goes under "id".
     */
    public void goTeamSchedule(Context from, String teamId) {
        Intent intent = new Intent(from, TeamScheduleActivity.class);
        intent.putExtra("id", teamId);
        from.startActivity(intent);
    }

    /**
     * The match goes under "data".
     */
    public void goTeamFightHistory(Context from, TeamMatch data) {
        Intent intent = new Intent(from, TeamFightHistoryActivity.class);
        intent.putExtra("data", data);
        from.startActivity(intent);
    }

    /**
     * The data parameter goes under "type" and chooseIndex under "data". The launch then uses the
     * same Activity or non-Activity split as goCommonComment.
     */
    public void goSelectGamePosition(Context from, int data, int chooseIndex, int requestCode) {
        Intent intent = new Intent(from, SelectGamePositionActivity.class);
        intent.putExtra("type", data).putExtra("data", chooseIndex);
        if (from instanceof Activity) {
            ((Activity) from).startActivityForResult(intent, requestCode);
        } else {
            from.startActivity(intent);
        }
    }

    /**
     * Keys shift compared with the other competition launchers: Team under "data", Session under
     * "extra_data" and sections under "tag".
     */
    public void goTeamCompSchedules(Activity from, Team data, Session compSession, SectionArrayResp sections, int requestCode) {
        Intent intent = new Intent(from, TeamCompScheduleActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("extra_data", compSession);
        intent.putExtra("tag", sections);
        from.startActivityForResult(intent, requestCode);
    }

    public void goTeamCompetitions(Context from, Team data) {
        Intent intent = new Intent(from, TeamCompetitionActivity.class);
        intent.putExtra("data", data);
        from.startActivity(intent);
    }

    /**
     * The site goes under "data".
     */
    public void goSiteDetail(Context from, Site site) {
        Intent intent = new Intent(from, SiteDetailActivity.class);
        intent.putExtra("data", site);
        from.startActivity(intent);
    }

    public void goGuide(Context from) {
        startActivity(from, GuideActivity.class);
    }

    public void goPreviewPoster(Context from, String poster) {
        // DataUtils.splitPoster yields the URLs; a null or empty result means nothing opens.
        String[] previews = DataUtils.splitPoster(poster);
        if (previews != null && previews.length > 0) {
            ArrayList<PhotoInfo> model_files = new ArrayList<>(previews.length);
            // Ids count up from 100, so three URLs get 100, 101 and 102, and the preview opens at
            // index 0.
            int i = 100;
            for (String url : previews) {
                // PicInfo is accepted into an ArrayList<PhotoInfo>, so it is a PhotoInfo subtype.
                model_files.add(new PicInfo(i++, url));
            }
            SocialNavigator.getInstance().goPreviewImage(from, model_files, 0, false);
        }
    }

    // Opens the team detail page through a view-action link
    public void goTeamDetail(Context ctx, String id) {
        // appendQueryParameter encodes the id, so ids with reserved characters reach the target
        // intact.
        Uri uri = new Uri.Builder()
                .scheme("http")
                .authority("www.teamsite.example")
                .path("/team/detail")
                .appendQueryParameter("team_id", id)
                .build();
        // The intent has no component, so Android resolves it against activities whose filters
        // match PBActions.ACTION_VIEW and this uri; if none matches, startActivity throws
        // ActivityNotFoundException.
        ctx.startActivity(new Intent(PBActions.ACTION_VIEW, uri));
    }

    /**
     * The explicit counterpart passes the Team object straight to TeamDetailActivityNew under
     * "data".
     */
    public void goTeamDetail(Context ctx, Team data) {
        Intent intent = new Intent(ctx, TeamDetailActivityNew.class);
        intent.putExtra("data", data);
        ctx.startActivity(intent);
    }

    @Deprecated
    public void goSearchSite(Context from, boolean bool) {
        // Same screen and "bool" extra as the request-code overload, but from any Context and
        // without a result.
        Intent intent = new Intent(from, SearchSiteActivity.class);
        intent.putExtra("bool", bool);
        from.startActivity(intent);
    }
}
