/*
 * Shows the two teams passed as Team extras side by side and lets the user pick which one to sign
 * up with. Tapping a team's panel returns that team's id under "team_id" with result code 1 and
 * closes the screen. Both extras have to be present, because initView uses them without a null
 * check.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.glide.GlideUtil;

public class JoinMatchActivity extends ActionBarActivity {
    private Team mHomeTeam, mAwayTeam;

    /**
     * Reads both teams from the intent and fills the home and away halves of the layout, attaching
     * the panel click listeners last.
     */
    private void initView() {
        mHomeTeam = getIntent().getParcelableExtra("team_home");
        mAwayTeam = getIntent().getParcelableExtra("team_away");

        ImageView badge = (ImageView) findViewById(R.id.homeBadge_iv);
        GlideUtil.displayAvatar(mHomeTeam.getBadge(), badge);

        TextView tv = (TextView) findViewById(R.id.homeName_tv);
        tv.setText(mHomeTeam.getName());
        tv = (TextView) findViewById(R.id.homeMemberNum_tv);
        // The member count is shown with a unit suffix appended.
        tv.setText(mHomeTeam.getTeamNumber() + "人");
        tv = (TextView) findViewById(R.id.homeLeaderName_tv);
        tv.setText(mHomeTeam.getCaptainName());

        badge = (ImageView) findViewById(R.id.awayBadge_iv);
        GlideUtil.displayAvatar(mAwayTeam.getBadge(), badge);
        tv = (TextView) findViewById(R.id.awayName_tv);
        tv.setText(mAwayTeam.getName());
        tv = (TextView) findViewById(R.id.awayMemberNum_tv);
        tv.setText(mAwayTeam.getTeamNumber() + "人");
        tv = (TextView) findViewById(R.id.awayLeaderName_tv);
        tv.setText(mAwayTeam.getCaptainName());

        findViewById(R.id.homeTeam_ll).setOnClickListener(this);
        findViewById(R.id.awayTeam_ll).setOnClickListener(this);
    }

    /**
     * Overloads Activity.setResult with a String parameter so that each click needs a single call.
     * The result code is always 1, and finish follows at once so the caller receives the team id.
     */
    private void setResult(String id) {
        Intent intent = new Intent();
        intent.putExtra("team_id", id);
        setResult(1, intent);
        finish();
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar(){
        super.initActionBar();
        setTitleText("选择报名球队");
        showLeftImage();
    }

    @Override
    protected void initViewModel() {

    }

    @Override
    public void onClick(View view) {
        // super.onClick runs first for every click, including clicks on the two team panels
        // handled below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.homeTeam_ll:
                setResult(mHomeTeam.getId());
                break;
            case R.id.awayTeam_ll:
                setResult(mAwayTeam.getId());
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_match);
        initView();
    }
}
