/*
 * Shows the blacklisted users, one page at a time, and lets each one be removed by clicking it.
 * Loading runs in two steps: the view model first returns every blacklisted id, then diposeIds
 * splits them into pages with FenYeLoadUtil and asks for user info on the current page. showLv
 * adds the returned users to the adapter and turns load-more on or off. mCurrentPage is shared by
 * these steps: refresh resets it to 0, load-more raises it, and a failed info load lowers it
 * again. View-model callbacks push UI work through runOnUiThread.
 */
package com.pelvovio.presentation.view.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dortera.transo.TransoException;
import com.pelvovio.R;
import com.pelvovio.presentation.view.adapter.BlackListAdapter;
import com.pelvovio.presentation.viewmodel.BlackListViewModel;
import com.torletor.SocialContext;
import com.torletor.data.bean.user.User;
import com.torletor.presentation.view.activity.ActionBarActivity;
import com.torletor.presentation.viewmodel.IViewModel;
import com.torletor.utils.FenYeLoadUtil;
import com.torletor.utils.TimeUtils;
import com.widget.adapterview.adapter.ItemClickListener;
import com.widget.pulltorefresh.XListView;

import java.util.List;

public class BlackListActivity extends ActionBarActivity implements BlackListViewModel.BlackListObserver, ItemClickListener, XListView.IXListViewListener
{
    private BlackListAdapter mAdapter;

    private List<User> mBlackList;

    /**
     * Every id from the last TASK_BLACK_LIST_ID result. parpreGetIds clears it before a new fetch.
     */
    private List<String> totalList;

    private BlackListViewModel mViewModel;

    public XListView mBlackLv;

    /**
     * Zero-based page index. Page 0 replaces the adapter contents, and later pages append to them.
     */
    private int mCurrentPage;

    private final int PAGE_NUM = 10;

    /**
     * Rebuilt from totalList each time a non-empty id list arrives. showLv and onLoadMore read
     * pages from it.
     */
    private FenYeLoadUtil mLoadUtil;

    /**
     * Resolved when the activity object is constructed, through the application context from
     * SocialContext.
     */
    private final String BLACK_ERROR = SocialContext.getInstance().getAppContext().getResources().getString(R.string.black_list_error);

