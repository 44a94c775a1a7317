/*
 * Shows the users who liked one post, identified by the weiboId extra, with the like count in the
 * title. onCreate inflates the layout, sets up the list, reads the post id and only then creates
 * FavourActivityModel and requests the first ten likes, so the id is set before it is used.
 * Replies arrive in onExecuteSuccess, which branches on the request code to append likes (first
 * load, load more) or replace them (pull-down refresh). It also listens for user-info changes from
 * AppEventHub between onCreate and onDestroy, patching the matching liker's avatar and nickname in
 * place.
 */
package com.torletor.presentation.view.activity.find;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;

import com.dortera.transo.event.Event;
import com.dortera.transo.event.EventHandler;
import com.torletor.R;
import com.torletor.data.bean.social.LikeArray;
import com.torletor.data.bean.user.User;
import com.torletor.event.AppEvent;
import com.torletor.event.AppEventHub;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.view.adapter.find.FavourAdapter;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.presentation.viewmodel.find.FavourActivityModel;
import com.torletor.utils.EventUtils;
import com.torletor.utils.SocialNavigator;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

/**
 * 用户对某一条微博点赞的数量列表页
 */
public class FavourActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
        FavourActivityModel.IObserver, ItemClickListener, XListView.IXListViewListener, EventHandler {
    /**
     * Intent extra key under which startActivity stores the post id.
     */
    private static final String EXTRA_WEIBO_ID = "weiboId";

    private XListView mContent;
    private FavourAdapter mAdapter;

    private FavourActivityModel mModel;
    private long mWeiboId;

    public static void startActivity(Context context, long weiboId) {
        Intent intent = new Intent(context, FavourActivity.class);
        intent.putExtra(EXTRA_WEIBO_ID, weiboId);
        context.startActivity(intent);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Placeholder title showing zero until the first reply sets the real count.
        setTitleText("0人攒了你");
        showLeftImage();
    }

    private void initListView() {
        mContent = (XListView) findViewById(R.id.content);

        mAdapter = new FavourAdapter();
        mAdapter.setItemClickListener(this);
        mContent.setAdapter(mAdapter);
        // Pull-up loading is on from the start, alongside pull-down refresh.
        mContent.setPullLoadEnable(true);

        mContent.setOnItemClickListener(this);
        mContent.setXListViewListener(this);
    }

    private void initParams() {
        // Falls back to -1 when the extra is absent, and that value is still sent to the model.
        mWeiboId = getIntent().getLongExtra(EXTRA_WEIBO_ID, -1);
    }

    @Override
    protected void initViewModel() {
        mModel = new FavourActivityModel(this);
        // First page covers offsets 0 to 10.
        mModel.initLike(mWeiboId, 0, 10);
    }

    private void initView() {
        initListView();
    }


    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onExecuteFail(int requestCode, Throwable throwable) {
        // Failures only stop both list indicators; no message is shown.
        mContent.stopRefresh();
        mContent.stopLoadMore();
    }

    @Override
    public void onExecuteSuccess(int requestCode, Object... params) {
        switch (requestCode) {
            case TASK_INIT:
                // 初始化数量
                if (params[0] != null  && ((LikeArray)params[0]).getResult() != null) {
                    LikeArray result = (LikeArray) params[0];
                    setTitleText(result.getDataCount() + "人赞了");
                    if (result != null && result.getResult() != null) {
                        mAdapter.add(result.getResult());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case TASK_MORE:
                // Load-more updates the title whenever a reply exists, even if its like list is
                // null.
                if (params[0] != null) {
                    LikeArray result = (LikeArray) params[0];
                    setTitleText(result.getDataCount() + "人赞了");
                    if (result != null && result.getResult() != null) {
                        mAdapter.add(result.getResult());
                        mAdapter.notifyDataSetChanged();
                    }

                }
                break;
            case TASK_REFRESH:
                // 初始化数量，下拉刷新
                mContent.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis())); //刷新
                // Refresh empties the list before the reply is checked, so a null reply leaves it
                // empty with a zero title.
                mAdapter.removeAll();
                if (params[0] != null) {
                    LikeArray result = (LikeArray) params[0];
                    setTitleText(result.getDataCount() + "人赞了");
                    if (result != null && result.getResult() != null) {
                        mAdapter.add(result.getResult());
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    setTitleText(0 + "人赞了");
                }
                break;
        }

        // Reached for every request code, so the pull indicators stop whichever branch ran.
        mContent.stopRefresh();
        mContent.stopLoadMore();
    }

    @Override
    public void onStartExecuting(int requestCode) {
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position is offset by the XListView header
            LikeArray.Like user = mAdapter.get(position - 1);
            // A missing like or user id is routed into the catch block, which shows the
            // cannot-view toast instead of navigating.
            if (user == null || user.getUserId() == null) {
                throw new Exception();
            }
            SocialNavigator.getInstance().goUserHome(this, user.getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            showToast("无法查看该用户");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favour);
        initView();
        initParams();
        initViewModel();

        AppEventHub.getInstance().register(this, AppEvent.TYPE_USER_INFO_CHANGED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppEventHub.getInstance().unregister(this);
    }

    @Override
    public void handleItemClick(View view, int position, int id) {
    }

    @Override
    public void onRefresh() {
        // Refresh always re-requests the first page, offsets 0 to 10.
        mModel.refreshLike(mWeiboId, 0, 10);
    }

    @Override
    public void onLoadMore() {
        // The next window starts at the current item count: with 20 likes shown this asks for 20
        // to 30.
        mModel.moreLike(mWeiboId, mAdapter.getCount(), mAdapter.getCount() + 10);
    }

    @Override
    public int handle(Event evt) {
        switch (evt.Type) {
            case AppEvent.TYPE_USER_INFO_CHANGED:
                // update the liker's avatar and nickname when user info changes
                User user = EventUtils.resolveUserFromEvent(evt);
                if (user != null) {
                    // Only the first like whose user id matches is updated, since the loop breaks
                    // after it.
                    for (LikeArray.Like like : mAdapter.getItems()) {
                        if (user.getId().equals(like.getUserId())) {
                            like.setHeadUrl(user.getAvatar());
                            like.setNickName(user.getNickName());
                            mAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                // Returns 0 for every event, handled or not.
                return 0;
        }
        return 0;
    }
}
