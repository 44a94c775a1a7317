/*
 * Shows the match section of the home screen, switching between a team view and a personal view
 * according to events from AppEventHub. Each refresh event stores whether the user has a team and,
 * for the personal event, the latest personal match record, then calls showLayout to rebuild the
 * visible sections. In the team view it reads the last finished match and the next match from
 * TeamMatchAccess and fills two match widgets, loading each team badge through a one-id team
 * search over HTTP. Each match widget keeps its TeamMatch as a view tag so that a tap opens that
 * match's detail page. Listeners are registered in initParams and removed in onDestroy.
 */
package com.pelvovio.presentation.view.fragment.home;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.DaoAccess.TeamMatchAccess;
import com.pelvovio.data.bean.match.TeamMatch;
import com.pelvovio.data.bean.match.TeamMatchArrayResp;
import com.pelvovio.data.bean.match.TeamMatchRecord;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.activity.data.LastMatchDataActivity;
import com.pelvovio.presentation.view.activity.data.NextMatchDataActivity;
import com.pelvovio.presentation.view.widget.HorizontalMatchInfoView;
import com.pelvovio.presentation.view.widget.VerticalMatchInfoView;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.fragment.BaseFragment;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.glide.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeMatchFragment extends BaseFragment implements View.OnClickListener,EventHandler {

    private View mPersonalMatchLayout;
    private View mLastMatchLayout;
    private View mNextMatchLayout;
    private View mCreateMatchLayout;
    private View mCreateNextMatchLayout;

    private HorizontalMatchInfoView mLastMatch;
    private VerticalMatchInfoView mNextMatch;

    /**
     * Set from the "home_has_team" extra of every refresh event; it picks between the team and
     * personal layouts in showLayout.
     */
    private boolean mHasJoinTeam;
    /**
     * Replaced only by the personal-match event, so a team-only refresh keeps the last personal
     * record.
     */
    private TeamMatchRecord mPersonalMatch;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_home_match;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lastMatch_rl:
                startActivity(new Intent(getContext(), LastMatchDataActivity.class));
                break;
            case R.id.nextMatch_rl:
                startActivity(new Intent(getContext(), NextMatchDataActivity.class));
                break;
            case R.id.createMatch_btn:
            case R.id.createNextMatch_btn:
                PBNavigator.getInstance().goCreateMatch(getActivity(), null);
                break;
            // Both match widgets get their TeamMatch tag in showLastMatch or showNextMatch before
            // they get this listener, so the cast finds the match that is shown.
            case R.id.lastMatch:
            case R.id.nextMatch:
                TeamMatch teamMatch = (TeamMatch)view.getTag();
                PBNavigator.getInstance().goMatchDetail(getContext(), teamMatch);
                break;
            default:
                break;
        }
    }

    /**
     * Looks up a single team by id and draws its badge with corner radius 6 into the given image;
     * the image is filled later, when the HTTP callback succeeds.
     */
    public void showBadge(final ImageView badgeImage, String groupId){
        List<String> idList = new ArrayList<>(1);
        idList.add(groupId);
        SearchTeamParam param = new SearchTeamParam();
        param.setIds(idList);
        PBHttpGate.getInstance().searchTeamById(param, new ICallback<TeamArrayResp>() {
            @Override
            public void onSuccess(TeamArrayResp teamArrayResp) {
                // Only the first team of a non-empty result is used; an empty or null result
                // leaves the image as it was.
                if(teamArrayResp != null && teamArrayResp.getResult() != null && teamArrayResp.getResult().length > 0){
                    Team team = teamArrayResp.getResult()[0];
                    GlideUtil.displayRoundImage(team.getBadge(), 6, badgeImage);
                }
            }

            @Override
            public void onFail(Throwable throwable) {

            }
        });
    }

    private void showNextMatch(TeamMatchArrayResp rsp){
        mNextMatchLayout.setVisibility(View.VISIBLE);
        // The next-match layout is made visible even when there are no matches, so it can show the
        // create-next-match prompt instead.
        if(rsp.getTotal() > 0){
            mCreateNextMatchLayout.setVisibility(View.GONE);
            mNextMatch.setVisibility(View.VISIBLE);
            TeamMatch teamMatch = rsp.getResult()[0];
            mNextMatch.setTag(teamMatch);
            mNextMatch.setOnClickListener(this);
            // A match with status 1 shows its actual start time; any other status shows the
            // planned start time.
            if(teamMatch.getStatus() == 1) {
                mNextMatch.setMonthDate(TimeUtils.convertToDateAndWeek(teamMatch.getStartTime()));
                mNextMatch.setHourMinute(TimeUtils.convertToFormat(teamMatch.getStartTime(), "HH:mm"));
            }else {
                mNextMatch.setMonthDate(TimeUtils.convertToDateAndWeek(teamMatch.getPlanStartTime()));
                mNextMatch.setHourMinute(TimeUtils.convertToFormat(teamMatch.getPlanStartTime(), "HH:mm"));
            }
            mNextMatch.setJoinNum(String.format("已有%s人参加", teamMatch.getPlayerCount()));
            mNextMatch.setTeamName(teamMatch.getHomeName(), teamMatch.getAwayName());
            showBadge(mNextMatch.getmTeamIv1(),teamMatch.getHomeId());
            // A match with no away team id gets the default badge from the string resource instead
            // of a team search.
            if(TextUtils.isEmpty(teamMatch.getAwayId())) {
                GlideUtil.displayRoundImage(getString(R.string.team_default_badge), 6, mNextMatch.getmTeamIv2());
            }else{
                showBadge(mNextMatch.getmTeamIv2(), teamMatch.getAwayId());
            }
            TextView nextMatchCount = (TextView) mNextMatchLayout.findViewById(R.id.nextMatchCount);
            // Shows the total count, for example a total of 3 shows "(3)".
            nextMatchCount.setText(String.format("(%d)", rsp.getTotal()));
            nextMatchCount.setVisibility(View.VISIBLE);
            // With exactly one match the widget already shows everything, so the header row is
            // disabled and its arrow hidden; a total of 2 or more enables the row, which opens the
            // full list.
            if(rsp.getTotal() == 1){
                mNextMatchLayout.findViewById(R.id.nextMatch_rl).setEnabled(false);
                mNextMatchLayout.findViewById(R.id.nextMatchArrow).setVisibility(View.GONE);
            }else {
                mNextMatchLayout.findViewById(R.id.nextMatch_rl).setEnabled(true);
                mNextMatchLayout.findViewById(R.id.nextMatchArrow).setVisibility(View.VISIBLE);
            }
        }else{
            // No upcoming match: hide the widget, the count and the arrow and disable the row,
            // leaving only the create prompt.
            mNextMatch.setVisibility(View.GONE);
            mNextMatchLayout.findViewById(R.id.nextMatch_rl).setEnabled(false);
            mNextMatchLayout.findViewById(R.id.nextMatchArrow).setVisibility(View.GONE);
            mNextMatchLayout.findViewById(R.id.nextMatchCount).setVisibility(View.GONE);
            mCreateNextMatchLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showLastMatch(TeamMatchArrayResp rsp){
        // Unlike the next-match section, an empty result hides the whole last-match layout.
        if(rsp.getTotal() > 0) {
            mLastMatchLayout.setVisibility(View.VISIBLE);
            TeamMatch teamMatch = rsp.getResult()[0];
            mLastMatch.setTag(teamMatch);
            mLastMatch.setOnClickListener(this);

            // The last match always shows its planned start time, whatever its status.
            mLastMatch.showTime(TimeUtils.convertToDateAndWeek(teamMatch.getPlanStartTime()));
            mLastMatch.showNotScore();
            mLastMatch.setTeamName(teamMatch.getHomeName(), teamMatch.getAwayName());
            mLastMatch.showStatus(teamMatch.getStatus(), teamMatch.getPlanStartTime(), teamMatch.getPlanEndTime());
            showBadge(mLastMatch.getmTeamIv1(),teamMatch.getHomeId());
            if(TextUtils.isEmpty(teamMatch.getAwayId())) {
                GlideUtil.displayRoundImage(getString(R.string.team_default_badge), 6, mLastMatch.getmTeamIv2());
            }else{
                showBadge(mLastMatch.getmTeamIv2(), teamMatch.getAwayId());
            }
            ((TextView)mLastMatchLayout.findViewById(R.id.lastMatchCount)).setText(String.format("(%d)", rsp.getTotal()));
            if(rsp.getTotal() == 1){
                mLastMatchLayout.findViewById(R.id.lastMatch_rl).setEnabled(false);
                mLastMatchLayout.findViewById(R.id.lastMatchArrow).setVisibility(View.GONE);
            }else {
                mLastMatchLayout.findViewById(R.id.lastMatch_rl).setEnabled(true);
                mLastMatchLayout.findViewById(R.id.lastMatchArrow).setVisibility(View.VISIBLE);
            }
        }else{
            mLastMatchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Expects mPersonalMatch to be set; showLayout calls this only after a null check.
     */
    private void showPersonalMatch(){
        mPersonalMatchLayout.setVisibility(View.VISIBLE);
        TextView personalMatchTime = (TextView) mPersonalMatchLayout.findViewById(R.id.personalMatchTime);
        TextView distanceTv = (TextView) mPersonalMatchLayout.findViewById(R.id.distance_tv);
        TextView avgVelocityTv = (TextView) mPersonalMatchLayout.findViewById(R.id.avgVelocity_tv);
        personalMatchTime.setText(TimeUtils.convertToDateAndWeek(mPersonalMatch.getStartTime()));
        // Distance is formatted with convertKM and average velocity with convertM.
        distanceTv.setText(ConvertUtil.convertKM(mPersonalMatch.getDistance()));
        avgVelocityTv.setText(ConvertUtil.convertM(mPersonalMatch.getAverageVelocity()));
    }

    /**
     * Rebuilds every section from mHasJoinTeam and mPersonalMatch, so it can be called again on
     * any refresh event.
     */
    private void showLayout(){
        if(mHasJoinTeam){
            mPersonalMatchLayout.setVisibility(View.GONE);
            // Both queries pass the arguments 0 and 1 and only the first result of each is shown;
            // the code expects non-null responses here, since getTotal is called on them directly.
            TeamMatchArrayResp lastRsp = TeamMatchAccess.getInstance().getLastFinishedMatch(0, 1);
            TeamMatchArrayResp nextRsp = TeamMatchAccess.getInstance().getNextMatch(0, 1);
            // When there is neither a past nor an upcoming match, both match sections are replaced
            // by a single create-match prompt.
            if(lastRsp.getTotal() == 0 && nextRsp.getTotal() == 0){
                mLastMatchLayout.setVisibility(View.GONE);
                mNextMatchLayout.setVisibility(View.GONE);
                mCreateMatchLayout.setVisibility(View.VISIBLE);
            }else{
                mCreateMatchLayout.setVisibility(View.GONE);
                showLastMatch(lastRsp);
                showNextMatch(nextRsp);
            }
        }else{
            mLastMatchLayout.setVisibility(View.GONE);
            mNextMatchLayout.setVisibility(View.GONE);
            mCreateMatchLayout.setVisibility(View.GONE);
            // Without a team and without a personal record, every section stays hidden.
            if(mPersonalMatch != null){
                showPersonalMatch();
            }
        }
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initParams() {
        // Both refresh events arrive through handle, which rebuilds the layout.
        AppEventHub.getInstance().register(this, PBEvent.TYPE_REFRESH_MATCH);
        AppEventHub.getInstance().register(this, PBEvent.TYPE_REFRESH_PERSONAL_MATCH);
    }

    @Override
    protected void initView() {
        mPersonalMatchLayout = findViewById(R.id.personalMatchLayout_ll);
        mLastMatchLayout = findViewById(R.id.lastMatchLayout_ll);
        mNextMatchLayout = findViewById(R.id.nextMatchLayout_ll);
        mCreateMatchLayout = findViewById(R.id.createMatchLayout_ll);
        mCreateNextMatchLayout = findViewById(R.id.createNextMatchLayout_ll);

        mLastMatch = (HorizontalMatchInfoView)findViewById(R.id.lastMatch);
        mNextMatch = (VerticalMatchInfoView)findViewById(R.id.nextMatch);

        findViewById(R.id.personalMatch_ll).setOnClickListener(this);
        findViewById(R.id.lastMatch_rl).setOnClickListener(this);
        findViewById(R.id.nextMatch_rl).setOnClickListener(this);
        findViewById(R.id.createMatch_btn).setOnClickListener(this);
        findViewById(R.id.createNextMatch_btn).setOnClickListener(this);
    }

    @Override
    public int handle(Event event) {
        switch (event.Type){
            case PBEvent.TYPE_REFRESH_PERSONAL_MATCH:
                // The personal event carries both the team flag and the personal record under
                // "home_has_team" and "home_personal".
                mHasJoinTeam = event.getExtra().getBoolean("home_has_team");
                mPersonalMatch = event.getExtra().getParcelable("home_personal");
                showLayout();
                break;
            case PBEvent.TYPE_REFRESH_MATCH:
                // The match event updates only the team flag and reuses the stored personal
                // record.
                mHasJoinTeam = event.getExtra().getBoolean("home_has_team");
                showLayout();
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this handler from AppEventHub so refresh events are no longer sent to a
        // destroyed fragment.
        AppEventHub.getInstance().unregister(this);
    }
}
