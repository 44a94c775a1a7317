/*
 * Lists nearby sites in a pull-to-refresh XListView fed by NearGroundModel. The first load and
 * each refresh ask for 20 sites from offset 0 (TASK_INIT_NEAR_GROUND), which replaces the list.
 * Load-more asks for 10 from the current count (TASK_MORE_NEAR_GROUND), which appends. Every
 * success or failure ends by stopping the list's refresh and load-more indicators and toggling the
 * empty panel. In select mode a tapped site is returned as the result; otherwise it opens on a
 * map. The search button leads to site search in the same mode, and a TYPE_SELECT_GROUND event
 * closes this screen.
 */
package com.pelvovio.presentation.view.activity.match;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.pelvovio.R;
import com.pelvovio.app.PBEvent;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.place.SiteArrayResp;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.SearchGroundAdapter;
import com.pelvovio.presentation.viewmodel.match.NearGroundModel;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.activity.MapViewerActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.widget.pulltorefresh.XListView;

/**
 * 附近球场
 */

public class NearGroundActivity extends ActionBarActivity implements AdapterView.OnItemClickListener, NearGroundModel.IObserver,
        XListView.IXListViewListener, EventHandler {


    /**
     * Select mode from the "bool" extra, default true; it decides whether a tap returns the site
     * or shows it on a map, and it is passed on to site search.
     */
    private boolean mSelect;

    private XListView mContent;

    private NearGroundModel mModel;

    private SearchGroundAdapter mAdapter;


    private void initView() {
        mContent = (XListView) findViewById(R.id.content_lv);
        mContent.setOnItemClickListener(this);
        mContent.setPullRefreshEnable(true);
        // Load-more stays off until a response reports that more pages exist.
        mContent.setPullLoadEnableStrictly(false);
        mContent.setXListViewListener(this);
        mAdapter = new SearchGroundAdapter();
        mContent.setAdapter(mAdapter);

        // The search entry is routed to onClick below, which opens site search.
        findViewById(R.id.searchGround_tv).setOnClickListener(this);
    }

    /**
     * Appends a page of sites, makes the list visible again (an empty first page hides it), and
     * stops the list indicators.
     */
    private void onFillData(Site[] data) {
        mContent.setVisibility(View.VISIBLE);
        mAdapter.add(data);
        mAdapter.notifyDataSetChanged();
        stopListView();
    }

    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContent.stopRefresh();
                mContent.stopLoadMore();
            }
        });
    }

    /**
     * Runs on the UI thread; an empty adapter shows the empty panel and also turns load-more off,
     * so the footer stops asking for pages.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty = false;
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    empty = true;
                }
                showView(R.id.EmptyPanel, empty);
                if (empty) {
                    mContent.setPullLoadEnableStrictly(false);
                }
            }
        });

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
    public int handle(Event event) {
        // TYPE_SELECT_GROUND closes this screen. It is registered in onCreate and unregistered in
        // onDestroy.
        switch (event.Type) {
            case PBEvent.TYPE_SELECT_GROUND:
                finish();
                break;
        }
        return 0;
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        setTitleText(getString(R.string.Title_Site));
        showLeftImage();
    }


    @Override
    protected void initViewModel() {
        // The null check means the model is created, and the first 20 sites requested, only once
        // even if this method runs again.
        if (mModel == null) {
            mModel = new NearGroundModel(this);
            mModel.getNearGround(0, 20);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.searchGround_tv) {
            PBNavigator.getInstance().goSearchSite(this, mSelect);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_ground);
        // Read before initView so the search button already has the right mode.
        mSelect = getIntent().getBooleanExtra("bool", true);
        initView();
        initViewModel();
        // Registered after the views and model exist; onDestroy removes the registration.
        AppEventHub.getInstance().register(this, PBEvent.TYPE_SELECT_GROUND);
    }

    protected void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    public void onExecuteFail(int requestCode, Throwable e) {
        // A location failure carries a message meant for the user, so it is shown as a toast;
        // other errors go through showError.
        if (NearGroundModel.LocateException.class.isInstance(e)) {
            showToast(e.getMessage());
        } else {
            showError(e);
        }
        hideLoading();
        stopListView();
        checkEmpty();
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... results) {
        SiteArrayResp resp;
        switch (requestCode) {
            // The first request replaces the whole list. It is cleared first, so an empty refresh
            // leaves no stale sites.
            case TASK_INIT_NEAR_GROUND:// 获取附近球场
                if (mAdapter != null) {
                    mAdapter.removeAll();
                }
                resp = (SiteArrayResp) results[0];
                // An empty first page hides the list and disables load-more; checkEmpty at the end
                // then shows the empty panel.
                if (resp == null || resp.getResult() == null || resp.getResult().length == 0) {
                    mContent.setVisibility(View.GONE);
                    mContent.setPullLoadEnableStrictly(false);
                } else {
                    onFillData(resp.getResult());
                    // The response's hasMore flag decides whether the footer may request the next
                    // page.
                    mContent.setPullLoadEnableStrictly(resp.isHasMore());
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // A further request appends the next page. An empty page ends load-more.
            case TASK_MORE_NEAR_GROUND:// 再次获取附近球场
                resp = (SiteArrayResp) results[0];
                if (resp == null || resp.getResult() == null || resp.getResult().length == 0) {
                    mContent.stopLoadMore();
                    mContent.setPullLoadEnableStrictly(false);
                } else {
                    onFillData(resp.getResult());
                    mContent.setPullLoadEnableStrictly(resp.isHasMore());
                }
                break;
        }
        hideLoading();
        stopListView();
        checkEmpty();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Click positions count header rows, so the header count is subtracted: with one header,
        // position 1 is adapter item 0.
        int headerNum = mContent.getHeaderViewsCount();
        Site site = mAdapter.getItem(position - headerNum);
        if (mSelect) {
            Intent intent = new Intent();
            intent.putExtra("data", site);
            // Returns the chosen site under "data" with result code 1.
            setResult(1, intent);
            finish();
        } else {
            MapViewerActivity.start(this, site.getName(), site.getAddress(), site.getLongLat());
        }
    }

    @Override
    public void onLoadMore() {
        // The next page starts at the current count: after a first page of 20 sites, load-more
        // asks for 10 from offset 20.
        int next = mAdapter.getCount();
        mModel.moreNearGround(next, 10);
    }

    @Override
    public void onRefresh() {
        mModel.getNearGround(0, 20);
    }


    @Override
    public void onStartExecuting(int requestCode) {
        // The full loading view is used only for TASK_INIT_NEAR_GROUND; other requests rely on the
        // list's own header and footer.
        if (requestCode == TASK_INIT_NEAR_GROUND) {
            showLoading();
        }
    }
}
