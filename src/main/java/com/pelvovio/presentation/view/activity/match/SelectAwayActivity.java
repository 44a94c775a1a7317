/*
 * Lets the user pick the away team for a match, either from a list of previously used teams or by
 * moving on to the search, scan or custom-team screens. On creation the list and its adapter are
 * built first, then a HistoryModel is created and asked for the history. Its results come back
 * through onExecuteSuccess, which fills the adapter or switches to the empty-history layout.
 * Tapping a history row wraps that team in an event, sends it through the app event hub and closes
 * the screen. Clearing history hides the list at once and then tells the model to clear its stored
 * teams.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortera.transo.event.Event;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.data.bean.team.TeamArrayResp;
import com.pelvovio.presentation.view.activity.find.DimSearchTeamActivity;
import com.pelvovio.presentation.view.activity.scan.ScannerActivity;
import com.pelvovio.presentation.view.adapter.match.HistoryTeamAdapter;
import com.pelvovio.presentation.viewmodel.match.HistoryModel;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.StackActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class SelectAwayActivity extends StackActionBarActivity implements ItemClickListener, HistoryModel.IObserver {
    private HistoryModel mModel;
    private XListView mHistoryTeam;
    private HistoryTeamAdapter mAdapter;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_away);
        // The view comes first because the model's results are written into mAdapter and the list,
        // so both must already exist.
        initView();
        initViewModel();
    }

    private void initView(){
        mHistoryTeam =  (XListView)findViewById(R.id.historyTeam);
        // Both pull gestures start off. Load-more is switched on only in onExecuteSuccess.
        mHistoryTeam.setPullRefreshEnable(false);
        mHistoryTeam.setPullLoadEnableStrictly(false);
        mAdapter = new HistoryTeamAdapter();
        mAdapter.setItemClickListener(this);
        mHistoryTeam.setAdapter(mAdapter);


        // All four buttons share onClick, which tells them apart by view id.
        findViewById(R.id.searchTeam).setOnClickListener(this);
        findViewById(R.id.scanTeam).setOnClickListener(this);
        findViewById(R.id.customTeam).setOnClickListener(this);
        findViewById(R.id.clearHistory).setOnClickListener(this);
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void handleItemClick( View v,  int position, int id) {
        // Only taps on the row view with id item pick a team. Clicks reported for any other child
        // id are ignored.
        switch(id){
            case R.id.item:
                Team team = mAdapter.getItem(position);
                setResult(team);
                break;
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("选择客场球队");
        showLeftImage();
    }

    @Override
    protected void initViewModel() {
        mModel = new HistoryModel(this);
        mModel.initHistoryTeam();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.searchTeam:
                DimSearchTeamActivity.startActivity(this, 2);
                break;
            case R.id.scanTeam:
                Intent intent = new Intent(this, ScannerActivity.class);
                intent.putExtra("selectBadge", 100);
                startActivity(intent);
                break;
            case R.id.customTeam:
                startActivity(new Intent(this, CustomAwayActivity.class));
                break;
            case R.id.clearHistory:
                // The screen switches to the empty state before clearHistoryTeam runs, without
                // waiting for the model's result.
                mHistoryTeam.setVisibility(View.GONE);
                findViewById(R.id.clearHistory).setVisibility(View.GONE);
                findViewById(R.id.noHistoryLabel).setVisibility(View.VISIBLE);
                mModel.clearHistoryTeam();
                break;
        }
    }

    /**
     * Passes the chosen team back through the app event hub rather than an activity result. The
     * team is stored under team_away and sent as a TYPE_MATCH_SELECT_AWAY event, and then the
     * screen finishes. This overloads the framework's setResult by parameter type only.
     */
    public void setResult(Team away){
        Bundle bundle = new Bundle();
        bundle.putParcelable("team_away",away);
        Event event = new Event(PBEvent.TYPE_MATCH_SELECT_AWAY,bundle);
        AppEventHub.getInstance().dispatch(event);
        finish();
    }

    @Override
    public void onStartExecuting(int requestCode) {

    }

    @Override
    public void onExecuteFail(int requestCode, Throwable e) {
        // A failed request shows the same error display whatever its request code.
        showError(e);
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... result) {
        switch(requestCode) {
            case TASK_INIT_HISTORY:
                // The list shows only when there is a result whose first element holds at least
                // one team. A null result, an empty array or zero teams all lead to the
                // empty-history layout.
                if(result != null && result.length > 0 && ((TeamArrayResp)result[0]).getResult().length>0) {

                    Team[] teams = ((TeamArrayResp)result[0]).getResult();
                    // add appends to what the adapter already holds, and notifyDataSetChanged
                    // makes the list redraw.
                    mAdapter.add(teams);
                    mAdapter.notifyDataSetChanged();
                    // Load-more is enabled only when exactly ten teams came back, so nine or
                    // eleven leave it off.
                    if(teams.length == 10){
                        mHistoryTeam.setPullLoadEnable(true);
                    }
                    mHistoryTeam.setVisibility(View.VISIBLE);
                }else{
                    mHistoryTeam.setVisibility(View.GONE);
                    findViewById(R.id.clearHistory).setVisibility(View.GONE);
                    findViewById(R.id.noHistoryLabel).setVisibility(View.VISIBLE);
                }
                break;
        }

    }
}