    /**
     * objects[0] is the id list. An empty list clears the adapter and shows the empty panel;
     * updateAdapter also hides the loading indicator.
     */
    private void diposeIds(Object[] objects)
    {
        // 获取到拉黑好友ids；

        totalList = (List<String>) objects[0];

        // ids列表为空时，清空listview
        if (totalList.size() == 0)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mAdapter.removeAll();
                }
            });
            // 清空listveiw
            updateAdapter();
            checkEmpty();
            stopListView();
        } else
        {
            // 根据分页，截取列表，获取当前应该获取的数据段ids；
            mLoadUtil = new FenYeLoadUtil(totalList, PAGE_NUM);

            List<String> idList = mLoadUtil.getLoadList(mCurrentPage);

            // 获取当前页列表，为null，表示没有更多。
            if (idList != null)
            {
                mViewModel.queryBlacksInfo(idList);
            }
        }
    }

    private void firstGetIds()
    {
        // Resets the page to 0 first, so the next info result replaces the list rather than
        // appending to it.
        parpreGetIds();

        mViewModel.queryBlacksIds();
    }

    private void initView()
    {
        mBlackLv = (XListView) findViewById(R.id.lv);

        mAdapter = new BlackListAdapter(this);

        mAdapter.setItemClickListener(this);

        mBlackLv.setAdapter(mAdapter);

        mBlackLv.setXListViewListener(this);

        mBlackLv.setPullRefreshEnable(true);

        mBlackLv.setAutoLoadEnable(false);

        mBlackLv.setPullLoadEnableStrictly(false);
    }

    private void parpreGetIds()
    {
        mCurrentPage = 0;

        if (totalList != null)
        {
            totalList.clear();
        }
    }

    /**
     * Resets paging in the same way as firstGetIds, but fetches ids through refreshNewIds.
     */
    private void refreshGetIds()
    {
        parpreGetIds();

        mViewModel.refreshNewIds();
    }

    private void showLv(final Object objects)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mCurrentPage == 0)
                {
                    mAdapter.removeAll();

                    mAdapter.add((List<User>) objects);

                    // 更新listview
                    updateAdapter();
                } else
                {
                    mAdapter.add((List<User>) objects);

                    // 更新listview
                    updateAdapter();
                }

                checkEmpty();

                stopListView();

                // Asks for the following page only to decide whether load-more should stay on.
                // Example: on page 0, if page 1 returns null, both load-more modes are turned off.
                int nextPage = mCurrentPage + 1;

                // 获取下一页截取列表，为null，表示没有数据。
                if (mLoadUtil.getLoadList(nextPage) == null)
                {
                    mBlackLv.setAutoLoadEnable(false);
                    mBlackLv.setPullLoadEnableStrictly(false);
                } else
                {
                    mBlackLv.setPullLoadEnable(true);
                    mBlackLv.setAutoLoadEnable(true);
                }

            }
        });
    }

    public static void startActivity(Context context)
    {
        Intent intent = new Intent(context, BlackListActivity.class);
        context.startActivity(intent);
    }

    private void stopListView()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mBlackLv.stopLoadMore();
                mBlackLv.stopRefresh();
            }
        });
    }

    private void updateAdapter()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mAdapter.notifyDataSetChanged();
                hideLoading();
            }
        });
    }

    /**
     * The empty panel shows when the adapter is null or has no rows, and pull-to-load is turned
     * off in that case.
     */
    protected void checkEmpty()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean isEmpty = mAdapter == null || mAdapter.getCount() == 0;

                showView(R.id.EmptyPanel, isEmpty);

                if (isEmpty)
                {
                    mBlackLv.setPullLoadEnableStrictly(false);
                }
            }
        });

    }

    @Override
    public Context getViewContext()
    {
        return this;
    }

    @Override
    protected IViewModel getViewModel()
    {
        return mViewModel;
    }

    @Override
    public void handleItemClick(View view, int position, int id)
    {
        try
        {
            // 解除拉黑。
            mViewModel.remove(mAdapter.get(position).getId());
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void initActionBar()
    {
        super.initActionBar();
        showLeftImage();
        setTitleText(getString(R.string.black_list_title));
    }

    @Override
    protected void initViewModel()
    {
        if (mViewModel == null)
        {
            mViewModel = new BlackListViewModel(this);
        }

        showLoading();

        firstGetIds();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_black_list);
        initView();
        initViewModel();
    }

    @Override
    public void onExecuteFail(final int task, final Throwable error)
    {
        // Undoes the increment from onLoadMore, so the next load retries the same page. Example: a
        // failure on page 2 sets mCurrentPage back to 1, and the next onLoadMore asks for page 2
        // again.
        if (task == TASK_BLACK_LIST_INFO && mCurrentPage > 0)
        {
            mCurrentPage--;
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideLoading();

                stopListView();

                checkEmpty();

                // A TransoException is shown through showError, and a null error shows
                // BLACK_ERROR. Any other error only hides the loading and stops the list.
                if (error instanceof TransoException)
                {
                    showError(error);
                } else if (error == null)
                {
                    showToast(BLACK_ERROR);
                }
            }
        });

    }

    @Override
    public void onExecuteSuccess(final int task, final Object... objects)
    {
        switch (task)
        {
            // 获取拉黑好友ids；
            case TASK_BLACK_LIST_ID:
                diposeIds(objects);
                break;

            case TASK_REMOVE:
                // 更新adapter
                updateRemovedAdapter();
                hideLoading();
                break;

            case TASK_BLACK_LIST_INFO:
                showLv(objects[0]);
                hideLoading();
                break;

            default:
                break;
        }
    }

    @Override
    public void onLoadMore()
    {
        // The page is raised before the lookup. When there is no such page, the toast appears and
        // load-more is turned off.
        mCurrentPage++;

        List<String> idList = mLoadUtil.getLoadList(mCurrentPage);
        if (idList != null)
        {
            mViewModel.queryBlacksInfo(idList);
        } else
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    showToast("没有更多了");
                    mBlackLv.stopLoadMore();
                    mBlackLv.setPullLoadEnableStrictly(false);
                    mBlackLv.setAutoLoadEnable(false);
                }
            });
        }
    }

    @Override
    public void onRefresh()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // 设置刷新时间；
                mBlackLv.setRefreshTime(TimeUtils.convertRefresh(System.currentTimeMillis()));
            }
        });

        // Reloads every id from page 0, so the reply replaces the list rather than appending to
        // it.
        firstGetIds();
    }

    @Override
    public void onStartExecuting(int i)
    {
        showLoading();
    }

    public void updateRemovedAdapter()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mAdapter.getRemoveUser() != null)
                {
                    mAdapter.remove(mAdapter.getRemoveUser());

                    mAdapter.notifyDataSetChanged();

                    checkEmpty();
                }
            }
        });
    }

}
