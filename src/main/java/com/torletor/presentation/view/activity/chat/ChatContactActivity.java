/*
 * Shows the user's contact screen: a paged friend list plus entries for follows, fans, search and
 * adding a friend, each forwarded to ChatContactActivityModel. Loading runs in two steps through
 * the view model. First, queryFriendsIds reports TASK_GET_IDS with the full id list, and
 * disposeIds splits it into pages of PAGE_NUM using FenYeLoadUtil. Then queryFriendsInfo reports
 * TASK_QUERY_FRIENDS with the users for one page, which showLv puts into the adapter. mCurrentPage
 * is shared by refresh, load-more and failure handling, and firstGetIds resets it to 0. Registered
 * app events either patch one adapter entry or reload the list.
 */
package com.torletor.presentation.view.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.R;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.chat.FriendAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.chat.ChatContactActivityModel;
import com.torletor.utils.EventUtils;
import com.torletor.utils.FenYeLoadUtil;
import com.torletor.utils.TimeUtils;
import com.torletor.utils.UserCenter;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class ChatContactActivity extends ActionBarActivity implements ChatContactActivityModel.IChatContactObserver,ItemClickListener,EventHandler,XListView.IXListViewListener{
    private TextView mFriendNumTv;
    private XListView mFriendLv;
    /**
     * Holds all friend ids from the last TASK_GET_IDS result; mLoadUtil pages over this list.
     */
    private List<String> totalList;
    private ChatContactActivityModel mViewModel;
    private FriendAdapter mAdapter;

    private FenYeLoadUtil mLoadUtil;
    private final int PAGE_NUM = 10;
    /**
     * Zero-based index of the page last requested. At 0, the next result replaces the list; higher
     * values append.
     */
    private int mCurrentPage = 0;

    private void initView(){
        findViewById(R.id.follow_rl).setOnClickListener(this);
        findViewById(R.id.fans_rl).setOnClickListener(this);
        findViewById(R.id.search_tv).setOnClickListener(this);

        mFriendNumTv = (TextView)findViewById(R.id.friend_num_tv);
        mFriendLv = (XListView)findViewById(R.id.friend_list_lv);
        mFriendLv.setXListViewListener(this);
        mAdapter = new FriendAdapter();
        mAdapter.setItemClickListener(this);
        mFriendLv.setAdapter(mAdapter);

        // Load-more starts off and is switched on by showLv only when a following page exists;
        // pull-to-refresh stays available.
        mFriendLv.setAutoLoadEnable(false);
        mFriendLv.setPullLoadEnable(false);
        mFriendLv.setPullRefreshEnable(true);

        // User and group info changes are handled in place by handle. onCreate registers the
        // follow and unfollow event types in a separate call.
        AppEventHub.getInstance().register(this,AppEvent.TYPE_USER_INFO_CHANGED,AppEvent.GROUP_INFO_CHANGED);
    }

    private void initData(){
        initViewModel();
        showLoading();

        firstGetIds();
    }

    private void firstGetIds(){
        prepareGetIds();
        mViewModel.queryFriendsIds();
    }

    private void prepareGetIds(){
        // Resetting the page makes the next TASK_QUERY_FRIENDS result replace the adapter contents
        // instead of appending to them.
        mCurrentPage = 0;
        if(totalList!=null){
            totalList.clear();
        }
    }



    private void refreshGetIds(){
        prepareGetIds();
    }

    public static void startActivity(Context cxt){
        Intent it = new Intent(cxt,ChatContactActivity.class);
        cxt.startActivity(it);
    }

    @Override
    public Context getViewContext(){
        return this;
    }

    @Override
    protected IViewModel getViewModel(){
        return mViewModel;
    }

    @Override
    public int handle(Event event){
        switch(event.Type){
            case AppEvent.TYPE_USER_INFO_CHANGED:
            case AppEvent.GROUP_INFO_CHANGED:{
                // Only an entry whose user can be read from the event is updated. Its relation is
                // refreshed from UserCenter before the adapter swaps the new info in.
                User newInfo = EventUtils.resolveUserFromEvent(event);
                if(newInfo!=null){
                    newInfo.setRelation(UserCenter.getInstance().getRelation(newInfo.getId()));
                    mAdapter.updateNewInfo(newInfo);
                }
                break;
            }
            // Any other event type, such as the follow and unfollow types registered in onCreate,
            // reloads the whole list from page 0.
            default:{
                firstGetIds();
                break;
            }
        }
        return 0;
    }

    @Override
    public void handleItemClick(View view,int i,int i2){
        // The tapped row's user id, not its position, goes to the view model.
        String id = mAdapter.get(i).getId();
        mViewModel.onFriendListItemClick(id);
    }

    @Override
    protected void initActionBar(){
        super.initActionBar();
        showLeftImage();
        showRightImage();
        setRightImageSrc(R.drawable.btn_contact_add);
        setTitleText(getString(R.string.chat_contact));
    }
    @Override
    protected void initViewModel(){
        if(mViewModel == null){
            mViewModel = new ChatContactActivityModel(this);
        }
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
        switch(v.getId()){
            case R.id.follow_rl:{
                mViewModel.onFollowClick();
                break;
            }
            case R.id.fans_rl:{
                mViewModel.onFansClick();
                break;
            }
            case R.id.search_tv:{
                mViewModel.onSearchClick();
                break;
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_contact);
        initView();
        initData();
        AppEventHub.getInstance().register(this,AppEvent.TYPE_FOLLOW,AppEvent.TYPE_DISFOLLOW);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void onExecuteFail(int type,final Throwable error){
        // Undoes the increment that onLoadMore made before a failed page query, so the next
        // load-more asks for the same page. For example, a failed request for page 2 leaves
        // mCurrentPage at 1.
        if(type==TASK_QUERY_FRIENDS&&mCurrentPage>0){
            mCurrentPage--;
        }
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                hideLoading();
                mFriendLv.stopRefresh();
                mFriendLv.stopLoadMore();
                checkEmpty();
                if(error!=null){
                    showError(error);
                }
            }
        });
    }

    /**
     * 处理查找到的ids，对ids进行分页，将非空的一页数据给展示出来
     */
    private void disposeIds(Object[] results){
        // The first result is the id list; its size decides between querying a page and clearing
        // the adapter.
        totalList = (List<String>)results[0];
        if(totalList.size() != 0){
            mLoadUtil = new FenYeLoadUtil<String>(totalList,PAGE_NUM);

            // Requests the page at mCurrentPage, which firstGetIds has set to 0; a null page sends
            // no query.
            List<String> mLoadList = mLoadUtil.getLoadList(mCurrentPage);
            if(mLoadList!=null){
                mViewModel.queryFriendsInfo(mLoadList);
            }
        }else{
            // With no friends, the list is cleared at once and loading is hidden through
            // updateAdapter, without a user query.
            mAdapter.removeAll();
            updateAdapter();
            mFriendLv.stopRefresh();
        }
        checkEmpty();
    }

    private void showLv(final Object result){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // A later page appends and ends the load-more spinner; page 0 replaces the list
                // and ends the refresh spinner.
                if(mCurrentPage!=0){
                    mAdapter.add((List<User>)result);
                    updateAdapter();
                    mFriendLv.stopLoadMore();
                }else{
                    mAdapter.removeAll();
                    mAdapter.add((List<User>)result);
                    updateAdapter();
                    mFriendLv.stopRefresh();
                }
                checkEmpty();

                // Looks one page ahead: load-more and auto-load stay on only if getLoadList
                // returns a list for mCurrentPage + 1, so showing the last page turns them off.
                int page = mCurrentPage+1;
                if(mLoadUtil.getLoadList(page)!=null){
                    mFriendLv.setPullLoadEnableStrictly(true);
                    mFriendLv.setAutoLoadEnable(true);
                }else{
                    mFriendLv.setPullLoadEnableStrictly(false);
                    mFriendLv.setAutoLoadEnable(false);
                }
            }
        });
    }

    /**
     * 检验
     */
    protected void checkEmpty(){
        // An empty list also blocks load-more, so no page can be requested while nothing is shown.
        boolean empty = mAdapter==null||mAdapter.getCount()==0;
        showView(R.id.EmptyPanel,empty);
        if(empty){
            mFriendLv.setPullLoadEnableStrictly(false);
        }
    }

    @Override
    public void onExecuteSuccess(int type,Object... results){
        switch(type){
            case TASK_GET_IDS:{
                disposeIds(results);
                break;
            }
            case TASK_QUERY_FRIENDS:{
                showLv(results[0]);
                break;
            }
        }
    }

    @Override
    public void onLoadMore(){
        // mCurrentPage is advanced before the request so that showLv appends the result. When the
        // next page is null, load-more is stopped and disabled, and a no-more toast is shown.
        List<String> loadList = mLoadUtil.getLoadList(++mCurrentPage);
        if(loadList==null){
            runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    showToast("没有更多了");
                    mFriendLv.stopLoadMore();
                    mFriendLv.setPullLoadEnableStrictly(false);
                    mFriendLv.setAutoLoadEnable(false);
                }
            });

        }else{
            mViewModel.queryFriendsInfo(loadList);
        }
    }

    @Override
    public void onRefresh(){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Only the last-refresh label is updated on the UI thread. The reload itself is
                // started by firstGetIds, which resets paging to page 0.
                mFriendLv.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
            }
        });

        firstGetIds();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    public void onStartExecuting(int type){

    }

    @Override
    public void rightImageClick(ImageView view){
        mViewModel.onAddFriendClick();
    }

    private void updateAdapter(){
        runOnUiThread(new Runnable(){
            @Override
            public void run(){
                // Posting to the UI thread lets callers use this from any thread; it also hides
                // the loading indicator shown by initData.
                mAdapter.notifyDataSetChanged();
                hideLoading();
            }
        });
    }
}
