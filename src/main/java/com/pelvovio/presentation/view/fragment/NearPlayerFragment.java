/*
 * Lists nearby users. Once the list view exists and the fragment starts or becomes visible,
 * initDisplay creates a NearbyModel and loads. loadPlayers builds a user-scope nearby search from
 * the runtime region's city code and the current coordinates. The model answers through
 * onExecuteSuccess or onExecuteFail: these refill the adapter from the request context, show or
 * hide the empty panel and load-more, and stop the list's indicators. Pull to refresh reloads from
 * the start, and load-more asks again without a reset.
 */
package com.pelvovio.presentation.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.pelvovio.R;
import com.pelvovio.app.RuntimeContext;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.adapter.find.SearchPlayerAdapter;
import com.branebex.bean.FullRegion;
import com.torletor.data.bean.http.param.SearchNearbyParam;
import com.torletor.data.bean.user.User;
import com.torletor.data.bean.user.UserArrayResp;
import com.torletor.presentation.view.fragment.FragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.NearbyModel;
import com.torletor.presentation.viewmodel.NearbyObserver;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class NearPlayerFragment extends FragmentBase implements NearbyObserver, XListView.IXListViewListener, ItemClickListener {
    private XListView mListView;
    private NearbyModel<User, NearbyObserver> mViewModel;
    /**
     * Created with the fragment and never replaced; onViewCreated attaches it to the list.
     */
    private SearchPlayerAdapter mPlayerAdapter = new SearchPlayerAdapter(true);

    private void initDisplay() {
        // Because of these guards, whichever of onStart or a visible hint comes first after view
        // creation creates the model and loads; later calls do nothing.
        if (mViewModel == null && mListView != null) {
            mViewModel = new NearbyModel<>(this);
            loadPlayers(true);
        }
    }

    private void loadPlayers(boolean refresh) {
        // With no model there is nothing to load, so any refresh or load-more animation the list
        // started is stopped.
        if (mViewModel == null) {
            stopListView();
            return;
        }
        // Only a refresh resets the paging context; load-more leaves it as it is.
        if (refresh) {
            PageRequestContext<User> context = mViewModel.getRequestContext();
            if (context != null) {
                context.reset();
            }
        }
        SearchNearbyParam param = new SearchNearbyParam();
        param.setScope("user");
        FullRegion region = RuntimeContext.getInstance().getRegion();
        // When no region is known, the request carries a null area code.
        param.setAreaCode(region != null ? region.cityCode : null);
        param.setLongLat(ConvertUtil.getNearByLongLat());
        mViewModel.searchNearby(param, UserArrayResp.class);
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

    protected void checkEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the empty panel when the adapter holds no users, and then switches
                // load-more off so an empty list cannot call onLoadMore.
                boolean empty = mPlayerAdapter == null || mPlayerAdapter.getCount() == 0;
                showView(R.id.EmptyPanel, empty);
                if (empty) {
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.frag_near_player;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public void handleItemClick(View view, int position, int groupPosition) {
        // The position indexes the adapter directly, and the user's id opens that user's home
        // page.
        User user = mPlayerAdapter.get(position);
        SocialNavigator.getInstance().goUserHome(this.getContext(), user.getId());
    }

    @Override
    public void onExecuteFail(int id, Throwable exception) {
        switch (id) {
            case TASK_SEARCH_NEARBY:
                // On failure the adapter keeps its earlier rows; only the empty panel and the list
                // indicators change.
                checkEmpty();
                stopListView();
                break;
            default:
                super.onExecuteFail(id, exception);
                break;
        }
    }

    @Override
    public void onExecuteSuccess(int id, Object... obj) {
        switch (id) {
            case TASK_SEARCH_NEARBY:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchPlayerAdapter adapter = mPlayerAdapter;
                        // Each success clears the adapter and refills it with the context's whole
                        // current list instead of appending to it.
                        adapter.removeAll();
                        PageRequestContext<User> context = mViewModel.getRequestContext();
                        if (context != null) {
                            if (context.getList() != null) {
                                adapter.add(context.getList());
                            }
                            // Load-more stays enabled only while the context reports more results;
                            // a null context switches it off.
                            mListView.setPullLoadEnableStrictly(context.isHasMore());
                        } else {
                            mListView.setPullLoadEnableStrictly(false);
                        }
                        adapter.notifyDataSetChanged();
                        // Runs after the adapter has been refilled, so the empty check counts the
                        // new results.
                        checkEmpty();
                        stopListView();
                    }
                });
                break;
            default:
                super.onExecuteSuccess(id, obj);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        loadPlayers(false);
    }

    @Override
    public void onRefresh() {
        loadPlayers(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        initDisplay();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Load-more starts off and is switched on only by a successful result that reports more.
        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setPullLoadEnableStrictly(false);
        mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(true);
        mListView.setXListViewListener(this);
        mListView.setAdapter(mPlayerAdapter);
        mPlayerAdapter.setItemClickListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            initDisplay();
        }
    }
}
