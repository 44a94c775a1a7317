/*
 * Runs one keyword search over four result types in turn and shows up to three hits per type as
 * titled sections with a link to the full list. load resets the per-type request contexts and
 * starts a LoadController, which requests one type per call to next. onExecuteSuccess and
 * onExecuteFail call next again after each search task, so the types run one after another. After
 * the last type, updateResults clears the container and builds a section for each type that has
 * rows, reading them from that type's request context. The inherited mKeyword holds the keyword
 * last loaded, which initDisplay compares to skip repeat loads.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelvovio.R;
import com.pelvovio.data.bean.competition.Session;
import com.pelvovio.data.bean.place.Site;
import com.pelvovio.data.bean.team.Team;
import com.pelvovio.presentation.utils.PBNavigator;
import com.pelvovio.presentation.view.adapter.CompetitionAdapter;
import com.pelvovio.presentation.view.adapter.find.SearchPlayerAdapter;
import com.pelvovio.presentation.view.adapter.find.SearchTeamAdapter;
import com.pelvovio.presentation.view.adapter.match.SearchGroundAdapter;
import com.pelvovio.presentation.view.widget.RichListView;
import com.pelvovio.presentation.viewmodel.SearchAllObserver;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class SearchAllFragment extends BaseSearchAllFragment implements SearchAllObserver, XListView.IXListViewListener {
    /**
     * Rows per section; longer results are cut to the first three.
     */
    private static final int MAX_SIZE = 3;
    /**
     * This order is both the request order and the order of sections on screen; each name also
     * keys its request context and its jumpTo target.
     */
    private final String[] TYPES = new String[]{
            "player",
            "team",
            "site",
            "competition"
    };
    /**
     * Holds the result sections; it is looked up after the linear container header is added to the
     * outer list.
     */
    private LinearLayout mContainer;
    /**
     * Shared by every section; created once in onViewCreated.
     */
    private LinearLayout.LayoutParams mLayoutParams;
    private XListView mListView;
    /**
     * Current search run; a newer load replaces it, and a finished run clears it only if it is
     * still current.
     */
    private LoadController mLoader;

    /**
     * Needs mListView for resources, so it runs only after mListView is set; the bottom margin
     * spaces the sections apart.
     */
    private void checkLayoutParam() {
        if (mLayoutParams == null) {
            mLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mLayoutParams.bottomMargin = mListView.getResources().getDimensionPixelSize(R.dimen.dp_10);
        }
    }

    /**
     * Loads when the fragment becomes visible unless the keyword is unchanged. Example: mKeyword
     * "ball" and getKeyword() "ball" returns early; mKeyword null with a created view always
     * loads, and if getKeyword() is then empty, load clears the results instead of searching.
     */
    private void initDisplay() {
        if ((mKeyword != null || mListView == null) && TextUtils.equals(mKeyword, getKeyword()))
            return;
        showLoading();
        load(true);
    }

    /**
     * Every caller here passes true, so earlier pages are always discarded. An empty keyword
     * clears the view and starts no run.
     */
    private void load(boolean reset) {
        if (reset) {
            for (String type : TYPES) {
                getRequestContext(type).reset();
            }
        }
        mKeyword = getKeyword();

        if (TextUtils.isEmpty(mKeyword)) {
            onClearResult();
            return;
        }

        // mIndex starts at -1, so this first next() requests "player".
        mLoader = new LoadController(mKeyword);
        mLoader.next();
    }

    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        });
    }

    private void updateCompetitions() {
        final CompetitionAdapter adapter = new CompetitionAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(View view, int position, int commandCode) {
                Session session = adapter.get(position);
                PBNavigator.getInstance().goCompetitionDetail(getActivity(), session);
            }
        });
        // Example: a count of 7 puts the first 3 in the section, a count of 2 puts both, and no
        // rows adds no section at all.
        PageRequestContext reqContext = getRequestContext("competition");

        if (reqContext != null && reqContext.getList() != null) {
            if (reqContext.getCount() <= MAX_SIZE)
                adapter.add(reqContext.getList());
            else {
                adapter.add(reqContext.getList().subList(0, MAX_SIZE));
            }
        }

        if (adapter.getCount() > 0) {
            RichListView container = new RichListView(mContainer.getContext());
            container.TitleView.setText("赛事");
            container.ListView.setAdapter(adapter);
            container.MoreView.setText("更多赛事");
            container.setShowMoreView(true);
            container.setShowTitleView(true);
            mContainer.addView(container, mLayoutParams);
            // The more link opens the full result list for this type.
            container.MoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpTo("competition");
                }
            });
        }
    }

    private void updatePlayers() {

        final SearchPlayerAdapter adapter = new SearchPlayerAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(View view, int position, int commandCode) {
                User user = adapter.get(position);
                // Player rows open that user's home by id.
                SocialNavigator.getInstance().goUserHome(getContext(), user.getId());
            }
        });
        PageRequestContext reqContext = getRequestContext("player");

        if (reqContext != null && reqContext.getList() != null) {
            if (reqContext.getCount() <= MAX_SIZE)
                adapter.add(reqContext.getList());
            else {
                adapter.add(reqContext.getList().subList(0, MAX_SIZE));
            }
        }

        if (adapter.getCount() > 0) {
            RichListView container = new RichListView(mContainer.getContext());
            container.TitleView.setText("球友");
            container.ListView.setAdapter(adapter);
            container.MoreView.setText("更多球友");
            container.setShowMoreView(true);
            container.setShowTitleView(true);
            mContainer.addView(container, mLayoutParams);
            container.MoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpTo("player");
                }
            });
        }
    }

    /**
     * Rebuilds from scratch each time so stale sections vanish; the try lets checkEmpty run even
     * if a builder throws, though the types after it get no section.
     */
    private void updateResults() {
        mContainer.removeAllViews();
        try {
            for (String t : TYPES) {
                if (t.equals("player")) {
                    updatePlayers();
                } else if (t.equals("team")) {
                    updateTeams();
                } else if (t.equals("site")) {
                    updateSites();
                } else if (t.equals("competition")) {
                    updateCompetitions();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        checkEmpty();
    }

    private void updateSites() {
        final SearchGroundAdapter adapter = new SearchGroundAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(View view, int position, int commandCode) {
                Site site = adapter.get(position);
                // Site rows open the site detail screen.
                PBNavigator.getInstance().goSiteDetail(getActivity(), site);
            }
        });
        PageRequestContext reqContext = getRequestContext("site");

        if (reqContext != null && reqContext.getList() != null) {
            if (reqContext.getCount() <= MAX_SIZE)
                adapter.add(reqContext.getList());
            else {
                adapter.add(reqContext.getList().subList(0, MAX_SIZE));
            }
        }

        if (adapter.getCount() > 0) {
            RichListView container = new RichListView(mContainer.getContext());
            container.TitleView.setText("球场");
            container.ListView.setAdapter(adapter);
            container.MoreView.setText("更多球场");
            container.setShowMoreView(true);
            container.setShowTitleView(true);
            mContainer.addView(container, mLayoutParams);
            container.MoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpTo("site");
                }
            });
        }
    }

    private void updateTeams() {
        final SearchTeamAdapter adapter = new SearchTeamAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void handleItemClick(View view, int position, int commandCode) {
                Team team = adapter.get(position);
                // Team rows open the team detail screen.
                PBNavigator.getInstance().goTeamDetail(getActivity(), team);
            }
        });
        PageRequestContext reqContext = getRequestContext("team");

        if (reqContext != null && reqContext.getList() != null) {
            if (reqContext.getCount() <= MAX_SIZE)
                adapter.add(reqContext.getList());
            else {
                adapter.add(reqContext.getList().subList(0, MAX_SIZE));
            }
        }

        if (adapter.getCount() > 0) {
            RichListView container = new RichListView(mContainer.getContext());
            container.TitleView.setText("球队");
            container.ListView.setAdapter(adapter);
            container.MoreView.setText("更多球队");
            container.setShowMoreView(true);
            container.setShowTitleView(true);
            mContainer.addView(container, mLayoutParams);
            container.MoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    jumpTo("team");
                }
            });
        }
    }

    /**
     * Empty means no section was added by the last rebuild.
     */
    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean empty = mContainer.getChildCount() == 0;
                showView(R.id.EmptyPanel, empty);
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_near_player;
    }

    @Override
    public String getType() {
        return null;
    }

    @Override
    protected IViewModel getViewModel() {
        return null;
    }

    /**
     * For an empty keyword both the results and the empty panel are hidden, so nothing shows until
     * a search runs.
     */
    @Override
    protected void onClearResult() {
        mContainer.removeAllViews();
        showView(R.id.EmptyPanel, false);
        hideLoading();
    }

    @Override
    public void onExecuteFail(int requestCode, Throwable error) {
        // A failed search still advances the loader, so one failing type does not stall the types
        // after it; other request codes go to the base class.
        boolean b = true;
        switch (requestCode) {
            case TASK_GET_PLAYERS:
            case TASK_GET_TEAMS:
            case TASK_GET_SITES:
            case TASK_GET_COMPETITIONS:
                b = false;
                if (mLoader != null)
                    mLoader.next();
                break;
        }
        if (b)
            super.onExecuteFail(requestCode, error);
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... data) {
        // Each finished search advances the loader to the next type; other request codes go to the
        // base class.
        boolean b = true;
        switch (requestCode) {
            case TASK_GET_PLAYERS:
            case TASK_GET_TEAMS:
            case TASK_GET_SITES:
            case TASK_GET_COMPETITIONS:
                b = false;
                if (mLoader != null)
                    mLoader.next();
                break;
        }
        if (b)
            super.onExecuteSuccess(requestCode, data);
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        showLoading();
        load(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(EmptyAdapter.getInstance());
        mListView.addHeaderView(LayoutInflater.from(view.getContext()).inflate(R.layout.lt_linear_container, null));
        mContainer = (LinearLayout) findViewById(R.id.Container);
        ((EmptyPanel) findViewById(R.id.EmptyPanel)).setEmptyTips("暂无相关结果");
        checkLayoutParam();
    }

    @Override
    public void refresh(String keyword) {
        showLoading();
        load(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }

    @Override
    protected void updateData() {

    }

    /**
     * Walks TYPES one request at a time and draws the results once every type has replied.
     */
    private class LoadController {
        private int mIndex = -1;
        /**
         * Captured at start, so a later keyword change does not alter a run already in progress.
         */
        public String mKeyword;

        public LoadController(String keyword) {
            mKeyword = keyword;
        }

        /**
         * The increment and bounds check happen under the lock. Trace: calls 1 to 4 request types
         * 0 to 3, and the fifth call, after the competition reply, finishes the run on the UI
         * thread.
         */
        public synchronized void next() {
            ++mIndex;
            if (mIndex < TYPES.length)
                getModel().search(TYPES[mIndex], mKeyword);
            else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears mLoader only if no newer run has replaced this one; the sections
                        // are still rebuilt from the request contexts.
                        if (mLoader == LoadController.this)
                            mLoader = null;
                        updateResults();
                        stopListView();
                        hideLoading();
                    }
                });
            }
        }
    }
}
