/*
 * Shows a paged list of the users who follow a given user, loaded in two steps. The view model
 * first returns every fan id, then FenYeLoadUtil splits those ids into pages of 10, and each page
 * goes back to the view model to fetch user details. onExecuteSuccess routes the ids to diposeIds
 * and the details to showLv. mCurrentPage is shared by onLoadMore, showLv and onExecuteFail, and
 * it decides whether a result replaces the list or extends it. When the user shown is the current
 * user, pull-to-refresh is on and follow and profile events keep the list current; with the select
 * flag set, tapping a row returns that user to the caller instead of opening their home page.
 */
package com.torletor.presentation.view.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dortera.transo.ThreadExecutor;
import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.R;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.BaseUser;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.chat.ChatFansAdapter;
import com.torletor.presentation.view.widget.EmptyPanel;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ChatFansActivityModel;
import com.torletor.utils.EventUtils;
import com.torletor.utils.FenYeLoadUtil;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

/**
 * Acts at once as the view model's observer, the adapter's follow callback, the row click
 * listener, an app event handler and the list's refresh and load-more listener.
 */
public class ChatFansActivity extends ActionBarActivity implements ChatFansActivityModel.IChatFansObserver, ChatFansAdapter.FollowCallback,
        ItemClickListener, EventHandler, XListView.IXListViewListener {

    private ChatFansAdapter mAdapter;
    private ChatFansActivityModel mViewModel;
    /**
     * Set in diposeIds from a non-empty id list; showLv and onLoadMore ask it for pages by index
     * and read a null page as the end of the list.
     */
    private FenYeLoadUtil mLoadUtil;
    /**
     * Full id list from the last id query; parpreGetIds clears it before each reload.
     */
    private List<String> totalList;

    /**
     * Number of ids per page passed to FenYeLoadUtil.
     */
    private final int PAGE_NUM = 10;
    /**
     * Zero-based index of the last requested page; at 0 the next detail result replaces the rows,
     * and any larger value appends them.
     */
    private int mCurrentPage = 0;
    //选择时
    private boolean mSelect;

    /**
     * User whose fans are listed; onCreate falls back to the current user when no id extra is
     * given.
     */
    private String receiveId;
    /**
     * True when receiveId is the current user; it turns on pull-to-refresh and event listening.
     */
    private boolean isMe;

    private XListView mListView;


    /**
     * Handles the id result, where objs[0] is the full id list. With ids, the page at mCurrentPage
     * (0 after a reset) is fetched; with none, the rows are cleared so stale entries don't remain,
     * and checkEmpty then shows the empty panel.
     */
    private void diposeIds(Object[] objs) {
        totalList =(List<String>) objs[0];
        if (totalList.size() != 0) {
            mLoadUtil = new FenYeLoadUtil(totalList, PAGE_NUM);
            List<String> mFirst = mLoadUtil.getLoadList(mCurrentPage);
            if (mFirst != null) {
                mViewModel.queryFansInfo(mFirst);
            }
        }else {
            mAdapter.removeAll();
            updateAdapter();
        }
        checkEmpty();//判断是否需要空白页显示
    }

    /**
     * Resets paging before asking for ids, so the coming result is treated as page 0 and replaces
     * the list.
     */
    private void firstGetIds(){
        parpreGetIds();
        if(!TextUtils.isEmpty(receiveId))mViewModel.queryFansIds( receiveId);
    }

    private void initData() {
        initViewModel();
       showLoading();
       firstGetIds();
    }

    private void initView() {
        ((EmptyPanel) findViewById(R.id.EmptyPanel)).setEmptyTips(R.string.Tips_NoFans);

        mListView = (XListView) findViewById(R.id.chat_new_lv);
        mListView.setXListViewListener(this);
        mAdapter = new ChatFansAdapter( this);
        mAdapter.setItemClickListener(this);
        mListView.setAdapter(mAdapter);

        // Only the owner of the list can pull to refresh; load-more starts off and is switched on
        // by showLv once a next page exists.
        if(!isMe)mListView.setPullRefreshEnable(false);
        else  mListView.setPullRefreshEnable(true);
        mListView.setAutoLoadEnable(false);
        mListView.setPullLoadEnableStrictly(false);
    }

    /**
     * Returns paging to the first page and empties the held id list ahead of a new id query.
     */
    private void parpreGetIds(){
        mCurrentPage=0;
        if(totalList!=null)totalList.clear();
    }

    /**
     * Same reset as firstGetIds, but it asks the view model for fresh ids through refreshNewIds
     * instead of querying by receiveId.
     */
    private void refreshGetIds(){
        parpreGetIds();
        mViewModel.refreshNewIds();
    }

    /**
     * Puts one page of user details on screen on the UI thread. Page 0 replaces every row and ends
     * the refresh animation; later pages append and end the load-more animation.
     */
    private void showLv(Object object){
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
                // Probes the following page to set the footer. For example, after page 0 is shown,
                // a list from getLoadList(1) enables load-more and auto-load, while a null
                // disables both.
                int page = mCurrentPage + 1;
                if (mLoadUtil.getLoadList(page) != null) {
                    mListView.setPullLoadEnableStrictly(true);
                    mListView.setAutoLoadEnable(true);
                } else {
                    mListView.setAutoLoadEnable(false);
                    mListView.setPullLoadEnableStrictly(false);
                }
            }
        });
    }

    /**
     * Passes only "id", so a screen opened this way never starts in select mode.
     */
    public static void startActivity(Context context, String id) {
        Intent intent = new Intent(context, ChatFansActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private void stopListView(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopRefresh();
                mListView.stopLoadMore();
            }
        });
    }

    /**
     * Notifies the adapter and clears the loading indicator in one UI-thread step; used after
     * every change to the rows.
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

    protected void checkEmpty() {
        // A missing adapter counts as empty, and an empty list also shuts off load-more.
        boolean empty = mAdapter == null || mAdapter.getCount() == 0;
        showView(R.id.EmptyPanel, empty);
        if(empty)mListView.setPullLoadEnableStrictly(false);
    }

    /**
     * Only shows the loading indicator; the TASK_FOLLOW_FANS branch of onExecuteSuccess hides it.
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
        // Profile changes patch the matching row, with its relation taken from UserCenter; every
        // other registered event (follow, unfollow) reloads the ids from page 0.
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
        // In select mode the tapped user goes back to the caller under "data" with RESULT_OK, and
        // the screen closes.
        if (mSelect) {
            Intent intent = new Intent();
            intent.putExtra("data", baseUser);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else {
            SocialNavigator.getInstance().goUserHome(this, baseUser.getId());
        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        showLeftImage();
    }

    @Override
    protected void initViewModel() {
        // Creates the model once; later calls keep the existing instance.
        if (mViewModel == null)
            mViewModel = new ChatFansActivityModel(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_new);

        Intent intent = getIntent();
        receiveId = intent.getStringExtra("id");
        mSelect = intent.getBooleanExtra("bool", false);
        // With no id extra the current user's own fans are shown, which also makes isMe true
        // below.
        if(receiveId==null)receiveId= SocialContext.getInstance().getCurrentUserId();

        if(SocialContext.getInstance().getCurrentUserId().equals(receiveId)){
            isMe=true;
        }

        if(!isMe){
            setTitleText( getString(R.string.chat_ta_fans));
        }else {
            setTitleText( getString(R.string.chat_fans));
        }

        // initView must run before initData, because the loading and query steps use the list and
        // adapter it creates.
        initView();
        initData();

        // Listening is limited to the owner's own list; onDestroy unregisters under the same isMe
        // condition.
        if(isMe){
           //监听用户相关事件
            AppEventHub.getInstance().register(this, AppEvent.TYPE_FOLLOW, AppEvent.TYPE_DISFOLLOW, AppEvent.TYPE_USER_INFO_CHANGED, AppEvent.GROUP_INFO_CHANGED);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(isMe)AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onExecuteFail(final int what, final Throwable exception) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A failed page fetch rolls mCurrentPage back, so the next load-more asks for the
                // same page again; page 0 is never decremented.
                if (what == TASK_QUERY_FANS && mCurrentPage > 0) mCurrentPage--;
                hideLoading();
                stopListView();
                checkEmpty();
                if (exception != null) {
                    showError(exception);
                    return;
                }
            }
        });
    }

    @Override
    public void onExecuteSuccess(int what, Object... objs) {
        // Routes by task: id lists start paging, user details fill the list, and a follow result
        // refreshes the row texts.
        switch (what){

            case TASK_FANS_ID://获取ids
                diposeIds(objs);
                break;

            case TASK_QUERY_FANS://获取用户信息
               showLv(objs[0]);
              break;

            case TASK_FOLLOW_FANS:
                hideLoading();
                mAdapter.updateTextView();
                 break;
        }
        // Ends any refresh or load-more animation, whichever task finished.
        stopListView();
    }

    @Override
    public void onLoadMore() {
        // The page advances before the fetch; if the fetch fails, onExecuteFail steps it back.
        mCurrentPage++;
        final List<String> mMore = mLoadUtil.getLoadList(mCurrentPage);
        // With no page at the new index, a toast tells the user there is nothing more and the
        // footer is turned off.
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
            // Fetches the next page after a 1000 ms delay on the UI thread.
            ThreadExecutor.getInstance().executeOnUIDelay(new Runnable() {
                @Override
                public void run() {
                    mViewModel.queryFansInfo(mMore);
                }
            }, 1000);
        }
    }

    @Override
    public void onRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.setRefreshTime(TimeUtils.convertRefresh( System.currentTimeMillis()));
            }
        });
        // Clears the view model's isReflash flag before the refresh query.
        mViewModel.isReflash=false;
        refreshGetIds();
    }

    @Override
    public void onStartExecuting(int what) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
