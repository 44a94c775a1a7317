/*
 * Shows a pull-to-refresh list whose header holds an ad banner child fragment, a horizontal row of
 * recommended users, a grid of weibo items, and entries that open the topic and nearby screens.
 * Loading is lazy: initData creates the ChoiceModel only once the header has been built and the
 * fragment is visible, then requests both lists. Results come back through onExecuteSuccess and
 * onExecuteFail, keyed by task id. On the UI thread these refill the adapters, stop the list's
 * refresh indicators and toggle the empty panels. Pull-to-refresh reloads the banner, the users
 * and the weibo list from a reset paging context, while load-more only requests weibo again.
 */
package com.pelvovio.presentation.view.fragment.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelvovio.R;
import com.pelvovio.data.bean.others.ChoiceArrayResp;
import com.pelvovio.data.bean.others.Choiceness;
import com.pelvovio.presentation.utils.ConvertUtil;
import com.pelvovio.presentation.view.activity.find.NearByWeiboActivity;
import com.pelvovio.presentation.view.activity.find.TopicActivity;
import com.pelvovio.presentation.view.adapter.ChoiceWeiboAdapter;
import com.pelvovio.presentation.view.adapter.RecommendUserAdapter;
import com.pelvovio.presentation.view.fragment.ADFragment;
import com.pelvovio.presentation.view.widget.HorizontalRecyclerView;
import com.pelvovio.presentation.viewmodel.ChoiceModel;
import com.pelvovio.presentation.viewmodel.ChoiceObserver;
import com.torletor.presentation.view.adapter.EmptyAdapter;
import com.torletor.presentation.view.fragment.ActionBarFragmentBase;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.FragmentUtils;
import com.torletor.utils.PageRequestContext;
import com.torletor.utils.SocialNavigator;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

public class ChoiceFragment extends ActionBarFragmentBase implements View.OnClickListener, ItemClickListener, ChoiceObserver, XListView.IXListViewListener {
    private ADFragment mADFragment;
    private View mTopicItemView;
    private XListView mListView;
    private HorizontalRecyclerView mUserListView;
    private RecommendUserAdapter mUserAdapter = new RecommendUserAdapter();
    private ChoiceWeiboAdapter mWeiboAdapter = new ChoiceWeiboAdapter();
    private ChoiceModel mModel;

