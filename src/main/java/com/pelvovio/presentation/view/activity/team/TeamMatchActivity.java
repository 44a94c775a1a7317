/*
 * Shows a team's match data by hosting DataTeamFrag in R.id.frag, for the Team passed under "data"
 * by startActivity. onCreate reads the team before initViewModel, which reuses a fragment
 * FragmentManager restored or adds a new one, and sets type 1 and the team on it in either case.
 * If no team was passed, only a toast is shown.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.view.fragment.data.DataTeamFrag;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;

public class TeamMatchActivity extends ActionBarActivity {
    /**
     * Assigned only in initViewModel when a team is present.
     */
    FragmentManager fm;
    FragmentTransaction ft;
    private Team mTeamInfo;

    private void initView() {

    }

    public static void startActivity(Context context, Team teamInfo) {
        Intent intent = new Intent(context, TeamMatchActivity.class);
        intent.putExtra("data", teamInfo);
        context.startActivity(intent);
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.team_match_title));
    }

    @Override
    protected void initViewModel() {
        if (null != mTeamInfo) {
            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            // Checking for a restored fragment keeps a recreated activity from adding a second
            // DataTeamFrag to the same container.
            boolean restored = fm.findFragmentById(R.id.frag) instanceof DataTeamFrag;
            DataTeamFrag frag = restored ? (DataTeamFrag) fm.findFragmentById(R.id.frag) : new DataTeamFrag();
            frag.setType(1);
            frag.setTeamInfo(mTeamInfo);
            if (!restored) {
                ft.add(R.id.frag, frag);
            }
            ft.commit();
        } else {
            showToast("数据加载失败");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_match);
        Intent intent = getIntent();
        // Null when the extra is missing, which sends initViewModel to the toast branch.
        mTeamInfo = intent.getParcelableExtra("data");
        initView();
        initViewModel();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
