/*
 * Searches sites by name through SearchSiteMode and shows the results in an XListView with
 * automatic load-more. In select mode (the "bool" extra, default true), the list first shows sites
 * from HistoryManager, and a tapped site is returned with RESULT_OK. Otherwise a tapped site with
 * coordinates opens its detail page. The search key stores the typed text in mRecentlyName and
 * runs a reset search; load-more repeats that name without a reset, and paging state lives in the
 * model's PageRequestContext. The right action-bar text opens a dialog where a free-typed name is
 * returned as a new Site.
 */
package com.pelvovio.presentation.view.activity.match;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovio.R;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.match.SearchGroundAdapter;
import com.pelvovio.presentation.viewmodel.match.SearchSiteMode;
import com.pelvovio.utils.HistoryManager;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.widget.CommonDialog;
import com.torletor.presentation.view.widget.LimitEditText;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class SearchSiteActivity extends ActionBarActivity
        implements TextView.OnEditorActionListener, SearchSiteMode.IObserver, XListView.IXListViewListener,
        AdapterView.OnItemClickListener {


    private boolean mSelect = true;

    private SearchSiteMode mModel;

    private XListView mContent;

    private SearchGroundAdapter mAdapter;

    private LimitEditText mSearchInput;

    /**
     * Last searched text, null before the first search; it is compared against new input to spot a
     * new query, reused by load-more and refresh, and prefills the manual-entry dialog.
     */
    private String mRecentlyName;

    /**
     * An empty adapter shows the empty panel and turns load-more off.
     */
    protected void checkEmpty() {
        boolean empty = false;
        if (mAdapter == null || mAdapter.getCount() == 0) {
            empty = true;
        }
        showView(R.id.EmptyPanel, empty);
        if (empty) {
            mContent.setPullLoadEnableStrictly(false);
        }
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
    protected void initActionBar() {
        super.initActionBar();
        setTitleText("搜索球场");
        showLeftImage();
    }


    /**
     * Shows saved sites before any search; this runs only in select mode.
     */
    protected void initHistory() {
        List<Site> histories = HistoryManager.getInstance().getSites();
        if (histories != null) {
            mAdapter.add(histories);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViewModel() {
        mModel = new SearchSiteMode(this);
    }

    /**
     * The guard checks mRecentlyName, so nothing is requested until a non-empty search has been
     * entered. A refresh resets the request context before searching, while load-more leaves it as
     * is, so the context keeps its paging position.
     */
    protected void loadSites(boolean refresh, String name) {
        if (TextUtils.isEmpty(mRecentlyName)) {
            showToast("请输入球场名");
            return;
        }
        if (mModel != null) {
            if (refresh) {
                mModel.getRequestContext().reset();
            }
            mModel.searchSite(name);
        }
    }

    /**
     * Returns the site under "data" with RESULT_OK and closes the screen.
     */
    public void notifyResult(Site site) {
        Intent intent = new Intent();
        intent.putExtra("data", site);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.search_clean_iv:
                // Clears only the input field; mRecentlyName keeps the last query for load-more
                // and the dialog.
                mSearchInput.setText("");
                break;
            case R.id.search_cancel_tv:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_ground);
        mSelect = getIntent().getBooleanExtra("bool", true);
        mAdapter = new SearchGroundAdapter();
        mContent = (XListView) findViewById(R.id.content_lv);
        // No pull-to-refresh here; load-more starts off and is enabled only when a result reports
        // more pages, and then it triggers automatically.
        mContent.setPullRefreshEnable(false);
        mContent.setPullLoadEnableStrictly(false);
        mContent.setAutoLoadEnable(true);
        mContent.setXListViewListener(this);
        mContent.setOnItemClickListener(this);
        mContent.setAdapter(mAdapter);
        mSearchInput = (LimitEditText) findViewById(R.id.searchInput);
        // The search input is limited to 30 characters.
        mSearchInput.setMaxLimitCount(30);
        mSearchInput.setOnEditorActionListener(this);
        findViewById(R.id.search_cancel_tv).setOnClickListener(this);
        findViewById(R.id.search_clean_iv).setOnClickListener(this);
        initViewModel();
        if (mSelect) {
            initHistory();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String name = v.getText().toString();
            // New text hides the prompt and shows the list; repeating the same text still runs a
            // fresh search from the first page.
            if (!TextUtils.equals(name, mRecentlyName)) {// 重新查询
                findViewById(R.id.prompt_tv).setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
                mRecentlyName = name;
            }
            loadSites(true, mRecentlyName);
            return true;
        }
        return false;
    }

    @Override
    public void onExecuteFail(int requestCode, Throwable e) {
        showError(e);
        // Stops the footer indicator so a failed load-more can be tried again.
        mContent.stopLoadMore();
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... results) {
        switch (requestCode) {
            case TASK_GET_GROUND_BY_NAME:
                // Results are read from the model's request context, not from results; the adapter
                // is cleared and refilled from the context's list, so it shows exactly what the
                // context holds.
                PageRequestContext<Site> rc = mModel.getRequestContext();
                mAdapter.removeAll();
                if (rc.getCount() > 0) {
                    // 设置是否还有下一页数据.
                    mContent.setPullLoadEnableStrictly(rc.isHasMore());

                    // 适配器数据添加.
                    mAdapter.add(rc.getList());
                } else if (!rc.isHasMore()) {
                    // No rows and no further pages: the prompt replaces the list.
                    findViewById(R.id.prompt_tv).setVisibility(View.VISIBLE);
                    mContent.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                checkEmpty();
                break;
        }
        // Runs for every request code, so the footer indicator never stays spinning.
        mContent.stopLoadMore();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows are counted in the click position, so they are subtracted before looking up
        // the site.
        int headerNum = mContent.getHeaderViewsCount();
        Site site = mAdapter.getItem(position - headerNum);
        if (mSelect) {
            notifyResult(site);
        } else {
            // Sites without coordinates are ignored in browse mode, since the detail page is
            // opened with the site's location.
            if (site.getLongLat() != null) {
                PBNavigator.getInstance().goSiteDetail(this, site);
            }
        }
    }

    @Override
    public void onLoadMore() {
        // 获取更多请求
        loadSites(false, mRecentlyName);
    }

    @Override
    public void onStartExecuting(int requestCode) {
    }

    @Override
    public void rightTextClick(TextView rightText) {
        // Lets the user type a site name directly; confirming with empty text does nothing, and
        // the dialog stays open.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setContentView(R.layout.dialog_custom_content);
        dialog.setHit(R.id.input, "输入球场名");
        dialog.setOnClickListener(new CommonDialog.OnClickListener() {
            @Override
            public void onDialogClick(View v, Dialog dialog) {
                switch (v.getId()) {
                    case R.id.ensure:
                        String content = ((TextView) dialog.findViewById(R.id.input)).getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            return;
                        }
                        notifyResult(new Site(content));
                        dialog.dismiss();
                        SearchSiteActivity.this.finish();
                        break;
                }
            }
        });
        dialog.show();
        // Prefills the dialog with the last query and puts the cursor at its end: for a
        // three-letter query, the selection is set to 3.
        String name = mRecentlyName == null ? "" : mRecentlyName;
        EditText input = (EditText) dialog.findViewById(R.id.input);
        input.setText(name);
        input.setSelection(name.length());
    }

    @Override
    public void onRefresh() {
        // Repeats the last search from the first page.
        loadSites(true, mRecentlyName);
    }
}
