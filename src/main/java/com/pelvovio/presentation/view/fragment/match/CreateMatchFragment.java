/*
 * Create form for a "game" match built on the schedule form; it adds the away team, game rule,
 * home uniform color and contact fields, all stored in mCreateParam. An away team arrives through
 * the TYPE_MATCH_SELECT_AWAY app event as a full team, as an id fetched over HTTP, or as a name
 * and badge stub. Each path must pass canCreateMatch before updateAwayTeam writes the team into
 * the param. When the shared param already holds an away id, onViewCreated builds the param from
 * it and prefills the away team and site before the base setup runs. getParam copies the contact
 * input into the param before returning it.
 */
package com.pelvovio.presentation.view.fragment.match;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.config.GameType;
import com.pelvovio.data.bean.match.CreateEditMatchParam;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.SearchTeamParam;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.data.http.PBHttpGate;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.activity.match.SelectAwayActivity;
import com.pelvovio.presentation.view.widget.ColorGrid;
import com.pelvovio.presentation.view.widget.ColorPicker;
import com.pelvovio.presentation.view.widget.ContactInputView;
import com.torletor.SocialContext;
import com.torletor.data.http.ICallback;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class CreateMatchFragment extends BaseCreateScheduleFragment implements EventHandler {
    private TextView mAwayTeamView, mGameRuleView;
    private ImageView mHomeColorView;
    private ContactInputView mContactView;

    private Team mAwayTeam;

    //local validation
    private boolean canCreateMatch(Team home, Team away) {
        // Passes whenever either team is null. Otherwise it rejects an away team with the home
        // team's id, and one captained by the current user, showing a toast for each.
        if (home != null && away != null) {
            if (home.getId().equals(away.getId())) {
                showToast("主客场不能相同");

                return false;
            }

            if (SocialContext.getInstance().getCurrentUserId().equals(away.getCaptain())) {
                showToast("比赛创建者不能同时为客场管理者");

                return false;
            }
        }

        return true;
    }

    private void showColorPicker() {
        final ColorPicker picker = new ColorPicker(getActivity());
        picker.setColorSelectListener(new ColorGrid.OnColorSelectListener() {
            @Override
            public void onSelect(int row, int column) {
                // Turns the column into a single-bit code and ignores the row: column 0 gives 1,
                // column 2 gives 4, column 3 gives 8.
                int select = (int) Math.pow(2, column);
                updateUniformColor(select);

                picker.dismiss();
            }
        });

        picker.show();
    }

    private void showRulePicker() {
        ensurePickerProvider();
        // onFail is empty, so a failed or cancelled pick leaves the rule unchanged.
        mPickerProvider.showSelectGameRule(getContext(), mCreateParam.getGameRule(), new ICallback<Integer>() {
            @Override
            public void onFail(Throwable throwable) {

            }

            @Override
            public void onSuccess(Integer gameRule) {
                mCreateParam.setGameRule(gameRule);

                mGameRuleView.setText(ConvertUtil.getGameRule(getContext(), gameRule));
            }
        });
    }

    private void updateUniformColor(int color) {
        mCreateParam.setHomeUniform(color);

        // The code is always stored, but the preview is tinted only when its drawable is a
        // GradientDrawable; any other drawable is left as is.
        Drawable d = mHomeColorView.getDrawable();
        if (GradientDrawable.class.isInstance(d)) {
            GradientDrawable shape = (GradientDrawable) d;
            shape.setColor(ConvertUtil.getUniformColor(getContext(), color));
        }
    }

    protected void fillContact() {
        CreateEditMatchParam param = mCreateParam;
        // Contact fields are copied only for APPOINT games, the only type for which initView keeps
        // the contact input visible. Slots 0, 1 and 2 hold phone, WeiXin and QQ, the same indexes
        // updateContact fills.
        if (param.getGameType().intValue() != GameType.APPOINT) return;

        SparseArray<String> result = mContactView.getValueSet();
        param.setHomeAdminPhone(result.get(0));
        param.setWeiXin(result.get(1));
        param.setQQ(result.get(2));
    }

    @Override
    public String getActivityType() {
        return "game";
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_create_match;
    }

    @Override
    public CreateEditMatchParam getParam() {
        // Filling the contact first means the returned param carries the latest input.
        fillContact();
        return super.getParam();
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    public int handle(Event event) {
        switch (event.Type) {
            case PBEvent.TYPE_MATCH_SELECT_AWAY:
                // The event carries one of three payloads: a parcelable team, an id only, or a
                // name and badge.
                Bundle bundle = event.getExtra();

                Team away = bundle.getParcelable("team_away");
                String id = bundle.getString("id");

                if (away == null) {
                    if (id != null) {
                        away = new Team();
                        away.setId(id);

                        // The stub has no captain, so only the same-id rule can reject here. The
                        // fetched team is checked again when it arrives.
                        if (canCreateMatch(getHomeTeam(), away))
                            setAwayInfoById(id);

                        // Returns without updating the away team; setAwayInfoById does that later,
                        // and only if the fetch succeeds and passes validation.
                        return 0;
                    } else {
                        String name = bundle.getString("team_name");
                        String badge = bundle.getString("team_badge");

                        // This stub carries only a name and badge, with no id or captain.
                        away = new Team();
                        away.setName(name);
                        away.setBadge(badge);
                    }
                }

                if (canCreateMatch(getHomeTeam(), away))
                    updateAwayTeam(away);
                break;
            default:
                break;
        }

        return 0;
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        mAwayTeamView = (TextView) findViewById(R.id.AwayTeamView);
        mGameRuleView = (TextView) findViewById(R.id.GameRuleView);
        mHomeColorView = (ImageView) findViewById(R.id.ColorView);
        mContactView = (ContactInputView) findViewById(R.id.ContactInputView);

        findViewById(R.id.Item_AwayTeam).setOnClickListener(this);
        findViewById(R.id.Item_GameRule).setOnClickListener(this);
        findViewById(R.id.Item_UniformColor).setOnClickListener(this);

        findViewById(R.id.Item_Remark).setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so handle receives away-team selections
        // for the fragment's whole life.
        AppEventHub.getInstance().register(this, PBEvent.TYPE_MATCH_SELECT_AWAY);

        // 类型 1 隐藏部分项目，其余类型隐藏联系方式
        int gameType = getShareParam().getGameType();
        if (gameType == GameType.APPOINT) {
            showView(R.id.Item_Tag, false);
            showView(R.id.Item_AwayTeam, false);
            showView(R.id.Item_ApplyStartTime, false);
            showView(R.id.Item_ApplyEndTime, false);
            showView(R.id.Item_ApplyCount, false);
            showView(R.id.Item_Other, false);
        } else {
            mContactView.setVisibility(View.GONE);
        }

        // Defaults apply only to unset values: rule 2, the GameTag entry at index 1, and uniform
        // code 1, which is the code for column 0 in the color picker.
        CreateEditMatchParam param = mCreateParam;
        if (param.getGameRule() == null)
            param.setGameRule(2);

        if (param.getTag() == null)
            param.setTag(getContext().getResources().getStringArray(R.array.GameTag)[1]);

        if (mCreateParam.getHomeUniform() == null)
            param.setHomeUniform(1);

        // Unlike the defaults above, the phone is overwritten from the current user on every view
        // setup; updateContact then shows it in slot 0.
        mCreateParam.setHomeAdminPhone(SocialContext.getInstance().getCurrentUser().getPhone());
    }

    /**
     * True only when a shared param exists and has a non-empty away id; onViewCreated then fills
     * the form from that param.
     */
    public boolean isAcceptAppoint() {
        CreateEditMatchParam params = getShareParam();

        return params != null ? !TextUtils.isEmpty(params.getAwayId()) : false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.Item_GameRule:
                showRulePicker();
                break;
            case R.id.Item_UniformColor:
                showColorPicker();
                break;
            case R.id.Item_AwayTeam:
                Intent selectAway = new Intent(getActivity(), SelectAwayActivity.class);
                startActivity(selectAway);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs before super.onViewCreated so that the new param, site and away team are in place
        // when the base setup runs.
        if (isAcceptAppoint()) {
            CreateEditMatchParam param = getShareParam();

            mCreateParam = GsonUtil.copyCreate(param, CreateEditMatchParam.class);

            Team team = new Team();
            team.setId(param.getAwayId());
            team.setName(param.getAwayName());
            team.setBadge(param.getAwayBadge());
            team.setAdmin(param.getAwayAdmin());

            // The site is restored only when a site name is present; otherwise the base site is
            // left unchanged.
            if (!TextUtils.isEmpty(param.getSiteName())) {
                Site site = new Site();
                site.setId(param.getSiteId());
                site.setName(param.getSiteName());
                site.setLongLat(param.getLongLat());

                setSite(site);
            }
            mAwayTeam = team;
        }

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Searches with a one-element id list and uses only the first result. Because this full record
     * includes the captain, it is validated again here. A null or empty result is ignored
     * silently, and only a failed request shows a toast.
     */
    public void setAwayInfoById(String id) {
        List<String> ids = new ArrayList<>(1);
        ids.add(id);

        SearchTeamParam param = new SearchTeamParam();
        param.setIds(ids);

        PBHttpGate.getInstance().searchTeamById(param, new ICallback<TeamArrayResp>() {
            @Override
            public void onFail(Throwable throwable) {
                showToast("获取球队信息失败");
            }

            @Override
            public void onSuccess(TeamArrayResp resp) {
                if (resp != null) {
                    Team[] result = resp.getResult();
                    if (result != null && result.length > 0) {
                        Team team = result[0];
                        if (canCreateMatch(getHomeTeam(), team))
                            updateAwayTeam(team);
                    }
                }
            }
        });
    }

    @Override
    protected void showTagPicker(String origin, ICallback<String> callback) {
        mPickerProvider.showGameTagPicker(getActivity(), origin, callback);
    }

    protected void updateAwayTeam(Team team) {
        mAwayTeam = team;

        // A null team clears the label but returns before touching the param, so any earlier away
        // id, name, badge and admin remain in it.
        mAwayTeamView.setText(team == null ? "" : team.getName());

        if (team == null) return;

        CreateEditMatchParam param = mCreateParam;
        param.setAwayId(team.getId());
        param.setAwayName(team.getName());
        param.setAwayBadge(team.getBadge());
        param.setAwayAdmin(team.getAdmin());
    }

    protected void updateContact() {
        mContactView.updateValue(0, mCreateParam.getHomeAdminPhone());
        mContactView.setValue(1, mCreateParam.getWeiXin());
        mContactView.setValue(2, mCreateParam.getQQ());
    }

    protected void updateGameRule(Integer rule) {
        mGameRuleView.setText(ConvertUtil.getGameRule(getContext(), rule));

        mCreateParam.setGameRule(rule);
    }

    @Override
    protected void updateHomeTeam(Team team) {
        // A new home team that conflicts with the current away team is rejected with a toast and
        // not passed to the base.
        if (canCreateMatch(team, mAwayTeam))
            super.updateHomeTeam(team);
    }

    @Override
    public void updateUI() {
        super.updateUI();

        // Each stored value is pushed back into its view, so a param copied in onViewCreated shows
        // up on screen.
        updateAwayTeam(mAwayTeam);
        updateTag(mCreateParam.getTag());
        updateGameRule(mCreateParam.getGameRule());
        updateUniformColor(mCreateParam.getHomeUniform());
        updateContact();
    }
}