    /**
     * Weibo grid clicks go through this separate listener, because the fragment's own
     * handleItemClick serves the user row. The scope id must parse as a long; a non-numeric id
     * throws, is caught and printed, and the click does nothing.
     */
    private ItemClickListener mWeiboClickListener = new ItemClickListener() {
        @Override
        public void handleItemClick(View view, int position, int id) {
            Choiceness choiceWeibo = mWeiboAdapter.getItem(position);
            if (!TextUtils.isEmpty(choiceWeibo.getScopeId())) {
                try {
                    long weiboId = Long.parseLong(choiceWeibo.getScopeId());
                    SocialNavigator.getInstance().goDynamicDetail(getActivity(), weiboId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.refresh_container;
    }

    @Override
    protected IViewModel getViewModel() {
        return mModel;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The visibility hint can arrive before the view exists, so initData guards on that
        // itself.
        if (isVisibleToUser) initData();
    }

    /**
     * Runs from both setUserVisibleHint and onViewCreated, so whichever of the two happens last
     * triggers the load. mModel being null keeps the load to the first qualifying call.
     * mUserListView is non-null only after initHeader has run.
     */
    private synchronized void initData() {
        if (mModel == null && mUserListView != null) {
            mModel = new ChoiceModel(this);
            mModel.getUserList();
            mModel.getWeiboList();

            if (mADFragment != null) mADFragment.refresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (XListView) findViewById(R.id.ListView);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until updateWeibos learns from the paging context whether more pages
        // exist.
        mListView.setPullLoadEnableStrictly(false);
        mListView.setXListViewListener(this);
        // The real content lives in the header views, so the list body gets an empty adapter just
        // to host the header.
        mListView.setAdapter(EmptyAdapter.getInstance());
        initHeader(mListView);
        // Covers the case where the fragment was already visible before its view was created.
        if (getUserVisibleHint()) initData();
    }

    private void initHeader(ListView listView) {
        View headerView = LayoutInflater.from(listView.getContext()).inflate(R.layout.header_choice_frag, null);
        listView.addHeaderView(headerView);

        FragmentManager manager = getChildFragmentManager();
        // After recreation the child fragment manager may already hold a restored ADFragment;
        // reusing it avoids adding a second banner into the container.
        ADFragment fragment = FragmentUtils.getSavedFragment(manager, ADFragment.class);
        if (fragment != null) {
            mADFragment = fragment.setADPosition("b2");
        } else {
            mADFragment = new ADFragment().setADPosition("b2");
            manager.beginTransaction().add(R.id.Container_Banner, mADFragment).commit();
        }
        ConvertUtil.adjustViewFitScreenWidth(findViewById(R.id.Container_Banner), 2.2857144F);

        HorizontalRecyclerView userListView = (HorizontalRecyclerView) headerView.findViewById(R.id.UserListView);
        userListView.setAdapter(mUserAdapter);
        // Assigning this field is what lets initData proceed.
        this.mUserListView = userListView;
        mUserAdapter.setItemClickListener(this);

        GridView gridView = (GridView) headerView.findViewById(R.id.WeiboGridView);
        gridView.setAdapter(mWeiboAdapter);
        mWeiboAdapter.setItemClickListener(mWeiboClickListener);

        View topicView = headerView.findViewById(R.id.TopicItem);
        topicView.setOnClickListener(this);
        this.mTopicItemView = topicView;

        View nearbyView = headerView.findViewById(R.id.NearbyItem);
        nearbyView.setOnClickListener(this);
        headerView.findViewById(R.id.MoreUserView).setOnClickListener(this);
        headerView.findViewById(R.id.MoreWeiboView).setOnClickListener(this);
    }

    private void stopRefreshView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopLoadMore();
                mListView.stopRefresh();
            }
        });
    }

    /**
     * The whole user row is cleared and refilled on each success. A null response or null result
     * leaves it empty, which checkUserEmpty then shows as the empty panel.
     */
    private void updateUsers(ChoiceArrayResp userResp) {
        RecommendUserAdapter usrAdapter = mUserAdapter;
        usrAdapter.removeAll();

        if (userResp != null && userResp.getResult() != null) {
            usrAdapter.add(userResp.getResult());
        }
        usrAdapter.notifyDataSetChanged();
    }

    /**
     * The grid is rebuilt from the model's weibo paging context list, not from the callback's
     * result. The full accumulated list is re-added on every success.
     */
    private void updateWeibos() {
        ChoiceWeiboAdapter weiboAdapter = mWeiboAdapter;
        weiboAdapter.removeAll();

        PageRequestContext<Choiceness> context = mModel.getWeiboContext();
        if (context.getList() != null) {
            weiboAdapter.add(context.getList());
        }

        // Load-more is enabled only while the context reports more pages.
        mListView.setPullLoadEnableStrictly(context.isHasMore());
        weiboAdapter.notifyDataSetChanged();

        mTopicItemView.requestFocus();
    }

    /**
     * Clicks from the recommended-user row; an empty scope id is ignored.
     */
    @Override
    public void handleItemClick(View view, int position, int id) {
        Choiceness choiceUser = mUserAdapter.getItem(position);
        if (!TextUtils.isEmpty(choiceUser.getScopeId())) {
            SocialNavigator.getInstance().goUserHome(getActivity(), choiceUser.getScopeId());
        }
    }

    @Override
    public void onExecuteSuccess(int taskId, final Object...result) {
        switch (taskId) {
            case TASK_GET_USER:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUsers((ChoiceArrayResp) result[0]);
                        stopRefreshView();
                        checkUserEmpty();
                    }
                });
                break;
            case TASK_GET_WEIBO:
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateWeibos();
                        stopRefreshView();
                        checkWeiboEmpty();
                    }
                });
                break;
            default:
                super.onExecuteSuccess(taskId, result);
                break;
        }
    }

    @Override
    public void onExecuteFail(int taskId, Throwable error) {
        // A failure of either task stops both refresh indicators and re-evaluates both empty
        // panels. Rows from an earlier success stay in place.
        switch (taskId) {
            case TASK_GET_USER:
            case TASK_GET_WEIBO:
                if (error != null) {
                    error.printStackTrace();
                }
                stopRefreshView();
                checkUserEmpty();
                checkWeiboEmpty();
                break;
            default:
                super.onExecuteFail(taskId, error);
                break;
        }
    }

    private void checkWeiboEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The grid adapter is counted with getCount, while the recycler-style user adapter
                // below uses getItemCount.
                boolean isEmpty = mWeiboAdapter == null || mWeiboAdapter.getCount() == 0;
                showView(R.id.EmptyWeiboPanel, isEmpty);
            }
        });
    }

    private void checkUserEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isEmpty = mUserAdapter == null || mUserAdapter.getItemCount() == 0;
                showView(R.id.EmptyUserPanel, isEmpty);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the topic and nearby items open screens here; other registered views fall through
        // to default.
        switch (v.getId()) {
            case R.id.TopicItem:
                Intent topicIntent = new Intent(getActivity(), TopicActivity.class);
                startActivity(topicIntent);
                break;
            case R.id.NearbyItem:
                Intent nearbyIntent = new Intent(getActivity(), NearByWeiboActivity.class);
                startActivity(nearbyIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        if (mModel != null) {
            mModel.getWeiboList();
        }
    }

    @Override
    public void onRefresh() {
        if (mModel != null) {
            if (mADFragment != null) {
                mADFragment.refresh();
            }
            mModel.getUserList();
            mModel.getWeiboContext().reset();
            mModel.getWeiboList();
        }
    }
}
