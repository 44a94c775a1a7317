/*
 * Shows a paged list of the users a given user follows. The view model first returns every
 * followed id; FenYeLoadUtil splits them into pages of 10, and each page goes back to the view
 * model for user details. onExecuteSuccess routes the ids to diposeIds and the details to showLv.
 * mCurrentPage, shared with onLoadMore and onExecuteFail, decides whether a page replaces the rows
 * or extends them. For the current user's own list, pull-to-refresh is on and follow and profile
 * events reload or patch it; with the select flag, tapping a row returns that user to the caller.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.chat.ChatFollowAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ChatFollowActivityModel;
import com.torletor.utils.EventUtils;
import com.torletor.utils.FenYeLoadUtil;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

/**
 * Serves at once as the view model's observer, the adapter's unfollow callback, the row click
 * listener, an app event handler and the list's refresh listener.
 */
public class ChatFollowActivity extends ActionBarActivity implements ChatFollowActivityModel.IChatFollowObserver, ChatFollowAdapter.FollowCallback,
        ItemClickListener, EventHandler, XListView.IXListViewListener {

    private ChatFollowAdapter mAdapter;
    private ChatFollowActivityModel mViewModel;
    /**
     * Built in diposeIds only when the id list is non-empty; a null page from it marks the end of
     * the list.
     */
    private FenYeLoadUtil mLoadUtil;
    /**
     * Every followed id from the last id query; parpreGetIds empties it before a reload.
     */
    private List<String> totalList;
    /**
     * Number of ids fetched per page.
     */
    private final int PAGE_NUM = 10;
    /**
     * Zero-based index of the last requested page; at 0 a detail result replaces the rows, and
     * above 0 it appends them.
     */
    private int mCurrentPage = 0;
    /**
     * Read from the "bool" extra; when true, a tap returns the user instead of opening their page.
     */
    private boolean mSelect;
    /**
     * User whose follow list is shown, taken from the "id" extra.
     */
    private String receiveId;
    /**
     * True only when receiveId equals the current user; it enables pull-to-refresh and event
     * listening.
     */
    private boolean isMe;

    private XListView mListView;

    /**
     * objs[0] holds the whole id list. If it has ids, the page at mCurrentPage is requested; if
     * not, the rows are cleared and the empty panel is shown.
     */
    private void diposeIds(Object[] objs) {
        totalList = (List<String>) objs[0];
        if (totalList.size() != 0) {
            mLoadUtil = new FenYeLoadUtil(totalList, PAGE_NUM);
            List<String> mFirst = mLoadUtil.getLoadList(mCurrentPage);
            if (mFirst != null) {
                mViewModel.queryFollowInfo(mFirst);
            }
        } else {
            mAdapter.removeAll();
            updateAdapter();
        }
        checkEmpty();//判断是否需要空白页显示
    }

    /**
     * Resets to page 0 first so the next id result starts the list over; no query is sent for an
     * empty or null receiveId.
     */
    private void firstGetIds() {
        parpreGetIds();
        if (!TextUtils.isEmpty(receiveId)) mViewModel.queryFollowIds(receiveId);
    }

    private void initData() {
        initViewModel();
        showLoading();
        firstGetIds();
    }

    /**
     * The list needs the adapter and listeners set here before initData starts a query.
     */
    private void initView() {
        mListView = (XListView) findViewById(R.id.chat_new_lv);
        mAdapter = new ChatFollowAdapter(this);
        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        // Pull-to-refresh is offered only on the user's own list; load-more stays off until showLv
        // finds a next page.
        if (!isMe) mListView.setPullRefreshEnable(false);
        else mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(false);
        mListView.setPullLoadEnableStrictly(false);
    }

    /**
     * Goes back to page 0 and empties the held id list.
     */
    private void parpreGetIds() {
        mCurrentPage = 0;
        if (totalList != null) totalList.clear();
    }

    /**
     * Resets paging and asks the view model for new ids through refreshNewIds.
     */
    private void refreshGetIds() {
        parpreGetIds();
        mViewModel.refreshNewIds();
    }

    /**
     * Applies one page of details on the UI thread. Page 0 clears and refills the rows and stops
     * refreshing; other pages append and stop loading more.
     */
    private void showLv(Object object) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPage != 0) {
                    mAdapter.add((List) object);
                    updateAdapter();
                    mListView.stopLoadMore();
                } else {
                    mAdapter.removeAll();
                    mAdapter.add((List) object);
                    updateAdapter();
                    mListView.stopRefresh();
                }
                checkEmpty();
                // Looks one page ahead: with pages of 10 and the list at page 1, getLoadList(2)
                // decides whether the footer keeps loading. It is enabled with setPullLoadEnable
                // and disabled with the strict variant.
                int page = mCurrentPage + 1;
                if (mLoadUtil.getLoadList(page) != null) {
                    mListView.setPullLoadEnable(true);
                    mListView.setAutoLoadEnable(true);
                } else {
                    mListView.setPullLoadEnableStrictly(false);
                    mListView.setAutoLoadEnable(false);
                }
            }
        });
    }

    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, ChatFollowActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    /**
     * Ends both the refresh and load-more animations on the UI thread.
     */
    private void stopListView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    /**
     * Refreshes the rows and hides the loading indicator together.
     */
    private void updateAdapter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
                hideLoading();
            }
        });
    }

    /**
     * Treats a missing adapter as empty; showing the empty panel also turns off load-more.
     */
    protected void checkEmpty() {
        boolean empty = mAdapter == null || mAdapter.getCount() == 0;
        showView(R.id.EmptyPanel, empty);
        if (empty) mListView.setPullLoadEnableStrictly(false);
    }

    /**
     * Shows loading while the unfollow runs; the TASK_CANCEL_FOLLOW success branch hides it.
     */
    @Override
    public void follow(int position) {
        showLoading();
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    protected IViewModel getViewModel() {
        return mViewModel;
    }

    @Override
    public int handle(Event event) {
        // Profile updates only patch the matching row, using the relation UserCenter holds; follow
        // and unfollow events refetch every id from page 0.
        switch (event.Type) {
            case AppEvent.TYPE_USER_INFO_CHANGED:
            case AppEvent.GROUP_INFO_CHANGED:
                User user = EventUtils.resolveUserFromEvent(event);
                if (user != null) {
                    user.setRelation(UserCenter.getInstance().getRelation(user.getId()));
                    mAdapter.updateNewInfo(user);
                }
                break;
            default:
                firstGetIds();
        }
        return 0;
    }

    @Override
    public void handleItemClick(View itemView, int position, int type) {
        BaseUser baseUser;
        baseUser = mAdapter.get(position);
        // Outside select mode the tap opens the user's home page; in select mode the user goes
        // back as "data" with RESULT_OK.
        if (!mSelect) {
            SocialNavigator.getInstance().goUserHome(this, baseUser.getId());
        } else {
            Intent intent = new Intent();
            intent.putExtra("data", baseUser);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
    }

    @Override
    protected void initViewModel() {
        // Keeps the first model if one already exists.
        if (mViewModel == null)
            mViewModel = new ChatFollowActivityModel(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);

        Intent intent = getIntent();
        receiveId = intent.getStringExtra("id");
        mSelect = intent.getBooleanExtra("bool", false);
        // A missing id leaves isMe false, and firstGetIds then sends no query.
        if (SocialContext.getInstance().getCurrentUserId().equals(receiveId)) {
            isMe = true;
        }
        if (!isMe) {
            setTitleText(getString(R.string.chat_ta_follow));
        } else {
            setTitleText(getString(R.string.chat_follow));
        }
        // initView comes first because initData and showLv depend on the list and adapter.
        initView();
        initData();
        // Event listening is tied to isMe both here and in onDestroy, so registration and
        // unregistration follow the same condition.
        if (isMe) {
            //监听用户相关事件
            AppEventHub.getInstance().register(this, AppEvent.TYPE_FOLLOW, AppEvent.TYPE_DISFOLLOW, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.GROUP_INFO_CHANGED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isMe) AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onExecuteFail(final int what, final Throwable exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Steps back after a failed page fetch so the next load-more retries that page;
                // page 0 is left as is.
                if (what == TASK_QUERY_FOLLOW && mCurrentPage > 0) mCurrentPage--;
                hideLoading();
                checkEmpty();
                stopListView();
                if (exception != null) {
                    showError(exception);
                    return;
                }
            }
        });
    }

    @Override
    public void onExecuteSuccess(int what, Object... objs) {
        // Routes results: ids start paging, details fill the rows, and an unfollow result updates
        // the row text.
        switch (what) {
            case TASK_QUERY_FOLLOW_ID://获取ids
                diposeIds(objs);
                break;

            case TASK_QUERY_FOLLOW://获取用户信息
                showLv(objs[0]);
                break;

            case TASK_CANCEL_FOLLOW:
                hideLoading();
                mAdapter.updateTexView();
                break;
        }

        // Any finished task ends the list animations.
        stopListView();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the fetch, and onExecuteFail undoes it on failure.
        mCurrentPage++;
        final List<String> mMore = mLoadUtil.getLoadList(mCurrentPage);
        // Past the last page, the user gets a toast and the footer is switched off.
        if (mMore == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("没有更多了");
                    mListView.stopLoadMore();
                    mListView.setPullLoadEnableStrictly(false);
                    mListView.setAutoLoadEnable(false);
                }
            });

        } else {
            // The next page is requested at once, with no delay.
            mViewModel.queryFollowInfo(mMore);
        }
    }

    @Override
    public void onRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
            }
        });
        // Resets the view model's isReflash flag before asking for new ids.
        mViewModel.isReflash = false;
        refreshGetIds();
    }

    @Override
    public void onStartExecuting(int what) {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
