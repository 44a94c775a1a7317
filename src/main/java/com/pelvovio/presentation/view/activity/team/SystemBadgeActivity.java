/*
 * Shows the system badge images in a grid and returns the one the user taps. onCreate builds the
 * grid, then asks TeamViewModel for the system badges. The success callback keeps them in
 * mBadgeList and hands them to the adapter, and a tap sends the chosen badge's URL back under
 * SYSTEM_RESULT with RESULT_OK.
 */
package com.pelvovio.presentation.view.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;

import com.pelvovio.R;
import com.pelvovio.data.bean.team.TeamBadge;
import com.pelvovio.presentation.view.adapter.team.SystemBadgeAdapter;
import com.pelvovio.presentation.viewmodel.team.TeamViewModel;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.adapterview.adapter.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SystemBadgeActivity extends ActionBarActivity implements TeamViewModel.TeamViewObserver, ItemClickListener{

    private TeamViewModel mViewModel;
    private GridView mGrid;
    private SystemBadgeAdapter mAdapter;
    private List<TeamBadge> mBadgeList;
    /**
     * Result key the caller reads to get the picked badge URL.
     */
    public static String SYSTEM_RESULT = "system";

    private void initView(){
        mGrid = (GridView)findViewById(R.id.gridview);
        mAdapter = new SystemBadgeAdapter();
        mAdapter.setItemClickListener(this);
        mGrid.setAdapter(mAdapter);
    }
    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    protected void initViewModel() {
        if(mViewModel == null){
            mViewModel = new TeamViewModel(this, null);
        }
        mViewModel.getSystemBadge();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onExecuteFail(int command, Throwable failReason) {
        // A failure only shows the error; no badges are added to the grid.
        showError(failReason);
    }

    @Override
    public void onExecuteSuccess(int command, Object... results) {
        // A new list replaces any earlier one, and handleItemClick indexes into it by grid
        // position.
        mBadgeList = new ArrayList<>();
        mBadgeList.addAll((List<TeamBadge>)results[0]);
        mAdapter.add(mBadgeList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStartExecuting(int command) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sysem_badge);

        initView();
        initViewModel();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.upload_badge_system));
    }

    @Override
    public void handleItemClick(View view, int position, int identifier) {
        // The tapped position is used directly as an index into mBadgeList, the list that was
        // given to the adapter.
        String url = mBadgeList.get(position).getUrl();
        Intent intent = new Intent();
        intent.putExtra(SYSTEM_RESULT, url);
        setResult(RESULT_OK, intent);
        finish();
    }
}
